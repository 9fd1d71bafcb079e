/*
 * Paged list of another user's fans, built so subclasses can swap the request, the reply URL, the
 * adapter and the click target. onCreate reads uid and name from the intent and loads page 1;
 * pull-to-refresh resets to page 1 and load-more asks for the next page. onBoardCast accepts only
 * success replies whose URL equals url, replacing the list on refresh and appending otherwise.
 */
package com.briratec.acg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.briratec.acg.BaseActivity;
import com.briratec.acg.R;
import com.briratec.acg.adapter.AttentionAdapter;
import com.briratec.acg.model.UserInfoModel;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.util.ToastUtil;
import com.briratec.acg.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 他人的粉丝列表，点击进入粉丝的主页。他人的关注和帖子列表只换请求、标题、适配器和点击。
 */
public class OtherUserFansActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {

	private XListView lv_list;
	private LinearLayout lay_loading;
	private RelativeLayout rl_netword_error;
	private RelativeLayout rl_no_data;
	protected TextView tvCenter;
	/**
	 * Raw list shared with the adapter; its element type depends on the subclass.
	 */
	protected List list;
	private BaseAdapter adapter;
	protected AQuery aq;
	protected int uid;
	protected String name;
	/**
	 * Subclasses must set this before super.onCreate, because onCreate already sends the first
	 * request.
	 */
	protected String url = CommandHelper.URL_OTHER_USER_FOLLOW_FANS_LSIT;
	protected int pageSize = 12;
	private int pageIndex = 1;
	/**
	 * true means the next reply replaces the list, false that it is appended.
	 */
	private boolean isRefresh = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection_list);
		// uid arrives as a string extra; a missing or non-numeric value makes parseInt throw.
		uid = Integer.parseInt(getIntent().getStringExtra("uid"));
		name = getIntent().getStringExtra("name");
		aq = new AQuery(this);
		initView();
		tvCenter.setText(getString(R.string.other_user_fans, name));
		load(pageIndex);
	}

	@Override
	protected void initView() {
		tvCenter = (TextView) findViewById(R.id.ll_title_center);
		lv_list = (XListView) findViewById(R.id.xlv_list);
		lay_loading = (LinearLayout) findViewById(R.id.ll_loading);
		rl_netword_error = (RelativeLayout) findViewById(R.id.rl_error);
		rl_no_data = (RelativeLayout) findViewById(R.id.no_data);
		findViewById(R.id.ll_title_bar_left).setOnClickListener(this);
		findViewById(R.id.tv_error_refresh).setOnClickListener(this);
		// Created before newAdapter is called, since subclasses pass it to their adapter.
		list = new ArrayList<>();
		adapter = newAdapter();
		lv_list.setAdapter(adapter);
		lv_list.setPullRefreshEnable(true);
		lv_list.setPullLoadEnable(true);
		lv_list.setXListViewListener(this);
		lv_list.setOnItemClickListener(this);
	}

	protected BaseAdapter newAdapter() {
		return new AttentionAdapter(this, list);
	}

	/** 请求一页数据 */
	protected void load(int page) {
		CommandHelper.getOtherUserFanslist(aq, this, uid, pageSize, page);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onBoardCast(int what, Object... params) {
		lay_loading.setVisibility(View.GONE);
		rl_netword_error.setVisibility(View.GONE);
		lv_list.stopRefresh();
		lv_list.stopLoadMore();
		if (what == 1 && params.length > 0 && params[0].equals(url)) {
			List temp = (List) params[1];
			// E.g. a refresh returning 0 items shows the no-data view; a load-more returning 0
			// turns off load-more and shows a toast.
			if (isRefresh) {
				list.clear();
				rl_no_data.setVisibility(temp.size() > 0 ? View.GONE : View.VISIBLE);
			} else if (temp.size() == 0) {
				lv_list.setPullLoadEnable(false);
				ToastUtil.showShort(this, R.string.no_more_data);
			}
			list.addAll(temp);
			adapter.notifyDataSetChanged();
		}
		if (what == 2 || what == 3) {
			rl_netword_error.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_title_bar_left:
				finish();
				break;
			case R.id.tv_error_refresh:
				lay_loading.setVisibility(View.VISIBLE);
				onRefresh();
				break;
			default:
				break;
		}
	}

	@Override
	public void onRefresh() {
		isRefresh = true;
		pageIndex = 1;
		lv_list.setPullLoadEnable(true);
		load(pageIndex);
	}

	@Override
	public void onLoadMore() {
		isRefresh = false;
		// Pre-increment, so the first load-more after a refresh asks for page 2.
		load(++pageIndex);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int listPosition, long id) {
		// The adapter's getItem yields an Integer index into list rather than the model itself.
		UserInfoModel model = (UserInfoModel) list.get((Integer) parent.getAdapter().getItem(listPosition));
		Intent intent = new Intent(this, HomepageActivity.class);
		// uid is passed on as an Integer extra, unlike the string extra this screen reads.
		intent.putExtra("uid", Integer.valueOf(model.getUid()));
		intent.putExtra("name", model.getNickname());
		startActivity(intent);
	}
}
