/*
 * Drives the message screen in Robolectric against the test server. It sets up follows, comments
 * and logins through TestSupport and CommandHelper, then opens MessageActivity and reads the two
 * pages of its pager: the feed at position 0 and the system messages at position 1. Each
 * CommandHelper call runs as whichever account was logged in last, so the order of login, newUser
 * and call lines decides whose data each step touches.
 */
package com.briratec.acg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.briratec.acg.activity.HomepageActivity;
import com.briratec.acg.activity.MessageActivity;
import com.briratec.acg.model.NewsModel;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.view.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private final AQuery aq = new AQuery(RuntimeEnvironment.getApplication());

    private static MessageActivity open() {
        return Robolectric.buildActivity(MessageActivity.class).setup().get();
    }

    /** The rows of a page's list, once its first answer arrived. */
    private static Adapter rows(MessageActivity activity, int page) throws InterruptedException {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", and
        // the fragment's view exists only after setup() has run the activity to resume.
        ListView list = (ListView) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_attent_result + ":" + page).getView().findViewById(R.id.xlv_list);
        View loading = ((View) list.getParent()).findViewById(R.id.ll_loading);
        // The loading panel going GONE marks the first answer. Reading the count before that could
        // see an empty list that is still loading.
        TestSupport.waitFor(() -> loading.getVisibility() == View.GONE);
        // XListView wraps its adapter to add a header and a footer, so the wrapped adapter counts
        // data rows alone.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The unread counts of dynamic/init: the feed's, then the system messages'. */
    private int[] unread() throws InterruptedException {
        // TestSupport.call hands CommandHelper a callback and returns the values it got. Elements
        // 4 and 5 are the two counts named in the doc comment.
        Object[] counts = TestSupport.call(r -> CommandHelper.initMessage(aq, r));
        return new int[] {(Integer) counts[4], (Integer) counts[5]};
    }

    @Test
    public void pagesSwitchByHeadersAndBySwiping() throws Exception {
        TestSupport.login("13800000002");
        MessageActivity activity = open();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_attent_result);
        // Tapping the second header moves the pager to position 1. Setting the pager back by code
        // then checks that the indicators follow swipes too, not only header taps.
        activity.findViewById(R.id.tv_lable).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_lable).getVisibility());
        pager.setCurrentItem(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_attent).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.view_lable).getVisibility());
    }

    @Test
    public void anotherUsersFollowShowsInTheFeedAndIsFollowedBack() throws Exception {
        int uid = TestSupport.newUser("13900000801", "消息甲");
        TestSupport.login("13800000002");
        // Account 13800000002 follows the new user, so the new user's feed gets one follow row
        // with one unread.
        TestSupport.call(r -> CommandHelper.followUser(aq, r, uid, null));
        TestSupport.login("13900000801");
        assertEquals(1, unread()[0]);

        MessageActivity activity = open();
        Adapter feed = rows(activity, 0);
        assertEquals(1, feed.getCount());
        NewsModel row = (NewsModel) feed.getItem(0);
        assertEquals(2, row.getType());
        // A null convertView makes the adapter inflate and bind a new row from the current model.
        View view = feed.getView(0, null, null);
        assertEquals("阿宅", ((TextView) view.findViewById(R.id.tv_user_name)).getText().toString());
        // Loading the feed page is what brings the unread feed count down from 1 to 0.
        assertEquals(0, unread()[0]);

        view.findViewById(R.id.iv_att).performClick();
        TestSupport.waitFor(() -> row.getIs_follow() == 1);
        ImageView follow = (ImageView) feed.getView(0, view, null).findViewById(R.id.iv_att);
        assertEquals(R.drawable.is_attention, shadowOf(follow.getDrawable()).getCreatedFromResId());

        view.findViewById(R.id.iv_user_face).performClick();
        Intent homepage = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomepageActivity.class.getName(), homepage.getComponent().getClassName());
        // The homepage opens for uid 2, the account that made the follow.
        assertEquals(2, homepage.getIntExtra("uid", 0));
    }

    @Test
    public void anEmptyFeedShowsTheNoDataViewTillARefreshBringsRowsAndLoadsAFailedPageAgain() throws Exception {
        int uid = TestSupport.newUser("13900000802", "消息乙");
        MessageActivity activity = open();
        Adapter feed = rows(activity, 0);
        assertEquals(0, feed.getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_no_data2).getVisibility());

        TestSupport.newUser("13900000804", "留言者");
        for (int i = 0; i < 21; i++) {
            TestSupport.call(r -> CommandHelper.addComment(aq, r, String.valueOf(uid), 2, "", "", "留言"));
        }
        TestSupport.login("13900000802");
        XListView list = (XListView) activity.findViewById(R.id.xlv_list);
        TestSupport.drag(list, 10, 400);
        // 21 comments but 20 rows: the refresh brings one page of 20, and the 21st waits for a
        // load more.
        TestSupport.waitFor(() -> feed.getCount() == 20);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_no_data2).getVisibility());
        // failNext makes the next request to /dynamic fail. The first footer tap shows the
        // no-network toast, and the second tap asks for the same page again, which brings row 21.
        TestSupport.failNext("/dynamic");
        list.getFooterView().performClick();
        TestSupport.waitFor(() -> activity.getString(R.string.no_network_connection).equals(ShadowToast.getTextOfLatestToast()));
        list.getFooterView().performClick();
        TestSupport.waitFor(() -> feed.getCount() == 21);
    }

    @Test
    public void systemMessagesListAndAreMarkedSeen() throws Exception {
        TestSupport.newUser("13900000803", "消息丙");
        // A new account starts with 2 unread system messages. Listing them on page 1 brings that
        // count to 0.
        assertEquals(2, unread()[1]);
        MessageActivity activity = open();
        activity.findViewById(R.id.tv_lable).performClick();
        Adapter system = rows(activity, 1);
        assertEquals(2, system.getCount());
        assertEquals(0, unread()[1]);
    }
}
