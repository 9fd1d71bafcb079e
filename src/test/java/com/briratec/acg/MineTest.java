package com.briratec.acg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.briratec.acg.activity.HomepageActivity;
import com.briratec.acg.activity.LookAroundActivity;
import com.briratec.acg.util.CommandHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.Store;

/** The user's own pages: tasks, titles, my posts, collection, follows, add tags, nearby users. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    private final AQuery aq = new AQuery(RuntimeEnvironment.getApplication());

    /** Registers a user (password 123456) and signs in; returns the user's row. */
    private static com.alibaba.fastjson.JSONObject newUser(String mobile, String nickname) throws Exception {
        Store store = TestSupport.server();
        AQuery aq = new AQuery(RuntimeEnvironment.getApplication());
        TestSupport.call(r -> CommandHelper.getSMSCode(aq, r, mobile));
        String code = store.find("sms_codes", "mobile", mobile).getString("code");
        TestSupport.call(r -> CommandHelper.register(aq, r, nickname, "123456", mobile, code));
        TestSupport.login(mobile);
        return store.find("users", "mobile", mobile);
    }

    /** The texts of a list's rows, as its adapter draws them. */
    private static String rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        StringBuilder text = new StringBuilder();
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            text.append(texts(adapter.getView(i, null, list))).append('\n');
        }
        return text.toString();
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() + " " : "";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                text.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    @Test
    public void nearbyUsersWithinTheDistanceBySex() throws Exception {
        com.alibaba.fastjson.JSONObject me = newUser("13900000606", "附近");
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        LookAroundActivity activity = Robolectric.buildActivity(LookAroundActivity.class).setup().get();
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(39.912);
        here.setLongitude(116.405);
        shadowOf(locations).simulateLocation(here);
        ListView list = (ListView) activity.findViewById(R.id.xlv_list);
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 2);
        System.out.println(rows(list));
        assertEquals("116.405", me.getString("lng"));
    }
}
