/*
 * Shows a grid of cells built by a TableAdapter inside a TableLayout, and tracks which cells the
 * user has selected by tapping. setAdapter reads the column count, cell height and border color
 * from the adapter. Then makeRows builds TableRows of cells with thin separator views between
 * them, and fills mViews and the parallel mViewState array, both indexed by adapter position. On
 * each ACTION_UP, onTouchEvent passes the point to choiceClick, which hit-tests rows and cells,
 * flips selection flags, has the adapter redraw through setState and notifies the
 * OnSelectListener. reset, select and touch handling read the arrays that setAdapter creates, so
 * it must run first.
 */
package com.ralriren.investment.android.widget;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

import java.util.ArrayList;
import java.util.List;

public class SelectableTable extends TableLayout {

    private static final boolean DEBUG = true;
    private static final String TAG = SelectableTable.class.getSimpleName();

    private TableAdapter mTableAdapter;

    private int mCols;
    private int mCellHeight;
    private boolean mIsSingle = true;
    private boolean mCancelable = true;
    private boolean mHasBorder = true;
    private Context mContext;
    /**
     * Cell views indexed by adapter position. mViewState keeps each cell's selected flag at the
     * same index, and both arrays are rebuilt by makeRows.
     */
    private View[] mViews;
    private boolean[] mViewState;
    /**
     * Number of table rows, counting a partial last row, set by makeRows and read by
     * calculateHeight.
     */
    private int mRows;
    /**
     * Separator thickness, set to 1 in the constructor while borders are on and left at 0
     * otherwise. It sizes the line views and offsets the vertical hit test in choiceClick.
     */
    private int mBorder;
    private int mBorderColor;
    private OnSelectListener mOnSelectListener;
    public SelectableTable(Context context) {
        super(context);
        mContext = context;
        if (mHasBorder) {
            mBorder = 1;
        }
        // When PatchVerifier.PREVENT_VERIFY is set, the constructor references Hack.class inside a
        // catch of any Throwable, so a failure there never stops construction.
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mOnSelectListener = listener;
    }

    /**
     * Cancel all of the select.
     */
    public void reset () {
        // Clears every flag and has the adapter redraw each cell as unselected. No listener is
        // notified.
        int len = mViewState.length;
        for (int i = 0; i < len; i++) {
            mViewState[i] = false;
            setState(mViews[i], false, i);
        }
    }

    /**
     * Select the child in any where by id. Will callback the listener.
     *
     * @param id Index of the select element.
     */
    public void select(int id) {
        // Marks only this index as selected and leaves the other flags as they are. The listener
        // then gets this view plus the ascending indices of all selected cells.
        mViewState[id] = true;
        setState(mViews[id], true, id);
        int len = mViewState.length;
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            if (mViewState[i]) {
                list.add(i);
            }
        }

