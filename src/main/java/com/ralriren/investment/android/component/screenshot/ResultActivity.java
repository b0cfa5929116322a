/*
 * Shows a captured screenshot and then offers to share it as feedback. onCreate takes the file
 * path from the intent, or from saved state after recreation, and starts a background task. That
 * task composes the screenshot with a QR footer, saves the composite under a timestamped name and
 * asks the system to scan it. On success the image view is sized to the composite and a shrink
 * animation runs. When the animation ends, a share window opens with the saved composite attached,
 * and cancelling it finishes the activity.
 */
package com.ralriren.investment.android.component.screenshot;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.SydApp;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.common.SimpleAnimationListener;
import com.ralriren.investment.android.entity.app.Share;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.utils.BitmapUtil;
import com.ralriren.investment.android.utils.GeneralInfoHelper;
import com.ralriren.investment.android.widget.SharePopupWindow;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

public class ResultActivity extends AppCompatActivity {
    private static final String TAG = ResultActivity.class.getSimpleName();
    private ImageView mImageView;
    private SharePopupWindow mShareWindow;
    private String mFilepath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screenshot);
        mImageView = (ImageView) findViewById(R.id.screenshot);

        // The same "filepath" key is written in onSaveInstanceState, so a recreated activity
        // reloads the original screenshot.
        if (savedInstanceState == null) {
            mFilepath = getIntent().getStringExtra("filepath");
        } else {
            mFilepath = savedInstanceState.getString("filepath");
        }
        // Runs on every creation, so a recreation composes and saves another file.
        onScreenshot(mFilepath);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mShareWindow stays null until the entry animation ends, so resumes before that do
        // nothing.
        if (mShareWindow != null && !mShareWindow.isShowing()) {
            mShareWindow.showPopupWindow(getWindow().getDecorView());
        }
    }

    public void onScreenshot(String filepath) {
        new QrBitmapAsyncTask(filepath).execute();
    }

    private void animEnter(Bitmap bitmap, final String filepath) {
        // Pivot Y is a fraction of the view's own height, and the view is sized to the bitmap, so
        // the fixed point lands 20% of the available height below the view's top. E.g. an
        // available height of 1800 and a bitmap height of 2000 give 0.18, which is 360 pixels
        // down.
        float y = 0.2f * GeneralInfoHelper.getAvailableHeight() / bitmap.getHeight();
        Animation animation = new ScaleAnimation(
                1.0f, 0.5f,
                1.0f, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, y);
        animation.setDuration(300);
        // Keeps the half-size frame after the 300 ms run instead of snapping back to full size.
        animation.setFillAfter(true);
        animation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                getWindow().setBackgroundDrawableResource(R.color.activity_screenshot_bg);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                MobclickAgent.onEvent(ResultActivity.this, "screenshot_result");
                // filepath is the saved composite from the task, not the raw screenshot passed in.
                final Share share = makeFileShare(filepath);
                mShareWindow = new SharePopupWindow(ResultActivity.this, share);
                mShareWindow.setOnCancelListener(new SharePopupWindow.OnCancelListener() {
                    @Override
                    public void onCancel() {
                        getWindow().setBackgroundDrawableResource(R.color.activity_screenshot_bg);
                        finish();
                        // Called right after finish, so the exit plays the share-popup exit
                        // animation with no enter animation.
                        overridePendingTransition(0, R.anim.share_popup_exit);
                    }
                });
                mShareWindow.showPopupWindow(getWindow().getDecorView());
            }
        });
        mImageView.setAnimation(animation);
        animation.startNow();
    }

    /**
     * The title carries the app name and version. The description adds the user's phone number
     * only when logged in, and the file becomes the attachment.
     */
    private static Share makeFileShare(String filepath) {
        final Share share = new Share(2);
        share.setTitle(GeneralInfoHelper.getAppName() + "APP Android " +
                GeneralInfoHelper.getVersionName() + "版本截屏反馈");
        String description;
        if (User.isLogin()) {
            description = "星河科技账号：" + User.getInstance().getPhoneNumber()
                    + "\n\n截屏问题说明：\n" +
                    "（请描述您所遇到的问题，如需多张图说明，请继续上传附件）" +
                    "\n\n其它改进建议或问题反馈：";
        } else {
            description = "截屏问题说明：\n" +
                    "（请描述您所遇到的问题，如需多张图说明，请继续上传附件）" +
                    "\n\n其它改进建议或问题反馈：";
        }
        share.setDescription(description);
        share.setAttachments(filepath);
        return share;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("filepath", mFilepath);
    }

    /**
     * Composes and saves off the main thread; onPostExecute then updates the views on the main
     * thread.
     */
    private class QrBitmapAsyncTask extends AsyncTask<Void, Integer, Boolean> {
        private Bitmap mResultBitmap;
        /**
         * Overwritten in doInBackground, so onPostExecute sees the timestamped path.
         */
        private String mQrImgPath = SydApp.PIC_DIR_PATH + "qr.png";
        private String mFilepath;

        private QrBitmapAsyncTask(String filepath) {
            mFilepath = filepath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            mResultBitmap = ScreenshotHelper.makeBitmap(mFilepath);
            // The millisecond stamp gives successive saves distinct names.
            mQrImgPath = SydApp.PIC_DIR_PATH + "screenshot_qr_" +
                    AppHelper.getSdf("yyyyMMddHHmmssSSS").format(new Date()) + ".png";
            BitmapUtil.saveBitmap(mResultBitmap, mQrImgPath);
            AppHelper.notifySystemScanImg(ResultActivity.this, mQrImgPath);
            // The result reports only whether makeBitmap produced a bitmap.
            return mResultBitmap != null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // The cast requires the image view's parent to be a FrameLayout. Sizing the view
                // to the composite's pixels makes the scale pivot in animEnter line up.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mImageView.getLayoutParams();
                lp.width = mResultBitmap.getWidth();
                lp.height = mResultBitmap.getHeight();
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                mImageView.setLayoutParams(lp);
                mImageView.setImageBitmap(mResultBitmap);
                animEnter(mResultBitmap, mQrImgPath);
            } else {
                finish();
            }
        }
    }
}
