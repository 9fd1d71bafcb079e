/*
 * Lists PostModel posts in the same item_wiki_list row as the feed, with a status badge driven by
 * getStatus. Each bind rebuilds the tag chips, fills the text and up to three images, wires the
 * avatar to open HomepageActivity with the poster's uid and nickname, and wires the more button to
 * send message 54 with the row position to the optional Handler. onBoardCast handles like results
 * by updating the tapped model's count and redrawing all rows.
 */
package com.briratec.acg.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briratec.acg.R;
import com.briratec.acg.activity.HomepageActivity;
import com.briratec.acg.interfaces.IResponse;
import com.briratec.acg.model.PostModel;
import com.briratec.acg.model.TagsModel;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.util.PhotoUtil;
import com.briratec.acg.util.ToastUtil;
import com.briratec.acg.view.FlowLayout;

import java.util.List;

public class PublishPostAdapter extends BaseAdapter implements IResponse {

	private Context context;

	private List<PostModel> list;

	/**
	 * Null when the adapter is built with the two-argument constructor; the more button then does
	 * nothing.
	 */
	private Handler handler;

	public PublishPostAdapter(Context context, List<PostModel> list) {
		this.context = context;
		this.list = list;
	}

	public PublishPostAdapter(Context context, List<PostModel> list,
			Handler handler) {
		this.context = context;
		this.list = list;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so no rows are shown.
		return (list == null) ? 0 : list.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled: children are looked up once and cached in the view tag, so initView
		// must set every field, including visibility, on each bind or another post's state would
		// show.
		final PostModel model = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_wiki_list, parent, false);
			holder = new ViewHolder();
			holder.iv_cover = (ImageView) convertView
					.findViewById(R.id.iv_cover);
			holder.iv_cover1 = (ImageView) convertView
					.findViewById(R.id.iv_cover1);
			holder.iv_cover2 = (ImageView) convertView
					.findViewById(R.id.iv_cover2);
			holder.iv_cover3 = (ImageView) convertView
					.findViewById(R.id.iv_cover3);
			holder.iv_more = (ImageView) convertView.findViewById(R.id.iv_more);
			holder.iv_hot = (ImageView) convertView.findViewById(R.id.iv_hot);
			holder.iv_like = (ImageView) convertView.findViewById(R.id.iv_like);
			holder.fl_detail_tag = (FlowLayout) convertView
					.findViewById(R.id.fl_detail_tag);
			holder.ll_like = (LinearLayout) convertView
					.findViewById(R.id.ll_like);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_context = (TextView) convertView
					.findViewById(R.id.tv_context);
			holder.tv_like_num = (TextView) convertView
					.findViewById(R.id.tv_like_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		initView(holder, model, position);
		return convertView;
	}

