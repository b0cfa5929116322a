/*
 * A full-width multi-select dialog anchored to the bottom of the screen. setItems turns each Item
 * into a tappable text row, and a tap toggles that Item's checked flag and switches its background
 * between a default drawable and a green one. Every dismissal, from the done button or any other
 * way, sends the list and whether any entry is checked to the registered OnDismissListener.
 * Tapping the title or the info tip closes the dialog and opens an explanation instead, but only
 * after setPreferencesListDesc has supplied non-empty text. The dialog keeps the caller's own
 * list, so the listener receives the same Item objects after they have been changed.
 */
package com.ralriren.investment.android.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.v4.app.FragmentActivity;
import com.ralriren.investment.android.utils.IntroduceTipHelper;
import com.ralriren.investment.android.R;

import java.util.ArrayList;
import java.util.List;

public class InvestDurationDialog extends Dialog implements View.OnClickListener {
    private final Resources mResources;

    /**
     * Both drawables are loaded once and shared by every row. The default one is applied only when
     * a row is unchecked, because a new unchecked row keeps the template's own background.
     */
    private Drawable mCheckedDrawable;

    private Drawable mDefaultDrawable;

    private final LayoutInflater mInflater;

    /**
     * Starts empty so that isChecked and the dismiss callback work before setItems runs. setItems
     * replaces it with the caller's list rather than copying it.
     */
    private List<Item> mItemList = new ArrayList<Item>();

    private final LinearLayout mItemLayout;

    private OnDismissListener mOnDismissListener;

    private String mPreferencesListDesc;

    /**
     * Kept so it can be cast to FragmentActivity when the explanation page is opened.
     */
    private Context mContext;

    public InvestDurationDialog(Context context) {
        super(context);
        mContext = context;
        mResources = context.getResources();
        mDefaultDrawable = mResources
                .getDrawable(R.drawable.preference_one_default);
        mCheckedDrawable = mResources.getDrawable(R.drawable.right_green_bg);
        Window window = getWindow();
        // 无标题
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.ShareDialogAnimation);
        // 设置透明背景
        window.setBackgroundDrawableResource(R.color.share_bg_transparent);

        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.dialog_invest_duration,
                null);
        mItemLayout = (LinearLayout) view.findViewById(R.id.item_layout);
        // Done only dismisses the dialog. The results reach the caller through the dismiss hook
        // set further down, which also runs on any other dismissal.
        view.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.info_tip).setOnClickListener(this);
        view.findViewById(R.id.title).setOnClickListener(this);
        setContentView(view);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // This calls the inherited Dialog method with the platform listener type. The public
        // overload below takes this class's own interface, so the two do not clash.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mOnDismissListener != null) {
                    mOnDismissListener.onDismiss(dialog, mItemList, isChecked());
                }
            }
        });
    }

    public void setPreferencesListDesc(String preferencesListDesc) {
        mPreferencesListDesc = preferencesListDesc;
    }

    /**
     * Appends one row per Item, in list order, to whatever item_layout already holds. An Item that
     * is already checked starts with the green background.
     */
    public void setItems(List<Item> itemList) {
        mItemList = itemList;
        TextView textView = null;
        Item item;
        LinearLayout.LayoutParams params;
        int count = itemList.size();
        for (int i = 0; i < count; i++) {
            item = itemList.get(i);
            textView = (TextView) mInflater.inflate(
                    R.layout.template_invest_duration, null);
            textView.setText(item.name);
            if (item.isChecked()) {
                textView.setBackgroundDrawable(mCheckedDrawable);
            }
            // setTextButton also overwrites the Item's id with this row's view id, so any id given
            // to the constructor is lost here.
            item.setTextButton(textView);
            textView.setTag(item);
            textView.setOnClickListener(this);
            int textViewHeight = mResources
                    .getDimensionPixelOffset(R.dimen.dimen_37_dip);
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    textViewHeight);
            // Only the first row sits flush. Each later row gets the 17dip gap, so three rows get
            // top margins of 0, 17 and 17 dip.
            if (i == 0) {
                params.topMargin = 0;
            } else {
                params.topMargin = mResources
                        .getDimensionPixelOffset(R.dimen.dimen_17_dip);
            }
            mItemLayout.addView(textView, params);
        }
    }

    /**
     * Returns true as soon as one Item is checked. An empty list gives false.
     */
    public boolean isChecked() {
        for (Item item : mItemList) {
            if (item.isChecked()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.info_tip:
            case R.id.title:
                // With no description the tap does nothing. dismiss runs first, so the listener
                // fires before the info page appears. mContext must be a FragmentActivity or the
                // cast throws.
                if (!TextUtils.isEmpty(mPreferencesListDesc)) {
                    dismiss();
                    IntroduceTipHelper.showInfo((FragmentActivity) mContext, mResources.getString(R.string.investment_preference), mPreferencesListDesc);
                }
                break;
            default:
                // Any other id belongs to a row, whose tag setItems set to its Item.
                Item item = (Item) v.getTag();
                // 点选项的时候，设置好是否选中，然后设置背景
                item.setChecked(!item.isChecked());
                if (item.isChecked()) {
                    v.setBackgroundDrawable(mCheckedDrawable);
                } else {
                    v.setBackgroundDrawable(mDefaultDrawable);
                }
                break;
        }
    }

    public void setOnDismissListener(OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    /**
     * Receives the dialog, the same list that was passed to setItems, and the any-checked flag, on
     * every dismissal.
     */
    public static interface OnDismissListener {
        void onDismiss(DialogInterface dialog, List<Item> itemList,
                       boolean checked);
    }

    /**
     * Model for one option. textButton links the Item to its row so the view can be found again.
     */
    public static class Item {
        private String name;

        private String value;

        private boolean checked;

        /**
         * -1 marks an id that has not been assigned yet.
         */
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
