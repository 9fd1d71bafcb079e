/*
 * Shows the avatars of users who liked a post, one round image per item, taken by position from
 * the list.
 */
package com.briratec.acg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.briratec.acg.R;
import com.briratec.acg.model.UserInfoModel;
import com.briratec.acg.util.PhotoUtil;

import java.util.List;

/**
 * 赞过帖子的人的头像
 */
public class LikeAdapter extends BaseAdapter {

    private Context context;
    private List<UserInfoModel> list;

    public LikeAdapter(Context context, List<UserInfoModel> list) {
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
        if (convertView == null) {
            // The item layout's root must be an ImageView, because the row is cast to one and
            // passed straight to PhotoUtil, so there is no holder.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_like, parent, false);
        }
        PhotoUtil.displayRoundFaceImage(list.get(position).getAvatar(), (ImageView) convertView);
        return convertView;
    }
}
