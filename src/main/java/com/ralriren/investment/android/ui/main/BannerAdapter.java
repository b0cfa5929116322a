/*
 * Supplies the pages of a banner ViewPager from a copied list of Banner objects. With more than
 * one banner the page count is the banner count times LOOPS_COUNT, and each position is wrapped
 * back with a modulo, so swiping seems endless. Each page is an inflated view whose image is
 * loaded through Picasso, with the default banner drawable shown both while loading and on error.
 * Tapping a page logs an analytics event and opens that banner's target through AppHelper. The
 * page view itself is the key object, so isViewFromObject compares by identity.
 */
package com.ralriren.investment.android.ui.main;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.entity.Banner;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.utils.BitmapUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapter extends PagerAdapter {

    /**
     * Repeat factor for the page count, e.g. 3 banners give 300 pages; a single banner is not
     * repeated and gives 1.
     */
    public static final int LOOPS_COUNT = 100;

    private List<Banner> mBannerList = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;

    public BannerAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Only when PatchVerifier.PREVENT_VERIFY is true is the Hack class printed, and any
        // Throwable is swallowed so construction goes on.
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public int getCount() {
        // Repeat the banners so the pager can be swiped endlessly
        return mBannerList.size() > 1 ? mBannerList.size() * LOOPS_COUNT : mBannerList.size();
    }

    /**
     * A null list is ignored and the current banners stay; otherwise the items are copied into the
     * adapter's own list before the pager is notified.
     */
    public void setData(List<Banner> bannerList) {
        if (bannerList != null) {
            mBannerList.clear();
            mBannerList.addAll(bannerList);
            notifyDataSetChanged();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Maps a looped position to a banner, e.g. position 7 with 3 banners gives index 1;
        // getCount is 0 for an empty list, so pages are only built when banners exist.
        final int realPosition = position % mBannerList.size();
        View itemView = mInflater.inflate(R.layout.item_banner, container, false);
        final Banner banner = mBannerList.get(realPosition);
        ImageView imgView = (ImageView) itemView.findViewById(R.id.img);
        imgView.setOnClickListener(new View.OnClickListener() {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {
                    }
                }
            }

            @Override
            public void onClick(View v) {
                // The event name is numbered from 1 by real position, so the second banner logs
                // "banner2" on every loop.
                MobclickAgent.onEvent(mContext, "banner" + (realPosition + 1));
                AppHelper.startActivity(mContext, banner);
            }
        });
        loadImage(banner.getPicture(), imgView);
        container.addView(itemView);
        return itemView;
    }

    /**
     * Protected so a subclass can change how the image is loaded.
     */
    protected void loadImage(String imgUrl, ImageView view) {
        BitmapUtil.getDefaultPicasso().load(imgUrl).
                placeholder(R.drawable.banner_default).error(R.drawable.banner_default).into(view);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object == view;
    }

}
