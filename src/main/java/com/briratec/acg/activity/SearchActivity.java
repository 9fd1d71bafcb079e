/*
 * Shows a search screen with a text box, a search history list stored through HistoryDao, and a
 * pull-to-refresh grid of random recommended posts. Random posts are requested through
 * CommandHelper.getRandpost and arrive later in onBoardCast, which refills the list that
 * RecommendAdapter also holds. Non-empty text submitted by Enter or the search button is saved as
 * a history row unless that name already exists, and then opens SearchResultActivity. Clearing
 * history deletes all rows and sends message 99 so the handler can hide the clear row. The DAO and
 * history adapter are rebuilt in each onResume, and the database is closed in onDestroy.
 */
package com.briratec.acg.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.baidu.mobstat.StatService;
import com.briratec.acg.BaseActivity;
import com.briratec.acg.R;
import com.briratec.acg.adapter.HistoryAdapter;
import com.briratec.acg.download.HistoryDao;
import com.briratec.acg.model.History;
import com.briratec.acg.model.PostModel;
import com.briratec.acg.util.AnimationUtils;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.util.PhotoUtil;
import com.briratec.acg.view.MyGridView;
import com.briratec.acg.view.MyListView;
import com.briratec.acg.view.hunk.PullToRefreshBase;
import com.briratec.acg.view.hunk.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ScrollView> {

	private EditText et_search;
	private ImageView iv_clean;
	private LinearLayout btn_back;
	private Button btn_search;
	private PullToRefreshScrollView mPullToRefreshScrollView;
	private ScrollView mScrollView;
	/**
	 * Posts shown in the grid. RecommendAdapter holds this same list object, so onBoardCast must
	 * change its contents rather than assign a new list.
	 */
	private List<PostModel> list;
	private RecommendAdapter recAdapter;
	private MyGridView mgv;
	private AQuery aq;
	private View mContentView;
	private LinearLayout llClear;
	private List<History> historyList = new ArrayList<History>();
	/**
	 * Created in onResume, so the click and key handlers depend on onResume having run first.
	 */
	private HistoryDao historyDao;
	private HistoryAdapter historyAdapter;
	/**
	 * Stored as the type of each history row saved from this screen.
	 */
	private String type = "game";
	private View lineView;
	private MyListView mListView;
	private TextView tv_change;
	/**
	 * Number of random posts requested by the first load, the change button and pull-down refresh.
	 */
	private int pageSize = 12;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_serarch);
		// Order matters: initData creates aq and list, which doInitData passes to the request and
		// the adapter, and doInitFindView must find mgv before doInitData sets its adapter.
		initData();
		doInitFindView();
		doInitData();
	}

	@Override
	protected void initData() {
		aq = new AQuery(this);
		list = new ArrayList<PostModel>();
	}

	@Override
	public void doInitFindView() {
		et_search = (EditText) findViewById(R.id.edit_title_search);
		btn_back = (LinearLayout) findViewById(R.id.ll_title_search_left);
		iv_clean = (ImageView) findViewById(R.id.iv_title_clean);
		btn_search = (Button) findViewById(R.id.btn_title_search_right);
		mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.prsv_recommend);
		mScrollView = mPullToRefreshScrollView.getRefreshableView();
		// When the refreshable scroll view has no child, the content layout is inflated and added,
		// and its views are found inside it; otherwise the existing views are found through the
		// activity.
		if (mScrollView.getChildCount() <= 0) {
			mContentView = LayoutInflater.from(this).inflate(
					R.layout.fragment_recommend_content, null);
			mScrollView.addView(mContentView);
			mgv = (MyGridView) mContentView.findViewById(R.id.gv_rec);
			lineView = mContentView.findViewById(R.id.lineView);
			llClear = (LinearLayout) mContentView.findViewById(R.id.ll_search_clear);
			mListView = (MyListView) mContentView.findViewById(R.id.lv_search_history);
			tv_change = (TextView) mContentView.findViewById(R.id.tv_change);
		} else {
			mgv = (MyGridView) findViewById(R.id.gv_rec);
			lineView = findViewById(R.id.lineView);
			llClear = (LinearLayout) findViewById(R.id.ll_search_clear);
			mListView = (MyListView) findViewById(R.id.lv_search_history);
			tv_change = (TextView) findViewById(R.id.tv_change);
		}
		llClear.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		iv_clean.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		tv_change.setOnClickListener(this);
		mgv.setOnItemClickListener(this);
		mPullToRefreshScrollView.setPullLoadEnabled(false);// 设置是否可以上拉刷新
		// Only pull-down refresh is turned on, and it reaches onPullDownToRefresh through the
		// listener set next.
		mPullToRefreshScrollView.setPullRefreshEnabled(true);
		mPullToRefreshScrollView.setOnRefreshListener(this);
		AnimationUtils.addTouchDrak(tv_change);
	}

	@Override
	public void doInitData() {
		// Starts the first load. The result arrives later in onBoardCast, so the grid stays empty
		// until then.
		CommandHelper.getRandpost(aq, this, pageSize);
		recAdapter = new RecommendAdapter(this, list);
		mgv.setAdapter(recAdapter);
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					iv_clean.setVisibility(View.VISIBLE);
				} else {
					iv_clean.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// 软键盘
		et_search.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				// Returns true only for Enter (pressed down) with non-empty text, which consumes the
				// key. Every other key and empty text fall through to the EditText.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					// The keyboard is hidden on every Enter press, before the text is checked.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

					// The emptiness check uses the raw text, but the saved name is trimmed. For
					// example, "  abc " passes, is saved as "abc", and is sent untrimmed to the
					// results screen.
					if (!et_search.getText().toString().equals("")) {
						handled = true;
						// 保存数据到历史记录
						boolean isExist = historyDao
								.isExist(
										"select * from history where name=?",
										new String[] { et_search.getText()
												.toString().trim() });
						// Duplicates are found by an exact match on the trimmed name.
						if (!isExist) {
							History history = new History();
							history.setName(et_search.getText().toString().trim());
							history.setType(type);
							historyDao.insert(history);
							historyAdapter.notifyDataSetChanged();
						}
						// 跳搜索结果页面
						Intent intent = new Intent(SearchActivity.this,
								SearchResultActivity.class);
						intent.putExtra("search", et_search.getText()
								.toString());
						// Unlike the search button, this path keeps SearchActivity open and logs
						// no StatService event, so pressing back returns here.
						SearchActivity.this.startActivity(intent);
					} else {
						handled = false;
						Toast.makeText(
								SearchActivity.this,
								getResources().getString(
										R.string.search_title_hint),
								Toast.LENGTH_SHORT).show();
					}
				}
				return handled;
			}
		});
	}

	@Override
	public void onBoardCast(int eventCode, Object... params) {
		// Only a successful reply whose first parameter is the random-post URL is handled, and
		// params[1] is then cast to the list of posts.
		if (eventCode == CommandHelper.RESULT_SUCCESS) {
			if (params.length > 0
					&& params[0]
							.equals(CommandHelper.RAND_POST_LIST_URL)) {
				// Both refresh indicators are reset, whichever one started the load.
				mPullToRefreshScrollView.onPullUpRefreshComplete();
				mPullToRefreshScrollView.onPullDownRefreshComplete();
				List<PostModel> posts = (List<PostModel>) params[1];
				// Contents are replaced in place, so the grid shows only the latest batch.
				list.clear();
				list.addAll(posts);
				recAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_change:
			CommandHelper.getRandpost(aq, this, pageSize);
			break;
		case R.id.ll_title_search_left:
			finish();
			break;
		case R.id.iv_title_clean:
			et_search.setText("");
			break;
		case R.id.ll_search_clear:
			// Rows are removed from the database and from the in-memory list, and then message 99
			// asks the handler to hide the clear row.
			historyDao.deleteAll();
			historyList.clear();
			historyAdapter.notifyDataSetChanged();
			handler.sendEmptyMessage(99);
			break;
		case R.id.btn_title_search_right:
			// Follows the same flow as the Enter key, plus a StatService event with the trimmed
			// text. It then finishes, so pressing back from the results does not return here.
			if (!et_search.getText().toString().equals("")) {
				boolean isExist = historyDao.isExist(
						"select * from history where name=?",
						new String[] { et_search.getText().toString().trim() });
				if (!isExist) {
					History history = new History();
					history.setName(et_search.getText().toString().trim());
					history.setType(type);
					historyDao.insert(history);
					historyAdapter.notifyDataSetChanged();
				}
				StatService.onEvent(SearchActivity.this, "id_search_key", et_search.getText()
						.toString().trim(), 1);
				Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
				intent.putExtra("search", et_search.getText().toString());
				startActivity(intent);
				finish();
			} else {
				Toast.makeText(this,
						getResources()
								.getString(R.string.search_title_hint),
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Handles message 99 from the clear action. The same handler is also passed to HistoryAdapter.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 99:
				// Hides the clear row and the divider only when no history is left. Only onResume
				// shows them again.
				if (historyList.size() <= 0) {
					llClear.setVisibility(View.GONE);
					lineView.setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// The DAO, list and adapter are rebuilt on every resume, so history saved before leaving
		// this screen appears when the user returns.
		historyDao = new HistoryDao(this);
		historyList = historyDao.getAll();
		historyAdapter = new HistoryAdapter(this, historyList, handler);
		mListView.setAdapter(historyAdapter);
		if (historyList.size() > 0) {
			llClear.setVisibility(View.VISIBLE);
			lineView.setVisibility(View.VISIBLE);
		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database of the DAO created by the latest onResume.
		historyDao.closeDatabase();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int listPosition,
			long id) {
		int position;
		Intent intent;
		switch (parent.getId()) {
		case R.id.gv_rec:
			// RecommendAdapter.getItem returns the index itself, so position equals listPosition.
			// For example, tapping the third cell gives 2 and reads list.get(2).
			position = (Integer) parent.getAdapter().getItem(listPosition);
			intent = new Intent(this, DetailActivity.class);
			intent.putExtra("id", list.get(position).getPost_id());

			intent.putExtra("title", list.get(position).getTitle());
			// The detail screen gets the post's first image, or a fixed logo URL when that entry
			// is null.
			if (list.get(position).getImage().get(0) != null) {
				intent.putExtra("image", list.get(position).getImage()
						.get(0));
			} else {
				intent.putExtra("image",
						"http://static.example/images/logo.png");
			}
			startActivity(intent);
			StatService.onEvent(this, "id_data_detail", list.get(position).getTitle(), 1);
			// Uses a fade animation for the new screen and hold for this one, in place of the
			// default transition.
			this.overridePendingTransition(R.anim.fade, R.anim.hold);
			break;

		default:
			break;
		}
	}

	/**
	 * Grid adapter over the same post list that onBoardCast refills.
	 */
	public class RecommendAdapter extends BaseAdapter {

		private Context context;
		private List<PostModel> list;

		public RecommendAdapter(Context context, List<PostModel> list) {
			super();
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the PostModel, and onItemClick relies on this to
			// look the post up in the outer list.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final PostModel model = list.get(position);
			ViewHolder holder = null;
			// Each row is inflated once and then reused, with the ViewHolder keeping its ImageView
			// so findViewById is not repeated.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_recommend, null);
				holder = new ViewHolder();
				holder.image_recommend = (ImageView) convertView
						.findViewById(R.id.iv_item_recommend);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Each cell shows only the post's first image.
			PhotoUtil.displayImage(model.getImage().get(0),
					holder.image_recommend);
			return convertView;
		}

		public class ViewHolder {
			ImageView image_recommend;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Asks for a new random batch, and onBoardCast ends the refresh when the batch arrives.
		CommandHelper.getRandpost(aq, this, pageSize);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

	}

}
