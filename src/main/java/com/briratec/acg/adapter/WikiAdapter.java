/*
 * Binds a list of PostModel posts to wiki rows, each showing author, time, title, tags, up to
 * three images and a like count. getView reuses the cached holder of a recycled row and hands the
 * binding to initView. initView rebuilds the tag views and sets every listener again for the
 * current post. A like tap goes through CommandHelper.getLike with this adapter as the callback,
 * and onBoardCast writes the new count and liked flag back into the model before redrawing. The
 * More icon only reports the row position to the optional handler.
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
import com.briratec.acg.activity.HomepageActivity;
import com.briratec.acg.activity.LableListDetailActivity;
import com.briratec.acg.activity.LoginActivity;
import com.briratec.acg.interfaces.IResponse;
import com.briratec.acg.model.PostModel;
import com.briratec.acg.model.TagsModel;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.util.PhotoUtil;
import com.briratec.acg.util.ToastUtil;
import com.briratec.acg.util.Utils;
import com.briratec.acg.view.FlowLayout;

import java.util.List;

/**
 * wiki界面的适配器
 */
public class WikiAdapter extends BaseAdapter implements IResponse {

    private Context context;
    private List<PostModel> list;
    /**
     * Created once per adapter and reused for every like request.
     */
    private AQuery aq;
    /**
     * Set only by the three-argument constructor. When it is null, taps on the More icon do
     * nothing.
     */
    private Handler handler;

    public WikiAdapter(Context context, List<PostModel> list) {
        this.context = context;
        this.list = list;
        aq = new AQuery(context);
    }

    public WikiAdapter(Context context, List<PostModel> list, Handler handler) {
        this.context = context;
        this.list = list;
        aq = new AQuery(context);
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the model.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final PostModel model = list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            // Inflated against the parent without attaching it, so the row keeps the layout params
            // from its XML.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_wiki_list, parent, false);
            holder = new ViewHolder();

            holder.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
            holder.iv_hot = (ImageView) convertView.findViewById(R.id.iv_hot);
            holder.iv_cover1 = (ImageView) convertView.findViewById(R.id.iv_cover1);
            holder.iv_cover2 = (ImageView) convertView.findViewById(R.id.iv_cover2);
            holder.iv_cover3 = (ImageView) convertView.findViewById(R.id.iv_cover3);
            holder.iv_more = (ImageView) convertView.findViewById(R.id.iv_more);
            holder.iv_like = (ImageView) convertView.findViewById(R.id.iv_like);
            holder.fl_detail_tag = (FlowLayout) convertView.findViewById(R.id.fl_detail_tag);
            holder.ll_like = (LinearLayout) convertView.findViewById(R.id.ll_like);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_context = (TextView) convertView.findViewById(R.id.tv_context);
            holder.tv_like_num = (TextView) convertView.findViewById(R.id.tv_like_num);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The hot badge is hidden on every bind, and no code in this adapter shows it.
        holder.iv_hot.setVisibility(View.GONE);

        initView(holder, model, position);
        return convertView;
    }

    /**
     * 把帖子数据绑定到列表项
     */
    private void initView(ViewHolder holder, final PostModel model, final int position) {
        // Tag views are cleared first because a recycled row still holds the previous post's tags,
        // which would otherwise pile up.
        holder.fl_detail_tag.removeAllViews();
        // One inflated tag view is added per tag, and getTags() must not be null here.
        for (int i = 0; i < model.getTags().size(); i++) {
            final TagsModel tag = model.getTags().get(i);
            final View view = LayoutInflater.from(context).inflate(R.layout.item_list_tag, null);
            final TextView tvTag = (TextView) view.findViewById(R.id.item_tag);
            tvTag.setTag(tag);
            tvTag.setText(tag.getTag_name());
            tvTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, LableListDetailActivity.class);
                    // The tag id goes through Integer.valueOf, so the extra is an int. The context
                    // is cast to Activity for the transition, so this adapter needs an Activity
                    // context.
                    intent.putExtra("id", Integer.valueOf(tag.getTag_id()));
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.fade, R.anim.hold);
                }
            });

            holder.fl_detail_tag.addView(view);
        }

        PhotoUtil.displayLocal(model.getAvatar(), holder.iv_cover);
        holder.tv_time.setText(model.getCreate_time());
        holder.tv_name.setText(model.getNickname());
        holder.tv_context.setText(model.getTitle());
        // The count is a string, the same form that onBoardCast stores back after a like.
        holder.tv_like_num.setText(model.getGood_count());
        List<String> imgs = model.getImage();
        // Up to three images are shown in order. Unused slots are INVISIBLE rather than GONE so
        // they keep their space. For example, two images fill cover1 and cover2 and hide cover3.
        // No images hides all three with GONE.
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

        // is_good equal to 1 shows the liked icon and an orange count, and anything else shows the
        // plain icon and a gray count. Both are set on each bind so a recycled row never keeps the
        // old color.
        if (model.getIs_good() == 1) {
            holder.iv_like.setImageResource(R.drawable.ic_post_like);
            holder.tv_like_num.setTextColor(context.getResources().getColor(R.color.orange));
        } else {
            holder.iv_like.setImageResource(R.drawable.ic_post_no_like);
            holder.tv_like_num.setTextColor(context.getResources().getColor(R.color.gray));
        }

        holder.ll_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Utils.isFastClick filters out rapid repeat taps, and a guest is sent to login
                // with no request made. The model travels with the request so the reply can name
                // the post to update.
                if (!Utils.isFastClick()) {
                    if (BaseApplication.userModel == null) {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    } else {
                        CommandHelper.getLike(aq, WikiAdapter.this, model.getPost_id(), model);
                    }
                }
            }
        });

        holder.iv_cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HomepageActivity.class);
                // The uid passes through Integer.valueOf, so the homepage receives an int extra.
                intent.putExtra("uid", Integer.valueOf(model.getUid()));
                intent.putExtra("name", model.getNickname());
                context.startActivity(intent);
            }
        });

        holder.iv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends what 54 with the row position as obj, and leaves the handler's owner to
                // decide what More does.
                if (handler != null) {
                    Message msg = new Message();
                    msg.what = 54;
                    msg.obj = position;
                    handler.sendMessage(msg);
                }
            }
        });

    }

    @Override
    public void doInitFindView() {

    }

    @Override
    public void doInitData() {

    }

    @Override
    public void onBoardCast(int what, Object... params) {
        // Handles only like replies: params[1] is the message, params[2] the status, params[3] the
        // liked model and params[4] its new count as a string. The message is shown for every
        // reply, but only status 1 changes the model. For example, a status 1 reply with count
        // "13" sets good_count to "13" and is_good to 1, and the redraw turns that row's count
        // orange.
        if (params[0].equals(CommandHelper.POST_LIKE_URL)) {
            int status = (Integer) params[2];
            String msg = (String) params[1];
            PostModel model = (PostModel) params[3];
            String num = (String) params[4];

            ToastUtil.showShort(context, msg);

            if (status == 1) {
                model.setGood_count(num);
                model.setIs_good(1);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Cached child views of one wiki row, stored in the row's tag so a rebind needs no
     * findViewById.
     */
    public class ViewHolder {
        ImageView iv_cover, iv_cover1, iv_cover2, iv_cover3;
        ImageView iv_more, iv_like, iv_hot;
        LinearLayout ll_like;
        FlowLayout fl_detail_tag;

        TextView tv_name, tv_context, tv_time, tv_like_num;
    }
}
