/*
 * Shows the photo wall images, one per item, drawn by position from each PhotoWallModel's image.
 */
package com.briratec.acg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.briratec.acg.R;
import com.briratec.acg.model.PhotoWallModel;
import com.briratec.acg.util.PhotoUtil;

import java.util.List;

/**
 * 照片墙的图片
 */
public class PhotoWallAdapter extends BaseAdapter {

    private Context context;
    private List<PhotoWallModel> list;

    public PhotoWallAdapter(Context context, List<PhotoWallModel> list) {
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
            // The layout root must be an ImageView, since the row is cast to one. Each bind
            // reloads the image into it through displayWidthsImage.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_photo_wall, parent, false);
        }
        PhotoUtil.displayWidthsImage(list.get(position).getImage(), (ImageView) convertView);
        return convertView;
    }
}
