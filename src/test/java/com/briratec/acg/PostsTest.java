/*
 * Robolectric tests that drive the main screen's post lists against the Store that
 * TestSupport.server() returns. They cover the home feed with its advert pager, paging and
 * refresh, the followed-tags page, the wiki list, the like, tag and author taps on a row, the
 * per-post "more" dialog and the task-done dialog. Each test picks a guest or a freshly registered
 * user through TestSupport before launch() starts MainActivity. launch() records every controller,
 * and guestWithPosts records its inserted posts, so that tearDown can destroy the screens and
 * delete the posts. Expected page sizes come from the store's published-post count, capped at two
 * pages of twelve, so they hold for whatever the seed data contains.
 */
package com.briratec.acg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.briratec.acg.activity.DetailActivity;
import com.briratec.acg.activity.HomepageActivity;
import com.briratec.acg.activity.LableListDetailActivity;
import com.briratec.acg.activity.LoginActivity;
import com.briratec.acg.activity.MainActivity;
import com.briratec.acg.activity.UserTaskActivity;
import com.briratec.acg.fragment.InformationListFragment;
import com.briratec.acg.fragment.UserLabelFragment;
import com.briratec.acg.fragment.WikiListFragment;
import com.briratec.acg.model.PostModel;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.view.FinshDialog;
import com.briratec.acg.view.ShowMoreDialog;
import com.briratec.acg.view.XListView;

import org.junit.After;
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
import java.util.List;

import stub.Store;

/** The post lists: home feed, followed tags, wiki list, the "more" menu and the task-done dialog. */
@RunWith(RobolectricTestRunner.class)
public class PostsTest {

    /**
     * Built on the application context and used only for the direct CommandHelper calls, which run
     * without any screen.
     */
    private final AQuery aq = new AQuery(RuntimeEnvironment.getApplication());
    /**
     * Kept in start order; tearDown walks all of them, including activities a test has already
     * finished.
     */
    private final List<ActivityController<MainActivity>> launched = new ArrayList<>();
    /**
     * Filled only by guestWithPosts; the home-feed test inserts its own posts and removes them in
     * its own finally block.
     */
    private final List<JSONObject> addedPosts = new ArrayList<>();

    /** Starts the home screen; it is closed after the test, so that it hears no later broadcast. */
    private MainActivity launch() {
        // setup() runs the activity through create, start and resume; the new controller is
        // appended last, so reading the last element returns the screen just built.
        launched.add(Robolectric.buildActivity(MainActivity.class).setup());
        return launched.get(launched.size() - 1).get();
    }

    @After
    public void tearDown() {
        // Runs after every test, failing ones included, so no screen or inserted post carries over
        // into the next test that shares the server store.
        launched.forEach(c -> c.pause().stop().destroy());
        addedPosts.forEach(post -> TestSupport.server().delete("posts", post));
    }

