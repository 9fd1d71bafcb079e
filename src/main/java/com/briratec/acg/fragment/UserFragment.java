/*
 * Shows the user's profile page. When a user model is held in BaseApplication, it fills in the
 * avatar, name, signature, level, experience bar and sex icon; otherwise it shows the login panel
 * and a logo image. The root view is inflated once and cached. Each refresh re-binds the views
 * with doInitFindView and then doInitData: on activity creation, on every resume, after an OK
 * login or profile-edit result, and on certain broadcast codes. Clicking a row opens the matching
 * screen, but every row except settings sends a logged-out user to the login screen first, for a
 * result.
 */
package com.briratec.acg.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.baidu.mobstat.StatService;
import com.briratec.acg.ActivityManager;
import com.briratec.acg.BaseApplication;
import com.briratec.acg.BaseFragment;
import com.briratec.acg.R;
import com.briratec.acg.activity.AttentionActivity;
import com.briratec.acg.activity.CollectionActivity;
import com.briratec.acg.activity.HomepageActivity;
import com.briratec.acg.activity.LoginActivity;
import com.briratec.acg.activity.LookAroundActivity;
import com.briratec.acg.activity.SettingActivity;
import com.briratec.acg.activity.UserInforActivity;
import com.briratec.acg.activity.UserPostActivity;
import com.briratec.acg.activity.UserTaskActivity;
import com.briratec.acg.activity.UserTitleActivity;
import com.briratec.acg.download.DownloadConfig;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.util.PhotoUtil;
import com.briratec.acg.util.ToastUtil;

public class UserFragment extends BaseFragment implements View.OnClickListener {

	public static final String TAG = UserFragment.class.getSimpleName();

	/**
	 * Request code for the login screens and also for the settings screen. An OK result under it
	 * refreshes the page and broadcasts the login event. It is public and not final, so other code
	 * can read or reassign it.
	 */
	public static int RESULT_REQUEST_LOGIN = 5;

	/**
	 * Request code for the profile editor. An OK result under it only refreshes the page.
	 */
	private static int RESULT_REQUEST_SETTING = 6;

	/**
	 * Cached layout tree. It outlives view recreation, so the same inflated views are handed back
	 * each time.
	 */
	private View mRootView;

	private LinearLayout mLinearLayoutLogin;

	private RelativeLayout mRelativeLayoutUser;

	private RelativeLayout mRelativeLayoutSetting;

	private RelativeLayout mRelativeLayoutLook;

	private RelativeLayout mRelativeLayoutInfor;

	private RelativeLayout mRelativeLayoutTask;

	private RelativeLayout mRelativeLayoutCollect;

	private RelativeLayout mRelativeLayoutTitle;

	private RelativeLayout mRelativeLayoutPublish;

	private RelativeLayout mRelativeLayoutAttent;

	private RelativeLayout mRelativeLayoutHead;

	private ImageView userFace;

	private TextView userName;

	private TextView lev;

	private TextView signature;

	private ImageView sex;

	private ProgressBar pb;

	private TextView exp;

