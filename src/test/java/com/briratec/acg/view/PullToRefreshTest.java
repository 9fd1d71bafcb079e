/*
 * Drives XListView and PullToRefreshScrollView with real drag gestures. A long downward drag
 * starts a refresh, and no further refresh can start until the view is told the first one
 * finished. An upward drag or a footer click loads more only while load-more is enabled. Both
 * tests count listener calls in the shared fields and attach the view to an activity on its first
 * drag.
 */
package com.briratec.acg.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.briratec.acg.TestSupport;
import com.briratec.acg.view.hunk.PullToRefreshBase;
import com.briratec.acg.view.hunk.PullToRefreshScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Pull-down refresh and pull-up load-more, driven by touch gestures. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {

    /**
     * JUnit makes a new instance for each test, so both counters start at zero in each one.
     */
    private int refreshes, loads;

    /** Shows the view, then drags a finger on it from one height to another. */
    private static void drag(View view, float fromY, float toY) {
        // Only the first drag attaches the view, so later drags act on the same view in the same
        // activity.
        if (view.getParent() == null) {
            Robolectric.buildActivity(Activity.class).setup().get().setContentView(view);
        }
        TestSupport.drag(view, fromY, toY);
    }

    @Test
    public void xListViewRefreshesOnPullDownAndLoadsOnPullUpOnlyWhileEnabled() {
        // The activity is only built, not set up; drag() later gives the view an activity that is
        // set up.
        XListView list = new XListView(Robolectric.buildActivity(Activity.class).get());
        list.setAdapter(new ArrayAdapter<>(list.getContext(), android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
        list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }

            @Override
            public void onLoadMore() {
                loads++;
            }
        });
        // From 10 to 60 is a 50-pixel pull, which the assertion expects to be too short to
        // refresh.
        drag(list, 10, 60);
        assertEquals("a short pull does not refresh", 0, refreshes);
        drag(list, 10, 300);
        drag(list, 10, 300);
        assertEquals("no second refresh before stopRefresh", 1, refreshes);
        list.stopRefresh();
        drag(list, 10, 300);
        assertEquals(2, refreshes);

        // Dragging up from 400 to 100 pulls the end of the list upward, which asks for more.
        drag(list, 400, 100);
        assertEquals(1, loads);
        list.stopLoadMore();
        list.setPullLoadEnable(false);
        drag(list, 400, 100);
        list.getFooterView().performClick();
        assertEquals("load-more is off", 1, loads);
        list.setPullLoadEnable(true);
        list.getFooterView().performClick();
        assertEquals(2, loads);
    }

    @Test
    public void scrollViewRefreshesOnPullDownAndLoadsOnPullUpOnlyWhileEnabled() {
        PullToRefreshScrollView view = new PullToRefreshScrollView(Robolectric.buildActivity(Activity.class).get());
        view.getRefreshableView().addView(new TextView(view.getContext()));
        // Load-more starts off so that the first upward drag can show that nothing loads until it
        // is switched on.
        view.setPullLoadEnabled(false);
        view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                refreshes++;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loads++;
            }
        });
        drag(view, 10, 300);
        drag(view, 10, 300);
        assertEquals("no second refresh before it completes", 1, refreshes);
        view.onPullDownRefreshComplete();
        drag(view, 10, 300);
        assertEquals(2, refreshes);

        drag(view, 400, 100);
        assertEquals("load-more is off", 0, loads);
        view.setPullLoadEnabled(true);
        drag(view, 400, 100);
        assertEquals(1, loads);
    }
}
