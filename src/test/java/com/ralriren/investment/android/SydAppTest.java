/*
 * Checks, under Robolectric, what the application's start sets up and what a second start with a
 * logged-in user refreshes. The first test covers the host property, the image loader, four
 * dynamic shortcuts, push with its small icon and a device-based alias, the lock files and the
 * update helper. The second test runs onCreate again and expects the real-name and agreement flags
 * to come back and the push alias to switch to the user id. One backend is started for the whole
 * class and stopped after its last test.
 */
package com.ralriren.investment.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ShortcutManager;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralriren.investment.android.common.SpHelper;
import com.ralriren.investment.android.component.lock.LockPatternUtils;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.utils.BusinessHelper;
import com.ralriren.investment.android.utils.GeneralInfoHelper;
import com.ralriren.investment.android.utils.Md5Util;
import com.ralriren.investment.android.utils.UpdateHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SydAppTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void theStartReadiesEveryPart() {
        SydApp app = (SydApp) RuntimeEnvironment.getApplication();
        assertEquals(System.getProperty(SydApp.HOST_PROPERTY), SydApp.sHost);
        assertTrue(ImageLoader.getInstance().isInited());
        assertEquals(4, app.getSystemService(ShortcutManager.class).getDynamicShortcuts().size());
        assertTrue(JPushInterface.sInited);
        assertEquals(R.drawable.notification_small_icon_new, JPushInterface.sDefaultBuilder.statusBarDrawable);
        // Before any login the alias is the MD5 hex of "T_" plus the device id; the second test
        // expects the user id in that place after a login.
        assertEquals(Md5Util.md5Hex("T_" + GeneralInfoHelper.getDeviceId()), JPushInterface.sAlias);
        assertNotNull(SydApp.sTencent);
        assertTrue(LockPatternUtils.getPatternFile(app).exists());
        assertTrue(new File(app.getFilesDir(), "password.key").exists());
        assertNotNull(UpdateHelper.getInstance());
    }

    @Test
    public void aLoggedInStartRefreshesTheSafeCenterAndTheAgreements() {
        Backend.logIn();
        BusinessHelper.agreeProtocol("huaxia");
        Backend.settle();
        // Removing the stored status makes the assertion below false first, so a true value after
        // the restart can only come from the refresh done during onCreate.
        SpHelper.getDefaultSharedPreferences().edit()
                .remove(SpHelper.SP_COLUMN_REAL_NAME_AUTHENTICATION_STATUS).commit();
        assertFalse(SpHelper.isRealNameAuthenticated());

        // The process starts again with the user still logged in.
        ((SydApp) RuntimeEnvironment.getApplication()).onCreate();
        Backend.settle();
        assertTrue(SpHelper.isRealNameAuthenticated());
        // Only the agreement accepted above is expected back as accepted; the other protocol flag
        // stays false.
        assertTrue(SpHelper.isHxbProtocolAuthenticated());
        assertFalse(SpHelper.isProtocolAuthenticated());
        assertEquals(Md5Util.md5Hex("T_" + User.getInstance().getId()), JPushInterface.sAlias);
    }
}
