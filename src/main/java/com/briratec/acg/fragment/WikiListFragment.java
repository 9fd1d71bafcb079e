/*
 * Shows a paged list of posts in an XListView with pull-to-refresh and load-more, plus a per-row
 * "more" dialog for follow, collect, share and report. A row's more button posts a message to
 * handler carrying its index. The handler stores that index in position and shows the dialog with
 * labels that match the post's current state. The dialog callbacks then act on
 * dataList.get(position), and their server answers return to onBoardCast. There each answer is
 * routed by the URL in params[0], and the same row is updated. Apart from the dialog, the
 * lifecycle and paging work as in VideoFragment.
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
import com.briratec.acg.adapter.WikiAdapter;
import com.briratec.acg.model.PostModel;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.util.NetWorkUtil;
import com.briratec.acg.util.ShareUtil;
import com.briratec.acg.util.ToastUtil;
import com.briratec.acg.view.ShowMoreDialog;
import com.briratec.acg.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class WikiListFragment extends BaseFragment implements XListView.IXListViewListener, View.OnClickListener, AdapterView.OnItemClickListener, ShowMoreDialog.OnDialogItemClickListener {

    public static final String CLICK_REFRESH ="click_refresh";
    public static final String TAG = WikiListFragment.class.getSimpleName();

    private AQuery aq;

    /**
     * Shared with the adapter, which is built on this same list, so changes made here show after
     * notifyDataSetChanged.
     */
    private List<PostModel> dataList;

    private View mRootView;

    private XListView lv_list;

    private Context context;

    private WikiAdapter adapter;

    private int pageSize = 12;

    private int pageIndex = 1;

    private LinearLayout lay_loading;

    private RelativeLayout rl_netword_error;

    private TextView tv_netword_error_refresh;

    /**
     * Chooses, when a list answer arrives, between replacing rows (true) and appending a page
     * (false).
     */
    private boolean isRefresh = true;

    private ShowMoreDialog dialog;

    /**
     * Index of the row whose more button was pressed last. The dialog callbacks and the follow and
     * collect answers in onBoardCast all read it, and it is an index, not a post.
     */
    private int position;

    /**
     * Set in onCreate and cleared after the first request. A second doInitData after the view is
     * re-created therefore does not fetch again, and the reused root view keeps its rows.
     */
    private boolean isFirstLoad = false;

    /**
     * Receives messages from the adapter, which gets this handler in doInitData.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // "more" button of a list row; msg.obj holds the row position
                case 54:
                    position = (int) msg.obj;
                    dialog.show();
                    dialog.setLayout();
                    // A value of 1 means the post is already collected, so the dialog offers to
                    // cancel it; the follow labels below follow the same rule with is_follow.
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_recommend_list,
                    null);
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
        isFirstLoad=true;
        context = getActivity();
        aq = new AQuery(context);
        dataList = new ArrayList<>();
        // One dialog is reused for every row, and its item clicks come back to this fragment.
        dialog = new ShowMoreDialog(getActivity());
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDialogItemClickListener(this);
    }

    @Override
    public void doInitFindView() {
        lv_list = (XListView) mRootView.findViewById(R.id.xlv_list);
        lay_loading = (LinearLayout) mRootView.findViewById(R.id.ll_loading);
        rl_netword_error = (RelativeLayout) mRootView.findViewById(R.id.rl_error);
        tv_netword_error_refresh = (TextView) mRootView.findViewById(R.id.tv_error_refresh);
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
        if (isFirstLoad) {
            // Asks for page 1 directly, which matches the starting pageIndex, so the first answer
            // replaces the empty list.
            CommandHelper.getWikiPostList(aq, this, pageSize, 1);
            isFirstLoad = false;
        }
    }

    @Override
    public void onBoardCast(int what, Object... params) {
        lay_loading.setVisibility(View.GONE);
        rl_netword_error.setVisibility(View.GONE);
        // Both list indicators are stopped for every answer, including answers to follow, collect
        // and report requests.
        lv_list.stopRefresh();
        lv_list.stopLoadMore();
        if (what == CommandHelper.RESULT_SUCCESS && params.length > 0) {
            // These checks are separate ifs, each comparing params[0] with a request URL, so only
            // the branch for the matching request runs.
            if (params[0].equals(CommandHelper.WIKI_POST_LIST_URL)) {
                if (isRefresh) {
                    // A statistics event is logged on every successful refresh.
                    StatService.onEvent(context, "id_data_list", "福利专区", 1);
                    List<PostModel> posts = (List<PostModel>) params[1];
                    dataList.clear();
                    dataList.addAll(posts);
                    adapter.notifyDataSetChanged();
                    // getWikiPostList answers with two params, so there is no refresh tag to toast.
                    if (params.length > 3 && params[3] != null) {
                        ToastUtil.newToast(getActivity(), "刷新成功~~", false);
                    }
                } else {
                    List<PostModel> posts = (List<PostModel>) params[1];
                    dataList.addAll(posts);
                    adapter.notifyDataSetChanged();
                    // pageIndex counts pages actually shown, so the next load-more asks for
                    // pageIndex + 1.
                    pageIndex++;
                }
            }
            // A follow answer has the message in params[1] and the action in params[3]; 1 marks
            // the post's author as followed, and any other value as not followed.
            if(params[0].equals(CommandHelper.URL_USER_FOLLOW_LABLE)){
                String msg = (String) params[1];
                Integer action = (Integer) params[3];
                if(action == 1){
                    dataList.get(position).setIs_follow(1);
                }else {
                    dataList.get(position).setIs_follow(0);
                }
                adapter.notifyDataSetChanged();
                ToastUtil.showShort(getActivity(), msg);
            }
            // A collect answer has its action in params[4] instead, with the same meaning of 1.
            if(params[0].equals(CommandHelper.POST_COLLECT_URL)){
                String msg = (String) params[1];
                Integer action =(Integer)params[4];
                if (action == 1){
                    dataList.get(position).setIs_collect(1);
                }else {
                    dataList.get(position).setIs_collect(0);
                }
                adapter.notifyDataSetChanged();
                ToastUtil.showShort(getActivity(), msg);
            }
            if (params[0].equals(CommandHelper.FEEDBACK_URL)) {
                String msg = (String) params[1];
                ToastUtil.showShort(getActivity(), msg);
            }
        }
        // A list error turns load-more off; onRefresh turns it back on.
        if (what == CommandHelper.WHAT_ERROR) {
            if (params[0].equals(CommandHelper.WIKI_POST_LIST_URL)) {
                lv_list.setPullLoadEnable(false);
            }
        }
        // When rows are shown, a network error only raises a toast so the list stays visible; with
        // no rows, the error panel replaces it.
        if (what == CommandHelper.WHAT_NETWORK_ERROR) {
            if (dataList != null && dataList.size() != 0) {
                Toast.makeText(context, getResources().getString(R.string.no_network_connection), Toast.LENGTH_LONG).show();
            } else {
                rl_netword_error.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_error_refresh:
                if (NetWorkUtil.isNetworkAvailable(context)) {
                    pageIndex = 1;
                    lay_loading.setVisibility(View.VISIBLE);
                    CommandHelper.getWikiPostList(aq, this, pageSize, pageIndex);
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
            CommandHelper.getWikiPostList(aq, this, pageSize, pageIndex);
        } else {
            // Offline, no request is sent, so no answer will reach onBoardCast to stop the
            // animation; it is stopped here.
            lv_list.stopRefreshAnimation();
            Toast.makeText(getActivity(), getResources().getString(R.string.no_network_connection), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onLoadMore() {
        if (NetWorkUtil.isNetworkAvailable(getActivity())) {
            isRefresh = false;
            // The page advances only when it arrives, so offline or failed attempts do not skip
            // pages.
            CommandHelper.getWikiPostList(aq, this, pageSize, pageIndex + 1);
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_network_connection), Toast.LENGTH_LONG).show();
            // Same as in onRefresh: without a request, the load-more footer must be stopped here.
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
                // The adapter's item for a row is an Integer index into dataList.
                int position = (int) parent.getAdapter().getItem(listPosition);
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("id", dataList.get(position).getPost_id());
                intent.putExtra("title", dataList.get(position).getTitle());
                // The post's first image goes to the detail page; when it is null, a fixed logo
                // URL is used.
                if (dataList.get(position).getImage().get(0) != null) {
                    intent.putExtra("image", dataList.get(position).getImage().get(0));
                } else {
                    intent.putExtra("image", "http://cdn.app.example/themes/default/styles/images/acg/ic_acg_logo.png");
                }
                getActivity().startActivity(intent);
                StatService.onEvent(context,"id_data_detail",dataList.get(position).getTitle(),1);
                // Called right after startActivity so the fade animation applies to this
                // transition.
                getActivity().overridePendingTransition(R.anim.fade, R.anim.hold);
                break;
        }
    }

    @Override
    public void attention() {
        // A non-null userModel means a user is logged in. Otherwise the login screen is opened
        // with the login request code, and the dialog is closed in both cases.
        if (BaseApplication.userModel != null) {
            // The author's uid is parsed to an Integer; a uid that is not numeric throws
            // NumberFormatException.
            CommandHelper.followUser(aq, this, Integer.valueOf(dataList.get(position).getUid()), null);
            dialog.dismiss();
        } else {
            Intent login_intent = new Intent(getActivity(), LoginActivity.class);
            startActivityForResult(login_intent, UserFragment.RESULT_REQUEST_LOGIN);
            ToastUtil.showShort(getActivity(),R.string.user_not_login);
            dialog.dismiss();
        }
    }

    @Override
    public void share() {
        dialog.dismiss();
        // The share link is built from the post id, and the first image is used as its picture.
        ShareUtil.showShare(aq, getActivity(), dataList.get(position).getTitle(), dataList.get(position).getImage().get(0), "http://www.app.example/p/" + dataList.get(position).getPost_id(), "post");
    }

    @Override
    public void collect() {
        if (BaseApplication.userModel != null) {
            CommandHelper.getCollect(aq, this, dataList.get(position).getPost_id(), 1, 0);
            dialog.dismiss();
        } else {
            Intent login_intent = new Intent(getActivity(), LoginActivity.class);
            startActivityForResult(login_intent, UserFragment.RESULT_REQUEST_LOGIN);
            ToastUtil.showShort(getActivity(),R.string.user_not_login);
            dialog.dismiss();
        }
    }

    @Override
    public void report1() {
        // Each report method sends its own reason code, 1 to 4, for the selected post, and the
        // answer is shown as a toast through the FEEDBACK_URL branch of onBoardCast.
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
