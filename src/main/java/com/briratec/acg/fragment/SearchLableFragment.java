/*
 * Shows search results as a pull-to-refresh list of labels and opens a label's detail screen when
 * a row is tapped. The search text comes in through newInstance's arguments and is read in
 * onCreate. Once the activity exists, the views are looked up and page 1 is requested through
 * CommandHelper. Every request, whether first load, retry, pull-down refresh or load-more, is
 * answered in onBoardCast. There isRefresh decides whether the shared list is replaced or extended
 * before the adapter is notified, and pageIndex records how far paging has got.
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
import com.briratec.acg.activity.LableListDetailActivity;
import com.briratec.acg.adapter.LableAdapter;
import com.briratec.acg.interfaces.IResponse;
import com.briratec.acg.model.LabelModel;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.util.NetWorkUtil;
import com.briratec.acg.util.ToastUtil;
import com.briratec.acg.view.RefreshHintView;
import com.briratec.acg.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for its own list, retry link and rows, so every callback below works on the
 * same list, adapter and paging fields.
 */
public class SearchLableFragment extends BaseFragment implements IResponse, XListView.IXListViewListener, View.OnClickListener, AdapterView.OnItemClickListener {

    private View mRootView;
    private AQuery aq;

    private XListView lv_list;

    private LinearLayout lay_loading;
    private RelativeLayout rl_netword_error;
    private TextView tv_netword_error_refresh;
    private RelativeLayout rl_no_data;
    private View view;
    private List<LabelModel> list;
    private Context context;
    private LableAdapter adapter;
    /**
     * Rows per page, sent with every request; a page with fewer rows than this is taken as the
     * last one, so for example 7 rows ends paging.
     */
    private int pageSize = 12;
    /**
     * Number of the last page merged into list; load-more asks for pageIndex + 1.
     */
    private int pageIndex = 1;
    /**
     * Set by the request methods so onBoardCast knows whether the response replaces list (true) or
     * is appended to it (false).
     */
    private boolean isRefresh = true;
    private boolean isRefreshs = true;
    /**
     * Search text from the "text" argument, sent with every request.
     */
    private String key;

    private boolean flag = false;

