/*
 * Shows a paged list of posts fetched for the "text" argument and handles actions on a single post
 * from a pop-up menu. Requests go through CommandHelper with this fragment as the callback, and
 * every reply lands in onBoardCast. There, isRefresh decides whether a page of posts replaces or
 * extends dataList, and the URL in params[0] separates post pages from follow, collect and
 * feedback replies. The handler given to the adapter receives message 54 with a row index, stores
 * it in position and opens the dialog, whose callbacks then act on the post at that index.
 * initData runs in onCreate, before the view setup in onActivityCreated, because that setup uses
 * the list and dialog it creates.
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
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.baidu.mobstat.StatService;
import com.briratec.acg.BaseApplication;
import com.briratec.acg.BaseFragment;
import com.briratec.acg.R;
import com.briratec.acg.activity.DetailActivity;
import com.briratec.acg.adapter.PublishPostAdapter;
import com.briratec.acg.model.PostModel;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.util.NetWorkUtil;
import com.briratec.acg.util.ShareUtil;
import com.briratec.acg.util.ToastUtil;
import com.briratec.acg.view.RefreshHintView;
import com.briratec.acg.view.ShowMoreDialog;
import com.briratec.acg.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class PublishListFragment extends BaseFragment implements XListView.IXListViewListener, View.OnClickListener, AdapterView.OnItemClickListener, ShowMoreDialog.OnDialogItemClickListener {
    private View mRootView;
    private Context context;
    private AQuery aq;
    private RelativeLayout lay_no_data;
    private RelativeLayout rl_netword_error;
    private XListView lv_list;

    private TextView tv_netword_error_refresh;
    private LinearLayout lay_loading;
    /**
     * Also the cutoff for the last page: a refresh that returns fewer than 12 posts turns
     * load-more off.
     */
    private int pageSize = 12;
    /**
     * Pages are 1-based. Each (re)created view, refresh and retry reset this to 1, and the page a
     * load-more asks for advances it when it arrives.
     */
    private int pageIndex = 1;
    /**
     * Created once in onCreate and handed to the adapter, so it is cleared and refilled in place
     * rather than replaced.
     */
    private List<PostModel> dataList;
    private PublishPostAdapter adapter;
    /**
     * Holds the "text" argument and is sent with every post request.
     */
    private String status;
    /**
     * Set before a refresh or load-more request; onBoardCast reads it to replace dataList (true)
     * or append to it (false).
     */
    private boolean isRefresh = true;
    private ShowMoreDialog dialog;
    /**
     * Row index of the post whose menu is open; the handler sets it and the dialog callbacks read
     * it.
     */
    private int position;


    /**
     * initData reads the keyword back under "text" in onCreate; without these arguments
     * getArguments() would return null there.
     */
    public static PublishListFragment newInstance(String keyword) {
        PublishListFragment newFragment = new PublishListFragment();
        Bundle args = new Bundle();
        args.putString("text", keyword);
        newFragment.setArguments(args);
        return newFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The root view is inflated once and reused each time the view is recreated. If it is
        // still attached to an earlier parent, it must be removed first, because a view can have
        // only one parent.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_recommend_list, null);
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
        doInitFindView();
        doInitData();
    }

    /**
     * view加载数据
     */
    private void initData() {
        // Uses the activity the fragment is attached to at onCreate time as the context for
        // AQuery, the dialog and the adapter.
        context = getActivity();
        status = getArguments().getString("text");
        aq = new AQuery(context);
        dataList = new ArrayList<PostModel>();
        dialog = new ShowMoreDialog(getActivity());
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDialogItemClickListener(this);
    }

    /**
     * 加载页面所需控件
     */
    @Override
    public void doInitFindView() {
        // Runs on each onActivityCreated and looks the widgets up again in the kept root view.
        lv_list = (XListView) mRootView.findViewById(R.id.xlv_list);
        lay_loading = (LinearLayout) mRootView.findViewById(R.id.ll_loading);
        lay_no_data = (RelativeLayout) mRootView.findViewById(R.id.no_data);
        // 无网络界面
        rl_netword_error = (RelativeLayout) mRootView.findViewById(R.id.rl_error);
        tv_netword_error_refresh = (TextView) mRootView.findViewById(R.id.tv_error_refresh);
        tv_netword_error_refresh.setOnClickListener(this);
    }

    /**
     * 请求网络数据
     */
    @Override
    public void doInitData() {
        //初始化适配器
        adapter = new PublishPostAdapter(context, dataList, handler);
        // Both pull directions are switched on again, because an earlier short or empty page may
        // have turned load-more off.
        lv_list.setPullRefreshEnable(true);
        lv_list.setPullLoadEnable(true);
        lv_list.setXListViewListener(this);
        lv_list.setAdapter(adapter);
        lv_list.setOnItemClickListener(this);
        //网络请求
        isRefresh = true;
        // Starts over from page 1 in refresh mode, so the reply replaces whatever dataList holds.
        pageIndex = 1;
        CommandHelper.getPublishPost(aq, this, status, pageSize, pageIndex);
    }

    @Override
    public void onBoardCast(int what, Object... params) {
        //加载界面隐藏
        lay_loading.setVisibility(View.GONE);
        //无网络界面隐藏
        rl_netword_error.setVisibility(View.GONE);
        // Every reply, whether success or error, ends both pull animations, resets the footer and
        // hides the loading and error views before it is handled.
        lv_list.getFooterView().setState(RefreshHintView.STATE_NORMAL);
        lv_list.stopRefresh();
        lv_list.stopLoadMore();

        if (what == CommandHelper.RESULT_SUCCESS) {
            if (params.length > 0) {
                // For a post page, params[1] holds the List of PostModel.
                if (params[0].equals(CommandHelper.PUBLICH_POST_URL)) {
                    if (isRefresh) {
                        StatService.onEvent(context, "id_data_list", "首页", 1);
                        List<PostModel> posts = (List<PostModel>) params[1];
                        if (posts.size() > 0) {
                            lay_no_data.setVisibility(View.GONE);
                            dataList.clear();
                            dataList.addAll(posts);
                            adapter.notifyDataSetChanged();
                            // For example, with pageSize 12 a first page of 5 posts is the last
                            // one, so pulling up to load more is turned off.
                            if (posts.size() < pageSize) {
                                lv_list.setPullLoadEnable(false);
                            }
                        } else {
                            // Rows from an earlier load go, and the no-data view shows.
                            dataList.clear();
                            lay_no_data.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        List<PostModel> posts = (List<PostModel>) params[1];
                        // Advances even when the page is empty, so the next request, if any, skips
                        // past it.
                        pageIndex++;
                        if (posts.size() > 0) {
                            dataList.addAll(posts);
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty extra page ends paging.
                            lv_list.setPullLoadEnable(false);
                            ToastUtil.showShort(getActivity(), R.string.no_more_data);
                        }
                    }
                }
                // Follow, collect and feedback replies carry a message String in params[1], which
                // is shown as a toast.
                if (params[0].equals(CommandHelper.URL_USER_FOLLOW_LABLE)) {
                    String msg = (String) params[1];
                    ToastUtil.showShort(getActivity(), msg);
                }
                if (params[0].equals(CommandHelper.POST_COLLECT_URL)) {
                    String msg = (String) params[1];
                    ToastUtil.showShort(getActivity(), msg);
                }
                if (params[0].equals(CommandHelper.FEEDBACK_URL)) {
                    String msg = (String) params[1];
                    ToastUtil.showShort(getActivity(), msg);
                }
            }
        }
        //加载数据为空
        else if (what == CommandHelper.WHAT_ERROR) {
            // A failed post request stops further load-more attempts until a refresh turns paging
            // back on.
            if (params[0].equals(CommandHelper.PUBLICH_POST_URL)) {
                lv_list.setPullLoadEnable(false);
            }
        }
        //网络异常
        else if (what == CommandHelper.WHAT_NETWORK_ERROR) {
            // The full-screen error view appears only when no rows are shown; otherwise a toast is
            // used so the rows stay visible.
            if (dataList == null || dataList.size() == 0) {
                //显示无网络界面
                rl_netword_error.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(context, getResources().getString(R.string.no_network_connection), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_error_refresh:
                // Retry button on the error view: it shows the loading view and asks for page 1.
                // onBoardCast hides the loading view again when any reply comes back.
                if (NetWorkUtil.isNetworkAvailable(context)) {
                    pageIndex = 1;
                    lay_loading.setVisibility(View.VISIBLE);
                    // 数据请求
                    CommandHelper.getPublishPost(aq, this, status, pageSize, pageIndex);
                } else {
                    Toast.makeText(context, getResources().getString(R.string.about_itmo), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        if (NetWorkUtil.isNetworkAvailable(getActivity())) {
            lv_list.setPullLoadEnable(true);
            isRefresh = true;
            pageIndex = 1;
            CommandHelper.getPublishPost(aq, this, status, pageSize, pageIndex);
        } else {
            // No request is sent on this path, so nothing will reach onBoardCast to stop the
            // animation; it has to be stopped here.
            lv_list.stopRefreshAnimation();
            Toast.makeText(getActivity(), getResources().getString(R.string.no_network_connection), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onLoadMore() {
        if (NetWorkUtil.isNetworkAvailable(getActivity())) {
            isRefresh = false;
            // From pageIndex 1 this requests page 2; pageIndex becomes 2 when that page arrives, so
            // a failed load-more asks for the same page again.
            CommandHelper.getPublishPost(aq, this, status, pageSize, pageIndex + 1);
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_network_connection), Toast.LENGTH_LONG).show();
            // Stops the footer here for the same reason: no reply will arrive to stop it.
            lv_list.stopLoadMore();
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

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int listPosition, long id) {
        switch (parent.getId()) {
            case R.id.xlv_list:
                // The index into dataList comes from the adapter's getItem, cast to int, not from
                // listPosition itself.
                int position = (int) parent.getAdapter().getItem(listPosition);
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("id", dataList.get(position).getPost_id());
                intent.putExtra("title", dataList.get(position).getTitle());
                // Passes the first image, so each post opened this way needs at least one image.
                intent.putExtra("image",dataList.get(position).getImage().get(0));
                getActivity().startActivity(intent);
                StatService.onEvent(context, "id_data_detail", dataList.get(position).getTitle(), 1);
                getActivity().overridePendingTransition(R.anim.fade, R.anim.hold);
                break;
            default:
                break;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 54://显示更多dialog
                    // msg.obj carries the row index as a boxed Integer.
                    position = (int) msg.obj;
                    dialog.show();
                    dialog.setLayout();
                    // After the dialog is shown, its collect and follow items switch to their
                    // cancel forms when the post is already collected or its author is already
                    // followed.
                    if (dataList.get(position).getIs_collect() == 1) {
                        dialog.setCancleCollect();
                    }
                    if (dataList.get(position).getIs_follow() == 1) {
                        dialog.setCancleAttent();
                    }
                    break;
            }
        }
    };

    @Override
    public void attention() {
        // Following needs a logged-in user (BaseApplication.userModel not null). If no user is
        // logged in, the dialog stays open and only a toast appears. The server's message comes
        // back through onBoardCast under URL_USER_FOLLOW_LABLE.
        if (BaseApplication.userModel != null) {
            // getUid is parsed with Integer.valueOf, which throws NumberFormatException for a
            // non-numeric uid.
            CommandHelper.followUser(aq, this, Integer.valueOf(dataList.get(position).getUid()), null);
            dialog.dismiss();
        } else {
            ToastUtil.showShort(getActivity(), R.string.user_not_login);
        }
    }

    @Override
    public void share() {
        dialog.dismiss();
        // The shared link is a fixed base URL followed by the post id.
        ShareUtil.showShare(aq, getActivity(), dataList.get(position).getTitle(), dataList.get(position).getImage().get(0), "http://www.service.example/p/" + dataList.get(position).getPost_id(), "post");
    }

    @Override
    public void collect() {
        // Same login rule as attention; the reply arrives under POST_COLLECT_URL and is shown as a
        // toast.
        if (BaseApplication.userModel != null) {
            CommandHelper.getCollect(aq, this, dataList.get(position).getPost_id(), 1, 0);
            dialog.dismiss();
        } else {
            ToastUtil.showShort(getActivity(), R.string.user_not_login);
        }
    }

    @Override
    public void report1() {
        // Each report item sends feedback with its own type number (1 to 4) for the selected post,
        // needs no login, and gets its reply toast under FEEDBACK_URL.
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
