/*
 * Builds a bottom-anchored dialog that lays out share targets for a Share in rows of three and, on
 * a tap, hands the Share's URL, title, description and image to WeChat chat or timeline, QQ,
 * QZone, Sina Weibo, or the clipboard. The constructor sets up the window, inflates the layout and
 * measures padding and item width, then makeViews filters the requested menu ids, makeRow adds
 * each row and makeView fills it with an item and its click handler. Every handler except
 * copy-link first checks that the target app's package is installed, and each dismisses the dialog
 * after handing off. QQ and QZone results come back as toasts through the shared mIUiListener.
 */
package com.ralriren.investment.android.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.SydApp;
import com.ralriren.investment.android.WBShareActivity;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.entity.app.Share;
import com.ralriren.investment.android.utils.GeneralInfoHelper;
import com.ralriren.investment.android.utils.ToastBuilder;
import com.ralriren.investment.android.utils.UiHelper;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ShareDialog extends Dialog {
    private static final String TAG = ShareDialog.class.getSimpleName();
    private static final String WECHAT_FRIEND_SHARE_ID = "wechat_friend";
    private static final String WECHAT_FRIEND_CIRCLE_SHARE_ID = "wechat_friend_circle";
    private static final String QQ_SHARE_ID = "qq";
    private static final String QZONE_SHARE_ID = "qzone";
    private static final String SINA_WEI_BO_SHARE_ID = "sina_weibo";
    private static final String COPY_LINK_SHARE_ID = "copy_link";
    /**
     * Fixed display order of the grid; makeViews keeps this order whatever order the Share lists
     * its menus in, and ids not in this array are never shown.
     */
    private static final String[] SHARE_IDS = new String[]{WECHAT_FRIEND_SHARE_ID
            , WECHAT_FRIEND_CIRCLE_SHARE_ID
            , QQ_SHARE_ID
            , QZONE_SHARE_ID
            , SINA_WEI_BO_SHARE_ID
            , COPY_LINK_SHARE_ID};
    /**
     * Package names passed to AppHelper.isAppInstalled; both QQ and QZone items check the QQ
     * package.
     */
    private static final String PACKAGE_NAME_WE_CHAT = "com.tencent.mm";   // 微信
    private static final String PACKAGE_NAME_QQ = "com.tencent.mobileqq";   // QQ
    private static final String PACKAGE_NAME_WEIBO = "com.sina.weibo";   // 微博
    /**
     * Edge in pixels of the square WeChat thumbnail; the bitmap is scaled to 150x150 without
     * keeping its aspect ratio.
     */
    private static final int THUMB_SIZE = 150;
    private static final int COLUMN = 3;

    private final LayoutInflater mInflater;
    private final LinearLayout mShareListLayout;
    /**
     * Sum of the share list's left and right padding, subtracted from screen width when spacing
     * the columns.
     */
    private final int mPadding;
    private final int mItemWidth;
    private IWXAPI api;
    private Activity mActivity;
    /**
     * Gap between columns, computed in makeViews before any item is built and read by makeView for
     * every item not first in its row.
     */
    private int mBlankWidth;

    /**
     * Receives QQ and QZone share results and reports cancel, success or the SDK's error message
     * as a long toast on the hosting activity.
     */
    private IUiListener mIUiListener = new IUiListener() {

        @Override
        public void onCancel() {
            Toast.makeText(mActivity, "分享取消！", Toast.LENGTH_LONG)
                    .show();
        }

        @Override
        public void onComplete(Object response) {
            Toast.makeText(mActivity, "分享成功！", Toast.LENGTH_LONG)
                    .show();
        }

        @Override
        public void onError(UiError e) {
            Toast.makeText(mActivity,
                    "分享错误：" + e.errorMessage, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Order matters here: the window feature must be requested before setContentView, and mPadding
     * and mItemWidth must be set before makeViews reads them.
     */
    public ShareDialog(Activity context, final Share share) {
        super(context);
        mActivity = context;
        api = WXAPIFactory.createWXAPI(context, "WECHAT_APP_ID");

        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.ShareDialogAnimation);
        window.setBackgroundDrawableResource(R.color.share_bg_transparent);

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.activity_share, null);
        mShareListLayout = (LinearLayout) view.findViewById(R.id.share_list);
        // Read from the freshly inflated layout, so it reflects the XML padding before any
        // measuring happens.
        mPadding = mShareListLayout.getPaddingLeft() + mShareListLayout.getPaddingRight();

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Each item is 90dp wide; at a density of 3 this is 270 px.
        mItemWidth = UiHelper.dp2px(90, mActivity.getResources().getDisplayMetrics());

        makeViews(share);

        setContentView(view);
        // Set after setContentView so the dialog spans the full screen width while its height
        // wraps the grid.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * A null or empty menu list from the Share falls back to showing all six targets.
     */
    private void makeViews(Share share) {
        String[] menus = share.getShareMenuList();
        if (menus == null || menus.length == 0) {
            menus = SHARE_IDS;
        }
        int size = SHARE_IDS.length;
        List<String> targetMenus = new ArrayList<String>();
        LinearLayout vg = null;
        int i = 0;
        // Matching is case-insensitive and breaks on the first hit, so a menu id listed twice
        // yields one item, and a list holding only unknown ids yields no items and no rows.
        for (i = 0; i < size; i++) {
            for (String menu : menus) {
                if (SHARE_IDS[i].equalsIgnoreCase(menu)) {
                    targetMenus.add(SHARE_IDS[i]);
                    break;
                }
            }
        }

        // Despite its name this is the number of items, not rows.
        int rowCount = targetMenus.size();

        // Example: screen 1080 px, padding 60 px, item 270 px gives (1080 - 60 - 810) / 2 = 105 px
        // between the three columns.
        mBlankWidth = (GeneralInfoHelper.getScreenWidth()
                - mPadding - (mItemWidth * COLUMN))
                / (COLUMN - 1);

        for (i = 0; i < rowCount; i++) {
            // A new row starts at items 0, 3, 6 and so on; item 4, for instance, goes into row 4 /
            // 3 = 1.
            if (i % COLUMN == 0) {
                vg = makeRow(i / COLUMN);
            }
            makeView(vg, share, targetMenus.get(i), i);
        }
    }

    /**
     * Adds an empty horizontal row to the share list; rows after the first get a top margin so
     * they are spaced apart.
     */
    private LinearLayout makeRow(int lineNo) {
        LinearLayout l = new LinearLayout(mActivity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        if (lineNo > 0) {
            lp.topMargin = mActivity.getResources().getDimensionPixelOffset(R.dimen.dimen_10_dip);
        }
        mShareListLayout.addView(l, lp);
        return l;
    }

    /**
     * Inflates one item, picks its label, icon and click action by the type id, and appends it to
     * the given row.
     */
    private void makeView(LinearLayout parent, final Share share, String type, int index) {
        final Resources resources = mActivity.getResources();
        LinearLayout vg = (LinearLayout) mInflater.inflate(R.layout.template_share_item, null);
        ImageView img = (ImageView) vg.findViewById(R.id.img);
        TextView text = (TextView) vg.findViewById(R.id.text);
        Drawable d = null;
        if (WECHAT_FRIEND_SHARE_ID.equalsIgnoreCase(type)) {
            text.setText("微信好友");
            d = resources.getDrawable(R.drawable.wechat_friend_selector);
            vg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppHelper.isAppInstalled(mActivity, PACKAGE_NAME_WE_CHAT)) {
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        // The transaction id is "webpage" followed by the current time in
                        // milliseconds, so repeated taps send distinct ids.
                        req.transaction = buildTransaction("webpage");
                        req.message = makeWXMediaMessage(share);
                        // Session scene sends to a chat; the friend-circle item below is identical
                        // except for the timeline scene.
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                        api.sendReq(req);

                        dismiss();
                    } else {
                        new ToastBuilder("您尚未安装微信，请先安装微信").show();
                    }
                }
            });
        } else if (WECHAT_FRIEND_CIRCLE_SHARE_ID.equalsIgnoreCase(type)) {
            text.setText("微信朋友圈");
            d = resources.getDrawable(R.drawable.wechat_friend_circle_selector);
            vg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppHelper.isAppInstalled(mActivity, PACKAGE_NAME_WE_CHAT)) {
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = buildTransaction("webpage");
                        req.message = makeWXMediaMessage(share);
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        api.sendReq(req);

                        dismiss();
                    } else {
                        new ToastBuilder("您尚未安装微信，请先安装微信").show();
                    }
                }
            });
        } else if (QQ_SHARE_ID.equalsIgnoreCase(type)) {
            text.setText("QQ");
            d = resources.getDrawable(R.drawable.qq_selector);
            vg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 分享
                    if (AppHelper.isAppInstalled(mActivity, PACKAGE_NAME_QQ)) {
                        // The Bundle is built on the click, so it uses the Share's current values
                        // rather than those at dialog creation.
                        Bundle params = share2Bundle4QQ(share);
                        doShareToQQ(params);
                        dismiss();
                    } else {
                        new ToastBuilder("您尚未安装QQ，请先安装QQ").show();
                    }
                }
            });
        } else if (QZONE_SHARE_ID.equalsIgnoreCase(type)) {
            text.setText("QQ空间");
            d = resources.getDrawable(R.drawable.qzone_selector);
            vg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppHelper.isAppInstalled(mActivity, PACKAGE_NAME_QQ)) {
                        Bundle params = share2Bundle4QZone(share);
                        doShareToQZone(params);
                        dismiss();
                    } else {
                        new ToastBuilder("您尚未安装QQ，请先安装QQ").show();
                    }
                }
            });
        } else if (COPY_LINK_SHARE_ID.equalsIgnoreCase(type)) {
            text.setText("复制链接");
            d = resources.getDrawable(R.drawable.copy_link_selector);
            vg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The copy action needs no installed app, so it alone skips the package check
                    // and always dismisses.
                    AppHelper.copyToClipboard(mActivity,
                            mActivity.getString(R.string.share_link), share.getUrl());
                    Toast.makeText(mActivity,
                            resources.getString(R.string.already_copy_to_clipboard,
                                    resources.getString(R.string.share_link)),
                            Toast.LENGTH_SHORT).show();
                    dismiss();
                }
            });
        } else if (SINA_WEI_BO_SHARE_ID.equalsIgnoreCase(type)) {
            text.setText("新浪微博");

            d = resources.getDrawable(R.drawable.sina_wei_bo_selector);
            vg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppHelper.isAppInstalled(mActivity, PACKAGE_NAME_WEIBO)) {
                        // The dialog is dismissed after this call even when the Share has no
                        // bitmap and only an error toast is shown.
                        doShareToSinaWeiBo(share);
                        dismiss();
                    } else {
                        new ToastBuilder("您尚未安装新浪微博，请先安装新浪微博").show();
                    }
                }
            });
        }
        // Every type reaching here comes from SHARE_IDS and matches one branch, so the icon and
        // click handler are always set.
        img.setImageDrawable(d);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mItemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The literal 3 equals COLUMN; the first item of each row gets no left margin, so gaps
        // fall only between columns.
        if (index % 3 != 0) {
            lp.leftMargin = mBlankWidth;
        }
        parent.addView(vg, lp);
    }

    /**
     * Weibo sharing needs the thumbnail bitmap; with one present, the whole Share is passed as an
     * Intent extra to WBShareActivity, which performs the share.
     */
    private void doShareToSinaWeiBo(Share share) {
        if (share.getBitmap() == null) {
            new ToastBuilder("缩略图下载错误").show();
        } else {
            Intent intent = new Intent(mActivity, WBShareActivity.class);
            intent.putExtra("share", share);
            mActivity.startActivity(intent);
        }
    }

    /**
     * The Tencent SDK call is posted to the activity's UI thread and reports back through
     * mIUiListener.
     */
    private void doShareToQQ(final Bundle params) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SydApp.sTencent.shareToQQ(mActivity, params, mIUiListener);
            }
        });
    }

    /**
     * Same as doShareToQQ but targets QZone with its own parameter Bundle.
     */
    private void doShareToQZone(final Bundle params) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SydApp.sTencent.shareToQzone(mActivity, params, mIUiListener);
            }
        });
    }

    //分享到QQ好友
    private Bundle share2Bundle4QQ(Share share) {
        // Maps the Share's fields onto the keys the QQ share call reads, adding the app name from
        // GeneralInfoHelper.
        Bundle params = new Bundle();
        params.putString("title", share.getTitle());
        params.putString("targetUrl", share.getUrl());
        params.putString("summary", share.getDescription());
        params.putString("imageUrl", share.getImageUrl());
        params.putString("appName"
                , GeneralInfoHelper.getAppName());
        return params;
    }

    // 分享到QQ空间
    private Bundle share2Bundle4QZone(Share share) {
        Bundle params = new Bundle();
        // Unlike the QQ Bundle, this one carries a request type and passes the image URL inside a
        // list.
        params.putInt("req_type",
                1);
        params.putString("title", share.getTitle());
        params.putString("summary", share.getDescription());
        params.putString("targetUrl", share.getUrl());
        ArrayList<String> list = new ArrayList<String>();
        list.add(share.getImageUrl());
        params.putStringArrayList("imageUrl", list);
        params.putString("appName",
                GeneralInfoHelper.getAppName());

        return params;
    }

    /**
     * Wraps the Share's URL as a WeChat webpage message with title, description and, if a bitmap
     * exists, a PNG thumbnail; without a bitmap the message is sent with no thumbnail.
     */
    private WXMediaMessage makeWXMediaMessage(Share share) {
        // 初始化一个WXWebpageObject对象
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = share.getUrl();
        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = share.getTitle();
        msg.description = share.getDescription();
        if (share.getBitmap() != null) {
            Bitmap thumbBmp = Bitmap.createScaledBitmap(share.getBitmap(), THUMB_SIZE, THUMB_SIZE, true);
            // The caller's bitmap is kept, so it can still be drawn or shared again after a
            // WeChat share.
            // The scaled copy is recycled once it is encoded, unless it is the caller's own bitmap.
            msg.thumbData = bmpToByteArray(thumbBmp, thumbBmp != share.getBitmap());  // 设置缩略图
        }

        return msg;
    }

    /**
     * Builds a request id from the type and the current time in milliseconds; a null type yields
     * the time alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Encodes the bitmap as PNG into a byte array; PNG is lossless, so the quality value of 100
     * has no effect. When needRecycle is true the bitmap is recycled after compressing, so the
     * caller must not use it again.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        // The bytes are copied out after the recycle, which is fine because compress has already
        // written all data into the stream.
        byte[] result = output.toByteArray();
        try {
            // A failure to close is only logged, and the encoded bytes are still returned.
            output.close();
        } catch (Exception e) {
            Log.w(TAG, "output close failed", e);
        }
        return result;
    }
}
