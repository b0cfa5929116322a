/*
 * Checks that the company history screen loads its events from the backend and lists them grouped
 * by year, with the newest year first.
 */
package com.ralriren.investment.android.ui.about;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.testing.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutRalrirenActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    private static String text(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition returns null for positions that are not laid out, so
        // this only reads rows already on screen after setup.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheCompanysEventsByYear() {
        AboutRalrirenActivity about = Robolectric.buildActivity(AboutRalrirenActivity.class).setup().get();
        Backend.settle();
        RecyclerView list = (RecyclerView) about.findViewById(R.id.recycler_view);
        // header, 2017 and its event, 2016 and its two events
        assertEquals(6, list.getAdapter().getItemCount());
        // Positions count from the header at 0: positions 1 and 3 are the year groups, 2 is 2017's
        // event, and 4 and 5 are 2016's two events.
        assertEquals("2017", text(list, 1, R.id.group_title));
        assertEquals("完成银行资金存管系统上线", text(list, 2, R.id.child_content));
        assertEquals("2016", text(list, 3, R.id.group_title));
        assertEquals("2016-05", text(list, 5, R.id.child_title));
    }
}
