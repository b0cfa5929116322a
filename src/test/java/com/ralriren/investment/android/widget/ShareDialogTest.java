/*
 * Tests the share dialog that UiHelper.showShareDialog opens over a fresh WebViewActivity, with
 * Backend started once for the whole class. share builds a Share with a fixed title, description,
 * link and optional menu list, shows it, and returns the newest dialog from ShadowDialog. labels
 * reads the offered targets and tap clicks one, then runs the main looper. install makes an app
 * package visible to the activity's package manager. The tests check which targets appear and in
 * what order, copying the link, the toasts for missing apps, and the Weibo path that needs a
 * downloaded thumbnail.
 */
package com.ralriren.investment.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.WBShareActivity;
import com.ralriren.investment.android.entity.app.Share;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.ui.web.WebViewActivity;
import com.ralriren.investment.android.utils.UiHelper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The share sheet a page or the menu opens, sending to WeChat (served SDK), QQ (stand-in) and Weibo. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    /**
     * A new activity for each test; its package manager, clipboard and started intents are what
     * the tests inspect.
     */
    private WebViewActivity mPage;

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Before
    public void openPage() {
        // setup() takes the activity through create, start and resume, so a dialog can be shown on
        // it.
        mPage = Robolectric.buildActivity(WebViewActivity.class, new Intent()
                .putExtra("url", "https://events.app.example/static/invite_friend_new/")).setup().get();
    }

    private ShareDialog share(String... menus) {
        Share share = new Share();
        share.setTitle("邀请好友");
        share.setDescription("注册即领红包");
        share.setUrl("https://m.app.example/i/gd?suc=200200100");
        // An empty varargs becomes null rather than an empty array; the first test shows that null
        // offers all six targets.
        share.setShareMenuList(menus.length == 0 ? null : menus);
        UiHelper.showShareDialog(mPage, share);
        // The cast assumes the newest dialog is the one showShareDialog just opened.
        return (ShareDialog) ShadowDialog.getLatestDialog();
    }

    private static List<String> labels(ShareDialog dialog) {
        List<String> out = new ArrayList<>();
        collect(dialog.findViewById(R.id.share_list), out);
        return out;
    }

    /**
     * Walks the tree depth-first, so labels come out in child order, which is the order the sheet
     * shows them.
     */
    private static void collect(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static void tap(ShareDialog dialog, String label) {
        ArrayList<View> hits = new ArrayList<>();
        // findViewsWithText matches case-insensitively on containment, so "QQ" hits both "QQ" and
        // "QQ空间"; taking the first hit picks "QQ" because it comes earlier in the tree.
        dialog.findViewById(R.id.share_list).findViewsWithText(hits, label, View.FIND_VIEWS_WITH_TEXT);
        ((View) hits.get(0).getParent()).performClick();
        // Runs the work the click posted, so toasts, dismissals and started activities exist
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.signatures = new Signature[]{new Signature("3082")}; // not the real app's signature
        // Only the package name and signature are set, which is enough for the shadow package
        // manager to report the app as installed.
        shadowOf(mPage.getPackageManager()).installPackage(info);
    }

    @Test
    public void offersTheTargetsThePageNamesInTheirOrderAndCopiesTheLink() {
        // With no menu list, all six targets appear in the sheet's fixed order.
        assertEquals(Arrays.asList("微信好友", "微信朋友圈", "QQ", "QQ空间", "新浪微博", "复制链接"), labels(share()));
        ShareDialog dialog = share("copy_link", "QQ", "unknown");
        // The page asked for copy_link, QQ and unknown, yet QQ still comes first: the sheet keeps
        // its own order, not the list's, and drops names it does not know.
        assertEquals(Arrays.asList("QQ", "复制链接"), labels(dialog));
        tap(dialog, "复制链接");
        ClipboardManager cm = (ClipboardManager) mPage.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying puts the Share's url on the clipboard as the first item of the primary clip.
        assertEquals("https://m.app.example/i/gd?suc=200200100", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aMissingAppIsNamedAndAnInstalledOneGetsTheShare() {
        ShareDialog dialog = share();
        tap(dialog, "微信好友");
        assertTrue(ShadowToast.showedToast("您尚未安装微信，请先安装微信"));
        tap(dialog, "QQ");
        assertTrue(ShadowToast.showedToast("您尚未安装QQ，请先安装QQ"));
        // A tap on a target that is not installed shows the toast and leaves the sheet open.
        assertTrue(dialog.isShowing());

        install("com.tencent.mm");
        tap(dialog, "微信朋友圈");
        // Once WeChat is installed, tapping Moments hands the share over and closes the sheet.
        assertFalse(dialog.isShowing());

        install("com.tencent.mobileqq");
        dialog = share();
        tap(dialog, "QQ空间");
        // With QQ installed, the QZone tap ends in the cancel toast and still closes the sheet.
        assertTrue(ShadowToast.showedToast("分享取消！"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void weiboNeedsTheThumbnailAndThenOpensItsShareScreen() throws InterruptedException {
        install("com.sina.weibo");
        ShareDialog dialog = share();
        tap(dialog, "新浪微博");
        // share() sets no image url, so a Weibo share has no thumbnail and fails with this toast.
        assertTrue(ShadowToast.showedToast("缩略图下载错误"));

        Share withThumb = new Share();
        withThumb.setTitle("邀请好友");
        // A file: URI resolved against the working directory, so the test must run from the module
        // root.
        withThumb.setImageUrl(new File("src/main/res/drawable/banner_default.png").toURI().toString());
        UiHelper.showShareDialog(mPage, withThumb);
        // Polls for at most 250 rounds, about 5 s of real sleeping, until the bitmap is set.
        for (int i = 0; i < 250 && withThumb.getBitmap() == null; i++) {
            Thread.sleep(20); // the thumbnail downloads on Picasso's threads, which batch on the clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        install("com.tencent.mm");
        tap((ShareDialog) ShadowDialog.getLatestDialog(), "微信好友");
        UiHelper.showShareDialog(mPage, withThumb); // the same page to WeChat again, then to Weibo
        tap((ShareDialog) ShadowDialog.getLatestDialog(), "微信好友");
        UiHelper.showShareDialog(mPage, withThumb);
        tap((ShareDialog) ShadowDialog.getLatestDialog(), "新浪微博");
        Intent weibo = shadowOf(mPage).getNextStartedActivity();
        // The bitmap must survive the two WeChat shares before it, still unrecycled when it
        // reaches Weibo's intent.
        assertFalse(((Share) weibo.getParcelableExtra("share")).getBitmap().isRecycled());
        assertEquals(WBShareActivity.class.getName(), weibo.getComponent().getClassName());
        // Running WBShareActivity with that intent ends in the toast below, which quotes the
        // Share's title.
        Robolectric.buildActivity(WBShareActivity.class, weibo).setup();
        assertTrue(ShadowToast.showedToast("新浪微博不可用，未能分享“邀请好友”"));
    }
}
