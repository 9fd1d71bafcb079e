/*
 * Shows a user's messages in a list, with a header button that opens MessagePostActivity to post a
 * new one. Pages come from CommandHelper.getHomepageDataList with the uid and type from the
 * arguments. Refresh and load-more arrive as WHAT_FRAGMNT_REFRESH and WHAT_FRAGMNT_LOAD_MORE
 * broadcasts whose params[0] is 3, and each reply is answered with a STOP_REFRESH or
 * STOP_LOAD_MORE broadcast through ActivityManager. The header is added once and stays hidden
 * until the first refresh reply for this type. A successful post brings the user back through
 * onActivityResult, which reloads page 1.
 */
package com.briratec.acg.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.baidu.mobstat.StatService;
import com.briratec.acg.ActivityManager;
import com.briratec.acg.BaseFragment;
import com.briratec.acg.R;
import com.briratec.acg.activity.MessagePostActivity;
import com.briratec.acg.adapter.MessageAdapter;
import com.briratec.acg.download.DownloadConfig;
import com.briratec.acg.model.MessageModel;
import com.briratec.acg.util.AnimationUtils;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.util.NetWorkUtil;
import com.briratec.acg.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class HomepageMessageFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private AQuery aq;
    private View mRootView;

    private LinearLayout lay_loading, lay_no_data;
    private RelativeLayout rl_netword_error;
    private TextView tv_netword_error_refresh, tv_no_data;
    private Context context;
    private MyListView lv_list;
    private List<MessageModel> dataList;
    private MessageAdapter adapter;
    private int uid;
    private int type;
    private String name;
    private View headerView;
    private Button bt_send_message;

    private void initData() {
        // The arguments must hold uid, type and name; name and uid are forwarded to
        // MessagePostActivity.
        uid = getArguments().getInt("uid");
        type = getArguments().getInt("type");
        name = getArguments().getString("name");
        context = this.getActivity();
        aq = new AQuery(context);
        dataList = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable
            ViewGroup container, @Nullable
                                     Bundle savedInstanceState) {
        // The root view is inflated once and reused, and it is detached from any earlier parent
        // before being returned.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_homepage_post_list,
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

    @Override
    public void doInitFindView() {
        lv_list = (MyListView) mRootView.findViewById(R.id.mlv_list);
        lay_loading = (LinearLayout) mRootView.findViewById(R.id.ll_loading);
        lay_no_data = (LinearLayout) mRootView.findViewById(R.id.layout_no_data2);
        tv_no_data = (TextView) mRootView.findViewById(R.id.tv_data);
        rl_netword_error = (RelativeLayout) mRootView
                .findViewById(R.id.rl_error);
        tv_netword_error_refresh = (TextView) mRootView
                .findViewById(R.id.tv_error_refresh);
        tv_netword_error_refresh.setOnClickListener(this);
        // The error view starts hidden until a network error is reported.
        rl_netword_error.setVisibility(View.GONE);

    }

    @Override
    public void doInitData() {
        // The first pass sends the page 1 request and builds the header. Because the header is
        // added only here, a reused list never gets a second one, and it is in place before the
        // adapter is set below.
        if (isFirstLoad) {
            CommandHelper.getHomepageDataList(aq, this, uid, type, pageSize, pageIndex);
            isFirstLoad = false;

            headerView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_header_view2, null);
            bt_send_message = (Button) headerView.findViewById(R.id.bt_send_message);
            // Kept hidden until onBoardCast handles a refresh reply for this type.
            headerView.setVisibility(View.GONE);
            lv_list.addHeaderView(headerView);
            AnimationUtils.addTouchDrak(bt_send_message);
            bt_send_message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), MessagePostActivity.class);
                    intent.putExtra("name", name);
                    intent.putExtra("uid", uid);
                    // The result comes back to onActivityResult under MESSAGE_REQUEST.
                    startActivityForResult(intent, MESSAGE_REQUEST);
                }
            });

        } else {
            // Later passes keep dataList and only broadcast STOP_REFRESH so the listening side's
            // refresh indicator ends.
            ActivityManager.getInstance().boardCast(DownloadConfig.WHAT_FRAGMNT_STOP_REFRESH);
        }
        // The adapter is rebuilt over the same dataList each time, so rows already loaded are
        // kept.
        adapter = new MessageAdapter(context, dataList);
        lv_list.setAdapter(adapter);
        lv_list.setOnItemClickListener(this);


    }

    /**
     * Request code for MessagePostActivity, matched again in onActivityResult.
     */
    private final int MESSAGE_REQUEST = 50;
    private int pageSize = 12;
    private int pageIndex = 1;
    private boolean isRefresh = true;
    private boolean isRefreshs = true;
    private boolean isFirstLoad = true;

    @Override
    public void onBoardCast(int what, Object... params) {
        // Any broadcast reaching this fragment first hides the loading and error views.
        lay_loading.setVisibility(View.GONE);
        rl_netword_error.setVisibility(View.GONE);
        if (what == CommandHelper.RESULT_SUCCESS && params.length > 0) {
            // A success reply for another type returns at once, so none of the checks below run
            // for it.
            if (((Integer) params[0]) != type) return;
            // On a refresh, a non-empty page replaces the rows. An empty page keeps them and shows
            // the text_no_data1 message. Either way the header with the send button becomes
            // visible and STOP_REFRESH is sent.
            if (isRefresh) {
                List<MessageModel> messages = (List<MessageModel>) params[1];
                if (messages.size() > 0) {
                    dataList.clear();
                    dataList.addAll(messages);
                    adapter.notifyDataSetChanged();
                    if (isRefreshs) {
                        isRefreshs = false;
                    }
                    lay_no_data.setVisibility(View.GONE);
                } else {
                    tv_no_data.setText(R.string.text_no_data1);
                    lay_no_data.setVisibility(View.VISIBLE);
                }
                headerView.setVisibility(View.VISIBLE);
                ActivityManager.getInstance().boardCast(DownloadConfig.WHAT_FRAGMNT_STOP_REFRESH);
            } else {
                // On a load-more, the page is appended and STOP_LOAD_MORE is sent.
                dataList.addAll((List<MessageModel>) params[1]);
                adapter.notifyDataSetChanged();
                ActivityManager.getInstance().boardCast(DownloadConfig.WHAT_FRAGMNT_STOP_LOAD_MORE);
            }

        }


        if (what == CommandHelper.WHAT_ERROR && params.length > 0
                && params[0].equals(CommandHelper.POST_LIST_URL)) {

        }
        // With rows on screen only a toast appears; with none, the full error view is shown.
        if (what == CommandHelper.WHAT_NETWORK_ERROR) {
            if (dataList != null && dataList.size() != 0) {
                Toast.makeText(context, getResources().getString(R.string.no_network_connection), Toast.LENGTH_LONG).show();
            } else {
                rl_netword_error.setVisibility(View.VISIBLE);
            }
        }
        // A params[0] of 3 selects this fragment. A refresh restarts at page 1, and a load-more
        // pre-increments pageIndex, for example from 1 to 2.
        if (what == DownloadConfig.WHAT_FRAGMNT_REFRESH
                && params[0].equals(3)) {
            isRefresh = true;
            pageIndex = 1;
            CommandHelper.getHomepageDataList(aq, this, uid, type, pageSize, pageIndex);
        }
        if (what == DownloadConfig.WHAT_FRAGMNT_LOAD_MORE
                && params[0].equals(3)) {
            isRefresh = false;
            CommandHelper.getHomepageDataList(aq, this, uid, type, pageSize, ++pageIndex);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_error_refresh:
                // With a network, page 1 is requested again under the loading view and the error
                // view is hidden; without one, only a toast is shown.
                if (NetWorkUtil.isNetworkAvailable(context)) {
                    pageIndex = 1;
                    lay_loading.setVisibility(View.VISIBLE);
                    rl_netword_error.setVisibility(View.GONE);
                    CommandHelper.getHomepageDataList(aq, this, uid, type, pageSize, pageIndex);
                } else {
                    Toast.makeText(context, getResources().getString(R.string.about_itmo), Toast.LENGTH_LONG).show();
                }
                break;
            default:

                break;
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


            default:

                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, and a result other than RESULT_OK, leave the list as it is.
        switch (requestCode) {
            case MESSAGE_REQUEST:
                // After a message is posted the list is requested again from page 1, whose reply
                // replaces it.
                if (resultCode == FragmentActivity.RESULT_OK) {
                    isRefresh = true;
                    pageIndex = 1;
                    CommandHelper.getHomepageDataList(aq, this, uid, type, pageSize, pageIndex);
                }
                break;

            default:
                break;

        }
    }

}
