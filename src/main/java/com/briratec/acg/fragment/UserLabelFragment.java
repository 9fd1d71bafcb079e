/*
 * Shows the signed-in user's tag area: a horizontal strip of tags above a pull-to-refresh list of
 * posts, filled by CommandHelper.getTagPostlist, whose replies come back through onBoardCast.
 * onBoardCast routes each reply by its what-code and by the URL in params[0]: the tag post list
 * either replaces both lists or appends posts, depending on isRefresh. Follow, collect and
 * feedback replies update or toast about the post at `position`. The adapter's handler sets
 * `position` and opens ShowMoreDialog, whose callbacks (attention, share, collect, report1 to
 * report4) all act on that same post, so the handler must run before any dialog action.
 */
package com.briratec.acg.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.baidu.mobstat.StatService;
import com.briratec.acg.BaseApplication;
import com.briratec.acg.BaseFragment;
import com.briratec.acg.R;
import com.briratec.acg.activity.AddLabelActivity;
import com.briratec.acg.activity.AttentionActivity;
import com.briratec.acg.activity.DetailActivity;
import com.briratec.acg.activity.LableListDetailActivity;
import com.briratec.acg.activity.LoginActivity;
import com.briratec.acg.adapter.RelevanceLableAdapter;
import com.briratec.acg.adapter.SearchPostAdapter;
import com.briratec.acg.download.DownloadConfig;
import com.briratec.acg.model.PostModel;
import com.briratec.acg.model.TagsModel;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.util.NetWorkUtil;
import com.briratec.acg.util.ShareUtil;
import com.briratec.acg.util.ToastUtil;
import com.briratec.acg.view.MyListView;
import com.briratec.acg.view.ShowMoreDialog;
import com.briratec.acg.view.hunk.HorizontalListView;
import com.briratec.acg.view.hunk.PullToRefreshBase;
import com.briratec.acg.view.hunk.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

/**
*用户中心，标签列表
*/
public class UserLabelFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ScrollView> ,View.OnClickListener , AdapterView.OnItemClickListener, ShowMoreDialog.OnDialogItemClickListener{
	
	public static final String TAG = UserLabelFragment.class.getSimpleName();
	
	private View mRootView;
	private Context context;
	/**
	 * Number of posts asked for in each request.
	 */
	private int pageSize = 12;
	/**
	 * Page numbers start at 1. Every (re)load, pull-down and the error retry reset this to 1, and
	 * the page a pull-up asks for increments it when it arrives.
	 */
	private int pageIndex = 1;
	/**
	 * The same list instance is handed to SearchPostAdapter, so it is changed in place with
	 * clear/addAll and then notifyDataSetChanged, never reassigned.
	 */
	private List<PostModel> dataList;
	private SearchPostAdapter adapter; 
	private AQuery aq;
	
	private LinearLayout lay_loading;
	private MyListView lv_list;
	private HorizontalListView hListView;
	private ScrollView mScrollView;
	private PullToRefreshScrollView mPullToRefreshScrollView;
	private RelativeLayout rl_netword_error;
	private TextView tv_netword_error_refresh;
	
	private RelevanceLableAdapter rlAdapter;
	private RelativeLayout rl_header_view;
	
	private LinearLayout layoutNoData;
	private TextView textViewMore;
	
	/**
	 * True means the next tag-list reply replaces both lists; false means its posts are appended
	 * and pageIndex advances.
	 */
	private boolean isRefresh = true;
	private boolean isRefreshs = true;
	
	/**
	 * Index into dataList of the post the dialog was opened for, set by handler message 54 and
	 * read by every dialog callback and by the follow/collect replies.
	 */
	private int position;
	private ShowMoreDialog dialog;	
	
	/**
	 * Backing list of rlAdapter, shared the same way as dataList.
	 */
	private List<TagsModel> listTag; 
	
