/*
 * Drives a sort bar with a default option and three sortable columns (rate, period, amount),
 * turning each click into an order string and asking the ILoadingTenders host to reload. mBy
 * records the active choice (0 default, 1 rate, 2 period, 3 amount) and mOption its direction.
 * mOrderedMap stores each column's current direction under its name and the direction its next
 * toggle applies under name_next. A click goes through onClick to refreshListBySelectedOrder,
 * which computes the status, restyles colours and arrows, updates mBy, then calls refreshList with
 * getOrderBy().
 */
package com.ralriren.investment.android.ui.main;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.widget.refresh.SwipeRefreshLayoutDirection;

import java.util.HashMap;
import java.util.Map;

/**
 * 包含三种筛选：按金额高低筛选、按投标期限长短筛选、按年化收益高低筛选，每次的点击都有升序和降序
 */
public class OrderArea implements View.OnClickListener {
    /**
     * For the three columns only ASC and DESC are ever stored or shown. SELECTED is written only
     * under the "default" key, and DEFAULT is what getOrderedStatus returns for the default
     * option.
     */
    private static final int ORDER_STATUS_DEFAULT = 0; // 默认
    private static final int ORDER_STATUS_SELECTED = 1;// 选中
    private static final int ORDER_STATUS_ASC = 2;     // 升序
    private static final int ORDER_STATUS_DESC = 3;    // 降序
    /**
     * The whole bar; setVisibility shows or hides it as one unit.
     */
    private View mOrderLayout;
    private View mMainAprOrderedLayout;
    private TextView mMainAprOrderedTextView;
    private ImageView mMainAprOrderedImageView;
    private View mMainPeriodOrderedLayout;
    private TextView mMainPeriodOrderedTextView;
    private ImageView mMainPeriodOrderedImageView;
    private View mMainAmountOrderedLayout;
    private TextView mMainAmountOrderedTextView;
    private ImageView mMainAmountOrderedImageView;
    /**
     * This view and mMainDefaultOrderedLayout are found by the same id, so they are the same view:
     * it is both the click target and the text that gets recoloured.
     */
    private TextView mMainDefaultOrderedTextView;
    private View mMainDefaultOrderedLayout;

    // 存放各筛选项的排序状态
    private Map<String, Integer> mOrderedMap = new HashMap<String, Integer>();
    // 是APR/AMOUNT/PERIOD哪种方式
    // 0代表默认，1代表APR，2代表PERIOD，3代表AMOUNT
    private int mBy;
    // 升序或降序，2代表升序，3代表降序
    private int mOption;

    /**
     * The list owner; on every sort click it supplies the page start and receives the reload
     * request.
     */
    private ILoadingTenders mLoadingTenders;
    private Resources mResources;


