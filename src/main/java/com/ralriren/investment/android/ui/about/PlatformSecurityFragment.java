/*
 * Shows a fixed list of five platform security entries, each with an icon, title, summary and
 * description read from resources when the fragment is created. The list is built once in
 * onCreate, a plain ListView adapter binds it through a view holder stored in each row's tag, and
 * rows alternate between white and gray backgrounds. On first layout, rows fade in and slide up
 * one after another through a layout animation, and views moved to the scrap heap drop any running
 * animation.
 */
package com.ralriren.investment.android.ui.about;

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

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.ui.CommonFragment;
import com.ralriren.investment.android.utils.BitmapUtil;

import java.util.ArrayList;

public class PlatformSecurityFragment extends CommonFragment {
    private static final String TAG = PlatformSecurityFragment.class.getSimpleName();

    /**
     * Filled once in onCreate and never changed afterwards, so the adapter's count stays at five.
     */
    private ArrayList<Item> messageItems = new ArrayList<>();
    private ListView mListView;
    private LayoutInflater mInflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getString needs the fragment attached to its host, which holds by the time onCreate
        // runs.
        initListData();
    }

    private void initListData() {
        messageItems.add(new Item(R.drawable.platform_security_1,
                getString(R.string.platform_security_title1),
                getString(R.string.platform_security_summary1),
                getString(R.string.platform_security_description1)));
        messageItems.add(new Item(R.drawable.platform_security_2,
                getString(R.string.platform_security_title2),
                getString(R.string.platform_security_summary2),
                getString(R.string.platform_security_description2)));
        messageItems.add(new Item(R.drawable.platform_security_3,
                getString(R.string.platform_security_title3),
                getString(R.string.platform_security_summary3),
                getString(R.string.platform_security_description3)));
        messageItems.add(new Item(R.drawable.platform_security_4,
                getString(R.string.platform_security_title4),
                getString(R.string.platform_security_summary4),
                getString(R.string.platform_security_description4)));
        messageItems.add(new Item(R.drawable.platform_security_5,
                getString(R.string.platform_security_title5),
                getString(R.string.platform_security_summary5),
                getString(R.string.platform_security_description5)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.view_list, container, false);
        mListView = (ListView) v.findViewById(R.id.list);
        // Clears any running layout animation when a row is scrapped, so a reused view does not
        // show a half-finished fade or slide for another position.
        mListView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                view.clearAnimation();
            }
        });
        mInflater = inflater;
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout animation is set before the adapter, so the first set of rows plays it when
        // they are laid out.
        mListView.setLayoutAnimation(getLayoutAnimationController());
        mListView.setAdapter(new PlatformSecurityAdapter());
    }

    private LayoutAnimationController getLayoutAnimationController() {
        // With true, both animations share the set's interpolator.
        AnimationSet animationSet = new AnimationSet(true);

        Animation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setDuration(600);
        animationSet.addAnimation(alpha);

        // Each row starts 10% of its own height below its final place and slides up while fading
        // in from fully transparent.
        Animation translate = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.1f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        translate.setDuration(600);
        animationSet.addAnimation(translate);

        // A delay of 0.3 starts each next row 0.3 * 600 = 180 ms after the previous one, and
        // ORDER_NORMAL runs them from the first child down.
        LayoutAnimationController controller = new LayoutAnimationController(animationSet, 0.3f);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        return controller;
    }

    @Override
    protected String getLogTag() {
        return TAG;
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
            // The position serves as the id, which holds steady because the list never changes
            // after onCreate.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder viewHolder;
            // Only a new row is inflated and has its child views looked up; a recycled row reuses
            // the holder stored in its tag.
            if (view == null) {
                view = mInflater.inflate(R.layout.item_platform_security, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.iconView = (ImageView) view.findViewById(R.id.icon);
                viewHolder.titleTextView = (TextView) view.findViewById(R.id.title);
                viewHolder.summaryTextView = (TextView) view.findViewById(R.id.summary);
                viewHolder.descriptionTextView = (TextView) view.findViewById(R.id.description);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            Item item = messageItems.get(position);
            setItem(viewHolder, item);
            // The background is set on every bind, so a recycled row always gets the color for its
            // current position. Example: rows 0, 2 and 4 are white, and rows 1 and 3 are gray.
            if (position % 2 == 0) {
                view.setBackgroundColor(getResources().getColor(R.color.white));
            } else {
                view.setBackgroundColor(getResources().getColor(R.color.gray_bg));
            }
            return view;
        }

        private void setItem(ViewHolder viewHolder, Item item) {
            // Picasso loads the drawable resource id into the icon, in the same way it would load
            // a remote image.
            BitmapUtil.getDefaultPicasso()
                    .load(item.iconRes)
                    .into(viewHolder.iconView);
            viewHolder.titleTextView.setText(item.title);
            viewHolder.summaryTextView.setText(item.summary);
            viewHolder.descriptionTextView.setText(item.description);
        }

        private class ViewHolder {
            ImageView iconView;
            TextView titleTextView;
            TextView summaryTextView;
            TextView descriptionTextView;
        }
    }

    private static class Item {
        public String title;
        public String description;
        public int iconRes;
        public String summary;

        public Item(int iconRes, String title, String summary, String description) {
            this.description = description;
            this.iconRes = iconRes;
            this.summary = summary;
            this.title = title;
        }
    }
}
