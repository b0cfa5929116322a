/*
 * Relays a widget button press: when started with an "action" extra, it sends that string as a
 * plain broadcast, which CalendarWidgetProvider.onReceive checks, and then stops itself.
 */
package com.ralriren.investment.android.component.widget;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

public class WidgetHelperService extends Service {

    public WidgetHelperService() {
        if(PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable t) {
            }
        }
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getStringExtra("action");
            if (!TextUtils.isEmpty(action)) {
                sendBroadcast(new Intent(action));
            }
        }
        // Stops only if no newer start request has arrived; START_NOT_STICKY keeps the system from
        // restarting it after it is killed.
        stopSelfResult(startId);
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service works only through start requests.
        return null;
    }
}
