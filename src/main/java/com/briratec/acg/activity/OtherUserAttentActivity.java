/*
 * Fans screen reused for followed users: url is set before super.onCreate, which already loads
 * page 1, so the inherited reply filter matches; the title is overwritten afterwards.
 */
package com.briratec.acg.activity;

import android.os.Bundle;

import com.briratec.acg.R;
import com.briratec.acg.util.CommandHelper;

/**
 * 他人关注的用户列表，与粉丝列表只差请求和标题。
 */
public class OtherUserAttentActivity extends OtherUserFansActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		url = CommandHelper.URL_OTHER_USER_FOLLOW_USER_LSIT;
		super.onCreate(savedInstanceState);
		tvCenter.setText(getString(R.string.other_user_attent, name));
	}

	@Override
	protected void load(int page) {
		CommandHelper.getFollowOtherUserlist(aq, this, uid, pageSize, page);
	}
}
