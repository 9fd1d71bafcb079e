/*
 * Shows a paged grid of collected videos inside a pull-to-refresh scroll view and opens a tapped
 * video in WebViewActivity. Each request goes through CommandHelper.getCollectList with this
 * fragment as the callback, and the reply comes back in onBoardCast. There, isRefresh decides
 * whether the page replaces the list or is appended to it. The first load, a pull-down and the
 * error retry all ask for page 1, while a pull-up asks for the next page. The request methods and
 * onBoardCast share list, pageIndex and isRefresh, so isRefresh has to be set before each request
 * is sent.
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
import com.briratec.acg.BaseFragment;
import com.briratec.acg.R;
import com.briratec.acg.activity.WebViewActivity;
import com.briratec.acg.adapter.CollectVideoAdapter;
import com.briratec.acg.model.VideoModel;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.util.NetWorkUtil;
import com.briratec.acg.view.hunk.MGridView;
import com.briratec.acg.view.hunk.PullToRefreshBase;
import com.briratec.acg.view.hunk.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description
 * 收藏的视频
 */
public class CollectVideoFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ScrollView>, View.OnClickListener,AdapterView.OnItemClickListener{
    public static final String TAG = CollectVideoFragment.class.getSimpleName();
    private AQuery aq;
    private View mRootView;

    private LinearLayout lay_loading;
    private RelativeLayout rl_netword_error;
    private RelativeLayout lay_no_data;
    private TextView tv_netword_error_refresh;
    private Context context;


    private PullToRefreshScrollView mPullToRefreshScrollView;

    /**
     * Runs from onCreate, so list, context and aq exist before doInitData builds the adapter on
     * list and sends the first request.
     */
    private void initData() {
        list = new ArrayList<>();
        context = this.getActivity();
        aq = new AQuery(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable
    ViewGroup container, @Nullable
    Bundle savedInstanceState) {
        // The root view is inflated only once and kept, so later passes reuse the same views. It
        // is detached from any earlier parent first, because a view can have only one parent.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_video, null);
        }
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // doInitFindView must run first, because doInitData uses mPullToRefreshScrollView and
        // mGridView, which it sets.
        doInitFindView();
        doInitData();
    }

    @Override
    public void doInitFindView() {
        lay_loading = (LinearLayout) mRootView.findViewById(R.id.ll_loading);
        rl_netword_error = (RelativeLayout) mRootView.findViewById(R.id.rl_error);
        lay_no_data = (RelativeLayout) mRootView.findViewById(R.id.no_data);
        tv_netword_error_refresh = (TextView) mRootView.findViewById(R.id.tv_error_refresh);
        mPullToRefreshScrollView=(PullToRefreshScrollView) mRootView.findViewById(R.id.prsv_video);


        mScrollView= mPullToRefreshScrollView.getRefreshableView();


        // A ScrollView holds a single child, so the content layout is added only while the
        // ScrollView is still empty. When the root view is reused, the grid is already inside and
        // is only looked up again.
        if(mScrollView.getChildCount()<=0) {
            mContentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_video_content, null);
            mScrollView.addView(mContentView);
            mGridView= (MGridView) mContentView.findViewById(R.id.fragment_wiki_content_gridview);
        }else {
            mGridView= (MGridView) mRootView.findViewById(R.id.fragment_wiki_content_gridview);
        }

