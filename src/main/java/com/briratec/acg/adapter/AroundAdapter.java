/*
 * Binds a list of AroundModel to rows. Each row takes the avatar, nickname, sign and sex icon from
 * the entry's user info, and the distance text from the entry itself. getItem returns the
 * position, not the model.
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
import com.briratec.acg.model.AroundModel;
import com.briratec.acg.model.UserInfoModel;
import com.briratec.acg.util.PhotoUtil;

import java.util.List;

/**
 * 附近的人：头像、昵称、性别、签名和距离
 */
public class AroundAdapter extends BaseAdapter {

    private Context context;
    private List<AroundModel> list;

    public AroundAdapter(Context context, List<AroundModel> list) {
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
        // Recycled rows are fully rebound below, so no field keeps the previous user's value.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_around, parent, false);
        }
        // Fetched once per row. Distance comes from the outer entry, not from the user info.
        UserInfoModel user = list.get(position).getUser_info();
        PhotoUtil.displayRoundFaceImage(user.getAvatar(), (ImageView) convertView.findViewById(R.id.iv_user_face));
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(user.getNickname());
        ((TextView) convertView.findViewById(R.id.tv_sign)).setText(user.getSign());
        ((TextView) convertView.findViewById(R.id.tv_distance)).setText(context.getString(R.string.around_distance, list.get(position).getDistance()));
        ((ImageView) convertView.findViewById(R.id.iv_sex)).setImageResource(user.getSex() == 1 ? R.drawable.ic_man : R.drawable.ic_men);
        return convertView;
    }
}
