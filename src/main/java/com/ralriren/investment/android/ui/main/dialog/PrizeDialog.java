/*
 * Shows a full-screen prize dialog whose title, button text and prize list come from a
 * PrizeDialogEntity, sizing the list from the screen height so the whole dialog fits. The
 * constructor builds the view once. Item clicks either open a web page (type 4) or start the
 * activity described by the prize's skip configuration, and every close path ends in dismiss().
 * Dismissal goes through onDismiss to onNext, which asks PopupManager to show the next popup, so
 * this dialog is one step in a sequence of popups keyed by KEY_PRIZE.
 */
package com.ralriren.investment.android.ui.main.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Point;
import android.support.annotation.NonNull;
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
import com.ralriren.investment.android.component.popup.Popup;
import com.ralriren.investment.android.component.popup.PopupManager;
import com.ralriren.investment.android.entity.Prize;
import com.ralriren.investment.android.entity.PrizeDialogEntity;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.utils.BusinessHelper;
import com.ralriren.investment.android.utils.GeneralInfoHelper;
import com.ralriren.investment.android.utils.ToastBuilder;
import com.ralriren.investment.android.widget.FullScreenDialog;
import com.ralriren.investment.android.widget.recycler.BaseRecyclerAdapter;
import com.ralriren.investment.android.widget.recycler.RecyclerItemClickListener;

import java.util.List;

/**
 * Description：中奖奖励对话框
 */
public class PrizeDialog extends FullScreenDialog implements Popup, View.OnClickListener, RecyclerItemClickListener.OnItemClickListener, DialogInterface.OnDismissListener {
    /**
     * Key that getKey returns to identify this popup.
     */
    public static final String KEY_PRIZE = "prize";

    private static final String TAG = PrizeDialog.class.getSimpleName();
    private PrizeDialogEntity mEntity;
    private RecyclerViewAdapter mAdapter;

    /**
     * Order matters: the content view must be set before initView calls findViewById, and mEntity
     * must be assigned before initView reads it.
     */
    public PrizeDialog(@NonNull Activity activity, PrizeDialogEntity entity) {
        super(activity);
        setContentView(R.layout.dialog_activity_prize);
        mEntity = entity;
        initWindow();
        initView();
        // Registered after setup so that any dismiss, whether from the buttons, an item click or
        // elsewhere, moves the popup sequence forward.
        setOnDismissListener(this);
        // Hack.class is referenced only when the flag is set, and any Throwable raised by that
        // reference is swallowed so construction continues.
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    private void initView() {
        ((TextView) findViewById(R.id.ok)).setText(mEntity.getButtonText());
        ((TextView) findViewById(R.id.title)).setText(mEntity.getTitle());

        List<Prize> list = mEntity.getItems();
        Resources resources = activity.getResources();
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int statusBarHeight = GeneralInfoHelper.getStatusBarHeight();
        // Taking the min and max of the display size makes the result independent of orientation,
        // so height is always the longer side minus the status bar.
        int widthPixels = Math.min(size.x, size.y);
        int heightPixels = Math.max(size.x, size.y) - statusBarHeight;
        int padding_15 = resources.getDimensionPixelSize(R.dimen.dimen_15_dip);
        int height_56 = resources.getDimensionPixelSize(R.dimen.dimen_56_dip);
        int height_95 = resources.getDimensionPixelSize(R.dimen.dimen_95_dip);
        int height_22 = resources.getDimensionPixelSize(R.dimen.dimen_22_dip);
        int height_27 = resources.getDimensionPixelSize(R.dimen.dimen_27_dip);
        // Fixed space around the list; at 3 px per dip this is 285 + 81 + 45 + 168 = 579 px.
        int outBodyHeight = height_95 + height_27 + padding_15 + height_56;
        int padding_30 = resources.getDimensionPixelSize(R.dimen.dimen_30_dip) * 2;
        // Room left for list rows after the doubled 30 dip margin, the fixed space and a 22 dip
        // strip; for example, a 1920 px long side with a 60 px status bar gives 1860 - 180 - 579 -
        // 66 = 1035 px.
        int recyclerViewItemsMaxHeight = heightPixels - padding_30 - outBodyHeight - height_22;

        int height_62 = resources.getDimensionPixelSize(R.dimen.dimen_62_dip);
        // Number of whole 62 dip rows that fit; in the example, integer division gives 1035 / 186
        // = 5.
        int maxSize = recyclerViewItemsMaxHeight / height_62;
        int recyclerViewHeight = 0;
        // With more rows than fit, the list takes all the available height and scrolls, even if
        // that is not a whole number of rows; otherwise it is exactly as tall as its rows, so 3
        // rows give 558 px.
        if (list.size() > maxSize) {
            recyclerViewHeight += recyclerViewItemsMaxHeight;
        } else {
            recyclerViewHeight += list.size() * height_62;
        }
        //recyclerView
        recyclerViewHeight += height_22;

        // The 22 dip strip is added in both branches, matching what was subtracted for the
        // maximum, and the total passed to centerLayout in the overflow example is 1035 + 66 + 579
        // px.
        centerLayout(outBodyHeight + recyclerViewHeight);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // The cast requires the recycler view's parent in the layout to be a FrameLayout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
        layoutParams.height = recyclerViewHeight;

        recyclerView.setLayoutParams(layoutParams);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        mAdapter = new RecyclerViewAdapter(list);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The header takes adapter position 0, which is why onItemClick ignores position 0 and
        // subtracts one from the other positions.
        View inflate = inflater.inflate(R.layout.item_header_prize_card, recyclerView, false);
        mAdapter.setHeaderView(inflate);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(activity, this));

        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Position 0 is the header row, which has no prize behind it.
        if (position == 0) {
            return;
        }
        Prize data = mAdapter.getData().get(position - 1);

        // Type 4 opens an in-app web page with a fixed title and address and ignores the skip
        // configuration; any other type needs a configuration, and without one only a toast is
        // shown.
        if (data.getType() == 4) {
            AppHelper.startWebView(activity, "积分商城", "https://m.company.example/1.1/mall");
        } else if (data.getAppSkipUrlConfiguration() == null) {
            new ToastBuilder("跳转路径错误！").show();
        } else {
            AppHelper.startActivity(activity, data.getAppSkipUrlConfiguration());
        }

        // Dismissing in every branch also triggers onDismiss, so the next popup is requested after
        // the navigation has already been started.
        dismiss();
    }