        tv_netword_error_refresh.setOnClickListener(this);
    }

    private ScrollView mScrollView;
    private MGridView mGridView;


    private View mContentView;

    @Override
    public void doInitData() {

        // Pull-down is routed to onPullDownToRefresh and pull-up to onPullUpToRefresh.
        mPullToRefreshScrollView.setPullLoadEnabled(true);
        mPullToRefreshScrollView.setPullRefreshEnabled(true);
        mPullToRefreshScrollView.setOnRefreshListener(this);

        // The adapter reads the same list instance, so onBoardCast only clears or appends to list
        // and then calls notifyDataSetChanged.
        adapter = new CollectVideoAdapter(getActivity(), list);
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(this);
        // The first request asks for page 1 of 12 items while isRefresh is still true, so its
        // reply replaces list.
        CommandHelper.getCollectList(aq,this,2,pageSize,pageIndex);
    }



    private CollectVideoAdapter adapter;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            }
        }
    };

    private int pageSize=12;
    private int pageIndex=1;
    /**
     * Owned by this fragment and shared with the adapter; it is only cleared and appended to,
     * never reassigned after initData.
     */
    private List<VideoModel> list;

    /**
     * Every reply first hides the loading and error views and ends both pull animations, whatever
     * the outcome. A successful reply carries its videos in params[2].
     */
    @Override
    public void onBoardCast(int what, Object... params) {
        lay_loading.setVisibility(View.GONE);
        rl_netword_error.setVisibility(View.GONE);
        mPullToRefreshScrollView.onPullUpRefreshComplete();
        mPullToRefreshScrollView.onPullDownRefreshComplete();
        if (what == CommandHelper.RESULT_SUCCESS && params.length > 0) {
            // On a refresh, a non-empty page replaces the rows and hides the no-data view. An
            // empty page keeps the old rows and shows the no-data view.
            if (isRefresh) {
                List<VideoModel> videos = (List<VideoModel>) params[2];
                if (videos.size() > 0) {
                    list.clear();
                    list.addAll(videos);
                    adapter.notifyDataSetChanged();
                    lay_no_data.setVisibility(View.GONE);
                } else {
                    lay_no_data.setVisibility(View.VISIBLE);
                }
            } else {
                // On a load-more, the page is appended as it is, even when it is empty.
                List<VideoModel> videos = (List<VideoModel>) params[2];
                list.addAll(videos);
                adapter.notifyDataSetChanged();
            }
        }
        // A further page that failed is asked for again next time.
        if (what == CommandHelper.WHAT_NETWORK_ERROR) {
            rl_netword_error.setVisibility(View.VISIBLE);
            if (!isRefresh) {
                pageIndex--;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_error_refresh:
                // A retry starts over at page 1, whose reply replaces the list, and shows the loading
                // view. Without a network only a toast is shown.
                if (NetWorkUtil.isNetworkAvailable(context)) {
                    isRefresh = true;
                    pageIndex = 1;
                    lay_loading.setVisibility(View.VISIBLE);
                    CommandHelper.getCollectList(aq, this, 2, pageSize, pageIndex);
                } else {
                    Toast.makeText(context, getResources().getString(R.string.about_itmo), Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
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
     * Holds the mode of the latest request, not of the reply being handled, and onBoardCast reads
     * it when the reply arrives.
     */
    private boolean isRefresh = true;
    private boolean isRefreshone = true;

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // A pull-down restarts at page 1, whose reply replaces the list.
        isRefresh = true;
        pageIndex = 1;
        CommandHelper.getCollectList(aq, this, 2, pageSize, pageIndex);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        isRefresh = false;
        // pageIndex is pre-incremented before the request, e.g. from 1 to 2, and a network error
        // takes it back. isRefresh false makes the result get appended.
        CommandHelper.getCollectList(aq, this, 2, pageSize, ++pageIndex);
    }

    /**
     * The adapter's getItem result is cast to Integer and used as an index into list. The tapped
     * video's content url and title go to WebViewActivity, and the view is then logged with
     * sendVideoLog and a StatService event.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int listPosition, long id) {
        switch (parent.getId()) {
            case R.id.fragment_wiki_content_gridview:
                int position = (Integer) parent.getAdapter().getItem(listPosition);
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra(WebViewActivity.DETAIL_URL, list.get(position).getContent_url());
                intent.putExtra(WebViewActivity.TITLE, list.get(position).getTitle());
                context.startActivity(intent);
                CommandHelper.sendVideoLog(aq, list.get(position).getVideo_id(), 2);
                StatService.onEvent(context, "id_video_list",list.get(position).getTitle(), 1);
                break;
            default:
                break;
        }
    }

}
