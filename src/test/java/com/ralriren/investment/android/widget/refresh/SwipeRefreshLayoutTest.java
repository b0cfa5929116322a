/*
 * Tests which edge a pull on SwipeRefreshLayout reports. A three-row ListView sits inside the
 * layout at a fixed 480x800, and drag sends synthetic touch gestures through it. Each direction
 * the refresh listener receives is recorded in mHeard. The tests show that by default only a top
 * pull is heard, BOTH also allows bottom, DISABLE allows neither, and a running refresh blocks new
 * pulls in either direction until setRefreshing(false).
 */
package com.ralriren.investment.android.widget.refresh;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A pull on the layout reaches its listener with the edge pulled, as the paged statement uses it. */
@RunWith(RobolectricTestRunner.class)
public class SwipeRefreshLayoutTest {
    private SwipeRefreshLayout mLayout;
    /**
     * JUnit creates a new instance for each test, so every test starts with an empty list.
     */
    private final List<SwipeRefreshLayoutDirection> mHeard = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mLayout = new SwipeRefreshLayout(activity);
        ListView list = new ListView(activity);
        // Only three rows, so the list sits at its top and its end at once and a test can pull
        // from either edge.
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                new String[]{"a", "b", "c"}));
        mLayout.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        activity.setContentView(mLayout);
        // Measured and laid out by hand at a fixed size, so the layout and its list have bounds
        // before the first touch arrives.
        layOut(mLayout);
        mLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshLayoutDirection direction) {
                mHeard.add(direction);
            }
        });
    }

    public static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /** A finger put down at fromY, dragged in steps to toY and lifted, as the touch system sends it. */
    public static void drag(View view, float fromY, float toY) {
        // Every event of one gesture shares this down time, with event times stepping 16 ms per
        // move.
        long down = SystemClock.uptimeMillis();
        // x = 240 is the middle of the 480-pixel width; only y changes.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 240, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // For drag(100, 700), the moves land at 160, 220, ... 700, ten 60-pixel steps.
            float y = fromY + (toY - fromY) * i / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 16, MotionEvent.ACTION_MOVE, 240, y, 0));
        }
        // The finger lifts at toY, 200 ms after it went down.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, 240, toY, 0));
    }

    @Test
    public void aPullDownFromTheTopIsHeardAsTop() {
        // A 600-pixel pull down from near the top.
        drag(mLayout, 100, 700);
        assertEquals(1, mHeard.size());
        assertEquals(SwipeRefreshLayoutDirection.TOP, mHeard.get(0));
        // The refresh stays on after the finger lifts; nothing here ends it.
        assertEquals(true, mLayout.isRefreshing());
    }

    @Test
    public void aPullUpAtTheEndIsHeardAsBottomOnlyWhileTheBottomIsAllowed() {
        drag(mLayout, 700, 100);
        // Bottom pulls are not allowed by default, so this pull up is not heard.
        assertEquals(0, mHeard.size());

        mLayout.setDirection(SwipeRefreshLayoutDirection.BOTH);
        drag(mLayout, 700, 100);
        assertEquals(1, mHeard.size());
        assertEquals(SwipeRefreshLayoutDirection.BOTTOM, mHeard.get(0));

        // while that refresh runs no further pull starts; ending it lets the next one through
        drag(mLayout, 700, 100);
        assertEquals(1, mHeard.size());
        // Ending the refresh lets the next pull start; under BOTH a top pull is still allowed, so
        // it becomes the second entry.
        mLayout.setRefreshing(false);
        drag(mLayout, 100, 700);
        assertEquals(SwipeRefreshLayoutDirection.TOP, mHeard.get(1));
    }

    @Test
    public void aPullDownWhileTheBottomRefreshRunsStartsNoTopRefresh() {
        mLayout.setDirection(SwipeRefreshLayoutDirection.BOTH);
        drag(mLayout, 700, 100);
        // The bottom refresh from the line above is still running, so this pull down is dropped.
        drag(mLayout, 100, 700);
        assertEquals(1, mHeard.size());
        assertEquals(SwipeRefreshLayoutDirection.BOTTOM, mHeard.get(0));
    }

    @Test
    public void noPullIsHeardWhenDisabled() {
        // DISABLE blocks both edges, so neither pull below is heard.
        mLayout.setDirection(SwipeRefreshLayoutDirection.DISABLE);
        drag(mLayout, 100, 700);
        drag(mLayout, 700, 100);
        assertEquals(0, mHeard.size());
    }
}
