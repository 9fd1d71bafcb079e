package com.briratec.acg.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratec.acg.R;
import com.briratec.acg.model.PostModel;
import com.briratec.acg.util.PhotoUtil;

import java.util.List;

/**
 * 首页帖子列表的适配器
 */
public class ContextAdapter extends BaseAdapter {

    private Context context;
    private List<PostModel> list;
    /**
     * Only the three-argument constructor sets this; without it the more button does nothing.
     */
    private Handler handler;

    public ContextAdapter(Context context, List<PostModel> list) {
        this.context = context;
        this.list = list;
    }

    public ContextAdapter(Context context, List<PostModel> list, Handler handler) {
        this.context = context;
        this.list = list;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // The position, not the post: the list's header rows shift the positions callers get.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PostModel model = list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_wiki_list, parent, false);
            holder = new ViewHolder();
            holder.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
            holder.iv_cover1 = (ImageView) convertView.findViewById(R.id.iv_cover1);
            holder.iv_cover2 = (ImageView) convertView.findViewById(R.id.iv_cover2);
            holder.iv_cover3 = (ImageView) convertView.findViewById(R.id.iv_cover3);
            holder.iv_more = (ImageView) convertView.findViewById(R.id.iv_more);
            holder.iv_like = (ImageView) convertView.findViewById(R.id.iv_like);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_context = (TextView) convertView.findViewById(R.id.tv_context);
            holder.tv_like_num = (TextView) convertView.findViewById(R.id.tv_like_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PhotoUtil.displayLocal(model.getAvatar(), holder.iv_cover);
        holder.tv_time.setText(model.getCreate_time());
        holder.tv_name.setText(model.getNickname());
        holder.tv_context.setText(model.getTitle());
        holder.tv_like_num.setText(model.getGood_count());
        ImageView[] covers = {holder.iv_cover1, holder.iv_cover2, holder.iv_cover3};
        for (int i = 0; i < covers.length; i++) {
            covers[i].setVisibility(i < model.getImage().size() ? View.VISIBLE : View.INVISIBLE);
            if (i < model.getImage().size()) {
                PhotoUtil.displayWidthsImage(model.getImage().get(i), covers[i]);
            }
        }
        holder.iv_like.setImageResource(model.getIs_good() == 1 ? R.drawable.ic_post_like : R.drawable.ic_post_no_like);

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
        return convertView;
    }

    public class ViewHolder {
        ImageView iv_cover, iv_cover1, iv_cover2, iv_cover3, iv_more, iv_like;
        TextView tv_name, tv_context, tv_time, tv_like_num;
    }
}
