/*
 * Loads the logged-in user's photos as homepage data of type 5 into a grid. The title-bar button
 * opens the gallery and the picked image's file path is uploaded; tapping a photo asks for
 * confirmation and deletes it by id. Each successful upload or delete sets RESULT_OK and reloads
 * the list, and every reply arrives through onBoardCast.
 */
package com.briratec.acg.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.briratec.acg.BaseActivity;
import com.briratec.acg.BaseApplication;
import com.briratec.acg.R;
import com.briratec.acg.adapter.PhotoWallAdapter;
import com.briratec.acg.model.PhotoWallModel;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.util.MyPhotoUtil;
import com.briratec.acg.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 管理自己的照片墙：从相册添加照片，点击照片删除。有改动时返回 RESULT_OK。
 */
public class PhotoWallActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Request code for the gallery pick, checked in onActivityResult.
	 */
	private static final int REQUEST_ATLAS = 1;
	private GridView gv_photo;
	private View lay_loading, rl_no_data;
	private List<PhotoWallModel> list;
	private PhotoWallAdapter adapter;
	private AQuery aq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_wall);
		aq = new AQuery(this);
		initView();
		load();
	}

	@Override
	protected void initView() {
		gv_photo = (GridView) findViewById(R.id.gv_photo);
		lay_loading = findViewById(R.id.ll_loading);
		rl_no_data = findViewById(R.id.no_data);
		((TextView) findViewById(R.id.ll_title_center)).setText(R.string.user_photowall);
		((TextView) findViewById(R.id.tv_title_bar_right)).setText(R.string.photo_add);
		findViewById(R.id.iv_title_bar_right).setVisibility(View.GONE);
		findViewById(R.id.ll_title_bar_right).setVisibility(View.VISIBLE);
		findViewById(R.id.ll_title_bar_right).setOnClickListener(this);
		findViewById(R.id.ll_title_bar_left).setOnClickListener(this);
		list = new ArrayList<>();
		adapter = new PhotoWallAdapter(this, list);
		gv_photo.setAdapter(adapter);
		gv_photo.setOnItemClickListener(this);
	}

	/** 自己的全部照片（type 5） */
	private void load() {
		// Needs a logged-in user, since BaseApplication.userModel is null for guests; fetches up
		// to 100 photos in a single page.
		CommandHelper.getHomepageDataList(aq, this, Integer.parseInt(BaseApplication.userModel.getUid()), 5, 100, 1);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onBoardCast(int what, Object... params) {
		lay_loading.setVisibility(View.GONE);
		// Every broadcast hides the loading view and closes any upload or delete dialog.
		closeProgressDialog();
		// The homepage-data reply carries the type code 5 in params[0] rather than a URL, so
		// equals(5) matches it as an Integer.
		if (what == 1 && params[0].equals(5)) {
			list.clear();
			list.addAll((List<PhotoWallModel>) params[1]);
			adapter.notifyDataSetChanged();
			rl_no_data.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
		}
		// Upload and delete replies carry the message in params[1] and the status in params[2];
		// status 1 reloads the grid from the server instead of editing the list locally.
		if (what == 1 && (params[0].equals(CommandHelper.URL_UP_LOADING_PHOTO) || params[0].equals(CommandHelper.URL_DELETE_PHOTO))) {
			ToastUtil.showShort(this, (String) params[1]);
			if ((Integer) params[2] == 1) {
				// Set on each success so the caller learns the wall changed even if the user
				// leaves right away.
				setResult(RESULT_OK);
				load();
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
				MyPhotoUtil.openAtlas(this, REQUEST_ATLAS);
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		new AlertDialog.Builder(this).setMessage(R.string.photo_delete)
				.setPositiveButton(R.string.photo_delete_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showProgressDialog("正在删除");
						CommandHelper.deleteHomePagePhoto(aq, PhotoWallActivity.this, list.get(position).getId());
					}
				}).setNegativeButton(R.string.upload_cancel, null).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data must be non-null to read the picked Uri; MyPhotoUtil.getPath turns it into a file
		// path for the upload.
		if (requestCode == REQUEST_ATLAS && resultCode == RESULT_OK && data != null) {
			showProgressDialog("正在上传");
			CommandHelper.upLoadHomePagePhoto(aq, this, new File(MyPhotoUtil.getPath(this, data.getData())));
		}
	}
}
