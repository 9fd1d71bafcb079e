/*
 * Drives DetailActivity and LableListDetailActivity under Robolectric against the store from
 * TestSupport.server(). Each test checks what the screen shows, which activity a click starts,
 * which toasts and dialogs appear and which rows reach the store. Screens start through launch,
 * which keeps each controller so tearDown can take it down. Data arrives asynchronously, so checks
 * wait on visible state with waitFor. On the success path, every test that makes a user with
 * newUser calls TestSupport.guest() before returning.
 */
package com.briratec.acg;

import static com.briratec.acg.TestSupport.server;
import static com.briratec.acg.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.androidquery.AQuery;
import com.briratec.acg.activity.DetailActivity;
import com.briratec.acg.activity.HomepageActivity;
import com.briratec.acg.activity.LableListDetailActivity;
import com.briratec.acg.activity.LoginActivity;
import com.briratec.acg.activity.ShowImageActivity;
import com.briratec.acg.activity.UserTaskActivity;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.view.FinshDialog;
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

/** Post detail (content, likers, related posts, comments with emoji, images, like, collect, share) and tag page. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    /** Launched screens, destroyed after the test so they leave the app-wide broadcasts. */
    private final List<ActivityController<?>> launched = new ArrayList<>();

    @After
    public void tearDown() {
        // Each controller goes through pause, stop and destroy in that order, the same sequence an
        // activity follows when it leaves the screen.
        launched.forEach(c -> c.pause().stop().destroy());
    }

    <T extends Activity> T launch(Class<T> type, Intent intent) {
        // Robolectric's setup() runs create, start, resume and visible, so the activity is on show
        // when it is returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        launched.add(controller);
        return controller.get();
    }

    <T extends Activity> T open(Class<T> type, String key, Object id) {
        // The result of server() is dropped; only the call itself is needed before the intent is
        // built.
        server();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // The extra keeps the type the caller passes: "9999" goes in as a String for
        // DetailActivity, 1 as an int for LableListDetailActivity. Any id that is neither Integer
        // nor String fails the String cast.
        return launch(type, id instanceof Integer ? intent.putExtra(key, (Integer) id) : intent.putExtra(key, (String) id));
    }

    DetailActivity detail(String id) throws InterruptedException {
        DetailActivity a = open(DetailActivity.class, "id", id);
        // Returns only once the title has text, meaning the post has loaded. The failure test at
        // the end opens the screen directly because its title never fills.
        waitFor(() -> text(a.findViewById(R.id.tv_information_title)).length() > 0);
        return a;
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static Intent next(Activity a, Class<?> type) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so successive next
        // calls check started activities in the order they were started.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void toast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static int image(Activity a, int id) {
        // Gives the resource id the ImageView's drawable was built from, so tests can compare it
        // with R.drawable ids.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** A text of a row of an adapter view. */
    static String row(AbsListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        // A fresh row is built with no convertView. An id of 0 means the row itself is the
        // TextView, as in the related-posts list.
        return text(id == 0 ? row : row.findViewById(id));
    }

    @Test
    public void detailShowsThePostAndOpensWhatItLinks() throws Exception {
        // The post is viewed as a guest, so nothing here depends on a signed-in user.
        TestSupport.guest();
        DetailActivity a = detail("1");
        AbsListView comments = a.findViewById(R.id.listView_comment);
        // Comments arrive apart from the title, so they get their own wait.
        waitFor(() -> comments.getCount() > 0);
        assertEquals("十月新番导视", text(a.findViewById(R.id.ll_title_center)));
        assertEquals("编辑部", text(a.findViewById(R.id.tv_user_name)));
        assertEquals("我也是", row(comments, 0, R.id.tv_content));
        AbsListView related = a.findViewById(R.id.listView);
        assertEquals("新手入坑指南", row(related, 0, 0));

        a.findViewById(R.id.ll_poster).performClick();
        // The poster header opens the author's homepage, with uid 4 for this post.
        assertEquals(4, next(a, HomepageActivity.class).getIntExtra("uid", 0));
        AbsListView likers = a.findViewById(R.id.gridView);
        likers.performItemClick(null, 0, 0);
        assertEquals(1, next(a, HomepageActivity.class).getIntExtra("uid", 0));
        ((AbsListView) a.findViewById(R.id.gv_rec)).performItemClick(null, 0, 0);
        assertEquals(1, next(a, LableListDetailActivity.class).getIntExtra("id", 0));

        WebView web = a.findViewById(R.id.webView_photo);
        // Reporting a loaded image resource makes the page inject script that joins the image URLs
        // and hands them to the imagelistener bridge.
        shadowOf(web).getWebViewClient().onLoadResource(web, "http://api.service.example/files/post1.png");
        String js = shadowOf(web).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:") && js.contains("window.imagelistener.openImage(urls.join(\",\"), "));
        // a link in the post opens in the browser, not in the page beside the image bridge
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.com/a.html"));
        Intent link = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.example.com/a.html", link.getDataString());
        // The last loaded URL is still the injected script, so the WebView did not load the link
        // itself.
        assertEquals(js, shadowOf(web).getLastLoadedUrl());
        ((DetailActivity.JavascriptInterface) shadowOf(web).getJavascriptInterface("imagelistener"))
                .openImage("http://api.service.example/a.png,http://api.service.example/b.png", 1);
        // openImage got two comma-joined URLs and index 1, so the viewer should have two pages and
        // open on the second.
        ShowImageActivity show = launch(ShowImageActivity.class, next(a, ShowImageActivity.class));
        ViewPager pager = show.findViewById(R.id.vp_image);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Tapping a page closes the viewer.
        pager.getChildAt(0).performClick();
        assertTrue(show.isFinishing());

        related.performItemClick(null, 0, 0);
        assertEquals("7", next(a, DetailActivity.class).getStringExtra("id"));
        // A related post opens in a new DetailActivity, and the current one finishes instead of
        // stacking.
        assertTrue(a.isFinishing());
    }

    @Test
    public void commentWithAnEmojiShowsInTheListAndTellsTheAuthor() throws Exception {
        int uid = TestSupport.newUser("13900000401", "评论君");
        DetailActivity a = detail("3");
        EditText input = a.findViewById(R.id.et_text);
        // With the input empty, send only shows a toast.
        a.findViewById(R.id.iv_send).performClick();
        assertEquals(a.getString(R.string.commment_is_not_null), ShadowToast.getTextOfLatestToast());

        input.setText("好看");
        a.findViewById(R.id.iv_change).performClick();
        // iv_change shows the emoji grid; idling the main looper lets that take effect before an
        // item is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((AbsListView) a.findViewById(R.id.gv_emoji)).performItemClick(null, 0, 0);
        // The first emoji is appended to the input as its text token.
        assertEquals("好看[微笑]", input.getText().toString());
        a.findViewById(R.id.iv_send).performClick();
        AbsListView comments = a.findViewById(R.id.listView_comment);
        waitFor(() -> comments.getCount() == 1);
        assertEquals(a.getString(R.string.comment_succee), ShadowToast.getTextOfLatestToast());
        TextView content = comments.getAdapter().getView(0, null, comments).findViewById(R.id.tv_content);
        assertEquals("好看[微笑]", text(content));
        // "好看[微笑]" is six characters, so a span range of 0 to 6 covers all of it. Exactly one
        // ImageSpan means the token is drawn as one picture.
        assertEquals(1, ((Spanned) content.getText()).getSpans(0, 6, ImageSpan.class).length);
        // The commenter's dynamics row points at uid 2, the author who is told about the comment.
        assertEquals(2, server().find("dynamics", "uid", uid).getIntValue("to_uid"));

        comments.performItemClick(null, 0, 0);
        // Clicking a comment switches the input to a reply addressed to that comment's writer.
        assertEquals("@评论君", input.getHint().toString());
        input.setText("谢谢");
        a.findViewById(R.id.iv_send).performClick();
        waitFor(() -> comments.getCount() == 2);
        // The reply is stored with reply_id set to the id of the comment it answers.
        assertEquals(server().find("comments", "content", "好看[微笑]").get("id"),
                server().find("comments", "content", "谢谢").get("reply_id"));

        // a message in a user's guestbook tells that user
        TestSupport.call(r -> CommandHelper.addComment(new AQuery(a), r, "3", 2, "", "", "你好"));
        // The check scans all of this user's dynamics rows, since the post comment above added one
        // too.
        assertTrue(server().findAll("dynamics", "uid", uid).stream()
                .anyMatch(d -> d.getIntValue("type") == 3 && d.getIntValue("to_uid") == 3));
        TestSupport.guest();
    }

    @Test
    public void aGuestIsSentToLogInAndNothingReachesTheServer() throws Exception {
        TestSupport.guest();
        DetailActivity a = detail("3");
        ((EditText) a.findViewById(R.id.et_text)).setText("路过");
        // Comment count for post 3 before the guest's clicks.
        int comments = server().findAll("comments", "topic_id", 3).size();
        // Send, like and collect each send a guest to LoginActivity, and next checks each click's
        // intent in turn.
        for (int id : new int[]{R.id.iv_send, R.id.iv_like, R.id.iv_right}) {
            a.findViewById(id).performClick();
            next(a, LoginActivity.class);
        }
        // The sleep and idle give any request that did go out time to finish and run its callback,
        // so an unchanged count means nothing was stored.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(comments, server().findAll("comments", "topic_id", 3).size());
    }

    @Test
    public void likeCollectAndShareTheDetailAndTheTaskDialogOpensTheTasks() throws Exception {
        TestSupport.newUser("13900000402", "用户");
        DetailActivity a = detail("2");
        a.findViewById(R.id.iv_like).performClick();
        toast("点赞成功");
        assertEquals(R.drawable.ic_like_click, image(a, R.id.iv_like));
        // The like also completes a task, shown in a FinshDialog that is kept as done and checked
        // again after sharing.
        FinshDialog done = (FinshDialog) ShadowDialog.getLatestDialog();
        assertTrue(done.isShowing());
        assertEquals("完成任务：点赞一次", text(done.findViewById(R.id.tv_finish_msg)));
        done.findViewById(R.id.bt_finish_task).performClick();
        // The dialog's task button opens the task list.
        next(a, UserTaskActivity.class);
        done.findViewById(R.id.bt_finish_cancel).performClick();
        assertTrue(!done.isShowing());
        // A second like on the same post only shows the already-liked toast.
        a.findViewById(R.id.iv_like).performClick();
        assertEquals(a.getString(R.string.is_like), ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.iv_right).performClick();
        toast("收藏成功");
        assertEquals(R.drawable.ic_collect_posts, image(a, R.id.iv_right));
        a.findViewById(R.id.iv_right).performClick();
        toast("已取消收藏");
        assertEquals(R.drawable.ic_collect_post, image(a, R.id.iv_right));
        // a collect that fails (CommandHelper's network error) leaves the buttons free
        TestSupport.failNext("/post/collect");
        a.findViewById(R.id.iv_right).performClick();
        // Waits until the latest dialog has closed, which is when the failed collect has ended.
        // The next click then succeeds, showing the failure left the button usable.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        a.findViewById(R.id.iv_right).performClick();
        toast("收藏成功");

        a.findViewById(R.id.iv_share).performClick();
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 is the first share target in the list dialog.
        shadowOf(share).clickOnItem(0);
        toast("分享成功");
        // The same dialog object shows again, now with the share task message.
        waitFor(() -> done.isShowing() && text(done.findViewById(R.id.tv_finish_msg)).equals("完成任务：分享一次"));
        TestSupport.guest();
    }

    @Test
    public void tagPageShowsItsPostsFollowsTheTagAndOpensAPostOrATag() throws Exception {
        TestSupport.newUser("13900000403", "用户");
        LableListDetailActivity a = open(LableListDetailActivity.class, "id", 1);
        // The label text fills once the tag's data has loaded.
        waitFor(() -> text(a.findViewById(R.id.tv_label)).length() > 0);
        assertEquals("动画", text(a.findViewById(R.id.ll_title_center)));
        assertEquals("2 篇文章", text(a.findViewById(R.id.tv_label_num)));
        XListView list = a.findViewById(R.id.xlv_list);
        // XListView wraps its adapter with header and footer views. Reading the wrapped adapter
        // gives data rows only, for example 2 here, not 2 plus the extras.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(2, rows.getCount());
        View first = rows.getView(0, null, list);
        assertEquals("十月新番导视", text(first.findViewById(R.id.tv_context)));

        int likes = Integer.parseInt(text(first.findViewById(R.id.tv_like_num)));
        first.findViewById(R.id.ll_like).performClick();
        toast("点赞成功");
        // A fresh row view is built because first still shows the old count; the like has raised
        // the count in the data.
        assertEquals(likes + 1 + "", text(rows.getView(0, null, list).findViewById(R.id.tv_like_num)));

        a.findViewById(R.id.iv_att).performClick();
        toast("关注成功");
        assertEquals(R.drawable.is_attention, image(a, R.id.iv_att));
        a.findViewById(R.id.iv_att).performClick();
        toast("已取消关注");
        assertEquals(R.drawable.ic_attention, image(a, R.id.iv_att));

        // The footer asks for the next page. Both posts already show, so the no-more-data toast
        // appears and the count stays at 2.
        list.getFooterView().performClick();
        toast(a.getString(R.string.no_more_data));
        assertEquals(2, rows.getCount());

        // Position 1 is the first data row because the header sits at position 0, so this opens
        // post 1 together with its first image.
        list.performItemClick(null, 1, 0);
        Intent post = next(a, DetailActivity.class);
        assertEquals("1", post.getStringExtra("id"));
        assertEquals("http://api.service.example/files/post1.png", post.getStringExtra("image"));
        ((ViewGroup) first.findViewById(R.id.fl_detail_tag)).getChildAt(0).findViewById(R.id.item_tag).performClick();
        assertEquals(1, next(a, LableListDetailActivity.class).getIntExtra("id", 0));
        // Idling lets the tag chip's click finish this tag page after it starts the new one.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        TestSupport.guest();
    }

    @Test
    public void tagPageNextPageAppendsTheMoreMenuFollowsCollectsAndReportsAndARefreshStartsOver() throws Exception {
        int uid = TestSupport.newUser("13900000404", "用户");
        Store store = server();
        List<JSONObject> added = new ArrayList<>();
        // Adds 12 posts under tag 6. Post i is timed at second 10+i, so 声优11 is newest and shows
        // first. With the tag's existing post that makes 13, one more than the first page holds.
        for (int i = 0; i < 12; i++) {
            added.add(store.insert("posts", new JSONObject().fluentPut("post_id", 9400 + i).fluentPut("uid", 4)
                    .fluentPut("title", "声优" + i).fluentPut("status", "Y").fluentPut("image", new ArrayList<>())
                    .fluentPut("tags", JSON.parseArray("[{\"tag_id\":6,\"tag_name\":\"声优\"}]"))
                    .fluentPut("good_count", 0).fluentPut("create_time", "2099-02-01 00:00:" + (10 + i))));
        }
        // The finally block deletes the added posts, so later tests see the tag as before.
        try {
            LableListDetailActivity a = open(LableListDetailActivity.class, "id", 6);
            XListView list = a.findViewById(R.id.xlv_list);
            ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            // The first page holds 12 rows, and the footer click brings the 13th.
            waitFor(() -> rows.getCount() == 12);
            list.getFooterView().performClick();
            waitFor(() -> rows.getCount() == 13);
            View row = rows.getView(12, null, list);
            assertEquals("声优名鉴", text(row.findViewById(R.id.tv_context)));
            // The older post, 声优名鉴, ends up on the second page as row 12.
            assertEquals("声优11", text(rows.getView(0, null, list).findViewById(R.id.tv_context)));

            row.findViewById(R.id.iv_more).performClick();
            // Idling lets the more menu show before its buttons are read.
            shadowOf(Looper.getMainLooper()).idle();
            Dialog menu = ShadowDialog.getLatestDialog();
            assertEquals(a.getString(R.string.more_follow), text(menu.findViewById(R.id.bt_more_attention)));
            menu.findViewById(R.id.bt_more_attention).performClick();
            toast("关注成功");
            menu.findViewById(R.id.bt_more_collect).performClick();
            toast("收藏成功");
            row.findViewById(R.id.iv_more).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Reopened on the same row, the menu reuses its dialog, now labelled to undo the
            // follow and the collect.
            assertEquals(a.getString(R.string.more_unfollow), text(menu.findViewById(R.id.bt_more_attention)));
            assertEquals(a.getString(R.string.more_uncollect), text(menu.findViewById(R.id.bt_more_collect)));
            menu.findViewById(R.id.bt_more_report2).performClick();
            toast("感谢您的反馈");
            // The report is stored against post 8, the post in row 12.
            assertEquals("8", store.find("questions", "uid", uid).getString("post_id"));

            // a refresh after a next page failed (CommandHelper's network error) starts from page 1
            TestSupport.failNext("/tag/news20");
            // The failed next page shows the error view. Its refresh reloads from page 1, so the
            // list holds 12 rows, not 13.
            list.getFooterView().performClick();
            waitFor(() -> a.findViewById(R.id.tv_error_refresh).isShown());
            a.findViewById(R.id.tv_error_refresh).performClick();
            waitFor(() -> !a.findViewById(R.id.ll_loading).isShown());
            assertEquals(12, rows.getCount());
        } finally {
            added.forEach(post -> store.delete("posts", post));
            TestSupport.guest();
        }
    }

    @Test
    public void aPostThatFailsToLoadLeavesItsButtonsIdle() throws Exception {
        TestSupport.newUser("13900000405", "用户");
        // A post id that fails to load leaves the screen on its error layout.
        DetailActivity a = open(DetailActivity.class, "id", "9999");
        waitFor(() -> a.findViewById(R.id.rl_error).isShown());
        for (int id : new int[]{R.id.iv_like, R.id.iv_share, R.id.iv_send, R.id.iv_right, R.id.ll_poster}) {
            a.findViewById(id).performClick();
        }
        // With no post loaded, none of the buttons starts any activity, not even LoginActivity or
        // a homepage.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        TestSupport.guest();
    }
}
