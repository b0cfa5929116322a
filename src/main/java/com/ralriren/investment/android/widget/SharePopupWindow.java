/*
 * Shows a bottom popup of share targets for one Share and sends it to WeChat chat or timeline, QQ,
 * Qzone, Weibo, an email chooser or the clipboard. The constructor inflates and sizes the window.
 * makeViews then keeps the requested menu ids that appear in SHARE_IDS, in SHARE_IDS order, and
 * makeView adds one icon cell with a click handler per id. Handlers build their payloads from the
 * Share: type 1 carries a web link, type 2 an image from the first attachment. QQ and Qzone
 * results return through the shared mIUiListener, which only shows toasts.
 */
package com.ralriren.investment.android.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.SydApp;
import com.ralriren.investment.android.WBShareActivity;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.entity.app.Share;
import com.ralriren.investment.android.utils.GeneralInfoHelper;
import com.ralriren.investment.android.utils.ToastBuilder;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 用于展示share.
 *
 */
public class SharePopupWindow extends PopupWindow {
    private static final String TAG = SharePopupWindow.class.getSimpleName();

    private static final int THUMB_SIZE = 150;

    /**
     * Menu ids are matched case-insensitively against the Share's menu list, and each one selects
     * one branch in makeView.
     */
    private static final String WECHAT_FRIEND_SHARE_ID = "wechat_friend";
    private static final String WECHAT_FRIEND_CIRCLE_SHARE_ID = "wechat_friend_circle";
    private static final String QQ_SHARE_ID = "qq";
    private static final String QZONE_SHARE_ID = "qzone";
    private static final String SINA_WEI_BO_SHARE_ID = "sina_weibo";
    private static final String COPY_LINK_SHARE_ID = "copy_link";
    private static final String EMAIL_SHARE_ID = "email";
    /**
     * Packages checked with AppHelper.isAppInstalled before sharing; the QQ and Qzone cells both
     * check the QQ package.
     */
    private static final String PACKAGE_NAME_WE_CHAT = "com.tencent.mm";
    private static final String PACKAGE_NAME_QQ = "com.tencent.mobileqq";
    private static final String PACKAGE_NAME_WEIBO = "com.sina.weibo";
    /**
     * Fixes the cell order: makeViews walks this array, so the Share's own ordering never matters,
     * and the whole array is used when the Share lists nothing. Email sits before copy-link, so
     * when a type 2 share drops copy-link, email (if kept) becomes the last cell and takes the
     * right padding.
     */
    private static final String[] SHARE_IDS = new String[]{
            WECHAT_FRIEND_SHARE_ID, WECHAT_FRIEND_CIRCLE_SHARE_ID, QQ_SHARE_ID,
            QZONE_SHARE_ID, SINA_WEI_BO_SHARE_ID, EMAIL_SHARE_ID, COPY_LINK_SHARE_ID};

