/*
 * Robolectric tests that run MainActivity against the stub server and check what its tabs, title
 * bar, dialogs and back button do for guests and signed-in users. Each test first sets the sign-in
 * state through TestSupport (guest, login or newUser) and then calls start(), which destroys any
 * earlier activity and builds a fresh one. The helpers read that newest activity through main:
 * click reports the screen a tap opened, shown finds the visible tab fragment, dialog finds a
 * shown dialog by type, and idle runs the main looper. tearDown destroys the last activity and
 * returns to guest.
 */
package com.briratec.acg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.briratec.acg.activity.*;
import com.briratec.acg.download.DownloadService;
import com.briratec.acg.fragment.MainFragment;
import com.briratec.acg.fragment.UserFragment;
import com.briratec.acg.fragment.VideoFragment;
import com.briratec.acg.fragment.WikiListFragment;
import com.briratec.acg.model.FirstLoginModel;
import com.briratec.acg.view.FinshDialog;
import com.briratec.acg.view.FirstLoginDialog;
import com.briratec.acg.view.ShowNoLoginDialog;
import com.briratec.acg.view.hunk.PullToRefreshScrollView;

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

import java.time.Duration;

import stub.Store;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Kept so that both start() and tearDown can take the activity through pause, stop and
     * destroy; it is replaced on every start().
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * The previous activity is torn down first, and the server is started before setup(), so
     * requests sent while the activity is created and resumed reach it.
     */
    private MainActivity start() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        TestSupport.server();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // main is reassigned so that view, click and shown read the newest activity.
        return main = controller.get();
    }

    @After
    public void tearDown() {
        // Every test calls start(), so controller is set here; going back to guest clears the
        // static user and the cookie for the next test.
        controller.pause().stop().destroy();
        TestSupport.guest();
    }

    private View view(int id) {
        return main.findViewById(id);
    }

    /** Clicks the view and returns the screen it opened (null if none). */
    private String click(int id) {
        view(id).performClick();
        // getNextStartedActivity removes the intent it returns from the queue, so the next read
        // only sees activities started after this one.
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The tab's fragment shown in bottom_view; the others are hidden. */
    private Fragment shown() {
        Fragment top = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Fails once a second unhidden fragment turns up after one was already found; for
            // example, with fragments [A shown, B hidden, C shown] it fails at C.
            assertTrue("one tab shown", f.isHidden() || top == null);
            top = f.isHidden() ? top : f;
        }
        return top;
    }

    /** The last dialog of the type shown. */
    private static <T extends Dialog> T dialog(Class<T> type) {
        T last = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            last = type.isInstance(d) ? type.cast(d) : last;
        }
        return last;
    }

    /** Runs the main looper, with the frames that lay the views out. */
    private static void idle() {
        // Moves the looper clock forward 100 ms and runs the tasks posted up to then, such as a
        // committed fragment transaction.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void startShowsTheFeedTheAdvertAnUpdateAndAsksAGuestToLogIn() throws Exception {
        TestSupport.guest();
        Store store = TestSupport.server();
        // A version_code of 2 is stored so the app has a newer release to offer at startup.
        JSONObject newer = store.insert("app_versions", new JSONObject().fluentPut("version_code", 2)
                .fluentPut("version_name", "1.1").fluentPut("desc", "新功能").fluentPut("url", "http://api.service.example/files/acg-1.1.apk"));
        start();
        ShowNoLoginDialog dialog = dialog(ShowNoLoginDialog.class);
        try {
            TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals("发现新版本 v1.1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        } finally {
            store.delete("app_versions", newer);
        }
        assertTrue(shown() instanceof MainFragment);
        dialog.findViewById(R.id.bt_to_login).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.VISIBLE, view(R.id.rl_advert).getVisibility());
        view(R.id.tv_download).performClick();
        Intent download = shadowOf(main).getNextStartedActivity();
        // A null component means an implicit VIEW intent, which leaves the choice of browser to
        // the system.
        assertEquals("no stock browser here: the system picks one", null, download.getComponent());
        assertEquals("http://www.appvendor.example/momo", download.getDataString());
        // Five seconds of looper time pass without a tap, and by then the advert has hidden
        // itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, view(R.id.rl_advert).getVisibility());

        TestSupport.newUser("13900001100", "新人");
        start();
        // The same dialog object comes back, so the signed-in start showed no new prompt.
        assertEquals("no prompt for a user", dialog, dialog(ShowNoLoginDialog.class));
        view(R.id.iv_close).performClick();
        assertEquals(View.GONE, view(R.id.rl_advert).getVisibility());
        // the new user's welcome message is unread
        TestSupport.waitFor(() -> view(R.id.iv_message).getVisibility() == View.VISIBLE);

        TestSupport.guest();
        start();
        dialog = dialog(ShowNoLoginDialog.class);
        dialog.findViewById(R.id.bt_no_login_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancel only closes the prompt and starts nothing.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void tabsSwitchTheFragmentAndTheTitleTapTakesTheFeedUp() throws Exception {
        TestSupport.guest();
        start();
        click(R.id.tab_wiki);
        // Without idling, the tab's fragment transaction has not run and shown() would still
        // report the old tab.
        idle();
        assertTrue(shown() instanceof WikiListFragment);
        assertEquals("福利专区", ((TextView) view(R.id.iv_title)).getText().toString());
        click(R.id.tab_video);
        idle();
        assertTrue(shown() instanceof VideoFragment);
        click(R.id.iv_title);
        // A title tap on the video tab sends no broadcast.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        click(R.id.tab_user);
        idle();
        assertTrue(shown() instanceof UserFragment);
        // The search icon is INVISIBLE on the user tab, not GONE, and becomes VISIBLE again on the
        // feed tab.
        assertEquals(View.INVISIBLE, view(R.id.image_search).getVisibility());
        click(R.id.tab_found);
        idle();
        assertTrue(shown() instanceof MainFragment);
        assertEquals(View.VISIBLE, view(R.id.image_search).getVisibility());
        ListView feed = (ListView) shown().getView().findViewById(R.id.xlv_list);
        // The test waits for more than five rows so the list can scroll. The drag goes from y=250
        // to y=10, moving the finger up 240 px, so the first visible row moves past 0. A title tap
        // then brings it back to 0.
        TestSupport.waitFor(() -> feed.getCount() > 5);
        idle();
        TestSupport.drag(feed, 250, 10);
        assertTrue(feed.getFirstVisiblePosition() > 0);
        click(R.id.iv_title);
        idle();
        assertEquals(0, feed.getFirstVisiblePosition());

        ViewPager pager = (ViewPager) view(R.id.vp_main);
        click(R.id.tv_main2);
        // tv_main2 and tv_main1 select pager pages 1 and 0.
        assertEquals(1, pager.getCurrentItem());
        click(R.id.tv_main1);
        assertEquals(0, pager.getCurrentItem());

        controller.recreate();
        // recreate() replaces the activity, so main must point at the new one; after that the feed
        // tab is shown again.
        main = controller.get();
        idle();
        assertTrue(shown() instanceof MainFragment);
    }

    @Test
    public void videoTabOpensCollectsAndPagesTheVideos() throws Exception {
        Store store = TestSupport.server();
        TestSupport.newUser("13900001102", "看视频");
        start();
        click(R.id.tab_video);
        idle();
        View tab = shown().getView();
        GridView grid = (GridView) tab.findViewById(R.id.fragment_wiki_content_gridview);
        // A full first page holds 12 videos.
        TestSupport.waitFor(() -> grid.getCount() == 12);
        // Video 13 is the row the test expects at grid position 0; its view count is read before
        // the tap.
        JSONObject video = store.find("videos", "video_id", 13);
        int views = video.getIntValue("view_count");
        grid.performItemClick(null, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        // IS_COLLECT is 0 because the new user has not collected this video yet.
        assertEquals(0, intent.getIntExtra(WebViewActivity.IS_COLLECT, -1));
        // The tap also sends a view to the server, and the test waits until the row shows one more
        // than before.
        TestSupport.waitFor(() -> video.getIntValue("view_count") == views + 1);

        // The page is built from the same intent the grid sent, so it gets the title and
        // content_url of video 13.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("年度番剧盘点", ((TextView) page.findViewById(R.id.ll_title_center)).getText().toString());
        assertEquals(video.getString("content_url"), shadowOf((WebView) page.findViewById(R.id.wv_page)).getLastLoadedUrl());
        page.findViewById(R.id.ll_title_bar_right).performClick();
        TestSupport.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        ImageView collect = (ImageView) page.findViewById(R.id.iv_title_bar_right);
        // After the collect toast, the title-bar icon shows the collected drawable.
        assertEquals(R.drawable.ic_collect_posts, shadowOf(collect.getDrawable()).getCreatedFromResId());

        idle();
        PullToRefreshScrollView pull = (PullToRefreshScrollView) tab.findViewById(R.id.prsv_video);
        // The inner view is scrolled to its bottom first, so the upward drag from 400 to 100 pulls
        // up and loads page 2, which adds one video (13).
        pull.getRefreshableView().scrollTo(0, 100000);
        TestSupport.drag(pull, 400, 100);
        TestSupport.waitFor(() -> grid.getCount() == 13);
        pull.getRefreshableView().scrollTo(0, 0);
        // At the top, a downward drag from 10 to 300 refreshes and leaves page 1 alone (12).
        TestSupport.drag(pull, 10, 300);
        TestSupport.waitFor(() -> grid.getCount() == 12);
        grid.performItemClick(null, 0, 0);
        // The refreshed list now carries IS_COLLECT 1 for the collected video.
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra(WebViewActivity.IS_COLLECT, -1));

        TestSupport.guest();
        // A guest opening the same intent gets the login screen when tapping collect.
        page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        page.findViewById(R.id.ll_title_bar_right).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void userTabLeadsAGuestToLoginAndAUserToTheirPages() throws Exception {
        // entries and pages are parallel: the row at index i should open pages[i].
        int[] entries = {R.id.rl_head, R.id.rl_user_data, R.id.rl_user_article, R.id.rl_user_collect, R.id.rl_user_attent,
                R.id.rl_user_task, R.id.rl_user_title, R.id.rl_user_look, R.id.rl_user_setting};
        Class<?>[] pages = {HomepageActivity.class, UserInforActivity.class, UserPostActivity.class, CollectionActivity.class,
                AttentionActivity.class, UserTaskActivity.class, UserTitleActivity.class, LookAroundActivity.class, SettingActivity.class};
        TestSupport.guest();
        start();
        click(R.id.tab_user);
        idle();
        assertEquals(View.VISIBLE, view(R.id.ll_login).getVisibility());
        for (int i = 0; i < entries.length; i++) {
            // A guest is sent to login for the first eight rows; only settings (index 8) opens
            // directly.
            assertEquals(i < 8 ? LoginActivity.class.getName() : pages[i].getName(), click(entries[i]));
        }

        TestSupport.login("13800000002");
        start();
        click(R.id.tab_user);
        idle();
        assertEquals(View.VISIBLE, view(R.id.rl_user).getVisibility());
        assertEquals("阿宅", ((TextView) view(R.id.tv_user_name)).getText().toString());
        for (int i = 0; i < entries.length; i++) {
            assertEquals(pages[i].getName(), click(entries[i]));
        }
        view(R.id.rl_head).performClick();
        Intent homepage = shadowOf(main).getNextStartedActivity();
        // The homepage intent carries the seed user's uid (2) and nickname.
        assertEquals(2, homepage.getIntExtra("uid", 0));
        assertEquals("阿宅", homepage.getStringExtra("name"));
    }

    @Test
    public void titleBarOpensSearchPublishAndMessagesOrLogin() throws Exception {
        TestSupport.guest();
        start();
        assertEquals(SearchActivity.class.getName(), click(R.id.image_search));
        // Publish and messages send a guest to login, while search opens for anyone.
        assertEquals(LoginActivity.class.getName(), click(R.id.tab_rb_mian2));
        assertEquals(LoginActivity.class.getName(), click(R.id.layout_left));

        TestSupport.login("13800000002");
        start();
        assertEquals(PublishActivity.class.getName(), click(R.id.tab_rb_mian2));
        assertEquals(MessageActivity.class.getName(), click(R.id.layout_left));
        // The seed user has no unread message, so the badge stays GONE.
        assertEquals(View.GONE, view(R.id.iv_message).getVisibility());
    }

    @Test
    public void aNewUserIsAskedForTagsAllChosen() throws Exception {
        TestSupport.newUser("13900001103", "选标签");
        start();
        ActivityManager.getInstance().boardCast(28, 0);
        idle();
        // Broadcast 28 with 0 shows no tag dialog; with 1 the dialog appears.
        assertEquals(null, dialog(FirstLoginDialog.class));
        ActivityManager.getInstance().boardCast(28, 1);
        TestSupport.waitFor(() -> dialog(FirstLoginDialog.class) != null);
        Dialog dialog = dialog(FirstLoginDialog.class);
        assertTrue(dialog.isShowing());
        GridView tags = (GridView) dialog.findViewById(R.id.gv_first_login);
        assertTrue(tags.getCount() > 0);
        for (int i = 0; i < tags.getCount(); i++) {
            // Each tag the new user is offered comes selected (1).
            assertEquals(1, ((FirstLoginModel) tags.getItemAtPosition(i)).getIsSeleted());
        }
    }

    @Test
    public void taskDoneShowsItsTextRereadsTheUserAndOpensTheTasks() throws Exception {
        TestSupport.newUser("13900001101", "做任务");
        start();
        // The server's exp is set to 5 before broadcast 355. The dialog shows the message and exp,
        // and the app reloads the user until its exp reads "5".
        TestSupport.server().find("users", "mobile", "13900001101").put("exp", 5);
        ActivityManager.getInstance().boardCast(355, "5", "完成任务：每日签到");
        Dialog dialog = dialog(FinshDialog.class);
        assertTrue(dialog.isShowing());
        assertEquals("完成任务：每日签到", ((TextView) dialog.findViewById(R.id.tv_finish_msg)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.tv_finish_exp)).getText().toString().contains("5"));
        TestSupport.waitFor(() -> "5".equals(BaseApplication.userModel.getExp()));
        // The button closes the dialog and opens the task screen.
        dialog.findViewById(R.id.bt_finish_task).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(UserTaskActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backTwiceWithinTwoSecondsExitsAndPausesDownloads() throws Exception {
        TestSupport.guest();
        start();
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // The 2.1 s sleep runs past the two-second window, so the second press only shows the
        // toast again. The third press comes within the window and finishes the activity.
        Thread.sleep(2100);
        main.onBackPressed();
        assertFalse("a slow second press only shows the toast again", main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        Intent pause = shadowOf(main).getNextStartedService();
        // On exit the app starts DownloadService with download_operation 106. Running that command
        // makes the service stop itself.
        assertEquals(106, pause.getIntExtra("download_operation", 0));
        DownloadService service = Robolectric.buildService(DownloadService.class, pause).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void videoTabRetriesPageOneAndPullsUpTheSamePageAfterAFailedPullUp() throws Exception {
        TestSupport.guest();
        start();
        click(R.id.tab_video);
        idle();
        VideoFragment videos = (VideoFragment) shown();
        GridView grid = (GridView) videos.getView().findViewById(R.id.fragment_wiki_content_gridview);
        View error = videos.getView().findViewById(R.id.rl_error);
        TestSupport.waitFor(() -> grid.getCount() == 12);
        // The next request to /post/gaoneng fails, so the pull-up shows the error view. Retry then
        // reloads page 1 on its own, which gives 12 items, not 24.
        TestSupport.failNext("/post/gaoneng");
        videos.onPullUpToRefresh(null);
        TestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE);
        error.findViewById(R.id.tv_error_refresh).performClick();
        TestSupport.waitFor(() -> error.getVisibility() == View.GONE);
        assertEquals("the retry shows page 1 alone", 12, grid.getCount());

        TestSupport.failNext("/post/gaoneng");
        videos.onPullUpToRefresh(null);
        TestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE);
        // After a failed pull-up, the next pull-up asks for the same page again, which adds its
        // one video and gives 13.
        videos.onPullUpToRefresh(null);
        TestSupport.waitFor(() -> grid.getCount() == 13);
    }
}
