/*
 * Lists related posts as one title per row, reading each title by position from the list given at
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
import com.briratec.acg.model.PostModel;

import java.util.List;

/**
 * 帖子详情里的相关推荐
 */
public class CorrelationPostAdapter extends BaseAdapter {

    private Context context;
    private List<PostModel> list;

    public CorrelationPostAdapter(Context context, List<PostModel> list) {
        this.context = context;
        this.list = list;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The item layout's root must be a TextView, because the row itself is cast to one
            // below; that is why no holder is needed.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_correlation_post, parent, false);
        }
        ((TextView) convertView).setText(list.get(position).getTitle());
        return convertView;
    }
}
