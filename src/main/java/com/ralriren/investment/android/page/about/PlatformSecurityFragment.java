/*
 * Shows a fixed list of five platform guarantee entries, each built from an icon, title, summary
 * and description in app resources. onCreate fills messageItems, onCreateView inflates the list,
 * and onViewCreated attaches a layout animation and then the adapter, so the rows fade and slide
 * in one after another on first layout. PlatformSecurityAdapter binds rows through a ViewHolder
 * kept in each view's tag, loads each icon through ImageLoader and alternates white and gray
 * backgrounds.
 */
package com.ralriren.investment.android.page.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralriren.investment.android.CommonFragment;
import com.ralriren.investment.android.R;

import java.util.ArrayList;

/**
 * 平台保障
 *
 */
public class PlatformSecurityFragment extends CommonFragment {
    /**
     * Filled once in onCreate and read by position in the adapter; nothing changes it afterwards.
     */
    private ArrayList<Item> messageItems = new ArrayList<Item>();
    private LayoutInflater mInflater;
    private ListView mListView;
    private PlatformSecurityAdapter mPlatformSecurityAdapter;

    private class Item {
        public String title;
        public String summary;
        public String description;
        public int iconRes;

        public Item(int iconRes, String title, String summary, String description) {
            this.description = description;
            this.iconRes = iconRes;
            this.summary = summary;
            this.title = title;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so the list is complete by the time the adapter is attached in
        // onViewCreated.
        initListData();
    }

    private void initListData() {
        messageItems.add(new Item(
                R.drawable.platform_security_1,
                getString(R.string.platform_security_title1),
                getString(R.string.platform_security_summary1),
                getString(R.string.platform_security_description1)));
        messageItems.add(new Item(
                R.drawable.platform_security_2,
                getString(R.string.platform_security_title2),
                getString(R.string.platform_security_summary2),
                getString(R.string.platform_security_description2)));
        messageItems.add(new Item(
                R.drawable.platform_security_3,
                getString(R.string.platform_security_title3),
                getString(R.string.platform_security_summary3),
                getString(R.string.platform_security_description3)));
        messageItems.add(new Item(
                R.drawable.platform_security_4,
                getString(R.string.platform_security_title4),
                getString(R.string.platform_security_summary4),
                getString(R.string.platform_security_description4)));
        messageItems.add(new Item(
                R.drawable.platform_security_5,
                getString(R.string.platform_security_title5),
                getString(R.string.platform_security_summary5),
                getString(R.string.platform_security_description5)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.view_list, container, false);
        mListView = (ListView) v.findViewById(R.id.list);
        // Views moved to the scrap heap have their animation cleared, so a reused row does not
        // carry an unfinished entry animation into its new position.
        mListView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                view.clearAnimation();
            }
        });
        // Kept for the adapter, which inflates row views with it.
        mInflater = inflater;
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPlatformSecurityAdapter = new PlatformSecurityAdapter();
        // The layout animation is set before the adapter, so the rows' first layout plays it.
        mListView.setLayoutAnimation(getLayoutAnimationController());
        mListView.setAdapter(mPlatformSecurityAdapter);
    }

    private LayoutAnimationController getLayoutAnimationController() {
        // Each row fades from transparent to opaque while sliding up from 10% of its own height
        // below its place, both over 600 ms, and true makes them share one interpolator. The delay
        // of 0.3 starts each row 0.3 × 600 = 180 ms after the one before, in list order.
        AnimationSet set = new AnimationSet(true);
        Animation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(600);
        set.addAnimation(alpha);
        Animation translate = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF, 0);
        translate.setDuration(600);
        set.addAnimation(translate);
        LayoutAnimationController controller = new LayoutAnimationController(set, 0.3f);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        return controller;
    }

    private class PlatformSecurityAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messageItems.size();
        }

        @Override
        public Object getItem(int position) {
            return messageItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The list is fixed, so a row's position serves as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder holder;
            // A new row view has its child views looked up once and stored as its tag, and a
            // recycled row reuses them.
            if (v == null) {
                v = mInflater.inflate(R.layout.item_platform_security, parent, false);
                holder = new ViewHolder();
                holder.iconView = (ImageView) v.findViewById(R.id.icon);
                holder.titleTextView = (TextView) v.findViewById(R.id.title);
                holder.summaryTextView = (TextView) v.findViewById(R.id.summary);
                holder.descriptionTextView = (TextView) v.findViewById(R.id.description);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            Item item = messageItems.get(position);
            setItem(holder, item);

            // Even positions get white and odd positions gray. The colour is set on every bind
            // because a recycled view keeps the colour of its last position.
            if (position % 2 == 0) {
                v.setBackgroundColor(getResources().getColor(R.color.white));
            } else {
                v.setBackgroundColor(getResources().getColor(R.color.gray_bg));
            }

            return v;
        }

        private void setItem(ViewHolder holder, Item item) {
            ImageLoader.getInstance().displayImage("drawable://" + item.iconRes,
                    holder.iconView);
            holder.titleTextView.setText(item.title);
            holder.summaryTextView.setText(item.summary);
            holder.descriptionTextView.setText(item.description);
        }

        private class ViewHolder {
            ImageView iconView;
            TextView titleTextView;
            TextView summaryTextView;
            TextView descriptionTextView;
        }
    }

    @Override
    protected String getLogTag() {
        // TAG is declared at the end of the class; as a static constant it is set before any
        // instance can call this.
        return TAG;
    }

    private static final String TAG = PlatformSecurityFragment.class.getSimpleName();
}
