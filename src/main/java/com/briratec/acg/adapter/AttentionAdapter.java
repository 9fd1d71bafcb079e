/*
 * Shows users with avatar, nickname, signature and a follow icon that toggles the follow state. A
 * tap on the icon sends a follow request through CommandHelper, with this adapter as the
 * IResponse. The reply comes back to onBoardCast, which writes the new state into the same
 * UserInfoModel and redraws the list. Users who are not logged in are sent to LoginActivity
 * instead.
 */
package com.briratec.acg.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.briratec.acg.BaseApplication;
import com.briratec.acg.R;
import com.briratec.acg.activity.LoginActivity;
import com.briratec.acg.interfaces.IResponse;
import com.briratec.acg.model.UserInfoModel;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.util.PhotoUtil;

import java.util.List;

/**
 * 类描述：用户列表Adapter
 */
public class AttentionAdapter extends BaseAdapter implements IResponse {

    private Context context;
    /**
     * Rows are read by position from this list, so changes made elsewhere show only after
     * notifyDataSetChanged.
     */
    private List<UserInfoModel> list;

    public AttentionAdapter(Context context, List<UserInfoModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return (list == null) ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // The position: the fragments look the user up in their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final UserInfoModel model = list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_attention_list, parent, false);
            holder = new ViewHolder();
            holder.iv_cover = (ImageView) convertView.findViewById(R.id.iv_user_face);
            holder.iv_att = (ImageView) convertView.findViewById(R.id.iv_att);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.tv_sign = (TextView) convertView.findViewById(R.id.tv_desc);
            // The holder is kept on the row so that a recycled row skips the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PhotoUtil.displayLocal(model.getAvatar(), holder.iv_cover);
        holder.tv_name.setText(model.getNickname());
        holder.tv_sign.setText(model.getSign());
        // Only the string "1" counts as followed; null or any other value shows the not-followed
        // icon.
        if ("1".equals(model.getIs_follow())) {
            holder.iv_att.setImageResource(R.drawable.is_attention);
        } else {
            holder.iv_att.setImageResource(R.drawable.ic_attention);
        }
        // The listener is set again on every bind because a recycled row must act on the model now
        // at this position, not the one it showed before.
        holder.iv_att.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-null BaseApplication.userModel is taken as logged in. getUid() must hold a
                // decimal integer, since Integer.valueOf parses it.
                if (BaseApplication.userModel != null) {
                    CommandHelper.followUser(new AQuery(context), AttentionAdapter.this,
                            Integer.valueOf(model.getUid()), model);
                } else {
                    context.startActivity(new Intent(context, LoginActivity.class));
                }
            }
        });
        return convertView;
    }

    public class ViewHolder {
        ImageView iv_cover;
        ImageView iv_att;
        TextView tv_name;
        TextView tv_sign;
    }

    @Override
    public void doInitFindView() {

    }

    @Override
    public void doInitData() {

    }

    @Override
    public void onBoardCast(int what, Object... params) {
        // The follow reply: [1] message, [2] status, [3] action, [4] the model passed to followUser.
        if (what == 1 && params.length > 0) {
            int status = (Integer) params[2];
            int action = (Integer) params[3];
            UserInfoModel model = (UserInfoModel) params[4];
            String msg = (String) params[1];
            // Only status 1 changes the model: action 1 sets "1" and anything else sets "0". For
            // example, a reply with action 0 clears is_follow, and the redraw shows ic_attention.
            // The message toast appears either way.
            if (status == 1) {
                model.setIs_follow(action == 1 ? "1" : "0");
                this.notifyDataSetChanged();
            }
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
        // Codes 2 and 3 show the failure string instead of a server message.
        if (what == 2 || what == 3) {
            Toast.makeText(context, context.getResources().getString(
                    R.string.get_server_version_fail), Toast.LENGTH_LONG).show();
        }
    }
}
