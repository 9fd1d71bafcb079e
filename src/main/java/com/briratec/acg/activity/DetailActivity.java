/*
 * Shows one post in full: its body in a WebView, the author card, tags, related posts, likers and
 * comments, with a bottom bar for commenting, liking, collecting and sharing. onCreate reads the
 * post id, title and cover image from the launching Intent and asks CommandHelper for the detail.
 * Each server reply comes back through onBoardCast, where params[0] names the request and the rest
 * fills the lists shared with the four adapters. The detail reply stores the post in model, which
 * most click handlers then read, and it also starts the comment request. Share outcomes from
 * ShareSDK are passed to a Handler for toasts, and a JavaScript bridge in the page opens tapped
 * images in a separate viewer.
 */
package com.briratec.acg.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.androidquery.AQuery;
import com.baidu.mobstat.StatService;
import com.briratec.acg.ActivityManager;
import com.briratec.acg.BaseActivity;
import com.briratec.acg.BaseApplication;
import com.briratec.acg.R;
import com.briratec.acg.adapter.CommentAdapter;
import com.briratec.acg.adapter.CorrelationPostAdapter;
import com.briratec.acg.adapter.LikeAdapter;
import com.briratec.acg.adapter.RelevanceLableAdapter;
import com.briratec.acg.download.DownloadConfig;
import com.briratec.acg.fragment.TextFragment;
import com.briratec.acg.model.InformationModel;
import com.briratec.acg.model.MessageModel;
import com.briratec.acg.model.PostModel;
import com.briratec.acg.model.TagsModel;
import com.briratec.acg.model.UserInfoModel;
import com.briratec.acg.util.AnimationUtils;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.util.KeyBoardUtils;
import com.briratec.acg.util.PhotoUtil;
import com.briratec.acg.util.ShareUtil;
import com.briratec.acg.util.ToastUtil;
import com.briratec.acg.util.TxtReaderUtil;
import com.briratec.acg.util.emoji.ParseEmojiMsgUtil;
import com.briratec.acg.view.FinshDialog;
import com.briratec.acg.view.MyGridView;
import com.briratec.acg.view.MyListView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity itself handles button clicks, scroll-view touches, item taps in the three lists and
 * grids, share outcomes from the share platforms, and the buttons of the finish dialog.
 */
