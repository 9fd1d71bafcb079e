/*
 * Lists saved search terms. When a term's delete icon is tapped, it removes the term from the
 * database and from the list, then notifies the owning screen through its Handler.
 */
package com.briratec.acg.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briratec.acg.R;
import com.briratec.acg.download.HistoryDao;
import com.briratec.acg.model.History;

import java.util.List;

/**
 * 类描述：搜索历史Adapter
 */
public class HistoryAdapter extends BaseAdapter {

    private Context context;
    private List<History> list;
    private Handler handler;

    public HistoryAdapter(Context context, List<History> list, Handler handler) {
        this.context = context;
        this.list = list;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike the other adapters here, this one returns the History object itself.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final History history = list.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_history, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_history)).setText(history.getName());
        convertView.findViewById(R.id.iv_history_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh HistoryDao opens the database for this one delete and closes it straight
                // after. The delete removes every row with that name.
                HistoryDao dao = new HistoryDao(context);
                dao.delete(history.getName());
                dao.closeDatabase();
                // The entry is removed by object, not by index, so the right one goes even if
                // positions shifted since this row was bound.
                list.remove(history);
                notifyDataSetChanged();
                // Message 99 goes to the constructor's handler only after the list has been
                // updated.
                handler.sendEmptyMessage(99);
            }
        });
        return convertView;
    }
}