	private View mContentView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before any view exists, so it only builds the non-view objects: AQuery, both lists,
		// the tag adapter and the dialog.
		initData();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// The root view is inflated once and kept, so returning to this fragment reuses the same
		// widgets and data.
		if (mRootView == null) {
			mRootView =inflater.inflate(R.layout.fragment_video, null);
		}
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		// A reused root may still be attached to its previous container, and Android refuses to
		// add a view that already has a parent.
		if (parent != null) {
			parent.removeView(mRootView);
		}
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		doInitFindView();
		doInitData();
	}
	
	private void initData() {
		context = getActivity();
		aq = new AQuery(context);
		listTag = new ArrayList<>();
		rlAdapter = new RelevanceLableAdapter(getActivity(), listTag);
		dataList = new ArrayList<>();
		
		dialog = new ShowMoreDialog(getActivity());
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnDialogItemClickListener(this);
	}
	
	public void doInitFindView() {
		lay_loading = (LinearLayout) mRootView.findViewById(R.id.ll_loading);
		rl_netword_error = (RelativeLayout) mRootView.findViewById(R.id.rl_error);
		tv_netword_error_refresh = (TextView)mRootView.findViewById(R.id.tv_error_refresh);
		mPullToRefreshScrollView = (PullToRefreshScrollView) mRootView.findViewById(R.id.prsv_video);		
		mScrollView = mPullToRefreshScrollView.getRefreshableView();
		
		// A ScrollView accepts only one child, and this method runs again on login replies, so the
		// content layout is inflated and added only the first time; later calls look up the
		// already added views from the root.
		if(mScrollView.getChildCount()<=0){
			mContentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_label_content, null);
			mScrollView.addView(mContentView);
			lv_list = (MyListView)mContentView.findViewById(R.id.listView_content);
			hListView = (HorizontalListView)mContentView.findViewById(R.id.listView);
			layoutNoData = (LinearLayout)mContentView.findViewById(R.id.ll_no_data);
			rl_header_view = (RelativeLayout)mContentView.findViewById(R.id.rl_header_view);
			textViewMore = (TextView) mContentView.findViewById(R.id.tv_show_more);
			
		}else{
			lv_list = (MyListView)mRootView.findViewById(R.id.listView_content);
			hListView = (HorizontalListView)mRootView.findViewById(R.id.listView);
			layoutNoData = (LinearLayout) mRootView.findViewById(R.id.ll_no_data);
			rl_header_view = (RelativeLayout)mRootView.findViewById(R.id.rl_header_view);
			textViewMore = (TextView) mRootView.findViewById(R.id.tv_show_more);
		}
		
		tv_netword_error_refresh.setOnClickListener(this);
		layoutNoData.setOnClickListener(this);
		textViewMore.setOnClickListener(this);
		
		mPullToRefreshScrollView.setPullLoadEnabled(true);
		mPullToRefreshScrollView.setPullRefreshEnabled(true);
  		mPullToRefreshScrollView.setOnRefreshListener(this);
	}
	public void doInitData() {
		// A new adapter is built on each call, wired to the same dataList and to the handler
		// through which list rows open the dialog or ask for a scroll to the top.
		adapter = new SearchPostAdapter(context, dataList, handler);
		lv_list.setAdapter(adapter);
		hListView.setAdapter(rlAdapter);
		lv_list.setOnItemClickListener(this);
		hListView.setOnItemClickListener(this);
		lv_list.setFocusable(false);
		
		// The header row is shown only while a user is signed in.
		if (BaseApplication.userModel!=null) {
			rl_header_view.setVisibility(View.VISIBLE);
		}else {
			rl_header_view.setVisibility(View.GONE);
		}
		
		// Every load here (the first and the reloads of codes 78, 565 and 28) asks for page 1 and
		// replaces both lists.
		isRefresh = true;
		pageIndex = 1;
		CommandHelper.getTagPostlist(aq, this, pageSize, 1);
	}
	public void onBoardCast(int what, Object... params) {
		// Every reply, success or failure, first clears the loading and error panels and ends both
		// pull animations, so no spinner stays up.
		lay_loading.setVisibility(View.GONE);
		rl_netword_error.setVisibility(View.GONE);
		mPullToRefreshScrollView.onPullUpRefreshComplete();
  		mPullToRefreshScrollView.onPullDownRefreshComplete();
		
  		if(what==CommandHelper.RESULT_SUCCESS&&params.length>0){
				if(params[0].equals(CommandHelper.URL_USER_LABLE_LSIT)){ 
					if (isRefresh) {
						StatService.onEvent(context, "id_data_list", "我的标签", 1);
						// For this URL, params[1] holds the posts and params[2] the tags.
						List<PostModel> posts = (List<PostModel>)params[1];
						List<TagsModel> tags = (List<TagsModel>)params[2];
						dataList.clear();
						listTag.clear();
						dataList.addAll(posts);
						if(tags!=null&&tags.size()>0){
							listTag.addAll(tags);
							layoutNoData.setVisibility(View.GONE);
							hListView.setVisibility(View.VISIBLE);
						}else{
							// With no tags, the no-data layout is shown instead of the strip;
							// tapping it opens AddLabelActivity.
							layoutNoData.setVisibility(View.VISIBLE);
							hListView.setVisibility(View.GONE);
						}
						adapter.notifyDataSetChanged();
						rlAdapter.notifyDataSetChanged();
					}else{
						List<PostModel> posts = (List<PostModel>)params[1];
						dataList.addAll(posts);
						adapter.notifyDataSetChanged();
						// The page counter moves only once the appended page has arrived. For
						// example, with pageIndex 1, a pull-up asks for page 2 and this sets
						// pageIndex to 2.
						pageIndex++;
					}
				}
				if(params[0].equals(CommandHelper.URL_USER_FOLLOW_LABLE)){
					String msg = (String)params[1];
					// The follow reply carries its action in params[3]: 1 marks the post's author
					// as followed, any other value as not followed.
					Integer action = (Integer)params[3];
					if(action==1){
						dataList.get(position).setIs_follow(1);
					}else{
						dataList.get(position).setIs_follow(0);
					}
					adapter.notifyDataSetChanged();
					
					ToastUtil.showShort(getActivity(), msg);
				}
				if(params[0].equals(CommandHelper.POST_COLLECT_URL)){
					String msg = (String)params[1];
					// The collect reply carries its action in params[4], with the same 1/other
					// meaning as the follow reply.
					Integer action = (Integer)params[4];
					if(action==1){
						dataList.get(position).setIs_collect(1);
					}else{
						dataList.get(position).setIs_collect(0);
					}
					adapter.notifyDataSetChanged();
					
					ToastUtil.showShort(getActivity(), msg);
				}
				if(params[0].equals(CommandHelper.FEEDBACK_URL)){
					String msg = (String)params[1];
					ToastUtil.showShort(getActivity(), msg);
				}
			}
		
		
		if (what == CommandHelper.WHAT_ERROR) {
			if (params[0].equals(CommandHelper.POST_LIST_URL)) {
			
			}
		}
		if (what == CommandHelper.WHAT_NETWORK_ERROR) {
			// The full-screen error panel is shown only when nothing is listed yet; otherwise a
			// toast keeps the existing posts visible.
			if (dataList == null || dataList.size() == 0) {
				rl_netword_error.setVisibility(View.VISIBLE);
			}else {
				Toast.makeText(context, getResources().getString(R.string.no_network_connection), Toast.LENGTH_LONG).show();
			}
		}
		
		// These codes rebuild the view bindings and reload page 1, so the header and the lists
		// follow the new sign-in state.
		if(what==DownloadConfig.WHAT_LOGIN){
			doInitFindView();
			doInitData();
		}
		
		if(what==565){
			doInitFindView();
			doInitData();
		}
		
		if(what==DownloadConfig.WHAT_SHOW_LOGIN){
			doInitFindView();
			doInitData();
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId() ) {
		case R.id.tv_error_refresh:
			if (NetWorkUtil.isNetworkAvailable(context)) {
				pageIndex = 1;
				// The loading overlay shown here is hidden again by onBoardCast on whatever reply
				// comes back.
				lay_loading.setVisibility(View.VISIBLE);
				CommandHelper.getTagPostlist(aq, this, pageSize, pageIndex);
			}else {
				Toast.makeText(context, getResources().getString(R.string.no_network_connection), Toast.LENGTH_LONG).show();			
			}
			break;
		case R.id.tv_show_more:
			startActivity(new Intent(getActivity(), AttentionActivity.class));
			break;
		case R.id.ll_no_data:
			startActivity(new Intent(getActivity(), AddLabelActivity.class));
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);// 统计时长 
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int listPosition,
			long id) {
		switch (parent.getId()) {
		case R.id.listView:
			// Both adapters return the row's index as an Integer from getItem, which is then used
			// to index listTag or dataList.
			int tagPosition =(Integer)parent.getAdapter().getItem(listPosition);
			Intent tagIntent = new Intent(getActivity(), LableListDetailActivity.class);
			// The tag id is converted to an Integer before being put in the extra, so the detail
			// screen receives an int extra.
			tagIntent.putExtra("id", Integer.valueOf(listTag.get(tagPosition).getTag_id()));
			startActivity(tagIntent);
			getActivity().overridePendingTransition(R.anim.fade, R.anim.hold);
			break;
		case R.id.listView_content:
			int position = (Integer)parent.getAdapter().getItem(listPosition);
				Intent intent = new Intent(getActivity(), DetailActivity.class);	
				intent.putExtra("id", dataList.get(position).getPost_id());
				intent.putExtra("title", dataList.get(position).getTitle());
				// The detail screen gets the post's first image, or a fixed default image when
				// that entry is null.
				if(dataList.get(position).getImage().get(0)!=null){
					intent.putExtra("image", dataList.get(position).getImage().get(0));
				}else{
					intent.putExtra("image", "http://static.portal.example/themes/default/styles/images/acg/ic_acg_logo.png");
				}
				getActivity().startActivity(intent);
				 StatService.onEvent(context, "id_data_detail", dataList.get(position).getTitle(), 1);
				getActivity().overridePendingTransition(R.anim.fade, R.anim.hold);
			break;
		}
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Pull-down starts over from page 1 and replaces both lists when the reply arrives.
		if (NetWorkUtil.isNetworkAvailable(getActivity())) {
			isRefresh = true;
			pageIndex = 1;
			CommandHelper.getTagPostlist(aq, this, pageSize, pageIndex);
		}else {
			Toast.makeText(getActivity(), getResources().getString(R.string.no_network_connection), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		if (NetWorkUtil.isNetworkAvailable(getActivity())) {
			// The next page is asked for and its reply appended; pageIndex moves on only when it
			// arrives, so offline or failed pull-ups ask for the same page again.
			isRefresh = false;
			CommandHelper.getTagPostlist(aq, this, pageSize, pageIndex + 1);
		} else {
			Toast.makeText(getActivity(), getResources().getString(R.string.no_network_connection), Toast.LENGTH_LONG).show();
		}
	}
	
	private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 9:
            	// Message 9 scrolls the outer ScrollView back to the top.
            	mScrollView.fullScroll(ScrollView.FOCUS_UP);
				break;
            case 54:
            	// Message 54 carries the row index in msg.obj. The dialog's labels are set from
            	// the post's current collect and follow flags, so each item offers the opposite of
            	// the current state.
            	position = (Integer)msg.obj;
        		dialog.show();
        		dialog.setLayout();
        		if(dataList.get(position).getIs_collect()==1){
        			dialog.setCancleCollect();
        		}else{
        			dialog.setCollect();
        		}
        		if(dataList.get(position).getIs_follow()==1){
        			dialog.setCancleAttent();
        		}else{
        			dialog.setAttent();	
        		}
				break;
			}
		}
	};
	@Override
	public void attention() {
		// Following needs a signed-in user. Otherwise the login screen is opened for a result with
		// UserFragment's request code, and the dialog is closed in both cases.
		if (BaseApplication.userModel != null) { 
			CommandHelper.followUser(aq, this, Integer.valueOf(dataList.get(position).getUid()), null);
				 dialog.dismiss();
		 }else {
			 Intent login_intent = new Intent(getActivity(), LoginActivity.class);
			 startActivityForResult(login_intent, UserFragment.RESULT_REQUEST_LOGIN);
			 ToastUtil.showShort(getActivity(), R.string.user_not_login);
			 dialog.dismiss();
		 }	
	}

	@Override
	public void share() {
		dialog.dismiss();
		// The share uses the post's title, its first image and a link built from the post id.
		ShareUtil.showShare(aq, getActivity(), dataList.get(position).getTitle(),
				dataList.get(position).getImage().get(0), "http://www.animeapp.example/p/"+dataList.get(position).getPost_id(), "post");		
	}

	@Override
	public void collect() {
		if (BaseApplication.userModel != null) {
			// Collecting also needs a signed-in user and handles the signed-out case the same way
			// as attention.
			CommandHelper.getCollect(aq, this, dataList.get(position).getPost_id(), 1,0);
			dialog.dismiss();
		 }else {
			 Intent login_intent = new Intent(getActivity(), LoginActivity.class);
			 startActivityForResult(login_intent, UserFragment.RESULT_REQUEST_LOGIN);
			 ToastUtil.showShort(getActivity(), R.string.user_not_login);
			 dialog.dismiss();
		 }	
	}

	@Override
	public void report1() {
		// The four report callbacks differ only in the feedback type they send, 1 to 4, each for
		// the post at `position`.
		CommandHelper.feedback(aq, this, 1, "", dataList.get(position).getPost_id(), "");
		dialog.dismiss();
	}

	@Override
	public void report2() {
		CommandHelper.feedback(aq, this, 2, "", dataList.get(position).getPost_id(), "");
		dialog.dismiss();
	}

	@Override
	public void report3() {
		CommandHelper.feedback(aq, this, 3, "", dataList.get(position).getPost_id(), "");
		dialog.dismiss();
	}
	@Override
	public void report4() {
		CommandHelper.feedback(aq, this, 4, "", dataList.get(position).getPost_id(), "");
		dialog.dismiss();
	}
}
