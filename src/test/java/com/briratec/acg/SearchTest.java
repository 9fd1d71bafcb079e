package com.briratec.acg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.briratec.acg.activity.DetailActivity;
import com.briratec.acg.activity.SearchActivity;
import com.briratec.acg.activity.SearchResultActivity;
import com.briratec.acg.model.History;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private static void type(Activity a, String text, boolean enter) {
        EditText et = (EditText) a.findViewById(R.id.edit_title_search);
        et.setText(text);
        shadowOf(a).setCurrentFocus(et);
        if (enter) {
            et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        } else {
            a.findViewById(R.id.btn_title_search_right).performClick();
        }
    }

    /** The terms the history list shows. */
    private static List<String> history(Activity a) {
        ListView lv = (ListView) a.findViewById(R.id.lv_search_history);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            names.add(((History) lv.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /** The view of a results page (0 posts, 1 users, 2 tags). */
    private static View page(SearchResultActivity a, int i) {
        shadowOf(Looper.getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_search_result + ":" + i).getView();
    }

    @Test
    public void searchScreenRecommendsPostsAndStartsASearch() throws Exception {
        TestSupport.guest();
        TestSupport.server();
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.gv_rec);
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == 6);
        a.findViewById(R.id.tv_change).performClick();
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == 6);
        grid.performItemClick(null, 0, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(Integer.parseInt(detail.getStringExtra("id")) > 0);

        type(a, "", false);
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        type(a, "新番", true);
        Intent result = shadowOf(a).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("新番", result.getStringExtra("search"));
    }

    @Test
    public void historyKeepsEachTermOnceAndSurvivesARestart() throws Exception {
        TestSupport.guest();
        TestSupport.server();
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        type(a, "手办", false);
        assertTrue(a.isFinishing());

        ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class).setup();
        assertEquals(Arrays.asList("手办"), history(c.get()));
        type(c.get(), "新番", true);
        type(c.get(), "手办", true);
        c.pause().resume();
        assertEquals(Arrays.asList("新番", "手办"), history(c.get()));
    }

    @Test
    public void aTermThatMatchesNothingShowsNoData() throws Exception {
        TestSupport.guest();
        TestSupport.server();
        SearchResultActivity a = Robolectric.buildActivity(SearchResultActivity.class,
                new Intent().putExtra("search", "无此词")).setup().get();
        View noData = page(a, 0).findViewById(R.id.no_data);
        TestSupport.waitFor(() -> noData.getVisibility() == View.VISIBLE);
    }
}
