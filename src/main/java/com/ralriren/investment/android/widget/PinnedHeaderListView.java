/*
 * On every draw, after the list's own children, it fetches the header of the section that holds
 * the first visible row from the SectionedBaseAdapter, reusing the previous header view. It
 * measures that header to the list's inner width and paints it at the top padding, raised while
 * the next section's header row overlaps it. getSectionedAdapter strips the HeaderViewListAdapter
 * that ListView wraps around the adapter when header or footer views are added. Both the drawing
 * and the nested click listener subtract getHeaderViewsCount to turn list positions into adapter
 * positions.
 */
package com.ralriren.investment.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * A ListView over a SectionedBaseAdapter that keeps the header of the topmost section drawn at
 * its top edge; the next section's header pushes it up as it arrives.
 */
public class PinnedHeaderListView extends ListView {

    /**
     * The header view from the previous frame, passed back as the convertView so the adapter can
     * reuse it; null before the first pinned draw.
     */
    private View mPinnedHeader;

    public PinnedHeaderListView(Context context) {
        this(context, null);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * The sectioned adapter set on this list, unwrapped from the list's header/footer wrapper.
     */
    public SectionedBaseAdapter getSectionedAdapter() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        SectionedBaseAdapter adapter = getSectionedAdapter();
        // Adapter position of the top row; it is negative while a view added with addHeaderView is
        // the top row, and then nothing is pinned.
        int position = getFirstVisiblePosition() - getHeaderViewsCount();
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            return;
        }
        int section = adapter.getSectionForPosition(position);
        mPinnedHeader = adapter.getSectionHeaderView(adapter.getSectionHeaderPosition(section),
                section, mPinnedHeader, this);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        ViewGroup.LayoutParams lp = mPinnedHeader.getLayoutParams();
        // A fixed positive layout height is measured exactly; otherwise, with wrap, match or no
        // params, the header measures itself without a height limit.
        int heightSpec = lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mPinnedHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        int height = mPinnedHeader.getMeasuredHeight();
        // It is laid out at the origin because drawing moves the canvas to the padding corner.
        mPinnedHeader.layout(0, 0, width, height);

        // The next section's header, once on screen, pushes the pinned one up.
        float offset = 0;
        if (section + 1 < adapter.getSectionCount()) {
            // Child index of the next header row: its adapter position plus the list headers gives
            // its list position, and subtracting the first visible position gives its index among
            // the children, e.g. header at 10, one list header and first visible 8 give child 3.
            int next = adapter.getSectionHeaderPosition(section + 1) + getHeaderViewsCount()
                    - getFirstVisiblePosition();
            if (next < getChildCount()) {
                View nextHeader = getChildAt(next);
                if (nextHeader.getTop() < getPaddingTop() + height) {
                    // Negative offset: e.g. top padding 0, header height 40 and next header top 30
                    // give -10, so the pinned header is drawn 10 px higher.
                    offset = nextHeader.getTop() - getPaddingTop() - height;
                }
            }
        }
        // Save and restore keep the translate and clip from reaching any drawing done after this.
        int saveCount = canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        canvas.clipRect(0, 0, width, height);
        mPinnedHeader.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    /**
     * Click listener that tells section header rows from items and gives positions within a
     * section. Rows added with addHeaderView or addFooterView are not reported.
     */
    public static abstract class OnItemClickListener implements AdapterView.OnItemClickListener {

        private final PinnedHeaderListView mListView;

        public OnItemClickListener(PinnedHeaderListView listView) {
            mListView = listView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int rawPosition, long id) {
            SectionedBaseAdapter adapter = mListView.getSectionedAdapter();
            // Positions count views added with addHeaderView, so these are subtracted to get the
            // adapter position.
            int position = rawPosition - mListView.getHeaderViewsCount();
            if (adapter == null || position < 0 || position >= adapter.getCount()) {
                return;
            }
            int section = adapter.getSectionForPosition(position);
            // A header row reports only its section; an item row also gets its index within that
            // section.
            if (adapter.isSectionHeader(position)) {
                onSectionClick(parent, view, section, id);
            } else {
                onItemClick(parent, view, section,
                        adapter.getPositionInSectionForPosition(position), id);
            }
        }

        public abstract void onItemClick(AdapterView<?> parent, View view, int section,
                                         int position, long id);

        public abstract void onSectionClick(AdapterView<?> parent, View view, int section, long id);
    }
}
