package com.briratec.acg.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briratec.acg.R;
import com.briratec.acg.model.History;

import java.util.List;

/**
 * 类描述：搜索历史Adapter
 */
public class HistoryAdapter extends BaseAdapter {

    private Context context;
    private List<History> list;

    public HistoryAdapter(Context context, List<History> list, Handler handler) {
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_history, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_history)).setText(list.get(position).getName());
        return convertView;
    }
}