public class DetailActivity extends BaseActivity implements OnClickListener,
		OnTouchListener, OnItemClickListener, PlatformActionListener,
		FinshDialog.OnFinishClickListener {
	private LinearLayout mImageViewBack;
	private ImageView mImageRight, iv_send, iv_share, iv_like, mImageZone,
			mImageQQ, mImageWeixin, mImageWechatMoments, mImageWeibo;
	private FrameLayout bottom_view;
	private WebView mWebView;
	private MyListView mListView, mCommentView;
	/**
	 * id is the post id from the Intent and is reused for refresh, comment and collect requests.
	 * title starts as the Intent extra and is replaced by the server title in initWebView.
	 * comment_id and user_id hold the reply target picked by tapping a comment, and are reset to
	 * "" when a touch on the scroll view ends.
	 */
	private String id, title, comment_id, user_id, image;
	private LinearLayout lay_loading, mLinearLayoutLike, mLinearLayoutComment, mLinearLayoutPoster;
	private List<PostModel> listPost;
	private List<UserInfoModel> listUser;
	private List<MessageModel> listMessage;
	private CorrelationPostAdapter adapter;
	private LikeAdapter likeAdapter;
	private CommentAdapter commentAdapter;
	private InformationModel model;
	private ImageView mImageFace, mImageSex, mImageChange;
	private TextView tvUserName, tvUserSign, tvUserLev, tvPostNum, tvFansNum,
			tvCommentNum, tvLikeNum, tvTime, tvTitle, tvName, tvCenter;
	private UserInfoModel userInfo;
	private AQuery aq;
	private EditText et_text;
	private MyGridView mGridView,mGridViewLabel;
	private List<TagsModel> listLabel;
	private RelevanceLableAdapter rlAdapter;
	private ScrollView scrollView;
	private int pageSize = 12;
	/**
	 * pageIndex is passed to every comment list request and is not changed in this class; the same
	 * calls ask for a fixed 1000 comments.
	 */
	private int pageIndex = 1;
	/**
	 * True means the bar is in typing mode and bottom_view is hidden; false means the TextFragment
	 * panel is shown in bottom_view. The iv_change button flips it, and touching et_text always
	 * sets it back to true.
	 */
	private boolean keyboardMode = true;
	private FragmentManager mFragmentManager;
	/**
	 * Created on the first switch to the panel and reused after that, so the panel keeps one
	 * fragment instance.
	 */
	private TextFragment tf;
	// 网络连接错误布局
	private RelativeLayout rl_netword_error;
	private TextView tv_netword_error_refresh;
	/**
	 * While resetText is true, EditChangedListener is writing the earlier text back into the
	 * field, so the nested change callback caused by that setText is not treated as new input.
	 * inputAfterText is the snapshot it writes back.
	 */
	private boolean resetText;
	private String inputAfterText;
	private FinshDialog dialog;
	/**
	 * Cleared when a like or collect request is sent, and set again by that request's reply or by
	 * any error reply, so repeated taps cannot send overlapping requests.
	 */
	private boolean isClick = true;


	/**
	 * The extras must be read before initData, because it sends the detail request with id;
	 * initView must run first because initData sets up the views it finds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details);
		id = getIntent().getStringExtra("id");
		title = getIntent().getStringExtra("title");
		image = getIntent().getStringExtra("image");
		initView();
		initData();
	}

	@Override
	protected void initView() {

		mImageViewBack = (LinearLayout) findViewById(R.id.ll_title_bar_left);
		mImageRight = (ImageView) findViewById(R.id.iv_right);
		iv_send = (ImageView) findViewById(R.id.iv_send);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		iv_like = (ImageView) findViewById(R.id.iv_like);
		mImageZone = (ImageView) findViewById(R.id.iv_share_zone);
		mImageQQ = (ImageView) findViewById(R.id.iv_share_qq);
		mImageWeixin = (ImageView) findViewById(R.id.iv_share_weixin);
		mImageWechatMoments = (ImageView) findViewById(R.id.iv_share_chat);
		mImageWeibo = (ImageView) findViewById(R.id.iv_share_weibo);

		
		bottom_view=(FrameLayout) findViewById(R.id.bottom_view);

		mImageFace = (ImageView) findViewById(R.id.iv_user_face);
		mImageChange = (ImageView) findViewById(R.id.iv_change);
		mImageSex = (ImageView) findViewById(R.id.iv_user_sex);
		tvUserName = (TextView) findViewById(R.id.tv_user_name);
		tvUserSign = (TextView) findViewById(R.id.tv_user_sign);
		tvUserLev = (TextView) findViewById(R.id.tv_user_lev);
		tvPostNum = (TextView) findViewById(R.id.tv_title_num);
		tvFansNum = (TextView) findViewById(R.id.tv_fans_num);
		tvCommentNum = (TextView) findViewById(R.id.tv_comment_num);
		tvLikeNum = (TextView) findViewById(R.id.tv_like_num);

		et_text = (EditText) findViewById(R.id.et_text);

		lay_loading = (LinearLayout) findViewById(R.id.ll_loading);

		// 网络连接错误
		rl_netword_error = (RelativeLayout) findViewById(R.id.rl_error);
		tv_netword_error_refresh = (TextView) findViewById(R.id.tv_error_refresh);

		tvCenter = (TextView) findViewById(R.id.ll_title_center);
		mWebView = (WebView) findViewById(R.id.webView_photo);

		tvTime = (TextView) findViewById(R.id.tv_information_time);
		tvTitle = (TextView) findViewById(R.id.tv_information_title);
		tvName = (TextView) findViewById(R.id.tv_information_name);
		mListView = (MyListView) findViewById(R.id.listView);
		mCommentView = (MyListView) findViewById(R.id.listView_comment);
		mGridView = (MyGridView) findViewById(R.id.gridView);
		mGridViewLabel=(MyGridView)findViewById(R.id.gv_rec);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		mLinearLayoutLike = (LinearLayout) findViewById(R.id.ll_like);
		mLinearLayoutComment=(LinearLayout) findViewById(R.id.ll_comment);
		mLinearLayoutPoster=(LinearLayout) findViewById(R.id.ll_poster);
		
		// The Intent title is shown until the detail reply replaces it with the server title.
		tvCenter.setText(title);
		
		// The collect button starts with the uncollected icon; initWebView sets the real state
		// once the detail arrives.
		mImageRight.setVisibility(View.VISIBLE);
		mImageRight.setImageResource(R.drawable.ic_collect_post);

		mImageViewBack.setOnClickListener(this);
		mImageRight.setOnClickListener(this);
		mImageChange.setOnClickListener(this);
		tv_netword_error_refresh.setOnClickListener(this);
		scrollView.setOnTouchListener(this);
		iv_send.setOnClickListener(this);
		iv_share.setOnClickListener(this);
		iv_like.setOnClickListener(this);
		mImageZone.setOnClickListener(this);
		mImageQQ.setOnClickListener(this);
		mImageWeixin.setOnClickListener(this);
		mImageWechatMoments.setOnClickListener(this);
		mImageWeibo.setOnClickListener(this);
		mCommentView.setOnItemClickListener(this);
		mListView.setOnItemClickListener(this);
		mGridViewLabel.setOnItemClickListener(this);
		mGridView.setOnItemClickListener(this);
		mLinearLayoutPoster.setOnClickListener(this);
		// Blocks emoji typed from the system keyboard and switches the send icon between its empty
		// and non-empty looks.
		et_text.addTextChangedListener(new EditChangedListener());

		AnimationUtils.addTouchDrak(mImageZone);
		AnimationUtils.addTouchDrak(mImageQQ);
		AnimationUtils.addTouchDrak(mImageWeixin);
		AnimationUtils.addTouchDrak(mImageWechatMoments);
		AnimationUtils.addTouchDrak(mImageWeibo);
	}

	@Override
	protected void initData() {
		dialog=new FinshDialog(this);
		dialog.setOnFinishClickListener(this);
		dialog.setLayout(true);

		aq = new AQuery(this);

		mFragmentManager = getSupportFragmentManager();
		
		listLabel = new ArrayList<TagsModel>();
		listPost = new ArrayList<PostModel>();
		listUser = new ArrayList<UserInfoModel>();
		listMessage = new ArrayList<MessageModel>();
		// Each adapter holds the same list object that onBoardCast later clears and refills. The
		// lists must therefore be changed in place and never reassigned, or the adapters would
		// keep showing the old data.
		commentAdapter = new CommentAdapter(this, listMessage);
		adapter = new CorrelationPostAdapter(this, listPost);
		likeAdapter = new LikeAdapter(this, listUser);
		rlAdapter = new RelevanceLableAdapter(this, listLabel);
		mListView.setAdapter(adapter);
		mGridView.setAdapter(likeAdapter);
		mGridViewLabel.setAdapter(rlAdapter);
		mCommentView.setAdapter(commentAdapter);
		// JavaScript must be on for the injected image script and the bridge registered below to
		// run.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setPluginState(PluginState.ON);
		//不用缓存
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);  
		// The bridge is registered as imagelistener; the injected script calls openImage on it
		// when an image is tapped.
		mWebView.addJavascriptInterface(new JavascriptInterface(this),
				"imagelistener");
		mWebView.setWebChromeClient(new NewWebChromeClient());
		mWebView.setWebViewClient(new NewWebViewClient());
		// Downloads are not handled inside the WebView; the URL is handed to whatever app handles
		// ACTION_VIEW.
		mWebView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		// Touching the input always returns to typing mode. Whatever showSoftInput returns, the
		// panel is hidden, the mode icon is reset and send takes the place of like and share.
		// Returning false lets the EditText still get the touch for focus and cursor placement.
		et_text.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean openSoftInput=((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(v, InputMethodManager.SHOW_FORCED); 
				keyboardMode=true;
				if (openSoftInput) {
					//处于打开软键盘状态
					if (bottom_view.getVisibility()==View.VISIBLE) {
						bottom_view.setVisibility(View.GONE);
					}
					mImageChange.setImageResource(R.drawable.ic_et_image);
				}else {
					//处于关闭键盘状态
					if (bottom_view.getVisibility()==View.VISIBLE) {
						bottom_view.setVisibility(View.GONE);
					}
					mImageChange.setImageResource(R.drawable.ic_et_image);
				}
				iv_send.setVisibility(View.VISIBLE);
				iv_like.setVisibility(View.GONE);
				iv_share.setVisibility(View.GONE);
				return false;
			}
		});
		// Starts the load; the reply arrives in onBoardCast under POST_DETAIL_URL.
		CommandHelper.getDetailPost(aq, this, id);

	}

	/**
	 * 加载图片点击的js代码
	 */
	private void addImageClickListener() {
		// The asset is read again on every call, and onLoadResource calls this for each resource
		// the page loads. An empty result, from a missing asset or a read error, skips the
		// injection.
		String imageloadJS=getFromAssets("imageload.js");
		
		if (!TextUtils.isEmpty(imageloadJS)) {
			mWebView.loadUrl(imageloadJS);
		}

	}
	
	/**
	 * Lines are joined with no separator, so the asset script must not depend on line breaks; for
	 * example, a // comment in it would swallow all the code that follows. Any exception gives "".
	 */
	private String getFromAssets(String fileName) {
		try {
			InputStreamReader inputReader = new InputStreamReader(
					getResources().getAssets().open(fileName));

			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			String result = "";
			while ((line = bufReader.readLine()) != null) {
				result += line;
			}
			bufReader.close();
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * One callback for all CommandHelper replies and app broadcasts. what picks success, error,
	 * emoji insertion or share reward. On success, params[0] is the request URL that picks the
	 * branch and the later params are its parsed results. The blocks are separate ifs, so each
	 * check runs on every call.
	 */
	@Override
	public void onBoardCast(int what, Object... params) {
		// Any success hides the loading and error views, including like, collect and comment
		// replies.
		if (what == CommandHelper.RESULT_SUCCESS && params.length > 0) {
			lay_loading.setVisibility(View.GONE);
			rl_netword_error.setVisibility(View.GONE);
			if (params[0].equals(CommandHelper.POST_DETAIL_URL)) {
			
				// Comments are requested as soon as the detail arrives, at page pageIndex with
				// 1000 per page.
				CommandHelper.getCommentList(aq, this, id, 1, 1000, pageIndex);
				// The detail reply is positional: [1] the post, [2] related posts, [3] the author,
				// [4] the likers. Setting model here is what lets onClick get past its null guard.
				model = (InformationModel) params[1];
				userInfo = (UserInfoModel) params[3];
				initWebView(model);
				initUser(userInfo);

				List<PostModel> posts = (List<PostModel>) params[2];
				List<UserInfoModel> likers = (List<UserInfoModel>) params[4];
				listPost.clear();
				listPost.addAll(posts);
				listUser.clear();
				listUser.addAll(likers);
				// For example, 3 likers show "(3)" beside the section; an empty list hides the
				// whole like section.
				if (likers.size() > 0) {
					mLinearLayoutLike.setVisibility(View.VISIBLE);
					tvLikeNum.setText("(" + likers.size() + ")");
				} else {
					mLinearLayoutLike.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				likeAdapter.notifyDataSetChanged();

			}
			if (params[0].equals(CommandHelper.COMMENT_URL)) {

				List<MessageModel> comments = (List<MessageModel>) params[1];
				listMessage.clear();
				listMessage.addAll(comments);
				if (comments.size() > 0) {
					mLinearLayoutComment.setVisibility(View.VISIBLE);
					tvCommentNum.setText("(" + comments.size() + ")");
				} else {
					mLinearLayoutComment.setVisibility(View.GONE);
				}
				commentAdapter.notifyDataSetChanged();
			}
			
			// The like reply carries [1] a message and [2] a status. Only status 1 marks the post
			// liked and changes the icon, so after a failed like the button can be tried again.
			if (params[0].equals(CommandHelper.POST_LIKE_URL)) {
				isClick=true;
				int status=(Integer) params[2];
				String msg=(String) params[1];
				ToastUtil.showShort(this, msg);
				if (status==1) {
					model.setIs_good(status);
					iv_like.setImageResource(R.drawable.ic_like_click);
				}
			}
			// The flag and icon are flipped from model's current value: 1 becomes 0 with the
			// outline icon, anything else becomes 1 with the filled icon. The progress dialog
			// opened by the collect tap is closed here.
			if (params[0].equals(CommandHelper.POST_COLLECT_URL)) {
				closeProgressDialog();
				isClick=true;
				int status=(Integer) params[2];
				String msg=(String) params[1];
				ToastUtil.showShort(this, msg);
					if (model.getIs_collect()==1) {
						model.setIs_collect(0);
						mImageRight.setImageResource(R.drawable.ic_collect_post);
					}else {
						model.setIs_collect(1);
						mImageRight.setImageResource(R.drawable.ic_collect_posts);
					}
			}
			// Only status 1 resets the bar to like and share, clears the text and reloads the
			// comment list so the new comment shows. Any other status leaves the typed text in
			// place for another try.
			if (params[0].equals(CommandHelper.ADD_COMMENT_URL)) {
				int status=(Integer) params[2];
				if (status==1) {
					iv_send.setVisibility(View.GONE);
					iv_like.setVisibility(View.VISIBLE);
					iv_share.setVisibility(View.VISIBLE);
					et_text.setText("");
					ToastUtil.showShort(this, R.string.comment_succee);
					CommandHelper.getCommentList(aq, this, id, 1, 1000, pageIndex);
				}
				
			}
			
		}

		// Any failed request shows the error view with its refresh button, which sends the detail
		// request again.
		if (what == CommandHelper.WHAT_NETWORK_ERROR || what == CommandHelper.WHAT_ERROR) {
			lay_loading.setVisibility(View.GONE);
			rl_netword_error.setVisibility(View.VISIBLE);
			// 点赞、收藏失败时放开按钮
			isClick = true;
			closeProgressDialog();
		}

		// Adds an emoji picked in the TextFragment panel. For example, field "hi " is trimmed to
		// "hi", a 4-character emoji code is appended, and the cursor goes to 2 + 4 = 6, the end.
		// Trimming drops any trailing spaces typed before the emoji.
		if (what == DownloadConfig.WHAT_ETIT_CHANGE) {
			String emoji = (String) params[0];
			String text = et_text.getText().toString().trim();
			et_text.setText(text + emoji);
			int length=emoji.length()+text.length();
			et_text.setSelection(length);
		}
		
		// Share-reward reply: params[0] is the experience text and params[1] the message, both
		// shown in the finish dialog. WHAT_DISSIOM is then broadcast to the other registered
		// screens.
		if (what==DownloadConfig.WHAT_SHARE_SUCCESS) {
			String exp=(String) params[0];
			String msg=(String) params[1];
			dialog.show();
			dialog.setTextView(msg, exp);
			ActivityManager.getInstance().boardCast(DownloadConfig.WHAT_DISSIOM);
		}
	}

	/**
	 * 显示用户信息
	 * 
	 * @param userInfo
	 */
	private void initUser(UserInfoModel userInfo) {
		PhotoUtil.displayLocal(userInfo.getAvatar(), mImageFace);
		tvUserName.setText(userInfo.getNickname());
		tvUserSign.setText(userInfo.getSign());
		tvUserLev.setText("Lv." + userInfo.getRank());
		tvPostNum.setText(userInfo.getPostNum());
		tvFansNum.setText(userInfo.getFansNum());
		// Sex 1 gives the ic_man icon; any other value, 0 included, gives ic_men.
		if (userInfo.getSex() == 1) {
			mImageSex.setImageResource(R.drawable.ic_man);
		} else {
			mImageSex.setImageResource(R.drawable.ic_men);
		}
	}

	/**
	 * 显示网页
	 * 
	 * @param model
	 */
	private void initWebView(InformationModel model) {
		
		// Overwriting title makes share texts built in getShareParams use the server title rather
		// than the Intent extra.
		title=model.getTitle();
		// The post body is an HTML string loaded directly, with no base URL. Links in it are then
		// sent out by NewWebViewClient.
		mWebView.loadData(model.getContent(), "text/html; charset=UTF-8", null);
		tvTitle.setText(model.getTitle());
		tvCenter.setText(model.getTitle());
		tvTime.setText(model.getCreate_time());
		tvName.setText("by   " + model.getNickname());

		listLabel.clear();
		// Tags are copied in place into the list behind rlAdapter.
		listLabel.addAll(model.getTags());
		rlAdapter.notifyDataSetChanged();
		
		// Only 1 counts as liked; any other value shows the unliked icon.
		if (model.getIs_good()==1) {
			iv_like.setImageResource(R.drawable.ic_like_click);
		} else {
			iv_like.setImageResource(R.drawable.ic_like_not_click);
		}
		
		if (model.getIs_collect()==1) {
			mImageRight.setImageResource(R.drawable.ic_collect_posts);
		} else {
			mImageRight.setImageResource(R.drawable.ic_collect_post);
		}
	}

	/**
	 * Until model is set, only back, refresh and the panel toggle work, because every other case
	 * reads model. Most actions also need the post status "Y"; otherwise a toast says the post is
	 * still awaiting review.
	 */
	@Override
	public void onClick(View v) {
		// 详情未加载（或加载失败）时只能返回、刷新和切换表情
		if (model == null && v.getId() != R.id.ll_title_bar_left
				&& v.getId() != R.id.tv_error_refresh && v.getId() != R.id.iv_change) {
			return;
		}
		switch (v.getId()) {
		// Each share button sets up ShareSDK, looks up its platform by name, turns on single
		// sign-on and makes this activity the listener, so the outcome arrives in onComplete,
		// onError or onCancel. If no platform is found, nothing happens and no toast is shown.
		case R.id.iv_share_qq:
			if (model.getStatus().equals("Y")) {
				ShareSDK.initSDK(this);
				Platform platform = ShareSDK.getPlatform(this, "QQ");
				if (platform != null) {
					platform.SSOSetting(true);
					platform.setPlatformActionListener(this);
					Platform.ShareParams sp = getShareParams(v);
					platform.share(sp);
				}
			}else {
				ToastUtil.showShort(this, "文章待审核，还不能操作");
			}

			break;
		case R.id.iv_share_zone:
			if (model.getStatus().equals("Y")) {
				ShareSDK.initSDK(this);
				Platform platform = ShareSDK.getPlatform(this, "QZone");
				if (platform != null) {
					platform.SSOSetting(true);
					platform.setPlatformActionListener(this);
					Platform.ShareParams sp = getShareParams(v);
					platform.share(sp);
				}
			}else {
				ToastUtil.showShort(this, "文章待审核，还不能操作");
			}

			break;
		case R.id.iv_share_weibo:
			if (model.getStatus().equals("Y")) {
				ShareSDK.initSDK(this);
				Platform platform = ShareSDK.getPlatform(this, "SinaWeibo");
				if (platform != null) {
					platform.SSOSetting(true);
					platform.setPlatformActionListener(this);
					Platform.ShareParams sp = getShareParams(v);
					platform.share(sp);
				}
			}else {
				ToastUtil.showShort(this, "文章待审核，还不能操作");
			}

			break;
		case R.id.iv_share_weixin:
			if (model.getStatus().equals("Y")) {
				ShareSDK.initSDK(this);
				Platform platform = ShareSDK.getPlatform(this, "Wechat");
				if (platform != null) {
					platform.SSOSetting(true);
					platform.setPlatformActionListener(this);
					Platform.ShareParams sp = getShareParams(v);
					platform.share(sp);
				}
			}else {
				ToastUtil.showShort(this, "文章待审核，还不能操作");
			}

			break;
		case R.id.iv_share_chat:
			if (model.getStatus().equals("Y")) {
				ShareSDK.initSDK(this);
				Platform platform = ShareSDK.getPlatform(this,
						"WechatMoments");
				if (platform != null) {
					platform.SSOSetting(true);
					platform.setPlatformActionListener(this);
					Platform.ShareParams sp = getShareParams(v);
					platform.share(sp);
				}
			}else {
				ToastUtil.showShort(this, "文章待审核，还不能操作");
			}

			break;
			
		// Opens the author's homepage with the uid and nickname from the loaded post.
		case R.id.ll_poster:
			Intent poster=new Intent(this, HomepageActivity.class);
			poster.putExtra("uid", Integer.valueOf(model.getUid()));
			poster.putExtra("name", model.getNickname());
			startActivity(poster);
			
			break;

		// Switches between the system keyboard and the TextFragment panel. The keyboard is closed
		// before the panel is shown so the two do not overlap. commitAllowingStateLoss keeps a
		// switch made after the state was saved from throwing.
		case R.id.iv_change:
			iv_send.setVisibility(View.VISIBLE);
			iv_like.setVisibility(View.GONE);
			iv_share.setVisibility(View.GONE);
			if (keyboardMode) {
				//打开内容
				if (tf == null) {
					tf = new TextFragment();
				}
				KeyBoardUtils.closeKeybord(et_text, this);
				mFragmentManager.beginTransaction()
						.replace(R.id.bottom_view, tf).commitAllowingStateLoss();
				keyboardMode = false;
				bottom_view.setVisibility(View.VISIBLE);
				mImageChange.setImageResource(R.drawable.ic_et_text);
			} else {
				//打开软键盘 关闭内容
				keyboardMode = true;
				bottom_view.setVisibility(View.GONE);
				mImageChange.setImageResource(R.drawable.ic_et_image);
				KeyBoardUtils.openKeybord(et_text, this);
			}

			break;
		// A like goes out only when no like or collect is pending, the post is approved, it is not
		// already liked and a user is logged in; otherwise the user gets a toast or the login
		// screen.
		case R.id.iv_like:
			if (isClick) {
				if (model.getStatus().equals("Y")) {
					if (model.getIs_good() == 1) {
						ToastUtil.showShort(this, R.string.is_like);
					} else {
						if (BaseApplication.userModel == null) {
							startActivity(new Intent(this, LoginActivity.class));

						} else {
							// Blocks further like and collect taps until the like reply or an
							// error reply arrives.
							isClick=false;
							CommandHelper.getLike(aq, this, model.getPost_id(),
									null);
						}
					}
				}else {
					ToastUtil.showShort(this, "文章待审核，还不能操作");
				}
			}
			
			break;

		// The general share sheet, given the post title, the cover image from the Intent and a
		// link built from the post id.
		case R.id.iv_share:
			if (model.getStatus().equals("Y")) {
				ShareUtil.showShare(aq, this, model.getTitle(), image,
						"http://www.acgsite.example/p/" + model.getPost_id(), "post");
			}else {
				ToastUtil.showShort(this, "文章待审核，还不能操作");
			}
			
			break;
		// Sending needs an approved post, a logged-in user and non-empty text.
		case R.id.iv_send:
			if (model.getStatus().equals("Y")) {
				if (BaseApplication.userModel != null) {
					
					// convertToMsg turns the editor content, emoji spans included, into the
					// message string that is sent.
					String msgStr = ParseEmojiMsgUtil.convertToMsg(et_text.getText(), this);
				
					if (msgStr.length() > 0) {
						bottom_view.setVisibility(View.GONE);
						KeyBoardUtils.closeKeybord(et_text, this);
						//评论
						CommandHelper.addComment(aq, this, model.getPost_id(),
								1, user_id, comment_id, msgStr);
					} else {
						ToastUtil.showShort(this, R.string.commment_is_not_null);
					}
				} else {
					ToastUtil.showShort(this, R.string.user_not_login);
					startActivity(new Intent(this, LoginActivity.class));
				}
			}else {
				ToastUtil.showShort(this, "文章待审核，还不能操作");
			}
			
			break;

		case R.id.ll_title_bar_left:
			KeyBoardUtils.closeKeybord(et_text, this);
			finish();
			break;
		// Shows the loading view again and repeats the detail request.
		case R.id.tv_error_refresh:
			lay_loading.setVisibility(View.VISIBLE);
			rl_netword_error.setVisibility(View.GONE);
			CommandHelper.getDetailPost(aq, this, id);
			break;
		// Collect checks approval before the pending flag, the reverse of the like case. The
		// progress dialog it opens is closed by the collect reply or by an error reply.
		case R.id.iv_right:
			if (model.getStatus().equals("Y")) {
				if (isClick) {
					if (BaseApplication.userModel == null) {
						startActivity(new Intent(this, LoginActivity.class));

					} else {
						isClick=false;
						showProgressDialog("正在加载...");
						CommandHelper.getCollect(aq, this, id, 1, 0);
					}
				}
			}else {
				ToastUtil.showShort(this, "文章待审核，还不能操作");
			}
			
			break;
		}

	}

	/**
	 * Each adapter's getItem returns an Integer index into its backing list, and that index is
	 * then used to read the list.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		switch (parent.getId()) {
		case R.id.listView:
			int postIndex = (Integer) parent.getAdapter().getItem(position);
		
			Intent intent = new Intent(this, DetailActivity.class);
			intent.putExtra("id", listPost.get(postIndex).getPost_id());
			intent.putExtra("title", listPost.get(postIndex).getTitle());
			startActivity(intent);
			// The current detail screen is closed, so opening related posts replaces screens
			// instead of stacking them.
			finish();
			StatService.onEvent(this, "id_data_detail", listPost.get(position)
					.getTitle(), 1);
			overridePendingTransition(R.anim.fade, R.anim.hold);
			break;
		case R.id.gridView:
			int userIndex = (Integer) parent.getAdapter().getItem(position);
			Intent intent_user = new Intent(this, HomepageActivity.class);
			intent_user.putExtra("uid", Integer.valueOf(listUser.get(userIndex).getUid()));
			intent_user.putExtra("name", listUser.get(userIndex).getNickname());
			startActivity(intent_user);
			overridePendingTransition(R.anim.fade, R.anim.hold);
			break;
		case R.id.listView_comment:
			int commentIndex = (Integer) parent.getAdapter().getItem(position);
			// Turns the next send into a reply: the hint shows the commenter's nickname, and their
			// user id and comment id are saved for addComment.
			et_text.setHint("@" + listMessage.get(commentIndex).getUserInfo().getNickname());
			user_id = listMessage.get(commentIndex).getComment().getUser_id()+"";
			comment_id = listMessage.get(commentIndex).getComment().getId()+"";
			et_text.requestFocus();
			KeyBoardUtils.openKeybord(et_text, this);
			iv_send.setVisibility(View.VISIBLE);
			iv_like.setVisibility(View.GONE);
			iv_share.setVisibility(View.GONE);
			break;

		case R.id.gv_rec:
			int labelIndex = (Integer) parent.getAdapter().getItem(position);
			Intent intent_label=new Intent(this, LableListDetailActivity.class);
			intent_label.putExtra("id", Integer.valueOf(listLabel.get(labelIndex).getTag_id()));
			startActivity(intent_label);
			overridePendingTransition(R.anim.fade, R.anim.hold);
			break;
		}

	}

	/**
	 * Shows a sharing toast, then builds the base params: the post title, the title field as text,
	 * and plain-text type. Each button then overrides these for its platform; the last two cases
	 * switch to webpage shares with a link and an image.
	 */
	private Platform.ShareParams getShareParams(View v) {
		ToastUtil.showShort(this, R.string.sharing);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(model.getTitle());
		sp.setText(title);
		sp.setShareType(Platform.SHARE_TEXT);
		switch (v.getId()) {
		case R.id.iv_share_qq:
			sp.setSiteUrl("http://www.acgsite.example/p/" + model.getPost_id());
			sp.setComment(getString(R.string.share));
			sp.setSite(getString(R.string.app_name));
			sp.setUrl("http://www.acgsite.example/p/" + model.getPost_id());
			sp.setTitleUrl("http://www.acgsite.example/p/" + model.getPost_id());
			break;
		case R.id.iv_share_zone:
			sp.setTitle(getString(R.string.app_name));
			sp.setComment(getString(R.string.app_name));
			sp.setSite(getString(R.string.app_name));
			sp.setSiteUrl("http://www.acgsite.example/p/" + model.getPost_id());
			sp.setTitleUrl("http://www.acgsite.example/p/" + model.getPost_id());
			break;
		case R.id.iv_share_weibo:
			sp.setTitle(getString(R.string.app_name));
			sp.setComment(getString(R.string.app_name));
			sp.setSite(getString(R.string.app_name));
			sp.setText(model.getContent()+ "http://www.acgsite.example/p/"
					+ model.getPost_id());
			break;
		case R.id.iv_share_weixin:
			sp.setTitle(title);
			sp.setText(model.getContent());
			sp.setShareType(Platform.SHARE_WEBPAGE);
			sp.setUrl("http://www.acgsite.example/p/" + model.getPost_id());
			sp.setImageUrl(image);
			break;
		case R.id.iv_share_chat:
			sp.setTitle(title);
			sp.setText(model.getContent());
			sp.setUrl("http://www.acgsite.example/p/" + model.getPost_id());
			sp.setShareType(Platform.SHARE_WEBPAGE);// 朋友圈分享链接使用
			// With no cover image from the Intent, the bundled logo bitmap is sent as image data
			// instead.
			if (image == null) {
				Bitmap bitmap = BitmapFactory.decodeResource(v.getResources(),
						R.drawable.ic_acg_logo);
				sp.setImageData(bitmap);
			} else {
				sp.setImageUrl(image);
			}
			break;
		}
		return sp;
	}

	/**
	 * Codes for the what field of messages sent to handler.
	 */
	private final static int MSG_TOAST = 1;
	private final static int MSG_ACTION_CALLBACK = 2;
	private final static int MSG_CANCEL_NOTIFY = 3;

	/**
	 * Created while the activity is built, so its messages are handled on the main thread
	 * whichever thread the ShareSDK callback used.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String text;

			switch (msg.what) {
			case MSG_TOAST:
				text = String.valueOf(msg.obj);
				Toast.makeText(DetailActivity.this, text, Toast.LENGTH_SHORT)
						.show();
				break;
			case MSG_ACTION_CALLBACK:
				// arg1 is set by onComplete (1), onError (2) and onCancel (3). Only success also
				// calls getShareTask, whose reward reply later comes back to onBoardCast as
				// WHAT_SHARE_SUCCESS.
				switch (msg.arg1) {
				case 1: { // 成功
					text = DetailActivity.this
							.getString(R.string.share_success);
					cn.sharesdk.framework.utils.R.getStringRes(DetailActivity.this, "share_completed");
					Toast.makeText(DetailActivity.this, text,
							Toast.LENGTH_LONG).show();
					CommandHelper.getShareTask(aq);
				}
					break;
				case 2: { // 失败
					msg.obj.getClass().getSimpleName();
					text = DetailActivity.this
							.getString(R.string.share_fail);
					Toast.makeText(DetailActivity.this, text,
							Toast.LENGTH_SHORT).show();
				}
					break;
				case 3: { // 取消
					text = DetailActivity.this
							.getString(R.string.share_cancel);
					cn.sharesdk.framework.utils.R.getStringRes(DetailActivity.this, "share_canceled");
					Toast.makeText(DetailActivity.this, text,
							Toast.LENGTH_SHORT).show();
				}
					break;
				}
				break;
			case MSG_CANCEL_NOTIFY: {
				// Cancels the notification whose id is in arg1, using the manager passed in obj.
				NotificationManager nm = (NotificationManager) msg.obj;
				if (nm != null) {
					nm.cancel(msg.arg1);
				}
			}
				break;
			}
		}
	};

	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is destroyed after the activity so it does not stay alive once the screen is
		// gone.
		mWebView.destroy();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.scrollView:
			if (MotionEvent.ACTION_UP == event.getAction()) {
				KeyBoardUtils.closeKeybord(et_text, this);
				iv_send.setVisibility(View.GONE);
				iv_like.setVisibility(View.VISIBLE);
				iv_share.setVisibility(View.VISIBLE);
				et_text.setHint("尽情吐槽吧！");
				user_id = "";
				comment_id = "";
				// keyboardMode stays false here, so the next tap on iv_change takes the keyboard
				// branch.
				if (!keyboardMode) {
					bottom_view.setVisibility(View.GONE);
					mImageChange.setImageResource(R.drawable.ic_et_image);
				}
			}
			break;
		}
		return false;
	}

	/**
	 * Share callbacks only package the outcome into a message for handler, which shows the toasts.
	 */
	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		Message msg = new Message();
		msg.what = MSG_ACTION_CALLBACK;
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = platform;
		handler.sendMessage(msg);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		t.printStackTrace();
		Message msg = new Message();
		msg.what = MSG_ACTION_CALLBACK;
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = t;
		Log.e("ttttttttttttttttttttt", t.toString());
		handler.sendMessage(msg);
		ShareSDK.logDemoEvent(4, platform);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		Message msg = new Message();
		msg.what = MSG_ACTION_CALLBACK;
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = platform;
		handler.sendMessage(msg);
	}

	/**
	 * Stops emoji from the system keyboard. Before each change the old text is saved; if a change
	 * inserts 2 or more characters and the text then contains an emoji, the saved text is put back
	 * with the cursor at the end. Most emoji take two Java chars, so typing one gives count 2. The
	 * setText inside fires this callback again, which only clears resetText.
	 */
	class EditChangedListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s,
				int start, int count, int after) {
			if (!resetText) {
				inputAfterText = s.toString();
			}

		}

		@Override
		public void onTextChanged(CharSequence s,
				int start, int before, int count) {
			if (s.length() > 0) {
				iv_send.setImageResource(R.drawable.ic_can_send);
				if (!resetText) {
					if (count >= 2
							&& TxtReaderUtil.containsEmoji(s
									.toString())) {
						resetText = true;
						Toast.makeText(DetailActivity.this, "不支持输入Emoji表情符号",
								Toast.LENGTH_SHORT).show();

						et_text.setText(inputAfterText);
						CharSequence text = et_text.getText();
						if (text instanceof Spannable) {
							Spannable spanText = (Spannable) text;
							Selection.setSelection(spanText, text.length());
						}
					}
				} else {
					resetText = false;
				}
			} else {
				iv_send.setImageResource(R.drawable.ic_not_send);
			}

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

	/**
	 * The annotation lets page JavaScript call openImage on API 17 and above. The call reads
	 * model, which is set by the time the page exists, because the page content comes from model.
	 */
	public class JavascriptInterface {

		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		@android.webkit.JavascriptInterface
		public void openImage(String object, int position) {
			Intent intent = new Intent();
			intent.putExtra("image_urls", object);
			intent.putExtra("position", position);
			intent.putExtra("id", model.getPost_id());
			intent.putExtra("title", model.getTitle());
			intent.setClass(context, ShowImageActivity.class);
			context.startActivity(intent);
			overridePendingTransition(R.anim.fade, R.anim.hold);
		}
	}

	private class NewWebViewClient extends WebViewClient {
		/**
		 * Returning true stops the WebView from loading the link itself after it has been handed
		 * to another app.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 帖子里的链接交给浏览器打开，不在带图片接口的 WebView 里加载
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
		
		/**
		 * The image script is injected again after each resource loads, so images added later in
		 * the page load also get the tap hook.
		 */
		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			addImageClickListener();
		}
	}

	private class NewWebChromeClient extends WebChromeClient {
		/**
		 * Alerts are confirmed at once with no dialog, so page scripts keep running.
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			result.confirm();
			return true;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
	}

	/**
	 * Finish dialog callbacks: cancel only closes it, grade does nothing, and toTask opens the
	 * user task screen.
	 */
	@Override
	public void cancel() {
		dialog.dismiss();
	}

	@Override
	public void grade() {
	}

	@Override
	public void toTask() {
		startActivity(new Intent(this, UserTaskActivity.class));
	}

}
