/*
 * Shows pages of system messages in a pull-to-refresh XListView, requesting them through
 * CommandHelper and receiving the results in onBoardCast. onRefresh reloads page 1 and replaces
 * the list; onLoadMore asks for the next page and appends to it, and isRefresh tells onBoardCast
 * which of the two to do. The loading, empty and network-error layouts are switched from each
 * result, and the error view's refresh button retries through onRefresh.
 */
package com.briratec.acg.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.briratec.acg.BaseFragment;
import com.briratec.acg.R;
import com.briratec.acg.adapter.SystemMessageAdapter;
import com.briratec.acg.model.SystemNewsModel;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.util.ToastUtil;
import com.briratec.acg.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息-系统消息
 */
public class SystemMessageFragment extends BaseFragment implements XListView.IXListViewListener, View.OnClickListener {

	private View mRootView;
	private int pageSize = 20;
	private int pageIndex = 1;
	private List<SystemNewsModel> dataList = new ArrayList<>();
	private SystemMessageAdapter adapter;
	private AQuery aq;
	private LinearLayout lay_loading;
	private LinearLayout lay_no_data;
	private RelativeLayout rl_netword_error;
	private XListView lv_list;
	private boolean isRefresh = true;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The inflated view is kept across view re-creation and is detached from any old parent
		// first, because a View that already has a parent cannot be added to another.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_recommend_list2, null);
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
		lv_list = (XListView) mRootView.findViewById(R.id.xlv_list);
		lay_loading = (LinearLayout) mRootView.findViewById(R.id.ll_loading);
		lay_no_data = (LinearLayout) mRootView.findViewById(R.id.layout_no_data2);
		rl_netword_error = (RelativeLayout) mRootView.findViewById(R.id.rl_error);
		mRootView.findViewById(R.id.tv_error_refresh).setOnClickListener(this);
	}

	@Override
	public void doInitData() {
		aq = new AQuery(getActivity());
		adapter = new SystemMessageAdapter(getActivity(), dataList);
		lv_list.setPullRefreshEnable(true);
		lv_list.setPullLoadEnable(true);
		lv_list.setXListViewListener(this);
		lv_list.setAdapter(adapter);
		// The first request uses pageIndex 1 with isRefresh true, so the first result replaces the
		// empty list.
		CommandHelper.getSystemMessageList(aq, this, pageSize, pageIndex);
	}

	@Override
	public void onBoardCast(int what, Object... params) {
		// Only a success for the system-message URL is handled here, and params[1] is expected to
		// be a List<SystemNewsModel>.
		if (what == 1 && params.length > 0 && params[0].equals(CommandHelper.SYSTEM_MESSAGE_URL)) {
			lay_loading.setVisibility(View.GONE);
			lv_list.stopRefresh();
			lv_list.stopLoadMore();
			List<SystemNewsModel> temp = (List<SystemNewsModel>) params[1];
			if (isRefresh) {
				dataList.clear();
			}
			dataList.addAll(temp);
			adapter.notifyDataSetChanged();
			// A short page means there is no more data: with pageSize 20, a page of 13 rows turns
			// off pull-to-load until the next refresh turns it back on.
			if (temp.size() < pageSize) {
				lv_list.setPullLoadEnable(false);
			}
			if (dataList.isEmpty()) {
				((TextView) mRootView.findViewById(R.id.tv_data)).setText(R.string.no_system_message);
				lay_no_data.setVisibility(View.VISIBLE);
			}
		} else if (what == 3) {
			// With nothing shown, the full error layout replaces the list; otherwise the existing
			// rows stay and a toast reports the failure.
			lay_loading.setVisibility(View.GONE);
			lv_list.stopRefresh();
			lv_list.stopLoadMore();
			if (dataList.isEmpty()) {
				rl_netword_error.setVisibility(View.VISIBLE);
			} else {
				ToastUtil.showShort(getActivity(), R.string.no_network_connection);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_error_refresh) {
			rl_netword_error.setVisibility(View.GONE);
			lay_loading.setVisibility(View.VISIBLE);
			onRefresh();
		}
	}

	@Override
	public void onRefresh() {
		isRefresh = true;
		pageIndex = 1;
		lv_list.setPullLoadEnable(true);
		CommandHelper.getSystemMessageList(aq, this, pageSize, pageIndex);
	}

	@Override
	public void onLoadMore() {
		isRefresh = false;
		// The pre-increment sends page 2 on the first load-more and keeps pageIndex at the page
		// last requested.
		CommandHelper.getSystemMessageList(aq, this, pageSize, ++pageIndex);
	}
}
