/*
 * A dialog activity that lists prize cards passed in through the intent. It also takes its title
 * and button text from the intent. The window height is worked out from the prize count and the
 * screen size, so that long lists scroll inside the dialog instead of running off screen. The list
 * starts with a header view. Tapping a real item opens either the mall web page or the prize's
 * configured jump target, then closes the dialog. The close and OK buttons simply finish.
 */
package com.ralriren.investment.android.ui.main;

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

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.common.AppHelper;
import com.ralriren.investment.android.entity.Prize;
import com.ralriren.investment.android.ui.CommonBaseActivity;
import com.ralriren.investment.android.utils.BusinessHelper;
import com.ralriren.investment.android.utils.ToastBuilder;
import com.ralriren.investment.android.utils.UiHelper;
import com.ralriren.investment.android.widget.recycler.BaseRecyclerAdapter;
import com.ralriren.investment.android.widget.recycler.RecyclerItemClickListener;

import java.util.List;

public class PrizeDialogActivity extends CommonBaseActivity implements
        View.OnClickListener, RecyclerItemClickListener.OnItemClickListener {
    private static final String TAG = PrizeDialogActivity.class.getSimpleName();

    private RecyclerViewAdapter mAdapter;
    private String mTitle;
    private String mButtonText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activity_prize);
        // Setup runs only on a fresh launch. A recreated instance finishes at once (see the else
        // branch), so the dialog never reappears after a restore.
        if (savedInstanceState == null) {
            setFinishOnTouchOutside(false);
            LayoutInflater inflater = getLayoutInflater();
            Intent intent = getIntent();
            mTitle = intent.getStringExtra("title");
            mButtonText = intent.getStringExtra("button");
            ((TextView)findViewById(R.id.ok)).setText(mButtonText);
            ((TextView)findViewById(R.id.title)).setText(mTitle);
            // The "prizes" extra is read without a null check, and its size drives the height
            // calculation below.
            List<Prize> list = intent.getParcelableArrayListExtra("prizes");
            final Resources res = getResources();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            int statusBarHeight = UiHelper.getStatusBarHeight(this);
            int min = Math.min(point.x, point.y);
            // Taking the longer screen side, minus the status bar, gives a height limit that does
            // not depend on orientation.
            int max = Math.max(point.x, point.y) - statusBarHeight;
            int buttonBarMarginTop = res.getDimensionPixelSize(R.dimen.dimen_15_dip);
            int buttonBarHeight = res.getDimensionPixelSize(R.dimen.dimen_56_dip);
            int headerHeight = res.getDimensionPixelSize(R.dimen.dimen_95_dip);
            int itemMarginTop = res.getDimensionPixelSize(R.dimen.dimen_22_dip);
            int recyclerViewMarginBottom = res.getDimensionPixelSize(R.dimen.dimen_27_dip);
            // 列表以外的头部、按钮与边距的总高度
            int otherHeight = headerHeight + recyclerViewMarginBottom + buttonBarMarginTop + buttonBarHeight;
            int dialogMinPadding = res.getDimensionPixelSize(R.dimen.dimen_30_dip) * 2;
            int recyclerViewWidth = res.getDimensionPixelSize(R.dimen.dimen_237_dip);
            // 列表项的最大高度，用于limit列表项的最大高度使得dialog的最大高度不超过屏幕
            int commonMaxHeight = max - dialogMinPadding - otherHeight - itemMarginTop;
            int itemHeight = res.getDimensionPixelSize(R.dimen.dimen_62_dip);
            // 列表项的最大数量
            int openHeightSize = commonMaxHeight / itemHeight;
            // recyclerview的高度, 避免占上超出屏幕的情况
            int recyclerViewHeight = itemMarginTop;
            // With 3 prizes the list height is 22+62*3 = 208 px. With 8 prizes (more than 5) it is
            // capped at 22+341 = 363 px and the list scrolls.
            if (list.size() > openHeightSize) {
                recyclerViewHeight = recyclerViewHeight + commonMaxHeight;
            } else {
                recyclerViewHeight = recyclerViewHeight + itemHeight * list.size();
            }
            WindowManager.LayoutParams p = getWindow().getAttributes();
            p.width = recyclerViewWidth;
            // The window height adds the non-list parts back onto the list height: 363+193 = 556
            // px in the capped example. The width equals the list width.
            p.height = recyclerViewHeight + otherHeight;
            getWindow().setAttributes(p);
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
            // The list view gets the same computed height, so the list and the window stay in
            // step.
            lp.height = recyclerViewHeight;
            recyclerView.setLayoutParams(lp);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            mAdapter = new RecyclerViewAdapter(list);
            View header = inflater.inflate(R.layout.item_header_prize_card, recyclerView, false);
            // onItemClick treats adapter position 0 as this header and shifts the other positions
            // down by one.
            mAdapter.setHeaderView(header);
            recyclerView.setAdapter(mAdapter);
            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, this));
            findViewById(R.id.close).setOnClickListener(this);
            findViewById(R.id.ok).setOnClickListener(this);
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Both the close button and the OK button just dismiss the dialog.
        finish();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Position 0 is the header and is ignored. Prize k is found at position k+1, which is why
        // position - 1 is used below.
        if (position != 0) {
            Prize prize = mAdapter.getData().get(position - 1);
            // Type 4 prizes always open the fixed mall web page. Every other type needs its own
            // jump configuration.
            if (prize.getType() == 4) {
                AppHelper.startWebView(this, "积分商城", "https://m.lender.example/1.1/mall");
            } else {
                if (prize.getAppSkipUrlConfiguration() == null) {
                    new ToastBuilder("跳转路径错误！").show();
                } else {
                    AppHelper.startActivity(this, prize.getAppSkipUrlConfiguration());
                }
            }
            // The dialog closes after any non-header tap, including when the "bad path" toast is
            // shown.
            finish();
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * Binds each prize to one card layout. Every item type uses the same layout.
     */
    private static class RecyclerViewAdapter extends BaseRecyclerAdapter<Prize> {
        private RecyclerViewAdapter(List<Prize> data) {
            super(data);
        }

        @Override
        public int getLayoutId(int itemType) {
            return R.layout.item_prize_card;
        }

        @Override
        protected void bindData(BaseViewHolder holder, int position, int itemType) {
            Prize data = getData().get(position);
            TextView name = (TextView) holder.getView(R.id.name);
            TextView value = (TextView) holder.getView(R.id.value);
            TextView unit = (TextView) holder.getView(R.id.unit);
            TextView property = (TextView) holder.getView(R.id.property);
            TextView validity = (TextView) holder.getView(R.id.validity);
            // The name is drawn one character per line, which gives vertical text.
            name.setText(join(data.getName()));
            // removeUnnecessary0 is applied to the value before it is shown.
            value.setText(BusinessHelper.removeUnnecessary0(data.getValue()));
            unit.setText(data.getValueUnit());
            property.setText(data.getUsageDesc());
            validity.setText(data.getExpireText());
        }

        /**
         * Puts a newline between characters but not after the last one. For example, "ABC" becomes
         * "A\nB\nC" and "" stays "". A null input would throw on toCharArray.
         */
        private String join(String s) {
            char[] c = s.toCharArray();
            String result = "";
            for (int i=0; i<c.length; i++) {
                if (i == c.length -1) {
                    result += c[i];
                } else {
                    result += (c[i] + "\n");
                }
            }
            return result;
        }
    }
}
