/*
 * Robolectric test of the security guarantee screen, a ViewPager holding a
 * PlatformSecurityFragment with a ListView of security items and a PartnerFragment with a
 * RecyclerView of partners. Both fragments are looked up after the first settle. The partner
 * checks run only after paging to the second item and settling again.
 */
package com.ralriren.investment.android.ui.about;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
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
public class SecurityGuaranteeActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void showsTheSecurityItemsAndThenThePartnersFromTheStandIn() {
        SecurityGuaranteeActivity security = Robolectric.buildActivity(SecurityGuaranteeActivity.class).setup().get();
        Backend.settle();
        ListView items = null;
        RecyclerView partners = null;
        // Fragments are matched by type. A fragment that has not been created leaves its variable
        // null, so the later assertions throw.
        for (Fragment f : security.getSupportFragmentManager().getFragments()) {
            if (f instanceof PlatformSecurityFragment) {
                items = (ListView) f.getView().findViewById(R.id.list);
            } else if (f instanceof PartnerFragment) {
                partners = (RecyclerView) f.getView().findViewById(R.id.recycler_view);
            }
        }
        // Five security items are expected, and the first row's title must match the string
        // resource platform_security_title1.
        assertEquals(5, items.getAdapter().getCount());
        assertEquals(security.getString(R.string.platform_security_title1),
                ((TextView) items.getChildAt(0).findViewById(R.id.title)).getText().toString());

        ((ViewPager) security.findViewById(R.id.pager)).setCurrentItem(1);
        Backend.settle();
        // the header partner of group 0, then the title and logo grid of group 1
        assertEquals(3, partners.getAdapter().getItemCount());
        assertEquals("存管银行", ((TextView) partners.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.description)).getText().toString());
        assertEquals("合作机构", ((TextView) partners.findViewHolderForAdapterPosition(1).itemView).getText().toString());
        // The third row is itself a RecyclerView, the logo grid of group 1, and it must hold two
        // partners.
        assertEquals(2, ((RecyclerView) partners.findViewHolderForAdapterPosition(2).itemView).getAdapter().getItemCount());
    }
}