    @Override
    public String getKey() {
        return KEY_PRIZE;
    }

    @Override
    public void popup() {
        show();
    }

    @Override
    public void onNext() {
        // Asks the shared PopupManager to show whatever popup comes next for this activity.
        PopupManager.getManager().popupNext(activity);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        onNext();
    }

    private static class RecyclerViewAdapter extends BaseRecyclerAdapter<Prize> {

        private RecyclerViewAdapter(List<Prize> data) {
            super(data);
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        @Override
        public int getLayoutId(int itemType) {
            return R.layout.item_prize_card;
        }

        @Override
        protected void bindData(BaseViewHolder holder, int position, int itemType) {
            // Here position indexes the data list directly, unlike onItemClick, which subtracts
            // one for the header.
            Prize prize = getData().get(position);

            TextView nameTxV = holder.getView(R.id.name);
            TextView valueTxV = holder.getView(R.id.value);
            TextView unitTxV = holder.getView(R.id.unit);
            TextView propertyTxV = holder.getView(R.id.property);
            TextView validityTxV = holder.getView(R.id.validity);


            // The name is stacked one character per line.
            nameTxV.setText(join(prize.getName()));
            valueTxV.setText(BusinessHelper.removeUnnecessary0(prize.getValue()));
            unitTxV.setText(prize.getValueUnit());
            propertyTxV.setText(prize.getUsageDesc());
            validityTxV.setText(prize.getExpireText());
        }

        /**
         * Puts a newline between consecutive characters, so "ABC" becomes "A\nB\nC"; a
         * one-character string comes back unchanged and an empty string yields "".
         */
        private String join(String str) {
            char[] chars = str.toCharArray();
            String join = "";
            for (int i = 0; i < chars.length; i++) {
                if (i == chars.length - 1) {
                    join += chars[i];
                } else {
                    join += chars[i] + "\n";
                }
            }
            return join;
        }
    }
}
