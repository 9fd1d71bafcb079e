/*
 * Shows the posts filed under one tag as a paged list, with a header carrying the tag's cover,
 * name, post count and a follow button. Every request goes through CommandHelper, and its result
 * returns to onBoardCast, which tells callbacks apart by the what code and the URL constant in
 * params[0]. The fields pageIndex and isRefresh are set before each list request and decide
 * whether the next result replaces the list or is appended to it. The adapter signals a row's
 * "more" button through handler; that stores the row in position, which the dialog callbacks and
 * their results then use.
 */
package com.briratec.acg.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.baidu.mobstat.StatService;
import com.briratec.acg.BaseActivity;
import com.briratec.acg.BaseApplication;
import com.briratec.acg.R;
import com.briratec.acg.adapter.LableInforAdapter;
import com.briratec.acg.fragment.UserFragment;
import com.briratec.acg.model.PostModel;
import com.briratec.acg.model.SpeciesModel;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.util.NetWorkUtil;
import com.briratec.acg.util.PhotoUtil;
import com.briratec.acg.util.ShareUtil;
import com.briratec.acg.util.ToastUtil;
import com.briratec.acg.view.ShowMoreDialog;
import com.briratec.acg.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class LableListDetailActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener, ShowMoreDialog.OnDialogItemClickListener
{
	
	private AQuery aq;
	private LinearLayout mImageViewBack; 			//返回
	private TextView tvCenter;
	private ImageView ivRight; 						//右侧图标
	private TextView tvRight; 						//右侧文字
	private LinearLayout mLinearLayoutRight; 		//右侧点击区域
	private XListView listView; 					//列表
	private LinearLayout lay_loading; 				//加载
	private RelativeLayout rl_netword_error;		//网络错误
	private TextView tv_netword_error_refresh;		//刷新
	private List<PostModel> list; 					// 数据源
	private LableInforAdapter adapter;
	private int id;
	private ShowMoreDialog dialog;
	/**
	 * Index into list of the row whose "more" dialog was last opened; set only by handler message
	 * 54, and read by the dialog callbacks and by the follow and collect results.
	 */
	private int position;
	private SpeciesModel model;
	/**
	 * Posts requested per page; pageIndex starts at 1 and each load-more raises it by one.
	 */
	private int pageSize = 12;
    private int pageIndex = 1;
    /**
     * True means the next tag-list result replaces the list and redraws the header; false means it
     * is appended.
     */
    private boolean isRefresh = true; 
    private View headView;
    private ImageView cover;
    private TextView name;
    private TextView num;
    private ImageView imageViewAt;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection_list);
		
		initView();
		initData();

	}
    @Override
    protected void initView() 
    {
    	mImageViewBack = (LinearLayout) findViewById(R.id.ll_title_bar_left);
    	tvCenter = (TextView) findViewById(R.id.ll_title_center);
    	ivRight = (ImageView) findViewById(R.id.iv_title_bar_right);
    	tvRight = (TextView) findViewById(R.id.tv_title_bar_right);
    	mLinearLayoutRight = (LinearLayout) findViewById(R.id.ll_title_bar_right);
    	listView = (XListView) findViewById(R.id.xlv_list);
    	lay_loading = (LinearLayout) findViewById(R.id.ll_loading);
		rl_netword_error = (RelativeLayout) findViewById(R.id.rl_error);
		tv_netword_error_refresh = (TextView) findViewById(R.id.tv_error_refresh);
		headView = findViewById(R.id.layout_head);
		
		cover = (ImageView) headView.findViewById(R.id.iv_user_face);
		name = (TextView) headView.findViewById(R.id.tv_label);
		num = (TextView) headView.findViewById(R.id.tv_label_num);
		imageViewAt = (ImageView) headView.findViewById(R.id.iv_att);
    	
	    tvRight.setText(R.string.collect_manage);
	    ivRight.setImageResource(R.drawable.ic_manage);
	    // The manage button in the title bar stays hidden on this screen, while the tag header is
	    // shown.
	    mLinearLayoutRight.setVisibility(View.GONE);
		headView.setVisibility(View.VISIBLE);
	    
	    mImageViewBack.setOnClickListener(this);
	    mLinearLayoutRight.setOnClickListener(this);
	    tv_netword_error_refresh.setOnClickListener(this);
    }
    
    @Override
    protected void initData() 
    {
    	// Tag id taken from the launching intent, 0 if the extra is absent.
    	id = getIntent().getIntExtra("id", 0);
    	dialog = new ShowMoreDialog(this);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnDialogItemClickListener(this);
		
    	aq = new AQuery(this);
		list = new ArrayList<PostModel>();
		
		// The adapter receives handler so a row can post message 54 with its position.
		adapter = new LableInforAdapter(this, list, handler);
		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		
		// First page request; isRefresh starts true, so its result fills both the list and the
		// header.
		CommandHelper.getSpeciesDetailList(aq, this, id, pageSize, pageIndex);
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
    protected void onDestroy() 
    {
	    super.onDestroy();
    }
	
    @Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.ll_title_bar_left:  //返回
			{
				finish();
			}
			break;
			
			case R.id.tv_error_refresh:
			{
				if (!NetWorkUtil.isNetworkAvailable(this))
				{
					Toast.makeText(this,getResources().getString(R.string.about_itmo),Toast.LENGTH_LONG).show();
				}
				else 
				{
					// Retrying after a network error restarts from page 1 and replaces whatever
					// was listed.
					pageIndex = 1;
					isRefresh = true;
					lay_loading.setVisibility(View.VISIBLE);
					CommandHelper.getSpeciesDetailList(aq, this, id, pageSize, pageIndex);
				}
			}
			
			default:
			break;
		}
	}
    
	@Override
	public void onBoardCast(int what, Object... params) 
	{
		// Every callback, whatever its request, first hides the loading and error views and stops
		// the list's refresh and load-more animations.
		lay_loading.setVisibility(View.GONE);
		rl_netword_error.setVisibility(View.GONE);
		listView.getFooterView().setState(0);
		listView.stopRefresh();
		listView.stopLoadMore();
		
		if(what == CommandHelper.RESULT_SUCCESS)
		{
			// A successful page of the tag's post list. Callbacks are told apart by comparing
			// params[0] with each request's URL template constant in CommandHelper.
			if(params[0].equals(CommandHelper.SPECIES_LIST_DETAIL_URL))
			{
				// A refresh result carries the page in params[1] and the tag in params[2]; only
				// this branch stores model and redraws the header.
				if(isRefresh)
				{
					List<PostModel> posts = (List<PostModel>) params[1];
					model = (SpeciesModel) params[2];
					list.clear();
					list.addAll(posts);
					adapter.notifyDataSetChanged();
					setHeaderData(model);
				}
				else
				{
					List<PostModel> posts = (List<PostModel>) params[1];
					// An empty page turns off load-more, so no further page is requested until
					// onRefresh turns it back on.
					if(posts.size()>0)
					{
						list.addAll(posts);
						adapter.notifyDataSetChanged();
					}
					else
					{
						listView.setPullLoadEnable(false);
						ToastUtil.showShort(this, R.string.no_more_data);
					}
				}		
			}
			
			
			// Tag follow result: params[1] message, params[2] status, params[3] action, params[4]
			// the SpeciesModel given to followTag. This local model shadows the field, and the
			// header is redrawn even when the status is not 1.
			if(params[0].equals(CommandHelper.URL_FOLLOW_LABLE))
			{
				int status = (Integer) params[2];
				int action = (Integer) params[3];
				SpeciesModel model = (SpeciesModel) params[4];
				String msg = (String) params[1];
				
				if(status == 1)
				{
					if(action == 1)
					{
						model.setIs_follow("1");
					}
					else
					{
						model.setIs_follow("0");
					}
					
					Toast.makeText(LableListDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
				setHeaderData(model);
			}
			
			// User follow result: action 1 marks the row at position as followed and any other
			// value as not followed, then the list is redrawn.
			if(params[0].equals(CommandHelper.URL_USER_FOLLOW_LABLE))
			{
				String msg = (String) params[1];
				Integer action = (Integer) params[3];
				if(action == 1)
				{
					list.get(position).setIs_follow(1);
				}
				else
				{
					list.get(position).setIs_follow(0);
				}
				adapter.notifyDataSetChanged();
				ToastUtil.showShort(this, msg);
			}
			
			// Collect result, whose action sits in params[4], unlike the follow result where it is
			// in params[3].
			if(params[0].equals(CommandHelper.POST_COLLECT_URL))
			{
				String msg = (String) params[1];
				Integer action = (Integer) params[4];
				
				if(action == 1)
				{
					list.get(position).setIs_collect(1);
				}
				else
				{
					list.get(position).setIs_collect(0);
				}
				adapter.notifyDataSetChanged();
				ToastUtil.showShort(this, msg);
			}
			
			if(params[0].equals(CommandHelper.FEEDBACK_URL))
			{
				String msg = (String) params[1];
				ToastUtil.showShort(this, msg);
			}
		}
		
		if(what == CommandHelper.WHAT_ERROR)
		{
			if(params[0].equals(CommandHelper.SPECIES_LIST_DETAIL_URL))
			{
				// A failed tag-list request stops further load-more attempts.
				listView.setPullLoadEnable(false);		
			}
		}
		
		if(what == CommandHelper.WHAT_NETWORK_ERROR)
		{
			// Any request failing on the network shows the error panel with its refresh button.
			rl_netword_error.setVisibility(View.VISIBLE);
			Toast.makeText(this,getResources().getString(R.string.no_network_connection),Toast.LENGTH_LONG).show();
		}
	}
	
	private void setHeaderData(final SpeciesModel model)
	{
		String follow = model.getIs_follow();
		PhotoUtil.displayLocal(model.getAttach_file(), cover);
		name.setText(model.getTag_name());
		tvCenter.setText(model.getTag_name());
		// The count plus the suffix, where the suffix is a space and three characters. For a count
		// of 25, the text "25 篇文章" has length 6, so 6 − 3 = 3 and indices 0–3 ("25 ") turn red.
		SpannableStringBuilder style = new SpannableStringBuilder(model.getData_count() + " 篇文章");
		style.setSpan(new ForegroundColorSpan(Color.RED), 0, style.length() - 3, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		num.setText(style);
		// Only the exact string "1" counts as followed; any other value shows the follow icon.
		if(follow.equals("1"))
		{
			imageViewAt.setImageResource(R.drawable.is_attention);
		}
		else
		{
			imageViewAt.setImageResource(R.drawable.ic_attention);
		}
		// The listener is replaced on each redraw and captures the model passed in. The follow
		// result hands that same object back through params[4].
		imageViewAt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				if(BaseApplication.userModel!=null)
				{
					CommandHelper.followTag(aq, LableListDetailActivity.this, model.getTag_id(), model, null);
				}
				else
				{
					Intent intent = new Intent(LableListDetailActivity.this, LoginActivity.class);
					startActivity(intent);
				}
				
			}
		});

	}
	
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) 
	{
		switch (adapterView.getId()) 
        {
			case R.id.xlv_list:
			{
				// The adapter's item for this row is an Integer index into list, which is used
				// instead of the raw row position.
				int pos = (Integer) adapterView.getAdapter().getItem(position);
				Intent it = new Intent(this, DetailActivity.class);
				it.putExtra("id", list.get(pos).getPost_id());
				it.putExtra("title",list.get(pos).getTitle());
				
				// A post without an image (an empty list or a null first entry) takes the logo.
				if(!list.get(pos).getImage().isEmpty() && list.get(pos).getImage().get(0)!=null)
				{
					it.putExtra("image",list.get(pos).getImage().get(0));
				}
				else
				{
					// Fixed logo image used when the post has none.
					it.putExtra("image","http://cdn.example/themes/default/styles/images/acg/ic_acg_logo.png");
				}
				
				startActivity(it);
				// Records a detail-open statistics event labelled with the post title.
				StatService.onEvent(this, "id_data_detail", list.get(pos).getTitle(), 1);
				overridePendingTransition(R.anim.fade, R.anim.hold);
			}
			break;
			default:
				break;
		}
	}
	
	@Override
	public void onRefresh()
	{	
		if(NetWorkUtil.isNetworkAvailable(this))
		{
			// Load-more may have been turned off by an empty page or an error, so a refresh turns
			// it back on.
			listView.setPullLoadEnable(true);
			isRefresh = true;
			pageIndex = 1;
			CommandHelper.getSpeciesDetailList(aq, this, id, pageSize, pageIndex);

		}
		else
		{
			// Without a network, the pull animation is stopped here because no result callback
			// will arrive to stop it.
			listView.stopRefreshAnimation();
			Toast.makeText(this,getResources().getString(R.string.no_network_connection),Toast.LENGTH_LONG).show();
		}
	}	

	@Override
	public void onLoadMore() 
	{
		if(NetWorkUtil.isNetworkAvailable(this))
		{
			isRefresh = false;
			// Pre-increment: after page 1, the request asks for page 2. The index is not moved
			// back if the request fails.
			CommandHelper.getSpeciesDetailList(aq, this, id, pageSize, ++pageIndex);
		
			
		}
		else
		{
			Toast.makeText(this,getResources().getString(R.string.no_network_connection),Toast.LENGTH_LONG).show();
			// No request was sent, so the footer is stopped here instead of in onBoardCast.
			listView.stopLoadMore();
    	}	
	}

	@Override
	public void attention() 
	{
		if(BaseApplication.userModel!=null)
		{
			// The row's uid is held as a string and parsed to an int for the request; the result
			// is handled under URL_USER_FOLLOW_LABLE.
			CommandHelper.followUser(aq, LableListDetailActivity.this, Integer.valueOf(list.get(position).getUid()), null);
			dialog.dismiss();
		}
		else 
		{
			Intent login_intent = new Intent(LableListDetailActivity.this, LoginActivity.class);
			// Without a logged-in user, the login screen opens and the follow action is dropped.
			startActivityForResult(login_intent,UserFragment.RESULT_REQUEST_LOGIN);
			ToastUtil.showShort(LableListDetailActivity.this, R.string.user_not_login);
			dialog.dismiss();
		}
	}
	
	@Override
	public void share() 
	{
		dialog.dismiss();
   		// Shares the row's title, its first image or null when it has none, and a link built from
   		// the post id.
   		ShareUtil.showShare(aq, this, list.get(position).getTitle(), list.get(position).getImage().isEmpty() ? null : list.get(position).getImage().get(0), "http://share.example/p/"+list.get(position).getPost_id(), "post");		
	}
	
	@Override
	public void collect() 
	{
		if(BaseApplication.userModel!=null)
		{
    		// Collect request for the selected post; the result arrives under POST_COLLECT_URL and
    		// updates the same row.
    		CommandHelper.getCollect(aq, this, list.get(position).getPost_id(), 1, 0);
			dialog.dismiss();
		}
		else 
		{
			Intent login_intent = new Intent(LableListDetailActivity.this, LoginActivity.class);
			startActivityForResult(login_intent, UserFragment.RESULT_REQUEST_LOGIN);
			ToastUtil.showShort(LableListDetailActivity.this, R.string.user_not_login);
			dialog.dismiss();
		}
	}
	
	@Override
	public void report1() 
	{
		// The four report callbacks differ only in the type code (1 to 4) sent with the post id;
		// the result shows the server message.
		CommandHelper.feedback(aq, this, 1, "", list.get(position).getPost_id(), "");
		dialog.dismiss();
	}

	@Override
	public void report2() 
	{
		CommandHelper.feedback(aq, this, 2, "", list.get(position).getPost_id(), "");
		dialog.dismiss();
	}

	@Override
	public void report3() 
	{
		CommandHelper.feedback(aq, this, 3, "", list.get(position).getPost_id(), "");
		dialog.dismiss();
	}

	@Override
	public void report4() 
	{
		CommandHelper.feedback(aq, this, 4, "", list.get(position).getPost_id(), "");
		dialog.dismiss();
	}
	
	/**
	 * Created as a field, so it is bound to the looper of the thread that builds the activity, and
	 * its messages run there.
	 */
	private Handler handler = new Handler() 
	{ 
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			case 54: // show the "more" dialog for the item at msg.obj
			{
				// msg.obj must be an Integer row index within list; it is stored before the dialog
				// callbacks read it.
				position = (Integer) msg.obj;
				dialog.show();
	    		dialog.setLayout();
	    		// The dialog's collect and follow entries are switched to their cancel forms when
	    		// the row is already collected or followed.
	    		if(list.get(position).getIs_collect() == 1)
				{
					dialog.setCancleCollect();
				}
	    		else 
	    		{
					dialog.setCollect();
				}
	    		
	    		if(list.get(position).getIs_follow() == 1)
				{
					dialog.setCancleAttent();
				}
	    		else 
				{
					dialog.setAttent();
				}
	    		break;
			}

			// Message 99 closes the screen.
			case 99:
			{
				finish();
				break;
			}
			
			default:
				break;
			}
		};
	};
}
