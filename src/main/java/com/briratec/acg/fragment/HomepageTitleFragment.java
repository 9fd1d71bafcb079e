package com.briratec.acg.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.baidu.mobstat.StatService;
import com.briratec.acg.ActivityManager;
import com.briratec.acg.BaseFragment;
import com.briratec.acg.R;
import com.briratec.acg.model.TitleModel;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.util.NetWorkUtil;
import com.briratec.acg.util.PhotoUtil;
import com.briratec.acg.view.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人主页的称号（type 3），刷新和加载更多由参数为2的广播22、24通知。
 */
public class HomepageTitleFragment extends BaseFragment implements View.OnClickListener {

	private AQuery aq;
	private View mRootView;

	private LinearLayout lay_loading, lay_no_data;
	private RelativeLayout rl_netword_error;
	private TextView tv_netword_error_refresh, tv;
	private Context context;
	private MyListView lv_list;
	private List<TitleModel> dataList;
	private TitleAdapter adapter;
	private int uid;
	private int type;

	private int pageSize = 12;
	private int pageIndex = 1;
	private boolean isRefresh = true;
	private boolean flag = true;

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
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_homepage_post_list, null);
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
		tv = (TextView) mRootView.findViewById(R.id.tv_data);
		rl_netword_error = (RelativeLayout) mRootView.findViewById(R.id.rl_error);
		tv_netword_error_refresh = (TextView) mRootView.findViewById(R.id.tv_error_refresh);
		tv_netword_error_refresh.setOnClickListener(this);
	}

	@Override
	public void doInitData() {
		adapter = new TitleAdapter();
		lv_list.setAdapter(adapter);
		//只有第一次进入时请求网络
		if (flag) {
			CommandHelper.getHomepageDataList(aq, this, uid, type, pageSize, pageIndex);
			flag = false;
		} else {
			ActivityManager.getInstance().boardCast(23);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onBoardCast(int what, Object... params) {
		lay_loading.setVisibility(View.GONE);
		rl_netword_error.setVisibility(View.GONE);
		if (what == 1 && params.length > 0) {
			if (((Integer) params[0]) != type) return;
			List<TitleModel> temp = (List<TitleModel>) params[1];
			if (isRefresh) {
				dataList.clear();
				dataList.addAll(temp);
				adapter.notifyDataSetChanged();
				if (temp.size() == 0) {
					tv.setText(R.string.text_no_data6);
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
		if (what == 3) {
			if (dataList.size() != 0) {
				Toast.makeText(context, getResources().getString(R.string.no_network_connection), Toast.LENGTH_LONG).show();
			} else {
				rl_netword_error.setVisibility(View.VISIBLE);
			}
		}
		if (what == 22 && params[0].equals(2)) {
			isRefresh = true;
			pageIndex = 1;
			CommandHelper.getHomepageDataList(aq, this, uid, type, pageSize, pageIndex);
		}
		if (what == 24 && params[0].equals(2)) {
			isRefresh = false;
			CommandHelper.getHomepageDataList(aq, this, uid, type, pageSize, ++pageIndex);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_error_refresh:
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

	/** 称号：图标、名称和获得条件 */
	private class TitleAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_title, parent, false);
				convertView.findViewById(R.id.tv_title_use).setVisibility(View.GONE);
			}
			TitleModel model = dataList.get(position);
			PhotoUtil.displayRoundImage(model.getImage(), (ImageView) convertView.findViewById(R.id.iv_title));
			((TextView) convertView.findViewById(R.id.tv_title)).setText(model.getTitle());
			((TextView) convertView.findViewById(R.id.tv_title_desc)).setText(model.getDesc());
			return convertView;
		}
	}
}
