/*
 * Lists the titles the user has and marks the one in use. The getUserTitle reply fills list and
 * titleId. The adapter, an inner class that reads those fields, shows the in-use badge on the row
 * whose id equals titleId. Clicking a row asks to use that title, and a status 1 reply reloads the
 * whole list so the badge moves.
 */
package com.briratec.acg.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.baidu.mobstat.StatService;
import com.briratec.acg.BaseActivity;
import com.briratec.acg.R;
import com.briratec.acg.model.TitleModel;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.util.PhotoUtil;
import com.briratec.acg.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的称号：已获得的称号和正在使用的称号，点击一个称号设为使用
 */
public class UserTitleActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private LinearLayout mImageViewBack;
    private TextView tvCenter;
    private ListView lv_title;
    private AQuery aq;
    /**
     * Shared with TitleAdapter, which reads it directly. It is refilled in place on each load.
     */
    private List<TitleModel> list = new ArrayList<>();
    private TitleAdapter adapter;
    /**
     * Stays 0 until the first reply. Each row's getChenghao_id is compared with it.
     */
    private int titleId;//使用中的称号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_title);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        mImageViewBack = (LinearLayout) findViewById(R.id.ll_title_bar_left);
        tvCenter = (TextView) findViewById(R.id.ll_title_center);
        lv_title = (ListView) findViewById(R.id.lv_title);
        tvCenter.setText(R.string.user_title);
        mImageViewBack.setOnClickListener(this);
        lv_title.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        aq = new AQuery(this);
        adapter = new TitleAdapter(this);
        lv_title.setAdapter(adapter);
        CommandHelper.getUserTitle(aq, this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBoardCast(int what, Object... params) {
        // params[1] holds the titles and params[2] the id in use. Both are replaced before the
        // list redraws.
        if (what == 1 && params.length > 0 && params[0].equals(CommandHelper.URL_USER_TITLE)) {
            list.clear();
            list.addAll((List<TitleModel>) params[1]);
            titleId = (Integer) params[2];
            adapter.notifyDataSetChanged();
        }
        // The server message is toasted either way. Only status 1 triggers a reload, so the badge
        // moves only after the server accepts the change.
        if (what == 1 && params.length > 0 && params[0].equals(CommandHelper.URL_USER_SET_TITLE)) {
            ToastUtil.showShort(this, (String) params[1]);
            if ((Integer) params[2] == 1) {
                CommandHelper.getUserTitle(aq, this);
            }
        }
        if (what == 2 || what == 3) {
            ToastUtil.showShort(this, R.string.no_network_connection);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Sends only the clicked row's id. The badge is not moved here; it waits for the reload
        // that follows a status 1 reply.
        CommandHelper.setUserTitle(aq, this, list.get(position).getChenghao_id());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_title_bar_left) {
            finish();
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

    /**
     * Non-static so it can read the activity's list and titleId. getItem returns the position, not
     * a TitleModel.
     */
    private class TitleAdapter extends BaseAdapter {

        private Context context;

        TitleAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_title, parent, false);
            }
            TitleModel model = list.get(position);
            PhotoUtil.displayImage(model.getImage(), (ImageView) convertView.findViewById(R.id.iv_title));
            ((TextView) convertView.findViewById(R.id.tv_title)).setText(model.getTitle());
            ((TextView) convertView.findViewById(R.id.tv_title_desc)).setText(model.getDesc());
            // Example: with titleId 5, only rows whose id is 5 show the badge. Before any reply
            // titleId is 0, so no row with a non-zero id shows it.
            convertView.findViewById(R.id.tv_title_use).setVisibility(model.getChenghao_id() == titleId ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
