/*
 * Opens the camera only when the preview surface exists and the activity is resumed:
 * surfaceCreated and onResume each try openCamera, while onPause and surfaceDestroyed release it.
 * Each preview frame goes through onFrame into decode; the first frame that yields text sets
 * mDecoded, releases the camera and sends that text as keycode, with the user's id and token, in
 * the passport scan request. The reply either toasts an error or opens
 * SecurityLoginConfirmActivity, and the screen finishes after every reply and after a failed
 * exchange.
 */
package com.ralriren.investment.android.ui.passport;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.Url;
import com.ralriren.investment.android.entity.QRScanResult;
import com.ralriren.investment.android.entity.user.User;
import com.ralriren.investment.android.net.HttpResult;
import com.ralriren.investment.android.net.RequestHelper;
import com.ralriren.investment.android.net.SimpleCallback;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.utils.ToastBuilder;

import java.io.IOException;

/**
 * Scans the QR code of a web login: camera preview frames are decoded with zxing until one holds
 * a code, the passport is told it was scanned, and SecurityLoginConfirmActivity is opened with it
 * as "keycode". Without a camera the screen stays up and says so.
 */
public class CaptureActivity extends CommonBaseActivity implements SurfaceHolder.Callback,
        Camera.PreviewCallback {

    private static final String TAG = CaptureActivity.class.getSimpleName();

    /**
     * One reader serves every frame; decode resets it after each attempt.
     */
    private final QRCodeReader mReader = new QRCodeReader();
    private Camera mCamera;
    /**
     * Non-null only between surfaceCreated and surfaceDestroyed; onResume uses it to tell whether
     * the surface is ready yet.
     */
    private SurfaceHolder mSurfaceHolder;
    private TextView mHintView;
    /** Set once a code is read, so later frames are ignored. */
    private boolean mDecoded;

    public CaptureActivity() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        mHintView = (TextView) findViewById(R.id.hint);
        ((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle(R.string.scan_login);
    }

    @Override
    public void prepareOptionsMenu(Menu menu) {
        menu.clear();
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first start the surface is not ready yet and surfaceCreated opens the camera
        // instead; on a later resume with the surface still alive, this call reopens it.
        if (mSurfaceHolder != null) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Released on every pause, so the camera is not held while the screen is in the
        // background.
        releaseCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceHolder = null;
        releaseCamera();
    }

    private void openCamera() {
        // Also refused once a code was read, so a resume during the scan request does not restart
        // the preview.
        if (mCamera != null || mDecoded) {
            return;
        }
        try {
            // The first back-facing camera; null when the device has none.
            mCamera = Camera.open();
            if (mCamera != null) {
                // Only the displayed preview is rotated 90 degrees; the frame data given to
                // onPreviewFrame keeps the sensor's orientation.
                mCamera.setDisplayOrientation(90);
                mCamera.setPreviewDisplay(mSurfaceHolder);
                // Preview frames arrive on the thread that opened the camera, here the main
                // thread, so decoding runs there.
                mCamera.setPreviewCallback(this);
                mCamera.startPreview();
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "camera", e);
            // A partly set-up camera is released, so the hint below reports that no camera is
            // available.
            releaseCamera();
        }
        // Shows the scan hint while a camera is running, otherwise the no-camera notice.
        mHintView.setText(mCamera != null ? "将二维码放入框内，即可自动扫描" : "未检测到可用的相机");
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // The callback is removed before stopPreview, so no frame reaches onFrame from a
            // camera that is being released.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The frame size comes from the camera's current parameters and is read again for each
        // frame.
        Camera.Size size = camera.getParameters().getPreviewSize();
        onFrame(data, size.width, size.height);
    }

    /**
     * Takes one preview frame (NV21: its first width * height bytes are the luminance) and goes on
     * with the first code found.
     */
    void onFrame(byte[] data, int width, int height) {
        if (mDecoded) {
            return;
        }
        String text = decode(data, width, height);
        if (text != null) {
            mDecoded = true;
            // Released before the request so no more frames arrive; openCamera will not reopen
            // while mDecoded is set.
            releaseCamera();
            onDecoded(text);
        }
    }

    /**
     * The text of the QR code in the frame, or null when there is none.
     */
    String decode(byte[] data, int width, int height) {
        // Uses the whole frame as the crop, without mirroring; only the first width * height bytes
        // are read, so the NV21 colour data after them is ignored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
                width, height, false);
        try {
            return mReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // Clears the reader's state after each attempt, whether it found a code or not.
            mReader.reset();
        }
    }

    private void onDecoded(final String keycode) {
        User user = User.getInstance();
        RequestHelper.getRequest(Url.PASSPORT_SCAN, new TypeReference<HttpResult<QRScanResult>>() {
        }, new SimpleCallback<HttpResult<QRScanResult>>() {
            @Override
            public void onResponseSuccessful(HttpResult<QRScanResult> result) {
                QRScanResult data = result.getData();
                // A non-zero errorCode has already gone through processErrorCode, and the server's
                // errorMessage is toasted. A zero code with a stat other than "ok" shows the
                // passport's msg, and a zero code with null data still opens the confirmation
                // screen.
                if (result.getErrorCode() != 0) {
                    toastErrorMessage();
                } else if (data != null && !"ok".equals(data.getStat())) {
                    new ToastBuilder(data.getMsg()).show();
                } else {
                    Intent intent = new Intent(CaptureActivity.this, SecurityLoginConfirmActivity.class);
                    intent.putExtra("keycode", keycode);
                    startActivity(intent);
                }
                finish();
            }

            @Override
            public void onServerError() {
                // Keeps the generic loading-error toast before closing the screen.
                super.onServerError();
                finish();
            }
        }).addParameter("keycode", keycode).addParameter("userid", user.getId())
                .addParameter("syd_token", user.getToken()).enqueue();
    }
}
