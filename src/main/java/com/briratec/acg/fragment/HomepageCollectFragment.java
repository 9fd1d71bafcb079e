/*
 * Shows a user's posts of one type in a list, loading them page by page through
 * CommandHelper.getHomepageDataList with the uid and type from the arguments. The fragment's own
 * gestures do not drive refresh or load-more. Those arrive in onBoardCast as WHAT_FRAGMNT_REFRESH
 * and WHAT_FRAGMNT_LOAD_MORE broadcasts whose params[0] is 1. After each reply the fragment
 * answers through ActivityManager with WHAT_FRAGMNT_STOP_REFRESH or WHAT_FRAGMNT_STOP_LOAD_MORE.
 * Successful replies are used only when their params[0] equals this fragment's type, and isRefresh
 * decides whether they replace or extend the list.
 */
package com.briratec.acg.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.baidu.mobstat.StatService;
import com.briratec.acg.ActivityManager;
import com.briratec.acg.BaseFragment;
import com.briratec.acg.R;
import com.briratec.acg.activity.WebViewActivity;
import com.briratec.acg.adapter.WikiAdapter;
import com.briratec.acg.download.DownloadConfig;
import com.briratec.acg.model.PostModel;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.util.NetWorkUtil;
import com.briratec.acg.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class HomepageCollectFragment extends BaseFragment implements
		 View.OnClickListener,AdapterView.OnItemClickListener {

	private AQuery aq;
	private View mRootView;

	private LinearLayout lay_loading, lay_no_data;
	private RelativeLayout rl_netword_error;
	private TextView tv_netword_error_refresh, tv_no_data;
	private Context context;
	private MyListView lv_list;
	private List<PostModel> dataList;
	private WikiAdapter adapter;
	private int uid;
	public static final String CLICK_REFRESH = "click_refresh";
	private int type;

	private void initData() {
		// The fragment must be created with an arguments bundle holding uid and type; without one,
		// getArguments() returns null.
		uid=getArguments().getInt("uid");
		type = getArguments().getInt("type");
		context = this.getActivity();
		aq = new AQuery(context);
		dataList=new ArrayList<>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable
	ViewGroup container, @Nullable
	Bundle savedInstanceState) {
		// The root view is inflated once and reused, and it is detached from any earlier parent
		// before being returned.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_homepage_post_list,
					null);
		}
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		doInitFindView();
		doInitData();
	}

	@Override
	public void doInitFindView() {
		lv_list = (MyListView) mRootView.findViewById(R.id.mlv_list);
		lay_loading = (LinearLayout) mRootView.findViewById(R.id.ll_loading);
		lay_no_data = (LinearLayout) mRootView.findViewById(R.id.layout_no_data2);
		tv_no_data=(TextView) mRootView.findViewById(R.id.tv_data);
		rl_netword_error = (RelativeLayout) mRootView
				.findViewById(R.id.rl_error);
		tv_netword_error_refresh = (TextView) mRootView
				.findViewById(R.id.tv_error_refresh);
		tv_netword_error_refresh.setOnClickListener(this);
		// The error view starts hidden until a network error is reported.
		rl_netword_error.setVisibility(View.GONE);

	}

	@Override
	public void doInitData() {
		// The adapter is rebuilt over the same dataList each time the view is set up, so rows
		// already loaded survive.
		adapter = new WikiAdapter(context, dataList);
		lv_list.setAdapter(adapter);
		lv_list.setOnItemClickListener(this);

		// Only the first pass requests page 1. Later passes reuse dataList and just broadcast
		// STOP_REFRESH so the refresh indicator on the listening side ends.
		if (isFirstLoad) {
			CommandHelper.getHomepageDataList(aq, this, uid,type, pageSize, pageIndex);
			isFirstLoad = false;
		} else {
			ActivityManager.getInstance().boardCast(DownloadConfig.WHAT_FRAGMNT_STOP_REFRESH);
		}
	}



	private int pageSize=12;
	private int pageIndex=1;
	private boolean isRefresh=true;
	private boolean isRefreshs=true;
	private boolean isFirstLoad=true;

	@Override
	public void onBoardCast(int what, Object... params) {
		// Any broadcast reaching this fragment first hides the loading and error views.
		lay_loading.setVisibility(View.GONE);
		rl_netword_error.setVisibility(View.GONE);
		if (what == CommandHelper.RESULT_SUCCESS && params.length > 0) {
			// A success reply for another type returns at once, so none of the checks below run
			// for it.
			if(((Integer)params[0])!=type) return;
			// On a refresh, a non-empty page replaces the rows, and an empty one keeps them and
			// shows the text_no_data2 message. Either way STOP_REFRESH is sent. A load-more
			// appends and sends STOP_LOAD_MORE.
			if(isRefresh){
				List<PostModel> posts=(List<PostModel>) params[1];
				if(posts.size()>0){
					dataList.clear();
					dataList.addAll(posts);
					adapter.notifyDataSetChanged();
					lay_no_data.setVisibility(View.GONE);
				}else{
					tv_no_data.setText(R.string.text_no_data2);
					lay_no_data.setVisibility(View.VISIBLE);
				}
				ActivityManager.getInstance().boardCast(DownloadConfig.WHAT_FRAGMNT_STOP_REFRESH);
			}else{
				List<PostModel> posts=(List<PostModel>) params[1];
				dataList.addAll(posts);
				adapter.notifyDataSetChanged();
				ActivityManager.getInstance().boardCast(DownloadConfig.WHAT_FRAGMNT_STOP_LOAD_MORE);
			}

		}
		// For what 4 with this fragment's type, the list is hidden and the text_no_data3 message
		// is shown in its place.
		if(what==4 && ((Integer)params[0])==type){
			tv_no_data.setText(R.string.text_no_data3);
			lay_no_data.setVisibility(View.VISIBLE);
			lv_list.setVisibility(View.GONE);
		}


		if (what == CommandHelper.WHAT_ERROR && params.length > 0
				&& params[0].equals(CommandHelper.POST_LIST_URL)) {

		}
		// With rows on screen only a toast appears; with none, the full error view is shown.
		if (what == CommandHelper.WHAT_NETWORK_ERROR) {
			if (dataList != null && dataList.size() != 0) {
				Toast.makeText(context, getResources().getString(R.string.no_network_connection),Toast.LENGTH_LONG).show();
			} else {
				rl_netword_error.setVisibility(View.VISIBLE);
			}
		}
		// A params[0] of 1 selects this fragment. A refresh restarts at page 1, and a load-more
		// pre-increments pageIndex, for example from 1 to 2.
		if (what == DownloadConfig.WHAT_FRAGMNT_REFRESH
				&& params[0].equals(1)) {
			isRefresh=true;
			pageIndex=1;
			CommandHelper.getHomepageDataList(aq, this, uid,type, pageSize, pageIndex);
		}
		if (what == DownloadConfig.WHAT_FRAGMNT_LOAD_MORE
				&& params[0].equals(1)) {
			isRefresh=false;
			CommandHelper.getHomepageDataList(aq, this, uid,type, pageSize, ++pageIndex);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_error_refresh:
				// With a network, page 1 is requested again under the loading view; without one,
				// only a toast is shown.
				if(NetWorkUtil.isNetworkAvailable(context)){
					pageIndex=1;
					lay_loading.setVisibility(View.VISIBLE);
					CommandHelper.getHomepageDataList(aq, this, uid,type, pageSize, pageIndex);
				}else{
					Toast.makeText(context, getResources().getString(R.string.about_itmo),Toast.LENGTH_LONG).show();
				}
				break;

			default:

				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int listPosition, long id) {
		switch (parent.getId()) {
			case R.id.mlv_list:

				// The adapter's getItem result is used as an index into dataList. The post's url
				// goes to WebViewActivity, which opens with a fade transition.
				int position = (int) parent.getAdapter().getItem(listPosition);
                Intent intent=new Intent(getActivity(),WebViewActivity.class);
				// The first image is passed on, if the post has one.
				if (dataList.get(position).getImage().size() > 0) {
					intent.putExtra("img", dataList.get(position).getImage().get(0));
				}
				intent.putExtra("url", dataList.get(position).getUrl());
				getActivity().startActivity(intent);
				StatService.onEvent(context, "id_data_detail", dataList.get(position).getTitle(), 1);
				getActivity().overridePendingTransition(R.anim.fade, R.anim.hold);
				break;

			default:

				break;
		}
	}



}