    public OrderArea(Context context, ILoadingTenders loadingTenders, View parentView) {
        // 初始化按各排序方式存储当前状态和下一状态
        // 如果当前状态为3(降序)，则下一状态为2(升序)
        mOrderedMap.put("apr", ORDER_STATUS_DESC);
        // The columns keep one invariant: name_next always holds the opposite of name. A fresh
        // state therefore shows DESC for rate and period and ASC for amount on a column's first
        // click.
        mOrderedMap.put("apr_next", ORDER_STATUS_ASC);
        mOrderedMap.put("period", ORDER_STATUS_DESC);
        mOrderedMap.put("period_next", ORDER_STATUS_ASC);
        mOrderedMap.put("amount", ORDER_STATUS_ASC);
        mOrderedMap.put("amount_next", ORDER_STATUS_DESC);
        mOrderedMap.put("default", ORDER_STATUS_SELECTED);
        mOrderedMap.put("default_next", ORDER_STATUS_DEFAULT);

        mResources = context.getResources();
        mLoadingTenders = loadingTenders;
        mOrderLayout = parentView.findViewById(R.id.order_layout);
        mMainAprOrderedLayout = parentView.findViewById(R.id.main_apr_ordered_layout);
        mMainAprOrderedTextView = (TextView) parentView.findViewById(R.id.main_apr_ordered_text);
        mMainAprOrderedImageView = (ImageView) parentView.findViewById(R.id.main_apr_ordered_arrow);
        mMainPeriodOrderedLayout = parentView.findViewById(R.id.main_period_ordered_layout);
        mMainPeriodOrderedTextView = (TextView) parentView.findViewById(R.id.main_period_ordered_text);
        mMainPeriodOrderedImageView = (ImageView) parentView.findViewById(R.id.main_period_ordered_arrow);
        mMainAmountOrderedLayout = parentView.findViewById(R.id.main_amount_ordered_layout);
        mMainAmountOrderedTextView = (TextView) parentView.findViewById(R.id.main_amount_ordered_text);
        mMainAmountOrderedImageView = (ImageView) parentView.findViewById(R.id.main_amount_ordered_arrow);
        mMainDefaultOrderedLayout = parentView.findViewById(R.id.main_default_ordered);
        // Same id as the line above, so a TextView cast of the default layout.
        mMainDefaultOrderedTextView = (TextView) parentView.findViewById(R.id.main_default_ordered);

        // All four options share this object's onClick, which tells them apart by view id.
        mMainAprOrderedLayout.setOnClickListener(this);
        mMainPeriodOrderedLayout.setOnClickListener(this);
        mMainAmountOrderedLayout.setOnClickListener(this);
        mMainDefaultOrderedLayout.setOnClickListener(this);
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    // 返回列表加载所用的排序参数
    public String getOrderBy() {
        // Example: mBy 2 with mOption ASC gives "PERIODASC". For the three columns, any mOption
        // other than ASC gives the DESC string, and an mBy outside 0..3 gives an empty string.
        return mBy == 0 ? "DEFAULT" :
                    (mBy == 1 ? (mOption == ORDER_STATUS_ASC ? "RATEASC" : "RATEDESC") :
                    (mBy == 2 ? (mOption == ORDER_STATUS_ASC ? "PERIODASC" :"PERIODDESC") :
                    (mBy == 3 ? (mOption == ORDER_STATUS_ASC ? "AMOUNTASC" : "AMOUNTDESC"):"")));
    }



    /**
     * Implemented by the list owner. This class calls getPageStart and refreshList on every sort
     * click.
     */
    public interface ILoadingTenders {
        void refreshList(int startIndex, String orderBy);

        void setRefreshLayoutDirection(SwipeRefreshLayoutDirection from);

        int getPageStart();
    }

    /**
     * Enables or disables all four options together; the sort state in mBy, mOption and the map is
     * left untouched.
     */
    public void enableOrderButtons(boolean enable) {
        mMainAprOrderedLayout.setEnabled(enable);
        mMainPeriodOrderedLayout.setEnabled(enable);
        mMainAmountOrderedLayout.setEnabled(enable);
        mMainDefaultOrderedLayout.setEnabled(enable);
    }

    // 菜单一(mMainAprOrderedLayout)的点击事件，菜单二(mMainPeriodOrderedLayout)的资金时间，菜单三(mMainAmountOrderedLayout)的金额大小
    private int getOrderedStatus(int id) {
        int option = ORDER_STATUS_DEFAULT;
        switch (id) {
            case R.id.main_apr_ordered_layout:
                // 按apr排序/升序降序
                option = getAprOrderedStatus();
                break;
            case R.id.main_period_ordered_layout:
                // 按投标期限排序/升序降序
                option = getPeriodOrderedStatus();
                break;
            case R.id.main_amount_ordered_layout:
                // 按投标金额排序/升序降序
                option = getAmountOrderedStatus();
                break;
        }
        return option;
    }

    // 菜单三的点击事件(mMainAmountOrderedLayout)
    private int getAmountOrderedStatus() {
        int status;
        // mBy still names the previously active column here, because refreshListBySelectedOrder
        // updates it only afterwards. Example from a fresh state: the first amount click returns
        // the stored ASC; the second reads DESC from amount_next, stores it and sets amount_next
        // to ASC; the third returns ASC again.
        if (mBy == 3) {
            // 只有再按该按钮，才会进入此逻辑
            status = mOrderedMap.get("amount_next");
            mOrderedMap.put("amount", status);
            if (status == ORDER_STATUS_DEFAULT) {
                mOrderedMap.put("amount_next", ORDER_STATUS_DESC);
            } else if (status == ORDER_STATUS_DESC) {
                mOrderedMap.put("amount_next", ORDER_STATUS_ASC);
            } else if (status == ORDER_STATUS_ASC) {
                mOrderedMap.put("amount_next", ORDER_STATUS_DESC);
            }
        } else {
            // Switching from another column reuses this column's last direction, so returning to a
            // column resumes its previous order instead of toggling it.
            status = mOrderedMap.get("amount");
        }
        return status;
    }

    // 菜单二的点击事件(mMainPeriodOrderedLayout)
    private int getPeriodOrderedStatus() {
        int status;
        // Same toggle as the amount column, but the starting direction is DESC: from a fresh state
        // the first click gives DESC and the second gives ASC.
        if (mBy == 2) {
            status = mOrderedMap.get("period_next");
            mOrderedMap.put("period", status);
            if (status == ORDER_STATUS_DEFAULT) {
                mOrderedMap.put("period_next", ORDER_STATUS_DESC);
            } else if (status == ORDER_STATUS_DESC) {
                mOrderedMap.put("period_next", ORDER_STATUS_ASC);
            } else if (status == ORDER_STATUS_ASC) {
                mOrderedMap.put("period_next", ORDER_STATUS_DESC);
            }
        } else {
            status = mOrderedMap.get("period");
        }
        return status;
    }

    // 菜单一的点击事件(mMainAprOrderedLayout)
    private int getAprOrderedStatus() {
        int status;
        // Same toggle as the period column: the rate column starts at DESC, and each repeat click
        // while it is active flips the direction.
        if (mBy == 1) {
            status = mOrderedMap.get("apr_next");
            mOrderedMap.put("apr", status);
            if (status == ORDER_STATUS_DEFAULT) {
                mOrderedMap.put("apr_next", ORDER_STATUS_DESC);
            } else if (status == ORDER_STATUS_DESC) {
                mOrderedMap.put("apr_next", ORDER_STATUS_ASC);
            } else if (status == ORDER_STATUS_ASC) {
                mOrderedMap.put("apr_next", ORDER_STATUS_DESC);
            }
        } else {
            status = mOrderedMap.get("apr");
        }
        return status;
    }

    // 设置TextView的颜色和图片箭头
    private void setOrderedButtonStatus(int id, int option) {
        // Each setter colours its own option as selected and resets the other three, so exactly
        // one option looks selected after any click.
        int defaultColor = mResources.getColor(R.color.third_text);
        int selectedColor = mResources.getColor(R.color.main_blue);
        int selectedBg = mResources.getColor(R.color.white);
        switch (id) {
            case R.id.main_apr_ordered_layout:
                setAprOrderedButtonStatus(option, defaultColor, selectedColor, selectedBg);
                break;
            case R.id.main_period_ordered_layout:
                setPeriodOrderedButtonStatus(option, defaultColor, selectedColor, selectedBg);
                break;
            case R.id.main_amount_ordered_layout:
                setAmountOrderedButtonStatus(option, defaultColor, selectedColor, selectedBg);
                break;
            // The default option has no direction, so no option value is passed on.
            case R.id.main_default_ordered:
                setDefaultOrderedButtonStatus(defaultColor, selectedColor, selectedBg);
                break;
        }
    }

    /**
     * Changing mBy directly alters both what getOrderBy returns and which column the next click
     * toggles, without restyling anything.
     */
    public void setBy(int by) {
        mBy = by;
    }

    private void setAmountOrderedButtonStatus(int option, int defaultColor, int selectedColor, int selectedBg) {
        mMainDefaultOrderedTextView.setTextColor(defaultColor);
        mMainAprOrderedTextView.setTextColor(defaultColor);
        mMainPeriodOrderedTextView.setTextColor(defaultColor);
        mMainAmountOrderedTextView.setTextColor(selectedColor);
        // Unselected columns always get the neutral arrow whatever their stored status; the
        // selected column's arrow reads the map value that getOrderedStatus has just updated.
        setAprOrderedDrawable(mOrderedMap.get("apr"), false);
        setPeriodOrderedDrawable(mOrderedMap.get("period"), false);
        setAmountOrderedDrawable(mOrderedMap.get("amount"), true);
    }

    private void setPeriodOrderedButtonStatus(int option, int defaultColor, int selectedColor, int selectedBg) {
        mMainDefaultOrderedTextView.setTextColor(defaultColor);
        mMainAprOrderedTextView.setTextColor(defaultColor);
        mMainPeriodOrderedTextView.setTextColor(selectedColor);
        mMainAmountOrderedTextView.setTextColor(defaultColor);
        setAprOrderedDrawable(mOrderedMap.get("apr"), false);
        setPeriodOrderedDrawable(mOrderedMap.get("period"), true);
        setAmountOrderedDrawable(mOrderedMap.get("amount"), false);
    }

    private void setAprOrderedButtonStatus(int option, int defaultColor, int selectedColor, int selectedBg) {
        mMainDefaultOrderedTextView.setTextColor(defaultColor);
        mMainAprOrderedTextView.setTextColor(selectedColor);
        mMainPeriodOrderedTextView.setTextColor(defaultColor);
        mMainAmountOrderedTextView.setTextColor(defaultColor);
        setAprOrderedDrawable(mOrderedMap.get("apr"), true);
        setPeriodOrderedDrawable(mOrderedMap.get("period"), false);
        setAmountOrderedDrawable(mOrderedMap.get("amount"), false);
    }

    private void setDefaultOrderedButtonStatus(int defaultColor, int selectedColor, int selectedBg) {
        mMainDefaultOrderedTextView.setTextColor(selectedColor);
        mMainAprOrderedTextView.setTextColor(defaultColor);
        mMainPeriodOrderedTextView.setTextColor(defaultColor);
        mMainAmountOrderedTextView.setTextColor(defaultColor);
        setAprOrderedDrawable(mOrderedMap.get("apr"), false);
        setPeriodOrderedDrawable(mOrderedMap.get("period"), false);
        setAmountOrderedDrawable(mOrderedMap.get("amount"), false);
    }

    private void setAprOrderedDrawable(int status, boolean selected) {
        setViewOrderedDrawable(mMainAprOrderedImageView, status, selected);
    }

    private void setPeriodOrderedDrawable(int status, boolean selected) {
        setViewOrderedDrawable(mMainPeriodOrderedImageView, status, selected);
    }

    private void setAmountOrderedDrawable(int status, boolean selected) {
        setViewOrderedDrawable(mMainAmountOrderedImageView, status, selected);
    }

    /**
     * For a selected column, only ASC shows the up arrow, and every other status shows the down
     * arrow.
     */
    private void setViewOrderedDrawable(ImageView view, int status, boolean selected) {
        if (selected) {
            if (status == ORDER_STATUS_ASC) {
                view.setImageDrawable(mResources.getDrawable(
                        R.drawable.ordered_arrow_selected_up));
            } else {
                view.setImageDrawable(mResources.getDrawable(
                        R.drawable.ordered_arrow_selected_down));
            }
        } else {
            view.setImageDrawable(mResources.getDrawable(
                    R.drawable.ordered_arrow_unselected));
        }
    }

    /**
     * The argument goes straight to View.setVisibility, so it takes View.VISIBLE, INVISIBLE or
     * GONE; this and the next three setters each hide or show a single option.
     */
    public void setAprOrderVisibility(int visibilityVisible) {
        mMainAprOrderedLayout.setVisibility(visibilityVisible);
    }

    public void setPeriodOrderVisibility(int visibilityVisible) {
        mMainPeriodOrderedLayout.setVisibility(visibilityVisible);
    }

    public void setAmountOrderVisibility(int visibilityVisible) {
        mMainAmountOrderedLayout.setVisibility(visibilityVisible);
    }

    public void setDefaultOrderVisibility(int visibilityVisible) {
        mMainDefaultOrderedLayout.setVisibility(visibilityVisible);
    }

    /**
     * Restores only the look of "default selected". mBy, mOption and the map are left as they
     * were, so a later click on the column that mBy still names toggles it rather than reusing its
     * stored direction.
     */
    public void resetOrderLayout() {
        int defaultColor = mResources.getColor(R.color.third_text);
        int selectedColor = mResources.getColor(R.color.main_blue);
        mMainAprOrderedTextView.setTextColor(defaultColor);
        mMainPeriodOrderedTextView.setTextColor(defaultColor);
        mMainAmountOrderedTextView.setTextColor(defaultColor);
        mMainDefaultOrderedTextView.setTextColor(selectedColor);
        mMainAprOrderedImageView.setImageDrawable(mResources.getDrawable(R.drawable.ordered_arrow_unselected));
        mMainPeriodOrderedImageView.setImageDrawable(mResources.getDrawable(R.drawable.ordered_arrow_unselected));
        mMainAmountOrderedImageView.setImageDrawable(mResources.getDrawable(R.drawable.ordered_arrow_unselected));
    }

    /**
     * Applies to the whole bar, including all four options.
     */
    public void setVisibility(int visibilityGone) {
        mOrderLayout.setVisibility(visibilityGone);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids map to mBy values 1 (rate), 2 (period), 3 (amount) and 0 (default).
        // refreshListBySelectedOrder computes the status before calling setBy, and that order is
        // what lets the first click on a new column keep its stored direction.
        switch (id) {
            case R.id.main_apr_ordered_layout:
                // 按照apr筛选
                refreshListBySelectedOrder(id, 1);
                break;
            case R.id.main_period_ordered_layout:
                // 按照期限筛选
                refreshListBySelectedOrder(id, 2);
                break;
            case R.id.main_amount_ordered_layout:
                // 按照金额筛选
                refreshListBySelectedOrder(id, 3);
                break;
            case R.id.main_default_ordered:
                // 默认排序
                refreshListBySelectedOrder(id, 0);
                break;
        }
    }

    /**
     * 根据选定的筛选方式(By)、升序或降序(Option)，加载标的列表
     * @param id 点击的菜单按钮
     * @param by 如果是菜单一，参数就是1(根据年利率筛选)；如果是菜单二，参数就是2,以此类推...
     */
    private void refreshListBySelectedOrder(int id, int by) {
        // option存放除DEFAULT排序方式外其他按钮升序和降序的状态
        mOption = getOrderedStatus(id);
        // 设置按钮样式(颜色和箭头方向)
        setOrderedButtonStatus(id, mOption);
        // 三种筛选方式及默认(0代表默认，1代表APR，2代表PERIOD，3代表AMOUNT)
        setBy(by);
        // 加载标的列表
        mLoadingTenders.refreshList(mLoadingTenders.getPageStart(), getOrderBy());
    }

    /**
     * Resets the map to the constructor's initial directions, then runs the default option's click
     * path: mOption becomes DEFAULT, mBy becomes 0, the default option is restyled as selected,
     * and the list reloads with "DEFAULT".
     */
    public void refresh() {
        mOrderedMap.put("apr", ORDER_STATUS_DESC);
        mOrderedMap.put("apr_next", ORDER_STATUS_ASC);
        mOrderedMap.put("period", ORDER_STATUS_DESC);
        mOrderedMap.put("period_next", ORDER_STATUS_ASC);
        mOrderedMap.put("amount", ORDER_STATUS_ASC);
        mOrderedMap.put("amount_next", ORDER_STATUS_DESC);
        mOrderedMap.put("default", ORDER_STATUS_SELECTED);
        mOrderedMap.put("default_next", ORDER_STATUS_DEFAULT);
        refreshListBySelectedOrder(R.id.main_default_ordered, 0);
    }
}
