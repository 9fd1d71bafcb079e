/*
 * Shows post search results as a pull-to-refresh list and lets the user open a post or act on it
 * from an options dialog: follow the user in the post's uid, collect it, share it or report it.
 * Paging works like the label search: the request methods set isRefresh and pageIndex, and
 * onBoardCast replaces or extends list from the response. The adapter sends message 54 through
 * handler with a row index, which is stored in position. The dialog callbacks then act on
 * list.get(position), and the follow and collect responses update that same row and refresh the
 * adapter.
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
import com.briratec.acg.activity.LoginActivity;
import com.briratec.acg.activity.UserTaskActivity;
import com.briratec.acg.adapter.SearchPostAdapter;
import com.briratec.acg.model.PostModel;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.util.NetWorkUtil;
import com.briratec.acg.util.ShareUtil;
import com.briratec.acg.util.ToastUtil;
import com.briratec.acg.view.FinshDialog;
import com.briratec.acg.view.RefreshHintView;
import com.briratec.acg.view.ShowMoreDialog;
import com.briratec.acg.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to its list, retry link, options dialog and finish dialog, so all these callbacks share
 * list and position.
 */
public class SearchPostFragment extends BaseFragment implements XListView.IXListViewListener, View.OnClickListener, AdapterView.OnItemClickListener, ShowMoreDialog.OnDialogItemClickListener, FinshDialog.OnFinishClickListener {

    private View mRootView;
    private AQuery aq;

    private XListView lv_list;

    private LinearLayout lay_loading;
    private RelativeLayout rl_netword_error;
    private TextView tv_netword_error_refresh;
    private RelativeLayout rl_no_data;
    private View view;
    private List<PostModel> list;
    private Context context;
    private SearchPostAdapter adapter;
    /**
     * Rows per page; a page shorter than this, for example 4 of 12, is treated as the last.
     */
    private int pageSize = 12;
    private int pageIndex = 1;
    private boolean isRefresh = true;
    private boolean isRefreshs = true;
    private String key;
    /**
     * Options dialog for one post, built once in initData and reused for every row.
     */
    private ShowMoreDialog dialog;
    /**
     * Index in list of the post whose options dialog was opened last; set only by the handler and
     * read by the dialog callbacks and by the follow and collect responses.
     */
    private int position;
    private FinshDialog finishDialog;

    private boolean flag = false;


