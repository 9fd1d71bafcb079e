/*
 * A full-screen viewer for one local image, whose path comes from the "file" extra. The image is
 * loaded through Bimp.revitionImageSize and shown in a GestureImageView, and tapping the image
 * closes the screen. initData has to run before doInitData, because doInitData reads the path it
 * stores.
 */
package com.briratec.acg.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.briratec.acg.BaseActivity;
import com.briratec.acg.R;
import com.briratec.acg.util.Bimp;
import com.briratec.acg.view.gestureimage.GestureImageView;

import java.io.IOException;

public class ShowPicActivity extends BaseActivity implements View.OnClickListener {

    private GestureImageView mImageView;
    private String file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imgae);
        initData();
        doInitFindView();
        doInitData();
    }

    @Override
    protected void initData() {
        file = getIntent().getStringExtra("file");
    }

    @Override
    public void doInitFindView() {
        mImageView = (GestureImageView) findViewById(R.id.image);
        mImageView.setOnClickListener(this);
    }

    @Override
    public void doInitData() {
        // If loading throws IOException, bm stays null and the view is given a null bitmap.
        Bitmap bm = null;
        try {
            bm = Bimp.revitionImageSize(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mImageView.setImageBitmap(bm);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image:
                finish();
                break;
            default:
                break;
        }
    }
}
