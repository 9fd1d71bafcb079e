/*
 * Binds a list of TagsModel and shows each tag_name in the item_tag TextView.
 */
package com.briratec.acg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briratec.acg.R;
import com.briratec.acg.model.TagsModel;

import java.util.List;

/**
 * 标签条的适配器：每项一个标签名
 */
public class RelevanceLableAdapter extends BaseAdapter {

    private Context context;
    private List<TagsModel> list;

    public RelevanceLableAdapter(Context context, List<TagsModel> list) {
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
        // The position: callers read the tag from their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only the inflation is conditional. The text is set on every bind, so a recycled row
            // shows the current tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_tag, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.item_tag)).setText(list.get(position).getTag_name());
        return convertView;
    }
}
