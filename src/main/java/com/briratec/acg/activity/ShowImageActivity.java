/*
 * Full-screen image viewer. The "image_urls" extra is split on commas into urls, the pager adapter
 * builds one zoomable view per entry, and the pager opens at the "position" extra. Tapping any
 * image finishes the activity.
 */
package com.briratec.acg.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.briratec.acg.BaseActivity;
import com.briratec.acg.R;
import com.briratec.acg.util.PhotoUtil;
import com.briratec.acg.view.gestureimage.GestureImageView;

/**
 * 看大图：image_urls（逗号隔开的一张或几张图）从第 position 张起，左右滑动切换，点图片关闭
 */
public class ShowImageActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager mViewPager;
    private String[] urls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        mViewPager = (ViewPager) findViewById(R.id.vp_image);
    }

    @Override
    protected void initData() {
        // Splits on every comma, so "a,b" gives two pages. Trailing empty pieces are dropped by
        // split, so "a,b," also gives two. getCount is this array's length.
        urls = getIntent().getStringExtra("image_urls").split(",");
        mViewPager.setAdapter(new ImageAdapter());
        // ViewPager clamps a position past the last page. The default 0 opens the first image.
        mViewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    private class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a fresh view with no recycling. destroyItem removes that same view,
            // which matches isViewFromObject's identity check.
            GestureImageView imageView = new GestureImageView(ShowImageActivity.this);
            imageView.setOnClickListener(ShowImageActivity.this);
            PhotoUtil.displayImage(urls[position], imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
