/*
 * Shows the first-run feature guide as a swipeable pager of images from the app's "guide" asset
 * folder, choosing the image set whose name matches the screen's closest aspect ratio. Tapping the
 * last image records the guide as seen for the current app version, opens MainActivity and
 * finishes this screen. LauncherActivity reads the same "feature_guides" flag to choose between
 * this screen and MainActivity. Back steps to the previous page and leaves only from the first
 * one.
 */
package com.ralriren.investment.android.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.common.SpHelper;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.ui.main.MainActivity;
import com.ralriren.investment.android.utils.BitmapUtil;
import com.ralriren.investment.android.utils.GeneralInfoHelper;
import com.ralriren.investment.android.utils.TypeUtil;
import com.ralriren.investment.android.utils.UiHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GuideActivity extends CommonBaseActivity {

    private static final String TAG = GuideActivity.class.getSimpleName();

    /**
     * Keeps up to four pages alive on each side of the current one, so a guide of up to nine pages
     * is not re-inflated while swiping back and forth.
     */
    private static final int CACHE_SIZE = 4;

    private ViewPager mPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        if (Build.VERSION.SDK_INT >= 19) {
            AppHelper.toggleHideNavigationBar(this, true);
        } else {
            AppHelper.fullscreen(this);
        }
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(new GuidePagerAdapter(this));
        mPager.setOffscreenPageLimit(CACHE_SIZE);
    }

    @Override
    public void onBackPressed() {
        int current = mPager.getCurrentItem();
        // On the first page, back behaves normally; from any other page it moves one page back,
        // for example from page 3 to page 2.
        if (current == 0) {
            super.onBackPressed();
        } else {
            mPager.setCurrentItem(current - 1);
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    private static class GuidePagerAdapter extends PagerAdapter {

        private Activity mActivity;

        private LayoutInflater mInflater;

        private List<String> mGuideList = new ArrayList<>();

        /**
         * Lists the "guide" assets once and keeps those whose name contains the aspect-ratio
         * prefix, stored as asset-relative paths. It sorts them by string order, so page order
         * follows the file names. If listing fails, the error is logged and the pager may end up
         * with no pages.
         */
        private GuidePagerAdapter(Activity activity) {
            mActivity = activity;
            mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            AssetManager manager = activity.getAssets();
            try {
                String path = getPartOfLocalImagePath();
                String []files = manager.list("guide");
                for (String fileName : files) {
                    File file = new File(fileName);
                    if (file.getName().contains(path)) {
                        mGuideList.add("guide/" + file.getName());
                    }
                }
            } catch (IOException e) {
                Log.w(TAG, e);
            }
            Collections.sort(mGuideList);
        }

        /**
         * Compares the smallest aspect-ratio delta against each ratio's delta in turn, and the
         * first equal one chooses the prefix; for example, a match on the 16 check yields
         * guide_bg_16_.
         */
        private String getPartOfLocalImagePath() {
            String partOfPath = "";
            double smallestDelta = UiHelper.getSmallestDeltaOfAspectRatio();
            if (TypeUtil.equals(smallestDelta, UiHelper.getDeltaAspectRatio133())) {
                partOfPath += "guide_bg_133_";
            } else if (TypeUtil.equals(smallestDelta, UiHelper.getDeltaAspectRatio16())) {
                partOfPath += "guide_bg_16_";
            } else if (TypeUtil.equals(smallestDelta, UiHelper.getDeltaAspectRatio166())) {
                partOfPath += "guide_bg_166_";
            } else if (TypeUtil.equals(smallestDelta, UiHelper.getDeltaAspectRatio177())) {
                partOfPath += "guide_bg_177_";
            }
            return partOfPath;
        }

        @Override
        public int getCount() {
            return mGuideList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mInflater.inflate(R.layout.item_banner, container, false);
            String guideImage = mGuideList.get(position);
            ImageView img = (ImageView) view.findViewById(R.id.img);
            // Only the last page reacts to taps; other pages clear the listener explicitly.
            if (position == mGuideList.size() - 1) {
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SpHelper.setCurrentVersionKeyInitialized("feature_guides");
                        Intent intent = new Intent(mActivity, MainActivity.class);
                        // CLEAR_TOP removes the activities above an existing MainActivity instead
                        // of stacking another one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The window stops forcing full screen before MainActivity opens, so the
                        // next screen does not start in this screen's full-screen mode.
                        mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                        mActivity.startActivity(intent);
                        mActivity.finish();
                    }
                });
            } else {
                img.setOnClickListener(null);
            }
            BitmapUtil.getDefaultPicasso()
                .load("file:///android_asset/" + guideImage)
                .resize(GeneralInfoHelper.getScreenWidth(), GeneralInfoHelper.getScreenHeight())
                .onlyScaleDown()
                .into(img);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so comparing identities is
            // enough.
            return object == view;
        }
    }
}
