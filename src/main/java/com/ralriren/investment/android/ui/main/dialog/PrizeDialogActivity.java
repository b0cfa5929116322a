/*
 * Shows the prize coupons passed in the launching intent in a dialog-style window whose height is
 * fitted to the screen. onCreate reads a title, a button label and a parcelable prize list. It
 * works out how many fixed-height rows fit on the longer screen side after the fixed parts and
 * padding, then sizes both the window and the RecyclerView to all rows or to that space. A header
 * occupies adapter position 0, so item clicks map to list index position minus one. Clicking a
 * prize navigates and closes; the close and ok buttons only close.
 */
package com.ralriren.investment.android.ui.main.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.entity.Prize;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.utils.BusinessHelper;
import com.ralriren.investment.android.utils.ToastBuilder;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.recycler.BaseRecyclerAdapter;
import com.ralriren.investment.android.widget.recycler.RecyclerItemClickListener;

import java.util.List;

/**
 * 展示礼券列表的Dialog
 */
public class PrizeDialogActivity extends CommonBaseActivity
        implements View.OnClickListener, RecyclerItemClickListener.OnItemClickListener{
    private static final String TAG = PrizeDialogActivity.class.getSimpleName();
    /**
     * Held so onItemClick can map a clicked position back to its Prize.
     */
    private RecyclerViewAdapter mAdapter;
    private String mTitle;
    private String mButtonText;

    public PrizeDialogActivity() {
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
        setContentView(R.layout.dialog_activity_prize);
        // A recreated instance closes at once instead of rebuilding the list, even though the
        // layout has already been set.
        if (savedInstanceState != null) {
            finish();
        }else {
            setFinishOnTouchOutside(false);
            LayoutInflater inflater = getLayoutInflater();
            Intent intent = getIntent();
            mTitle = intent.getStringExtra("title");
            mButtonText = intent.getStringExtra("button");
            ((TextView) findViewById(R.id.ok)).setText(mButtonText);
            ((TextView) findViewById(R.id.title)).setText(mTitle);
            // Must be present, because its size is read below without a null check.
            List<Prize> list = intent.getParcelableArrayListExtra("prizes");

            Resources resources = getResources();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            int statusBarHeight = UiHelper.getStatusBarHeight(this);
            // x is the short side and y the long side minus the status bar, so the height budget
            // is the same in either orientation.
            int x = Math.min(size.x, size.y);
            int y = Math.max(size.x, size.y) - statusBarHeight;

            int CalculatedTopMargin = resources.getDimensionPixelSize(R.dimen.dimen_15_dip);
            int buttonHeight = resources.getDimensionPixelSize(R.dimen.dimen_56_dip);
            int titleHeight = resources.getDimensionPixelSize(R.dimen.dimen_95_dip);
            int recyclerHeaderViewHeight = resources.getDimensionPixelSize(R.dimen.dimen_22_dip);
            int CalculatedBottomMargin = resources.getDimensionPixelSize(R.dimen.dimen_27_dip);

            // Height of everything in the window other than the list: the title, the button and
            // the two margins.
            int notItemViewHeight = titleHeight + CalculatedBottomMargin + CalculatedTopMargin + buttonHeight;

            int centerVerticalPadding = resources.getDimensionPixelSize(R.dimen.dimen_30_dip) * 2;
            // Space left on the long side for item rows after removing the padding above and
            // below, the fixed parts and the list header.
            int dialogHeight = y - centerVerticalPadding - notItemViewHeight - recyclerHeaderViewHeight;

            int recyclerViewWidth = resources.getDimensionPixelSize(R.dimen.dimen_237_dip);
            int recyclerViewHeight = recyclerHeaderViewHeight;

            int recyclerViewItemsMaxHeight = dialogHeight;
            int recyclerViewItemHeight = resources.getDimensionPixelSize(R.dimen.dimen_62_dip);
            // Integer division gives the number of whole rows that fit in that space.
            int maxSize = recyclerViewItemsMaxHeight / recyclerViewItemHeight;
            // Example with title 95, bottom margin 27, top margin 15, button 56, padding 60,
            // header 22, row 62 and y 616: the fixed parts total 193, dialogHeight is 341 and
            // maxSize is 5. Three prizes give a list of 22 + 186 = 208 and a window of 401. Seven
            // give 22 + 341 = 363 and a window of 556, with the rest reached by scrolling.
            if (list.size() > maxSize) {
                recyclerViewHeight += dialogHeight;
            } else {
                recyclerViewHeight += recyclerViewItemHeight * list.size();
            }
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // The window width is the list's width resource, and its height is the fixed parts
            // plus the list height.
            params.width = recyclerViewWidth;
            params.height = notItemViewHeight + recyclerViewHeight;
            getWindow().setAttributes(params);
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            // The cast requires the RecyclerView's parent in the layout to be a FrameLayout.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
            lp.height = recyclerViewHeight;
            recyclerView.setLayoutParams(lp);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            mAdapter = new RecyclerViewAdapter(list);
            View headerView = inflater.inflate(R.layout.item_header_prize_card, recyclerView, false);
            // onItemClick treats adapter position 0 as this header.
            mAdapter.setHeaderView(headerView);
            recyclerView.setAdapter(mAdapter);
            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this,this));
            findViewById(R.id.close).setOnClickListener(this);
            findViewById(R.id.ok).setOnClickListener(this);
        }

    }

    /**
     * The close and ok buttons are both registered here, and both just finish.
     */
    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Position 0 is ignored and leaves the dialog open; any other position indexes the data
        // list after subtracting one for the header.
        if (position != 0) {
            Prize prize = mAdapter.getData().get(position - 1);
            // Type 4 always opens the mall web view; other types need a skip configuration, and a
            // missing one only shows an error toast.
            if (prize.getType() == 4) {
                AppHelper.startWebView(this, "积分商城", "https://m.invest-site.example/1.1/mall");
            }else {
                if (prize.getAppSkipUrlConfiguration() == null) {
                    new ToastBuilder("跳转路径错误！").show();
                } else {
                    AppHelper.startActivity(this, prize.getAppSkipUrlConfiguration());
                }

            }
            // Finishes after any prize click, including the error-toast case.
            finish();
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * Binds each Prize into an item_prize_card row; every row uses that one layout whatever the
     * item type.
     */
    private static class RecyclerViewAdapter extends BaseRecyclerAdapter<Prize> {

        private RecyclerViewAdapter(List<Prize> data) {
            super(data);
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {
                }
            }
        }

        @Override
        public int getLayoutId(int itemType) {
            return R.layout.item_prize_card;
        }

        @Override
        protected void bindData(BaseViewHolder holder, int position, int itemType) {
            Prize data = getData().get(position);

            TextView nameTextView = holder.getView(R.id.name);
            TextView valueTextView = holder.getView(R.id.value);
            TextView valueUnitTextView = holder.getView(R.id.unit);
            TextView descriptionTextView = holder.getView(R.id.property);
            TextView dateTextView = holder.getView(R.id.validity);

            // join renders the name one character per line.
            nameTextView.setText(join(data.getName()));
            valueTextView.setText(BusinessHelper.removeUnnecessary0(data.getValue()));
            valueUnitTextView.setText(data.getValueUnit());
            descriptionTextView.setText(data.getUsageDesc());
            dateTextView.setText(data.getExpireText());
        }

        /**
         * Adds a newline after every character except the last, so ABC becomes A, B and C on three
         * lines; an empty string yields an empty string.
         */
        private String join(String input) {
            char[] array = input.toCharArray();
            String output = "";
            for (int i = 0; i < array.length; i++) {
                if (i == array.length - 1) {
                    output += array[i];
                }else {
                    output += array[i] + "\n";
                }
            }
            return output;
        }
    }
}