    /** The list's own adapter, inside its header and footer rows. */
    private static ListAdapter rows(ListView list) {
        // The cast requires the list to have a header or footer row; counting the wrapped adapter
        // excludes the pull header and the load-more footer, so a count of 12 means twelve posts.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The child fragment of the activity's first fragment (MainFragment's pages) of the class. */
    private static <T> T page(MainActivity activity, Class<T> type) {
        // Only the child manager of the top-level fragment at index 0 is searched; when nothing
        // matches, the AssertionError names the class, so a missing page fails loudly instead of
        // returning null.
        for (Fragment f : activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type);
    }

    /** Adds twelve published posts of the catalog, newer than the others (9011 "新帖11" the newest). */
    private static List<JSONObject> addPosts(Store store, int catalog) {
        List<JSONObject> added = new ArrayList<>();
        // Twelve posts fill exactly one page; ids run 9000 to 9011 with create_time seconds 10 to
        // 21 in 2099, so post 9011 at second 21 is the newest and sorts to the top of a
        // newest-first list.
        for (int i = 0; i < 12; i++) {
            added.add(store.insert("posts", new JSONObject().fluentPut("post_id", 9000 + i).fluentPut("uid", 4)
                    .fluentPut("catalog_id", catalog).fluentPut("title", "新帖" + i).fluentPut("status", "Y")
                    .fluentPut("image", new ArrayList<>()).fluentPut("tags", new ArrayList<>())
                    .fluentPut("good_count", 0).fluentPut("create_time", "2099-01-01 00:00:" + (10 + i))));
        }
        return added;
    }

    /** The number of published posts: the home feed's length, and a guest's on the followed-tags page. */
    private static int published(Store store) {
        // Counts every status-"Y" row, the twelve inserted ones included; for example, 14
        // published posts give a two-page total of min(14, 24) = 14.
        return store.findAll("posts", "status", "Y").size();
    }

    /** A guest's home screen on the tab, with twelve posts of the catalog added till the test ends. */
    private MainActivity guestWithPosts(int catalog, int tab) {
        // The guest state is set before launch so the screen starts logged out, and the posts are
        // recorded first so tearDown deletes them even if launching fails.
        TestSupport.guest();
        addedPosts.addAll(addPosts(TestSupport.server(), catalog));
        MainActivity activity = launch();
        activity.findViewById(tab).performClick();
        return activity;
    }

    /** Runs a load whose answer fails, and waits for the toast that tells of it. */
    private static void failed(MainActivity activity, String path, Runnable load) throws InterruptedException {
        // The failure is armed before the load runs, so the load triggered next is the one that
        // gets the failing answer; callers then click again to show the load recovers.
        TestSupport.failNext(path);
        load.run();
        // The wait ends only on the app's no-network string, so the failure has reached the UI
        // before the caller retries.
        TestSupport.waitFor(() -> activity.getString(R.string.no_network_connection).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void homeFeedShowsAdvertsPagesAndOpensPosts() throws Exception {
        Store store = TestSupport.server();
        TestSupport.guest();
        List<JSONObject> added = addPosts(store, 1);
        // The posts are removed in finally because this test inserts them without guestWithPosts,
        // so tearDown does not know about them.
        try {
            MainActivity activity = launch();
            ListView list = activity.findViewById(R.id.xlv_list);
            TestSupport.waitFor(() -> rows(list).getCount() == 12);
            ViewPager adverts = activity.findViewById(R.id.vp_advert);
            // The pager holds two adverts, and a tap on the first must open DetailActivity with
            // the string id "1".
            assertEquals(2, adverts.getAdapter().getCount());
            adverts.getChildAt(0).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("1", intent.getStringExtra("id"));

            // Computed before the failed load, so a retry that skipped a page or loaded one twice
            // would give a different count.
            int twoPages = Math.min(published(store), 24);
            // The retried footer click must bring the list to exactly two pages, which shows the
            // failed load left the page number where it was.
            failed(activity, "/post/list20", () -> ((XListView) list).getFooterView().performClick());
            ((XListView) list).getFooterView().performClick();
            TestSupport.waitFor(() -> rows(list).getCount() == twoPages);
            // Item positions include the header rows, so getHeaderViewsCount() addresses the first
            // post, which is the newest inserted post 9011.
            list.performItemClick(null, list.getHeaderViewsCount(), 0);
            intent = shadowOf(activity).getNextStartedActivity();
            assertEquals("9011", intent.getStringExtra("id"));
            assertEquals("新帖11", intent.getStringExtra("title"));

            // onRefresh is called directly instead of by dragging; dropping back to twelve rows
            // shows a refresh replaces both loaded pages with page one.
            page(activity, InformationListFragment.class).onRefresh();
            TestSupport.waitFor(() -> rows(list).getCount() == 12);
            assertEquals("刷新成功~~", ShadowToast.getTextOfLatestToast());
        } finally {
            for (JSONObject post : added) {
                store.delete("posts", post);
            }
        }
    }

    @Test
    public void homeFeedRowLikesAndOpensItsTagAndAuthor() throws Exception {
        Store store = TestSupport.server();
        // A new user has no likes yet, so the like row found afterwards by uid is the one this
        // click created.
        int uid = TestSupport.newUser("13900000307", "新人");
        MainActivity activity = launch();
        ListView list = activity.findViewById(R.id.xlv_list);
        TestSupport.waitFor(() -> rows(list).getCount() > 0);
        // A null convertView makes the adapter build a fresh row for the first post, outside the
        // list's own layout.
        View row = rows(list).getView(0, null, list);
        clickAndWait(row.findViewById(R.id.ll_like), "点赞成功");
        // The post is found through the stored like, so the tag and author checks hold for
        // whichever post comes first rather than a fixed id.
        JSONObject post = store.find("posts", "post_id", store.find("likes", "uid", uid).get("post_id"));
        ((ViewGroup) row.findViewById(R.id.fl_detail_tag)).getChildAt(0).findViewById(R.id.item_tag).performClick();
        Intent tag = shadowOf(activity).getNextStartedActivity();
        assertEquals(LableListDetailActivity.class.getName(), tag.getComponent().getClassName());
        // The tag screen must receive the tag_id of the post's first tag as an int extra.
        assertEquals(post.getJSONArray("tags").getJSONObject(0).getIntValue("tag_id"), tag.getIntExtra("id", 0));
        row.findViewById(R.id.iv_cover).performClick();
        // Tapping the cover opens the author, so the uid extra must match the post's uid.
        assertEquals(post.getIntValue("uid"), shadowOf(activity).getNextStartedActivity().getIntExtra("uid", 0));
    }

    @Test
    public void aPostCountsOneLikePerUser() throws Exception {
        TestSupport.newUser("13900000301", "新人");
        // One PostModel is passed to all three calls; the answers are read from the callback's
        // argument array.
        PostModel post = new PostModel();
        // Index 2 holds how many likes the call added, index 1 the message and index 4 the post's
        // total as a string.
        Object[] first = TestSupport.call(r -> CommandHelper.getLike(aq, r, "8", post));
        assertEquals(1, first[2]);
        Object[] again = TestSupport.call(r -> CommandHelper.getLike(aq, r, "8", post));
        assertEquals("您已经赞过了", again[1]);
        // The repeated like by the same user adds 0, and its total at index 4 equals the first
        // one.
        assertEquals(0, again[2]);
        assertEquals(first[4], again[4]);
        TestSupport.newUser("13900000302", "新人");
        Object[] other = TestSupport.call(r -> CommandHelper.getLike(aq, r, "8", post));
        // A second user's like raises the total by one: a first total of "5" must become "6".
        assertEquals(Integer.parseInt((String) first[4]) + 1, Integer.parseInt((String) other[4]));
    }

    /** Clicks the view of the row (made afresh from its post) and waits for the toast. */
    private static void clickAndWait(View view, String toast) throws InterruptedException {
        // The reset keeps an older toast with the same text from satisfying the wait at once.
        ShadowToast.reset();
        view.performClick();
        TestSupport.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void followedTagsPageShowsTheTagsAndLikesAPost() throws Exception {
        TestSupport.newUser("13900000303", "新人");
        // Following tag 6 through CommandHelper before launch gives the followed-tags page exactly
        // one tag to list.
        TestSupport.call(r -> CommandHelper.followTagList(aq, r, "6,"));
        MainActivity activity = launch();
        activity.findViewById(R.id.tv_main2).performClick();
        ListView list = activity.findViewById(R.id.listView_content);
        // This user's followed-tags page holds one post, the one under tag 6.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        AdapterView<?> tags = activity.findViewById(R.id.listView);
        assertEquals(1, tags.getAdapter().getCount());
        tags.performItemClick(null, 0, 0);
        assertEquals(6, shadowOf(activity).getNextStartedActivity().getIntExtra("id", 0));

        // Each read builds a new row from the adapter's current post, so the second read shows the
        // count after the like: 3 before means 4 after.
        TextView count = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_like_num);
        clickAndWait(list.getAdapter().getView(0, null, list).findViewById(R.id.ll_like), "点赞成功");
        TextView after = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_like_num);
        assertEquals(Integer.parseInt(count.getText().toString()) + 1, Integer.parseInt(after.getText().toString()));

        activity.finish(); // drops the user re-read its task-done dialog started
        TestSupport.guest();
        activity = launch();
        ListView guestList = activity.findViewById(R.id.listView_content);
        // A guest's page lists more than one post while its header block stays hidden.
        TestSupport.waitFor(() -> guestList.getAdapter().getCount() > 1);
        assertEquals(View.GONE, activity.findViewById(R.id.rl_header_view).getVisibility());
    }

    @Test
    public void wikiListLikesAndOpensPostsTagsAndAuthors() throws Exception {
        TestSupport.newUser("13900000304", "新人");
        List<Throwable> thrown = new ArrayList<>();
        // Exceptions raised inside AQuery callbacks are collected here; the handler is cleared
        // once the first page has loaded, so later tests see the default behaviour again.
        AQUtility.setExceptionHandler((t, e) -> thrown.add(e));
        MainActivity activity = launch();
        activity.findViewById(R.id.tab_wiki).performClick();
        // The wiki fragment is added as the second top-level fragment, so the wait ends once it
        // exists.
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().getFragments().size() > 1);
        WikiListFragment wiki = (WikiListFragment) activity.getSupportFragmentManager().getFragments().get(1);
        ListView list = wiki.getView().findViewById(R.id.xlv_list);
        // The wiki list starts with two posts.
        TestSupport.waitFor(() -> rows(list).getCount() == 2);
        AQUtility.setExceptionHandler(null);
        assertEquals("the first page's handler runs through", 0, thrown.size());
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        // The first wiki row opens post "8"; its first tag is 6 and its author has uid 4.
        assertEquals("8", shadowOf(activity).getNextStartedActivity().getStringExtra("id"));
        View row = rows(list).getView(0, null, list);
        ((ViewGroup) row.findViewById(R.id.fl_detail_tag)).getChildAt(0).findViewById(R.id.item_tag).performClick();
        assertEquals(6, shadowOf(activity).getNextStartedActivity().getIntExtra("id", 0));
        row.findViewById(R.id.iv_cover).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomepageActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(4, home.getIntExtra("uid", 0));

        clickAndWait(row.findViewById(R.id.ll_like), "点赞成功");
        // The row is rebuilt after the like, so the icon shows the post's new liked state rather
        // than the tapped view's own state.
        assertEquals(R.drawable.ic_post_like, shadowOf(((ImageView) rows(list).getView(0, null, list)
                .findViewById(R.id.iv_like)).getDrawable()).getCreatedFromResId());

        View footer = ((XListView) list).getFooterView();
        footer.performClick();
        // The footer's progress bar hides once the empty page has answered, and the two rows
        // loaded first must still be there.
        TestSupport.waitFor(() -> footer.findViewById(R.id.pb_refresh).getVisibility() == View.GONE);
        assertEquals("an empty next page keeps the first", 2, rows(list).getCount());
    }

    /** Opens the "more" menu of the feed's first post and clicks one of its buttons. */
    private static Dialog more(ListView list, int button) throws InterruptedException {
        // The menu belongs to the first post; the wait covers a dialog that appears after the tap
        // instead of at once.
        rows(list).getView(0, null, list).findViewById(R.id.iv_more).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShowMoreDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(button).performClick();
        // The dialog is returned so a caller can read its button labels after later taps.
        return menu;
    }

    @Test
    public void moreMenuFollowsAndCollectsOrSendsAGuestToLogIn() throws Exception {
        TestSupport.server();
        TestSupport.guest();
        MainActivity activity = launch();
        ListView list = activity.findViewById(R.id.xlv_list);
        TestSupport.waitFor(() -> rows(list).getCount() > 0);
        // For a guest, follow and collect each lead to LoginActivity, while a report needs no
        // login and is thanked with a toast.
        more(list, R.id.bt_more_attention);
        assertEquals(LoginActivity.class.getName(), TestSupport.started(activity));
        more(list, R.id.bt_more_collect);
        assertEquals(LoginActivity.class.getName(), TestSupport.started(activity));
        more(list, R.id.bt_more_report2);
        TestSupport.waitFor(() -> "感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));

        // The same screen is reused once a user is logged in; each menu opening reads the new
        // login.
        TestSupport.newUser("13900000305", "新人");
        ShadowToast.reset();
        Dialog menu = more(list, R.id.bt_more_attention);
        TestSupport.waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        // The first follow also completes a task, so the task-done dialog appears with its message
        // and is cancelled before the next step.
        assertEquals("完成任务：关注一个用户", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_finish_msg)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_finish_cancel).performClick();
        more(list, R.id.bt_more_collect);
        TestSupport.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        ShadowDialog.getLatestDialog().dismiss();
        // The labels are read from the dialog kept at the first follow: after the earlier follow
        // and collect they offer unfollow and uncollect, and this tap then unfollows.
        more(list, R.id.bt_more_attention);
        assertEquals("取消关注", ((TextView) menu.findViewById(R.id.bt_more_attention)).getText().toString());
        assertEquals("取消收藏", ((TextView) menu.findViewById(R.id.bt_more_collect)).getText().toString());
        TestSupport.waitFor(() -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()));
        more(list, R.id.bt_more_collect);
        // After the collect tap undoes the collection, the attention button reads follow-author
        // again, since the author was unfollowed just before.
        assertEquals("关注作者", ((TextView) menu.findViewById(R.id.bt_more_attention)).getText().toString());
        TestSupport.waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aShareFromTheMenuShowsTheTaskDoneDialogThatOpensTheTasks() throws Exception {
        TestSupport.newUser("13900000306", "新人");
        MainActivity activity = launch();
        ListView list = activity.findViewById(R.id.xlv_list);
        TestSupport.waitFor(() -> rows(list).getCount() > 0);
        more(list, R.id.bt_more_share);
        // The first item of the share chooser completes the share, and the task-done dialog then
        // shows three experience points.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof FinshDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertEquals("经验 +3", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_finish_exp)).getText().toString());
        // The dialog's task button leads to UserTaskActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_finish_task).performClick();
        assertEquals(UserTaskActivity.class.getName(), TestSupport.started(activity));
    }

    @Test
    public void followedTagsPageReloadsPageOneOnLogin() throws Exception {
        MainActivity activity = guestWithPosts(1, R.id.tv_main2);
        UserLabelFragment tags = page(activity, UserLabelFragment.class);
        ListView list = activity.findViewById(R.id.listView_content);
        int twoPages = Math.min(published(TestSupport.server()), 24);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 12);
        // Called with null to load page two directly, without a drag gesture.
        tags.onPullUpToRefresh(null);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == twoPages);
        // After broadcast 78 the page must drop from two pages back to page one's twelve rows.
        ActivityManager.getInstance().boardCast(78);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 12);
    }

    @Test
    public void wikiListLoadsAFailedPageAgain() throws Exception {
        MainActivity activity = guestWithPosts(22, R.id.tab_wiki);
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().getFragments().size() > 1);
        XListView list = activity.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.xlv_list);
        // The first page shows twelve of the wiki posts.
        TestSupport.waitFor(() -> rows(list).getCount() == 12);
        failed(activity, "/post/postList", () -> list.getFooterView().performClick());
        list.getFooterView().performClick();
        // Fourteen rows means the retried second page brought the two posts left beyond the first
        // twelve.
        TestSupport.waitFor(() -> rows(list).getCount() == 14);
    }
}
