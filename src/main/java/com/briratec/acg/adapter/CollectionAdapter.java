/*
 * Lists collected posts and, in manage mode, shows a delete icon on each row. CollectionActivity
 * switches manage mode through hasSelect. A tap on delete calls CommandHelper.getCollect with this
 * adapter as the IResponse and the row's position. When the reply reports success, onBoardCast
 * removes that index from the list. CollectVideoAdapter inherits all of this and changes only the
 * row and the listener registration.
 */
package com.briratec.acg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.briratec.acg.R;
import com.briratec.acg.activity.CollectionActivity;
import com.briratec.acg.interfaces.IResponse;
import com.briratec.acg.model.PostModel;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.util.PhotoUtil;
import com.briratec.acg.util.ToastUtil;

import java.util.List;

/**
 * 收藏的帖子；管理模式下每行可移出收藏。收藏的视频（CollectVideoAdapter）只换行的样子和收藏类型。
 */
public class CollectionAdapter extends BaseAdapter implements CollectionActivity.EditorClickListener, IResponse {

    protected Context context;
    /**
     * Shared with the subclass, which casts items to VideoModel; this class casts them to
     * PostModel.
     */
    protected List<?> list;
    /**
     * Manage mode; it stays false until the activity calls hasSelect.
     */
    private boolean isEdit = false;

    public CollectionAdapter(Context context, List<?> list) {
        this.context = context;
        this.list = list;
        // The context must be a CollectionActivity, or this cast throws ClassCastException.
        // Because register can be overridden, the subclass version runs here.
        register((CollectionActivity) context);
    }

    /** 管理按钮通知的是帖子页的监听 */
    protected void register(CollectionActivity activity) {
        activity.setEditorClickListener(this);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        PostModel model = (PostModel) list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_collection_list, parent, false);
            holder = new ViewHolder();
            holder.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
            holder.iv_cover1 = (ImageView) convertView.findViewById(R.id.iv_cover1);
            holder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_context = (TextView) convertView.findViewById(R.id.tv_context);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PhotoUtil.displayLocal(model.getAvatar(), holder.iv_cover);
        holder.tv_name.setText(model.getUsername());
        holder.tv_time.setText(model.getCreate_time());
        holder.tv_context.setText(model.getTitle());
        // Only the first image decides whether the second cover is shown.
        if (model.getImage().get(0) != null) {
            holder.iv_cover1.setVisibility(View.VISIBLE);
            PhotoUtil.displayWidthsImage(model.getImage().get(0), holder.iv_cover1);
        } else {
            holder.iv_cover1.setVisibility(View.GONE);
        }
        bindDelete(holder.iv_delete, model.getPost_id(), 1, position);
        return convertView;
    }

    /** 管理模式下显示删除，点击把第position项移出收藏（type 1 帖子，2 视频） */
    protected void bindDelete(View delete, final String id, final int type, final int position) {
        // Visibility follows isEdit at bind time, which is why hasSelect redraws every row.
        delete.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time is sent with the request and comes back in
                // params[3].
                CommandHelper.getCollect(new AQuery(context), CollectionAdapter.this, id, type, position);
            }
        });
    }

    @Override
    public void hasSelect(boolean isHas) {
        isEdit = isHas;
        notifyDataSetChanged();
    }

    @Override
    public void doInitFindView() {
    }

    @Override
    public void doInitData() {
    }

    @Override
    public void onBoardCast(int what, Object... params) {
        // [1] msg, [2] status, [3] 行号, [4] action：0 为已取消收藏
        if (what == 1 && params.length > 0 && params[0].equals(CommandHelper.POST_COLLECT_URL)) {
            ToastUtil.showShort(context, (String) params[1]);
            if ((Integer) params[2] == 1 && (Integer) params[4] == 0) {
                // The value is unboxed to int so that List.remove(int) removes by index rather
                // than searching for an equal Integer. For example, a reply with status 1, action
                // 0 and row 2 drops the third item.
                list.remove((int) (Integer) params[3]);
                notifyDataSetChanged();
            }
        }
    }

    public class ViewHolder {
        ImageView iv_cover, iv_cover1, iv_delete;
        TextView tv_name, tv_time, tv_context;
    }
}
