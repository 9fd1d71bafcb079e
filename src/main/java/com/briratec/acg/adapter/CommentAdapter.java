/*
 * Binds MessageModel rows, each holding a user info and a comment. The round avatar and nickname
 * come from the user, and the time and text come from the comment. MessageAdapter reuses this
 * adapter unchanged.
 */
package com.briratec.acg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratec.acg.R;
import com.briratec.acg.model.MessageModel;
import com.briratec.acg.util.PhotoUtil;
import com.briratec.acg.util.emoji.ParseEmojiMsgUtil;

import java.util.List;

/**
 * 帖子的评论：头像、昵称、时间和内容（表情显示成图片）
 */
public class CommentAdapter extends BaseAdapter {

    private Context context;
    private List<MessageModel> list;

    public CommentAdapter(Context context, List<MessageModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false);
            holder = new ViewHolder();
            holder.iv_user_face = (ImageView) convertView.findViewById(R.id.iv_user_face);
            holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            // The holder is kept in the tag so that recycled rows skip the lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every bind sets all four views, so nothing from a recycled row's earlier item remains.
        MessageModel model = list.get(position);
        PhotoUtil.displayRoundFaceImage(model.getUserInfo().getAvatar(), holder.iv_user_face);
        holder.tv_user_name.setText(model.getUserInfo().getNickname());
        holder.tv_time.setText(model.getComment().getCreate_time());
        // The comment text goes through ParseEmojiMsgUtil with the context rather than being set
        // as plain text.
        holder.tv_content.setText(ParseEmojiMsgUtil.getExpressionString(context, model.getComment().getContent()));
        return convertView;
    }

    class ViewHolder {
        ImageView iv_user_face;
        TextView tv_user_name;
        TextView tv_time;
        TextView tv_content;
    }
}