    /**
     * Optional; it is run only by the cancel button, after dismiss, and not when a share cell
     * closes the window.
     */
    private OnCancelListener mOnCancelListener;
    /**
     * Context for toasts, install checks and Tencent calls, and the activity that starts the
     * chooser and Weibo screens; showPopupWindow checks that it is not finishing.
     */
    private Activity mActivity;
    private final LayoutInflater mInflater;
    private final LinearLayout mShareListLayout;
    private final int mPadding;
    private final int mDivider;
    /**
     * Created once in the constructor; both WeChat scenes send their requests through it.
     */
    private IWXAPI api;
    /**
     * Shared by every QQ and Qzone request; it only shows a long toast for cancel, success or the
     * SDK's error message, and reports nothing to other code.
     */
    private IUiListener mIUiListener = new IUiListener() {
        @Override
        public void onCancel() {
            Toast.makeText(mActivity, "分享取消！", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onComplete(Object response) {
            Toast.makeText(mActivity, "分享成功！", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(UiError error) {
            Toast.makeText(mActivity, "分享错误：" + error.errorMessage, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Fields are filled before makeViews runs, because makeView adds cells to mShareListLayout and
     * reads mPadding and mDivider for their margins.
     */
    public SharePopupWindow(Activity activity, Share share) {
        mActivity = activity;
        Resources resources = activity.getResources();
        api = WXAPIFactory.createWXAPI(activity, "WX_APP_ID_PLACEHOLDER");
        mInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, so the root's own layout size is not applied; the window's
        // width and height are set explicitly below.
        View view = mInflater.inflate(R.layout.activity_share, null);
        int shareListHeight = resources.getDimensionPixelSize(R.dimen.dimen_103_dip);
        int buttonHeight = resources.getDimensionPixelSize(R.dimen.dimen_45_dip);
        mShareListLayout = (LinearLayout) view.findViewById(R.id.share_list);
        mPadding = resources.getDimensionPixelSize(R.dimen.dimen_27_dip);
        mDivider = resources.getDimensionPixelSize(R.dimen.dimen_24_dip);

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mOnCancelListener != null) {
                    mOnCancelListener.onCancel();
                }
            }
        });

        setContentView(view);
        setWidth(GeneralInfoHelper.getScreenWidth());
        // Height is the share row plus 1 pixel plus the cancel button, all taken from dimension
        // resources rather than measured from the content.
        setHeight(shareListHeight + 1 + buttonHeight);

        makeViews(share);
        setAnimationStyle(R.style.SharePopupWindowAnim);
    }

    public void setOnCancelListener(OnCancelListener onCancelListener) {
        mOnCancelListener = onCancelListener;
    }

    /**
     * Skipped while the activity is finishing. Width is read again on each show, so the window
     * uses whatever GeneralInfoHelper reports at that moment instead of the constructor's value.
     */
    public void showPopupWindow(View anchor) {
        if (!mActivity.isFinishing()) {
            setWidth(GeneralInfoHelper.getScreenWidth());
            showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Example: a menu list {"QQ", "copy_link", "foo"} gives [qq, copy_link], because matching
     * ignores case, follows SHARE_IDS order and drops unknown ids. A type 2 share then loses
     * copy_link, leaving [qq]. Duplicates in the request collapse, and a list with no known ids
     * adds no cells.
     */
    private void makeViews(Share share) {
        String[] shareMenuList = share.getShareMenuList();
        if (shareMenuList == null || shareMenuList.length == 0) {
            shareMenuList = SHARE_IDS;
        }

        int size = SHARE_IDS.length;
        int shareMenuListLength = shareMenuList.length;
        List<String> idList = new ArrayList<String>();
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < shareMenuListLength; j++) {
                if (SHARE_IDS[i].equalsIgnoreCase(shareMenuList[j])) {
                    idList.add(SHARE_IDS[i]);
                    break;
                }
            }
        }

        // type 2: image share, no link to copy
        if (share.getType() == 2) {
            idList.remove(COPY_LINK_SHARE_ID);
        }

        size = idList.size();
        for (int i = 0; i < size; i++) {
            makeView(share, idList.get(i), i, size);
        }
    }

    /**
     * Inflated against mShareListLayout without attaching, so the root gets LinearLayout params
     * that can be edited before addView. Each branch sets a label, an icon and a click handler for
     * id.
     */
    private void makeView(final Share share, String id, int index, int size) {
        final Resources resources = mActivity.getResources();
        LinearLayout vg = (LinearLayout) mInflater.inflate(
                R.layout.template_share_item,
                mShareListLayout, false
        );
        ImageView iv = (ImageView) vg.findViewById(R.id.img);
        TextView tv = (TextView) vg.findViewById(R.id.text);
        // Stays null only when id matches no branch; then no icon is set and the cell gets no
        // click handler.
        Drawable d = null;
        if (WECHAT_FRIEND_SHARE_ID.equalsIgnoreCase(id)) {
            tv.setText("微信好友");
            d = resources.getDrawable(R.drawable.wechat_friend_selector);
            vg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // WeChat cells do not dismiss here, because doShareWithWeChat dismisses after
                    // sending or failing. When the app is missing, only a toast is shown and the
                    // window stays open.
                    if (AppHelper.isAppInstalled(mActivity, PACKAGE_NAME_WE_CHAT)) {
                        doShareWithWeChat(share, SendMessageToWX.Req.WXSceneSession);
                    } else {
                        new ToastBuilder("您尚未安装微信，请先安装微信").show();
                    }
                }
            });
        } else if (WECHAT_FRIEND_CIRCLE_SHARE_ID.equalsIgnoreCase(id)) {
            tv.setText("朋友圈");
            d = resources.getDrawable(R.drawable.wechat_friend_circle_selector);
            vg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppHelper.isAppInstalled(mActivity, PACKAGE_NAME_WE_CHAT)) {
                        doShareWithWeChat(share, SendMessageToWX.Req.WXSceneTimeline);
                    } else {
                        new ToastBuilder("您尚未安装微信，请先安装微信").show();
                    }
                }
            });
        } else if (QQ_SHARE_ID.equalsIgnoreCase(id)) {
            tv.setText("QQ");
            d = resources.getDrawable(R.drawable.qq_selector);
            vg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppHelper.isAppInstalled(mActivity, PACKAGE_NAME_QQ)) {
                        // The bundle is built here, before posting. The window is dismissed right
                        // after the SDK call is posted, without waiting for mIUiListener.
                        doShareWithQQ(share, share2Bundle4QQ(share));
                        SharePopupWindow.this.dismiss();
                    } else {
                        new ToastBuilder("您尚未安装QQ，请先安装QQ").show();
                    }
                }
            });
        } else if (QZONE_SHARE_ID.equalsIgnoreCase(id)) {
            tv.setText("QQ空间");
            d = resources.getDrawable(R.drawable.qzone_selector);
            vg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppHelper.isAppInstalled(mActivity, PACKAGE_NAME_QQ)) {
                        doShareWithQZone(share, share2Bundle4QZone(share));
                        SharePopupWindow.this.dismiss();
                    } else {
                        new ToastBuilder("您尚未安装QQ，请先安装QQ").show();
                    }
                }
            });
        } else if (COPY_LINK_SHARE_ID.equalsIgnoreCase(id)) {
            tv.setText("复制链接");
            d = resources.getDrawable(R.drawable.copy_link_selector);
            vg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Needs no installed app: the URL is copied under the share_link label, and
                    // the confirmation toast is formatted with the same label.
                    AppHelper.copyToClipboard(mActivity,
                            mActivity.getString(R.string.share_link), share.getUrl());
                    Toast.makeText(mActivity,
                            resources.getString(R.string.already_copy_to_clipboard,
                                    resources.getString(R.string.share_link)),
                            Toast.LENGTH_SHORT).show();
                    SharePopupWindow.this.dismiss();
                }
            });
        } else if (SINA_WEI_BO_SHARE_ID.equalsIgnoreCase(id)) {
            tv.setText("新浪微博");
            d = resources.getDrawable(R.drawable.sina_wei_bo_selector);
            vg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppHelper.isAppInstalled(mActivity, PACKAGE_NAME_WEIBO)) {
                        doShareWithSinaWeiBo(share);
                        SharePopupWindow.this.dismiss();
                    } else {
                        new ToastBuilder("您尚未安装新浪微博，请先安装新浪微博").show();
                    }

                }
            });
        } else if (EMAIL_SHARE_ID.equalsIgnoreCase(id)) {
            tv.setText("客服邮箱");
            d = resources.getDrawable(R.drawable.email_selector);
            vg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doShareWithEmail(share);
                    SharePopupWindow.this.dismiss();
                }
            });
        }
        iv.setImageDrawable(d);
        LinearLayout.LayoutParams lp =
                (LinearLayout.LayoutParams) vg.getLayoutParams();
        // Edge cells get mPadding on their outer side, and gaps between cells get mDivider. With
        // three cells, the first has left mPadding, the second left mDivider, and the third left
        // mDivider and right mPadding. A single cell matches index 0 first, so it gets only the
        // left padding.
        if (index == 0) {
            lp.leftMargin = mPadding;
        } else if (index == size - 1) {
            lp.leftMargin = mDivider;
            lp.rightMargin = mPadding;
        } else {
            lp.leftMargin = mDivider;
        }
        mShareListLayout.addView(vg, lp);
    }

    /**
     * 邮件分享
     * @param share
     */
    private void doShareWithEmail(Share share) {
        String[] reciver = new String[]{"support@service.example"};
        String subject = share.getTitle();
        String body = share.getDescription();
        // The message/rfc822 type limits the chooser to apps that handle mail. The recipient is
        // fixed, the subject is the Share's title and the body is its description.
        Intent myIntent = new Intent(android.content.Intent.ACTION_SEND);
        myIntent.setType("message/rfc822");
        // Only the first attachment path is sent, wrapped as a file Uri.
        if (share.getAttachments() != null) {
            myIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(share.getAttachments()[0])));
        }
        myIntent.putExtra(Intent.EXTRA_EMAIL, reciver);
        myIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        myIntent.putExtra(Intent.EXTRA_TEXT, body);
        mActivity.startActivity(Intent.createChooser(myIntent, "请选择邮件程序"));
    }

    /**
     * A type 1 share needs a bitmap thumbnail and is refused with a toast when it has none. Any
     * other case passes the whole Share to WBShareActivity, so Share must be Serializable or
     * Parcelable for putExtra.
     */
    private void doShareWithSinaWeiBo(Share share) {
        if (share.getType() == 1 && share.getBitmap() == null) {
            new ToastBuilder("缩略图下载错误").show();
        } else {
            Intent intent = new Intent(mActivity, WBShareActivity.class);
            intent.putExtra("share", share);
            mActivity.startActivity(intent);
        }
    }

    /**
     * Type 1 sends a webpage message. Any other type needs at least one attachment and sends the
     * first file as an image; otherwise a file error toast is shown. scene picks chat or timeline.
     * The window is dismissed in every case, including after the error toast.
     */
    private void doShareWithWeChat(Share share, int scene) {
        if (share.getType() == 1) {
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = makeWXLinkMediaMessage(share);
            req.scene = scene;
            api.sendReq(req);
        } else {
            if (share.getAttachments() != null && share.getAttachments().length > 0) {
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("img");
                req.message = makeWXFileMediaMessage(share);
                req.scene = scene;
                api.sendReq(req);
            } else {
                Toast.makeText(mActivity, "文件错误", Toast.LENGTH_LONG).show();
            }
        }
        dismiss();
    }

    /**
     * Posts shareToQQ to the UI thread; runOnUiThread runs it at once when already on that thread,
     * as from a click handler. The result reaches mIUiListener.
     */
    private void doShareWithQQ(final Share share, final Bundle params) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SydApp.sTencent.shareToQQ(mActivity, params, mIUiListener);
            }
        });
    }

    /**
     * Type 1 uses the Qzone share call, and type 2 image shares go through shareToQQ with the
     * bundle from share2Bundle4QZone. Any other type sends nothing.
     */
    private void doShareWithQZone(final Share share, final Bundle params) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (share.getType() == 1) {
                    SydApp.sTencent.shareToQzone(mActivity, params, mIUiListener);
                } else if (share.getType() == 2) {
                    SydApp.sTencent.shareToQQ(mActivity, params, mIUiListener);
                }
            }
        });
    }

    /**
     * Type 1 puts title, targetUrl, summary and a single imageUrl string. Type 2 puts the first
     * attachment path as imageLocalUrl with req_type, but only if an attachment exists. appName is
     * always added, so a type 2 share without attachments yields a bundle holding just appName.
     */
    private Bundle share2Bundle4QQ(Share share) {
        Bundle params = new Bundle();
        if (share.getType() == 1) {
            params.putString("title", share.getTitle());
            params.putString("targetUrl", share.getUrl());
            params.putString("summary", share.getDescription());
            params.putString("imageUrl", share.getImageUrl());
        } else if (share.getType() == 2) {
            if (share.getAttachments() != null && share.getAttachments().length > 0) {
                params.putString("imageLocalUrl", share.getAttachments()[0]);
                params.putInt("req_type", 5);
            }
        }
        params.putString("appName", GeneralInfoHelper.getAppName());
        return params;
    }

    /**
     * Unlike the QQ bundle, type 1 also sets req_type and passes imageUrl as a one-element string
     * list, and type 2 adds cflag as well. Other types, or type 2 without attachments, carry only
     * appName.
     */
    private Bundle share2Bundle4QZone(Share share) {
        Bundle params = new Bundle();
        if (share.getType() == 1) {
            params.putInt("req_type", 1);
            params.putString("title", share.getTitle());
            params.putString("summary", share.getDescription());
            params.putString("targetUrl", share.getUrl());
            ArrayList<String> list = new ArrayList<String>();
            list.add(share.getImageUrl());
            params.putStringArrayList("imageUrl", list);
        } else if (share.getType() == 2) {
            if (share.getAttachments() != null && share.getAttachments().length > 0) {
                params.putString("imageLocalUrl", share.getAttachments()[0]);
                params.putInt("req_type", 5);
                params.putInt("cflag", 1);
            }
        }
        params.putString("appName", GeneralInfoHelper.getAppName());
        return params;
    }

    /**
     * Fills URL, title and description from the Share. thumbData is set only when a bitmap exists;
     * otherwise the message goes out without a thumbnail.
     */
    private WXMediaMessage makeWXLinkMediaMessage(Share share) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = share.getUrl();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = share.getTitle();
        msg.description = share.getDescription();
        if (share.getBitmap() != null) {
            // The thumbnail is forced to 150x150 whatever the source aspect ratio. The source
            // bitmap is kept, so it can still be drawn or shared again after this call.
            Bitmap thumbBmp = Bitmap
                    .createScaledBitmap(share.getBitmap(), THUMB_SIZE, THUMB_SIZE, true);
            // createScaledBitmap can hand back the source itself when no scaling is needed, so
            // recycling only a distinct copy is what keeps the Share's bitmap usable.
            msg.thumbData = bmpToByteArray(thumbBmp, thumbBmp != share.getBitmap());
        }
        return msg;
    }

    /**
     * Called only after doShareWithWeChat has checked that an attachment exists. The image object
     * points at the file path, and the thumbnail is a separate decode. For example, a 4000x3000
     * photo comes out at 500x375, is PNG-encoded and is then recycled, since nothing else holds
     * it.
     */
    private WXMediaMessage makeWXFileMediaMessage(Share share) {
        String filePath = share.getAttachments()[0];
        WXImageObject imageObject = new WXImageObject();
        imageObject.setImagePath(filePath);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        // 缩略图按 1/8 采样
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 8;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        msg.thumbData = bmpToByteArray(bitmap, true);
        return msg;
    }

    /**
     * Returns the prefix followed by System.currentTimeMillis(), or the bare time when type is
     * null; both callers pass a prefix.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Encodes as PNG, which is lossless, so the quality of 100 has no effect. With needRecycle
     * true the bitmap is recycled right after compress, so the caller must not draw it afterwards.
     * A failing close is only logged, and the bytes are still returned.
     */
    private static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            Log.w(TAG, "output close failed", e);
        }
        return result;
    }

    /**
     * Notified only by the cancel button, after the window has been dismissed.
     */
    public interface OnCancelListener {
        void onCancel();
    }
}
