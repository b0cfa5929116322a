/*
 * Bottom dialog that lets the user pick items from a grid of text labels and reports the picks
 * when the done button is tapped. onCreateView inflates the layout and caches its views. Callers
 * then fill the dialog with setItems and set up the title, tip, footer, columns and choice mode
 * with the other setters. When a tip has been set, tapping the title or its info icon closes this
 * dialog and opens an introduction tip in its place. Tapping done passes the checked item ids to
 * the OnSaveListener and closes the dialog.
 */
package com.ralriren.investment.android.widget;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.patch.PatchVerifier;
import com.ralriren.investment.android.utils.IntroduceTipHelper;

/**
 * 弹出项选择框
 */
public class BaseListDialog extends BaseBottomDialog implements View.OnClickListener {

    /**
     * Assigned after the superclass constructor returns. It feeds the adapter and is cast to
     * FragmentActivity when the tip is shown, so the tip only works if the dialog was built with a
     * FragmentActivity.
     */
    private Context         mContext;                //上下文
    private GridView        mListView;               //列表
    private TextView        mTitleTextView;          //标题
    private String          mTitleTip;               //标题提示
    private ImageView       mTitleTipView;           //标题 info
    private String          mTitleTipDesc;           //标题提示描述
    private TextView        mFooterTipView;          //底部
    private TextView        mSaveTextView;           //保存
    private OnSaveListener  mOnSaveListener;

    public BaseListDialog(Context context) {
        super(context);
        mContext = context;
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.dialog_list, null);
        mListView = (GridView) view.findViewById(R.id.list);
        // Single choice is the default; setSelectMode can switch to multiple choice.
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mTitleTextView = (TextView) view.findViewById(R.id.title);
        mTitleTipView = (ImageView) view.findViewById(R.id.info_tip);
        mFooterTipView = (TextView) view.findViewById(R.id.bottom_tip);
        mSaveTextView = (TextView) view.findViewById(R.id.done);

        mTitleTextView.setOnClickListener(this);
        mTitleTipView.setOnClickListener(this);
        mSaveTextView.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title:
            case R.id.info_tip:
                // Opens the tip only when setTitleTip made the icon visible and both strings are
                // non-empty; otherwise the tap does nothing.
                if (mTitleTipView.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(mTitleTip)
                        && !TextUtils.isEmpty(mTitleTipDesc)) {
                    dismiss();
                    IntroduceTipHelper.showInfo((FragmentActivity)
                            mContext, mTitleTip, mTitleTipDesc);
                }
                break;
            case R.id.done:
                if (mOnSaveListener != null) {
                    // The adapter declares stable ids, and ArrayAdapter uses the position as the
                    // id, so these ids are the checked positions. For example, checking the first
                    // and third items gives [0, 2].
                    mOnSaveListener.onSave(mListView.getCheckedItemIds());
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the adapter and then checks the given positions. Call setSelectMode first, because
     * in the default single mode more than one position throws IllegalArgumentException.
     */
    public void setItems(String[] items, int[] checkItems) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout
                .template_checked_green_item, items) {
            {
                if (PatchVerifier.PREVENT_VERIFY) {
                    try {
                        System.out.println(Hack.class);
                    } catch (Throwable e) {}
                }
            }

            @Override
            public boolean hasStableIds() {
                // Required by getCheckedItemIds, which returns an empty array when the adapter
                // lacks stable ids.
                return true;
            }
        };
        mListView.setAdapter(adapter);
        // This check runs after setAdapter, so a rejected call still leaves the new items in
        // place.
        if (checkItems.length > 1 && mListView.getChoiceMode() == ListView.CHOICE_MODE_SINGLE) {
            throw new IllegalArgumentException("current choice mode is CHOICE_MODE_SINGLE, but " +
                    "number of checkItems is more than one");
        }
        for (int pos : checkItems) {
            mListView.setItemChecked(pos, true);
        }
    }

    public void setOnSaveListener(OnSaveListener onSaveListener) {
        mOnSaveListener = onSaveListener;
    }

    public void setSaveText(String saveBtnText) {
        mSaveTextView.setText(saveBtnText);
    }

    public void setTitleText(String title) {
        mTitleTextView.setText(title);
    }

    public void setBottomTip(String bottomTip) {
        mFooterTipView.setVisibility(View.VISIBLE);
        mFooterTipView.setText(bottomTip);
    }

    /**
     * Only stores the strings; IntroduceTipHelper shows them when the title or the icon is tapped.
     */
    public void setTitleTip(String title, String content) {
        mTitleTipView.setVisibility(View.VISIBLE);
        mTitleTip = title;
        mTitleTipDesc = content;
    }

    /**
     * 设置列表的列数
     *
     * @param numColumns 列数
     */
    public void setNumColumns(int numColumns) {
        mListView.setNumColumns(numColumns);
    }

    /**
     * 设置选择模式，多选还是单选
     *
     * @param choiceMode  选择模式
     */
    public void setSelectMode(int choiceMode) {
        // Any other mode, such as CHOICE_MODE_NONE, is rejected.
        if(choiceMode != ListView.CHOICE_MODE_MULTIPLE && choiceMode !=
                ListView.CHOICE_MODE_SINGLE){
            throw new IllegalArgumentException("selectMode must be " +
                    "CHOICE_MODE_MULTIPLE or CHOICE_MODE_SINGLE");
        }
        mListView.setChoiceMode(choiceMode);
    }

    public interface OnSaveListener {
        /**
         * Receives the positions of the checked items, as described in onClick; the array is empty
         * when nothing is checked.
         */
        void onSave(long[] checkedItemIds);
    }
}
