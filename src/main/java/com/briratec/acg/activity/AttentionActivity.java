/*
 * Two-page screen for followed users and followed tags: a ViewPager holds both fragments and the
 * two tab labels drive it. Tab clicks and page swipes both go through setVisibility, which colours
 * the selected tab, shows its underline, moves the pager and shows the add-tag button only on the
 * tag page; that button opens AddLabelActivity.
 */
package com.briratec.acg.activity;

import android.content.Intent;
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
import com.briratec.acg.fragment.AttentLableFragment;
import com.briratec.acg.fragment.AttentUserFragment;

/**
 * 我的关注：关注的用户和标签；标签页可去添加标签
 */
public class AttentionActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * mLinearLayoutRight is the add-tag button, hidden by setVisibility unless the tag page is
     * selected.
     */
    private LinearLayout mImageViewBack, mLinearLayoutRight;
    private TextView tvCenter, tvRight;
    private TextView tv_attent, tv_lable;
    private ViewPager vpResult;
    private View view_attent, view_lable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_attention);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        mImageViewBack = (LinearLayout) findViewById(R.id.ll_title_bar_left);
        tvCenter = (TextView) findViewById(R.id.ll_title_center);
        tvRight = (TextView) findViewById(R.id.tv_title_bar_right);
        mLinearLayoutRight = (LinearLayout) findViewById(R.id.ll_title_bar_right);
        vpResult = (ViewPager) findViewById(R.id.vp_attent_result);
        tv_attent = (TextView) findViewById(R.id.tv_attent);
        tv_lable = (TextView) findViewById(R.id.tv_lable);
        view_attent = findViewById(R.id.view_attent);
        view_lable = findViewById(R.id.view_lable);

        tvCenter.setText(R.string.my_attention);
        tvRight.setText(R.string.add_label);
        tv_attent.setText("用户");
        tv_lable.setText("标签");

        mImageViewBack.setOnClickListener(this);
        mLinearLayoutRight.setOnClickListener(this);
        tv_attent.setOnClickListener(this);
        tv_lable.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The pager starts on page 0 without calling setVisibility, so the tabs' first look comes
        // from the layout until a tab is clicked or the page changes.
        vpResult.setAdapter(new AttentFragmentAdapter(getSupportFragmentManager()));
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
        switch (v.getId()) {
            case R.id.ll_title_bar_left:
                finish();
                break;
            case R.id.tv_attent:
                // Index 0 is the user page and 1 the tag page, matching
                // AttentFragmentAdapter.getItem.
                setVisibility(0);
                break;
            case R.id.tv_lable:
                setVisibility(1);
                break;
            case R.id.ll_title_bar_right:
                startActivity(new Intent(this, AddLabelActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 设置tab背景；添加标签只在标签页显示
     */
    public void setVisibility(int checkedId) {
        // Any value other than 0 or 1 greys both tabs and hides both underlines and the add-tag
        // button, yet is still passed to setCurrentItem.
        tv_attent.setTextColor(getResources().getColor(checkedId == 0 ? R.color.bg_title_bar : R.color.gray));
        tv_lable.setTextColor(getResources().getColor(checkedId == 1 ? R.color.bg_title_bar : R.color.gray));
        view_attent.setVisibility(checkedId == 0 ? View.VISIBLE : View.GONE);
        view_lable.setVisibility(checkedId == 1 ? View.VISIBLE : View.GONE);
        mLinearLayoutRight.setVisibility(checkedId == 1 ? View.VISIBLE : View.GONE);
        // For a tab click this moves the pager, which triggers onPageSelected and a second pass
        // with the same index that changes nothing further.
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
        // Keeps the tabs in step when the user swipes between pages.
        setVisibility(arg0);
    }

    /**
     * Static, so it holds no reference to the activity; FragmentPagerAdapter calls getItem only
     * when the FragmentManager has no fragment stored for that position.
     */
    public static class AttentFragmentAdapter extends FragmentPagerAdapter {

        public AttentFragmentAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // Exactly two pages: users, then tags.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? new AttentUserFragment() : new AttentLableFragment();
        }
    }
}
