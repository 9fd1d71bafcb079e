/*
 * Lists the user's messages in an XListView with pull-to-refresh and load-more, 20 per page,
 * fetched through CommandHelper.getUserMessageList with replies delivered to onBoardCast.
 * isRefresh decides whether a reply replaces the list or is appended to it. pageIndex is raised
 * before each load-more request and lowered again if that request hits a network error. Load-more
 * is turned off once a page comes back short or empty, and a pull-down turns it back on.
 */
package com.briratec.acg.fragment;

import android.content.Context;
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
import com.briratec.acg.BaseFragment;
import com.briratec.acg.R;
import com.briratec.acg.adapter.UserMessageAdapter;
import com.briratec.acg.model.NewsModel;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.util.NetWorkUtil;
import com.briratec.acg.util.ToastUtil;
import com.briratec.acg.view.RefreshHintView;
import com.briratec.acg.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class UserMessageFragment extends BaseFragment implements XListView.IXListViewListener, View.OnClickListener, AdapterView.OnItemClickListener{
	
	private View mRootView;
	private Context context;
	/**
	 * Page size; a first page shorter than this means there are no further pages.
	 */
	private int pageSize = 20;
	private int pageIndex = 1;
	/**
	 * Shared by reference with UserMessageAdapter and changed only in place.
	 */
	private List<NewsModel> dataList;
	private UserMessageAdapter adapter;
	private AQuery aq;
	private TextView tv_no_data;
	private LinearLayout lay_loading;
	private LinearLayout lay_no_data;
	private RelativeLayout rl_netword_error;
	private TextView tv_netword_error_refresh;
	private XListView lv_list;
	
	/**
	 * True for the first load, retries and pull-down, which replace the list; false for load-more,
	 * which appends.
	 */
	private boolean isRefresh = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Inflated once and reused; a reused root is detached from its old parent, because a view
		// with a parent cannot be added again.
		if (mRootView == null) {
			mRootView =inflater.inflate(R.layout.fragment_recommend_list2, null);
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
	
	private void initData() {
		context = getActivity();
		aq = new AQuery(context);
		dataList = new ArrayList<>();
	}
	
	public void doInitFindView() {
		lv_list = (XListView)mRootView.findViewById(R.id.xlv_list);
		lay_loading = (LinearLayout) mRootView.findViewById(R.id.ll_loading);
		lay_no_data = (LinearLayout) mRootView.findViewById(R.id.layout_no_data2);
		tv_no_data = (TextView) mRootView.findViewById(R.id.tv_data);
		rl_netword_error = (RelativeLayout)mRootView.findViewById(R.id.rl_error);
		tv_netword_error_refresh = (TextView)mRootView.findViewById(R.id.tv_error_refresh);
		tv_netword_error_refresh.setOnClickListener(this);
	}
	public void doInitData() {
		adapter = new UserMessageAdapter(context,dataList);		
		//listView设置支持下拉时更新和加载更多
		lv_list.setPullRefreshEnable(true);
		lv_list.setPullLoadEnable(true);
		lv_list.setXListViewListener(this);
		lv_list.setAdapter(adapter);
		lv_list.setOnItemClickListener(this);
		
		CommandHelper.getUserMessageList(aq, this, pageSize, pageIndex);
	}
	public void onBoardCast(int what, Object... params) {
		lay_loading.setVisibility(View.GONE);
		rl_netword_error.setVisibility(View.GONE);
		
		//恢复状态
		lv_list.getFooterView().setState(RefreshHintView.STATE_NORMAL);
		lv_list.stopRefresh();
		lv_list.stopLoadMore();
		if (what == CommandHelper.RESULT_SUCCESS && params.length > 0) {
			if (params[0].equals(CommandHelper.USER_MESSAGE_URL)) {
				if (isRefresh) {
					List<NewsModel> news = (List<NewsModel>)params[1];
					// An empty first page shows the no-data layout and turns off load-more, and
					// dataList is not cleared here.
					if(news.size()>0){
						dataList.clear();
						dataList.addAll(news);
						lay_no_data.setVisibility(View.GONE);
						// For example, 7 messages on page 1 are fewer than 20, so load-more is
						// turned off at once.
						if(news.size()<pageSize){
							lv_list.setPullLoadEnable(false);
						}						adapter.notifyDataSetChanged();						
					}else{
						tv_no_data.setText(R.string.text_no_data5);
						lay_no_data.setVisibility(View.VISIBLE);
						lv_list.setPullLoadEnable(false);
						ToastUtil.showShort(getActivity(), R.string.no_more_data);						
					}
				}else{
					List<NewsModel> news = (List<NewsModel>)params[1];
					if(news.size()>0){
						dataList.addAll(news);
						adapter.notifyDataSetChanged();
					}else{
						// An empty further page means the end has been reached, so load-more stays
						// off until the next pull-down.
						lv_list.setPullLoadEnable(false);
						ToastUtil.showShort(getActivity(), R.string.no_more_data);
					}
				}
			}
			
		}
		
		// A failure code for this URL disables load-more. A parse error comes without params.
		if (what == CommandHelper.WHAT_ERROR) {
			if (params.length > 0 && params[0].equals(CommandHelper.POST_LIST_URL)) {
				lv_list.setPullLoadEnable(false);
			}
		}
		// A further page that failed is asked for again next time.
		if (what == CommandHelper.WHAT_NETWORK_ERROR) {
			if (!isRefresh) {
				pageIndex--;
			}
			// The error panel covers the screen only when nothing has been listed; with messages
			// already shown, a toast is used instead.
			if (dataList == null || dataList.size() == 0) {
				rl_netword_error.setVisibility(View.VISIBLE);
			}else {
				Toast.makeText(context, getResources().getString(R.string.no_network_connection), Toast.LENGTH_LONG).show();
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_error_refresh:
			if (NetWorkUtil.isNetworkAvailable(context)) {
				pageIndex = 1;
				// The retry shows the loading overlay and asks again for page 1; onBoardCast hides
				// the overlay on any reply.
				lay_loading.setVisibility(View.VISIBLE);
				CommandHelper.getUserMessageList(aq, this, pageSize, pageIndex);
			}else {
				Toast.makeText(context, getResources().getString(R.string.no_network_connection), Toast.LENGTH_LONG).show();			
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		if (NetWorkUtil.isNetworkAvailable(getActivity())) {
			// Load-more is turned on again because a short or empty page may have turned it off
			// earlier.
			lv_list.setPullLoadEnable(true);
			isRefresh = true;
			pageIndex = 1;
			CommandHelper.getUserMessageList(aq, this, pageSize, pageIndex);
			
		}else {
			// With no network no request is sent, so the pull animation has to be stopped here; no
			// reply will stop it.
			lv_list.stopRefreshAnimation();
			Toast.makeText(getActivity(), getResources().getString(R.string.no_network_connection), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onLoadMore() {
		if (NetWorkUtil.isNetworkAvailable(getActivity())) {
			isRefresh = false;
			
			// The page is incremented only when a request is actually sent, and a network error
			// takes it back.
			CommandHelper.getUserMessageList(aq, this, pageSize, ++pageIndex);
		} else {
			Toast.makeText(getActivity(), getResources().getString(R.string.no_network_connection), Toast.LENGTH_LONG).show();
			// Likewise, the footer is reset here because no reply will arrive to reset it.
			lv_list.stopLoadMore();
		}

	}
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);// 统计时长 
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int listPosition,
			long id) {
		
	}
	
}
