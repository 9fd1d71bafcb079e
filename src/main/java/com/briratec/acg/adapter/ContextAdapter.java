package com.briratec.acg.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.briratec.acg.model.PostModel;

import java.util.List;

// skeleton: compiles for its callers; its area writes it
public class ContextAdapter extends BaseAdapter {

    private Context context;
    private List<PostModel> list;

    public ContextAdapter(Context context, List<PostModel> list) {
        this.context = context;
        this.list = list;
    }

    public ContextAdapter(Context context, List<PostModel> list, Handler handler) {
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
