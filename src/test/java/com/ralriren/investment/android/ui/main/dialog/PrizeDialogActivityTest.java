/*
 * Tests PrizeDialogActivity built from an intent carrying a title, a button text and a list of
 * Prize objects. One points prize is passed, the list then holds two items, and tapping the prize
 * row opens the mall page in WebViewActivity and finishes the dialog.
 */
package com.ralriren.investment.android.ui.main.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ralriren.investment.android.R;
import com.ralriren.investment.android.entity.Prize;
import com.ralriren.investment.android.testing.Backend;
import com.ralriren.investment.android.ui.web.WebViewActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PrizeDialogActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void listsThePrizesAndAPointsPrizeOpensTheMall() {
        // A points prize worth 200 with its unit; its type decides that tapping it leads to the
        // mall.
        Prize points = new Prize();
        points.setType(Prize.TYPE_POINTS);
        points.setName("积分");
        points.setValue(200);
        points.setValueUnit("分");
        ArrayList<Prize> prizes = new ArrayList<>();
        prizes.add(points);
        // The extras are read by the keys "title", "button" and "prizes".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrizeDialogActivity.class)
                .putExtra("title", "恭喜您获得以下奖励").putExtra("button", "知道了")
                .putParcelableArrayListExtra("prizes", prizes);
        PrizeDialogActivity dialog = Robolectric.buildActivity(PrizeDialogActivity.class, intent).setup().get();
        assertEquals("知道了", ((TextView) dialog.findViewById(R.id.ok)).getText().toString());
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.recycler_view);
        // One prize gives two adapter items, so the prize sits at position 1.
        assertEquals(2, list.getAdapter().getItemCount());
        Backend.tapRow(list, 1);
        // findViewHolderForAdapterPosition only returns a laid-out holder, and the row tapped just
        // before is the one read here.
        assertEquals("200", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.value)).getText().toString());
        Intent mall = shadowOf(dialog).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), mall.getComponent().getClassName());
        // Only the path ending is checked, so the host of the mall URL is not pinned.
        assertTrue(mall.getStringExtra("url").endsWith("/1.1/mall"));
        assertTrue(dialog.isFinishing());
    }
}
