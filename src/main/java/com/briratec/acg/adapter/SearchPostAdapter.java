/*
 * Binds a list of PostModel search results into rows that show the author avatar, name, time,
 * title, tag chips, up to three thumbnails and a like count. getView reuses rows through
 * ViewHolder and passes all binding to initView. initView also wires the click handlers: tags open
 * a label detail screen, the avatar opens the author's homepage, and the like area calls
 * CommandHelper.getLike with this adapter as the IResponse callback. The more icon posts a message
 * to an optional Handler. onBoardCast receives the like result, updates the same PostModel
 * instance and redraws the list.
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
import com.briratec.acg.R;
import com.briratec.acg.activity.HomepageActivity;
import com.briratec.acg.activity.LableListDetailActivity;
import com.briratec.acg.interfaces.IResponse;
import com.briratec.acg.model.PostModel;
import com.briratec.acg.model.TagsModel;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.util.PhotoUtil;
import com.briratec.acg.util.ToastUtil;
import com.briratec.acg.view.FlowLayout;

import java.util.List;

public class SearchPostAdapter extends BaseAdapter implements IResponse{
    private Context context;
    private List<PostModel> list;
    private AQuery aq;
    /**
     * Constructor without a Handler; with it, taps on a row's more icon do nothing because handler
     * stays null.
     */
    public SearchPostAdapter(Context context,List<PostModel> list){
        this.context = context;
        this.list = list;
        // One AQuery per adapter, shared by every like request made from its rows.
        aq = new AQuery(context);
    }
    private Handler handler;
    /**
     * Constructor for host screens that want taps on the more icon; the handler receives what 54
     * with the row position as obj.
     */
    public SearchPostAdapter(Context context,List<PostModel> list,Handler handler){
        this.context = context;
        this.list = list;
        this.handler = handler;
        aq = new AQuery(context);
    }

    @Override
    public int getCount() {
        return list==null?0:list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the PostModel, so callers must look the
        // post up in their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The model is read before any view work, so a position outside the list throws here.
        final PostModel model = list.get(position);
        ViewHolder vh;
        // Inflation and findViewById run only for a new row. Recycled rows reuse the holder kept
        // in the view tag, so initView must set every field on each call or the row shows data
        // from an earlier post.
        if (convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_collection_list,parent,false);
            vh = new ViewHolder();
            vh.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
            vh.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
            vh.iv_cover1 = (ImageView) convertView.findViewById(R.id.iv_cover1);
            vh.iv_cover2 = (ImageView) convertView.findViewById(R.id.iv_cover2);
            vh.iv_cover3 = (ImageView) convertView.findViewById(R.id.iv_cover3);
            vh.iv_more = (ImageView) convertView.findViewById(R.id.iv_more);
            vh.iv_like = (ImageView) convertView.findViewById(R.id.iv_like);
            vh.fl_detail_tag = (FlowLayout) convertView.findViewById(R.id.fl_detail_tag);
            vh.ll_like = (LinearLayout) convertView.findViewById(R.id.ll_like);
            vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            vh.tv_context = (TextView) convertView.findViewById(R.id.tv_context);
            vh.tv_like_num = (TextView) convertView.findViewById(R.id.tv_like_num);
            convertView.setTag(vh);
        }else{
            vh = (ViewHolder) convertView.getTag();
        }
        initView(vh,model,position);
        return convertView;
    }

    private void initView(ViewHolder vh,final PostModel model,final int position){
        // A recycled row still holds the previous post's tag chips, so they are removed before
        // this post's tags are added; without this the chips pile up as the list scrolls.
        vh.fl_detail_tag.removeAllViews();
        for (int i = 0;i<model.getTags().size();i++){
            final TagsModel tag = model.getTags().get(i);
            View view = LayoutInflater.from(context).inflate(R.layout.item_list_tag,null);
            TextView item_tag = (TextView) view.findViewById(R.id.item_tag);
            item_tag.setTag(tag);
            item_tag.setText(tag.getTag_name());
            item_tag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the label detail screen with the tag id under "id" as an Integer. The
                    // context is then cast to Activity for the fade transition, so the adapter
                    // must be built with an Activity context or this tap throws
                    // ClassCastException.
                    Intent intent = new Intent(context,LableListDetailActivity.class);
                    intent.putExtra("id",Integer.valueOf(tag.getTag_id()));
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.fade, R.anim.hold);
                }
            });
            vh.fl_detail_tag.addView(view);
        }
        PhotoUtil.displayLocal(model.getAvatar(),vh.iv_cover);
        vh.tv_time.setText(model.getCreate_time());
        vh.tv_name.setText(model.getNickname());
        vh.tv_context.setText(model.getTitle());
        vh.tv_like_num.setText(model.getGood_count());
        List<String> imgs = model.getImage();
        // Shows at most three thumbnails; any further images are ignored. Unused slots are
        // INVISIBLE rather than GONE so they keep their space. For example, two images make cover1
        // and cover2 visible and leave cover3 invisible. No images hides all three with GONE.
        if (imgs.size()>0){
            vh.iv_cover1.setVisibility(View.VISIBLE);
            vh.iv_cover2.setVisibility(View.INVISIBLE);
            vh.iv_cover3.setVisibility(View.INVISIBLE);
            PhotoUtil.displayWidthsImage(imgs.get(0), vh.iv_cover1);
            if (imgs.size()>1){
                vh.iv_cover2.setVisibility(View.VISIBLE);
                vh.iv_cover3.setVisibility(View.INVISIBLE);
                PhotoUtil.displayWidthsImage(imgs.get(1), vh.iv_cover2);
                if (imgs.size()>2){
                    vh.iv_cover3.setVisibility(View.VISIBLE);
                    PhotoUtil.displayWidthsImage(imgs.get(2), vh.iv_cover3);
                }
            }
        }else{
            vh.iv_cover1.setVisibility(View.GONE);
            vh.iv_cover2.setVisibility(View.GONE);
            vh.iv_cover3.setVisibility(View.GONE);
        }

        // Like state is redrawn on every bind: is_good equal to 1 gives the liked icon and an
        // orange count, and any other value gives the unliked icon and a gray count.
        if (model.getIs_good()==1){
            vh.iv_like.setImageResource(R.drawable.ic_post_like);
            vh.tv_like_num.setTextColor(context.getResources().getColor(R.color.orange));
        }else{
            vh.iv_like.setImageResource(R.drawable.ic_post_no_like);
            vh.tv_like_num.setTextColor(context.getResources().getColor(R.color.gray));
        }
        vh.ll_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model is sent with the request so the response hands it back as params[3],
                // and onBoardCast updates that same object.
                CommandHelper.getLike(aq,SearchPostAdapter.this,model.getPost_id(),model);
            }
        });
        vh.iv_cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the author's homepage with the uid as an Integer under "uid" and the
                // nickname under "name".
                Intent intent = new Intent(context, HomepageActivity.class);
                intent.putExtra("uid",Integer.valueOf(model.getUid()));
                intent.putExtra("name",model.getNickname());
                context.startActivity(intent);
            }
        });
        vh.iv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tells the host which row's more icon was tapped: what 54 with the position in
                // obj.
                if (handler != null) {
                    Message message = new Message();
                    message.what = 54;
                    message.obj = position;
                    handler.sendMessage(message);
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
        // Only like responses are handled. params holds the URL at 0, the server message at 1, the
        // status at 2, the PostModel at 3 and the new count string at 4.
        if (params[0].equals(CommandHelper.POST_LIKE_URL)) {
            int status = (int) params[2];
            String msg = (String) params[1];
            PostModel model = (PostModel) params[3];
            String num = (String) params[4];
            // The server message is toasted for every like response, whatever the status.
            ToastUtil.showShort(context,msg);
            // Only status 1 changes the model: the returned count is stored, is_good is set to 1
            // and the list is redrawn so initView shows the liked state. Other statuses leave the
            // row as it was.
            if(status==1){
                model.setGood_count(num);
                model.setIs_good(1);
                notifyDataSetChanged();
            }
        }
    }


    /**
     * Caches a row's views so findViewById runs once per inflated row rather than on every bind.
     */
    public class ViewHolder{
        ImageView iv_cover,iv_delete,iv_like,iv_more;
        ImageView iv_cover1,iv_cover2,iv_cover3;
        TextView tv_name,tv_context,tv_like_num,tv_time;
        FlowLayout fl_detail_tag;
        LinearLayout ll_like;
    }
}
