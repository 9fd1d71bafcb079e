/*
 * Shows one user's homepage: a profile header filled from a homepage request, and four tabbed
 * fragments (photo wall, posts, titles, messages) in a FragmentTabHost inside a pull-to-refresh
 * scroll view. onCreate binds the views, reads uid, tab and name from the Intent, fires the
 * homepage request and then builds the tabs, so each tab's bundle already carries the uid and
 * nickname. Request results and app-wide notifications arrive in onBoardCast as a what code plus
 * positional params. Pull gestures go out to the fragments as broadcasts tagged with selectedTab,
 * and the fragments answer with stop codes that end the refresh animation.
 */
package com.briratec.acg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.baidu.mobstat.StatService;
import com.briratec.acg.ActivityManager;
import com.briratec.acg.BaseActivity;
import com.briratec.acg.BaseApplication;
import com.briratec.acg.R;
import com.briratec.acg.download.DownloadConfig;
import com.briratec.acg.fragment.HomepageCollectFragment;
import com.briratec.acg.fragment.HomepageMessageFragment;
import com.briratec.acg.fragment.HomepagePhotoFragment;
import com.briratec.acg.fragment.HomepageTitleFragment;
import com.briratec.acg.model.UserInfoModel;
import com.briratec.acg.util.AnimationUtils;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.util.PhotoUtil;
import com.briratec.acg.util.ToastUtil;
import com.briratec.acg.view.FinshDialog;
import com.briratec.acg.view.hunk.PullToRefreshBase;
import com.briratec.acg.view.hunk.PullToRefreshScrollView;

/**
 * 个人主页.
 */
public class HomepageActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ScrollView>,FinshDialog.OnFinishClickListener{
	private LinearLayout lay_loading;
	private LinearLayout mLinearLayoutLeft;
	private PullToRefreshScrollView mPullToRefreshScrollView;
	private ScrollView mScrollView;
	private View mContentView;
	private RelativeLayout rl_netword_error;
	private TextView tv_netword_error_refresh;
	private ImageView iv_camera;//照片墙按钮
	private LayoutInflater layoutInflater;
	private FragmentTabHost mTabHost;
	//所有的fragment
	private Class<?> fragmentArray[] = {HomepagePhotoFragment.class,HomepageCollectFragment.class,HomepageTitleFragment.class,HomepageMessageFragment.class};
	
	private ImageView face;//用户头像
	private ImageView title;//头衔图标
	private TextView name;//名字
	private TextView sex;//性别
	private TextView level;//等级
	private TextView sign;//签名
	private TextView mPostNum;//发帖数量
	private TextView mFansNum;//粉丝数量
	private TextView mAttentNum;//关注数量
	private TextView mTextViewAttent;//关注
	private LinearLayout ll_post;
	private LinearLayout ll_fans;
	private LinearLayout ll_attent;
	private TextView mTextCenter;//顶部的TextView
	
	private int uid;//用户uid
	private String nickName;//用户名称
	/**
	 * Kept in step with the tab host by the tab-change listener and sent with every refresh and
	 * load-more broadcast so that the visible fragment can respond.
	 */
	private int selectedTab = 0;//当前选中的tab
	/**
	 * Read from the "tab" Intent extra and applied once, at the end of initTabs.
	 */
	private int currentTab = 0;//进入的时候跳入那个界面。
	private AQuery aq;
	private UserInfoModel model;
	/**
	 * Cleared when a follow request is sent and set again when the follow result arrives, so
	 * repeated taps cannot queue duplicate requests.
	 */
	private boolean isClick = true;//是否允许操作关注按钮。
	
