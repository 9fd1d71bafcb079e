/*
 * Shows a list of LabelModel tags, each row with an icon, the tag name and a follow button whose
 * image reflects is_follow. Tapping the button either sends a follow request through
 * CommandHelper.followTag with this adapter as the callback, or opens LoginActivity when
 * BaseApplication.userModel is null. The result comes back in onBoardCast, which changes a model's
 * is_follow in place and calls notifyDataSetChanged, so getView redraws the rows from the same
 * list.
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
import com.briratec.acg.model.LabelModel;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.util.PhotoUtil;

import java.util.List;

/**
 * 类描述：标签列表Adapter
 */
public class LableAdapter extends BaseAdapter implements IResponse {

    private Context context;

    /**
     * Held by reference: the caller's list is the one rendered, and onBoardCast changes its
     * elements in place.
     */
    private List<LabelModel> list;

    private boolean tag = false;

    public LableAdapter(Context context, List<LabelModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the list shows no rows instead of failing.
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
        // Final so the click listener below captures this row's own item; it is passed as the last
        // argument to followTag, and onBoardCast reads a LabelModel from params[5] to update.
        final LabelModel model = list.get(position);
        ViewHolder holder;
        // Rows are recycled: a new row is inflated and its children looked up once, then cached in
        // the view tag. A recycled row reuses that holder, so every field below must be set on
        // each call or data from another row would show.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_label_list, parent, false);
            holder = new ViewHolder();
            holder.iv_cover = (ImageView) convertView
                    .findViewById(R.id.iv_user_face);
            holder.iv_att = (ImageView) convertView.findViewById(R.id.iv_att);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_label);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PhotoUtil.displayLocal(model.getIcon(), holder.iv_cover);
        String follow = model.getIs_follow();
        // An empty string or "0" means not followed; any other value, e.g. "1", shows the followed
        // icon. is_follow must not be null, or equals throws.
        if (follow.equals("") || follow.equals("0")) {
            holder.iv_att.setImageResource(R.drawable.ic_attention);
        } else {
            holder.iv_att.setImageResource(R.drawable.is_attention);
        }
        holder.tv_name.setText(model.getTag_name());
        // A new listener replaces the old one on each bind, so a recycled row never acts on its
        // previous model.
        holder.iv_att.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-null userModel means a logged-in user; otherwise the tap opens the login
                // screen and sends no request.
                if (BaseApplication.userModel != null) {
                    CommandHelper.followTag(new AQuery(context),
                            LableAdapter.this, model.getTag_id(), null, model);
                } else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    public class ViewHolder {
        ImageView iv_cover;

        ImageView iv_att;

        TextView tv_name;

        TextView tv_num;
    }

    @Override
    public void doInitFindView() {

    }

    @Override
    public void doInitData() {

    }

    @Override
    public void onBoardCast(int what, Object... params) {
        // On success, params[1] holds the message, params[2] the status, params[3] the action and
        // params[5] the model. Only status 1 applies the change: action 1 marks the tag followed
        // ("1"), any other action unfollowed ("0"). Other statuses show no toast and change
        // nothing.
        if (what == CommandHelper.RESULT_SUCCESS && params.length > 0) {
            int status = (Integer) params[2];
            int action = (Integer) params[3];
            LabelModel model = (LabelModel) params[5];
            String msg = (String) params[1];
            if (status == 1) {
                if (action == 1) {
                    model.setIs_follow("1");
                } else {
                    model.setIs_follow("0");
                }
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                // Redraws the visible rows so the follow icon picks up the new is_follow.
                this.notifyDataSetChanged();
            }
        }

        // Both a server error and a network error show the same long toast, taken from the string
        // resources.
        if (what == CommandHelper.WHAT_ERROR || what == CommandHelper.WHAT_NETWORK_ERROR) {
            String msg = context.getResources().getString(
                    R.string.get_server_version_fail);
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }
    }
}