	private void initView(ViewHolder holder, final PostModel model,
			final int position) {
		// The chips are cleared first so a recycled row's earlier chips do not pile up under the
		// new ones.
		holder.fl_detail_tag.removeAllViews();
		for (int i = 0; i < model.getTags().size(); i++) {
			final TagsModel tag = model.getTags().get(i);
			View view = LayoutInflater.from(context).inflate(
					R.layout.item_list_tag, null);
			TextView tvTag = (TextView) view.findViewById(R.id.item_tag);
			tvTag.setTag(tag);
			tvTag.setText(tag.getTag_name());
			tvTag.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			holder.fl_detail_tag.addView(view);
		}
		PhotoUtil.displayLocal(model.getAvatar(), holder.iv_cover);
		holder.tv_time.setText(model.getCreate_time());
		// The name line shows getUsername, while the avatar click passes getNickname as "name".
		holder.tv_name.setText(model.getUsername());
		holder.tv_context.setText(model.getTitle());
		holder.tv_like_num.setText(model.getGood_count());
		List<String> imgs = model.getImage();
		// Same at-most-three rule as the feed: one image shows cover1 and keeps cover2 and cover3
		// INVISIBLE so the slots keep their width; no images hides all three with GONE.
		if (imgs.size() > 0) {
			holder.iv_cover1.setVisibility(View.VISIBLE);
			holder.iv_cover2.setVisibility(View.INVISIBLE);
			holder.iv_cover3.setVisibility(View.INVISIBLE);
			PhotoUtil.displayWidthsImage(imgs.get(0), holder.iv_cover1);
			if (imgs.size() > 1) {
				holder.iv_cover2.setVisibility(View.VISIBLE);
				holder.iv_cover3.setVisibility(View.INVISIBLE);
				PhotoUtil.displayWidthsImage(imgs.get(1), holder.iv_cover2);
				if (imgs.size() > 2) {
					holder.iv_cover3.setVisibility(View.VISIBLE);
					PhotoUtil.displayWidthsImage(imgs.get(2), holder.iv_cover3);
				}
			}
		} else {
			holder.iv_cover1.setVisibility(View.GONE);
			holder.iv_cover2.setVisibility(View.GONE);
			holder.iv_cover3.setVisibility(View.GONE);
		}

		// Re-created on each bind so the click opens the homepage of this row's poster.
		holder.iv_cover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, HomepageActivity.class);
				// HomepageActivity receives the poster's uid under "uid" and the nickname under
				// "name".
				intent.putExtra("uid", Integer.valueOf(model.getUid()));
				intent.putExtra("name", model.getNickname());
				context.startActivity(intent);
				
			}
		});

		// A status of "Y" shows no badge but the more button and the like area. "O" shows ic_is_s
		// and any other value shows ic_not_pass; both hide the more button and the like area.
		// getStatus must not be null.
		if (model.getStatus().equals("Y")) {
			holder.iv_hot.setVisibility(View.GONE);
			holder.iv_more.setVisibility(View.VISIBLE);
			holder.ll_like.setVisibility(View.VISIBLE);
		} else {
			if (model.getStatus().equals("O")) {
				holder.iv_hot.setVisibility(View.VISIBLE);
				holder.iv_more.setVisibility(View.GONE);
				holder.ll_like.setVisibility(View.GONE);
				holder.iv_hot.setImageResource(R.drawable.ic_is_s);
			} else {
				holder.iv_hot.setVisibility(View.VISIBLE);
				holder.iv_more.setVisibility(View.GONE);
				holder.ll_like.setVisibility(View.GONE);
				holder.iv_hot.setImageResource(R.drawable.ic_not_pass);
			}
		}
		
		// Set on every bind even when the status has hidden the button; the listener only fires
		// once a later bind makes it visible again.
		holder.iv_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The screen gets the row index as msg.obj under what 54; nothing is sent without
				// a handler.
				if (handler != null) {
					Message msg = new Message();
					msg.what = 54;
					msg.obj = position;
					handler.sendMessage(msg);
				}
			}
		});
	}

	public class ViewHolder {
		ImageView iv_cover;

		ImageView iv_cover1;

		ImageView iv_cover2;

		ImageView iv_cover3;

		ImageView iv_hot;

		ImageView iv_like;

		ImageView iv_more;

		FlowLayout fl_detail_tag;

		LinearLayout ll_like;

		TextView tv_time;

		TextView tv_name;

		TextView tv_context;

		TextView tv_like_num;
	}

	@Override
	public void doInitFindView() {

	}

	@Override
	public void doInitData() {

	}

	@Override
	public void onBoardCast(int what, Object... params) {
		// params[0] must not be null, since equals is called on it. The layout matches the feed
		// adapter's like result: params[1] is the message, params[2] the status, params[3] the
		// model and params[4] the new count string. The message is toasted for every status; only
		// status 1 writes the count into the model, and is_good is left unchanged here.
		if (params[0].equals(CommandHelper.POST_LIKE_URL)) {
			int status = (Integer) params[2];
			String msg = (String) params[1];
			PostModel model = (PostModel) params[3];
			String num = (String) params[4];
			ToastUtil.showShort(context, msg);
			if (status == 1) {
				model.setGood_count(num);
				// Redraws all visible rows so the like count text picks up the new value.
				this.notifyDataSetChanged();
			}
		}

	}

}
