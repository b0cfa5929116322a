/*
 * Turns a popup key into the matching dialog for an activity.
 */
package com.ralriren.investment.android.component.popup;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.ralriren.investment.android.entity.PrizeDialogEntity;
import com.ralriren.investment.android.ui.main.dialog.AdDialog;
import com.ralriren.investment.android.ui.main.dialog.BankDepositDialog;
import com.ralriren.investment.android.ui.main.dialog.BrandUpDialog;
import com.ralriren.investment.android.ui.main.dialog.PrizeDialog;

import java.util.ArrayList;

public class PopupFactory {
    /**
     * Returns null for any other key, and matching is case-sensitive. The payload is cast to an
     * ArrayList for "ad" and to a PrizeDialogEntity for "prize", so a non-null payload of another
     * type throws ClassCastException; the other two keys ignore it.
     */
    static Popup makePopup(Activity activity, Object obj, @NonNull String key) {
        Popup popup = null;
        switch (key) {
            case "brand_up":
                popup = new BrandUpDialog(activity);
                break;
            case "ad":
                popup = new AdDialog(activity, (ArrayList) obj);
                break;
            case "prize":
                popup = new PrizeDialog(activity,
                        (PrizeDialogEntity) obj);
                break;
            case "BANK_DEPOSIT":
                popup = new BankDepositDialog(activity);
                break;
        }
        return popup;
    }
}
