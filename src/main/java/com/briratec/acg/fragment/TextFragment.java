/*
 * Shows a grid of emoji images and, on a tap, sends that emoji's code through ActivityManager's
 * boardCast with code 26. EmojiAdapter reads ParseEmojiMsgUtil.CODES and IMAGES at the same
 * position, so both arrays must list the emoji in the same order.
 */
package com.briratec.acg.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.briratec.acg.ActivityManager;
import com.briratec.acg.BaseFragment;
import com.briratec.acg.R;
import com.briratec.acg.util.emoji.ParseEmojiMsgUtil;

/**
 * 表情面板：点一个表情，把它的代码广播（26）给输入框
 */
public class TextFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_text, container, false);
        GridView gridView = (GridView) view.findViewById(R.id.gv_emoji);
        gridView.setAdapter(new EmojiAdapter());
        gridView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid position picks the code directly, which holds because getCount uses
        // CODES.length.
        ActivityManager.getInstance().boardCast(26, ParseEmojiMsgUtil.CODES[position]);
    }

    private class EmojiAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // IMAGES must be at least as long as CODES, since getView reads IMAGES at each of
            // these positions.
            return ParseEmojiMsgUtil.CODES.length;
        }

        @Override
        public Object getItem(int position) {
            return ParseEmojiMsgUtil.CODES[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused as it is; the root of item_emoji is cast to ImageView, so
            // that layout must be a bare ImageView.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = (ImageView) LayoutInflater.from(getActivity()).inflate(R.layout.item_emoji, parent, false);
            }
            imageView.setImageResource(ParseEmojiMsgUtil.IMAGES[position]);
            return imageView;
        }
    }
}
