/*
 * Loads one homepage tab's list for a user into an AbsListView, using the uid and type from the
 * arguments. Requests go through CommandHelper.getHomepageDataList with this fragment as receiver.
 * Replies and the activity's refresh and load-more broadcasts all arrive in onBoardCast. isRefresh
 * decides whether a page replaces or extends dataList, and the fragment then broadcasts 23 or 25.
 * Subclasses pass their own layout, list id and empty text, and supply the adapter through
 * newAdapter.
 */
package com.briratec.acg.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.baidu.mobstat.StatService;
import com.briratec.acg.ActivityManager;
import com.briratec.acg.BaseFragment;
import com.briratec.acg.R;
import com.briratec.acg.adapter.PhotoWallAdapter;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.util.NetWorkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人主页的照片墙（type 1），刷新和加载更多由参数为页签序号（type - 1）的广播22、24通知。
 * 称号页（HomepageTitleFragment）只换布局、列表、无数据文字和适配器。
 */
public class HomepagePhotoFragment extends BaseFragment implements View.OnClickListener {

	private AQuery aq;
	private View mRootView;

	private LinearLayout lay_loading, lay_no_data;
	private RelativeLayout rl_netword_error;
	private TextView tv_netword_error_refresh, tv;
	protected Context context;
	private AbsListView lv_list;
	/**
	 * The adapter holds this same list object, so it is only cleared and filled, never replaced.
	 */
	protected List dataList;
	private BaseAdapter adapter;
	private int uid;
	private int type;

	/**
	 * Items requested per page; pageIndex starts at 1.
	 */
	private int pageSize = 12;
	private int pageIndex = 1;
	/**
	 * True when the next reply replaces the list, false when it appends.
	 */
	private boolean isRefresh = true;
	/**
	 * True until the first request is sent; after that, doInitData only broadcasts 23.
	 */
	private boolean flag = true;
	private final int layoutId, listId, noDataText;

	public HomepagePhotoFragment() {
		this(R.layout.fragment_homepage_photo, R.id.mgv_photo, R.string.text_no_data4);
	}

	protected HomepagePhotoFragment(int layoutId, int listId, int noDataText) {
		this.layoutId = layoutId;
		this.listId = listId;
		this.noDataText = noDataText;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uid = getArguments().getInt("uid");
		type = getArguments().getInt("type");
		context = getActivity();
		aq = new AQuery(context);
		dataList = new ArrayList<>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The root view is inflated once and reused when the view is created again. It is detached
		// from its old parent because a view can have only one parent, and adding it while still
		// attached throws.
		if (mRootView == null) {
			mRootView = inflater.inflate(layoutId, null);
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
		lv_list = (AbsListView) mRootView.findViewById(listId);
		lay_loading = (LinearLayout) mRootView.findViewById(R.id.ll_loading);
		lay_no_data = (LinearLayout) mRootView.findViewById(R.id.layout_no_data2);
		tv = (TextView) mRootView.findViewById(R.id.tv_data);
		rl_netword_error = (RelativeLayout) mRootView.findViewById(R.id.rl_error);
		tv_netword_error_refresh = (TextView) mRootView.findViewById(R.id.tv_error_refresh);
		tv_netword_error_refresh.setOnClickListener(this);
	}

	@Override
	public void doInitData() {
		// A new adapter is built each time over the same dataList, so rows already loaded show
		// again without a new request.
		adapter = newAdapter();
		lv_list.setAdapter(adapter);
		//只有第一次进入时请求网络
		if (flag) {
			CommandHelper.getHomepageDataList(aq, this, uid, type, pageSize, pageIndex);
			flag = false;
		} else {
			ActivityManager.getInstance().boardCast(23);
		}
	}

	protected BaseAdapter newAdapter() {
		return new PhotoWallAdapter(context, dataList);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onBoardCast(int what, Object... params) {
		lay_loading.setVisibility(View.GONE);
		rl_netword_error.setVisibility(View.GONE);
		if (what == 1 && params.length > 0) {
			// A reply tagged with another type belongs to a different tab's fragment and is
			// dropped.
			if (((Integer) params[0]) != type) return;
			List temp = (List) params[1];
			// For example, a refresh reply with 0 items clears the list and shows noDataText,
			// while a load-more reply only appends and broadcasts 25.
			if (isRefresh) {
				dataList.clear();
				dataList.addAll(temp);
				adapter.notifyDataSetChanged();
				if (temp.size() > 0) {
					lay_no_data.setVisibility(View.GONE);
				} else {
					tv.setText(noDataText);
					lay_no_data.setVisibility(View.VISIBLE);
				}
				ActivityManager.getInstance().boardCast(23);
			} else {
				dataList.addAll(temp);
				adapter.notifyDataSetChanged();
				ActivityManager.getInstance().boardCast(25);
			}
		}
		//对方设置了隐私
		if (what == 4 && ((Integer) params[0]) == type) {
			tv.setText(R.string.text_no_data3);
			lay_no_data.setVisibility(View.VISIBLE);
			lv_list.setVisibility(View.GONE);
		}
		// Code 3 with rows already shown only raises a toast, so the loaded rows stay visible.
		// With an empty list, it shows the error layout, whose refresh text retries the request.
		if (what == 3) {
			if (dataList.size() != 0) {
				Toast.makeText(context, getResources().getString(R.string.no_network_connection), Toast.LENGTH_LONG).show();
			} else {
				rl_netword_error.setVisibility(View.VISIBLE);
			}
		}
		// The tab index is type - 1, so type 1 answers index 0 and type 3 answers index 2. equals
		// compares the boxed Integer held in params[0].
		if (what == 22 && params[0].equals(type - 1)) {
			isRefresh = true;
			pageIndex = 1;
			CommandHelper.getHomepageDataList(aq, this, uid, type, pageSize, pageIndex);
		}
		if (what == 24 && params[0].equals(type - 1)) {
			isRefresh = false;
			// Pre-increment: from page 1 this asks for page 2, which is items 13 to 24 at 12 per
			// page.
			CommandHelper.getHomepageDataList(aq, this, uid, type, pageSize, ++pageIndex);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_error_refresh:
				// Retries only when a network is available. It resets paging as a refresh does and
				// shows the loading layout, which the next broadcast hides.
				if (NetWorkUtil.isNetworkAvailable(context)) {
					pageIndex = 1;
					isRefresh = true;
					lay_loading.setVisibility(View.VISIBLE);
					CommandHelper.getHomepageDataList(aq, this, uid, type, pageSize, pageIndex);
				} else {
					Toast.makeText(context, getResources().getString(R.string.about_itmo), Toast.LENGTH_LONG).show();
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
}
