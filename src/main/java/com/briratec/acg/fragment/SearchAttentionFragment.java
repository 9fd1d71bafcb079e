/*
 * Searches for users matching the "text" argument, shows them as a paged list and opens a user's
 * homepage on tap. Every request goes through CommandHelper.getSearchList with a fixed type
 * argument of 2 and this fragment as callback. onBoardCast handles only successful
 * SEARCH_TYPE_LIST_URL replies, replacing or appending rows according to isRefresh. A FinshDialog
 * is created and wired to this fragment in onCreate; its callbacks dismiss it or open the task
 * screen.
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
import com.briratec.acg.activity.UserTaskActivity;
import com.briratec.acg.adapter.AttentionAdapter;
import com.briratec.acg.model.UserInfoModel;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.util.NetWorkUtil;
import com.briratec.acg.util.ToastUtil;
import com.briratec.acg.view.FinshDialog;
import com.briratec.acg.view.RefreshHintView;
import com.briratec.acg.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class SearchAttentionFragment extends BaseFragment implements XListView.IXListViewListener, View.OnClickListener, AdapterView.OnItemClickListener, FinshDialog.OnFinishClickListener {
    private View mRootView;
    private Context context;
    private String key;
    private AQuery aq;
    private List<UserInfoModel> list;
    private AttentionAdapter adapter;
    private XListView lv_list;
    private TextView tv_netword_error_refresh;
    private RelativeLayout rl_netword_error;
    private RelativeLayout rl_no_data;
    private LinearLayout lay_loading;
    /**
     * A page shorter than this marks the last one, both on refresh and on load-more.
     */
    private int pageSize = 12;
    /**
     * 1-based. Reset to 1 by view setup, retry and refresh, and advanced only when a load-more
     * page arrives.
     */
    private int pageIndex = 1;
    private boolean isRefresh = true;
    private boolean isRefreshs = true;
    private FinshDialog dialog;
    private boolean flag = false;

    public static SearchAttentionFragment newInstance(String keyword) {
        SearchAttentionFragment newFragment = new SearchAttentionFragment();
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


        // Inflated once and reused. It is detached from any earlier parent first, because a view
        // can have only one parent.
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
     * Runs from onCreate, so the keyword and the AQuery are ready before onActivityCreated sends
     * the first request.
     */
    private void initData() {
        dialog = new FinshDialog(getActivity());
        dialog.setOnFinishClickListener(this);
        dialog.setLayout(true);
        flag = true;
        key = getArguments().getString("text");
        context = getActivity();
        aq = new AQuery(context);


    }

    @Override
    public void doInitFindView() {
        lv_list = (XListView) mRootView.findViewById(R.id.xlv_list);
        lay_loading = (LinearLayout) mRootView.findViewById(R.id.ll_loading);
        rl_netword_error = (RelativeLayout) mRootView.findViewById(R.id.rl_error);
        rl_no_data = (RelativeLayout) mRootView.findViewById(R.id.no_data);
        tv_netword_error_refresh = (TextView) mRootView.findViewById(R.id.tv_error_refresh);
        tv_netword_error_refresh.setOnClickListener(this);
    }

    @Override
    public void doInitData() {
        lv_list.setPullRefreshEnable(true);
        lv_list.setPullLoadEnable(true);
        lv_list.setXListViewListener(this);
        lv_list.setOnItemClickListener(this);
        // The list and adapter are created anew each time the view is created, so earlier
        // results are dropped and page 1 is asked for again.
        list = new ArrayList<UserInfoModel>();
        adapter = new AttentionAdapter(getActivity(), list);
        lv_list.setAdapter(adapter);
        isRefresh = true;
        pageIndex = 1;
        // Initial request: page 1 in refresh mode, so the reply replaces the list.
        CommandHelper.getSearchList(aq, this, key, 2, pageSize, pageIndex);
    }

    /**
     * Every reply first resets the loading and error views and the pull animations. Only a
     * successful search reply changes the list; any other outcome, network errors included, ends
     * there.
     */
    @Override
    public void onBoardCast(int what, Object... params) {
        rl_netword_error.setVisibility(View.GONE);
        lay_loading.setVisibility(View.GONE);
        lv_list.getFooterView().setState(RefreshHintView.STATE_NORMAL);
        lv_list.stopRefresh();
        lv_list.stopLoadMore();

        if (what == CommandHelper.RESULT_SUCCESS) {
            if (params.length > 0) {
                if (params[0].equals(CommandHelper.SEARCH_TYPE_LIST_URL)) {
                    if (isRefresh) {
                        List<UserInfoModel> users = (List<UserInfoModel>) params[1];
                        if (users.size() > 0) {//有数据 继续加载
                            // A refresh replaces the results. An empty refresh drops the old rows
                            // and shows the no-data view.
                            rl_no_data.setVisibility(View.GONE);
                            list.clear();
                            list.addAll(users);
                            if (users.size() < pageSize) {//当有数据但小于一页时
                                lv_list.setPullLoadEnable(false);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            list.clear();
                            adapter.notifyDataSetChanged();
                            rl_no_data.setVisibility(View.VISIBLE);
                        }
                    } else {
                        List<UserInfoModel> users = (List<UserInfoModel>) params[1];
                        pageIndex++;
                        // A page shorter than pageSize is appended and then ends paging. For
                        // example, 7 users are added, load-more is turned off and a no-more-data
                        // toast is shown. An empty page takes this branch too. A full page of 12
                        // is appended and paging stays on.
                        if (users.size() < pageSize) {//当刷新到最后一页，加载完数据后禁止上滑
                            list.addAll(users);
                            adapter.notifyDataSetChanged();
                            lv_list.setPullLoadEnable(false);
                            ToastUtil.showShort(getActivity(), R.string.no_more_data);
                        } else {
                            list.addAll(users);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_error_refresh:
                // Retry from the error view: it shows the loading view and asks for page 1 again,
                // and the loading view is hidden when any reply arrives.
                if (NetWorkUtil.isNetworkAvailable(context)) {
                    pageIndex = 1;
                    lay_loading.setVisibility(View.VISIBLE);
                    // 数据请求
                    CommandHelper.getSearchList(aq, this, key, 2, pageSize, pageIndex);
                } else {
                    Toast.makeText(context, getResources().getString(R.string.about_itmo), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }


    @Override
    public void onRefresh() {
        if (NetWorkUtil.isNetworkAvailable(getActivity())) {
            // Re-enables load-more, which a short page may have turned off, before starting again
            // from page 1.
            lv_list.setPullLoadEnable(true);
            isRefresh = true;
            pageIndex = 1;
            CommandHelper.getSearchList(aq, this, key, 2, pageSize, pageIndex);
        } else {
            // No request is sent here, so no reply will stop the animation; it is stopped
            // directly.
            lv_list.stopRefreshAnimation();
            Toast.makeText(getActivity(), getResources().getString(R.string.no_network_connection), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onLoadMore() {
        if (NetWorkUtil.isNetworkAvailable(getActivity())) {
            isRefresh = false;
            // From page 1 this requests page 2; pageIndex advances when that page arrives, so a
            // failed load-more asks for the same page again.
            CommandHelper.getSearchList(aq, this, key, 2, pageSize, pageIndex + 1);
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_network_connection), Toast.LENGTH_LONG).show();
            // Stops the footer directly, because no reply will come back to do it.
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
                // The row index comes from the adapter's getItem and is then used to read from
                // list.
                int position = (int) parent.getAdapter().getItem(listPosition);
                Intent intent = new Intent(context, HomepageActivity.class);
                // getUid is parsed with Integer.valueOf; a non-numeric uid throws
                // NumberFormatException.
                intent.putExtra("uid", Integer.valueOf(list.get(position).getUid()));
                intent.putExtra("name", list.get(position).getNickname());
                context.startActivity(intent);
                break;
        }
    }

    @Override
    public void cancel() {
        // Dialog callback: it only closes the dialog.
        dialog.dismiss();
    }

    @Override
    public void toTask() {
        // Closes the dialog, then opens the task screen.
        dialog.dismiss();
        startActivity(new Intent(getActivity(), UserTaskActivity.class));
    }

    @Override
    public void grade() {

    }
}
