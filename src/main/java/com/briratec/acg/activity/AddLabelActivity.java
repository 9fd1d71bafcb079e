/*
 * Shows the tag list in an XListView with pull-to-refresh and load-more turned off, asking the
 * server once for page 1 of up to NUMS entries. The reply arrives through onBoardCast, which hides
 * the loading view, replaces the list contents and shows the empty view when nothing came back;
 * codes 2 and 3 show the error view, whose refresh button repeats the same request.
 */
package com.briratec.acg.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.baidu.mobstat.StatService;
import com.briratec.acg.BaseActivity;
import com.briratec.acg.R;
import com.briratec.acg.adapter.SpeciesAdapter;
import com.briratec.acg.model.SpeciesModel;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加标签：可关注的标签，逐个关注或取消关注
 */
public class AddLabelActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Page size for the single request; with paging off, entries beyond the first 20 are never
     * fetched.
     */
    private static final int NUMS = 20;

    private LinearLayout mImageViewBack, lay_loading;
    private TextView tvCenter;
    private XListView lv_list;
    private RelativeLayout rl_netword_error, rl_no_data;
    private AQuery aq;
    /**
     * Shared with the adapter, so it is cleared and refilled in place rather than replaced.
     */
    private List<SpeciesModel> list = new ArrayList<>();
    private SpeciesAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_list);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        mImageViewBack = (LinearLayout) findViewById(R.id.ll_title_bar_left);
        tvCenter = (TextView) findViewById(R.id.ll_title_center);
        lv_list = (XListView) findViewById(R.id.xlv_list);
        lay_loading = (LinearLayout) findViewById(R.id.ll_loading);
        rl_netword_error = (RelativeLayout) findViewById(R.id.rl_error);
        rl_no_data = (RelativeLayout) findViewById(R.id.no_data);

        tvCenter.setText(R.string.add_label);
        mImageViewBack.setOnClickListener(this);
        findViewById(R.id.tv_error_refresh).setOnClickListener(this);
        lv_list.setPullRefreshEnable(false);
        lv_list.setPullLoadEnable(false);
    }

    @Override
    protected void initData() {
        aq = new AQuery(this);
        adapter = new SpeciesAdapter(this, list);
        lv_list.setAdapter(adapter);
        CommandHelper.getSpeciesList(aq, this, NUMS, 1);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBoardCast(int what, Object... params) {
        // Every broadcast hides both the loading and the error view, even ones meant for another
        // screen.
        lay_loading.setVisibility(View.GONE);
        rl_netword_error.setVisibility(View.GONE);
        // Success replies carry the request URL in params[0] and the list in params[1]; checking
        // the URL ignores answers to other requests.
        if (what == 1 && params.length > 0 && params[0].equals(CommandHelper.SPECIES_LIST_URL)) {
            list.clear();
            list.addAll((List<SpeciesModel>) params[1]);
            adapter.notifyDataSetChanged();
            // E.g. an empty reply leaves list.size() at 0 and shows the no-data view.
            rl_no_data.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
        }
        if (what == 2 || what == 3) {
            rl_netword_error.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_title_bar_left:
                finish();
                break;
            case R.id.tv_error_refresh:
                // Show the loading view again; the next broadcast hides it.
                lay_loading.setVisibility(View.VISIBLE);
                CommandHelper.getSpeciesList(aq, this, NUMS, 1);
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
}
