/*
 * A search results screen that shows three swipeable result pages for the search term passed in
 * the "search" extra. The term is read in onCreate and handed to SearchFragmentAdapter, which
 * builds the post, attention and label fragments from it. Tapping a tab header and swiping the
 * pager both go through setVisibility, so the header highlight and the current page stay matched.
 * A new search from the title bar does not reload these pages: it starts a fresh instance of this
 * activity with the new term and finishes the current one. A share-success broadcast opens a
 * FinshDialog whose callbacks either dismiss it or go to the task screen.
 */
package com.briratec.acg.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.baidu.mobstat.StatService;
import com.briratec.acg.ActivityManager;
import com.briratec.acg.BaseActivity;
import com.briratec.acg.R;
import com.briratec.acg.download.DownloadConfig;
import com.briratec.acg.fragment.SearchAttentionFragment;
import com.briratec.acg.fragment.SearchLableFragment;
import com.briratec.acg.fragment.SearchPostFragment;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.util.NetWorkUtil;
import com.briratec.acg.view.FinshDialog;

public class SearchResultActivity extends BaseActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener, FinshDialog.OnFinishClickListener {
	private LinearLayout btn_back;
	private EditText et_search;
	private ImageView iv_clean;
	private Button btn_search;
	private RelativeLayout rl_netword_error;
	private TextView tv_netword_error_refresh, tv_post, tv_lable, tv_attent;
	private ViewPager vpResult;
	private LinearLayout lay_loading;
	private AQuery aq;
	private View view_post, view_attent, view_lable;
	private String key;
	/**
	 * pageSize and pageIndex are only used by the network-error refresh, which always requests
	 * page 1 with 12 items.
	 */
	private int pageSize = 12, pageIndex = 1;
	FragmentPagerAdapter adapter;
	/** 刷新数据还是追加数据 */
	private boolean isRefresh = true;
	private FinshDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		// The key must be read before doInitData, because the pager adapter takes it in its
		// constructor and keeps it for the whole life of this screen.
		key = getIntent().getStringExtra("search");
		doInitFindView();
		doInitData();
	}

	@Override
	public void doInitFindView() {
		et_search = (EditText) findViewById(R.id.edit_title_search);
		iv_clean = (ImageView) findViewById(R.id.iv_title_clean);
		lay_loading = (LinearLayout) findViewById(R.id.ll_loading);
		btn_search = (Button) findViewById(R.id.btn_title_search_right);
		rl_netword_error = (RelativeLayout) findViewById(R.id.rl_error);
		tv_netword_error_refresh = (TextView) findViewById(R.id.tv_error_refresh);
		btn_back = (LinearLayout) findViewById(R.id.ll_title_search_left);
		vpResult = (ViewPager) findViewById(R.id.vp_search_result);

		tv_post = (TextView) findViewById(R.id.tv_post);
		tv_attent = (TextView) findViewById(R.id.tv_attent);
		tv_lable = (TextView) findViewById(R.id.tv_lable);
		view_post = (View) findViewById(R.id.view_post);
		view_attent = (View) findViewById(R.id.view_attent);
		view_lable = (View) findViewById(R.id.view_lable);

		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
		iv_clean.setOnClickListener(this);
		tv_post.setOnClickListener(this);
		tv_attent.setOnClickListener(this);
		tv_lable.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		tv_netword_error_refresh.setOnClickListener(this);
	}

	@Override
	public void doInitData() {
		dialog = new FinshDialog(this);
		dialog.setOnFinishClickListener(this);
		dialog.setLayout(true);
		aq = new AQuery(this);
		/* 设置显示结果 */
		adapter = new SearchFragmentAdapter(getSupportFragmentManager(), key);
		vpResult.setAdapter(adapter);
		vpResult.setOnPageChangeListener(this);

		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear icon is shown only while the field has text, so tapping it never acts
				// on an empty field.
				if (s.length() > 0)
					iv_clean.setVisibility(View.VISIBLE);
				else
					iv_clean.setVisibility(View.GONE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		et_search.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returning true consumes the Enter key (pressed down) only when a new search was
				// started. An empty field shows the hint toast and leaves the key unconsumed.
				boolean handled = false;
				// onKey is called for both the press and the release of a key, so checking
				// ACTION_DOWN makes one Enter press start at most one search.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					// Only a non-empty term relaunches this screen with the new "search" extra and
					// then finishes this one. For example, typing "abc" and pressing Enter opens a
					// new results screen for "abc" and closes the current one.
					if (!et_search.getText().toString().equals("")) {
						Intent intent = new Intent(SearchResultActivity.this,
								SearchResultActivity.class);
						intent.putExtra("search", et_search.getText()
								.toString());
						startActivity(intent);
						SearchResultActivity.this.finish();
						handled = true;
					} else {
						Toast.makeText(SearchResultActivity.this, getResources().getString(R.string.search_title_hint),
								Toast.LENGTH_SHORT).show();
						handled = false;
					}
				}
				return handled;
			}

		});

	}

	@Override
	public void onBoardCast(int what, Object... params) {
		switch (what) {
		case DownloadConfig.WHAT_SHARE_SUCCESS:
			// The broadcast params are read by position: params[0] is shown as the second text and
			// params[1] as the first, since setTextView takes the message before the exp value.
			String exp = (String) params[0];
			String msg = (String) params[1];
			dialog.show();
			dialog.setTextView(msg, exp);
			// After showing the dialog, WHAT_DISSIOM is sent through the ActivityManager singleton
			// to whatever receives broadcasts there.
			ActivityManager.getInstance().boardCast(DownloadConfig.WHAT_DISSIOM);
			break;

		default:
			break;
		}

	}

	@Override
	@SuppressLint("ResourceAsColor")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_post:
			setVisibility(0);
			break;
		case R.id.tv_attent:
			setVisibility(1);
			break;
		case R.id.tv_lable:
			setVisibility(2);
			break;
		case R.id.tv_error_refresh:
			// The retry runs only when a network is available. It restarts paging at 1 and shows
			// the loading view before calling getSearchList.
			if (NetWorkUtil.isNetworkAvailable(this)) {
				pageIndex = 1;
				lay_loading.setVisibility(View.VISIBLE);
				CommandHelper.getSearchList(aq, this, key, pageSize, pageIndex);
			} else {
				Toast.makeText(this,
						getResources().getString(R.string.no_network_connection), Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.ll_title_search_left:
			finish();
			break;
		case R.id.iv_title_clean:
			et_search.setText("");
			break;
		case R.id.btn_title_search_right:
			// This does the same as pressing Enter, but finishes this screen before starting the
			// new one.
			if (!et_search.getText().toString().equals("")) {
				Intent intent = new Intent(this, SearchResultActivity.class);
				intent.putExtra("search", et_search.getText().toString());
				this.finish();
				startActivity(intent);
			} else {
				Toast.makeText(this, getResources().getString(R.string.search_title_hint),
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	public static class SearchFragmentAdapter extends FragmentPagerAdapter {
		private String key;

		public SearchFragmentAdapter(FragmentManager fragmentManager,
				String key) {
			super(fragmentManager);
			this.key = key;
		}

		@Override
		public int getCount() {
			// The count is fixed at 3, so the pager only asks getItem for positions 0 to 2, and
			// the null branch there is never reached.
			return 3;
		}

		@Override
		public Fragment getItem(int position) {
			// Position 0 maps to the post results, 1 to attention results and 2 to label results,
			// and each fragment gets the same key.
			return position == 0 ? SearchPostFragment.newInstance(key)
					: (position == 1 ? SearchAttentionFragment.newInstance(key)
							: (position == 2 ? SearchLableFragment
									.newInstance(key) : null));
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

	/**
	 * Every tab is reset to gray with its underline hidden, and then only the chosen tab is
	 * colored and underlined and its page selected. For example, checkedId 1 colors tv_attent,
	 * shows view_attent and moves the pager to page 1. A value outside 0 to 2 leaves all tabs gray
	 * and the pager where it is.
	 */
	public void setVisibility(int checkedId) {
		tv_attent.setTextColor(getResources().getColor(R.color.gray));
		tv_post.setTextColor(getResources().getColor(R.color.gray));
		tv_lable.setTextColor(getResources().getColor(R.color.gray));
		view_post.setVisibility(View.GONE);
		view_attent.setVisibility(View.GONE);
		view_lable.setVisibility(View.GONE);
		switch (checkedId) {
		case 0:
			vpResult.setCurrentItem(0);
			tv_post.setTextColor(getResources().getColor(R.color.bg_title_bar));
			view_post.setVisibility(View.VISIBLE);
			break;
		case 1:
			vpResult.setCurrentItem(1);
			tv_attent.setTextColor(getResources()
					.getColor(R.color.bg_title_bar));
			view_attent.setVisibility(View.VISIBLE);
			break;
		case 2:
			vpResult.setCurrentItem(2);
			tv_lable.setTextColor(getResources().getColor(R.color.bg_title_bar));
			view_lable.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Reusing setVisibility here keeps the tab highlight in step when the user swipes instead of
	 * tapping a header.
	 */
	@Override
	public void onPageSelected(int position) {
		setVisibility(position);
	}


	@Override
	public void cancel() {
		dialog.dismiss();
	}

	@Override
	public void grade() {

	}

	/**
	 * The dialog is dismissed before UserTaskActivity is started, and this screen stays in the
	 * back stack.
	 */
	@Override
	public void toTask() {
		dialog.dismiss();
		startActivity(new Intent(this,UserTaskActivity.class));
	}
}
