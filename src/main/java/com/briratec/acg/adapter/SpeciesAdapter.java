/*
 * Lists tag categories with an image, a name and a follow button whose icon reflects is_follow.
 * Tapping the button sends a follow request through CommandHelper.followTag when a user is logged
 * in, and opens the login screen when none is. The result comes back to onBoardCast, which sets
 * the model's follow flag, shows the server message and redraws the list. Error codes show a
 * generic failure toast.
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
import com.briratec.acg.model.SpeciesModel;
import com.briratec.acg.util.AnimationUtils;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.util.PhotoUtil;

import java.util.List;

public class SpeciesAdapter extends BaseAdapter implements IResponse {
    private Context context;
    private List<SpeciesModel> list;
    private boolean tag=false;

    public SpeciesAdapter(Context context, List<SpeciesModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the SpeciesModel.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SpeciesModel model = list.get(position);
        ViewHolder vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_label_list, parent, false);
            vh = new ViewHolder();
            vh.iv_cover = (ImageView) convertView.findViewById(R.id.iv_user_face);
            vh.iv_att = (ImageView) convertView.findViewById(R.id.iv_att);
            vh.tv_name = (TextView) convertView.findViewById(R.id.tv_label);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        PhotoUtil.displayImage(model.getAttach_file(), vh.iv_cover);
        vh.tv_name.setText(model.getTag_name());
        // Only the exact string "1" counts as followed, and is_follow must not be null because
        // equals is called on it.
        if (model.getIs_follow().equals("1")) {
            vh.iv_att.setImageResource(R.drawable.is_attention);
        } else {
            vh.iv_att.setImageResource(R.drawable.ic_attention);
        }
        // Adds a darkening press effect to the follow button.
        AnimationUtils.addTouchDrak(vh.iv_att);
        vh.iv_att.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-null BaseApplication.userModel is taken to mean someone is logged in. Each
                // tap builds a new AQuery, and the model is sent along so the response returns
                // that same object as params[4].
                if (BaseApplication.userModel!=null)
                    CommandHelper.followTag(new AQuery(context), SpeciesAdapter.this, model.getTag_id(), model,null);
                else{
                    Intent i = new Intent(context, LoginActivity.class);
                    context.startActivity(i);
                }
            }
        });
        return convertView;
    }

    @Override
    public void doInitFindView() {

    }

    @Override
    public void doInitData() {

    }

    @Override
    public void onBoardCast(int what, Object... params) {
        if (what == CommandHelper.RESULT_SUCCESS) {
            // On success params holds the message at 1, the status at 2, the action type at 3 (1
            // means now followed, any other value means unfollowed) and the model at 4. The length
            // check rejects only an empty array, while the code reads up to index 4.
            if (params.length > 0) {
                int status = (int) params[2];
                int type = (int) params[3];
                SpeciesModel model = (SpeciesModel) params[4];
                String msg = (String) params[1];
                // Only status 1 updates the flag, shows the message and redraws the list; other
                // statuses change nothing on screen.
                if (status == 1) {
                    if (type == 1) {
                        model.setIs_follow("1");
                    } else {
                        model.setIs_follow("0");
                    }
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    notifyDataSetChanged();
                }
            }
        }
        // A separate check from the success branch: the two error codes show the long failure
        // toast taken from a string resource.
        if (what == CommandHelper.WHAT_ERROR || what == CommandHelper.WHAT_NETWORK_ERROR) {
            String toastMsg = context.getString(R.string.get_server_version_fail);
            Toast.makeText(context, toastMsg, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Caches a row's views so findViewById runs once per inflated row.
     */
    public class ViewHolder {
        ImageView iv_cover, iv_att;
        TextView tv_name, tv_num;
    }
}
