/*
 * Reuses CollectionAdapter's edit flag, delete binding and removal reply for VideoModel rows. Each
 * row looks up its views on every bind rather than through a holder.
 */
package com.briratec.acg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briratec.acg.R;
import com.briratec.acg.activity.CollectionActivity;
import com.briratec.acg.model.VideoModel;
import com.briratec.acg.util.PhotoUtil;

import java.util.List;

/**
 * 收藏的视频；管理模式下每项可移出收藏
 */
public class CollectVideoAdapter extends CollectionAdapter implements CollectionActivity.EditorClickListeners {

    public CollectVideoAdapter(Context context, List<VideoModel> list) {
        super(context, list);
    }

    /**
     * Runs from the CollectionAdapter constructor, so the activity receives this adapter through
     * setEditorClickListeners instead of the post listener.
     */
    @Override
    protected void register(CollectionActivity activity) {
        activity.setEditorClickListeners(this);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoModel model = (VideoModel) list.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_collect_video, parent, false);
        }
        PhotoUtil.displayWidthsImage(model.getImage(), (ImageView) convertView.findViewById(R.id.iv_cover));
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(model.getTitle());
        // The video id is sent as a string with type 2, and position is the index the reply later
        // removes.
        bindDelete(convertView.findViewById(R.id.iv_delete), String.valueOf(model.getVideo_id()), 2, position);
        return convertView;
    }
}
