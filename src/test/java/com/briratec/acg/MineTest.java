/*
 * Checks the signed-in user's own screens in Robolectric: tasks and sign-in, rank and titles,
 * posts by status, collections, follows, tag following and nearby users. Each test creates or logs
 * in an account through TestSupport, edits rows of the stub server's Store directly where it needs
 * a state, opens an activity and waits for its async loads. It then compares the text rows draw,
 * flattened by rows() and texts(). Tests that add rows to the shared tags or posts tables remove
 * them in a finally block, so the seeded data the other tests count on stays as it was.
 * failedPageLoadsAgainAndRetryStartsOver holds the common paging check: a failed next page, a
 * retry, and a full reload.
 */
package com.briratec.acg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DataSetObserver;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.androidquery.AQuery;
import com.briratec.acg.activity.AddLabelActivity;
import com.briratec.acg.activity.AttentionActivity;
import com.briratec.acg.activity.CollectionActivity;
import com.briratec.acg.activity.DetailActivity;
import com.briratec.acg.activity.HomepageActivity;
import com.briratec.acg.activity.LableListDetailActivity;
import com.briratec.acg.activity.LookAroundActivity;
import com.briratec.acg.activity.MainActivity;
import com.briratec.acg.activity.UserPostActivity;
import com.briratec.acg.activity.UserTaskActivity;
import com.briratec.acg.activity.UserTitleActivity;
import com.briratec.acg.activity.WebViewActivity;
import com.briratec.acg.fragment.CollectPostFragment;
import com.briratec.acg.fragment.CollectVideoFragment;
import com.briratec.acg.fragment.PublishListFragment;
import com.briratec.acg.model.PostModel;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.view.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.Store;

