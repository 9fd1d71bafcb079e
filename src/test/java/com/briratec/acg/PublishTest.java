/*
 * Robolectric tests of the publishing flow: the home tab's entry point, photo picking into the
 * static Bimp lists, emoji input, the tag picker screen, and the commit with its image upload,
 * failure, retry and cancel. Results are checked against the server Store. setUp clears Bimp's
 * static lists and counter before each test, because picked photos stay there across screens, and
 * tearDown destroys every launched controller. Helpers stand in for other screens by answering the
 * activity's startActivityForResult requests through receiveResult. An upload is made to fail by
 * deleting the JPEG copy the picker saves under FileUtil.ROOT_PATH/sdpath, and is made to work
 * again by writing the same bytes back.
 */
package com.briratec.acg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.androidquery.AQuery;
import com.briratec.acg.activity.LoginActivity;
import com.briratec.acg.activity.MainActivity;
import com.briratec.acg.activity.PublishActivity;
import com.briratec.acg.activity.SearchLabelActivity;
import com.briratec.acg.activity.ShowPicActivity;
import com.briratec.acg.activity.UserPostActivity;
import com.briratec.acg.model.PostModel;
import com.briratec.acg.util.Bimp;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.util.FileUtil;
import com.briratec.acg.util.emoji.ParseEmojiMsgUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import stub.Store;

