/*
 * Hosts the app's four bottom tabs, a timed advert strip, push-notification setup and the shared
 * dialogs, and launches the publish, message, search and login screens. onCreate inflates the
 * layout and wires the views, and initTabs shows the first tab. It then starts the update check,
 * the 5-second advert timer and push registration, and offers login when BaseApplication.userModel
 * is null. Each tab tap calls onCheckedChanged to repaint the bar, then switchFragment to swap the
 * fragment in R.id.bottom_view. Replies to CommandHelper requests and download events arrive
 * through onBoardCast, which updates the message badge and opens the tag and share dialogs.
 */
package com.briratec.acg.activity;

import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.baidu.mobstat.StatService;
import com.briratec.acg.BaseActivity;
import com.briratec.acg.BaseApplication;
import com.briratec.acg.R;
import com.briratec.acg.download.DownloadConfig;
import com.briratec.acg.download.DownloadService;
import com.briratec.acg.fragment.MainFragment;
import com.briratec.acg.fragment.UserFragment;
import com.briratec.acg.fragment.VideoFragment;
import com.briratec.acg.fragment.WikiListFragment;
import com.briratec.acg.model.FirstLoginModel;
import com.briratec.acg.model.UpdateProperty;
import com.briratec.acg.util.AnimationUtils;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.util.PhotoUtil;
import com.briratec.acg.util.PreferencesUtil;
import com.briratec.acg.util.ToastUtil;
import com.briratec.acg.util.UpdateHelper;
import com.briratec.acg.util.Utils;
import com.briratec.acg.view.FinshDialog;
import com.briratec.acg.view.FirstLoginDialog;
import com.briratec.acg.view.ShowNoLoginDialog;

