package com.briratec.acg;

import static com.briratec.acg.TestSupport.server;
import static com.briratec.acg.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.briratec.acg.activity.DetailActivity;
import com.briratec.acg.activity.HomepageActivity;
import com.briratec.acg.activity.LoginActivity;
import com.briratec.acg.activity.ShowImageActivity;
import com.briratec.acg.util.CommandHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
}
