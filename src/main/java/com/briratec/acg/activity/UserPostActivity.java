/*
 * Shows the user's posts in pages, one per status code in STATUS, each a PublishListFragment. Tab
 * clicks and page swipes both go through setVisibility, which colours the chosen tab, shows only
 * its underline and moves the pager, so tabs and pages stay in step. onResume and onPause report
 * to StatService.
 */
package com.briratec.acg.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.briratec.acg.BaseActivity;
import com.briratec.acg.R;
import com.briratec.acg.fragment.PublishListFragment;

/**
 * 我的帖子：已通过、审核中、未通过各一页
 */
public class UserPostActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Order matters: index i is at once the page position and the index into tabs and lines.
     */
    private static final String[] STATUS = {"Y", "O", "N"};

    private LinearLayout mImageViewBack;
    private TextView tvCenter;
    private ViewPager vpResult;
    private TextView[] tabs;
    private View[] lines;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_post);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        mImageViewBack = (LinearLayout) findViewById(R.id.ll_title_bar_left);
        tvCenter = (TextView) findViewById(R.id.ll_title_center);
        vpResult = (ViewPager) findViewById(R.id.vp_post);
        // Same order as STATUS and lines: pass, review, fail.
        tabs = new TextView[]{(TextView) findViewById(R.id.tv_post_pass), (TextView) findViewById(R.id.tv_post_review),
                (TextView) findViewById(R.id.tv_post_fail)};
        lines = new View[]{findViewById(R.id.view_post_pass), findViewById(R.id.view_post_review), findViewById(R.id.view_post_fail)};

        tvCenter.setText(R.string.user_article);
        mImageViewBack.setOnClickListener(this);
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
    }

    @Override
    protected void initData() {
        vpResult.setAdapter(new PostFragmentAdapter(getSupportFragmentManager()));
        vpResult.setOnPageChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onClick(View v) {
        // There is no early return here, but the loop below finds no tab equal to the back view.
        if (v.getId() == R.id.ll_title_bar_left) {
            finish();
        }
        for (int i = 0; i < tabs.length; i++) {
            if (v == tabs[i]) {
                setVisibility(i);
            }
        }
    }

    /**
     * 设置tab背景
     */
    public void setVisibility(int checkedId) {
        for (int i = 0; i < tabs.length; i++) {
            // Example: checkedId 1 gives tabs[1] the title-bar colour, greys tabs 0 and 2, and
            // leaves only lines[1] visible.
            tabs[i].setTextColor(getResources().getColor(i == checkedId ? R.color.bg_title_bar : R.color.gray));
            lines[i].setVisibility(i == checkedId ? View.VISIBLE : View.GONE);
        }
        // Also reached from onPageSelected, where the pager already shows checkedId.
        vpResult.setCurrentItem(checkedId);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        setVisibility(arg0);
    }

    /**
     * Static, so it can only use STATUS. FragmentPagerAdapter calls getItem only when the fragment
     * manager has no fragment for that position yet.
     */
    public static class PostFragmentAdapter extends FragmentPagerAdapter {

        public PostFragmentAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return STATUS.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is built from its status code alone, for example "Y" at position 0.
            return PublishListFragment.newInstance(STATUS[position]);
        }
    }
}
