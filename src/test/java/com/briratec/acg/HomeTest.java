/*
 * Runs HomepageActivity and the screens reached from it against the store from
 * TestSupport.server(): the photo wall, the guestbook writer, and other users' fans, follows and
 * posts lists. Each test first logs in with a fixed number through TestSupport.login or makes
 * fresh users with TestSupport.newUser. Loading is asynchronous, so checks wait on visible state
 * with TestSupport.waitFor. A child screen's result goes back to its parent through receiveResult,
 * with the same intent that started the child.
 */
package com.briratec.acg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.androidquery.AQuery;
import com.briratec.acg.activity.DetailActivity;
import com.briratec.acg.activity.HomepageActivity;
import com.briratec.acg.activity.MessagePostActivity;
import com.briratec.acg.activity.OtherUserAttentActivity;
import com.briratec.acg.activity.OtherUserFansActivity;
import com.briratec.acg.activity.OtherUserPostActivity;
import com.briratec.acg.activity.PhotoWallActivity;
import com.briratec.acg.activity.ShowImageActivity;
import com.briratec.acg.activity.WebViewActivity;
import com.briratec.acg.view.XListView;
import com.briratec.acg.util.CommandHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private final AQuery aq = new AQuery(RuntimeEnvironment.getApplication());

    /**
     * Tabs as used here: 0 shows the photo grid, 1 the posts list, 2 the titles list and 3 the
     * guestbook. The name extra is left empty.
     */
    private static Activity homepage(int uid, int tab) {
        return Robolectric.buildActivity(HomepageActivity.class,
                new Intent().putExtra("uid", uid).putExtra("name", "").putExtra("tab", tab)).setup().get();
    }

    private static int rows(Activity activity, int id) {
        Adapter adapter = ((AdapterView<?>) activity.findViewById(id)).getAdapter();
        // Counts only data rows. For a list with a header and footer this unwraps the
        // HeaderViewListAdapter, so one message counts as 1 rather than 3.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount() : adapter.getCount();
    }

    private static <T extends View> T view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The file holds just the UTF-8 bytes of text, so the upload can be read back and compared
     * later.
     */
    private static File picture(String text) throws Exception {
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file;
    }

    @Test
    public void privateHomepageSaysSoToOthersAndItsHeaderOpensNothing() throws Exception {
        // The viewer logs in as a fixed user, while uid 2's homepage is set to private.
        TestSupport.login("13800000001");
        Activity page = homepage(2, 0);
        TextView tip = (TextView) page.findViewById(R.id.tv_data);
        TestSupport.waitFor(() -> tip.isShown());
        assertEquals("对方设置了隐私，暂时看不到", tip.getText().toString());
        assertEquals("", ((TextView) page.findViewById(R.id.tv_name)).getText().toString());
        for (int id : new int[]{R.id.iv_face, R.id.ll_post, R.id.ll_fans, R.id.ll_attent}) {
            page.findViewById(id).performClick();
        }
        // Face, posts, fans and follows taps start nothing on a private page.
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void photoAddedOnTheWallShowsOnTheHomepageAndIsGoneAfterDeleting() throws Exception {
        int uid = TestSupport.newUser("13900000701", "墙主");
        Activity page = homepage(uid, 0);
        TestSupport.waitFor(() -> ((TextView) page.findViewById(R.id.tv_data)).isShown());
        // The add-photo button shows only on the viewer's own page; the header test finds it
        // hidden on someone else's.
        assertTrue(page.findViewById(R.id.iv_right).isShown());
        page.findViewById(R.id.iv_right).performClick();
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals(PhotoWallActivity.class.getName(), open.getComponent().getClassName());

        Activity wall = Robolectric.buildActivity(PhotoWallActivity.class, open).setup().get();
        wall.findViewById(R.id.ll_title_bar_right).performClick();
        Intent pick = shadowOf(wall).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returns the picked file as the result of the pick intent. That triggers the upload,
        // which yields one grid row and sets RESULT_OK on the wall.
        shadowOf(wall).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("WALL"))));
        TestSupport.waitFor(() -> rows(wall, R.id.gv_photo) == 1);
        assertEquals(Activity.RESULT_OK, shadowOf(wall).getResultCode());
        String image = TestSupport.server().find("photos", "uid", uid).getString("image");
        // Fetches the stored image URL and reads its first token, proving the uploaded bytes were
        // the file's "WALL".
        assertEquals("WALL", new Scanner(new URL(image).openStream()).next());

        // Passing the wall's result back makes the homepage reload its photo grid.
        shadowOf(page).receiveResult(open, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> rows(page, R.id.mgv_photo) == 1);

        AdapterView<?> grid = (AdapterView<?>) wall.findViewById(R.id.gv_photo);
        // getChildAt(0) needs the grid to have laid out its row. The click asks for confirmation,
        // and the positive button deletes the photo.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> rows(wall, R.id.gv_photo) == 0);
        assertTrue(wall.findViewById(R.id.no_data).isShown());
    }
    @Test
    public void headerShowsTheUserFollowTogglesAndOpensItsLists() throws Exception {
        int owner = TestSupport.newUser("13900000702", "主人");
        TestSupport.newUser("13900000703", "访客");
        // The visitor is made after the owner, and the page then acts as seen by another user: the
        // follow button shows and iv_right is hidden.
        Activity page = homepage(owner, 0);
        TestSupport.waitFor(() -> text(page, R.id.tv_name).equals("主人"));
        assertEquals("Lv.1", text(page, R.id.tv_leve));
        assertEquals("0", text(page, R.id.tv_fans_num));
        assertEquals("+关注", text(page, R.id.tv_attent));
        assertFalse(page.findViewById(R.id.iv_right).isShown());
        // Each tap flips the follow state, and the button text follows the server's answer.
        page.findViewById(R.id.tv_attent).performClick();
        TestSupport.waitFor(() -> text(page, R.id.tv_attent).equals("已关注"));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.tv_attent).performClick();
        TestSupport.waitFor(() -> text(page, R.id.tv_attent).equals("+关注"));

        page.findViewById(R.id.iv_face).performClick();
        assertEquals(ShowImageActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        page.findViewById(R.id.ll_fans).performClick();
        Intent fans = shadowOf(page).getNextStartedActivity();
        assertEquals(OtherUserFansActivity.class.getName(), fans.getComponent().getClassName());
        // The fans list gets uid as a String, while the homepage itself takes an int extra.
        assertEquals(String.valueOf(owner), fans.getStringExtra("uid"));
        assertEquals("主人", fans.getStringExtra("name"));
    }

    @Test
    public void postsTabListsTheUsersPostsAndOpensOne() throws Exception {
        TestSupport.login("13800000003");
        Activity page = homepage(4, 0);
        ((TabHost) page.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // The posts list is checked for null first because it exists only after the tab content
        // appears.
        TestSupport.waitFor(() -> page.findViewById(R.id.mlv_list) != null && rows(page, R.id.mlv_list) == 3);
        ListView list = view(page, R.id.mlv_list);
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
        // From the homepage's posts tab a row opens WebViewActivity with a URL for post 8;
        // OtherUserPostActivity opens DetailActivity for the same post.
        assertEquals("http://api.service.example/post2/view?id=8", open.getStringExtra(WebViewActivity.DETAIL_URL));
    }

    @Test
    public void titlesTabListsTheTitlesTheUserHolds() throws Exception {
        TestSupport.login("13800000003");
        Activity page = homepage(1, 2);
        TestSupport.waitFor(() -> page.findViewById(R.id.mlv_list) != null && rows(page, R.id.mlv_list) == 2);
        // getChildAt(0) reads the first laid-out row, the first title uid 1 holds.
        assertEquals("萌新", ((TextView) ((ListView) view(page, R.id.mlv_list)).getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void guestbookMessageWrittenToTheUserShowsInTheList() throws Exception {
        int owner = TestSupport.newUser("13900000707", "留言板");
        TestSupport.newUser("13900000708", "来客");
        Activity page = homepage(owner, 3);
        TestSupport.waitFor(() -> page.findViewById(R.id.bt_send_message).isShown());
        // An empty guestbook shows this text instead of rows.
        assertEquals("还没有人留言", text(page, R.id.tv_data));
        page.findViewById(R.id.bt_send_message).performClick();
        Intent write = shadowOf(page).getNextStartedActivity();
        assertEquals(owner, write.getIntExtra("uid", 0));

        Activity post = Robolectric.buildActivity(MessagePostActivity.class, write).setup().get();
        post.findViewById(R.id.ll_title_bar_right).performClick();
        // Sending with no text only shows a toast, and the screen stays open.
        assertEquals("留言内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) view(post, R.id.et_message)).setText("你好呀");
        post.findViewById(R.id.ll_title_bar_right).performClick();
        TestSupport.waitFor(post::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());

        // The writer's OK result makes the homepage reload the guestbook.
        shadowOf(page).receiveResult(write, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> rows(page, R.id.mlv_list) == 1);
        ListView list = view(page, R.id.mlv_list);
        // Position 1 on the list's own adapter is the first message, because the header holds
        // position 0.
        assertEquals("你好呀", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void guestbookLoadsTheNextPageOnPullUpAndShowsTheFirstAgainWithANewMessage() throws Exception {
        int owner = TestSupport.newUser("13900000709", "多言");
        TestSupport.newUser("13900000710", "话痨");
        // Thirteen messages are one more than a page, so the first load shows 12 and pull-up adds
        // the 13th.
        for (int i = 0; i < 13; i++) {
            TestSupport.call(r -> CommandHelper.addComment(aq, r, String.valueOf(owner), 2, "", "", "留言"));
        }
        HomepageActivity page = (HomepageActivity) homepage(owner, 3);
        TestSupport.waitFor(() -> page.findViewById(R.id.mlv_list) != null && rows(page, R.id.mlv_list) == 12);
        // The pull-up handler is called directly with null, because there is no gesture to drive
        // it.
        page.onPullUpToRefresh(null);
        TestSupport.waitFor(() -> rows(page, R.id.mlv_list) == 13);

        page.findViewById(R.id.bt_send_message).performClick();
        Intent write = shadowOf(page).getNextStartedActivity();
        TestSupport.call(r -> CommandHelper.addComment(aq, r, String.valueOf(owner), 2, "", "", "新留言"));
        shadowOf(page).receiveResult(write, Activity.RESULT_OK, null);
        // Waits for the count to change, then expects 12: a new message restarts the list at page
        // 1, with the newest first.
        TestSupport.waitFor(() -> rows(page, R.id.mlv_list) != 13);
        assertEquals(12, rows(page, R.id.mlv_list));
        ListView list = view(page, R.id.mlv_list);
        assertEquals("新留言", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void photosTabLoadsTheNextPageOnPullUp() throws Exception {
        int uid = TestSupport.newUser("13900000706", "多图");
        File file = picture("P");
        // Thirteen uploads of the same file fill one page of 12 photos and leave 1 for pull-up.
        for (int i = 0; i < 13; i++) {
            TestSupport.call(r -> CommandHelper.upLoadHomePagePhoto(aq, r, file));
        }
        HomepageActivity page = (HomepageActivity) homepage(uid, 0);
        TestSupport.waitFor(() -> rows(page, R.id.mgv_photo) == 12);
        page.onPullUpToRefresh(null);
        TestSupport.waitFor(() -> rows(page, R.id.mgv_photo) == 13);
    }

    @Test
    public void otherUsersFansFollowsAndPostsOpenHomepagesAndPosts() throws Exception {
        int star = TestSupport.newUser("13900000704", "明星");
        int fan = TestSupport.newUser("13900000705", "粉丝");
        // The user made last follows star, so star's fans list holds one row and the fan's follows
        // list holds one row.
        TestSupport.call(r -> CommandHelper.followUser(aq, r, star, null));
        Activity fans = Robolectric.buildActivity(OtherUserFansActivity.class,
                new Intent().putExtra("uid", String.valueOf(star)).putExtra("name", "明星")).setup().get();
        TestSupport.waitFor(() -> rows(fans, R.id.xlv_list) == 1);
        assertEquals("明星的粉丝", text(fans, R.id.ll_title_center));
        ListView list = view(fans, R.id.xlv_list);
        // Position 1 is the first data row behind the header and opens that user's homepage.
        list.performItemClick(null, 1, 0);
        assertEquals(fan, shadowOf(fans).getNextStartedActivity().getIntExtra("uid", 0));
        ((XListView) list).getFooterView().performClick();
        // The footer asks for more. Both lists hold a single row, so the no-more-data toast
        // appears.
        TestSupport.waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));

        Activity follows = Robolectric.buildActivity(OtherUserAttentActivity.class,
                new Intent().putExtra("uid", String.valueOf(fan)).putExtra("name", "粉丝")).setup().get();
        TestSupport.waitFor(() -> rows(follows, R.id.xlv_list) == 1);
        ((ListView) view(follows, R.id.xlv_list)).performItemClick(null, 1, 0);
        assertEquals(star, shadowOf(follows).getNextStartedActivity().getIntExtra("uid", 0));

        Activity posts = Robolectric.buildActivity(OtherUserPostActivity.class,
                new Intent().putExtra("uid", "4").putExtra("name", "编辑部")).setup().get();
        // uid 4 has three posts. Position 1, the first data row, opens DetailActivity for post 8.
        TestSupport.waitFor(() -> rows(posts, R.id.xlv_list) == 3);
        ((ListView) view(posts, R.id.xlv_list)).performItemClick(null, 1, 0);
        Intent detail = shadowOf(posts).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("8", detail.getStringExtra("id"));
    }

    @Test
    public void postsTabShowsThePostARefreshBringsAfterNone() throws Exception {
        JSONObject post = TestSupport.server().find("posts", "post_id", 2);
        // The status is changed on the object find returned, and the test relies on later
        // responses reflecting it. The finally block puts Y back even if an assertion fails.
        post.put("status", "O");
        try {
            HomepageActivity page = (HomepageActivity) homepage(3, 1);
            // The no-data layout exists only once the posts tab is built, hence the null check.
            TestSupport.waitFor(() -> page.findViewById(R.id.layout_no_data2) != null && page.findViewById(R.id.layout_no_data2).isShown());
            post.put("status", "Y");
            // After the status returns to Y, a pull-down refresh brings the post back and hides
            // the no-data layout.
            page.onPullDownToRefresh(null);
            TestSupport.waitFor(() -> rows(page, R.id.mlv_list) == 1);
            assertEquals(View.GONE, page.findViewById(R.id.layout_no_data2).getVisibility());
        } finally {
            post.put("status", "Y");
        }
    }
}
