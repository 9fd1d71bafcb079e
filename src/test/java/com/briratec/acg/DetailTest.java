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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Post detail: content, author, likers, related posts, comments with emoji, images; a guest goes to log in. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    static <T extends Activity> T open(Class<T> type, String key, Object id) {
        server();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        intent.putExtra(key, id instanceof Integer ? (Integer) id : (String) id);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static DetailActivity detail(String id) throws InterruptedException {
        DetailActivity a = open(DetailActivity.class, "id", id);
        waitFor(() -> text(a, R.id.tv_information_title).length() > 0);
        return a;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Intent next(Activity a, Class<?> type) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void toast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static int image(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static void newUser(String mobile) throws InterruptedException {
        server();
        TestSupport.newUser(mobile, "用户" + mobile.substring(9));
        TestSupport.login(mobile);
    }

    /** The text view of a row of an adapter view. */
    static TextView row(AbsListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return (TextView) (id == 0 ? row : row.findViewById(id));
    }

    @Test
    public void detailShowsThePostAndOpensWhatItLinks() throws Exception {
        TestSupport.guest();
        DetailActivity a = detail("1");
        AbsListView comments = a.findViewById(R.id.listView_comment);
        waitFor(() -> comments.getCount() > 0);
        assertEquals("十月新番导视", text(a, R.id.ll_title_center));
        assertEquals("编辑部", text(a, R.id.tv_user_name));
        assertEquals("我也是", row(comments, 0, R.id.tv_content).getText().toString());
        AbsListView related = a.findViewById(R.id.listView);
        assertEquals("新手入坑指南", row(related, 0, 0).getText().toString());

        a.findViewById(R.id.ll_poster).performClick();
        assertEquals(4, next(a, HomepageActivity.class).getIntExtra("uid", 0));
        AbsListView likers = a.findViewById(R.id.gridView);
        likers.performItemClick(null, 0, 0);
        assertEquals(1, next(a, HomepageActivity.class).getIntExtra("uid", 0));

        WebView web = a.findViewById(R.id.webView_photo);
        shadowOf(web).getWebViewClient().onLoadResource(web, "http://api.service.example/files/post1.png");
        String js = shadowOf(web).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:") && js.contains("window.imagelistener.openImage(urls.join(\",\"), "));
        ((DetailActivity.JavascriptInterface) shadowOf(web).getJavascriptInterface("imagelistener"))
                .openImage("http://api.service.example/files/a.png,http://api.service.example/files/b.png", 1);
        ShowImageActivity show = Robolectric.buildActivity(ShowImageActivity.class, next(a, ShowImageActivity.class)).setup().get();
        ViewPager pager = show.findViewById(R.id.vp_image);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        pager.getChildAt(0).performClick();
        assertTrue(show.isFinishing());

        related.performItemClick(null, 0, 0);
        assertEquals("7", next(a, DetailActivity.class).getStringExtra("id"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void commentWithAnEmojiShowsInTheListAndTellsTheAuthor() throws Exception {
        server();
        int uid = TestSupport.newUser("13900000401", "评论君");
        TestSupport.login("13900000401");
        DetailActivity a = detail("3");
        EditText input = a.findViewById(R.id.et_text);
        a.findViewById(R.id.iv_send).performClick();
        assertEquals(a.getString(R.string.commment_is_not_null), ShadowToast.getTextOfLatestToast());

        input.setText("好看");
        a.findViewById(R.id.iv_change).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AbsListView) a.findViewById(R.id.gv_emoji)).performItemClick(null, 0, 0);
        assertEquals("好看[微笑]", input.getText().toString());
        a.findViewById(R.id.iv_send).performClick();
        AbsListView comments = a.findViewById(R.id.listView_comment);
        waitFor(() -> comments.getCount() == 1);
        assertEquals(a.getString(R.string.comment_succee), ShadowToast.getTextOfLatestToast());
        TextView content = row(comments, 0, R.id.tv_content);
        assertEquals("好看[微笑]", content.getText().toString());
        assertEquals(1, ((Spanned) content.getText()).getSpans(0, 6, ImageSpan.class).length);
        assertEquals(2, server().find("dynamics", "uid", uid).getIntValue("to_uid"));

        comments.performItemClick(null, 0, 0);
        assertEquals("@评论君", input.getHint().toString());
        input.setText("谢谢");
        a.findViewById(R.id.iv_send).performClick();
        waitFor(() -> comments.getCount() == 2);
        assertEquals(server().find("comments", "content", "好看[微笑]").get("id"),
                server().find("comments", "content", "谢谢").get("reply_id"));

        // a message in a user's guestbook tells that user
        TestSupport.call(r -> CommandHelper.addComment(new AQuery(a), r, "3", 2, "", "", "你好"));
        assertTrue(server().findAll("dynamics", "uid", uid).stream()
                .anyMatch(d -> d.getIntValue("type") == 3 && d.getIntValue("to_uid") == 3));
        TestSupport.guest();
    }

    @Test
    public void aGuestIsSentToLogInAndNothingReachesTheServer() throws Exception {
        TestSupport.guest();
        DetailActivity a = detail("3");
        ((EditText) a.findViewById(R.id.et_text)).setText("路过");
        int comments = server().findAll("comments", "topic_id", 3).size();
        for (int id : new int[]{R.id.iv_send, R.id.iv_like, R.id.iv_right}) {
            a.findViewById(id).performClick();
            next(a, LoginActivity.class);
        }
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(comments, server().findAll("comments", "topic_id", 3).size());
    }

    @Test
    public void likeCollectAndShareTheDetailAndTheTaskDialogOpensTheTasks() throws Exception {
        newUser("13900000402");
        DetailActivity a = detail("2");
        a.findViewById(R.id.iv_like).performClick();
        toast("点赞成功");
        assertEquals(R.drawable.ic_like_click, image(a, R.id.iv_like));
        FinshDialog done = (FinshDialog) ShadowDialog.getLatestDialog();
        assertTrue(done.isShowing());
        assertEquals("完成任务：点赞一次", ((TextView) done.findViewById(R.id.tv_finish_msg)).getText().toString());
        done.findViewById(R.id.bt_finish_task).performClick();
        next(a, UserTaskActivity.class);
        done.findViewById(R.id.bt_finish_cancel).performClick();
        assertTrue(!done.isShowing());
        a.findViewById(R.id.iv_like).performClick();
        assertEquals(a.getString(R.string.is_like), ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.iv_right).performClick();
        toast("收藏成功");
        assertEquals(R.drawable.ic_collect_posts, image(a, R.id.iv_right));
        a.findViewById(R.id.iv_right).performClick();
        toast("已取消收藏");
        assertEquals(R.drawable.ic_collect_post, image(a, R.id.iv_right));

        a.findViewById(R.id.iv_share).performClick();
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(share).clickOnItem(0);
        toast("分享成功");
        TextView task = done.findViewById(R.id.tv_finish_msg);
        waitFor(() -> done.isShowing() && task.getText().toString().equals("完成任务：分享一次"));
        TestSupport.guest();
    }

    @Test
    public void tagPageShowsItsPostsFollowsTheTagAndOpensAPostOrATag() throws Exception {
        newUser("13900000403");
        LableListDetailActivity a = open(LableListDetailActivity.class, "id", 1);
        waitFor(() -> text(a, R.id.tv_label).length() > 0);
        assertEquals("动画", text(a, R.id.ll_title_center));
        assertEquals("2 篇文章", text(a, R.id.tv_label_num));
        XListView list = a.findViewById(R.id.xlv_list);
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(2, rows.getCount());
        View first = rows.getView(0, null, list);
        assertEquals("十月新番导视", ((TextView) first.findViewById(R.id.tv_context)).getText().toString());

        first.findViewById(R.id.ll_like).performClick();
        toast("点赞成功");
        assertEquals("13", ((TextView) rows.getView(0, null, list).findViewById(R.id.tv_like_num)).getText().toString());

        a.findViewById(R.id.iv_att).performClick();
        toast("关注成功");
        assertEquals(R.drawable.is_attention, image(a, R.id.iv_att));
        a.findViewById(R.id.iv_att).performClick();
        toast("已取消关注");
        assertEquals(R.drawable.ic_attention, image(a, R.id.iv_att));

        list.getFooterView().performClick();
        toast(a.getString(R.string.no_more_data));
        assertEquals(2, rows.getCount());

        list.performItemClick(null, 1, 0);
        Intent post = next(a, DetailActivity.class);
        assertEquals("1", post.getStringExtra("id"));
        assertEquals("http://api.service.example/files/post1.png", post.getStringExtra("image"));
        ((ViewGroup) first.findViewById(R.id.fl_detail_tag)).getChildAt(0).findViewById(R.id.item_tag).performClick();
        assertEquals(1, next(a, LableListDetailActivity.class).getIntExtra("id", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        TestSupport.guest();
    }

    @Test
    public void tagPageMoreMenuFollowsTheAuthorAndCollectsThePost() throws Exception {
        newUser("13900000404");
        LableListDetailActivity a = open(LableListDetailActivity.class, "id", 6);
        XListView list = a.findViewById(R.id.xlv_list);
        waitFor(() -> list.getAdapter().getCount() > 2);
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        View row = rows.getView(0, null, list);
        row.findViewById(R.id.iv_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.more_follow), ((TextView) menu.findViewById(R.id.bt_more_attention)).getText().toString());
        menu.findViewById(R.id.bt_more_attention).performClick();
        toast("关注成功");
        menu.findViewById(R.id.bt_more_collect).performClick();
        toast("收藏成功");

        row.findViewById(R.id.iv_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.more_unfollow), ((TextView) menu.findViewById(R.id.bt_more_attention)).getText().toString());
        assertEquals(a.getString(R.string.more_uncollect), ((TextView) menu.findViewById(R.id.bt_more_collect)).getText().toString());
        TestSupport.guest();
    }
}