        if (mOnSelectListener != null) {
            mOnSelectListener.onSelect(mViews[id], list);
        }
    }

    /**
     * @return Whether the select mode is single. Default is single.
     */
    public boolean isIsSingle() {
        return mIsSingle;
    }

    /**
     * Set the select mode for single or multiple.
     * @param isSingle Single or multiple.
     */
    public void setIsSingle(boolean isSingle) {
        this.mIsSingle = isSingle;
    }

    /**
     * @return Can the select cancel. Default is true.
     */
    public boolean isCancelable() {
        return mCancelable;
    }

    /**
     * Set the value to whether the select can cancel.
     * @param cancelable Can the select cancel.
     */
    public void setCancelable(boolean cancelable) {
        this.mCancelable = cancelable;
    }

    /**
     * Get all of selected element index.
     *
     * @return List<Integer> The ids of selected elements.
     */
    public List<Integer> getSelected() {
        List<Integer> list = new ArrayList<Integer>();
        // Before any adapter is set the state array does not exist, so this returns an empty list.
        if (mViewState == null) return list;
        for (int i = 0; i < mViewState.length; i++) {
            if (mViewState[i]) {
                list.add(i);
            }
        }

        return list;
    }

    /**
     * Get all of selected views.
     *
     * @return List<View> Selected views.
     */
    public List<View> getSelectedView() {
        List<View> list = new ArrayList<View>();
        List<Integer> ids = getSelected();
        for(int id : ids) {
            list.add(mViews[id]);
        }
        return list;
    }

    /**
     * Set the adapter for the table. Will add childs in the adapter.
     *
     * @param adapter TableAdapter for the table.
     */
    public void setAdapter(TableAdapter adapter) {
        // These values must be read before makeRows, which sizes the cells and separators from
        // mCols, mCellHeight and mBorderColor.
        mTableAdapter = adapter;
        mCellHeight = adapter.getHeight();
        mCols = mTableAdapter.geCols();
        mBorderColor = adapter.getBorderColor();
        makeRows();
        // Lets the adapter draw every new cell in its unselected state.
        for (int i = 0; i < mViews.length; i++) {
            setState(mViews[i], false, i);
        }
    }

    public int calculateHeight() {
        // Example: cell height 100 and 3 rows with 1-pixel borders give 300 + 3 - 1 = 302, since
        // there are only two separators between three rows.
        int height = mCellHeight * mRows;
        if (mHasBorder){
            height += mRows * mBorder - mBorder;
        }

        return height;
    }

    private void clear() {
        removeAllViews();
        mViews = null;
        mViewState = null;
    }

    private void addVerticalLine(ViewGroup row) {
        View lineV =  new View(mContext);
        TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        params.height = mBorder;
        lineV.setBackgroundColor(mBorderColor);
        row.addView(lineV, params);
    }

    private void addLastHorizontalLine(ViewGroup row) {
        View lineH =  new View(mContext);
        TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        params.height = mBorder;
        row.addView(lineH, params);
    }

    private void addHorizontalLine(ViewGroup row) {
        View lineH =  new View(mContext);
        TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        params.width = mBorder;
        params.height = mCellHeight;
        lineH.setBackgroundColor(mBorderColor);
        row.addView(lineH, params);
    }

    /**
     * Rebuilds the table from scratch: full rows first, then at most one partial row for the
     * leftover cells. Separators are added as extra children, which choiceClick relies on when it
     * skips every second child.
     */
    private void makeRows() {
        clear();
        getWidth();
        int count = mTableAdapter.getCount();
        mViews = new View[count];
        mViewState = new boolean[count];
        int max = count;
        int rest = max % mCols;
        // Example: 8 cells and 3 columns give rest 2 and 2 full rows. The partial row later raises
        // mRows to 3.
        mRows = max / mCols;

        TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        // Zero width with weight 1 makes the cells in a row share its width equally.
        params.width = 0;
        params.weight = 1;
        params.height = mCellHeight;
        int height = mCellHeight;
        LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params2.height = mCellHeight;
        int i = 0;
        for (; i < mRows; i++) {
            TableRow row = new TableRow(mContext);
            row.setGravity(Gravity.CENTER);
            for (int j = 0; j < mCols; j++) {
                View v = mTableAdapter.makeView(i * mCols + j);
                row.addView(v, params);
                mViews[i * mCols + j] = v;
                mViewState[i * mCols + j] = false;
                // A vertical separator goes only between two cells, never after the last column.
                if (mHasBorder && j < mCols - 1 && mCols > 1) {
                    addHorizontalLine(row);
                }
            }
            addView(row, params2);
            // A horizontal line goes only between full rows. The line above the partial row is
            // added below.
            if (mHasBorder && i < mRows - 1 && mRows > 1) {
                addVerticalLine(this);
            }
        }

        if (rest != 0) {
            mRows++;
            // Separates the partial row from the full rows above it, if any exist.
            if (mRows > 1) {
                addVerticalLine(this);
            }
            int start = (mRows - 1) * mCols;

            boolean isFull = false;

            TableRow row = new TableRow(mContext);
            // Example: 4 columns with 2 leftover cells gives 4 % 2 == 0, so both cells get weight
            // 1 and each takes half the row. With 3 columns and 2 leftovers, 3 % 2 != 0 and the
            // last cell is stretched instead.
            if (mCols % rest == 0) {
                isFull = true;
            }
            if (isFull) {
                TableRow.LayoutParams params3 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                params3.height = mCellHeight;
                params3.width = 0;
                params3.weight = 1;
                for (i = start; i < max; i++) {
                    View v = mTableAdapter.makeView(i);
                    row.addView(v, params3);
                    mViews[i] = v;
                    mViewState[i] = false;
                    if (mHasBorder && i < max - 1) {
                        addHorizontalLine(row);
                    }
                }
            } else {
                // The last cell spans the remaining columns
                int weight = mCols - rest + 1;
                TableRow.LayoutParams params3 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                // Example: 3 columns and 2 leftovers give weight 3 - 2 + 1 = 2, so the last cell
                // is twice as wide as the one before it.
                params3.weight = weight;
                params3.width = 0;
                params3.height = height;

                TableRow.LayoutParams params4 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                params4.height = height;
                params4.weight = 1;
                params4.width = 0;
                // Every leftover cell but the last is followed by a separator.
                for (i = start; i < max - 1; i++) {
                    View v = mTableAdapter.makeView(i);
                    row.addView(v, params4);
                    mViews[i] = v;
                    mViewState[i] = false;
                    if (mHasBorder) {
                        addHorizontalLine(row);
                    }
                }

                View v = mTableAdapter.makeView(max - 1);
                row.addView(v, params3);
                mViews[max - 1] = v;
                mViewState[max - 1] = false;
                // A border-height view with no background color follows the last cell. At an odd
                // child index, the touch scan skips it.
                addLastHorizontalLine(row);
            }
            addView(row, params2);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP selects. Returning true for every event keeps the view receiving the
        // gesture, so the up event arrives.
        int action = event.getAction();
        if (DEBUG) {
            Log.w(TAG, "action: " + action);
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                float x = event.getX();
                float y = event.getY();
                if (DEBUG) {
                    Log.w(TAG, "x=" + x + " y=" + y);
                }
                choiceClick(x, y);
                break;
        }
        return true;
    }

    /**
     * Drawing of selected or unselected cells is left entirely to the adapter.
     */
    private void setState(View v, boolean selectable, int position) {
        mTableAdapter.setState(v, selectable, position);
    }

    private void choiceClick(float x, float y) {

        boolean changed = false;
        int spacing = 1;

        View selectedView =  null;

        // Border views sit between cells and rows, so every second child is content
        if (mHasBorder) {
            spacing++;
        }

        int count = getChildCount();
        // Rows sit at child indices 0, 2, 4 when borders are on, so line is the row number. For
        // example, child 4 is row 2.
        for (int i = 0; i < count; i+=spacing) {
            int line = i / spacing;
            ViewGroup row = (ViewGroup) getChildAt(i);
            int cc = row.getChildCount();
            // Only the row containing the point is scanned for a hit. Every other row goes to the
            // branch that clears selections.
            if (x >= row.getLeft() && x <= row.getRight()
                    && y >= row.getTop() && y <= row.getBottom()) {
                for (int j = 0; j < cc; j+=spacing) {
                    View v = row.getChildAt(j);
                    int position = mCols * line + j / spacing;
                    if (DEBUG) {
                        Log.w(TAG, " position:" + position + " l:" + (v.getLeft() + j * mBorder) + " r:" + (v.getRight() + j * mBorder)
                                + " t:" + (line * row.getHeight() + v.getTop() + mBorder * line + 1) + " b:" + (line * row.getHeight() + v.getBottom() + mBorder * line)
                                + " width:" + v.getWidth() + " height:" + v.getHeight());
                    }
                    if (x >= row.getLeft() + v.getLeft() + 1 && x <= row.getLeft() + v.getRight()
                            && y >= line * row.getHeight() + v.getTop() + mBorder * line + 1 && y <= line * row.getHeight() + v.getBottom() + mBorder * line) {
                        if (DEBUG) {
                            Log.e(TAG, "position selected:" + position);
                        }

                        // A selected cell can be tapped off only when mCancelable is true.
                        // Otherwise tapping it again changes nothing.
                        if (mCancelable || !mViewState[position]) {
                            mViewState[position] = !mViewState[position];
                            if(mViewState[position]) {
                                selectedView = v;
                            }
                            setState(v, mViewState[position], position);
                            changed = true;
                        }

                    } else {
                        // In single mode, any other selected cell in the touched row is cleared.
                        if (mIsSingle && mViewState[position]) {
                            mViewState[position] = false;
                            setState(v, false, position);
                            changed = true;
                        }
                    }
                }
            } else {
                // In single mode, selected cells in rows away from the touch are cleared too, so
                // at most the tapped cell stays selected.
                for (int j = 0; j < cc; j+=spacing) {
                    View v = row.getChildAt(j);
                    int position = mCols * line + j / spacing;
                    if (mIsSingle && mViewState[position]) {
                        mViewState[position] = false;
                        setState(v, false, position);
                        changed = true;
                    }
                }
            }
        }

        if (changed && mOnSelectListener != null) {
            int len = mViewState.length;
            List<Integer> list = new ArrayList<>();
            for (int i = 0; i < len; i++) {
                if (mViewState[i]) {
                    list.add(i);
                }
            }
            // The listener fires only when a cell became selected on this tap. A tap that only
            // clears cells changes state without any callback.
            if (selectedView != null) {
                mOnSelectListener.onSelect(selectedView, list);
            }
        }
    }

    /**
     * Receives the newly selected view and the ascending indices of all selected cells.
     */
    public interface OnSelectListener {
        public void onSelect(View selectedView, List<Integer> positions);
    }

    /**
     * Supplies the cell views, the layout sizes and the drawing of selection state. makeView is
     * called once per position from 0 to getCount() - 1, and geCols must be above zero because
     * makeRows divides by it.
     */
    public interface TableAdapter {
        View makeView(int position);
        void setState(View v, boolean selectable, int position);
        int geCols();
        int getBorderColor();
        int getHeight();
        int getCount();
    }
}
