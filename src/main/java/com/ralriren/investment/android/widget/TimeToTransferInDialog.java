/*
 * A single-choice dialog anchored to the bottom of the screen that lays out its options two per
 * row. setItems pairs consecutive Items into inflated row templates. A tap checks the tapped Item
 * and unchecks and repaints every other checked one, and tapping the checked Item again clears it,
 * so nothing stays selected. Every dismissal, including through the done button, sends the
 * caller's list and whether any Item is checked to the registered OnDismissListener. Rows and taps
 * are matched by Item id, so ids should be distinct. Each Item's id is copied onto its button and
 * then back.
 */
package com.ralriren.investment.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralriren.investment.android.R;

import java.util.ArrayList;
import java.util.List;

public class TimeToTransferInDialog extends Dialog implements View.OnClickListener {
    private final Resources mResources;

    private Drawable mCheckedDrawable;

    private Drawable mDefaultDrawable;

    /**
     * setItems uses this to inflate one row per pair. The constructor fetches a second inflater
     * only for the dialog body.
     */
    private final LayoutInflater mInflater;

    private List<Item> mItemList = new ArrayList<>();

    private final LinearLayout mItemLayout;

    private OnDismissListener mOnDismissListener;

    public TimeToTransferInDialog(Context context) {
        super(context);
        mResources = context.getResources();
        mDefaultDrawable = mResources
                .getDrawable(R.drawable.preference_one_default);
        mCheckedDrawable = mResources.getDrawable(R.drawable.right_green_bg);
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Window window = getWindow();
        // 无标题
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.ShareDialogAnimation);
        // 设置透明背景
        window.setBackgroundDrawableResource(R.color.share_bg_transparent);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(
                R.layout.dialog_invest_by_month_preference, null);
        mItemLayout = (LinearLayout) view.findViewById(R.id.item_layout);
        view.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // This is the inherited Dialog method. The public overload further down takes this class's
        // own interface instead.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mOnDismissListener != null) {
                    mOnDismissListener.onDismiss(dialog, mItemList, isChecked());
                }
            }
        });
    }

    /**
     * Any checked Item makes this true. An empty list gives false.
     */
    public boolean isChecked() {
        for (Item item : mItemList) {
            if (item.isChecked()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rows are appended, not replaced. A null list throws on size().
     */
    public void setItems(List<Item> itemList) {
        mItemList = itemList;
        LinearLayout layout = null;
        TextView first = null;
        TextView second = null;
        Item item1 = null;
        Item item2 = null;
        LinearLayout.LayoutParams params;
        int count = itemList.size();
        int i = 0;
        // 每行放两个选项
        while (i < count) {
            layout = (LinearLayout) mInflater.inflate(
                    R.layout.template_time_to_transfer_in, null);
            first = (TextView) layout.findViewById(R.id.first);
            item1 = itemList.get(i);
            // The button takes the Item's id, and setTextButton below copies it straight back, so
            // the Item keeps the id it was built with.
            first.setId(item1.getId());
            first.setText(item1.name);
            if (item1.isChecked()) {
                first.setBackgroundDrawable(mCheckedDrawable);
            }
            item1.setTextButton(first);
            first.setTag(item1);
            first.setOnClickListener(this);
            second = (TextView) layout.findViewById(R.id.second);
            i++;
            // After the first increment, i is the index for the second slot. With count 5 the rows
            // hold (0,1), (2,3) and then 4 alone: at i=5 the test 6<5 fails and count is odd, so
            // the second button is hidden. With an even count the second slot always has an Item.
            if ((i + 1 < count) || count % 2 == 0) {
                item2 = itemList.get(i);
                second.setId(item2.getId());
                second.setText(item2.name);
                if (item2.isChecked()) {
                    second.setBackgroundDrawable(mCheckedDrawable);
                }
                second.setTag(item2);
                second.setOnClickListener(this);
                item2.setTextButton(second);
            } else { // 奇数
                second.setVisibility(View.GONE);
            }
            int textViewHeight = mResources
                    .getDimensionPixelOffset(R.dimen.dimen_37_dip);
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    textViewHeight);
            // i is 1 only on the first row, so only that row has no top margin. Every later row
            // gets the 17dip gap.
            if (i < 2) {
                params.topMargin = 0;
            } else {
                params.topMargin = mResources
                        .getDimensionPixelOffset(R.dimen.dimen_17_dip);
            }
            mItemLayout.addView(layout, params);
            i++;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
        // setItems sets the tag on every visible button. The hidden second button has no tag, but
        // a GONE view receives no clicks.
        Item item = (Item) v.getTag();
        int id = item.getId();
        // 单选：取消其他已选中的项
        for (Item checkedItem : mItemList) {
            if (id != checkedItem.id) {
                if (checkedItem.checked) {
                    checkedItem.checked = false;
                    checkedItem.getTextButton()
                            .setBackgroundDrawable(mDefaultDrawable);
                }
            } else {
                // Toggling instead of forcing true lets a second tap clear the only selection,
                // which leaves isChecked false.
                item.setChecked(!item.isChecked());
                if (item.isChecked()) {
                    v.setBackgroundDrawable(mCheckedDrawable);
                } else {
                    v.setBackgroundDrawable(mDefaultDrawable);
                }
            }
        }
    }

    public void setOnDismissListener(OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    /**
     * Receives the dialog, the list given to setItems, and the any-checked flag.
     */
    public static interface OnDismissListener {
        void onDismiss(DialogInterface dialog, List<Item> preferenceItems,
                       boolean checked);
    }

    public static class Item {
        private String name;

        private String value;

        private boolean checked;

        private int id = -1;

        private TextView textButton;

        /**
         * 可以通过构造函数赋值，也可以通过成员函数赋值
         *
         * @param id
         */
        public Item(int id) {
            this.id = id;
        }

        public TextView getTextButton() {
            return textButton;
        }

        /**
         * Overwrites id with the view's id. In setItems the view was given this Item's id first,
         * so the value does not change there.
         */
        public void setTextButton(TextView textView) {
            textButton = textView;
            id = textView.getId();
        }

        public int getId() {
            return this.id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

    }
}
