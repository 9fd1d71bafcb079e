/*
 * Shows the user's saved posts and videos as two pages of a ViewPager, with two tab labels above
 * it. A tab click and a swipe both end in setVisibility, so the pager page, the tab colour and the
 * underline stay in step however the user moves. The title bar's right button toggles a manage
 * mode by comparing its own label with the manage string. Each toggle is passed as true or false
 * to the two optional listeners registered through the setter methods. StatService is told of each
 * resume and pause.
 */
package com.briratec.acg.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.briratec.acg.BaseActivity;
import com.briratec.acg.R;
import com.briratec.acg.fragment.CollectPostFragment;
import com.briratec.acg.fragment.CollectVideoFragment;

/**
 * 我的收藏
 */
public class CollectionActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private LinearLayout mImageViewBack, mLinearLayoutRight;
    private ImageView ivRight;
    private TextView tvCenter, tvRight;
    private CollectFragmentAdapter adapter;
    private TextView tv_attent, tv_lable;
        private ViewPager vpResult;
    private View view_attent, view_lable;
    private boolean tag;
    private EditorClickListener listener = null;//删除与完成的点击监听
    /**
     * Receives exactly the same hasSelect calls as listener; either or both may be null, and each
     * is checked before use.
     */
    private EditorClickListeners  listeners = null;//删除与完成的点击监听

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_attention);
        // initView must run before initData, since initData gives the adapter to vpResult, which
        // initView looks up.
        initView();
        initData();
    }

    /**
     * 控件初始化
     */
    protected void initView() {
        mImageViewBack = (LinearLayout) findViewById(R.id.ll_title_bar_left);
        tvCenter = (TextView) findViewById(R.id.ll_title_center);
        ivRight = (ImageView) findViewById(R.id.iv_title_bar_right);
        tvRight = (TextView) findViewById(R.id.tv_title_bar_right);
        mLinearLayoutRight = (LinearLayout) findViewById(R.id.ll_title_bar_right);

        vpResult = (ViewPager) findViewById(R.id.vp_attent_result);
        tv_attent = (TextView) findViewById(R.id.tv_attent);
        tv_lable = (TextView) findViewById(R.id.tv_lable);
        view_attent = findViewById(R.id.view_attent);
        view_lable = findViewById(R.id.view_lable);

        tvCenter.setText(R.string.user_collection);
        tvRight.setText(R.string.collect_manage);
        tv_attent.setText("帖子");
        tv_lable.setText("视频");
        ivRight.setImageResource(R.drawable.ic_manage);
        // Tab colours and underlines are not set here; they come from the layout until the first
        // tab click or page change calls setVisibility.
        mLinearLayoutRight.setVisibility(View.VISIBLE);

        mImageViewBack.setOnClickListener(this);
        mLinearLayoutRight.setOnClickListener(this);
        tv_attent.setOnClickListener(this);
        tv_lable.setOnClickListener(this);

    }

    /**
     * 数据初始化
     */
    protected void initData() {

        adapter = new CollectFragmentAdapter(getSupportFragmentManager());
        vpResult.setAdapter(adapter);

        // This listener keeps the tabs in step after a swipe: onPageSelected passes the new
        // position to setVisibility.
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
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_title_bar_left:
                finish();
                break;

            case R.id.tv_attent:
                // Tab 0 is the posts page and tab 1 the videos page, matching the positions in
                // CollectFragmentAdapter.getItem.
                setVisibility(0);

                break;
            case R.id.tv_lable:
                setVisibility(1);
                break;
            case R.id.ll_title_bar_right:

                // The mode is read back from the label itself. If the label shows the manage
                // string, the screen enters edit mode and both listeners get true. If it shows
                // anything else, such as the finish string, the label, the icon and the listeners
                // are set back to manage and false.
                if (tvRight.getText().toString().trim().equals(getString(R.string.collect_manage))) {
                    tvRight.setText(R.string.collect_finish);
                    ivRight.setImageResource(R.drawable.ic_finish);
                    if (listener != null) {
                        listener.hasSelect(true);
                    }
                    if (listeners != null) {
                        listeners.hasSelect(true);
                    }
                } else {
                    tvRight.setText(R.string.collect_manage);
                    ivRight.setImageResource(R.drawable.ic_manage);
                    if (listener != null) {
                        listener.hasSelect(false);
                    }

                    if (listeners != null) {
                        listeners.hasSelect(false);
                    }
                }

                break;

            default:
                break;
        }
    }

    /**
     * 定义viewpageradadpter
     */
    public static class CollectFragmentAdapter extends FragmentPagerAdapter {

        public CollectFragmentAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // The pager has exactly two pages, and getItem has a case for each of 0 and 1, so its
            // null fallback is not reached through the pager.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when its manager holds no fragment for the
            // position yet, so each page's fragment is built on first display.
            Fragment f = null;
            if (position == 0) {
                f = new CollectPostFragment();
            }
            if (position == 1) {
                f = new CollectVideoFragment();
            }
            return f;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // No page titles are supplied; the tab labels are the two TextViews set in initView.
            return null;
        }

    }

    /**
     * 编辑与完成的监听
     */
    public interface EditorClickListener {
        public void hasSelect(boolean isHas);
    }

    public interface EditorClickListeners{
        public void hasSelect(boolean isHas);
    }

    /**
     * 设置tab背景
     */
    public void setVisibility(int checkedId) {
        // Both tabs are first reset to gray with hidden underlines, then only the chosen one is
        // highlighted; an id other than 0 or 1 leaves both reset and the page unchanged.
        tv_attent.setTextColor(getResources().getColor(R.color.gray));
        tv_lable.setTextColor(getResources().getColor(R.color.gray));

        view_attent.setVisibility(View.GONE);
        view_lable.setVisibility(View.GONE);
        switch (checkedId) {
            case 0:
                // When this runs from onPageSelected the pager is already on this page, so the
                // nested call only reapplies the same styling.
                vpResult.setCurrentItem(0);
                tv_attent.setTextColor(getResources().getColor(R.color.bg_title_bar));
                view_attent.setVisibility(View.VISIBLE);
                break;
            case 1:
                vpResult.setCurrentItem(1);
                tv_lable.setTextColor(getResources().getColor(R.color.bg_title_bar));
                view_lable.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

    }

    /**
     * 设置删除完成监听
     */
    public void setEditorClickListener(EditorClickListener l) {
        // Replaces any listener set before; passing null stops manage-mode calls to this slot.
        this.listener = l;
    }
    
    
    public void setEditorClickListeners(EditorClickListeners l){
        this.listeners = l;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
       
        
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        
    }

    @Override
    public void onPageSelected(int position) {
        setVisibility(position);
    }

}
