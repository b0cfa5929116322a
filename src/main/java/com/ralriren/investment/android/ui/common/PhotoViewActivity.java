/*
 * Shows one remote image full screen, with an optional title, name and scrollable detail text, and
 * saves the loaded bitmap to storage on request. onCreate reads four strings from the intent or
 * saved state, rewrites the URL's size values to fit the screen, and starts the load with this
 * activity as the Picasso target. The three Target callbacks then drive the progress bar, the save
 * button and mBitmap. A save goes through the write-storage permission check, and only
 * onPermissionGranted starts SaveAsyncTask, which writes mBitmap under a name hashed from the URL;
 * mIsSaving stops a second task from starting while one runs.
 */
package com.ralriren.investment.android.ui.common;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.SydApp;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.component.permission.OnPermissionCheckListener;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.utils.BitmapUtil;
import com.ralriren.investment.android.utils.GeneralInfoHelper;
import com.ralriren.investment.android.utils.Md5Util;
import com.ralriren.investment.android.utils.ToastBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class PhotoViewActivity extends CommonBaseActivity implements
        View.OnClickListener, Target, OnPermissionCheckListener {

    private static final String TAG = PhotoViewActivity.class.getSimpleName();

    /**
     * Holds the URL after processUrl has rewritten its width and height values, and the saved
     * instance state stores this rewritten form.
     */
    private String mUrl;
    private String mTitle;
    private TextView mTitleView;
    private String mContentName;
    private String mContentDetail;
    private ImageView mImageView;

    private ImageView mSaveView;
    private Bitmap mBitmap;
    private ProgressBar mProgressBar;
    /**
     * Set and cleared on the UI thread by SaveAsyncTask's pre- and post-execute hooks, and read by
     * onPermissionGranted.
     */
    private boolean mIsSaving;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);

        // A fresh launch reads the intent extras, while a recreated activity reads the same four
        // keys that onSaveInstanceState writes.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            mUrl = intent.getStringExtra("url");
            mTitle = intent.getStringExtra("title");
            mContentName = intent.getStringExtra("contentTitle");
            mContentDetail = intent.getStringExtra("contentDetail");
        } else {
            mUrl = savedInstanceState.getString("url");
            mTitle = savedInstanceState.getString("title");
            mContentName = savedInstanceState.getString("contentTitle");
            mContentDetail = savedInstanceState.getString("contentDetail");
        }

        // Registers this activity for the storage permission result before any save click can
        // request it.
        putOnPermissionCheckListener(Manifest.permission.WRITE_EXTERNAL_STORAGE, this);
        // Must run before the load at the end of onCreate so the request uses the screen-sized
        // URL; after recreation it runs again on the saved URL with the current screen size.
        processUrl();
        mTitleView = (TextView) findViewById(R.id.title);
        mTitleView.setText(mTitle);
        mImageView = (ImageView) findViewById(R.id.photo);

        final TextView contentView = (TextView) findViewById(R.id.gua_name);
        final TextView detailView = (TextView) findViewById(R.id.gua_detail);
        detailView.setMovementMethod(ScrollingMovementMethod.getInstance());
        contentView.setText(mContentName);
        detailView.setText(mContentDetail);
        // Posting defers the scroll until the text has been laid out, so long detail text starts
        // at its first line.
        detailView.post(new Runnable() {
            @Override
            public void run() {
                detailView.scrollTo(0, 0);
            }
        });

        findViewById(R.id.back).setOnClickListener(this);
        mSaveView = (ImageView) findViewById(R.id.save);
        mSaveView.setOnClickListener(this);

        View detailAreaView = findViewById(R.id.detail_area);
        // The detail area is hidden only when both name and detail are empty, and one non-empty
        // field keeps it shown.
        if (TextUtils.isEmpty(mContentName) && TextUtils.isEmpty(mContentDetail)) {
            detailAreaView.setVisibility(View.GONE);
        }
        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        BitmapUtil.into(mUrl, mImageView, this);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", mTitle);
        outState.putString("url", mUrl);
        outState.putString("contentTitle", mContentName);
        outState.putString("contentDetail", mContentDetail);
    }

    // Fits the width/height query values of the URL to the visible screen size.
    private void processUrl() {
        // For example, with a 1080x1920 screen and a 60 px status bar,
        // "a.jpg?width=200&height=300" becomes "a.jpg?width=1080&height=1860". The \b before each
        // key leaves a key such as "maxwidth=" alone, and a key with no digits after '=' is not
        // changed.
        if (!TextUtils.isEmpty(mUrl)) {
            int screenWidth = GeneralInfoHelper.getScreenWidth();
            int screenHeight = GeneralInfoHelper.getScreenHeight();
            screenHeight = screenHeight - GeneralInfoHelper.getStatusBarHeight();
            mUrl = mUrl.replaceAll("(?<=\\bwidth=)\\d+", String.valueOf(screenWidth));
            mUrl = mUrl.replaceAll("(?<=\\bheight=)\\d+", String.valueOf(screenHeight));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save:
                // Only requests the permission; the save itself starts from onPermissionGranted
                // once the listener registered in onCreate learns it was granted.
                permissionRequest(this, 3,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    private class SaveAsyncTask extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mIsSaving = true;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The file name is the MD5 hex of the URL, so the same image URL always maps to the
            // same path.
            String path = SydApp.PIC_DIR_PATH + Md5Util.md5Hex(mUrl) + ".jpg";
            boolean status = BitmapUtil.saveBitmap(mBitmap, path);
            // The system media scan is asked for only after a successful write, so the gallery can
            // pick up the new file.
            if (status) {
                AppHelper.notifySystemScanImg(PhotoViewActivity.this, path);
            }
            return status;
        }

        @Override
        protected void onPostExecute(Boolean isOK) {
            mIsSaving = false;
            if (isOK) {
                Toast.makeText(PhotoViewActivity.this, R.string.save_successfully,
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(PhotoViewActivity.this, R.string.save_failed,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        mProgressBar.setVisibility(View.GONE);
        // mBitmap is set before the save view is made visible, so a save started from that view
        // has a bitmap to write.
        mBitmap = bitmap;
        mSaveView.setVisibility(View.VISIBLE);
        mImageView.setImageBitmap(bitmap);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        ToastBuilder toastBuilder = new ToastBuilder("图片下载失败！");
        toastBuilder.setDuration(Toast.LENGTH_LONG)
                .setGravity(Gravity.CENTER).show();
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPermissionGranted(Activity activity, String permission) {
        // A grant that arrives while a save is running is ignored instead of starting a second
        // task on the same path.
        if (!mIsSaving) {
            new SaveAsyncTask().execute();
        }
    }

    @Override
    public void onPermissionDenied(Activity activity, String permission) {
    }

    @Override
    public AlertDialog makeHintDialog(Activity activity, String permission) {
        // Returns the dialog already shown; its positive button opens this app's details page in
        // system settings, where the permission can be changed.
        return new AlertDialog.Builder(activity).
                setMessage(getString(R.string.sdcard_permission_request)).
                setNegativeButton(R.string.cancel, null).
                setPositiveButton(R.string.set_permission, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null)));
                    }
                }).show();
    }
}
