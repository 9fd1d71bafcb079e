/*
 * Shows a grid of videos fetched page by page from the server, inside a pull-to-refresh scroll
 * view. onCreate sets up the row list and the AQuery, and onActivityCreated finds the views and
 * asks for page 1. Every server answer comes back through onBoardCast, where isRefresh chooses
 * between replacing the rows and appending them. pageIndex moves forward only when an appended
 * page arrives. Tapping a tile opens WebViewActivity for that video and logs the view.
 */
package com.briratec.acg.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.briratec.acg.adapter.VideoAdapter;
import com.briratec.acg.model.VideoModel;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.util.NetWorkUtil;
import com.briratec.acg.view.hunk.MGridView;
import com.briratec.acg.view.hunk.PullToRefreshBase;
import com.briratec.acg.view.hunk.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

public class VideoFragment extends BaseFragment implements
        PullToRefreshBase.OnRefreshListener<ScrollView>, View.OnClickListener, AdapterView.OnItemClickListener {

    public static final String TAG = VideoFragment.class.getSimpleName();

    private View mRootView;

    private Context context;

    private AQuery aq;

    private PullToRefreshScrollView mPullToRefreshScrollView;

    private ScrollView mScrollView;

    private MGridView mGridView;

    private VideoAdapter adapter;

    private View mContentView;

    /**
     * The adapter is built on this same instance, so clearing or appending here and then calling
     * notifyDataSetChanged is how the grid is updated.
     */
    private List<VideoModel> list;

    /**
     * Number of rows asked for in each request.
     */
    private int pageSize = 12;

    /**
     * Last page whose rows are shown; starts at 1 and goes back to 1 on each pull-down or retry.
     */
    private int pageIndex = 1;

    private LinearLayout lay_loading;

    private TextView tv_netword_error_refresh;

    private RelativeLayout rl_netword_error;

    /**
     * Set to true by pull-down and retry, and to false by pull-up. It is read only when the answer
     * arrives, so it must be set before each request goes out.
     */
    private boolean isRefresh = true;
    private boolean isRefreshone = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs after the fragment is attached, so getActivity already returns the host
        // here.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is kept across view re-creation, so the grid and its rows survive when the
        // fragment comes back.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_video, null);
        }
        // A view can have only one parent, so a reused root view must be detached from its old
        // container before it is returned.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must be found first, because doInitData uses mPullToRefreshScrollView and
        // mGridView.
        doInitFindView();
        doInitData();
    }

    private void initData() {
        list = new ArrayList<>();
        context = getActivity();
        aq = new AQuery(context);
    }

    @Override
    public void doInitFindView() {
        lay_loading = (LinearLayout) mRootView.findViewById(R.id.ll_loading);
        rl_netword_error =(RelativeLayout)mRootView.findViewById(R.id.rl_error);
        tv_netword_error_refresh =(TextView)mRootView.findViewById(R.id.tv_error_refresh);
        mPullToRefreshScrollView = (PullToRefreshScrollView) mRootView
                .findViewById(R.id.prsv_video);
        mScrollView = mPullToRefreshScrollView.getRefreshableView();
        // The content layout is added to the scroll view only once. When the root view is reused,
        // it is already there and the grid is found through the root view.
        if (mScrollView.getChildCount() <= 0) {
            mContentView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.fragment_video_content, null);
            mScrollView.addView(mContentView);
            mGridView = (MGridView) mContentView
                    .findViewById(R.id.fragment_wiki_content_gridview);
        } else {
            mGridView = (MGridView) mRootView
                    .findViewById(R.id.fragment_wiki_content_gridview);
        }

        tv_netword_error_refresh.setOnClickListener(this);

    }

    @Override
    public void doInitData() {

        mPullToRefreshScrollView.setPullLoadEnabled(true);
        mPullToRefreshScrollView.setPullRefreshEnabled(true);
        mPullToRefreshScrollView.setOnRefreshListener(this);

        adapter = new VideoAdapter(getActivity(), list);
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(this);

        // First request; its answer reaches onBoardCast with isRefresh still true, so it fills the
        // empty list.
        CommandHelper.getVideoList(aq, this, pageSize, pageIndex);

    }

    @Override
    public void onBoardCast(int what, Object... params) {
        // Overlays are hidden and both pull indicators are ended whatever the result, so a spinner
        // never stays after a failed request.
        lay_loading.setVisibility(View.GONE);
        rl_netword_error.setVisibility(View.GONE);
        mPullToRefreshScrollView.onPullUpRefreshComplete();
        mPullToRefreshScrollView.onPullDownRefreshComplete();

        if (what == CommandHelper.RESULT_SUCCESS && params.length > 0) {
            if(isRefresh){
                // The answer carries the video list in params[1].
                List<VideoModel> videos = (List<VideoModel>) params[1];
                list.clear();
                list.addAll(videos);
                adapter.notifyDataSetChanged();
            }else {
                List<VideoModel> videos = (List<VideoModel>) params[1];
                list.addAll(videos);
                adapter.notifyDataSetChanged();
                // Example: after page 1, pull-up asks for page 2; when it arrives pageIndex
                // becomes 2, so the next pull-up asks for 3.
                pageIndex++;
            }
        }
        // The error panel is shown on a network error even when rows are already displayed.
        if (what == CommandHelper.WHAT_NETWORK_ERROR){
            rl_netword_error.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_error_refresh:
                if (NetWorkUtil.isNetworkAvailable(context)) {
                    // Retry starts again from page 1, which replaces the rows. The loading overlay
                    // stays until the next onBoardCast hides it.
                    isRefresh = true;
                    pageIndex = 1;
                    lay_loading.setVisibility(View.VISIBLE);
                    CommandHelper.getVideoList(aq, this, pageSize, pageIndex);
                } else {
                    Toast.makeText(context, getResources().getString(R.string.about_itmo), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the statistics timing for this page; onPause stops it, so the two must stay
        // paired.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        isRefresh =true;
        // Reset before the request, so a later pull-up continues from page 1.
        pageIndex = 1;
        CommandHelper.getVideoList(aq, this, pageSize, pageIndex);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        isRefresh =false;
        // Page n+1 is asked for after page n; the index moves forward when that page arrives, so
        // a failed pull-up asks for the same page again.
        CommandHelper.getVideoList(aq, this, pageSize, pageIndex + 1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int listPosition, long id) {
        switch (parent.getId()) {
            case R.id.fragment_wiki_content_gridview:
                // The adapter's item for a row is an Integer index into list, and it is unboxed
                // here to pick the video.
                int position = (int) parent.getAdapter().getItem(listPosition);
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra(WebViewActivity.DETAIL_URL, list.get(position).getContent_url());
                intent.putExtra(WebViewActivity.TITLE, list.get(position).getTitle());
                intent.putExtra(WebViewActivity.ID, list.get(position).getVideo_id());
                intent.putExtra(WebViewActivity.IS_COLLECT, list.get(position).getIs_collect());
                context.startActivity(intent);
                // Sends the video id to the server's view log after the page has been opened.
                CommandHelper.sendVideoLog(aq, list.get(position).getVideo_id(), 2);
                StatService.onEvent(context, "id_video_list", list.get(position).getTitle(), 1);
                break;
        }

    }
}