/** The user's own pages: tasks, titles, my posts, collection, follows, add tags, nearby users. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    private final AQuery aq = new AQuery(RuntimeEnvironment.getApplication());
    /**
     * Store holds the server's data. Rows put, inserted or deleted here are what the server's next
     * answers are built from.
     */
    private final Store store = TestSupport.server();

    /** The texts a list's adapter draws, one row a line. */
    private static String rows(AdapterView<?> list) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row ends in a newline after the text of its visible TextViews, each followed by
            // a space. A row with a name and a sign line therefore reads "name sign \n", the form
            // the assertions spell out.
            text.append(texts(row(list, i))).append('\n');
        }
        return text.toString();
    }

    private static View row(AdapterView<?> list, int i) {
        // A null convertView gives a freshly bound row, so it shows current data. Clicks on its
        // views still reach the adapter's listeners.
        return list.getAdapter().getView(i, null, (ViewGroup) list);
    }

    private static String texts(View view) {
        // A hidden view adds nothing and neither do its children, so a label that shows only in
        // some states, like the in-use mark on a title, appears in the text only when it is
        // visible.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        } else if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder text = new StringBuilder();
        // The loop runs only for ViewGroups, so a leaf that is neither text nor group, such as an
        // ImageView, adds an empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    /** The pager's fragment at a position (FragmentPagerAdapter's tag). */
    private static Fragment page(FragmentActivity activity, int pager, int position) {
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + position);
    }

    private static AdapterView<?> list(Fragment f, int id) {
        return (AdapterView<?>) f.getView().findViewById(id);
    }

    private static String toast() throws Exception {
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        // Resetting after each read stops the next toast() from returning the same text before a
        // new toast is shown.
        ShadowToast.reset();
        return text;
    }

    private static Class<?> next(FragmentActivity activity) throws Exception {
        // getNextStartedActivity takes the intent off the queue, so each started screen can be
        // read only once.
        return Class.forName(shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A list showing its first page of 12 asks for the next page (one row), which fails; loading more
     * again brings it; after one more failure the retry panel's tap shows the first page alone.
     */
    private static void failedPageLoadsAgainAndRetryStartsOver(Fragment f, AdapterView<?> list, String path, Runnable more) throws Exception {
        View error = f.getView().findViewById(R.id.rl_error);
        // For an XListView the count includes its header and footer rows. For a grid it is the
        // data rows alone, so the plus-one check works for both.
        int first = list.getCount();
        TestSupport.failNext(path);
        more.run();
        TestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE);
        // Tapping load more again asks for the same page that failed. With a first page of 14 on
        // an XListView the count becomes 15, which shows the page was neither skipped nor loaded
        // twice.
        more.run();
        TestSupport.waitFor(() -> error.getVisibility() == View.GONE);
        assertEquals(first + 1, list.getCount());
        TestSupport.failNext(path);
        more.run();
        TestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE);
        // After the second failure, the retry panel reloads from the first page, so the count goes
        // back to first (14 in that example), not to first plus one.
        error.findViewById(R.id.tv_error_refresh).performClick();
        TestSupport.waitFor(() -> error.getVisibility() == View.GONE);
        assertEquals(first, list.getCount());
    }

    @Test
    public void tasksAndOneSignInADay() throws Exception {
        TestSupport.newUser("13900000600", "任务");
        UserTaskActivity activity = Robolectric.buildActivity(UserTaskActivity.class).setup().get();
        ListView daily = (ListView) activity.findViewById(R.id.lv_task_daily);
        TextView sign = (TextView) activity.findViewById(R.id.bt_sign);
        // Rows are matched by prefix because the daily list fills asynchronously and may hold more
        // tasks after the sign-in row.
        TestSupport.waitFor(() -> rows(daily).startsWith("每日签到 经验 +5 未完成"));
        assertTrue(rows((ListView) activity.findViewById(R.id.lv_task_new)).contains("完善资料 经验 +10 未完成"));
        assertEquals("签到", sign.getText().toString());

        sign.performClick();
        assertEquals("签到成功", toast());
        TestSupport.waitFor(() -> rows(daily).startsWith("每日签到 经验 +5 已完成"));
        assertEquals("已签到", sign.getText().toString());
        assertEquals("已签到 1 天", ((TextView) activity.findViewById(R.id.tv_sign_num)).getText().toString());
        // A second tap on the same day is refused with a different toast. Nothing else is checked
        // after it.
        sign.performClick();
        assertEquals("今天已经签到过了", toast());
    }

    @Test
    public void aTaskPastTheBarRaisesTheRankOnTheUserTab() throws Exception {
        store.find("users", "uid", TestSupport.newUser("13900000607", "升级")).put("exp", 198);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.tab_user).performClick();
        TestSupport.call(r -> CommandHelper.getLike(aq, r, "8", new PostModel()));
        TextView level = (TextView) main.get().findViewById(R.id.tv_user_level);
        TestSupport.waitFor(() -> level.getText().toString().equals("Lv.2"));
        assertEquals("200/300", ((TextView) main.get().findViewById(R.id.tv_user_exp)).getText().toString());
        // The controller takes MainActivity through pause, stop and destroy before the test ends.
        main.pause().stop().destroy();
    }

    @Test
    public void titlesEarnedAndTheOneInUse() throws Exception {
        // With rank 5 the account has earned all three listed titles.
        store.find("users", "uid", TestSupport.newUser("13900000601", "称号")).put("rank", 5);
        UserTitleActivity activity = Robolectric.buildActivity(UserTitleActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_title);
        TestSupport.waitFor(() -> list.getCount() == 3);
        assertEquals("萌新 注册即得 \n宅友 等级达到3级 \n老司机 等级达到5级 \n", rows(list));

        // Position 2 is the third title. The store then records chenghao_id 3, so ids here are one
        // above positions.
        list.performItemClick(null, 2, 2);
        assertEquals("称号已设为老司机", toast());
        TestSupport.waitFor(() -> rows(list).endsWith("老司机 等级达到5级 使用中 \n"));
        assertEquals(3, store.find("users", "mobile", "13900000601").getIntValue("chenghao_id"));
    }

    @Test
    public void myPostsOnePagePerStatus() throws Exception {
        TestSupport.login("13800000001");
        UserPostActivity activity = Robolectric.buildActivity(UserPostActivity.class).setup().get();
        String[] pages = new String[3];
        // The three tab ids are in the same order as the pager positions 0 to 2, so the tag lookup
        // at index i finds the page the tab just opened.
        int[] tabs = {R.id.tv_post_pass, R.id.tv_post_review, R.id.tv_post_fail};
        for (int i = 0; i < 3; i++) {
            activity.findViewById(tabs[i]).performClick();
            AdapterView<?> list = list(page(activity, R.id.vp_post, i), R.id.xlv_list);
            // More than 2 counts means at least one data row beyond the XListView header and
            // footer.
            TestSupport.waitFor(() -> list.getCount() > 2);
            pages[i] = rows(list);
            if (i == 0) {
                // Position 1 is the first data row, since the header is position 0. On the passed
                // page its more button opens a dialog, while on the in-review page a row tap opens
                // post 5.
                row(list, 1).findViewById(R.id.iv_more).performClick();
                TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            } else if (i == 1) {
                list.performItemClick(null, 1, 1);
                assertEquals("5", shadowOf(activity).getNextStartedActivity().getStringExtra("id"));
            }
        }
        // Each page must hold its own status's post and not another page's.
        assertTrue(pages[0].contains("游戏通关感想") && !pages[0].contains("漫展返图"));
        assertTrue(pages[1].contains("漫展返图") && !pages[1].contains("转载的图"));
        assertTrue(pages[2].contains("转载的图") && !pages[2].contains("游戏通关感想"));
    }

    @Test
    public void collectionPagesRefreshOpenAndRemoveInManageMode() throws Exception {
        int me = TestSupport.newUser("13900000603", "收藏");
        TestSupport.call(r -> CommandHelper.getCollect(aq, r, "2", 1, 0));
        TestSupport.call(r -> CommandHelper.getCollect(aq, r, "1", 2, 0));
        CollectionActivity activity = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        CollectVideoFragment videos = (CollectVideoFragment) page(activity, R.id.vp_attent_result, 1);
        AdapterView<?> posts = list(page(activity, R.id.vp_attent_result, 0), R.id.xlv_list);
        AdapterView<?> grid = list(videos, R.id.fragment_wiki_content_gridview);
        TestSupport.waitFor(() -> rows(posts).contains("画师喵 2026-11-02 11:00:00 原创插画分享") && grid.getCount() == 1);

        // A one-element array lets the anonymous observer count onChanged calls from a local that
        // stays effectively final.
        int[] changes = {0};
        grid.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        videos.onPullDownToRefresh(null);
        TestSupport.waitFor(() -> changes[0] == 1);
        // The pull-up adds no video, so the grid still lists its single row, but the adapter still
        // reports one change.
        videos.onPullUpToRefresh(null);
        TestSupport.waitFor(() -> changes[0] == 2);
        assertEquals("新番PV合集 \n", rows(grid));

        posts.performItemClick(null, 1, 1);
        assertEquals(DetailActivity.class, next(activity));
        grid.performItemClick(null, 0, 0);
        assertEquals("http://api.service.example/files/video1.mp4",
                shadowOf(activity).getNextStartedActivity().getStringExtra(WebViewActivity.DETAIL_URL));

        // Delete buttons stay hidden until the title bar's right button turns on manage mode, and
        // that toggle shows them on both pages.
        assertEquals(View.GONE, row(grid, 0).findViewById(R.id.iv_delete).getVisibility());
        activity.findViewById(R.id.ll_title_bar_right).performClick();
        assertEquals(View.VISIBLE, row(posts, 1).findViewById(R.id.iv_delete).getVisibility());
        row(grid, 0).findViewById(R.id.iv_delete).performClick();
        assertEquals("已取消收藏", toast());
        row(posts, 1).findViewById(R.id.iv_delete).performClick();
        assertEquals("已取消收藏", toast());
        // 2 rows left on the post list means only the header and footer remain.
        TestSupport.waitFor(() -> grid.getCount() == 0 && posts.getCount() == 2);
        assertTrue(store.findAll("collects", "uid", me).isEmpty());
    }

    @Test
    public void followedUsersAndTagsOpenAndUnfollow() throws Exception {
        int me = TestSupport.newUser("13900000604", "关注");
        TestSupport.call(r -> CommandHelper.followUser(aq, r, 2, null));
        // followTagList takes tag ids as a comma-terminated list.
        TestSupport.call(r -> CommandHelper.followTagList(aq, r, "2,"));
        AttentionActivity activity = Robolectric.buildActivity(AttentionActivity.class).setup().get();
        AdapterView<?> users = list(page(activity, R.id.vp_attent_result, 0), R.id.xlv_list);
        AdapterView<?> tags = list(page(activity, R.id.vp_attent_result, 1), R.id.xlv_list);
        TestSupport.waitFor(() -> rows(users).contains("阿宅") && rows(tags).contains("漫画"));

        users.performItemClick(null, 1, 1);
        assertEquals(HomepageActivity.class, next(activity));
        tags.performItemClick(null, 1, 1);
        assertEquals(LableListDetailActivity.class, next(activity));
        // After switching to the tags page, the same title-bar button opens AddLabelActivity.
        activity.findViewById(R.id.tv_lable).performClick();
        activity.findViewById(R.id.ll_title_bar_right).performClick();
        assertEquals(AddLabelActivity.class, next(activity));

        row(users, 1).findViewById(R.id.iv_att).performClick();
        assertEquals("已取消关注", toast());
        row(tags, 1).findViewById(R.id.iv_att).performClick();
        assertEquals("已取消关注", toast());
        // Unfollowing from both rows leaves no follow rows of either kind in the store.
        assertTrue(store.findAll("user_follows", "uid", me).isEmpty() && store.findAll("tag_follows", "uid", me).isEmpty());
    }

    @Test
    public void addTagsFollowAndUnfollow() throws Exception {
        int me = TestSupport.newUser("13900000605", "标签");
        AddLabelActivity activity = Robolectric.buildActivity(AddLabelActivity.class).setup().get();
        AdapterView<?> list = (AdapterView<?>) activity.findViewById(R.id.xlv_list);
        TestSupport.waitFor(() -> list.getCount() == 8);
        // Counts the lines of text before the tag's name. When the name starts its line, split
        // drops the trailing empty piece, so three earlier lines give row index 3. An empty prefix
        // would give 1, because split of "" yields one element.
        int row = rows(list).substring(0, rows(list).indexOf("声优")).split("\n").length;
        row(list, row).findViewById(R.id.iv_att).performClick();
        assertEquals("关注成功", toast());
        // The followed tag is stored with tag_id "6", the id behind that row.
        assertEquals("6", store.find("tag_follows", "uid", me).getString("tag_id"));
        row(list, row).findViewById(R.id.iv_att).performClick();
        assertEquals("已取消关注", toast());
        assertTrue(store.findAll("tag_follows", "uid", me).isEmpty());
    }

    @Test
    public void nearbyUsersWithinTheDistanceBySex() throws Exception {
        JSONObject me = store.find("users", "uid", TestSupport.newUser("13900000606", "附近"));
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        LookAroundActivity activity = Robolectric.buildActivity(LookAroundActivity.class).setup().get();
        Location far = new Location(LocationManager.GPS_PROVIDER);
        far.setLatitude(43.8);
        far.setLongitude(87.6);
        // From the first fix no users are near, so the empty view is shown.
        shadowOf(locations).simulateLocation(far);
        View noData = activity.findViewById(R.id.no_data);
        TestSupport.waitFor(() -> noData.getVisibility() == View.VISIBLE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // The second fix carries an elapsed-realtime stamp ten minutes on, while the first fix's
        // stamp was never set.
        here.setElapsedRealtimeNanos(Duration.ofMinutes(10).toNanos());
        here.setLatitude(39.912);
        here.setLongitude(116.405);
        shadowOf(locations).simulateLocation(here);
        AdapterView<?> list = (AdapterView<?>) activity.findViewById(R.id.xlv_list);
        TestSupport.waitFor(() -> rows(list).contains("小樱"));
        assertEquals(View.GONE, noData.getVisibility());
        // Two users are listed with their distances, and a third seeded user stays out of the
        // list.
        assertTrue(rows(list).contains("\n阿宅 补番中 0.54km \n小樱 今天也要元气满满 0.81km \n") && !rows(list).contains("画师喵"));
        // The fix was sent to the server, which stored its longitude on the account.
        assertEquals("116.405", me.getString("lng"));

        activity.findViewById(R.id.iv_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sex_female).performClick();
        // Choosing female in the sex dialog reloads the list without the male user. The first data
        // row then opens uid 1.
        TestSupport.waitFor(() -> !rows(list).contains("阿宅"));
        list.performItemClick(null, 1, 1);
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("uid", 0));
    }

    @Test
    public void followPagesFillOnARefreshAfterNoneAndLoadAFailedPageAgain() throws Exception {
        int[] users = new int[13];
        for (int i = 0; i < 13; i++) {
            // The suffixes 10 to 22 give 13 distinct numbers, 13900000610 to 13900000622.
            users[i] = TestSupport.newUser("139000006" + (10 + i), "被关注" + i);
        }
        List<JSONObject> tags = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            // Each new tag copies tag 1's fields in insertion order, then takes a fresh id and its
            // own name.
            tags.add(store.insert("tags", new JSONObject(true).fluentPutAll(store.find("tags", "tag_id", 1))
                    .fluentPut("tag_id", store.nextId("tags", "tag_id")).fluentPut("tag_name", "标签" + i)));
        }
        TestSupport.newUser("13900000630", "翻页");
        try {
            AttentionActivity activity = Robolectric.buildActivity(AttentionActivity.class).setup().get();
            Fragment[] pages = {page(activity, R.id.vp_attent_result, 0), page(activity, R.id.vp_attent_result, 1)};
            View[] none = {pages[0].getView().findViewById(R.id.no_data), pages[1].getView().findViewById(R.id.no_data)};
            // The new account follows nothing yet, so both pages start on their no-data views.
            TestSupport.waitFor(() -> none[0].getVisibility() == View.VISIBLE && none[1].getVisibility() == View.VISIBLE);
            for (int uid : users) {
                TestSupport.call(r -> CommandHelper.followUser(aq, r, uid, null));
            }
            TestSupport.call(r -> CommandHelper.followTagList(aq, r, "1,2,3,4,5,6,7,8,9,10,11,12,13,"));
            String[] paths = {"/follow/userfollowlist", "/follow/tagfollowlist"};
            for (int i = 0; i < 2; i++) {
                XListView list = (XListView) list(pages[i], R.id.xlv_list);
                ((XListView.IXListViewListener) pages[i]).onRefresh();
                // 14 rows are 12 followed items plus header and footer. The first page holds 12 of
                // the 13, so the helper's next page has exactly one row to bring.
                TestSupport.waitFor(() -> list.getCount() == 14);
                failedPageLoadsAgainAndRetryStartsOver(pages[i], list, paths[i], () -> list.getFooterView().performClick());
            }
            assertEquals(View.GONE, none[1].getVisibility());
        } finally {
            // Removing the added tags keeps the other tests' tag lists as seeded.
            for (JSONObject tag : tags) {
                store.delete("tags", tag);
            }
        }
    }

    @Test
    public void collectionPagesFillOnARefreshAfterNoneAndLoadAFailedPageAgain() throws Exception {
        int me = TestSupport.newUser("13900000650", "翻收藏");
        List<JSONObject> posts = new ArrayList<>(store.findAll("posts", "post_id", 1));
        for (int i = 0; i < 12; i++) {
            posts.add(store.insert("posts", new JSONObject(true).fluentPutAll(posts.get(0))
                    .fluentPut("post_id", store.nextId("posts", "post_id")).fluentPut("uid", me).fluentPut("status", "O")));
        }
        try {
            CollectionActivity activity = Robolectric.buildActivity(CollectionActivity.class).setup().get();
            CollectPostFragment mine = (CollectPostFragment) page(activity, R.id.vp_attent_result, 0);
            CollectVideoFragment videos = (CollectVideoFragment) page(activity, R.id.vp_attent_result, 1);
            View[] none = {mine.getView().findViewById(R.id.no_data), videos.getView().findViewById(R.id.no_data)};
            TestSupport.waitFor(() -> none[0].getVisibility() == View.VISIBLE && none[1].getVisibility() == View.VISIBLE);
            for (JSONObject post : posts) {
                TestSupport.call(r -> CommandHelper.getCollect(aq, r, post.getString("post_id"), 1, 0));
            }
            for (JSONObject video : store.table("videos")) {
                TestSupport.call(r -> CommandHelper.getCollect(aq, r, video.getString("video_id"), 2, 0));
            }
            XListView list = (XListView) list(mine, R.id.xlv_list);
            AdapterView<?> grid = list(videos, R.id.fragment_wiki_content_gridview);
            mine.onRefresh();
            videos.onPullDownToRefresh(null);
            // The post list's 14 rows are 12 posts plus header and footer. The grid's 12 are
            // videos alone, since a grid has no header or footer.
            TestSupport.waitFor(() -> list.getCount() == 14 && grid.getCount() == 12);
            assertEquals(View.GONE, none[0].getVisibility());
            failedPageLoadsAgainAndRetryStartsOver(mine, list, "/post/mycollect", () -> list.getFooterView().performClick());
            // The grid has no footer, so its next page is asked for by pull-up, the same path a
            // user's swipe would take.
            failedPageLoadsAgainAndRetryStartsOver(videos, grid, "/post/mycollect", () -> videos.onPullUpToRefresh(null));
        } finally {
            // subList(1, 13) skips the seeded post 1 at index 0 and deletes only the 12 copies.
            for (JSONObject post : posts.subList(1, 13)) {
                store.delete("posts", post);
            }
        }
    }

    @Test
    public void myPostsShowRowsAfterNoDataAskAFailedPageAgainAndComeBackAtPageOne() throws Exception {
        int me = TestSupport.newUser("13900000608", "翻页");
        UserPostActivity activity = Robolectric.buildActivity(UserPostActivity.class).setup().get();
        activity.findViewById(R.id.tv_post_fail).performClick();
        PublishListFragment failed = (PublishListFragment) page(activity, R.id.vp_post, 2);
        AdapterView<?> list = list(failed, R.id.xlv_list);
        View noData = failed.getView().findViewById(R.id.no_data);
        TestSupport.waitFor(() -> noData.getVisibility() == View.VISIBLE);
        for (int i = 0; i < 13; i++) {
            // Ids 9300 to 9312 with status "N" put 13 posts on the failed page. Each row carries
            // the fields the list draws, including empty image and tag lists.
            store.insert("posts", new JSONObject().fluentPut("post_id", 9300 + i).fluentPut("uid", me).fluentPut("catalog_id", 1)
                    .fluentPut("title", "未过" + i).fluentPut("status", "N").fluentPut("image", new ArrayList<>())
                    .fluentPut("tags", new ArrayList<>()).fluentPut("good_count", 0).fluentPut("create_time", "2099-01-02 00:00:00"));
        }
        failed.onRefresh();
        // 2 + 12 means header, footer and a first page of 12 of the 13 posts.
        TestSupport.waitFor(() -> list.getCount() == 2 + 12);
        assertEquals(View.GONE, noData.getVisibility());

        TestSupport.failNext("/post/myposts");
        failed.onLoadMore();
        assertEquals(activity.getString(R.string.no_network_connection), toast());
        // The repeated load more asks again for the page that failed and brings the 13th post.
        failed.onLoadMore();
        TestSupport.waitFor(() -> list.getCount() == 2 + 13);

        activity.findViewById(R.id.tv_post_pass).performClick();
        // Leaving the tab and coming back reloads from page one, so the list drops back to 12
        // posts.
        activity.findViewById(R.id.tv_post_fail).performClick();
        TestSupport.waitFor(() -> list.getCount() == 2 + 12);
    }
}
