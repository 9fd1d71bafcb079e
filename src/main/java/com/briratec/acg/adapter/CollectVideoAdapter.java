package com.briratec.acg.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.briratec.acg.model.VideoModel;

import java.util.List;

// skeleton: compiles for its callers; its area writes it
public class CollectVideoAdapter extends BaseAdapter {

    private Context context;
    private List<VideoModel> list;

    public CollectVideoAdapter(Context context, List<VideoModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }
}