	//tab名称
	private int []mTextviewArray = {R.string.user_photowall,R.string.user_post,R.string.user_titles,R.string.user_msg};
	//图片
	private int []mImageViewArray = {R.drawable.selector_homepage_tab_img2,R.drawable.selector_homepage_tab_img1,R.drawable.selector_homepage_tab_img3,R.drawable.selector_homepage_tab_img4};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homepage);
		doInitFindView();
		// Must run before initTabs: it fills uid and nickName, which initTabs copies into each
		// fragment's bundle; swapped, the fragments would get uid 0 and a null name.
		doInitData();
		initTabs();
	}
	
	/**
	 * 初始化组件
	 */
	@Override
	public void doInitFindView() {
		lay_loading = (LinearLayout) findViewById(R.id.ll_loading);
		mLinearLayoutLeft = (LinearLayout)findViewById(R.id.ll_title_bar_left);
		iv_camera = (ImageView) findViewById(R.id.iv_right);
		rl_netword_error = (RelativeLayout) findViewById(R.id.rl_error);
		tv_netword_error_refresh = (TextView) findViewById(R.id.tv_error_refresh);
		mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.prsv_video);
		mTextCenter = (TextView) findViewById(R.id.ll_title_center);
		// The header views live in the ScrollView wrapped by the pull-to-refresh widget, so later
		// lookups and fullScroll calls use this inner view.
		mScrollView = mPullToRefreshScrollView.getRefreshableView();
		
		//ScrollView中没有子布局时手动添加内容布局，否则直接查找控件
		if(mScrollView.getChildCount()<=0){
			// Inflated with no parent and added by hand; both branches below bind the same ids, so
			// later code need not know which path ran.
			mContentView = LayoutInflater.from(this).inflate(R.layout.fragment_homepage_content, null);
			mScrollView.addView(mContentView);
			face = (ImageView) mContentView.findViewById(R.id.iv_face);
			name = (TextView) mContentView.findViewById(R.id.tv_name);
			sex = (TextView) mContentView.findViewById(R.id.tv_sex);
			level = (TextView) mContentView.findViewById(R.id.tv_leve);
			sign = (TextView) mContentView.findViewById(R.id.tv_sign);
			mPostNum = (TextView) mContentView.findViewById(R.id.tv_post_num);
			mFansNum = (TextView) mContentView.findViewById(R.id.tv_fans_num);
			mAttentNum = (TextView) mContentView.findViewById(R.id.tv_attent_num);
			mTextViewAttent = (TextView) mContentView.findViewById(R.id.tv_attent);
			title = (ImageView) mContentView.findViewById(R.id.iv_title);
			ll_post = (LinearLayout) mContentView.findViewById(R.id.ll_post);
			ll_fans = (LinearLayout) mContentView.findViewById(R.id.ll_fans);
			ll_attent = (LinearLayout) mContentView.findViewById(R.id.ll_attent);
		}else{
			face = (ImageView) findViewById(R.id.iv_face);
			name = (TextView) findViewById(R.id.tv_name);
			sex = (TextView) findViewById(R.id.tv_sex);
			level = (TextView) findViewById(R.id.tv_leve);
			sign = (TextView) findViewById(R.id.tv_sign);
			mPostNum = (TextView) findViewById(R.id.tv_post_num);
			mFansNum = (TextView) findViewById(R.id.tv_fans_num);
			mAttentNum = (TextView) findViewById(R.id.tv_attent_num);
			mTextViewAttent = (TextView) findViewById(R.id.tv_attent);
			title = (ImageView) findViewById(R.id.iv_title);
			ll_post = (LinearLayout) findViewById(R.id.ll_post);
			ll_fans = (LinearLayout) findViewById(R.id.ll_fans);
			ll_attent = (LinearLayout) findViewById(R.id.ll_attent);
		}
		tv_netword_error_refresh.setOnClickListener(this);
		mLinearLayoutLeft.setOnClickListener(this);
		mTextCenter.setOnClickListener(this);
		mTextViewAttent.setOnClickListener(this);
		ll_post.setOnClickListener(this);
		ll_fans.setOnClickListener(this);
		ll_attent.setOnClickListener(this);
		iv_camera.setOnClickListener(this);
		face.setOnClickListener(this);
		
		AnimationUtils.addTouchDrak(tv_netword_error_refresh);
	}
	
	/**
	 * 初始化tab
	 */
	private void initTabs() {
		//设置fragment
		layoutInflater = LayoutInflater.from(this);
		// FragmentTabHost needs setup with the fragment manager and the container id before any
		// addTab call.
		mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        for (int i = 0; i < fragmentArray.length; i++){
        	// The tab id is the localized tab name, which onTabChanged later matches to recover
        	// the index.
        	TabHost.TabSpec tabSpec = mTabHost.newTabSpec(getString(mTextviewArray[i])).setIndicator(getTabItemView(i));
        	Bundle bundle = new Bundle();
        	// Fragments get a 1-based type, so the photo wall at index 0 receives type 1 and
        	// messages at index 3 receive type 4.
        	bundle.putInt("type", i+1);
        	bundle.putInt("uid", uid);
        	bundle.putString("name", nickName);
        	mTabHost.addTab(tabSpec, fragmentArray[i], bundle);
        	mTabHost.getTabWidget().setDividerDrawable(R.color.white);
        }
        //判断四个按钮被点击
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				// Tab ids are the localized tab names, so the id is matched against the same
				// strings used in newTabSpec. selectedTab then follows the fragmentArray order, 0 to 3.
				if(getString(mTextviewArray[0]).equals(tabId)){
					selectedTab = 0;
					StatService.onEvent(HomepageActivity.this,"user_photowall", getString(mTextviewArray[0]), 1);
				}else if(getString(mTextviewArray[1]).equals(tabId)){
					selectedTab = 1;
					StatService.onEvent(HomepageActivity.this,"user_post", getString(mTextviewArray[1]), 1);
				}else if(getString(mTextviewArray[2]).equals(tabId)){
					selectedTab = 2;
					StatService.onEvent(HomepageActivity.this,"user_titles", getString(mTextviewArray[2]), 1);
				}else if(getString(mTextviewArray[3]).equals(tabId)){
					selectedTab = 3;
					StatService.onEvent(HomepageActivity.this,"user_msg", getString(mTextviewArray[3]), 1);
				}
			}
		});
        // Called after the listener is set, so opening with tab 2 fires onTabChanged and sets
        // selectedTab to 2. With tab 0 no change happens, and selectedTab keeps its matching
        // default of 0.
        mTabHost.setCurrentTab(currentTab);
	}
	
	/**
	 * 初始化数据
	 */
	@Override
	public void doInitData() {
		dialog = new FinshDialog(this);
		dialog.setOnFinishClickListener(this);
		dialog.setLayout(true);
		
		//只开启上拉加载
		mPullToRefreshScrollView.setPullLoadEnabled(true);
		mPullToRefreshScrollView.setPullRefreshEnabled(false);
		mPullToRefreshScrollView.setOnRefreshListener(this);
		aq = new AQuery(this);
		//获取上一个界面传入的uid
		uid = getIntent().getIntExtra("uid", 30);
		currentTab = getIntent().getIntExtra("tab", 0);
		nickName = getIntent().getStringExtra("name");
		//请求网络获取主页数据
		CommandHelper.getHomepageDataList(aq,this, uid, 1, 12, 1);
		//判断是否为本人
		isMine();
	}
	
	/**
	 * 判断是否为本人
	 */
	private void isMine(){
		// Compared as strings because the logged-in uid is held as a String, for example uid 30
		// becomes "30". On another user's page the camera keeps whatever visibility the layout
		// gives it.
		if(BaseApplication.userModel!=null){
			if(BaseApplication.userModel.getUid().equals(String.valueOf(uid))){
				iv_camera.setVisibility(View.VISIBLE);
			}
		}else{
			iv_camera.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		// Only the branches that open another screen assign this.
		Intent intent = null;
		//主页数据未加载（或加载失败）时头像和数量没有用户可打开
		if (model == null && (v == face || v == ll_post || v == ll_fans || v == ll_attent)) {
			return;
		}
		switch (v.getId()) {
		//返回
		case R.id.ll_title_bar_left:
			finish();
			break;
		//点击关注	
		case R.id.tv_attent:
			// Ignored without a message while a follow request is pending or when nobody is logged
			// in.
			if(isClick&&BaseApplication.userModel!=null){
				if(BaseApplication.userModel.getUid().equals(String.valueOf(uid))){
					ToastUtil.showShort(this, "你不能关注你自己");
					break;
				}
				isClick = false;
				// The result handler in onBoardCast reads back a status, an action and a
				// UserInfoModel from this request's params.
				CommandHelper.followUser(aq,this, uid, model);
			}
			break;
		//头像点击放大图片
		case R.id.iv_face:
			intent = new Intent(this,ShowImageActivity.class);
			intent.putExtra("image_urls", model.getAvatar());
			startActivity(intent);
			break;
		//帖子	
		case R.id.ll_post:
			intent = new Intent(this,OtherUserPostActivity.class);
			intent.putExtra("name", model.getNickname());
			intent.putExtra("uid", model.getUid());
			startActivity(intent);
			break;
		//粉丝
		case R.id.ll_fans:
			intent = new Intent(this,OtherUserFansActivity.class);
			intent.putExtra("name", model.getNickname());
			intent.putExtra("uid", model.getUid());
			startActivity(intent);
			break;
		//关注	
		case R.id.ll_attent:
			intent = new Intent(this,OtherUserAttentActivity.class);
			intent.putExtra("name", model.getNickname());
			intent.putExtra("uid", model.getUid());
			startActivity(intent);
			break;
		//刷新	
		case R.id.tv_error_refresh:
			CommandHelper.getHomepageDataList(aq,this, uid, 1, 12, 1);
			break;	
		//照片墙
		case R.id.iv_right:
			intent = new Intent(this,PhotoWallActivity.class);
			// The result comes back through onActivityResult, which refreshes the selected tab on
			// RESULT_OK.
			startActivityForResult(intent, REQUEST_PHOTO_WALL);
			break;
		//点击顶部TextView的时候，滚动到顶部
		case R.id.ll_title_center:
			mScrollView.fullScroll(ScrollView.FOCUS_UP);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取到每个导航条的布局 
	 * @param index
	 * @return
	 */
	private View getTabItemView(int index) {
		// Inflated with no parent; the tab host attaches it as the indicator.
		View view = layoutInflater.inflate(R.layout.item_home_tab2, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		imageView.setImageResource(mImageViewArray[index]);
		
		View line = view.findViewById(R.id.line_vertical);
		// Index 3 is the last tab, so it gets no vertical divider after it.
		if(index==3){
			line.setVisibility(View.GONE);
		}
		return view;
	}
	
	@Override
    public void onResume() {
        super.onResume();
        //百度页面统计
        StatService.onResume(this);
    }
	
	@Override
    public void onPause() {
        super.onPause();
        //百度页面统计
        StatService.onPause(this);
    }
	
	/**
	 * Message 9 scrolls the page back to the top; onBoardCast posts it with a delay after a
	 * refresh stops.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 9:
				mScrollView.fullScroll(ScrollView.FOCUS_UP);
				break;

			default:
				break;
			}
		};
	};
	
	@SuppressWarnings("unused")
	@Override
	public void onBoardCast(int what, Object... params) {
		//隐藏加载图标
		lay_loading.setVisibility(View.GONE);
		//隐藏网络错误信息
		rl_netword_error.setVisibility(View.GONE);
		
		//个人信息头像返回数据
		if (what == CommandHelper.RESULT_SUCCESS&&params.length>0) {
			// For the homepage result, params[3] holds the request URL and params[2] the parsed
			// model. The model is stored so the header taps in onClick can use it.
			if(params[3].equals(CommandHelper.URL_HOMEPAGE_DATA_LIST)){
				model = (UserInfoModel) params[2];
				initHeadView(model);
			}
			
			// For the follow result the layout differs: params[0] is the URL, [1] the message, [2]
			// the status, [3] the action and [4] the model.
			if(params[0].equals(CommandHelper.URL_USER_FOLLOW_LABLE)){
				// Re-enabled on any follow reply, whether or not it succeeded.
				isClick = true;
				int status = (Integer) params[2];
				int action = (Integer) params[3];
				UserInfoModel userModel = (UserInfoModel) params[4];
				String msg = (String) params[1];
				
				// Only status 1 changes the follow flag and shows the server message. Action 1
				// marks the user as followed ("1") and any other action as not followed ("0"). The
				// header is redrawn in every case.
				if(status==1){
					if(action==1){
						userModel.setIs_follow("1");
					}else{
						userModel.setIs_follow("0");
					}
					Toast.makeText(HomepageActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
				initHeadView(userModel);
			}
		}
		
		//个人帖子列表数据
		if (what == CommandHelper.WHAT_ERROR) {
			if(params[0].equals(CommandHelper.POST_LIST_URL)){
				
			}
		}
		//没有网络，显示网络错误信息
		if (what == CommandHelper.WHAT_NETWORK_ERROR) {
			rl_netword_error.setVisibility(View.VISIBLE);
		}
		//接收通知结束上拉加载或下拉刷新
		if (what == DownloadConfig.WHAT_FRAGMNT_STOP_LOAD_MORE) {
			// Both completion calls are made, so whichever pull direction was active is reset.
			mPullToRefreshScrollView.onPullUpRefreshComplete();
			mPullToRefreshScrollView.onPullDownRefreshComplete();
		}
		if(what == DownloadConfig.WHAT_FRAGMNT_STOP_REFRESH){
			mPullToRefreshScrollView.onPullUpRefreshComplete();
			mPullToRefreshScrollView.onPullDownRefreshComplete();
			// The 500 ms delay lets the refreshed fragment lay out before message 9 scrolls to the
			// top.
			handler.sendEmptyMessageDelayed(9, 500);
		}
		//显示升级弹窗
		if(what==DownloadConfig.WHAT_SHARE_SUCCESS){
			// For this code params[0] is the experience text and params[1] the message, passed to
			// the dialog in swapped order.
			String exp = (String) params[0];
			String msg = (String) params[1];
			dialog.show();
			dialog.setTextView(msg,exp);
			//通知所有模块刷新
			ActivityManager.getInstance().boardCast(DownloadConfig.WHAT_DISSIOM);
		}
	}
	
	/**
	 * 初始化头部布局
	 */
	private void initHeadView(UserInfoModel userInfoModel){
		// Redraws the whole header from one model, for both the homepage result and the follow
		// result.
		PhotoUtil.displayRoundFaceImage(userInfoModel.getAvatar(),face);
		PhotoUtil.displayRoundImage(userInfoModel.getChenghao(), title);
		name.setText(userInfoModel.getNickname());
		sign.setText(userInfoModel.getSign());
		// A rank of 5, for example, shows as "Lv.5".
		level.setText("Lv."+userInfoModel.getRank());
		mPostNum.setText(userInfoModel.getPostNum());
		mFansNum.setText(userInfoModel.getFansNum());
		mAttentNum.setText(userInfoModel.getUserFollowNum());
		mTextCenter.setText(userInfoModel.getNickname());
		// Only the exact string "1" counts as followed and gets white text on the followed
		// background. Any other value shows the orange follow prompt.
		if(userInfoModel.getIs_follow().equals("1")){
			mTextViewAttent.setText("已关注");
			mTextViewAttent.setTextColor(0xffffffff);
			mTextViewAttent.setBackgroundResource(R.drawable.bg_attent_2);
		}else{
			mTextViewAttent.setText("+关注");
			mTextViewAttent.setTextColor(getResources().getColor(R.color.orange));
			mTextViewAttent.setBackgroundResource(R.drawable.bg_attent_1);
		}
		
		// Sex 1 gets the male sign and any other value the female sign, so sex 1 with age 20 shows
		// "♂20".
		if(userInfoModel.getSex()==1){
			sex.setText("♂"+userInfoModel.getAge());
		}else{
			sex.setText("♀"+userInfoModel.getAge());
		}
	}
	
	/**
	 * 下拉刷新
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// selectedTab is sent along with the refresh event so the fragment of the selected tab can
		// respond to it.
		ActivityManager.getInstance().boardCast(DownloadConfig.WHAT_FRAGMNT_REFRESH, selectedTab);
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// As with pull-down, only the index of the current tab goes out; the fragments decide from
		// it whether to load.
		ActivityManager.getInstance().boardCast(DownloadConfig.WHAT_FRAGMNT_LOAD_MORE, selectedTab);
	}
	
	/**
	 * 照片墙返回后通知刷新
	 */
	private static final int REQUEST_PHOTO_WALL = 0;
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Any other request code, or a result other than RESULT_OK, only reaches the superclass.
		if (requestCode == REQUEST_PHOTO_WALL) {
			if (resultCode == RESULT_OK) {
				//界面刷新
				ActivityManager.getInstance().boardCast(DownloadConfig.WHAT_FRAGMNT_REFRESH, selectedTab);
			}
		}
		// Called after the refresh broadcast, so fragments that handle their own results still get
		// this one.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	@Override
	public void grade() {
		
	}
	/** 关闭升级弹窗 */
	@Override
	public void cancel() {
		// Dismisses without broadcasting anything.
		dialog.dismiss();
	}
	/** 关闭升级弹窗并跳到任务中心 */
	@Override
	public void toTask() {
		// The dialog is dismissed before the task screen is started, so it is not left showing
		// when the user returns.
		dialog.dismiss();
		Intent intent = new Intent(this,UserTaskActivity.class);
		startActivity(intent);
	}
	/**
	 * Created in doInitData before any broadcast can arrive; shown by onBoardCast and closed by
	 * cancel and toTask.
	 */
	private FinshDialog dialog;//提示窗口
}
