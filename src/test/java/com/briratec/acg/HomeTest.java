package com.briratec.acg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.briratec.acg.activity.HomepageActivity;
import com.briratec.acg.activity.PhotoWallActivity;
import com.briratec.acg.util.CommandHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Scanner;

import stub.Store;

import android.app.AlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private final AQuery aq = new AQuery(RuntimeEnvironment.getApplication());

    /** Registers a new user through the app's calls and signs in; returns the uid. */
    private int signUp(String mobile) throws Exception {
        TestSupport.guest();
        Store store = TestSupport.server();
        TestSupport.call(r -> CommandHelper.getSMSCode(aq, r, mobile));
        String code = store.find("sms_codes", "mobile", mobile).getString("code");
        TestSupport.call(r -> CommandHelper.register(aq, r, "用户" + mobile.substring(8), "123456", mobile, code));
        TestSupport.login(mobile);
        return Integer.parseInt(BaseApplication.userModel.getUid());
    }

    private static Activity homepage(int uid, int tab) {
        return Robolectric.buildActivity(HomepageActivity.class,
                new Intent().putExtra("uid", uid).putExtra("name", "").putExtra("tab", tab)).setup().get();
    }

    private static int rows(Activity activity, int id) {
        return ((AdapterView<?>) activity.findViewById(id)).getAdapter().getCount();
    }

    private static File picture(String text) throws Exception {
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file;
    }

    @Test
    public void privateHomepageSaysSoToOthers() throws Exception {
        TestSupport.login("13800000001");
        Activity page = homepage(2, 0);
        TextView tip = (TextView) page.findViewById(R.id.tv_data);
        TestSupport.waitFor(() -> tip.isShown());
        assertEquals("对方设置了隐私，暂时看不到", tip.getText().toString());
        assertEquals("", ((TextView) page.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void photoAddedOnTheWallShowsOnTheHomepageAndIsGoneAfterDeleting() throws Exception {
        int uid = signUp("13900000701");
        Activity page = homepage(uid, 0);
        TestSupport.waitFor(() -> ((TextView) page.findViewById(R.id.tv_data)).isShown());
        page.findViewById(R.id.iv_right).performClick();
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals(PhotoWallActivity.class.getName(), open.getComponent().getClassName());

        Activity wall = Robolectric.buildActivity(PhotoWallActivity.class, open).setup().get();
        wall.findViewById(R.id.ll_title_bar_right).performClick();
        Intent pick = shadowOf(wall).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(wall).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("WALL"))));
        TestSupport.waitFor(() -> rows(wall, R.id.gv_photo) == 1);
        assertEquals(Activity.RESULT_OK, shadowOf(wall).getResultCode());
        String image = TestSupport.server().find("photos", "uid", uid).getString("image");
        assertEquals("WALL", new Scanner(new URL(image).openStream()).next());

        shadowOf(page).receiveResult(open, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> rows(page, R.id.mgv_photo) == 1);

        AdapterView<?> grid = (AdapterView<?>) wall.findViewById(R.id.gv_photo);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> rows(wall, R.id.gv_photo) == 0);
        assertTrue(wall.findViewById(R.id.no_data).isShown());
    }
}