	private AQuery aq;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before any view exists, so only the view-independent AQuery helper is built here,
		// bound to the host activity.
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflate only on the first call; later calls reuse the cached tree, keeping the state its
		// views already hold.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_user, null); // 加载布局
		}
		// 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views must be looked up before doInitData writes to them, so this order is required.
		doInitFindView();
		doInitData();
	}

	private void initData() {
		aq = new AQuery(getActivity());
	}

	@Override
	public void doInitFindView() {
		// Calling this again is harmless: the same cached tree yields the same views, and
		// setOnClickListener replaces the earlier listener. Nine rows get this fragment as their
		// listener; the login panel and the user block get none.
		mLinearLayoutLogin = (LinearLayout) mRootView.findViewById(R.id.ll_login);
		mRelativeLayoutUser = (RelativeLayout) mRootView.findViewById(R.id.rl_user);
		mRelativeLayoutSetting = (RelativeLayout) mRootView.findViewById(R.id.rl_user_setting);
		mRelativeLayoutLook = (RelativeLayout) mRootView.findViewById(R.id.rl_user_look);
		mRelativeLayoutInfor = (RelativeLayout) mRootView.findViewById(R.id.rl_user_data);
		mRelativeLayoutCollect = (RelativeLayout) mRootView.findViewById(R.id.rl_user_collect);
		mRelativeLayoutAttent = (RelativeLayout) mRootView.findViewById(R.id.rl_user_attent);
		mRelativeLayoutTitle = (RelativeLayout) mRootView.findViewById(R.id.rl_user_title);
		mRelativeLayoutTask = (RelativeLayout) mRootView.findViewById(R.id.rl_user_task);
		mRelativeLayoutPublish = (RelativeLayout) mRootView.findViewById(R.id.rl_user_article);
		mRelativeLayoutHead = (RelativeLayout) mRootView.findViewById(R.id.rl_head);
		userFace = (ImageView) mRootView.findViewById(R.id.iv_user);
		userName = (TextView) mRootView.findViewById(R.id.tv_user_name);
		lev = (TextView) mRootView.findViewById(R.id.tv_user_level);
		signature = (TextView) mRootView.findViewById(R.id.tv_user_signature);
		sex = (ImageView) mRootView.findViewById(R.id.iv_user_sex);
		pb = (ProgressBar) mRootView.findViewById(R.id.pb_exp);
		exp = (TextView) mRootView.findViewById(R.id.tv_user_exp);
		mRelativeLayoutHead.setOnClickListener(this);
		mRelativeLayoutSetting.setOnClickListener(this);
		mRelativeLayoutLook.setOnClickListener(this);
		mRelativeLayoutInfor.setOnClickListener(this);
		mRelativeLayoutCollect.setOnClickListener(this);
		mRelativeLayoutAttent.setOnClickListener(this);
		mRelativeLayoutTitle.setOnClickListener(this);
		mRelativeLayoutTask.setOnClickListener(this);
		mRelativeLayoutPublish.setOnClickListener(this);
	}

	@Override
	public void doInitData() {
		// The shared userModel alone decides which of the two panels is visible.
		if (BaseApplication.userModel != null) {
			mLinearLayoutLogin.setVisibility(View.GONE);
			mRelativeLayoutUser.setVisibility(View.VISIBLE);
			PhotoUtil.displayRoundFaceImage(BaseApplication.userModel.getAvatar(), userFace);
			userName.setText(BaseApplication.userModel.getUsername());
			signature.setText(BaseApplication.userModel.getSign());
			lev.setText("Lv." + BaseApplication.userModel.getRank());
			// Rank and experience arrive as strings and are parsed with Integer.valueOf, which
			// throws NumberFormatException on non-numeric text. The next-level threshold is (rank
			// + 1) * 100. For example, rank "3" and exp "250" give a bar with max 400, progress
			// 250 and the label "250/400".
			int rank = Integer.valueOf(BaseApplication.userModel.getRank());
			String now_exp = BaseApplication.userModel.getExp();
			int n_exp = Integer.valueOf(now_exp);
			int need_exp = (rank + 1) * 100;
			pb.setMax(need_exp);
			pb.setProgress(n_exp);
			exp.setText(now_exp + "/" + need_exp);
			// Only the exact string "1" selects ic_man; any other value selects ic_men.
			if (BaseApplication.userModel.getSex().equals("1")) {
				sex.setImageDrawable(getResources().getDrawable(R.drawable.ic_man));
			} else {
				sex.setImageDrawable(getResources().getDrawable(R.drawable.ic_men));
			}
		} else {
			mLinearLayoutLogin.setVisibility(View.VISIBLE);
			mRelativeLayoutUser.setVisibility(View.GONE);
			// The user block is hidden in this branch, yet the avatar view still receives the
			// decoded logo.
			userFace.setImageBitmap(PhotoUtil.readBitMap(getActivity(), R.drawable.ic_acg_logo));
		}
	}

	@Override
	public void onBoardCast(int what, Object... params) {
		if (what == CommandHelper.RESULT_SUCCESS && params.length > 0) {
			if (params[2].equals(CommandHelper.URL_LOGOUT)) {// 退出
				String msg = (String) params[0];
				ToastUtil.showShort(getActivity(), msg);
				doInitFindView();
				doInitData();
			}
			if (params[0].equals(CommandHelper.MOMOAPP)) {

			}
		}
		if (what == 100 && params.length > 0) {
			if (params[0].equals("action_update_all_data")) {// 更新所有数据
			}
		}
		// Codes 56 and 565 both trigger a full refresh from the current user model.
		if (what == 56) {
			doInitFindView();
			doInitData();
		}
		if (what == 565) {
			doInitFindView();
			doInitData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_head:// 用户头像
			// The logged-out path uses RESULT_REQUEST_LOGIN, so a successful login comes back
			// through onActivityResult and refreshes the page. The logged-in path opens the
			// homepage with the uid parsed to an int and the username as extras.
			if (BaseApplication.userModel == null) {// 未登录
				Intent login_intent = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(login_intent, RESULT_REQUEST_LOGIN);
			} else {
				Intent intent = new Intent(getActivity(), HomepageActivity.class);
				intent.putExtra("uid", Integer.valueOf(BaseApplication.userModel.getUid()));
				intent.putExtra("name", BaseApplication.userModel.getUsername());
				startActivity(intent);
			}
			break;
		case R.id.rl_user_setting:
			Intent intent_setting = new Intent(getActivity(), SettingActivity.class);
			// Opens whether or not the user is logged in, under the login request code. An OK
			// result from settings therefore takes the login branch in onActivityResult, including
			// its broadcast.
			startActivityForResult(intent_setting, RESULT_REQUEST_LOGIN);
			break;
		case R.id.rl_user_look:
			if (BaseApplication.userModel == null) {//未登录
				Intent login_intent = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(login_intent, RESULT_REQUEST_LOGIN);
			} else {//已登录
				startActivity(new Intent(getActivity(), LookAroundActivity.class));
			}
			break;
		case R.id.rl_user_data:// 打开用户资料
			if (BaseApplication.userModel == null) {// 未登录
				Intent login_intent = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(login_intent, RESULT_REQUEST_LOGIN);
			} else {
				Intent intent_login_infor = new Intent(getActivity(), UserInforActivity.class);
				// Uses the profile-edit code, so an OK return refreshes the page without
				// broadcasting a login.
				startActivityForResult(intent_login_infor, RESULT_REQUEST_SETTING);
			}
			break;
		case R.id.rl_user_task:// 打开任务列表
			if (BaseApplication.userModel == null) {
				Intent login_intent = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(login_intent, RESULT_REQUEST_LOGIN);
			} else {
				startActivity(new Intent(getActivity(), UserTaskActivity.class));
			}
			break;
		case R.id.rl_user_article:// 打开发布文章
			if (BaseApplication.userModel == null) {
				Intent login_intent = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(login_intent, RESULT_REQUEST_LOGIN);
			} else {
				startActivity(new Intent(getActivity(), UserPostActivity.class));
			}
			break;
		case R.id.rl_user_attent:// 打开关注列表
			if (BaseApplication.userModel == null) {
				Intent login_intent = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(login_intent, RESULT_REQUEST_LOGIN);
			} else {
				startActivity(new Intent(getActivity(), AttentionActivity.class));
			}
			break;
		case R.id.rl_user_collect:// 打开收藏列表
			if (BaseApplication.userModel == null) {
				Intent login_intent = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(login_intent, RESULT_REQUEST_LOGIN);
			} else {
				startActivity(new Intent(getActivity(), CollectionActivity.class));
			}
			break;
		case R.id.rl_user_title:// 进入勋章墙
			if (BaseApplication.userModel == null) {
				Intent login_intent = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(login_intent, RESULT_REQUEST_LOGIN);
			} else {
				startActivity(new Intent(getActivity(), UserTitleActivity.class));
			}
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with StatService.onPause below, so page statistics are recorded for the fragment.
		StatService.onResume(this);
		// Refreshing on every resume picks up login or profile changes made on other screens that
		// returned without a result.
		doInitFindView();
		doInitData();
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 登录返回
		if (requestCode == RESULT_REQUEST_LOGIN && resultCode == Activity.RESULT_OK) {
			doInitFindView();
			doInitData();
			// After the local refresh, the login event is sent through ActivityManager so other
			// registered components can update too.
			ActivityManager.getInstance().boardCast(DownloadConfig.WHAT_LOGIN);
		} else if (requestCode == RESULT_REQUEST_SETTING && resultCode == Activity.RESULT_OK) {// 编辑个人资料返回
			// A profile-edit return only re-reads the user model; no broadcast is sent.
			doInitFindView();
			doInitData();
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment.
	 * Message code 99 closes the progress dialog shown through BaseFragment.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 99) {
				closeProgressDialog();
			}

		}
	};

}
