/*
 * Lets the user pick labels for a post and hands them back to the caller. The chosen list starts
 * as a copy of the incoming "label" extra. Hot labels are requested on start and a name search on
 * demand, and both replies arrive through onBoardCast, which replaces the candidate names and
 * redraws. refreshView rebuilds both flow layouts from labels and names, and each tag toggles its
 * name in labels before redrawing. The finish button returns the current labels with RESULT_OK,
 * while the back button returns no result.
 */
package com.briratec.acg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.briratec.acg.BaseActivity;
import com.briratec.acg.R;
import com.briratec.acg.model.AdvertModel;
import com.briratec.acg.model.LabelModel;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.util.ToastUtil;
import com.briratec.acg.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 发贴选标签：热门标签和按名字搜到的标签，点一下选中或取消，完成时把 label 列表带回
 */
public class SearchLabelActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_search;
    private TextView tv_list;
    private FlowLayout fl_chosen;
    private FlowLayout fl_list;
    private AQuery aq;
    /**
     * Chosen labels in click order. A toggle removes one occurrence if the name is present and
     * otherwise appends it, so clicking never adds a name twice.
     */
    private ArrayList<String> labels;
    /**
     * Candidate names shown in the lower layout. Each hot-label or search reply replaces them
     * wholesale.
     */
    private List<String> names;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_label);
        // initData runs before the views are found, so labels and names already exist when
        // doInitData's refreshView reads them.
        initData();
        doInitFindView();
        doInitData();
    }

    @Override
    protected void initData() {
        aq = new AQuery(this);
        // a copy: the result must not be the caller's own list
        ArrayList<String> given = getIntent().getStringArrayListExtra("label");
        labels = given == null ? new ArrayList<String>() : new ArrayList<>(given);
        names = new ArrayList<>();
    }

    @Override
    public void doInitFindView() {
        et_search = (EditText) findViewById(R.id.et_label_search);
        tv_list = (TextView) findViewById(R.id.tv_label_list);
        fl_chosen = (FlowLayout) findViewById(R.id.fl_label_chosen);
        fl_list = (FlowLayout) findViewById(R.id.fl_label_list);
        ((TextView) findViewById(R.id.ll_title_center)).setText(R.string.add_label);
        findViewById(R.id.ll_title_bar_right).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_title_bar_right).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_title_bar_right)).setText(R.string.label_finish);
        findViewById(R.id.ll_title_bar_left).setOnClickListener(this);
        findViewById(R.id.ll_title_bar_right).setOnClickListener(this);
        findViewById(R.id.btn_label_search).setOnClickListener(this);
    }

    @Override
    public void doInitData() {
        // Draws the incoming labels at once. The candidate area stays empty until the hot-label
        // reply arrives.
        refreshView();
        // Requests hot labels with arguments 1 and 20. The reply comes back to onBoardCast under
        // URL_HOT_LABEL.
        CommandHelper.getHotLabelList(aq, this, 1, 20);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_title_bar_left:
                finish();
                break;
            case R.id.ll_title_bar_right:
                Intent intent = new Intent();
                // Sends back the activity's own list, so the caller gets the labels as toggled
                // here, with cleared ones gone.
                intent.putStringArrayListExtra("label", labels);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.btn_label_search:
                String key = et_search.getText().toString().trim();
                // Empty or whitespace-only input makes no request and only shows the search hint
                // toast.
                if (key.length() > 0) {
                    CommandHelper.getSearchList(aq, this, key, 3, 20, 1);
                } else {
                    ToastUtil.showShort(this, R.string.search_title_hint);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBoardCast(int what, Object... params) {
        // Hot labels arrive as AdvertModel items, so the name comes from getTitle. Search hits
        // arrive as LabelModel and use getTag_name.
        if (what == 1 && params[0].equals(CommandHelper.URL_HOT_LABEL)) {
            names.clear();
            for (AdvertModel model : (List<AdvertModel>) params[1]) {
                names.add(model.getTitle());
            }
            tv_list.setText(R.string.label_hot);
            refreshView();
        } else if (what == 1 && params[0].equals(CommandHelper.SEARCH_TYPE_LIST_URL)) {
            names.clear();
            for (LabelModel model : (List<LabelModel>) params[1]) {
                names.add(model.getTag_name());
            }
            tv_list.setText(R.string.label_result);
            refreshView();
        } else if (what != 1) {
            ToastUtil.showShort(this, R.string.no_network_connection);
        }
    }

    /** 已选的标签点一下取消；列表中的标签点一下选中或取消 */
    private void refreshView() {
        fl_chosen.removeAllViews();
        for (String name : labels) {
            fl_chosen.addView(tagView(name, true));
        }
        fl_list.removeAllViews();
        for (String name : names) {
            // A candidate that is already in labels is drawn selected, so the same name shows
            // highlighted in both layouts.
            fl_list.addView(tagView(name, labels.contains(name)));
        }
    }

    private View tagView(final String name, boolean chosen) {
        // Inflated against fl_list only for its layout parameters, because attach is false. The
        // same view is also placed in fl_chosen.
        View view = LayoutInflater.from(this).inflate(R.layout.item_lable_tag, fl_list, false);
        TextView tvTag = (TextView) view.findViewById(R.id.item_tag);
        tvTag.setText(name);
        if (chosen) {
            tvTag.setBackgroundColor(getResources().getColor(R.color.tag_selected));
            tvTag.setTextColor(getResources().getColor(R.color.white));
        }
        tvTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle: remove returns true only when the name was chosen, so only an unchosen
                // name is appended. Redrawing both layouts keeps the highlights in step. Example:
                // with labels [a], clicking b gives [a, b], then clicking a gives [b].
                if (!labels.remove(name)) {
                    labels.add(name);
                }
                refreshView();
            }
        });
        return view;
    }
}
