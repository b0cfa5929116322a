/*
 * Full-screen popup that shows a looping carousel of banners with dot indicators and a close
 * button. As a Popup it is queued by PopupManager under the key "ad". Every dismissal, whether
 * from the close button or from a banner leading to the main activity, calls popupNext so the
 * queue moves on. Looping works by starting the ViewPager at a large middle position and mapping
 * each page position back to a list index with modulo. The constructor sets the content view
 * before initView, because initView looks up child views.
 */
package com.ralriren.investment.android.ui.main.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.component.popup.Popup;
import com.ralriren.investment.android.component.popup.PopupManager;
import com.ralriren.investment.android.entity.Banner;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.main.BannerAdapter;
import com.ralriren.investment.android.utils.BitmapUtil;
import com.ralriren.investment.android.utils.IntentHelper;
import com.ralriren.investment.android.utils.RoundedCornersTransformation;
import com.ralriren.investment.android.widget.FullScreenDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AdDialog extends FullScreenDialog implements Popup, View.OnClickListener, DialogInterface.OnDismissListener {

    public static final String KEY_AD = "ad";

    /**
     * Number of pages kept alive on each side of the current one; passed to setOffscreenPageLimit.
     */
    private static final int BANNER_CACHE = 4;

    private final LayoutInflater mInflater;

    private Activity mActivity;

    /**
     * banner页
     */
    private ViewPager mBannerPager;
    private BannerAdapter mBannerAdapter;
    private LinearLayout mBannerIndicatorLayout;
    private List<Banner> mBannerList;

    @Override
    public String getKey() {
        return KEY_AD;
    }

    public AdDialog(@NonNull Activity activity, ArrayList<Banner> bannerList) {
        super(activity);
        setContentView(R.layout.dialog_activity_ad);
        mInflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        mActivity = activity;
        mBannerList = bannerList;
        initWindow();
        initView();
        setOnDismissListener(this);
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    private void initView() {
        findViewById(R.id.close).setOnClickListener(this);
        mBannerAdapter = new BannerAdapter(activity) {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public Object instantiateItem(ViewGroup container, int pos) {
                // Maps the virtual page position onto the list: with 3 banners, page 150 gives
                // index 0 and page 151 gives index 1.
                final int realPos = pos %
                        mBannerList.size();
                final int index = realPos;

                View view = mInflater.inflate(
                        R.layout.item_banner,
                        container, false);
                final Banner banner = mBannerList.get(realPos);

                ImageView imageView = (ImageView) view
                        .findViewById(R.id.img);
                imageView.setOnClickListener(
                        new View.OnClickListener() {
                            {
                                if (PatchVerifier.PREVENT_VERIFY) {
                                    try {
                                        System.out.println(Hack.class);
                                    } catch (Throwable e) {}
                                }
                            }

                            @Override
                            public void onClick(View v) {

                                // Event names count from 1, so the first banner logs
                                // "popup_banner1".
                                MobclickAgent.onEvent(mActivity, "popup_banner" + (index +
                                        1));
                                AppHelper.startActivity(mActivity,
                                        banner);
                                // Only banners that lead to the main activity close the dialog;
                                // for any other target the dialog stays open.
                                if (IntentHelper.isGotoMainActivity(banner)) {
                                    dismiss();
                                }
                            }
                        });
                loadImage(banner.getPicture(), imageView);
                container.addView(view);
                return view;
            }

            @Override
            public void loadImage(String imgUrl, ImageView view) {
                // Each image is resized to the pager's measured size, rounded with a 3dip corner
                // radius, and shows advertise_banner_default while loading or on failure.
                BitmapUtil.getDefaultPicasso()
                        .load(imgUrl)
                        .resize(mBannerPager.getMeasuredWidth
                                (), mBannerPager.getMeasuredHeight())
                        .transform(new RoundedCornersTransformation(resources
                                .getDimensionPixelSize(R.dimen.dimen_3_dip)))
                        .placeholder(R.drawable
                                .advertise_banner_default)
                        .error(R.drawable
                                .advertise_banner_default)
                        .into(view);
            }
        };

        mBannerIndicatorLayout = (LinearLayout) findViewById(R.id.banner_indicator_container);
        // mBannerPager is assigned before setAdapter, so loadImage can read its measured width and
        // height.
        mBannerPager = (ViewPager) findViewById(R.id.banner_dialog_viewpager);
        mBannerPager.setOffscreenPageLimit(BANNER_CACHE);
        mBannerPager.setAdapter(mBannerAdapter);
        mBannerPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public void onPageSelected(int position) {
                int childCount = mBannerIndicatorLayout.getChildCount();
                int pos = position;
                if (!mBannerList.isEmpty()) {
                    // The guard avoids a modulo by zero on an empty list; otherwise the virtual
                    // position becomes the dot index.
                    pos = pos % mBannerList.size();
                }
                for (int i = 0; i < childCount; ++i) {
                    // Exactly one dot, the one for the current banner, ends up selected; with no
                    // dots childCount is 0 and nothing changes.
                    mBannerIndicatorLayout.getChildAt(i).setSelected(i == pos);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        refreshBanner();
    }

    /**
     * Rebuilds the dot row from mBannerList, hands the list to the adapter, and with more than one
     * banner jumps to the middle position.
     */
    private void refreshBanner() {
        // 刷新轮播图需要做重新赋值，删除dot，不然dot会越来越多
        mBannerIndicatorLayout.removeAllViews();
        // 如果轮播图片大于1，则添加dot
        if (mBannerList.size() > 1) {
            // One 6dip square dot per banner with a 4dip margin on each side; a single banner gets
            // no dots.
            int size = resources.getDimensionPixelSize(R
                    .dimen.dimen_6_dip);
            int margin = resources.getDimensionPixelSize(R
                    .dimen.dimen_4_dip);
            LinearLayout.LayoutParams param = new
                    LinearLayout.LayoutParams(
                    size, size);
            param.setMargins(margin, 0, margin, 0);
            for (int i = 0; i < mBannerList.size(); ++i) {
                View view = new View(activity);
                view.setBackgroundResource(R.drawable
                        .advertise_dialog_dot_view_selector);
                mBannerIndicatorLayout.addView(view, param);
            }
        }
        mBannerAdapter.setData(mBannerList);
        if (mBannerList.size() > 1) {
            // Starting in the middle lets the user swipe both ways. With 3 banners, (3 * 100) / 2
            // = 150 and 150 % 3 = 0, so the first banner and dot 0 show first; the jump is not
            // animated.
            mBannerPager
                    .setCurrentItem(
                            (mBannerList.size() *
                                    100) / 2,
                            false);
            mBannerIndicatorLayout.getChildAt(0)
                    .setSelected(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;
        }
    }

    @Override
    public void popup() {
        show();
    }

    @Override
    public void onNext() {
        // Asks PopupManager to show the next queued popup for the same activity.
        PopupManager.getManager().popupNext(activity);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Every dismissal advances the queue, so the popups after this one still appear.
        onNext();
    }
}
