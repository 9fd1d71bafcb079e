/*
 * Renders a feed of PostModel posts in the item_wiki_list row: avatar, nickname, time, title, like
 * count, up to three images and a row of clickable tag chips. Clicks go two ways: the tag chips
 * and the more button talk to the owning screen through the Handler (messages 99 and 54), while
 * the like area calls CommandHelper.getLike with this adapter as the callback. onBoardCast
 * receives the like result, updates the tapped model in place and redraws. The isClick flag blocks
 * further like requests from every row until a callback arrives.
 */
package com.briratec.acg.adapter;

import android.app.Activity;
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

import com.androidquery.AQuery;
import com.briratec.acg.BaseApplication;
import com.briratec.acg.R;
import com.briratec.acg.activity.LableListDetailActivity;
import com.briratec.acg.activity.LoginActivity;
import com.briratec.acg.interfaces.IResponse;
import com.briratec.acg.model.PostModel;
import com.briratec.acg.model.TagsModel;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.util.PhotoUtil;
import com.briratec.acg.util.ToastUtil;
import com.briratec.acg.view.FlowLayout;

import java.util.List;

public class LableInforAdapter extends BaseAdapter implements IResponse {

    private Context context;

    private List<PostModel> list;

    /**
     * A single AQuery built from the context and reused for every like request.
     */
    private AQuery aq;

    /**
     * Receives message 54 with the row position from the more button, and an empty message 99
     * after a tag chip opens its detail screen.
     */
    private Handler handler;

    private boolean tag = false;

    /**
     * Shared by all rows: set to false when a like request is sent and back to true at the start
     * of every onBoardCast, so at most one like request from this adapter is pending at a time.
     */
    private boolean isClick = true;

    public LableInforAdapter(Context context, List<PostModel> list,
                             Handler handler) {
        this.context = context;
        this.list = list;
        this.handler = handler;
        aq = new AQuery(context);
    }

    @Override
    public int getCount() {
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
        // must set every field on each bind or a recycled row would keep another post's data.
        PostModel model = list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_wiki_list, parent, false);
            holder = new ViewHolder();
            holder.iv_cover = (ImageView) convertView
                    .findViewById(R.id.iv_cover);
            holder.iv_hot = (ImageView) convertView.findViewById(R.id.iv_hot);
            holder.iv_cover1 = (ImageView) convertView
                    .findViewById(R.id.iv_cover1);
            holder.iv_cover2 = (ImageView) convertView
                    .findViewById(R.id.iv_cover2);
            holder.iv_cover3 = (ImageView) convertView
                    .findViewById(R.id.iv_cover3);
            holder.iv_like = (ImageView) convertView.findViewById(R.id.iv_like);
            holder.iv_more = (ImageView) convertView.findViewById(R.id.iv_more);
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
        // Hidden on every bind; this adapter never shows the hot badge, and recycled rows share
        // the layout.
        holder.iv_hot.setVisibility(View.GONE);
        initView(holder, model, position);
        return convertView;
    }

    private void initView(ViewHolder holder, final PostModel model,
                          final int position) {
        // The chips are rebuilt from scratch on each bind; clearing first keeps the chips of a
        // recycled row's previous post from piling up.
        holder.fl_detail_tag.removeAllViews();
        for (int i = 0; i < model.getTags().size(); i++) {
            final TagsModel tag = model.getTags().get(i);
            // Inflated with a null parent, so the layout parameters on the chip's root in the XML
            // are dropped when the chip is added to the FlowLayout.
            View view = LayoutInflater.from(context).inflate(
                    R.layout.item_list_tag, null);
            TextView tvTag = (TextView) view.findViewById(R.id.item_tag);
            tvTag.setTag(tag);
            tvTag.setText(tag.getTag_name());
            tvTag.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,
                            LableListDetailActivity.class);
                    intent.putExtra("id", Integer.valueOf(tag.getTag_id()));
                    context.startActivity(intent);
                    // Message 99 is sent after the detail screen is started, then the fade/hold
                    // transition is applied; the cast requires the context to be an Activity.
                    handler.sendEmptyMessage(99);
                    ((Activity) context).overridePendingTransition(
                            R.anim.fade, R.anim.hold);
                }
            });
            holder.fl_detail_tag.addView(view);
        }
        PhotoUtil.displayLocal(model.getAvatar(), holder.iv_cover);
        holder.tv_time.setText(model.getCreate_time());
        holder.tv_name.setText(model.getNickname());
        holder.tv_context.setText(model.getTitle());
        // This text is refreshed by onBoardCast with the count string the server returns.
        holder.tv_like_num.setText(model.getGood_count());
        List<String> imgs = model.getImage();
        // At most three images are shown and any more are ignored. With 2 images, cover1 and
        // cover2 are visible and cover3 is INVISIBLE, so it still takes up its space. With no
        // images all three are GONE.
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

        // An is_good of 1 shows the filled icon and an orange count; any other value shows the
        // empty icon and a gray count.
        if (model.getIs_good() == 1) {
            holder.iv_like.setImageResource(R.drawable.ic_post_like);
            holder.tv_like_num.setTextColor(context.getResources().getColor(
                    R.color.orange));
        } else {
            holder.iv_like.setImageResource(R.drawable.ic_post_no_like);
            holder.tv_like_num.setTextColor(context.getResources().getColor(
                    R.color.gray));
        }

        // Re-created on each bind so the request carries this row's post id and model.
        holder.ll_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a request is pending, taps on any row are ignored without feedback. A tap
                // while logged out opens login and leaves isClick true, so the next tap can still
                // send.
                if (isClick) {
                    if (BaseApplication.userModel == null) {
                        context.startActivity(new Intent(context,
                                LoginActivity.class));
                    } else {
                        CommandHelper.getLike(aq, LableInforAdapter.this,
                                model.getPost_id(), model);
                        isClick = false;
                    }
                }
            }
        });

        // The screen gets the row index as msg.obj under what 54 and decides what to do with it;
        // nothing is sent when the handler is null.
        holder.iv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        ImageView iv_hot;

        ImageView iv_cover1;

        ImageView iv_cover2;

        ImageView iv_cover3;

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
        // Reset before any check, so every callback, whether a success, a failure or another URL,
        // lets likes be tapped again.
        isClick = true;
        // Only like results are handled: params[0] is the request URL, params[1] the message,
        // params[2] the status, params[3] the model and params[4] the new count string. The
        // message is toasted for every status, but only status 1 updates the model: the count
        // comes from the server and is_good is set to 1, so this path only ever marks a post as
        // liked.
        if (params[0].equals(CommandHelper.POST_LIKE_URL)) {
            int status = (Integer) params[2];
            String msg = (String) params[1];
            PostModel model = (PostModel) params[3];
            String num = (String) params[4];
            ToastUtil.showShort(context, msg);
            if (status == 1) {
                model.setGood_count(num);
                model.setIs_good(1);
                this.notifyDataSetChanged();
            }
        }

    }

}