    public static SearchPostFragment newInstance(String key) {
        SearchPostFragment fragment = new SearchPostFragment();
        Bundle bundle = new Bundle();
        bundle.putString("text", key);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Created with the no-argument constructor, so it handles messages on the looper of the thread
     * that creates the fragment; the adapter receives it in doInitData.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent by the adapter with the item position; opens the options dialog for that post
                case 54:
                    // The index is kept in the field so that the dialog buttons pressed later know
                    // which post they act on.
                    position = (int) msg.obj;
                    dialog.show();
                    dialog.setLayout();
                    // The dialog offers the opposite of the current state: a collected post (1)
                    // gets the cancel option, and any other value gets collect. Follow is handled
                    // the same way below.
                    if (list.get(position).getIs_collect() == 1) {
                        dialog.setCancleCollect();
                    } else {
                        dialog.setCollect();
                    }

                    if (list.get(position).getIs_follow() == 1) {
                        dialog.setCancleAttent();
                    } else {
                        dialog.setAttent();
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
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


        // Both dialogs are built in onCreate, before any view exists, so the handler and the
        // callbacks can use them later.
        finishDialog = new FinshDialog(getActivity());
        finishDialog.setOnFinishClickListener(this);
        finishDialog.setLayout(true);

        flag = true;
        key = getArguments().getString("text");
        context = getActivity();
        aq = new AQuery(context);
        // Closing on an outside touch needs no callback here, because position is only read when a
        // button is pressed.
        dialog = new ShowMoreDialog(getActivity());
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDialogItemClickListener(this);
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

        list = new ArrayList<>();
        adapter = new SearchPostAdapter(getActivity(), list, handler);
        lv_list.setAdapter(adapter);
        // A re-created view starts again at page 1.
        isRefresh = true;
        pageIndex = 1;
        // The same arguments are used by onClick and onRefresh, so a change to the search type has
        // to be made in all three.
        CommandHelper.getSearchList(aq, this, key, 1, pageSize, pageIndex);
    }

    @Override
    public void onBoardCast(int what, Object... params) {

        // Runs for every response, including follow, collect and feedback, so those also end any
        // running refresh or load-more animation.
        rl_netword_error.setVisibility(View.GONE);
        lay_loading.setVisibility(View.GONE);
        lv_list.getFooterView().setState(RefreshHintView.STATE_NORMAL);
        lv_list.stopRefresh();
        lv_list.stopLoadMore();
        if (what == CommandHelper.RESULT_SUCCESS && params.length > 0) {
            if (params[0].equals(CommandHelper.SEARCH_TYPE_LIST_URL)) {
                if (isRefresh) {
                    List<PostModel> posts = (List<PostModel>) params[1];
                    if (posts.size() > 0) {
                        rl_no_data.setVisibility(View.GONE);
                        list.clear();
                        list.addAll(posts);
                        // A first page of 12 posts leaves load-more on; 4 posts switch it off.
                        if (posts.size() < pageSize) {
                            lv_list.setPullLoadEnable(false);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        list.clear();
                        adapter.notifyDataSetChanged();
                        rl_no_data.setVisibility(View.VISIBLE);
                    }
                } else {
                    List<PostModel> posts = (List<PostModel>) params[1];
                    // Counts the page just appended, so the next load-more asks for the one after
                    // it.
                    pageIndex++;
                    if (posts.size() < pageSize) {
                        list.addAll(posts);
                        adapter.notifyDataSetChanged();
                        lv_list.setPullLoadEnable(false);
                        ToastUtil.showShort(getActivity(), R.string.no_more_data);
                    } else {
                        list.addAll(posts);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            // These branches do not look at isRefresh; each shows the server message from
            // params[1] and, for follow and collect, changes only the row at position.
            if (params[0].equals(CommandHelper.URL_USER_FOLLOW_LABLE)) {
                String msg = (String) params[1];
                // params[3] is the follow action: 1 sets is_follow to 1, and any other value sets
                // it to 0.
                Integer action = (Integer) params[3];
                if (action == 1) {
                    list.get(position).setIs_follow(1);
                } else {
                    list.get(position).setIs_follow(0);
                }
                // The row changed is the one at the index position holds when this response
                // arrives.
                adapter.notifyDataSetChanged();
                ToastUtil.showShort(getActivity(), msg);
            }

            if (params[0].equals(CommandHelper.POST_COLLECT_URL)) {
                String msg = (String) params[1];
                // For collect the action is in params[4], with the same rule: 1 means collected,
                // anything else not.
                Integer action = (Integer) params[4];
                if (action == 1) {
                    list.get(position).setIs_collect(1);
                } else {
                    list.get(position).setIs_collect(0);
                }
                adapter.notifyDataSetChanged();
                ToastUtil.showShort(getActivity(), msg);
            }

            // Feedback responses from the report buttons only show the server message.
            if (params[0].equals(CommandHelper.FEEDBACK_URL)) {
                String msg = (String) params[1];
                ToastUtil.showShort(getActivity(), msg);
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_error_refresh:

                // Restarts at page 1 and shows the loading view; onBoardCast hides it again.
                if (NetWorkUtil.isNetworkAvailable(context)) {
                    pageIndex = 1;
                    lay_loading.setVisibility(View.VISIBLE);
                    CommandHelper.getSearchList(aq, this, key, 1, pageSize, pageIndex);
                } else {
                    Toast.makeText(context, getResources().getString(R.string.about_itmo), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        if (NetWorkUtil.isNetworkAvailable(getActivity())) {
            // Re-enabled because a short page may have switched it off; a refresh starts paging
            // over.
            lv_list.setPullLoadEnable(true);
            isRefresh = true;
            pageIndex = 1;
            CommandHelper.getSearchList(aq, this, key, 1, pageSize, pageIndex);
        } else {
            // No request goes out, so the animation is stopped here; otherwise nothing would end
            // it.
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
            // pageIndex advances when the page arrives, so a failed load-more asks for it again.
            CommandHelper.getSearchList(aq, this, key, 1, pageSize, pageIndex + 1);
        } else {
            Toast.makeText(getActivity(), getResources()
                    .getString(R.string.no_network_connection),
                    Toast.LENGTH_LONG).show();
            // Stopped here for the same reason as in onRefresh: no response will arrive.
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
                // This local position shadows the field, so opening a post does not change the
                // dialog's target. The index comes from the adapter's getItem, which must return
                // an Integer.
                int position = (int) parent.getAdapter().getItem(listPosition);
                Intent intent = new Intent(getActivity(), DetailActivity.class);

                intent.putExtra("id", list.get(position).getPost_id());
                intent.putExtra("title", list.get(position).getTitle());
                // A null first image is replaced by a fixed default logo address, so the detail
                // screen always gets an "image" value.
                if (list.get(position).getImage().get(0) != null) {
                    intent.putExtra("image", list.get(position).getImage().get(0));
                } else {
                    intent.putExtra("image", "http://cdn.example/themes/default/styles/images/acg/ic_acg_logo.png");
                }
                getActivity().startActivity(intent);
                // Logs a detail-view event to StatService with the post title as its label and a
                // count of 1.
                StatService.onEvent(context, "id_data_detail", list.get(position).getTitle(), 1);

                // Swaps the default transition for the fade and hold animations; it must follow
                // startActivity to apply.
                getActivity().overridePendingTransition(R.anim.fade, R.anim.hold);
                break;
        }
    }

    @Override
    public void attention() {

        // A null BaseApplication.userModel means nobody is logged in; then the login screen opens
        // for a result, and the user has to choose follow again afterwards.
        if (BaseApplication.userModel != null) {
            // The reply is handled in the URL_USER_FOLLOW_LABLE branch of onBoardCast, which sets
            // is_follow on the row at position.
            CommandHelper.followUser(aq, this, Integer.valueOf(list.get(position).getUid()), null);
            dialog.dismiss();
        } else {
            Intent login_intent = new Intent(getActivity(), LoginActivity.class);
            startActivityForResult(login_intent, UserFragment.RESULT_REQUEST_LOGIN);
            ToastUtil.showShort(getActivity(), R.string.user_not_login);
            dialog.dismiss();
        }


    }

    @Override
    public void share() {
        dialog.dismiss();
        // Shares the selected post's title, first image and a link built from its post id, with
        // the kind "post".
        ShareUtil.showShare(aq, getActivity(), list.get(position).getTitle(), list.get(position).getImage().get(0), "http://www.share.example/p/" + list.get(position).getPost_id(), "post");
    }

    @Override
    public void collect() {
        if (BaseApplication.userModel != null) {
            // The reply is handled in the POST_COLLECT_URL branch of onBoardCast, which sets
            // is_collect from the returned action.
            CommandHelper.getCollect(aq, this, list.get(position).getPost_id(), 1, 0);
            dialog.dismiss();
        } else {
            Intent login_intent = new Intent(getActivity(), LoginActivity.class);
            startActivityForResult(login_intent, UserFragment.RESULT_REQUEST_LOGIN);
            ToastUtil.showShort(getActivity(), R.string.user_not_login);
            dialog.dismiss();
        }
    }

    @Override
    public void report1() {
        // Each report button sends feedback for the selected post with its own number, 1 to 4
        // across these four methods; the server message is shown through the FEEDBACK_URL branch.
        // Unlike follow and collect, no login check is made first.
        CommandHelper.feedback(aq, this, 1, "", list.get(position).getPost_id(), "");
        dialog.dismiss();
    }

    @Override
    public void report2() {
        CommandHelper.feedback(aq, this, 2, "", list.get(position).getPost_id(), "");
        dialog.dismiss();
    }

    @Override
    public void report3() {
        CommandHelper.feedback(aq, this, 3, "", list.get(position).getPost_id(), "");
        dialog.dismiss();
    }

    @Override
    public void report4() {
        CommandHelper.feedback(aq, this, 4, "", list.get(position).getPost_id(), "");
        dialog.dismiss();
    }


    @Override
    public void cancel() {
        // Closes the finish dialog and does nothing else.
        finishDialog.dismiss();
    }

    @Override
    public void toTask() {
        // The dialog is dismissed before UserTaskActivity starts, so it is not still open on
        // return.
        finishDialog.dismiss();
        startActivity(new Intent(getActivity(), UserTaskActivity.class));
    }

    /**
     * The finish dialog's grade button has no effect in this fragment.
     */
    @Override
    public void grade() {

    }
}
