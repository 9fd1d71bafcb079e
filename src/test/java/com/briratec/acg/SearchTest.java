/*
 * Robolectric tests of search. They cover SearchActivity's recommendation grid, search input and
 * history list, and SearchResultActivity's three result pages (posts, users, tags) with paging,
 * follow, report, share and open actions, all against the server Store. type() enters a term
 * either with Enter on the field or with the search button. results() builds a results screen for
 * a term, switches to a tab, finds that page's fragment and waits for a row count. Pages are found
 * by the "android:switcher" tag FragmentPagerAdapter gives each page, after idling the main looper
 * so pending fragment transactions have run.
 */
package com.briratec.acg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.briratec.acg.activity.DetailActivity;
import com.briratec.acg.activity.HomepageActivity;
import com.briratec.acg.activity.LableListDetailActivity;
import com.briratec.acg.activity.SearchActivity;
import com.briratec.acg.activity.SearchResultActivity;
import com.briratec.acg.model.History;
import com.briratec.acg.view.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.Store;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private static void type(Activity a, String text, boolean enter) {
        EditText et = (EditText) a.findViewById(R.id.edit_title_search);
        et.setText(text);
        // The field gets focus before the key events are sent to it.
        shadowOf(a).setCurrentFocus(et);
        if (enter) {
            // Both the key-down and the key-up are sent, and the tests assert that one such pair
            // starts exactly one search.
            et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        } else {
            a.findViewById(R.id.btn_title_search_right).performClick();
        }
    }

    /** The terms the history list shows. */
    private static List<String> history(Activity a) {
        ListView lv = (ListView) a.findViewById(R.id.lv_search_history);
        List<String> names = new ArrayList<>();
        // Each adapter item is a History, and its name is the stored term.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            names.add(((History) lv.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /** The view of a results page (0 posts, 1 users, 2 tags). */
    private static View page(SearchResultActivity a, int i) {
        shadowOf(Looper.getMainLooper()).idle();
        // For page 1 the tag reads "android:switcher:" followed by the pager's id, a colon and 1.
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_search_result + ":" + i).getView();
    }

    /** Launches the results of a term on a tab (0 posts, 1 users, 2 tags) and waits for its rows. */
    private static XListView results(String term, int tab, int rows) throws Exception {
        SearchResultActivity a = Robolectric.buildActivity(SearchResultActivity.class,
                new Intent().putExtra("search", term)).setup().get();
        // The tab index selects which header is tapped: 0 tv_post, 1 tv_attent, 2 tv_lable.
        a.findViewById(new int[]{R.id.tv_post, R.id.tv_attent, R.id.tv_lable}[tab]).performClick();
        XListView lv = (XListView) page(a, tab).findViewById(R.id.xlv_list);
        TestSupport.waitFor(() -> rows(lv) == rows);
        return lv;
    }

    private static int rows(XListView lv) {
        // For example, 14 list items with one header and one footer are 12 result rows.
        return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** A row's view as the list's adapter makes it. */
    private static View row(XListView lv, int i) {
        return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(i, null, lv);
    }

    /** Clicks a view and waits for the toast the answer shows. */
    private static String clickForToast(View v) throws Exception {
        // The reset makes the wait end on the toast this click causes, not on an earlier one.
        ShadowToast.reset();
        v.performClick();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens the "more" menu of the first post and returns its button. */
    private static Button more(XListView lv, int button) {
        row(lv, 0).findViewById(R.id.iv_more).performClick();
        // Idling lets the menu dialog show before its button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return (Button) ShadowDialog.getLatestDialog().findViewById(button);
    }

    @Test
    public void searchScreenRecommendsPostsAndStartsASearch() throws Exception {
        TestSupport.guest();
        TestSupport.server();
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.gv_rec);
        // The grid starts with six recommended posts.
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == 6);
        boolean[] fresh = {false};
        // The observer is added after the first load, so only the reload caused by the change tap
        // sets the flag.
        grid.getAdapter().registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                fresh[0] = true;
            }
        });
        a.findViewById(R.id.tv_change).performClick();
        TestSupport.waitFor(() -> fresh[0]);
        grid.performItemClick(null, 0, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(Integer.parseInt(detail.getStringExtra("id")) > 0);

        // An empty term only raises the prompt toast and starts nothing.
        type(a, "", false);
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        type(a, "新番", true);
        Intent result = shadowOf(a).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("新番", result.getStringExtra("search"));
        assertNull("one search per key press", shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void historyKeepsEachTermOnceAndSurvivesARestart() throws Exception {
        TestSupport.guest();
        TestSupport.server();
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        type(a, "手办", false);
        // A search started from SearchActivity finishes it.
        assertTrue(a.isFinishing());

        // A new instance shows the term saved by the earlier one, so the history outlives the
        // screen.
        ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class).setup();
        assertEquals(Arrays.asList("手办"), history(c.get()));
        type(c.get(), "新番", true);
        type(c.get(), "手办", true);
        // The repeated term appears once; pause and resume reload the list from storage.
        c.pause().resume();
        assertEquals(Arrays.asList("新番", "手办"), history(c.get()));
    }

    /** Taps the delete mark of a history row. */
    private static void deleteHistory(Activity a, int i) {
        ListView lv = (ListView) a.findViewById(R.id.lv_search_history);
        lv.getAdapter().getView(i, null, lv).findViewById(R.id.iv_history_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void historyWordsAreDeletedFromTheirRowOrAllAtOnce() throws Exception {
        TestSupport.guest();
        TestSupport.server();
        ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class).setup();
        type(c.get(), "声优", true);
        type(c.get(), "动画", true);
        c.pause().resume();
        // Row 0 held 动画, since 声优 is what remains.
        deleteHistory(c.get(), 0);
        assertEquals(Arrays.asList("声优"), history(c.get()));
        // The clear-all bar stays while any term remains; once the list is empty it hides along
        // with the divider line.
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.ll_search_clear).getVisibility());
        deleteHistory(c.get(), 0);
        assertEquals(0, history(c.get()).size());
        assertEquals(View.GONE, c.get().findViewById(R.id.ll_search_clear).getVisibility());
        assertEquals(View.GONE, c.get().findViewById(R.id.lineView).getVisibility());

        c = Robolectric.buildActivity(SearchActivity.class).setup();
        type(c.get(), "游戏", true);
        c.pause().resume();
        assertEquals(Arrays.asList("游戏"), history(c.get()));
        // The clear-all tap empties the list, and a fresh instance also finds no history, so the
        // clearing is stored.
        c.get().findViewById(R.id.ll_search_clear).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, history(c.get()).size());
        assertEquals(View.GONE, c.get().findViewById(R.id.ll_search_clear).getVisibility());
        assertEquals(0, history(Robolectric.buildActivity(SearchActivity.class).setup().get()).size());
    }

    @Test
    public void oneEnterOnTheResultsScreenStartsOneSearch() throws Exception {
        TestSupport.guest();
        TestSupport.server();
        SearchResultActivity a = Robolectric.buildActivity(SearchResultActivity.class,
                new Intent().putExtra("search", "新番")).setup().get();
        // The results screen has its own search field, and Enter there starts one new results
        // screen.
        type(a, "手办", true);
        assertEquals("手办", shadowOf(a).getNextStartedActivity().getStringExtra("search"));
        assertNull("one search per key press", shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void postsTabMoreMenuFollowsCollectsReportsAndShares() throws Exception {
        int uid = TestSupport.newUser("13900000500", "搜帖人");
        // The term matches one post.
        XListView lv = results("新番导视", 0, 1);
        assertEquals("关注成功", clickForToast(more(lv, R.id.bt_more_attention)));
        assertEquals("取消关注", more(lv, R.id.bt_more_attention).getText().toString());
        assertEquals("收藏成功", clickForToast(more(lv, R.id.bt_more_collect)));
        assertEquals("取消收藏", more(lv, R.id.bt_more_collect).getText().toString());
        assertEquals("感谢您的反馈", clickForToast(more(lv, R.id.bt_more_report2)));
        JSONObject report = TestSupport.server().find("questions", "uid", uid);
        // The report is stored with post id 1 and type 2, joined into one string for a single
        // comparison.
        assertEquals("1 2", report.getString("post_id") + " " + report.getString("type"));
        more(lv, R.id.bt_more_share).performClick();
        // Share opens a chooser dialog with the title 分享到.
        assertEquals("分享到", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void usersTabPagesFollowsAndOpensAHomepage() throws Exception {
        // Thirteen matching users, 翻页君2 to 翻页君14; the phone number pads one-digit indexes, so i =
        // 2 gives 13900000502 and i = 14 gives 13900000514.
        for (int i = 2; i <= 14; i++) {
            TestSupport.newUser("139000005" + (i < 10 ? "0" : "") + i, "翻页君" + i);
        }
        // The searcher's own nickname does not match the term.
        TestSupport.newUser("13900000501", "寻人者");
        XListView lv = results("翻页君", 1, 12);
        // The first page holds 12 users; the footer loads the 13th along with a no-more-data
        // toast.
        lv.getFooterView().performClick();
        TestSupport.waitFor(() -> rows(lv) == 13);
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        // Dragging from 10 to 400 pulls to refresh, which brings the list back to page one's 12
        // rows.
        TestSupport.drag(lv, 10, 400);
        TestSupport.waitFor(() -> rows(lv) == 12);

        assertEquals("关注成功", clickForToast(row(lv, 0).findViewById(R.id.iv_att)));
        assertEquals("已取消关注", clickForToast(row(lv, 0).findViewById(R.id.iv_att)));
        // Position 1 is the first result, after the header row.
        lv.performItemClick(row(lv, 0), 1, 0);
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomepageActivity.class.getName(), home.getComponent().getClassName());
        String uid = TestSupport.server().find("users", "nickname", "翻页君2").getString("uid");
        // The uid extra is a serializable Integer that must match 翻页君2's uid, so that user's row
        // comes first.
        assertEquals(Integer.valueOf(uid), home.getSerializableExtra("uid"));
    }

    @Test
    public void tagsTabFollowsATagAndOpensItsPage() throws Exception {
        TestSupport.newUser("13900000515", "寻签者");
        XListView lv = results("漫画", 2, 1);
        ImageView att = (ImageView) row(lv, 0).findViewById(R.id.iv_att);
        assertEquals("关注成功", clickForToast(att));
        // The rebuilt row shows the followed icon; the earlier view then undoes the follow.
        assertEquals(R.drawable.is_attention, shadowOf(((ImageView) row(lv, 0).findViewById(R.id.iv_att)).getDrawable()).getCreatedFromResId());
        assertEquals("已取消关注", clickForToast(att));
        lv.performItemClick(row(lv, 0), 1, 0);
        Intent tag = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LableListDetailActivity.class.getName(), tag.getComponent().getClassName());
        // The tag 漫画 opens its page with id 2.
        assertEquals(2, tag.getIntExtra("id", 0));
    }

    @Test
    public void aTermThatMatchesNothingShowsNoData() throws Exception {
        TestSupport.guest();
        TestSupport.server();
        SearchResultActivity a = Robolectric.buildActivity(SearchResultActivity.class,
                new Intent().putExtra("search", "无此词")).setup().get();
        // A term matching nothing makes the posts page show its no-data view.
        View noData = page(a, 0).findViewById(R.id.no_data);
        TestSupport.waitFor(() -> noData.getVisibility() == View.VISIBLE);
    }

    @Test
    public void theTagsTabShownAgainAfterPagingStartsAtPageOne() throws Exception {
        TestSupport.guest();
        Store store = TestSupport.server();
        List<JSONObject> tags = new ArrayList<>();
        // Thirteen tags are one more than a page, so the footer load brings the 13th.
        for (int i = 0; i < 13; i++) {
            tags.add(store.insert("tags", new JSONObject().fluentPut("tag_id", 9400 + i).fluentPut("tag_name", "翻页签" + i)));
        }
        try {
            XListView lv = results("翻页签", 2, 12);
            lv.getFooterView().performClick();
            TestSupport.waitFor(() -> rows(lv) == 13);
            Activity a = (Activity) lv.getContext();
            // Switching to the posts tab and back must reset the tags page to page one's 12 rows.
            a.findViewById(R.id.tv_post).performClick();
            a.findViewById(R.id.tv_lable).performClick();
            TestSupport.waitFor(() -> rows(lv) == 12);
        } finally {
            tags.forEach(tag -> store.delete("tags", tag));
        }
    }
}
