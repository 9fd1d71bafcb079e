/*
 * Reads the target uid and name from the intent, shows the name in the title and sends the trimmed
 * text through CommandHelper.addComment when the title-bar button is pressed; the reply arrives in
 * onBoardCast.
 */
package com.briratec.acg.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.briratec.acg.BaseActivity;
import com.briratec.acg.R;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.util.ToastUtil;
import com.briratec.acg.view.ContainsEmojiEditText;

/**
 * 给用户留言：以该用户为主题（type 2）发表评论，成功后返回 RESULT_OK。
 */
public class MessagePostActivity extends BaseActivity implements View.OnClickListener {

	private ContainsEmojiEditText mEditText;
	private int uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_post);
		// Defaults to 0 when the intent carries no uid.
		uid = getIntent().getIntExtra("uid", 0);
		initView();
	}

	@Override
	protected void initView() {
		mEditText = (ContainsEmojiEditText) findViewById(R.id.et_message);
		((TextView) findViewById(R.id.ll_title_center)).setText(getString(R.string.message_to, getIntent().getStringExtra("name")));
		((TextView) findViewById(R.id.tv_title_bar_right)).setText(R.string.send);
		findViewById(R.id.iv_title_bar_right).setVisibility(View.GONE);
		findViewById(R.id.ll_title_bar_right).setVisibility(View.VISIBLE);
		findViewById(R.id.ll_title_bar_right).setOnClickListener(this);
		findViewById(R.id.ll_title_bar_left).setOnClickListener(this);
	}

	@Override
	public void onBoardCast(int what, Object... params) {
		// Every broadcast closes the dialog, including ones for other requests.
		closeProgressDialog();
		// params[1] holds the server message, shown whatever the outcome, and params[2] the
		// status, where 1 means posted.
		if (what == 1 && params[0].equals(CommandHelper.ADD_COMMENT_URL)) {
			ToastUtil.showShort(this, (String) params[1]);
			if ((Integer) params[2] == 1) {
				setResult(RESULT_OK);
				finish();
			}
		}
		if (what == 2 || what == 3) {
			ToastUtil.showShort(this, R.string.no_network_connection);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_title_bar_left:
				finish();
				break;
			case R.id.ll_title_bar_right:
				String content = mEditText.getText().toString().trim();
				// Whitespace-only input trims to empty and is refused before any request.
				if (content.length() > 0) {
					showProgressDialog("正在发送");
					// The uid goes out as the subject id with type 2 and two empty arguments.
					CommandHelper.addComment(new AQuery(this), this, String.valueOf(uid), 2, "", "", content);
				} else {
					ToastUtil.showShort(this, R.string.message_is_not_null);
				}
				break;
			default:
				break;
		}
	}
}
