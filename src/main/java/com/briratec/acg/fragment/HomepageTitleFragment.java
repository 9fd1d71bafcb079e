/*
 * Shows the user's titles as icon, name and condition. It reuses the parent fragment's loading,
 * paging and broadcasts, with the post-list layout and its own empty text. The inner adapter reads
 * the parent's dataList directly, so each refresh or load-more result appears after
 * notifyDataSetChanged.
 */
package com.briratec.acg.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratec.acg.R;
import com.briratec.acg.model.TitleModel;
import com.briratec.acg.util.PhotoUtil;

/**
 * 个人主页的称号（type 3），加载和分页同照片墙，刷新和加载更多由参数为2的广播22、24通知。
 */
public class HomepageTitleFragment extends HomepagePhotoFragment {

	public HomepageTitleFragment() {
		super(R.layout.fragment_homepage_post_list, R.id.mlv_list, R.string.text_no_data6);
	}

	@Override
	protected BaseAdapter newAdapter() {
		return new TitleAdapter();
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
				// Hidden once at inflation, and recycled rows keep it hidden.
				convertView.findViewById(R.id.tv_title_use).setVisibility(View.GONE);
			}
			// Items from a type 3 reply must be TitleModel, or this cast throws.
			TitleModel model = (TitleModel) dataList.get(position);
			PhotoUtil.displayRoundImage(model.getImage(), (ImageView) convertView.findViewById(R.id.iv_title));
			((TextView) convertView.findViewById(R.id.tv_title)).setText(model.getTitle());
			((TextView) convertView.findViewById(R.id.tv_title_desc)).setText(model.getDesc());
			return convertView;
		}
	}
}
