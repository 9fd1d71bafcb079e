/*
 * Shows the users this account follows in a pull-to-refresh XListView, loading them 12 at a time
 * from CommandHelper.getFollowTaglist, and opens LableListDetailActivity for a tapped label.
 * onCreate builds the AQuery. onCreateView inflates one root view and reuses it. onActivityCreated
 * then finds the child views and sends the first request. Replies come back through onBoardCast,
 * which first clears the spinner, the error panel and the pull animations, then replaces or
 * appends rows. onRefresh, onLoadMore and the retry button set isRefresh and pageIndex before each
 * request, and onBoardCast reads them to decide how to merge the reply.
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
import com.briratec.acg.model.LabelModel;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.util.NetWorkUtil;
import com.briratec.acg.util.ToastUtil;
import com.briratec.acg.view.RefreshHintView;
import com.briratec.acg.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class AttentLableFragment extends BaseFragment implements XListView.IXListViewListener, View.OnClickListener, AdapterView.OnItemClickListener {
    private View view;
    private View mRootView;
    private XListView lv_list;
    private RelativeLayout rl_netword_error;
    private RelativeLayout lay_no_data;
    private LinearLayout lay_loading;
    private Context context;
    private AQuery aq;
    /**
     * Same instance given to the LableAdapter in doInitData. onBoardCast edits it in place and
     * then notifies the adapter, and onItemClick indexes into it.
     */
    private List<LabelModel> list;
    private LableAdapter adapter;
    private TextView tv_netword_error_refresh;
    public static final String CLICK_REFRESH = "click_refresh";
    private int pageSize = 12;
    /**
     * Page last requested, starting at 1. Refresh and retry reset it to 1, onLoadMore
     * pre-increments it, and a failed further page steps it back.
     */
    private int pageIndex = 1;
    /**
     * True while the pending request is page 1, whose reply replaces the list. False for a further
     * page, whose reply is appended.
     */
    private boolean isRefresh = true;
    private boolean isRefreshs = true;
    private boolean flag = false;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is inflated only once and reused when the view is recreated. It may still
        // be attached to an old container, so it is detached first, because Android will not add a
        // view that already has a parent.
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
        // doInitData uses the views that doInitFindView looks up, so this order is required. Both
        // run on every onActivityCreated, which builds a new list and adapter and requests the
        // current pageIndex.
        doInitFindView();
        doInitData();
    }

    private void initData() {
        flag = true;
        context = getActivity();
        aq = new AQuery(context);
    }

    @Override
    public void doInitFindView() {
        lv_list = (XListView) mRootView.findViewById(R.id.xlv_list);
        lay_loading = (LinearLayout) mRootView.findViewById(R.id.ll_loading);
        lay_no_data = (RelativeLayout) mRootView.findViewById(R.id.no_data);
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
        adapter = new LableAdapter(getActivity(), list);
        lv_list.setAdapter(adapter);
        CommandHelper.getFollowTaglist(aq, this, pageSize, pageIndex);
    }

    @Override
    public void onBoardCast(int what, Object... params) {
        // This reset runs for every callback, whether success, error or another URL, so any reply
        // ends the spinner, the error panel and both pull animations.
        rl_netword_error.setVisibility(View.GONE);
        lay_loading.setVisibility(View.GONE);
        lv_list.getFooterView().setState(RefreshHintView.STATE_NORMAL);
        lv_list.stopRefresh();
        lv_list.stopLoadMore();
        // Only a success tagged with this screen's URL is merged, and params[1] must then be that
        // page's List of LabelModel. A success for any other URL changes nothing beyond the reset
        // above.
        if (what == CommandHelper.RESULT_SUCCESS && params.length > 0 && params[0].equals(CommandHelper.URL_USER_FOLLOW_LABLE_LSIT)) {
            if (isRefresh) {
                @SuppressWarnings("unchecked")
                List<LabelModel> labels = (List<LabelModel>) params[1];
                // Page 1 replaces the list before its size is checked, so an empty reply also
                // empties it. The notify after the if/else redraws the list in both cases.
                list.clear();
                list.addAll(labels);
                if (labels.size() > 0) {
                    list.clear();
                    list.addAll(labels);
                    adapter.notifyDataSetChanged();
                    lay_no_data.setVisibility(View.GONE);
                    // Example: 7 labels with pageSize 12 mean there is no second page, so pull-up
                    // is switched off until onRefresh enables it again.
                    if (labels.size() < pageSize) {
                        lv_list.setPullLoadEnable(false);
                    }
                } else {
                    lay_no_data.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
            } else {
                // A non-empty further page is appended after the current rows. An empty one marks
                // the end, so pull-up is switched off and a no-more-data toast is shown.
                List<LabelModel> labels = (List<LabelModel>) params[1];
                if (labels.size() > 0) {
                    list.addAll(labels);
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
                // Retry restarts at page 1, whose reply replaces the list, and shows the spinner,
                // which the next onBoardCast hides.
                if (NetWorkUtil.isNetworkAvailable(context)) {
                    isRefresh = true;
                    pageIndex = 1;
                    lay_loading.setVisibility(View.VISIBLE);
                    CommandHelper.getFollowTaglist(aq, this, pageSize, pageIndex);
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
            // Pull-up is re-enabled because an earlier short or empty page may have switched it
            // off.
            lv_list.setPullLoadEnable(true);
            isRefresh = true;
            pageIndex = 1;
            CommandHelper.getFollowTaglist(aq, this, pageSize, pageIndex);
        } else {
            // No request goes out, so no onBoardCast will come to stop the pull-down animation; it
            // is stopped here instead.
            lv_list.stopRefreshAnimation();
            Toast.makeText(getActivity(), getResources().getString(R.string.no_network_connection), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onLoadMore() {
        if (NetWorkUtil.isNetworkAvailable(getActivity())) {
            // Example: after page 1, a pull-up sends page 2 with isRefresh false. If that request
            // fails, onBoardCast steps pageIndex back to 1, so the next pull-up asks for page 2
            // again.
            isRefresh = false;
            CommandHelper.getFollowTaglist(aq, this, pageSize, ++pageIndex);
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
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int listPosition, long id) {
        switch (parent.getId()) {
            case R.id.xlv_list:
                // The value from the adapter's getItem is cast to Integer and used as the index
                // into list, so the adapter must return an Integer index for every clickable row.
                int position = (Integer) parent.getAdapter().getItem(listPosition);
                Intent intent = new Intent(getActivity(), LableListDetailActivity.class);
                intent.putExtra("id", list.get(position).getTag_id());
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.fade, R.anim.hold);
                break;
        }
    }


}
