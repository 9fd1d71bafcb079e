package com.briratec.acg;

import static org.junit.Assert.assertEquals;

import com.androidquery.AQuery;
import com.briratec.acg.model.PostModel;
import com.briratec.acg.util.CommandHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The post lists: home feed, followed tags, wiki list, the "more" menu and the task-done dialog. */
@RunWith(RobolectricTestRunner.class)
public class PostsTest {

    private final AQuery aq = new AQuery(RuntimeEnvironment.getApplication());

    /** Registers a new user (password 123456) and signs in. */
    private void newUser(String mobile) throws InterruptedException {
        TestSupport.server();
        TestSupport.guest();
        TestSupport.call(r -> CommandHelper.getSMSCode(aq, r, mobile));
        String code = TestSupport.server().find("sms_codes", "mobile", mobile).getString("code");
        TestSupport.call(r -> CommandHelper.register(aq, r, "新人" + mobile.substring(9), "123456", mobile, code));
        TestSupport.login(mobile);
    }

    @Test
    public void aPostCountsOneLikePerUser() throws Exception {
        newUser("13900000301");
        PostModel post = new PostModel();
        Object[] first = TestSupport.call(r -> CommandHelper.getLike(aq, r, "8", post));
        assertEquals(1, first[2]);
        Object[] again = TestSupport.call(r -> CommandHelper.getLike(aq, r, "8", post));
        assertEquals("您已经赞过了", again[1]);
        assertEquals(0, again[2]);
        assertEquals(first[4], again[4]);
        newUser("13900000302");
        Object[] other = TestSupport.call(r -> CommandHelper.getLike(aq, r, "8", post));
        assertEquals(Integer.parseInt((String) first[4]) + 1, Integer.parseInt((String) other[4]));
    }
}