    /**
     * Stores the search text under "text", where initData reads it; a fragment made any other way
     * has null arguments and onCreate throws when reading them.
     */
    public static SearchLableFragment newInstance(String key) {
        SearchLableFragment fragment = new SearchLableFragment();
        Bundle bundle = new Bundle();
        bundle.putString("text", key);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated only once and kept, so later calls hand back the same view objects.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_recommend_list, null);
        }
        // A View can have only one parent, so the cached root is detached from the container it
        // was last added to before being returned again.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has set mRootView, which both methods need; each pass builds a
        // new list and adapter and loads page 1 again.
        doInitFindView();
        doInitData();
    }


    private void initData() {
        flag = true;
        key = getArguments().getString("text");
        // The fragment is attached by onCreate, so context and aq are ready for every later
        // request.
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
        // The retry link on the network-error view is handled in onClick.
        tv_netword_error_refresh.setOnClickListener(this);
    }

    @Override
    public void doInitData() {
        // Load-more starts enabled; onBoardCast turns it off when a page comes back short.
        lv_list.setPullRefreshEnable(true);
        lv_list.setPullLoadEnable(true);
        lv_list.setXListViewListener(this);
        lv_list.setOnItemClickListener(this);

        list = new ArrayList<>();
        adapter = new LableAdapter(getActivity(), list);
        lv_list.setAdapter(adapter);
        // Keep these arguments in step with onClick and onRefresh. The post fragment makes the
        // same call with 1 in place of 3. A re-created view starts again at page 1.
        isRefresh = true;
        pageIndex = 1;
        CommandHelper.getSearchList(aq, this, key, 3, pageSize, pageIndex);
    }

    @Override
    public void onBoardCast(int what, Object... params) {

        // These steps run for every callback, success or failure, so the spinners and loading view
        // are always ended; on failure nothing else changes and the rows already shown stay.
        rl_netword_error.setVisibility(View.GONE);
        lay_loading.setVisibility(View.GONE);
        lv_list.getFooterView().setState(RefreshHintView.STATE_NORMAL);
        lv_list.stopRefresh();
        lv_list.stopLoadMore();
        if (what == CommandHelper.RESULT_SUCCESS && params.length > 0) {
            // params[0] names the request that answered and params[1] holds the parsed rows.
            if (params[0].equals(CommandHelper.SEARCH_TYPE_LIST_URL)) {
                // A refresh replaces the contents, and a load-more appends. A refresh that returns
                // nothing drops the old rows and shows the empty view.
                if (isRefresh) {
                    List<LabelModel> labels = (List<LabelModel>) params[1];
                    if (labels.size() > 0) {
                        rl_no_data.setVisibility(View.GONE);
                        list.clear();
                        list.addAll(labels);
                        // With 12 rows per page, a first page of 12 leaves load-more on, while 7
                        // rows means there is nothing more to fetch.
                        if (labels.size() < pageSize) {
                            lv_list.setPullLoadEnable(false);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        list.clear();
                        adapter.notifyDataSetChanged();
                        rl_no_data.setVisibility(View.VISIBLE);
                    }
                } else {
                    List<LabelModel> labels = (List<LabelModel>) params[1];
                    // Load-more asked for pageIndex + 1, so this makes pageIndex match the page
                    // just appended, for example 1 to 2.
                    pageIndex++;
                    // A short page, such as 5 of 12, is the last one: load-more is switched off
                    // and a toast says so. An empty page takes this branch too.
                    if (labels.size() < pageSize) {
                        list.addAll(labels);
                        adapter.notifyDataSetChanged();
                        lv_list.setPullLoadEnable(false);
                        ToastUtil.showShort(getActivity(), R.string.no_more_data);
                    } else {
                        list.addAll(labels);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_error_refresh:

                // Restarts from page 1 and shows the loading view, which onBoardCast hides when
                // the response comes.
                if (NetWorkUtil.isNetworkAvailable(context)) {
                    pageIndex = 1;
                    lay_loading.setVisibility(View.VISIBLE);
                    CommandHelper.getSearchList(aq, this, key, 3, pageSize, pageIndex);
                } else {
                    Toast.makeText(context, getResources().getString(R.string.about_itmo), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }


    @Override
    public void onRefresh() {
        if (NetWorkUtil.isNetworkAvailable(getActivity())) {
            // A short page may have switched load-more off; a refresh starts paging over, so it is
            // turned back on.
            lv_list.setPullLoadEnable(true);
            isRefresh = true;
            pageIndex = 1;
            CommandHelper.getSearchList(aq, this, key, 3, pageSize, pageIndex);
        } else {
            // No request is sent, so nothing else would end the pull-down animation.
            lv_list.stopRefreshAnimation();
            Toast.makeText(getActivity(), getResources()
                    .getString(R.string.no_network_connection),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onLoadMore() {
        if (NetWorkUtil.isNetworkAvailable(getActivity())) {
            isRefresh = false;
            // This asks for the next page, for example page 2 after page 1. pageIndex is only
            // advanced when that page arrives, so a failed load-more asks for it again.
            CommandHelper.getSearchList(aq, this, key, 3, pageSize, pageIndex + 1);
        } else {
            Toast.makeText(getActivity(), getResources()
                    .getString(R.string.no_network_connection),
                    Toast.LENGTH_LONG).show();
            // Stopped here because no response will come to stop it in onBoardCast.
            lv_list.stopLoadMore();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with StatService.onPause so the time this fragment is shown gets reported.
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
                // The row is mapped to an index through the adapter's getItem, whose value must be
                // an Integer for this cast; that index is then used to read list.
                int position = (int) parent.getAdapter().getItem(listPosition);
                Intent intent = new Intent(getActivity(), LableListDetailActivity.class);
                // The detail screen receives only the label's tag id, under "id".
                intent.putExtra("id", list.get(position).getTag_id());
                getActivity().startActivity(intent);
                // Swaps the default transition for the fade and hold animations; it has to follow
                // startActivity to take effect.
                getActivity().overridePendingTransition(R.anim.fade, R.anim.hold);
                break;
        }
    }
}