@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    /**
     * Kept so tests can count and read the images and posts tables.
     */
    private Store store;
    /** Launched screens, destroyed after the test so they leave the app-wide broadcasts. */
    private final List<ActivityController<?>> launched = new ArrayList<>();

    @Before
    public void setUp() {
        store = TestSupport.server();
        // Bimp's lists are static, so photos picked in an earlier test would otherwise appear in
        // this one's grid and upload.
        Bimp.drr.clear();
        Bimp.bmp.clear();
        Bimp.max = 0;
    }

    @After
    public void tearDown() {
        launched.forEach(c -> c.pause().stop().destroy());
    }

    private <T extends Activity> T launch(Class<T> type, Intent intent) {
        // A null intent gives a plain launch; SearchLabelActivity and ShowPicActivity are launched
        // with the intents the publish screen sent.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        launched.add(controller);
        return controller.get();
    }

    /** A real small picture in the app's files dir, as the picker hands it back. */
    private static File image(String name, String format) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + "." + format);
        // A 40 by 30 RGB image is encoded in the given format, so the file decodes as a real
        // picture; ShowPicActivity's bitmap width of 40 depends on it.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), format, file);
        return file;
    }

    private static GridView grid(Activity a) {
        return (GridView) a.findViewById(R.id.gv_photo);
    }

    /** Taps the add cell of the photo page and picks the file. */
    private static void pick(Activity a, File file) {
        // The last grid cell is the add cell, so the position is count - 1, which is 0 when no
        // photo has been picked yet.
        grid(a).performItemClick(null, grid(a).getCount() - 1, 0);
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, request.getAction());
        // The chosen file goes back as a file Uri in the data of a RESULT_OK intent, the way an
        // ACTION_PICK answer arrives.
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Hands the tag list back as the tag screen would. */
    private static void labels(Activity a, String... names) {
        a.findViewById(R.id.ll_add_label).performClick();
        // The names travel in the "label" string-array extra, and they need not exist on the
        // server.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("label", new ArrayList<>(Arrays.asList(names))));
    }

    private static TextView tag(ViewGroup flow, int i) {
        return (TextView) flow.getChildAt(i).findViewById(R.id.item_tag);
    }

    private PublishActivity publish(String title, String content) {
        PublishActivity a = launch(PublishActivity.class, null);
        ((EditText) a.findViewById(R.id.et_title)).setText(title);
        ((EditText) a.findViewById(R.id.et_content)).setText(content);
        return a;
    }

    @Test
    public void homePublishButtonOpensPublishOrLogin() throws Exception {
        TestSupport.guest();
        MainActivity main = launch(MainActivity.class, null);
        main.findViewById(R.id.tab_rb_mian2).performClick();
        // A guest's tap leads to LoginActivity; after logging in, the same tab opens
        // PublishActivity.
        assertEquals(LoginActivity.class.getName(), TestSupport.started(main));
        TestSupport.login("13800000002");
        main.findViewById(R.id.tab_rb_mian2).performClick();
        assertEquals(PublishActivity.class.getName(), TestSupport.started(main));
    }

    @Test
    public void pickedPhotoIsSavedShownAndOpens() throws Exception {
        TestSupport.login("13800000002");
        PublishActivity a = publish("", "");
        File png = image("picked", "png");
        pick(a, png);
        // Bimp.drr holds exactly the picked file's path.
        assertEquals(Arrays.asList(png.getPath()), Bimp.drr);
        // The grid then holds two cells, the photo and the add cell.
        assertEquals(2, grid(a).getAdapter().getCount());
        // The copy is saved as a .JPEG file under the picked name even when the source is a PNG.
        assertTrue(new File(FileUtil.ROOT_PATH + "/sdpath/picked.JPEG").length() > 0);
        grid(a).performItemClick(null, 0, 0);
        Intent show = shadowOf(a).getNextStartedActivity();
        assertEquals(png.getPath(), show.getStringExtra("file"));
        ShowPicActivity pic = launch(ShowPicActivity.class, show);
        ImageView image = (ImageView) pic.findViewById(R.id.image);
        // A width of 40 shows the file was decoded at its full size.
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        image.performClick();
        assertTrue(pic.isFinishing());
    }

    @Test
    public void emojiPanelAppendsToContentAndTypedEmojiIsKeptOut() throws Exception {
        TestSupport.login("13800000002");
        // The title's emoji, given as a surrogate pair, is dropped on input, leaving only the two
        // Chinese characters.
        PublishActivity a = publish("标题\uD83D\uDE00", "你好");
        assertEquals("标题", ((EditText) a.findViewById(R.id.et_title)).getText().toString());
        a.findViewById(R.id.ll_text).performClick();
        // Idling lets the panel opened by the tap become ready before its grid is clicked.
        ShadowLooper.idleMainLooper();
        ((GridView) a.findViewById(R.id.gv_emoji)).performItemClick(null, 0, 0);
        EditText content = (EditText) a.findViewById(R.id.et_content);
        // The first code in ParseEmojiMsgUtil.CODES is appended to the existing text, and the
        // cursor moves to the end.
        assertEquals("你好" + ParseEmojiMsgUtil.CODES[0], content.getText().toString());
        assertEquals(content.length(), content.getSelectionEnd());
    }

    @Test
    public void tagsArePickedUnpickedAndReturned() throws Exception {
        TestSupport.login("13800000002");
        PublishActivity a = publish("", "");
        a.findViewById(R.id.ll_add_label).performClick();
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        SearchLabelActivity s = launch(SearchLabelActivity.class, request);
        ViewGroup chosen = (ViewGroup) s.findViewById(R.id.fl_label_chosen);
        ViewGroup list = (ViewGroup) s.findViewById(R.id.fl_label_list);
        // Tags load from the server, so the list is empty until the answer arrives.
        TestSupport.waitFor(() -> list.getChildCount() > 0);
        assertEquals("动画", tag(list, 0).getText().toString());
        assertTrue(Arrays.asList("手办", "Cosplay").contains(tag(list, 2).getText().toString()));
        // Trace: pick tag 0, pick tag 1, unpick tag 0, pick tag 2; chosen then holds tags 1 and 2,
        // and tapping chosen row 1 removes tag 2, leaving tag 1.
        tag(list, 0).performClick();
        tag(list, 1).performClick();
        tag(list, 0).performClick();
        tag(list, 2).performClick();
        tag(chosen, 1).performClick();
        ((EditText) s.findViewById(R.id.et_label_search)).setText("cos");
        // The search for "cos" narrows the list to the single tag Cosplay, which becomes the
        // second chosen tag.
        s.findViewById(R.id.btn_label_search).performClick();
        TestSupport.waitFor(() -> list.getChildCount() == 1);
        assertEquals("Cosplay", tag(list, 0).getText().toString());
        tag(list, 0).performClick();
        assertEquals(2, chosen.getChildCount());
        s.findViewById(R.id.ll_title_bar_right).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        // The picker's own result intent is handed back to the publish screen unchanged.
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, shadowOf(s).getResultIntent());
        ViewGroup shown = (ViewGroup) a.findViewById(R.id.fl_detail_lable);
        // The publish screen shows both tags in order; tapping the first removes it, leaving
        // Cosplay.
        assertEquals("漫画", tag(shown, 0).getText().toString());
        tag(shown, 0).performClick();
        assertEquals(1, shown.getChildCount());
        assertEquals("Cosplay", tag(shown, 0).getText().toString());
    }

    @Test
    public void publishUploadsEachPhotoRetriesAFailedOneThenOpensMyPosts() throws Exception {
        int uid = TestSupport.newUser("13900001000", "画手");
        PublishActivity a = publish("新手办", "两张照片");
        pick(a, image("one", "jpg"));
        pick(a, image("two", "png"));
        labels(a, "手办", "声优");
        // Deleting the second saved copy makes the second of the two uploads fail.
        File two = new File(FileUtil.ROOT_PATH + "/sdpath/two.JPEG");
        byte[] bytes = Files.readAllBytes(two.toPath());
        two.delete();
        shadowOf(a).clearNextStartedActivities();
        a.findViewById(R.id.ll_title_bar_right).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View failed = dialog.findViewById(R.id.ll_upload_fail);
        TestSupport.waitFor(() -> failed.getVisibility() == View.VISIBLE);
        // The progress text stops at 2/2, so the first photo went up before the failure.
        assertEquals("上传图片中（2/2）", ((TextView) dialog.findViewById(R.id.tv_upload)).getText().toString());
        // Restoring the same bytes lets the retry succeed, and its stored length can then be
        // compared.
        Files.write(two.toPath(), bytes);
        dialog.findViewById(R.id.bt_upload_retry).performClick();
        TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(UserPostActivity.class.getName(), TestSupport.started(a));
        assertEquals("发贴成功", ShadowToast.getTextOfLatestToast());
        // A successful publish finishes the screen and empties both Bimp lists.
        assertTrue(a.isFinishing() && Bimp.drr.isEmpty() && Bimp.bmp.isEmpty());
        List<JSONObject> images = store.findAll("images", "uid", uid);
        // Element 1 of the callback arguments holds the user's posts; the new post is first.
        PostModel post = ((List<PostModel>) TestSupport.call(r -> CommandHelper.getPublishPost(
                new AQuery(RuntimeEnvironment.getApplication()), r, "O", 12, 1))[1]).get(0);
        assertEquals("新手办", post.getTitle());
        // The post's image URLs are the uploaded images in upload order.
        assertEquals(Arrays.asList(images.get(0).getString("url"), images.get(1).getString("url")), post.getImage());
        assertEquals("声优", post.getTags().get(1).getTag_name());
        // The second uploaded image has the same byte length as the restored file.
        assertEquals(bytes.length, new URL(images.get(1).getString("url")).openConnection().getContentLength());
    }

    @Test
    public void commitRefusesEmptyTextNoPhotoOrNoTagAndCancelStops() throws Exception {
        TestSupport.login("13800000002");
        // Counts taken before any commit, so the refusals can be shown to add no rows.
        int uploads = store.table("images").size();
        int posts = store.table("posts").size();
        PublishActivity a = publish("标题", "");
        View commit = a.findViewById(R.id.ll_title_bar_right);
        // The checks run in order: an empty title or content, then no photo, then no tag, each
        // stopping the commit with its own toast.
        commit.performClick();
        assertEquals("标题和内容不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_content)).setText("内容");
        commit.performClick();
        assertEquals("至少一张图片···", ShadowToast.getTextOfLatestToast());
        pick(a, image("untagged", "jpg"));
        commit.performClick();
        assertEquals("至少添加一个标签···", ShadowToast.getTextOfLatestToast());
        // The sleep and the looper idle give any late upload dialog the chance to appear before
        // asserting that none did.
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(uploads, store.table("images").size());
        labels(a, "动画");
        // The saved copy is deleted so the upload fails and the cancel button can be used.
        new File(FileUtil.ROOT_PATH + "/sdpath/untagged.JPEG").delete();
        commit.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> dialog.findViewById(R.id.ll_upload_fail).getVisibility() == View.VISIBLE);
        dialog.findViewById(R.id.bt_upload_cancel).performClick();
        assertFalse(dialog.isShowing());
        // A cancelled upload leaves the posts table as it was.
        assertEquals(posts, store.table("posts").size());
    }

    @Test
    public void aCancelledOrRefusedPostIsSentWholeOnTheNextCommit() throws Exception {
        int uid = TestSupport.newUser("13900001001", "重发");
        PublishActivity a = publish("重发", "一张照片");
        pick(a, image("again", "jpg"));
        // A tag name the server does not know.
        labels(a, "没有的标签");
        File saved = new File(FileUtil.ROOT_PATH + "/sdpath/again.JPEG");
        byte[] bytes = Files.readAllBytes(saved.toPath());
        // Deleting the copy makes the first commit fail while uploading, so it can be cancelled.
        saved.delete();
        View commit = a.findViewById(R.id.ll_title_bar_right);
        commit.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> dialog.findViewById(R.id.ll_upload_fail).getVisibility() == View.VISIBLE);
        dialog.findViewById(R.id.bt_upload_cancel).performClick();
        Files.write(saved.toPath(), bytes);
        // With the file restored, the second commit is refused over the unknown tag, and the
        // upload dialog is already closed.
        commit.performClick();
        TestSupport.waitFor(() -> "至少添加一个标签".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
        labels(a, "动画");
        commit.performClick();
        TestSupport.waitFor(a::isFinishing);
        // The stored post has exactly one image, so no image from the cancelled or refused commits
        // was added twice.
        assertEquals(1, store.find("posts", "uid", uid).getJSONArray("image").size());
    }
}
