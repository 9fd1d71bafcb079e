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
import com.briratec.acg.model.VideoModel;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.util.PhotoUtil;
import com.briratec.acg.util.ToastUtil;

import java.util.List;

/**
 * 收藏的视频；管理模式下每项可移出收藏
 */
public class CollectVideoAdapter extends BaseAdapter implements CollectionActivity.EditorClickListeners, IResponse {

    private Context context;
    private List<VideoModel> list;
    private boolean isEdit = false;

    public CollectVideoAdapter(Context context, List<VideoModel> list) {
        this.context = context;
        this.list = list;
        ((CollectionActivity) context).setEditorClickListeners(this);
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
        final VideoModel model = list.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_collect_video, parent, false);
        }
        PhotoUtil.displayWidthsImage(model.getImage(), (ImageView) convertView.findViewById(R.id.iv_cover));
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(model.getTitle());
        View delete = convertView.findViewById(R.id.iv_delete);
        delete.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommandHelper.getCollect(new AQuery(context), CollectVideoAdapter.this, String.valueOf(model.getVideo_id()), 2, position);
            }
        });
        return convertView;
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
        // [1] msg, [2] status, [3] 位置, [4] action：0 为已取消收藏
        if (what == 1 && params.length > 0 && params[0].equals(CommandHelper.POST_COLLECT_URL)) {
            ToastUtil.showShort(context, (String) params[1]);
            if ((Integer) params[2] == 1 && (Integer) params[4] == 0) {
                list.remove((int) (Integer) params[3]);
                notifyDataSetChanged();
            }
        }
    }
}
