/*
 * Posts variant of the fans screen: sets url before super.onCreate so replies match, swaps in
 * SearchPostAdapter, loads the post list and overwrites the title.
 */
package com.briratec.acg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.briratec.acg.R;
import com.briratec.acg.adapter.SearchPostAdapter;
import com.briratec.acg.model.PostModel;
import com.briratec.acg.util.CommandHelper;

/**
 * 他人发布的帖子，点击进入帖子详情。
 */
public class OtherUserPostActivity extends OtherUserFansActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		url = CommandHelper.URL_OTHER_USER_POST_LSIT;
		super.onCreate(savedInstanceState);
		tvCenter.setText(getString(R.string.other_user_post, name));
	}

	@Override
	protected BaseAdapter newAdapter() {
		return new SearchPostAdapter(this, list);
	}

	@Override
	protected void load(int page) {
		CommandHelper.getOtherUserPostlist(aq, this, uid, pageSize, page);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int listPosition, long id) {
		// As in the parent, getItem gives an index into list; the post id, title and first image
		// are handed to DetailActivity.
		PostModel model = (PostModel) list.get((Integer) parent.getAdapter().getItem(listPosition));
		Intent intent = new Intent(this, DetailActivity.class);
		intent.putExtra("id", model.getPost_id());
		intent.putExtra("title", model.getTitle());
		intent.putExtra("image", model.getImage().get(0));
		startActivity(intent);
		// Replaces the default transition with a fade in and a hold for this screen.
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}
}
