/*
 * Lists the posts this account has collected in a pull-to-refresh XListView, loaded 12 per page
 * from CommandHelper.getCollectList, and opens DetailActivity for a tapped post. onCreateView
 * inflates a single root view and reuses it, and onActivityCreated looks up the child views and
 * sends the first request. Replies come back through onBoardCast, which hides the spinner and
 * error panel, stops the pull animations, and merges the rows according to isRefresh. The refresh,
 * load-more and retry handlers set isRefresh and pageIndex before each request. Every
 * getCollectList call passes the same leading argument 1 ahead of the page size and index.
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
import com.briratec.acg.activity.DetailActivity;
import com.briratec.acg.adapter.CollectionAdapter;
import com.briratec.acg.model.PostModel;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.util.NetWorkUtil;
import com.briratec.acg.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class CollectPostFragment extends BaseFragment implements XListView.IXListViewListener, View.OnClickListener, AdapterView.OnItemClickListener {
    private View view;
    private View mRootView;
    private XListView lv_list;
    private RelativeLayout rl_netword_error;
    private RelativeLayout rl_no_data;
    private LinearLayout lay_loading;
    private Context context;
    private AQuery aq;
    /**
     * The CollectionAdapter reads this same instance. onBoardCast changes it in place and then
     * notifies the adapter, and onItemClick looks entries up by index.
     */
    private List<PostModel> list;
    private CollectionAdapter adapter;
    private TextView tv_netword_error_refresh;
    public static final String CLICK_REFRESH = "click_refresh";
    /**
     * Page size sent with every request. A first page shorter than this disables pull-up.
     */
    private int pageSize = 12;
    /**
     * 1-based page last requested. onLoadMore pre-increments it, refresh and retry reset it to 1,
     * and a failed further page decrements it.
     */
    private int pageIndex = 1;
    /**
     * True means the pending reply is page 1 and replaces the list; false means it is a further
     * page and is appended.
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
        // Inflated once, then reused across view recreation. It is detached from any previous
        // parent first, because Android throws when adding a child that already has one.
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
        // doInitData depends on the views found by doInitFindView, so they run in this order. Each
        // onActivityCreated builds a new list and adapter and requests the current pageIndex.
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
        adapter = new CollectionAdapter(getActivity(), list);
        lv_list.setAdapter(adapter);
        // isRefresh starts true, so this first reply replaces the empty list rather than appending
        // to it.
        CommandHelper.getCollectList(aq, this, 1, pageSize, pageIndex);
    }

    @Override
    public void onBoardCast(int what, Object... params) {
        // Unlike the pull animations, the footer hint state is not reset here. The spinner, the
        // error panel and both pull animations are cleared for every reply, whatever its outcome.
        rl_netword_error.setVisibility(View.GONE);
        lay_loading.setVisibility(View.GONE);
        lv_list.stopRefresh();
        lv_list.stopLoadMore();
        // Only a success whose params[0] is the collect-list URL is merged, and params[1] is then
        // cast to the page's List of PostModel.
        if (what == CommandHelper.RESULT_SUCCESS && params.length > 0 && params[0].equals(CommandHelper.COLLECT_LIST_URL)) {
            if (isRefresh) {
                @SuppressWarnings("unchecked")
                List<PostModel> posts = (List<PostModel>) params[1];
                // An empty page 1 keeps the current rows and shows the no-data panel, while a
                // non-empty one replaces all rows.
                if (posts.size() > 0) {
                    list.clear();
                    list.addAll(posts);
                    rl_no_data.setVisibility(View.GONE);
                    // Example: 4 collected posts with pageSize 12 fit on one page, so pull-up is
                    // turned off until onRefresh re-enables it.
                    if (posts.size() < pageSize) {
                        lv_list.setPullLoadEnable(false);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    rl_no_data.setVisibility(View.VISIBLE);
                }
            } else {
                List<PostModel> posts = (List<PostModel>) params[1];
                // A further page is appended as it arrives. Even an empty one is added, with no
                // end-of-list toast, and pull-up stays enabled.
                list.addAll(posts);
                adapter.notifyDataSetChanged();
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
                // Retry restarts at page 1, whose reply replaces the list, and shows the spinner.
                if (NetWorkUtil.isNetworkAvailable(context)) {
                    isRefresh = true;
                    pageIndex = 1;
                    lay_loading.setVisibility(View.VISIBLE);
                    CommandHelper.getCollectList(aq, this, 1, pageSize, pageIndex);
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
            // Pull-up is enabled again because a short first page may have turned it off.
            lv_list.setPullLoadEnable(true);
            isRefresh = true;
            pageIndex = 1;
            CommandHelper.getCollectList(aq, this, 1, pageSize, pageIndex);
        } else {
            // Nothing is requested, so no onBoardCast will stop the pull-down animation; it is
            // stopped here instead.
            lv_list.stopRefreshAnimation();
            Toast.makeText(getActivity(), getResources().getString(R.string.no_network_connection), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onLoadMore() {
        if (NetWorkUtil.isNetworkAvailable(getActivity())) {
            // Example: after page 1 this asks for page 2 with isRefresh false. An error reply sets
            // pageIndex back to 1, so the next pull-up asks for page 2 again.
            isRefresh = false;
            CommandHelper.getCollectList(aq, this, 1, pageSize, ++pageIndex);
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
                // The adapter's getItem result is cast to Integer and used as the list index, so
                // the adapter must supply one.
                int position = (Integer) parent.getAdapter().getItem(listPosition);
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("id", list.get(position).getPost_id());
                intent.putExtra("title", list.get(position).getTitle());
                // The first image goes as the "image" extra when the post has at least one and it
                // is not null; otherwise a fixed default image URL is sent.
                if (list.get(position).getImage().size() > 0 && list.get(position).getImage().get(0) != null)
                    intent.putExtra("image", list.get(position).getImage().get(0));
                else
                    intent.putExtra("image", "http://static.app-host.example/themes/default/styles/images/acg/ic_acg_logo.png");
                getActivity().startActivity(intent);
                // Logs a detail-view event with the post title as its label and a count of 1,
                // after the activity has been started.
                StatService.onEvent(context, "id_data_detail", list.get(position).getTitle(), 1);
                getActivity().overridePendingTransition(R.anim.fade, R.anim.hold);
                break;
        }
    }


}
