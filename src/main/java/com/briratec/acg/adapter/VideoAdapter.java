/*
 * Lists videos as titles, one per row, read by position from the VideoModel list given at
 * construction.
 */
package com.briratec.acg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briratec.acg.R;
import com.briratec.acg.model.VideoModel;

import java.util.List;

/**
 * 视频列表的适配器
 */
public class VideoAdapter extends BaseAdapter {

    private Context context;
    private List<VideoModel> list;

    public VideoAdapter(Context context, List<VideoModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of throwing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // The position, not the video: VideoFragment looks the video up in its own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The title view is looked up on every bind rather than through a holder. The text is
            // overwritten each time, so recycled rows show the current title.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_video, parent, false);
        }
        TextView tv_title = (TextView) convertView.findViewById(R.id.tv_video_title);
        tv_title.setText(list.get(position).getTitle());
        return convertView;
    }
}
