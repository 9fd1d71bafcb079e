package com.briratec.acg.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.GridView;

import com.briratec.acg.R;
import com.briratec.acg.TestSupport;
import com.briratec.acg.model.FirstLoginModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class FirstLoginDialogTest {

    @Test
    public void followsTheTagsLeftChosen() throws Exception {
        // The final query reads uid 3, the account this login is expected to give.
        TestSupport.login("13800000003");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<FirstLoginModel> tags = new ArrayList<>();
        for (int id : new int[]{2, 5, 6}) {
            FirstLoginModel tag = new FirstLoginModel();
            tag.setTag_id(id);
            tag.setIsSeleted(1);
            tags.add(tag);
        }
        FirstLoginDialog dialog = new FirstLoginDialog(activity, tags);
        dialog.show();
        GridView grid = (GridView) dialog.findViewById(R.id.gv_first_login);
        grid.performItemClick(null, 1, 1);
        dialog.findViewById(R.id.bt_first_login).performClick();
        TestSupport.waitFor(() -> !dialog.isShowing());

        Set<String> followed = new TreeSet<>();
        TestSupport.server().findAll("tag_follows", "uid", 3).forEach(row -> followed.add(row.getString("tag_id")));
        // The TreeSet sorts the ids, so the order in which rows come back does not matter.
        assertEquals("[2, 6]", followed.toString());
        // Switching back to a guest keeps this test's session from carrying into the next test.
        TestSupport.guest();
    }
}
