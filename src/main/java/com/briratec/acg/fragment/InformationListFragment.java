/*
 * Shows a paged feed of posts under an advert carousel, with pull-to-refresh, load-more and a
 * per-post menu to follow, collect, share or report. Requests go out through CommandHelper with
 * this fragment as the receiver, and their replies come back through onBoardCast, which routes
 * them by the request key in params[0]. The isRefresh flag, set by onRefresh and onLoadMore,
 * decides whether a post list replaces dataList or extends it. The handler stores the tapped
 * post's index in position, and the dialog callbacks and the follow and collect replies all act on
 * that same index.
 */
package com.briratec.acg.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.briratec.acg.ActivityManager;
import com.briratec.acg.BaseApplication;
import com.briratec.acg.BaseFragment;
import com.briratec.acg.R;
import com.briratec.acg.activity.DetailActivity;
import com.briratec.acg.activity.LoginActivity;
import com.briratec.acg.adapter.WikiAdapter;
import com.briratec.acg.model.AdvertModel;
import com.briratec.acg.model.PostModel;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.util.NetWorkUtil;
import com.briratec.acg.util.ShareUtil;
import com.briratec.acg.util.ToastUtil;
import com.briratec.acg.view.AdvertView;
import com.briratec.acg.view.RefreshHintView;
import com.briratec.acg.view.ShowMoreDialog;
import com.briratec.acg.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class InformationListFragment extends BaseFragment implements XListView.IXListViewListener, View.OnClickListener, android.widget.AdapterView.OnItemClickListener, ShowMoreDialog.OnDialogItemClickListener {

    private AQuery aq;
    private Context context;
    private XListView lv_list;// 热门贴部分
    private LinearLayout lay_loading;
    private RelativeLayout rl_netword_error;
    private View mRootView;
    private View headerView;
    private AdvertView advertview;

    /**
     * The adapter is built on this list instance, so replies clear, fill or extend it in place and
     * then notify the adapter rather than assigning a new list.
     */
    private List<PostModel> dataList;
    private List<AdvertModel> advertList; // 轮播图
    private WikiAdapter adapter;
    private TextView tv_netword_error_refresh;
    /**
     * pageIndex counts from 1. Refresh resets it to 1 and load-more asks for the next page, raising
     * it by one when that page arrives, so with the default 12 the first load-more asks for page 2
     * with a limit of 12.
     */
    private int pageSize = 12, pageIndex = 1;// 每页显示贴子数，默认12；页码数,默认1
    /**
     * Passed as the last getPostList argument for loads the user starts; the first load in
     * doInitData passes null instead.
     */
    public static final String CLICK_REFRESH = "click_refresh";
    /**
     * Starts true so that the first post-list reply is handled as a refresh: it replaces the list
     * and may add the carousel header.
     */
    private boolean isRefresh = true;
    /**
     * Keeps the carousel header from being added to the list more than once when later refreshes
     * bring adverts again.
     */
    private boolean needAddHeader = true;
    private ShowMoreDialog dialog;
    /**
     * Index into dataList of the post whose menu was opened last; it must still point at that post
     * when a follow or collect reply arrives.
     */
    private int position;
    /**
     * Stays true only until the first request, so a recreated view does not fetch page 1 again.
     */
    private boolean isFirstLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is inflated once and reused when the fragment's view is rebuilt, so the
        // list, header and listeners set on it survive.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_recommend_list, null);
        }

        // A reused root may still be attached to its old container, and a view can have only one
        // parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ActivityManager.getInstance().remove(this);
        // Both steps need mRootView from onCreateView, and doInitData needs the views that
        // doInitFindView looks up.
        doInitFindView();
        doInitData();
    }

    private void initData() {
        // onCreate runs after the fragment is attached, so getActivity() is not null here.
        context = getActivity();
        aq = new AQuery(context);
        advertList = new ArrayList<>();
        dataList = new ArrayList<>();
        dialog = new ShowMoreDialog(getActivity());
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDialogItemClickListener(this);
    }

    @Override
    public void doInitFindView() {
        lv_list = (XListView) mRootView.findViewById(R.id.xlv_list);
        lay_loading = (LinearLayout) mRootView.findViewById(R.id.ll_loading);
        rl_netword_error = (RelativeLayout) mRootView
                .findViewById(R.id.rl_error);
        tv_netword_error_refresh = (TextView) mRootView
                .findViewById(R.id.tv_error_refresh);

        // Inflated now but added to the list only once a refresh reply carries adverts.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_header_view, null);
        advertview = (AdvertView) headerView.findViewById(R.id.advertview);

        tv_netword_error_refresh.setOnClickListener(this);
    }

    @Override
    public void doInitData() {
        adapter = new WikiAdapter(context, dataList, handler);
        lv_list.setPullRefreshEnable(true);
        lv_list.setPullLoadEnable(true);
        lv_list.setXListViewListener(this);
        lv_list.setAdapter(adapter);
        lv_list.setOnItemClickListener(this);

        // Until the first reply arrives, the carousel gets the empty advertList.
        advertview.setAdvertList(advertList);
        advertview.setOnAdvertItemClickListener(new AdvertView.OnAdvertItemClickListener() {

            @Override
            public void onClick(View view, int position) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                // The carousel's position indexes advertList directly, unlike list rows, which are
                // shifted by the header.
                intent.putExtra("id", advertList.get(position).getId());
                intent.putExtra("title", advertList.get(position).getTitle());
                intent.putExtra("image", advertList.get(position).getImg());
                getActivity().startActivity(intent);
                StatService.onEvent(context, "id_data_detail", advertList.get(position).getTitle(), 1);
                getActivity().overridePendingTransition(R.anim.fade, R.anim.hold);
            }
        });

        if (isFirstLoad) {
            CommandHelper.getPostList(aq, this, pageSize, 1, null);
            isFirstLoad = false;
        }

        // Any "action_to_top" broadcast the activity receives from now on reaches
        // myBroadcastReceiver until onDestroy unregisters it.
        IntentFilter dynamic_filter = new IntentFilter();
        dynamic_filter.addAction("action_to_top");
        getActivity().registerReceiver(myBroadcastReceiver, dynamic_filter);

    }

    @Override
    public void onBoardCast(int what, Object... params) {
        // Every reply, whatever its result, first hides the loading and error panels and ends any
        // pull-to-refresh or load-more in progress.
        lay_loading.setVisibility(View.GONE);
        rl_netword_error.setVisibility(View.GONE);
        lv_list.getFooterView().setState(RefreshHintView.STATE_NORMAL);
        lv_list.stopRefresh();
        lv_list.stopLoadMore();
        if (what == CommandHelper.RESULT_SUCCESS) { // 处理结果广播
            if (params.length > 0) {
                // Post-list reply: params[1] is the page of posts, params[2] the adverts or null,
                // and a non-null params[3] triggers the success toast.
                if (params[0].equals(CommandHelper.POST_LIST_URL)) {
                    if (isRefresh) { // 刷新时，添加广告栏
                        StatService.onEvent(context, "id_data_list", "首页", 1);
                        List<PostModel> posts = (List<PostModel>) params[1];
                        dataList.clear();
                        dataList.addAll(posts);
                        adapter.notifyDataSetChanged();
                        if (params[3] != null) {
                            ToastUtil.newToast(getActivity(), "刷新成功~~", false);
                        }

                        // When a refresh reply has no adverts, the carousel keeps the ones it
                        // already shows.
                        if (params[2] != null) {
                            List<AdvertModel> adverts = (List<AdvertModel>) params[2];
                            advertList.clear();
                            advertList.addAll(adverts);
                            advertview.setAdvertList(advertList);
                            if (needAddHeader) {
                                needAddHeader = false;
                                // The header is no post, so it is not a row to tap. It shifts list
                                // positions, which is why onItemClick maps them through the adapter.
                                lv_list.addHeaderView(headerView, null, false);
                            }
                        }
                    } else {
                        List<PostModel> posts = (List<PostModel>) params[1];
                        dataList.addAll(posts);
                        adapter.notifyDataSetChanged();
                        // Example: with pageIndex 1, load-more asks for page 2 and this line sets
                        // pageIndex to 2, so the next load-more asks for page 3.
                        pageIndex = pageIndex + 1;
                    }
                }

                // Follow reply: params[3] equal to 1 marks the post at position as followed, and
                // any other value marks it unfollowed; params[1] is the message to toast.
                if (params[0].equals(CommandHelper.URL_USER_FOLLOW_LABLE)) {
                    String msg = (String) params[1];
                    Integer action = (Integer) params[3];
                    if (action == 1) {
                        dataList.get(position).setIs_follow(1);
                    } else {
                        dataList.get(position).setIs_follow(0);
                    }
                    adapter.notifyDataSetChanged();
                    ToastUtil.showShort(getActivity(), msg);
                }

                // Collect reply works like the follow reply, but its action flag is in params[4].
                if (params[0].equals(CommandHelper.POST_COLLECT_URL)) {
                    String msg = (String) params[1];
                    Integer action = (Integer) params[4];
                    if (action == 1) {
                        dataList.get(position).setIs_collect(1);
                    } else {
                        dataList.get(position).setIs_collect(0);
                    }
                    adapter.notifyDataSetChanged();
                    ToastUtil.showShort(getActivity(), msg);
                }

                if (params[0].equals(CommandHelper.FEEDBACK_URL)) {// 反馈
                    String msg = (String) params[1];
                    ToastUtil.showShort(getActivity(), msg);
                }
            }
        }

        // A failed post-list request turns off load-more until onRefresh turns it on again.
        if (what == CommandHelper.WHAT_ERROR
                && params[0].equals(CommandHelper.POST_LIST_URL)) {// 没有更多数据
            lv_list.setPullLoadEnable(false);
        }

        // With nothing on screen the full-page error panel is shown, with its retry button; when
        // posts are already listed, a toast is shown and the list stays.
        if (what == CommandHelper.WHAT_NETWORK_ERROR) {// 网络连接失败
            if (dataList == null || dataList.size() == 0) {
                rl_netword_error.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(
                        context,
                        getResources().getString(
                                R.string.no_network_connection),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_error_refresh:// 网络错误时，重新刷新
                if (NetWorkUtil.isNetworkAvailable(context)) {
                    // Retry starts from page 1 and shows the loading panel, and onBoardCast hides
                    // it again when the reply comes in.
                    pageIndex = 1;
                    lay_loading.setVisibility(View.VISIBLE);
                    CommandHelper.getPostList(aq, this, pageSize, pageIndex, CLICK_REFRESH);
                } else {
                    Toast.makeText(context,
                            getResources().getString(R.string.about_itmo),
                            Toast.LENGTH_LONG).show();
                }
                break;
        }

    }

    @Override
    public void onRefresh() {
        if (NetWorkUtil.isNetworkAvailable(getActivity())) {
            // Re-enables load-more, which an earlier failed list request may have turned off.
            lv_list.setPullLoadEnable(true);
            isRefresh = true;
            pageIndex = 1;
            CommandHelper.getPostList(aq, this, pageSize, pageIndex, CLICK_REFRESH);
        } else {
            // Without a network no request is made, so the refresh header is stopped here, because
            // no reply will arrive to stop it.
            lv_list.stopRefreshAnimation();
            Toast.makeText(getActivity(), getResources().getString(R.string.no_network_connection), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onLoadMore() {
        if (NetWorkUtil.isNetworkAvailable(getActivity())) {
            isRefresh = false;
            // The page is advanced when it arrives, so a failed request asks for it again.
            CommandHelper.getPostList(aq, this, pageSize, pageIndex + 1, CLICK_REFRESH);
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_network_connection), Toast.LENGTH_LONG).show();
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
        // Balances the registerReceiver call in doInitData.
        getActivity().unregisterReceiver(myBroadcastReceiver);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int listPosition, long id) {
        switch (parent.getId()) {
            case R.id.xlv_list:
                // The list position includes the header row, so the adapter's item at that
                // position is used as the index into dataList.
                int position = (int) parent.getAdapter().getItem(listPosition);

                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("id", dataList.get(position).getPost_id());
                intent.putExtra("title", dataList.get(position).getTitle());

                // When the post's first image entry is null, the intent gets a fixed logo image
                // instead.
                if (dataList.get(position).getImage().get(0) != null) {
                    intent.putExtra("image", dataList.get(position).getImage().get(0));
                } else {
                    intent.putExtra("image", "http://acg.animeapp.example/themes/default/styles/images/acg/ic_acg_logo.png");
                }
                getActivity().startActivity(intent);
                StatService.onEvent(context, "id_data_detail", dataList.get(position).getTitle(), 1);
                getActivity().overridePendingTransition(R.anim.fade, R.anim.hold);
                break;
        }
    }

    /**
     * Handles "action_to_top" by turning stack-from-bottom on if it is off and then always turning
     * it off, so the list is laid out again from the top.
     */
    public BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action_to_top")) {
                if (!lv_list.isStackFromBottom()) {
                    lv_list.setStackFromBottom(true);
                }
                lv_list.setStackFromBottom(false);

            }
        }
    };


    /**
     * Receives messages from WikiAdapter; message 54 carries the tapped row's index in msg.obj,
     * stores it in position and opens the menu dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 54:
                    position = (int) msg.obj;
                    dialog.show();
                    dialog.setLayout();
                    // The dialog offers the opposite of the post's current state: uncollect when
                    // it is collected, and unfollow when the author is followed.
                    if (dataList.get(position).getIs_collect() == 1) {
                        dialog.setCancleCollect();
                    } else {
                        dialog.setCollect();
                    }
                    if (dataList.get(position).getIs_follow() == 1) {
                        dialog.setCancleAttent();
                    } else {
                        dialog.setAttent();
                    }
                    break;
            }
        }
    };

    @Override
    public void attention() {
        // 关注
        if (BaseApplication.userModel != null) {
            // Only for a logged-in user; the reply is handled in onBoardCast under
            // URL_USER_FOLLOW_LABLE, which updates the post at the same position.
            CommandHelper.followUser(aq, this, Integer.valueOf(dataList.get(position).getUid()), null);
            dialog.dismiss();
        } else {
            // With no logged-in user, the login screen opens instead and the dialog is closed, so
            // the user must open the menu again afterwards.
            Intent login_intent = new Intent(getActivity(), LoginActivity.class);
            startActivityForResult(login_intent,
                    UserFragment.RESULT_REQUEST_LOGIN);
            ToastUtil.showShort(getActivity(), R.string.user_not_login);
            dialog.dismiss();
        }
    }

    @Override
    public void share() {
        // 分享
        dialog.dismiss();
        // The share uses the post's title and first image and a link built from its post id.
        ShareUtil.showShare(aq, getActivity(), dataList.get(position).getTitle(),
                dataList.get(position).getImage().get(0),
                "http://www.animeapp.example/p/" + dataList.get(position).getPost_id(),
                "post");
    }

    @Override
    public void collect() {
        // 收藏
        if (BaseApplication.userModel != null) {
            // The reply comes back under POST_COLLECT_URL, and onBoardCast updates is_collect on
            // the post at position.
            CommandHelper.getCollect(aq, this, dataList.get(position).getPost_id(), 1, 0);
            dialog.dismiss();
        } else {
            Intent login_intent = new Intent(getActivity(), LoginActivity.class);
            startActivityForResult(login_intent,
                    UserFragment.RESULT_REQUEST_LOGIN);
            ToastUtil.showShort(getActivity(), R.string.user_not_login);
            dialog.dismiss();
        }
    }

    /**
     * The four report callbacks differ only in the number passed first to feedback; each reply is
     * toasted through the FEEDBACK_URL branch of onBoardCast.
     */
    @Override
    public void report1() {
        // 举报
        CommandHelper.feedback(aq, this, 1, "", dataList.get(position).getPost_id(), "");
        dialog.dismiss();
    }

    @Override
    public void report2() {
        // 举报
        CommandHelper.feedback(aq, this, 2, "", dataList.get(position).getPost_id(), "");
        dialog.dismiss();
    }

    @Override
    public void report3() {
        // 举报
        CommandHelper.feedback(aq, this, 3, "", dataList.get(position).getPost_id(), "");
        dialog.dismiss();
    }

    @Override
    public void report4() {
        // 举报
        CommandHelper.feedback(aq, this, 4, "", dataList.get(position).getPost_id(), "");
        dialog.dismiss();
    }
}
