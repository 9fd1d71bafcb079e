/*
 * Backs a list of user messages with three row layouts, chosen by each NewsModel's own type value.
 * Post or reply rows open the post, follow rows carry a follow toggle, and a third kind opens the
 * sender's homepage on its third tab. getView inflates a new row and caches its child views in a
 * holder, or takes the holder from a recycled row, and then binds the text, images and click
 * handlers. A follow tap calls CommandHelper.followUser with this adapter as the callback. The
 * reply comes back through onBoardCast, which writes is_follow into the shared list and redraws.
 */
package com.briratec.acg.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.briratec.acg.BaseApplication;
import com.briratec.acg.R;
import com.briratec.acg.activity.DetailActivity;
import com.briratec.acg.activity.HomepageActivity;
import com.briratec.acg.activity.LoginActivity;
import com.briratec.acg.interfaces.IResponse;
import com.briratec.acg.model.NewsModel;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.util.PhotoUtil;

import java.util.List;

/**
 * 主页-用户消息适配器
 * type=1 是发帖或回帖点击进入帖子详情
 * type=2 是关注用户
 * type=3 点击进入用户主页的第3个标签
 *
 */
public class UserMessageAdapter extends BaseAdapter implements IResponse {

    /**
     * Row kinds compared with what getItemViewType returns, which is each model's own type field.
     * The kind picks both the layout to inflate and the holder class to cache in getView.
     */
    private final int VALUE_TYPE_ONE = 1;
    private final int VALUE_TYPE_TWO = 2;
    private final int VALUE_TYPE_THREE = 3;
    /**
     * Starts every activity the row click handlers open, and builds the AQuery sent with each
     * follow request.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * Shared with the caller by reference, and onBoardCast writes is_follow into these same
     * models. getCount treats null as an empty list.
     */
    private List<NewsModel> list;
    /**
     * Keeps the given list without copying it, so models the caller adds to it appear once
     * notifyDataSetChanged runs.
     */
    public UserMessageAdapter(Context context, List<NewsModel> list) {
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view never asks getView or getItemViewType
        // for a position in it.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the model itself, while getItemId returns only the position.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every handler set below captures this final model, which is why handlers are set again
        // on each bind. A recycled row keeps its old listeners, so without the reset a tap would
        // open the previous row's user or post.
        final NewsModel model = list.get(position);
        // The list view only hands back a convertView built for the same view type, so the holder
        // cast in the recycled branch matches the layout inflated here.
        int type = getItemViewType(position);
        // New rows inflate the layout for their kind, store the looked-up child views in a holder
        // through setTag, and then bind. Recycled rows skip inflation and findViewById and only
        // bind again.
        if (convertView == null) {
            switch (type) {
                case VALUE_TYPE_ONE:
                    // 发帖、跟帖
                    ViewHolder1 holder1 = new ViewHolder1();
                    convertView = inflater.inflate(R.layout.item_message3, null);
                    holder1.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
                    holder1.iv_cover = (ImageView) convertView.findViewById(R.id.iv_user_face);
                    holder1.iv_img = (ImageView) convertView.findViewById(R.id.iv_att);
                    holder1.tv_name = (TextView) convertView.findViewById(R.id.tv_user_name);
                    holder1.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
                    holder1.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                    convertView.setTag(holder1);

                    // The avatar loads through displayLocal and the attached picture through
                    // displayRoundImage. Both write into views that a recycled row will reuse for
                    // another model.
                    PhotoUtil.displayLocal(model.getAvatar(), holder1.iv_cover);
                    PhotoUtil.displayRoundImage(model.getImage(), holder1.iv_img);
                    holder1.tv_name.setText(model.getNickname());
                    holder1.tv_desc.setText(model.getDesc());
                    holder1.tv_time.setText(model.getCreate_time());
                    
                    //跳转到个人主页
                    holder1.iv_cover.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, HomepageActivity.class);
                            intent.putExtra("uid",model.getUid());
                            intent.putExtra("name",model.getNickname());
                            context.startActivity(intent);
                        }
                    });

                    //跳转到帖子详情页面
                    holder1.ll_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, DetailActivity.class);
                            intent.putExtra("id", String.valueOf(model.getPost_id()));
                            intent.putExtra("title", model.getDesc());
                            intent.putExtra("image", model.getImage());
                            context.startActivity(intent);
                        }
                    });
                    break;
                case VALUE_TYPE_TWO:
                    // 关注用户
                    ViewHolder2 holder2 = new ViewHolder2();
                    convertView = inflater.inflate(R.layout.item_message1, null);
                    holder2.iv_cover = (ImageView) convertView.findViewById(R.id.iv_user_face);
                    holder2.iv_att = (ImageView) convertView.findViewById(R.id.iv_att);
                    holder2.tv_name = (TextView) convertView.findViewById(R.id.tv_user_name);
                    holder2.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
                    holder2.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                    convertView.setTag(holder2);
                    PhotoUtil.displayLocal(model.getAvatar(), holder2.iv_cover);
                    holder2.tv_name.setText(model.getNickname());
                    holder2.tv_desc.setText(model.getDesc());
                    holder2.tv_time.setText(model.getCreate_time());

                    // is_follow equal to 1 shows the followed icon. Any other value shows the
                    // follow icon, including the 0 that onBoardCast writes after an unfollow.
                    if (model.getIs_follow() == 1) {
                        holder2.iv_att.setImageResource(R.drawable.is_attention);
                    } else {
                        holder2.iv_att.setImageResource(R.drawable.ic_attention);
                    }

                    // When a user is logged in, the request goes out with this adapter as the
                    // callback, so its result arrives in onBoardCast and not here. Without a
                    // logged-in user, the tap opens the login screen and sends nothing.
                    holder2.iv_att.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(BaseApplication.userModel != null) {
                                // The reply names the uid, and onBoardCast marks every row of
                                // that user, so a tap on another row before it arrives changes
                                // no other user's rows.
                                CommandHelper.followUser(new AQuery(context), UserMessageAdapter.this,
                                        model.getUid(), null);
                            } else {
                                Intent intent = new Intent(context, LoginActivity.class);
                                context.startActivity(intent);
                            }
                        }
                    });

                    holder2.iv_cover.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, HomepageActivity.class);
                            intent.putExtra("uid",model.getUid());
                            intent.putExtra("name",model.getNickname());
                            context.startActivity(intent);
                        }
                    });

                    break;
                // Third kind: the avatar opens the plain homepage, while the row body opens the
                // same homepage with tab set to 3.
                case VALUE_TYPE_THREE:
                    ViewHolder3 holder3 = new ViewHolder3();
                    convertView = inflater.inflate(R.layout.item_message2, null);
                    holder3.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
                    holder3.iv_cover = (ImageView) convertView.findViewById(R.id.iv_user_face);
                    holder3.tv_go = (TextView) convertView.findViewById(R.id.tv_go);
                    holder3.tv_name = (TextView) convertView.findViewById(R.id.tv_user_name);
                    holder3.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
                    holder3.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                    convertView.setTag(holder3);
                    PhotoUtil.displayLocal(model.getAvatar(), holder3.iv_cover);
                    holder3.tv_name.setText(model.getNickname());
                    holder3.tv_desc.setText(model.getDesc());
                    holder3.tv_time.setText(model.getCreate_time());


                    holder3.iv_cover.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, HomepageActivity.class);
                            intent.putExtra("uid", model.getUid());
                            intent.putExtra("name", model.getNickname());
                            context.startActivity(intent);
                        }
                    });

                    holder3.ll_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, HomepageActivity.class);
                            intent.putExtra("uid", model.getUid());
                            intent.putExtra("name", model.getNickname());
                            intent.putExtra("tab", 3);
                            context.startActivity(intent);
                        }
                    });

                    break;
            }
        } else {
            // Recycled rows repeat every binding, because the views still hold the previous row's
            // text, images, icon and listeners.
            switch (type) {
                case VALUE_TYPE_ONE:
                    // 发帖、跟帖
                    ViewHolder1 holder1 = (ViewHolder1) convertView.getTag();
                    PhotoUtil.displayLocal(model.getAvatar(), holder1.iv_cover);
                    PhotoUtil.displayRoundImage(model.getImage(), holder1.iv_img);
                    holder1.tv_name.setText(model.getNickname());
                    holder1.tv_desc.setText(model.getDesc());
                    holder1.tv_time.setText(model.getCreate_time());

                    //跳转到个人主页
                    holder1.iv_cover.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, HomepageActivity.class);
                            intent.putExtra("uid",model.getUid());
                            intent.putExtra("name",model.getNickname());
                            context.startActivity(intent);
                        }
                    });

                    //跳转到帖子详情页面
                    holder1.ll_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, DetailActivity.class);
                            intent.putExtra("id", String.valueOf(model.getPost_id()));
                            intent.putExtra("title", model.getDesc());
                            intent.putExtra("image", model.getImage());
                            context.startActivity(intent);
                        }
                    });

                    break;
                case VALUE_TYPE_TWO:
                    // 关注用户
                    ViewHolder2 holder2 = (ViewHolder2) convertView.getTag();
                    PhotoUtil.displayLocal(model.getAvatar(), holder2.iv_cover);
                    holder2.tv_name.setText(model.getNickname());
                    holder2.tv_desc.setText(model.getDesc());
                    holder2.tv_time.setText(model.getCreate_time());

                    // The icon is set in both branches because a recycled follow row may still
                    // show the previous user's follow state.
                    if (model.getIs_follow() == 1) {
                        holder2.iv_att.setImageResource(R.drawable.is_attention);
                    } else {
                        holder2.iv_att.setImageResource(R.drawable.ic_attention);
                    }

                    holder2.iv_att.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (BaseApplication.userModel != null) {
                                CommandHelper.followUser(new AQuery(context), UserMessageAdapter.this,
                                        model.getUid(), null);
                            } else {
                                Intent intent = new Intent(context, LoginActivity.class);
                                context.startActivity(intent);
                            }
                        }
                    });

                    holder2.iv_cover.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, HomepageActivity.class);
                            intent.putExtra("uid",model.getUid());
                            intent.putExtra("name",model.getNickname());
                            context.startActivity(intent);
                        }
                    });
                    break;
                case VALUE_TYPE_THREE:
                    ViewHolder3 holder3 = (ViewHolder3) convertView.getTag();
                    PhotoUtil.displayLocal(model.getAvatar(), holder3.iv_cover);
                    holder3.tv_name.setText(model.getNickname());
                    holder3.tv_desc.setText(model.getDesc());
                    holder3.tv_time.setText(model.getCreate_time());


                    holder3.iv_cover.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, HomepageActivity.class);
                            intent.putExtra("uid", model.getUid());
                            intent.putExtra("name", model.getNickname());
                            context.startActivity(intent);
                        }
                    });

                    holder3.ll_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, HomepageActivity.class);
                            intent.putExtra("uid", model.getUid());
                            intent.putExtra("name", model.getNickname());
                            intent.putExtra("tab", 3);
                            context.startActivity(intent);
                        }
                    });
                    break;
            }
        }
        return convertView;
    }

    @Override
    public void doInitFindView() {

    }

    @Override
    public void doInitData() {

    }

    /**
     * Handles only what == 1 with the follow URL template in params[0]. params[1] is the message,
     * params[2] the status, params[3] the action and params[5] the followed uid. Status 1 is
     * success, and action 1 means followed while any other value means unfollowed.
     */
    @Override
    public void onBoardCast(int what, Object... params) {
        // Only successful replies are handled. params.length > 0 guards only params[0]; the reads
        // below expect a follow reply to carry at least six values.
        if (what == CommandHelper.RESULT_SUCCESS) {
            if (params.length > 0) {
                if (params[0].equals(CommandHelper.URL_USER_FOLLOW_LABLE)) {
                    int status = (Integer) params[2];
                    int action = (Integer) params[3];
                    String msg = (String) params[1];
                    if (status == 1) {
                        for (NewsModel news : list) {
                            // Rows are matched by uid and not by the tapped row. For example, a
                            // reply for uid 7 with action 1 sets is_follow to 1 on every row of
                            // user 7, and action 0 would set them all to 0.
                            if (news.getUid() == (Integer) params[5]) {
                                news.setIs_follow(action == 1 ? 1 : 0);
                            }
                        }
                        // The server message is shown only when status is 1. For any other status,
                        // the list still redraws but shows no message.
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                    // Redraws after every follow reply, so every row of that uid shows it.
                    notifyDataSetChanged();
                }
            }
        }
    }
    
    @Override
    public int getItemViewType(int position) {
        // Returns the model's type field, which the list view uses to choose a recycled row of the
        // same kind. It must stay within 0 to getViewTypeCount() - 1.
        return list.get(position).getType();
    }

    @Override
    public int getViewTypeCount() {
        // Four slots cover type values 0 through 3, so types 1 to 3 all fit.
        return 4;
    }

    /**
     * Caches the post or reply row's child views, so a rebind needs no findViewById.
     */
    class ViewHolder1 {
        LinearLayout ll_item;
        ImageView iv_cover;
        ImageView iv_img;
        TextView tv_name;
        TextView tv_desc;
        TextView tv_time;

    }

    /**
     * Caches the views of the row that opens the sender's homepage on its third tab.
     */
    class ViewHolder3 {
        LinearLayout ll_item;
        ImageView iv_cover;
        TextView tv_name;
        TextView tv_go;
        TextView tv_desc;
        TextView tv_time;

    }

    /**
     * Caches the follow row's views. iv_att is the follow toggle whose icon follows is_follow.
     */
    class ViewHolder2 {
        ImageView iv_cover;
        ImageView iv_att;
        TextView tv_name;
        TextView tv_desc;
        TextView tv_time;

        
    }

}
