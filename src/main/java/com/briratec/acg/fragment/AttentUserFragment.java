/*
 * Lists the users this account follows in a pull-to-refresh XListView, loaded 12 per page from
 * CommandHelper.getFollowUserlist, and opens HomepageActivity for a tapped user. The root view is
 * inflated once in onCreateView and reused. onActivityCreated finds the child views, wires the
 * list and sends the first request. onBoardCast receives each reply, resets the loading and error
 * UI, and then merges the page according to isRefresh. The pull handlers and the retry button set
 * isRefresh and pageIndex before every request, and onBoardCast relies on them to decide between
 * replacing and appending rows.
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
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.baidu.mobstat.StatService;
import com.briratec.acg.BaseFragment;
import com.briratec.acg.R;
import com.briratec.acg.activity.HomepageActivity;
import com.briratec.acg.adapter.AttentionAdapter;
import com.briratec.acg.model.UserInfoModel;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.util.NetWorkUtil;
import com.briratec.acg.util.ToastUtil;
import com.briratec.acg.view.RefreshHintView;
import com.briratec.acg.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class AttentUserFragment extends BaseFragment implements XListView.IXListViewListener, View.OnClickListener, AdapterView.OnItemClickListener {
    private View view;
    private View mRootView;
    private XListView lv_list;
    private RelativeLayout rl_netword_error;
    private RelativeLayout rl_no_data;
    private LinearLayout lay_loading;
    private Context context;
    private AQuery aq;
    /**
     * Shared with the AttentionAdapter, which reads it for rows. onBoardCast mutates this same
     * instance and then notifies the adapter, and onItemClick reads entries by index.
     */
    private List<UserInfoModel> list;
    private AttentionAdapter adapter;
    private TextView tv_netword_error_refresh;
    public static final String CLICK_REFRESH = "click_refresh";
    /**
     * Rows requested per page. A first page shorter than this tells onBoardCast that no further
     * page exists.
     */
    private int pageSize = 12;
    private int pageIndex = 1;
    /**
     * Selects how onBoardCast merges the next reply: true replaces the list with page 1, false
     * appends a further page.
     */
    private boolean isRefresh = true;
    private boolean flag = false;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated once and kept across view recreation. Before it is returned, it is detached
        // from any old parent, since Android rejects adding a child that still has a parent.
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

    private void initData() {
        flag = true;
        // getActivity() is captured in onCreate. The retry handler, onItemClick and every request
        // use this context and the AQuery built on it.
        context = getActivity();
        aq = new AQuery(context);
    }

    @Override
    public void doInitFindView() {
        lv_list = (XListView) mRootView.findViewById(R.id.xlv_list);
        lay_loading = (LinearLayout) mRootView.findViewById(R.id.ll_loading);
        rl_no_data = (RelativeLayout) mRootView.findViewById(R.id.no_data);
        rl_netword_error = (RelativeLayout) mRootView.findViewById(R.id.rl_error);
        tv_netword_error_refresh = (TextView) mRootView.findViewById(R.id.tv_error_refresh);
        tv_netword_error_refresh.setOnClickListener(this);

    }

    @Override
    public void doInitData() {
        lv_list.setPullRefreshEnable(true);
        lv_list.setPullLoadEnable(true);
        lv_list.setXListViewListener(this);
        lv_list.setOnItemClickListener(this);
        list = new ArrayList<>();
        adapter = new AttentionAdapter(getActivity(), list);
        lv_list.setAdapter(adapter);
        // isRefresh starts true, so the reply to this first request fills the list instead of
        // appending to it.
        CommandHelper.getFollowUserlist(aq, this, pageSize, pageIndex);

    }

    @Override
    public void onBoardCast(int what, Object... params) {
        // Runs for every callback, including errors and other URLs, so each reply hides the
        // spinner and error panel and stops both pull animations.
        rl_netword_error.setVisibility(View.GONE);
        lay_loading.setVisibility(View.GONE);
        lv_list.getFooterView().setState(RefreshHintView.STATE_NORMAL);
        lv_list.stopRefresh();
        lv_list.stopLoadMore();
        // Only a success carrying this screen's URL in params[0] is merged, and params[1] is then
        // cast to the page's List of UserInfoModel.
        if (what == CommandHelper.RESULT_SUCCESS && params.length > 0 && params[0].equals(CommandHelper.URL_USER_FOLLOW_USER_LSIT)) {
            if (isRefresh) {
                @SuppressWarnings("unchecked")
                List<UserInfoModel> users = (List<UserInfoModel>) params[1];
                // An empty page 1 leaves the current rows untouched and only shows the no-data
                // panel. A non-empty one replaces them all.
                if (users.size() > 0) {
                    list.clear();
                    list.addAll(users);
                    rl_no_data.setVisibility(View.GONE);
                    // Example: 5 users against pageSize 12 mean this is the only page, so pull-up
                    // is disabled until the next onRefresh.
                    if (users.size() < pageSize) {
                        lv_list.setPullLoadEnable(false);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    rl_no_data.setVisibility(View.VISIBLE);
                }
            } else {
                List<UserInfoModel> users = (List<UserInfoModel>) params[1];
                // A non-empty further page is appended. An empty one means the end was reached, so
                // pull-up is turned off and a no-more-data toast is shown.
                if (users.size() > 0) {
                    list.addAll(users);
                    adapter.notifyDataSetChanged();
                } else {
                    lv_list.setPullLoadEnable(false);
                    ToastUtil.showShort(getActivity(), R.string.no_more_data);
                }
            }
        }
        // Codes 2 and 3 show the retry panel. A further page that failed is asked for again next
        // time.
        if (what == CommandHelper.WHAT_ERROR || what == CommandHelper.WHAT_NETWORK_ERROR) {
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
                // Retry starts over at page 1, whose reply replaces the list, and shows the spinner
                // until onBoardCast hides it.
                if (NetWorkUtil.isNetworkAvailable(context)) {
                    isRefresh = true;
                    pageIndex = 1;
                    lay_loading.setVisibility(View.VISIBLE);
                    CommandHelper.getFollowUserlist(aq, this, pageSize, pageIndex);
                } else {
                    Toast.makeText(context, getResources().getString(R.string.about_itmo), Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        if (NetWorkUtil.isNetworkAvailable(getActivity())) {
            // Pull-up is turned back on because a short or empty earlier page may have disabled
            // it.
            lv_list.setPullLoadEnable(true);
            isRefresh = true;
            pageIndex = 1;
            CommandHelper.getFollowUserlist(aq, this, pageSize, pageIndex);
        } else {
            // No request is sent, so no reply will stop the pull-down animation; it is stopped
            // here.
            lv_list.stopRefreshAnimation();
            Toast.makeText(getActivity(), getResources().getString(R.string.no_network_connection), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onLoadMore() {
        if (NetWorkUtil.isNetworkAvailable(getActivity())) {
            // isRefresh false makes onBoardCast append the reply. pageIndex is incremented before
            // the call, for example from 1 to 2, and an error reply steps it back to 1.
            isRefresh = false;
            CommandHelper.getFollowUserlist(aq, this, pageSize, ++pageIndex);
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_network_connection), Toast.LENGTH_LONG).show();
            // Stops the pull-up animation here because no request was sent and no reply will end
            // it.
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
                // The adapter's getItem result is cast to Integer and used as the index into list,
                // so the adapter must supply an Integer index.
                int position = (Integer) parent.getAdapter().getItem(listPosition);
                Intent intent = new Intent(context, HomepageActivity.class);
                // The user's uid, converted with Integer.valueOf, and nickname are the extras
                // passed to HomepageActivity. The activity is started from the context captured in
                // onCreate.
                intent.putExtra("uid", Integer.valueOf(list.get(position).getUid()));
                intent.putExtra("name", list.get(position).getNickname());
                context.startActivity(intent);
                break;
        }
    }

}
