/*
 * Supplies a SelectableTable with its cells: the given labels become a grid with a set column
 * count, and the last row is padded with blank cells. Each real label gets an icon looked up by
 * its index as a drawable resource. makeView inflates the given layout once per cell, and
 * getCount, geCols, getHeight and getBorderColor describe the grid.
 */
package com.ralriren.investment.android.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hack.Hack;
import com.ralriren.investment.android.R;
import com.ralriren.investment.android.patch.PatchVerifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TableAdapter implements SelectableTable.TableAdapter {

    private static final int DEFAULT_COLS = 4;

    private final Resources mResources;

    private List<String> mList = new ArrayList<String>();
    private List<Integer> mIconArray = new ArrayList<Integer>();

    private int mHeight;
    private int mBorderColor;
    private int mColor;

    private int mLayout;
    private int mCols;

    private LayoutInflater mLayoutInflater;

    public TableAdapter(Context context, int layout, int cols, String[] string) {
        mLayoutInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        mResources = context.getResources();
        mLayout = layout;
        // Never more columns than labels; a count of 0 (from cols 0 or an empty array) falls back
        // to DEFAULT_COLS.
        mCols = Math.min(cols, string.length);
        mCols = (mCols == 0 ? DEFAULT_COLS : mCols);
        Collections.addAll(mList, string);
        // Pad the last row with empty cells
        if (mList.size() % mCols != 0) {
            // For example, 10 labels in 4 columns leave 10 % 4 = 2 in the last row, so 4 - 2 = 2
            // blanks are added and the count becomes 12.
            int n = mCols - mList.size() % mCols;
            for (int i = 0; i < n; i++) {
                mList.add("");
            }
        }

        for (int i = 0; i < mList.size(); i++) {
            if (i < string.length) {
                // getIdentifier returns 0 when no drawable named supported_bank_<index> exists,
                // which makeView treats as no icon.
                mIconArray.add(mResources.getIdentifier("supported_bank_" + i, "drawable",
                        context.getPackageName()));
            } else {
                // Padding cells get 0 so they never show an icon.
                mIconArray.add(0);
            }
        }

        mHeight = mResources.getDimensionPixelOffset(R.dimen.dimen_40_dip);
        mBorderColor = mResources.getColor(R.color.disable_text);
        mColor = Color.WHITE;
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public boolean isEmpty() {
        return mList.isEmpty();
    }

    @Override
    public View makeView(int i) {
        FrameLayout frameLayout = (FrameLayout) mLayoutInflater.inflate(mLayout, null);
        TextView textView = (TextView) frameLayout.findViewById(R.id.title);
        String str = mList.get(i);
        textView.setText(str);

        // Only positive ids are real resources; 0 skips the icon and leaves plain text.
        if (mIconArray.get(i) > 0) {
            Drawable drawable = mResources.getDrawable(mIconArray.get(i));
            // setCompoundDrawables uses the drawable's own bounds, so they are set to its
            // intrinsic size first.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            textView.setCompoundDrawablePadding(mResources.getDimensionPixelSize(R.dimen.dimen_3_dip));
            textView.setCompoundDrawables(drawable, null, null, null);
        }

        textView.setIncludeFontPadding(false);
        return frameLayout;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public int geCols() {
        return mCols;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public int getBorderColor() {
        return mBorderColor;
    }

    @Override
    public void setState(View view, boolean isSelected, int state) {
    }
}
