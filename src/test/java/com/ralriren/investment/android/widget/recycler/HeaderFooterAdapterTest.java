/*
 * Tests how HeaderFooterAdapter maps row positions to view types. Each case uses an anonymous
 * subclass with three data rows of type 7 plus an optional header and footer, and covers all four
 * combinations.
 */
package com.ralriren.investment.android.widget.recycler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * No views are created, so the test only touches the type methods.
 */
@RunWith(RobolectricTestRunner.class)
public class HeaderFooterAdapterTest {

    /** Rows: an optional header, three data rows of type 7, an optional footer. */
    private static HeaderFooterAdapter adapter(final boolean header, final boolean footer) {
        return new HeaderFooterAdapter(header, footer) {
            @Override
            public int getItemDataType(int position) {
                // Every data position answers 7, so a position reporting 7 was not taken as a
                // header or footer.
                return 7;
            }

            @Override
            public int getItemCount() {
                // The subclass counts the header and footer rows itself: with both that is 5, with
                // neither it is 3.
                return (header ? 1 : 0) + 3 + (footer ? 1 : 0);
            }

            @Override
            public HeaderFooterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Never called by these tests, so no holder is needed.
                return null;
            }

            @Override
            public void onBindViewHolder(HeaderFooterViewHolder holder, int position) {
            }
        };
    }

    @Test
    public void theHeaderIsFirstTheFooterLastAndTheRestAreDataRows() {
        HeaderFooterAdapter both = adapter(true, true);
        // With both present, the count is 5: position 0 is the header, 1 to 3 are data and 4 is
        // the footer.
        assertEquals(HeaderFooterAdapter.TYPE_HEADER, both.getItemViewType(0));
        assertEquals(7, both.getItemViewType(1));
        assertEquals(7, both.getItemViewType(3));
        assertEquals(HeaderFooterAdapter.TYPE_FOOTER, both.getItemViewType(4));
        assertTrue(HeaderFooterAdapter.isHeader(both.getItemViewType(0)));
        // isHeader takes a view type, not a position; it is true for the header type and false for
        // the footer type.
        assertFalse(HeaderFooterAdapter.isHeader(both.getItemViewType(4)));

        HeaderFooterAdapter none = adapter(false, false);
        assertEquals(3, none.getItemCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(7, none.getItemViewType(i));
        }
        // Footer only: count 4 and rows 0 to 2 are data, so the last index, 3, is the footer.
        assertEquals(HeaderFooterAdapter.TYPE_FOOTER, adapter(false, true).getItemViewType(3));
        // Header only: count 4 and index 3 is the last data row, because there is no footer to
        // take it.
        assertEquals(7, adapter(true, false).getItemViewType(3));
    }
}
