/*
 * Shows two message lists, a UserMessageFragment page and a SystemMessageFragment page, in a
 * ViewPager below a two-tab header. initView binds the title bar and the two tab labels; initData
 * fills the pager with the two fragments in that fixed order. Tapping a tab and swiping a page
 * both end in setVisibility, which moves the highlight colour and underline to the matching index
 * so the header and the pager stay in step.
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
import com.briratec.acg.fragment.SystemMessageFragment;
import com.briratec.acg.fragment.UserMessageFragment;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	private LinearLayout mImageViewBack;
	private LinearLayout mLinearLayoutRight;
	private TextView tvCenter;

	private ViewPager vpResult;
	private TextView tv_attent;
	private TextView tv_lable;
	private View view_attent;
	private View view_lable;
	private MessageFragmentAdapter adapter;
	private List<Fragment> list;
	private boolean tag;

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
		mLinearLayoutRight = (LinearLayout) findViewById(R.id.ll_title_bar_right);

		vpResult = (ViewPager) findViewById(R.id.vp_attent_result);
		tv_attent = (TextView) findViewById(R.id.tv_attent);
		tv_lable = (TextView) findViewById(R.id.tv_lable);
		view_attent = findViewById(R.id.view_attent);
		view_lable = findViewById(R.id.view_lable);

		tvCenter.setText(R.string.main_message);
		tv_attent.setText("动态");
		tv_lable.setText("系统");

		// The right-hand title button is hidden; onClick has no case for it.
		mLinearLayoutRight.setVisibility(View.GONE);
		mImageViewBack.setOnClickListener(this);
		mLinearLayoutRight.setOnClickListener(this);
		tv_attent.setOnClickListener(this);
		tv_lable.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Index 0 is the user-message page and index 1 the system page, matching the 0 and 1 used
		// by setVisibility.
		list = new ArrayList<Fragment>();
		list.add(new UserMessageFragment());
		list.add(new SystemMessageFragment());
		adapter = new MessageFragmentAdapter(getSupportFragmentManager(),
				list);
		vpResult.setAdapter(adapter);
		vpResult.setOnPageChangeListener(this);
	}

	/**
	 * Static nested class, so it holds no reference to the activity; it serves fragments from the
	 * given list.
	 */
	public static class MessageFragmentAdapter extends FragmentPagerAdapter {

		private List<Fragment> list;

		public MessageFragmentAdapter(FragmentManager fm, List<Fragment> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public int getCount() {
			// The count is fixed at 2, matching the two fragments initData adds; a page added to
			// the list would also need this changed.
			return 2;
		}

		@Override
		public Fragment getItem(int index) {
			return list.get(index);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return null;
		}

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
				setVisibility(0);
				break;
			case R.id.tv_lable:
				setVisibility(1);
				break;
			default:
				break;
		}
	}

	/**
	 * Greys both tabs and hides both underlines first, then highlights only the tab for checkedId;
	 * values other than 0 or 1 leave both unselected and the page unchanged.
	 */
	public void setVisibility(int checkedId) {
		tv_attent.setTextColor(this.getResources().getColor(R.color.gray));
		tv_lable.setTextColor(this.getResources().getColor(R.color.gray));
		view_attent.setVisibility(View.GONE);
		view_lable.setVisibility(View.GONE);
		switch (checkedId) {
			case 0:
				// Moving the pager here can trigger onPageSelected, which calls back into this
				// method with the same index; the second run just repaints the same state.
				vpResult.setCurrentItem(0);
				tv_attent.setTextColor(this.getResources().getColor(R.color.bg_title_bar));
				view_attent.setVisibility(View.VISIBLE);
				break;
			case 1:
				vpResult.setCurrentItem(1);
				tv_lable.setTextColor(this.getResources().getColor(R.color.bg_title_bar));
				view_lable.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
							   int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

		// Keeps the header in step when the user swipes instead of tapping a tab.
		setVisibility(position);
	}
}
