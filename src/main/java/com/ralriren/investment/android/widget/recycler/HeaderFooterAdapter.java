package com.ralriren.investment.android.widget.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * A RecyclerView adapter whose first row may be a header and last row a footer. Subclasses count
 * all rows themselves and give the view type of every other row in getItemDataType.
 */
public abstract class HeaderFooterAdapter extends RecyclerView.Adapter<HeaderFooterAdapter.HeaderFooterViewHolder> {

    public static final int TYPE_HEADER = -2;
    public static final int TYPE_FOOTER = -5;

    private final boolean mHasHeader;
    private final boolean mHasFooter;

    public HeaderFooterAdapter(boolean hasHeader, boolean hasFooter) {
        mHasHeader = hasHeader;
        mHasFooter = hasFooter;
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {
            }
        }
    }

    public static boolean isHeader(int viewType) {
        return viewType == TYPE_HEADER;
    }

    /**
     * The view type of a row that is neither header nor footer; position is the adapter position.
     */
    public abstract int getItemDataType(int position);

    @Override
    public int getItemViewType(int position) {
        if (mHasHeader && position == 0) {
            return TYPE_HEADER;
        }
        if (mHasFooter && position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return getItemDataType(position);
    }

    public static class HeaderFooterViewHolder extends RecyclerView.ViewHolder {

        private final int mType;

        public HeaderFooterViewHolder(View itemView, int type) {
            super(itemView);
            mType = type;
        }

        public int getType() {
            return mType;
        }
    }
}
