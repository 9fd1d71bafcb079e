/*
 * Lists the pictures chosen for a post in a grid with a trailing add cell, backed by the static
 * Bimp lists. The add cell launches an image picker; the picked path goes into Bimp.drr, and
 * loading() decodes each path from Bimp.max onward into Bimp.bmp, saving a compressed copy via
 * FileUtil.saveBitmap. A picture cell opens ShowPicActivity with its path.
 */
package com.briratec.acg.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.briratec.acg.BaseFragment;
import com.briratec.acg.R;
import com.briratec.acg.activity.ShowPicActivity;
import com.briratec.acg.util.Bimp;
import com.briratec.acg.util.FileUtil;
import com.briratec.acg.util.MyPhotoUtil;
import com.briratec.acg.view.MyGridView;

import java.io.IOException;

/**
 * 发贴页的图片页：已选的图片（Bimp）和一个添加格，点图片看大图
 */
public class PhotoFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private static final int WHAT_TO_PICK = 35;

    private View mRootView;
    private MyGridView mGridView;
    private PhotoAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_photo, container, false);
        doInitFindView();
        doInitData();
        return mRootView;
    }

    @Override
    public void doInitFindView() {
        mGridView = (MyGridView) mRootView.findViewById(R.id.gv_photo);
        mGridView.setOnItemClickListener(this);
    }

    @Override
    public void doInitData() {
        adapter = new PhotoAdapter();
        mGridView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The add cell sits at index bmp.size(), matching getCount() = bmp.size() + 1: with 3
        // pictures, position 3 opens the picker and positions 0 to 2 open a picture.
        if (position == Bimp.bmp.size()) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, WHAT_TO_PICK);
        } else {
            Intent intent = new Intent(getActivity(), ShowPicActivity.class);
            // Indexes drr by grid position, which relies on drr and bmp staying aligned, as
            // loading() keeps them.
            intent.putExtra("file", Bimp.drr.get(position));
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == WHAT_TO_PICK && resultCode == Activity.RESULT_OK && data != null) {
            // The picked item is converted to a file path because revitionImageSize opens it with
            // a FileInputStream.
            Bimp.drr.add(MyPhotoUtil.getPath(getActivity(), data.getData()));
            loading();
        }
    }

    /**
     * 把还没读入的图片（max 之后的）读入 bmp，压缩存到 sdpath 中，发贴时上传的就是这些
     */
    private void loading() {
        // max counts the paths already decoded, and bmp.add and max++ run together; with max 2 and
        // drr size 3, only index 2 is loaded.
        while (Bimp.max < Bimp.drr.size()) {
            String path = Bimp.drr.get(Bimp.max);
            try {
                Bitmap bm = Bimp.revitionImageSize(path);
                // The file is named after the text between the last slash and the last dot, so
                // /x/a.b.jpg is saved as a.b.JPEG.
                FileUtil.saveBitmap(bm, path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf(".")));
                Bimp.bmp.add(bm);
                Bimp.max++;
            } catch (IOException e) {
                e.printStackTrace();
                // The path is dropped instead of advancing max, so the next path slides into index
                // max; the loop still ends, and the failed picture never reaches bmp.
                Bimp.drr.remove(Bimp.max);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return Bimp.bmp.size() + 1;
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
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_photo, parent, false);
            }
            ImageView iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
            // A recycled cell may come from either kind of position, so the label visibility and
            // the image are set on every call.
            convertView.findViewById(R.id.tv_photo_add).setVisibility(position == Bimp.bmp.size() ? View.VISIBLE : View.GONE);
            if (position == Bimp.bmp.size()) {
                iv_photo.setImageResource(R.drawable.ic_add_photo);
            } else {
                iv_photo.setImageBitmap(Bimp.bmp.get(position));
            }
            return convertView;
        }
    }
}