import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener, FinshDialog.OnFinishClickListener {

	private View mRootView;

	private ImageView mImage1;
	private ImageView mImage2;
	private ImageView mImage3;
	private ImageView mImage4;

	private TextView mDownload;
	private ImageView mClose;
	/**
	 * Created at field initialisation, so the null checks on mGroupFg in switchFragment never find
	 * it missing.
	 */
	private MainFragment mGroupFg = new MainFragment();
	private ImageView image_post;
	private ImageView image_search;
	private ImageView iv_message;

	private RelativeLayout mAdvert;
	private WikiListFragment mWikiFg;
	private VideoFragment mVideoFg;
	private UserFragment  mUserFg; // 我

	private ShowNoLoginDialog noLoginDialog;

	private FinshDialog dialog;
	private FragmentManager mFragmentManager;
	private FragmentTransaction ft;
	private Fragment mFragment;
	private AQuery aq;

	/**
	 * helperReinitialized is set true each time onBoardCast re-runs CommandHelper.init.
	 * loginRequested is set true just before LoginActivity is started from the post or message
	 * button. Both are static, so they outlive this instance.
	 */
	public static boolean helperReinitialized =false;
	public static boolean loginRequested = false;

	private TextView iv_title;

	private LinearLayout mLayout1;
	private LinearLayout mLayout2;
	private LinearLayout mLayout3;
	private LinearLayout mLayout4;

	private RelativeLayout mLayoutLeft;

	private FirstLoginDialog firstDialog;
	/**
	 * 标签数量
	 */
	private static final int NUMS = 16;
	/**
	 * Sent with NUMS to CommandHelper.getFistLoginTaglist when onBoardCast reports a new user.
	 */
	private static final int IS_PIC = 1;

	/**
	 * Tab indexes shared by onCheckedChanged and switchFragment, which read them differently:
	 * tapping the first tab passes INDEX_MAIN to onCheckedChanged but INDEX_GROUP to
	 * switchFragment, and the second tab the reverse.
	 */
	private final static int INDEX_MAIN = 1;
	private final static int INDEX_GROUP = 2;
	private final static int INDEX_VIDEO = 3;
	private final static int INDEX_SETTING = 4;

	/**
	 * Nothing in this class writes it except onDestroy, which puts it back to -1.
	 */
	public static int currentTab = -1;

	/**
	 * Message code that the handler turns into hiding the advert strip.
	 */
	private final int WHAT_CLOSE_ADVERT = 1;

	/**
	 * Time of the last back press that only showed the exit toast; 0 makes the first press always
	 * show the toast.
	 */
	private long mExitTime = 0;

	/**
	 * One flag per tab fragment; each is cleared when switchFragment queues the add and set again
	 * once the fragment reports isAdded. Because a commit runs later, isAdded can still be false
	 * on a quick second tap, and the cleared flag stops a second add of the same fragment.
	 */
	public boolean flag1 = true;
	public boolean flag2 = true;
	public boolean flag3 = true;
	public boolean flag4 = true;
	/**
	 * True only while the first tab's MainFragment is showing; it gates the title-tap broadcast in
	 * onClick.
	 */
	private boolean main = false;
	private int mIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		mRootView = LayoutInflater.from(this).inflate(R.layout.activity_main, null, false);
		setContentView(mRootView);
		// Views must be bound before doInitData, because the advert handler and the dialogs use
		// them.
		doInitFindView();
		doInitData();
		initPush();
		// With no signed-in user, a dialog offers LoginActivity; cancelling just dismisses it.
		if(BaseApplication.userModel == null){
			showNoLoginDialog();
		}
	}

	private void showNoLoginDialog(){

		noLoginDialog = new ShowNoLoginDialog(MainActivity.this);
		noLoginDialog.setOnLoginDialogClickListener(new ShowNoLoginDialog.OnLoginDialogClickListener() {
			@Override
			public void toLogin() {
				Intent intent = new Intent(MainActivity.this,LoginActivity.class);
				startActivity(intent);
				noLoginDialog.dismiss();
			}

			@Override
			public void cancel() {
				noLoginDialog.dismiss();
			}
		});
		noLoginDialog.show();
	}

	public void doInitFindView() {
		image_search = (ImageView) mRootView.findViewById(R.id.image_search);
		mClose = (ImageView) mRootView.findViewById(R.id.iv_close);
		iv_message = (ImageView) mRootView.findViewById(R.id.iv_message);
		image_post = (ImageView) mRootView.findViewById(R.id.tab_rb_mian2);
		mDownload = (TextView) mRootView.findViewById(R.id.tv_download);
		mAdvert = (RelativeLayout) mRootView.findViewById(R.id.rl_advert);
		mLayoutLeft = (RelativeLayout) mRootView.findViewById(R.id.layout_left);
		iv_title = (TextView) mRootView.findViewById(R.id.iv_title);

		mLayout1 = (LinearLayout) mRootView.findViewById(R.id.tab_found);
		mLayout2 = (LinearLayout) mRootView.findViewById(R.id.tab_wiki);
		mLayout3 = (LinearLayout) mRootView.findViewById(R.id.tab_video);
		mLayout4 = (LinearLayout) mRootView.findViewById(R.id.tab_user);

		mImage1 = (ImageView) mRootView.findViewById(R.id.iv_found);
		mImage2 = (ImageView) mRootView.findViewById(R.id.iv_wiki);
		mImage3 = (ImageView) mRootView.findViewById(R.id.iv_video);
		mImage4 = (ImageView) mRootView.findViewById(R.id.iv_user);

		initTabs();
		// The publish button gets its bitmap through PhotoUtil.readBitMap rather than from the
		// layout, plus a touch highlight.
		image_post.setImageBitmap(PhotoUtil.readBitMap(MainActivity.this, R.drawable.ic_publish));
		AnimationUtils.addTouchLight(image_post);
		image_search.setOnClickListener(this);
		mDownload.setOnClickListener(this);
		iv_title.setOnClickListener(this);
		mClose.setOnClickListener(this);
		mLayoutLeft.setOnClickListener(this);
		image_post.setOnClickListener(this);
		mLayout1.setOnClickListener(this);
		mLayout2.setOnClickListener(this);
		mLayout3.setOnClickListener(this);
		mLayout4.setOnClickListener(this);
	}


	/**
	 * 若底部的bar的tab显示的fragment有变化在这里处理
	 */
	private void initTabs() {

		// Removing restored fragments in the same transaction before any tab is added keeps a
		// recreated activity from showing old and new copies in R.id.bottom_view.
		mFragmentManager = getSupportFragmentManager();
		ft = mFragmentManager.beginTransaction();
		// Fragments restored after a recreation go; the tabs below add fresh ones.
		for (Fragment restored : mFragmentManager.getFragments()) {
			ft.remove(restored);
		}
		ft.commit();

		// onCheckedChanged clears main and switchFragment(INDEX_GROUP) sets it again, so the
		// initial tab ends with main true; the same call order is used for the first tab in
		// onClick.
		main = true;
		onCheckedChanged(INDEX_MAIN);
		switchFragment(INDEX_GROUP);

		aq = new AQuery(this);

	}

	@Override
	public void doInitData() {

		// Starts the update check as soon as the screen opens.
		UpdateHelper updateHelper = new UpdateHelper(this , new UpdateProperty(this));
		updateHelper.startUpdate();
		// The advert strip is hidden after 5000 ms; the close button in onClick can hide it
		// sooner.
		handler.sendEmptyMessageDelayed(WHAT_CLOSE_ADVERT , 5000);

		dialog = new FinshDialog(MainActivity.this);
		dialog.setOnFinishClickListener(this);
		dialog.setLayout(true);

	}

	/**
	 * Runs on the main thread, so it can change mAdvert's visibility directly.
	 */
	Handler handler = new Handler(){

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
				case WHAT_CLOSE_ADVERT:
					mAdvert.setVisibility(View.GONE);
					break;
			}
		};
	};


	private void initPush() {
		// Push is registered only while PreferencesUtil.getLock() is false; otherwise no tags or
		// notification style are set.
		if (!PreferencesUtil.getLock()) {
			PushManager.startWork(this, PushConstants.LOGIN_TYPE_API_KEY,
					PreferencesUtil.getMetaValue(this, "api_key"));
			// Tags come from the BaiduMobAd_CHANNEL metadata value, split into a list by
			// Utils.getTagsList.
			List<String> tagsList = Utils.getTagsList(PreferencesUtil
					.getMetaValue(this, "BaiduMobAd_CHANNEL"));
			// 设置push标签
			PushManager.setTags(this, tagsList);
			// 设置推送的自定义通知样式
			CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
					this, getResources().getIdentifier(
					"notification_push", "layout", getPackageName()),
					getResources().getIdentifier("iv_notification_icon", "id",
							getPackageName()),
					getResources().getIdentifier("tv_notification_title",
							"id", getPackageName()),

					getResources().getIdentifier("tv_notification_content",
							"id", getPackageName()));
			// 设置自定义通知的特性
			// 点击后自动取消通知
			cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
			// 通知到达后 声音与振动提示
			cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND
					| Notification.DEFAULT_VIBRATE);
			// 通知状态栏图标
			cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);
			// Layout, view and drawable ids are looked up by name at run time; getIdentifier
			// returns 0 for a name that is not found.
			cBuilder.setLayoutDrawable(getResources().getIdentifier("ic_djlw_logo_push","drawable",getPackageName()));

		// Registers the custom style under builder id 1.
		PushManager.setNotificationBuilder(this, 1, cBuilder); //调用百度云推送API
		}
	}

	@Override
	public void onBackPressed() {
		// Exit needs two presses within 2000 ms. Example: a press at t=10000 shows the toast and
		// stores 10000; a press at 11500 gives a gap of 1500, so the app exits. A press at 12500
		// gives 2500 and only shows the toast again.
		if ((System.currentTimeMillis() - mExitTime) > 2000) {
			ToastUtil.newToast(MainActivity.this,getString(R.string.app_exit), false);
			mExitTime = System.currentTimeMillis();
		} else {
			// Before finishing, DownloadService is started with download_operation 106.
			Intent pauseAll = new Intent(this, DownloadService.class);
			pauseAll.putExtra("download_operation", 106);
			startService(pauseAll);
			finish();
		}
	}

	/**
	 * Shows the fragment for index after hiding the other three; index meanings differ from
	 * onCheckedChanged (see the constants). A fragment not yet added is added once, guarded by its
	 * flagN, and that branch hides the fragment shown before it (none when the first tab is added).
	 */
	private void switchFragment(int index) {
		// Remembers the fragment on screen before mFragment is replaced, so the add branches can
		// hide it in the same transaction.
		Fragment shown = mFragment;

		switch (index) {

			case INDEX_MAIN:
				iv_title.setText(R.string.main_wiki);
				if (mWikiFg == null) {
					mWikiFg = new WikiListFragment();
				}
				mFragment = mWikiFg;
				// Already added: hide every other tab fragment that exists, then show this one,
				// each in its own commit.
				if (mFragment.isAdded()) {
					flag2 = true;
					if (mGroupFg != null)
						mFragmentManager.beginTransaction().hide(mGroupFg)
								.commit();

					if (mVideoFg != null)
						mFragmentManager.beginTransaction().hide(mVideoFg)
								.commit();

					if (mUserFg != null)
						mFragmentManager.beginTransaction().hide(mUserFg)
								.commit();
					mFragmentManager.beginTransaction().show(mFragment).commit();
				} else if (flag2) {
					flag2 = false;
					mFragmentManager.beginTransaction().hide(shown).add(R.id.bottom_view, mFragment).commit();
				}
				break;

			case INDEX_GROUP:
				main = true;
				iv_title.setText(R.string.app_name);
				if (mGroupFg == null) {
					mGroupFg = new MainFragment();
				}
				mFragment = mGroupFg;
				if (mFragment.isAdded()) {
					flag1 = true;
					if (mWikiFg != null)
						mFragmentManager.beginTransaction().hide(mWikiFg)
								.commit();

					if (mVideoFg != null)
						mFragmentManager.beginTransaction().hide(mVideoFg)
								.commit();

					if (mUserFg != null)
						mFragmentManager.beginTransaction().hide(mUserFg)
								.commit();

					mFragmentManager.beginTransaction().show(mFragment).commit();
				} else if (flag1) {
					flag1 = false;
					mFragmentManager.beginTransaction()
							.add(R.id.bottom_view, mFragment).commit();
				}
				break;

			case INDEX_VIDEO:
				iv_title.setText(R.string.main_video);
				if (mVideoFg == null) {
					mVideoFg = new VideoFragment();
				}
				mFragment = mVideoFg;
				if (mFragment.isAdded()) {
					flag3 = true;
					if (mGroupFg != null)
						mFragmentManager.beginTransaction().hide(mGroupFg)
								.commit();

					if (mWikiFg != null)
						mFragmentManager.beginTransaction().hide(mWikiFg)
								.commit();

					if (mUserFg != null)
						mFragmentManager.beginTransaction().hide(mUserFg)
								.commit();

					mFragmentManager.beginTransaction().show(mFragment).commit();
				} else if (flag3) {
					flag3 = false;
					mFragmentManager.beginTransaction().hide(shown).add(R.id.bottom_view, mFragment).commit();

				}
				break;

			case INDEX_SETTING:
				iv_title.setText(R.string.main_user);
				if (mUserFg == null) {
					mUserFg = new UserFragment();
				}
				mFragment = mUserFg;
				if (mFragment.isAdded()) {
					flag4 = true;
					if (mGroupFg != null)
						mFragmentManager.beginTransaction().hide(mGroupFg)
								.commit();

					if (mVideoFg != null)
						mFragmentManager.beginTransaction().hide(mVideoFg)
								.commit();

					if (mWikiFg != null)
						mFragmentManager.beginTransaction().hide(mWikiFg)
								.commit();
					mFragmentManager.beginTransaction().show(mFragment).commit();
				} else if (flag4) {
					flag4 = false;
					mFragmentManager.beginTransaction().hide(shown)
							.add(R.id.bottom_view, mFragment).commit();
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Tab taps always repaint the bar before switching fragments, keeping icon state and the
		// main flag consistent.
		switch (v.getId()) {
			case R.id.tab_found:
				onCheckedChanged(INDEX_MAIN);
				switchFragment(INDEX_GROUP);

				break;
			case R.id.tab_wiki:
				onCheckedChanged(INDEX_GROUP);
				switchFragment(INDEX_MAIN);
				break;
			// Without a user, login is started for a result with
			// UserFragment.RESULT_REQUEST_LOGIN, and loginRequested is set first.
			case R.id.tab_rb_mian2:
				if(BaseApplication.userModel != null){
					startActivity(new Intent(MainActivity.this,PublishActivity.class));
					overridePendingTransition(R.anim.fade, R.anim.hold);
				}else{
					loginRequested = true;
					Intent login_intent = new Intent(MainActivity.this,LoginActivity.class);
					startActivityForResult(login_intent, UserFragment.RESULT_REQUEST_LOGIN);
				}

				break;
			case R.id.tab_video:
				onCheckedChanged(INDEX_VIDEO);
				switchFragment(INDEX_VIDEO);
				break;
			case R.id.tab_user:
				onCheckedChanged(INDEX_SETTING);
				switchFragment(INDEX_SETTING);
				break;

			case R.id.tv_download:
				Uri uri = Uri.parse("http://www.appvendor.example/momo");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				// Names the stock browser component; where it is missing the system picks a handler.
				it.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
				if (getPackageManager().resolveActivity(it, 0) == null)
					it.setComponent(null);
				startActivity(it);
				StatService.onEvent(this, "strategy_id", "下载momo助手", 1);
				break;

			case R.id.iv_close:
				mAdvert.setVisibility(View.GONE);
				break;
			// The action_to_top broadcast goes out only while the first tab is showing; taps on
			// other tabs' titles do nothing.
			case R.id.iv_title:
				if (main){
					Intent topIntent = new Intent();
					topIntent.setAction("action_to_top");
					sendBroadcast(topIntent);
				}
				break;

			// Opening messages also hides the unread dot in iv_message, ahead of the next
			// initMessage result.
			case R.id.layout_left:
				if(BaseApplication.userModel != null){
					iv_message.setVisibility(View.GONE);
					startActivity(new Intent(MainActivity.this,MessageActivity.class));
					overridePendingTransition(R.anim.fade, R.anim.hold);
				}else{
					loginRequested = true;
					Intent login_intent = new Intent(MainActivity.this,LoginActivity.class);
					startActivityForResult(login_intent,UserFragment.RESULT_REQUEST_LOGIN);
				}
				break;

			case R.id.image_search:
				intent = new Intent(MainActivity.this,SearchActivity.class);
				startActivity(intent);
				break;

		}

	}

	@Override
	public void onBoardCast(int what, Object... params) {

		// Success replies are told apart by the request URL in params[0].
		if (what == CommandHelper.RESULT_SUCCESS) {
			if (params.length > 0
					&& params[0]
					.equals(CommandHelper.URL_MESSAGE_INIT)) {
				// A message-init reply carries its status as an Integer in params[2], so at least
				// three params are needed; status 1 shows the unread dot and any other value hides
				// it.
				Integer resultStatus = (Integer) params[2];
				if (resultStatus == 1) {
					iv_message.setVisibility(View.VISIBLE);
				} else {
					iv_message.setVisibility(View.GONE);
				}
			}
			if (params.length > 0
					&& params[0].equals(CommandHelper.URL_LOGIN_TAG_LIST)) {
				// Every tag in the list is marked selected before the first-login dialog shows it.
				List<FirstLoginModel> result = (List<FirstLoginModel>) params[1];
				for (FirstLoginModel model : result){
					model.setIsSeleted(1);
				}
				firstDialog = new FirstLoginDialog(MainActivity.this, result);
				firstDialog.show();

			}

		}

		// Share success passes the experience text in params[0] and the message in params[1]; the
		// dialog is shown before its text is set.
		if(what == DownloadConfig.WHAT_SHARE_SUCCESS){

			String exp = (String)params[0];
			String msg = (String) params[1];
			dialog.show();
			dialog.setTextView(msg,exp);
			helperReinitialized = true;
			CommandHelper.init(new AQuery(this), this);
		}

		if(what == DownloadConfig.WHAT_DISSIOM){

			dialog.dismiss();
			helperReinitialized = true;
			CommandHelper.init(new AQuery(this), this);
		}

		if (what == DownloadConfig.WHAT_SHOW_LOGIN){
			// params[0] is read through toString, so "1" or the Integer 1 both count as a new
			// user; anything that does not parse throws NumberFormatException.
			int isNewUser = Integer.parseInt(params[0].toString());
			if(isNewUser == 1){
				CommandHelper.getFistLoginTaglist(new AQuery(this), this, NUMS, IS_PIC);
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-queries unread messages on every return to this screen; the reply comes back through
		// onBoardCast.
		CommandHelper.initMessage(aq, this);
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
		// Resetting the static on destroy keeps a stale tab index from carrying over into the next
		// instance.
		currentTab = -1;
	}

	/**
	 * Resets all four icons to unselected, makes search and the message button visible and clears
	 * main, then marks the one tab for checkId.
	 */
	private void onCheckedChanged(int checkId) {
		main = false;
		mImage1.setImageBitmap(PhotoUtil.readBitMap(MainActivity.this, R.drawable.icon_no_click_recommend));
		mImage2.setImageBitmap(PhotoUtil.readBitMap(MainActivity.this, R.drawable.icon_no_click_boon));
		mImage3.setImageBitmap(PhotoUtil.readBitMap(MainActivity.this, R.drawable.icon_no_click_video));
		mImage4.setImageBitmap(PhotoUtil.readBitMap(MainActivity.this, R.drawable.icon_no_click_setting));
		image_search.setVisibility(View.VISIBLE);
		mLayoutLeft.setVisibility(View.VISIBLE);

		switch (checkId) {
			case INDEX_MAIN:
				mImage1.setImageBitmap(PhotoUtil.readBitMap(MainActivity.this, R.drawable.icon_click_recommend));
				break;
			case INDEX_GROUP:
				mImage2.setImageBitmap(PhotoUtil.readBitMap(MainActivity.this, R.drawable.icon_click_boon));
				break;
			case INDEX_VIDEO:
				mImage3.setImageBitmap(PhotoUtil.readBitMap(MainActivity.this, R.drawable.icon_click_video));
				break;
			case INDEX_SETTING:
				// INVISIBLE rather than GONE keeps their space, so the title bar layout does not
				// shift on the user tab.
				image_search.setVisibility(View.INVISIBLE);
				mLayoutLeft.setVisibility(View.INVISIBLE);
				mImage4.setImageBitmap(PhotoUtil.readBitMap(MainActivity.this, R.drawable.icon_click_setting));
				break;
		}

	}

	@Override
	public void cancel() {
		dialog.dismiss();
	}

	/**
	 * FinshDialog callback: closes the dialog and opens UserTaskActivity.
	 */
	@Override
	public void toTask() {
		dialog.dismiss();
		startActivity(new Intent(MainActivity.this,UserTaskActivity.class));
	}

	@Override
	public void grade() {

	}
}
