/*
 * Shows the user's daily and new-user tasks and the sign-in state. A single
 * CommandHelper.getTaskList call serves both purposes: initData passes 0 and the sign button
 * passes 1. The reply comes back to onBoardCast, which tells the two kinds apart by params[1]. A
 * successful sign-in reply triggers a reload. A list reply refills dailyList and newList in place,
 * so the two TaskAdapters, which hold those same lists, redraw on notifyDataSetChanged.
 */
package com.briratec.acg.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.baidu.mobstat.StatService;
import com.briratec.acg.BaseActivity;
import com.briratec.acg.R;
import com.briratec.acg.model.TaskModel;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的任务：每日任务、新手任务和每日签到
 */
public class UserTaskActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mImageViewBack;
    private TextView tvCenter, tv_sign_num;
    private Button bt_sign;
    private ListView lv_daily, lv_new;
    private AQuery aq;
    /**
     * Filled in place and never reassigned, because the adapters keep these references.
     */
    private List<TaskModel> dailyList = new ArrayList<>();
    private List<TaskModel> newList = new ArrayList<>();
    private TaskAdapter dailyAdapter, newAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_task);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        mImageViewBack = (LinearLayout) findViewById(R.id.ll_title_bar_left);
        tvCenter = (TextView) findViewById(R.id.ll_title_center);
        tv_sign_num = (TextView) findViewById(R.id.tv_sign_num);
        bt_sign = (Button) findViewById(R.id.bt_sign);
        lv_daily = (ListView) findViewById(R.id.lv_task_daily);
        lv_new = (ListView) findViewById(R.id.lv_task_new);

        tvCenter.setText(R.string.user_task);
        mImageViewBack.setOnClickListener(this);
        bt_sign.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        aq = new AQuery(this);
        dailyAdapter = new TaskAdapter(this, dailyList);
        newAdapter = new TaskAdapter(this, newList);
        lv_daily.setAdapter(dailyAdapter);
        lv_new.setAdapter(newAdapter);
        // 0 asks for the lists, while the sign button sends 1 through the same call.
        CommandHelper.getTaskList(aq, this, 0);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBoardCast(int what, Object... params) {
        // params: [1] 是否签到请求, [2] msg, [3] status, [4] 签到天数; 任务列表另有 [5] 每日任务, [6] 新手任务
        if (what == 1 && params.length > 0 && params[0].equals(CommandHelper.URL_TASK_LIST)) {
            // Read before branching because both kinds of reply carry the status at [3].
            int status = (Integer) params[3];
            // A 1 here marks the reply to a sign-in request. Only its message is shown, and status
            // 1 reloads the lists so the day count and button text update.
            if ((Integer) params[1] == 1) {
                ToastUtil.showShort(this, (String) params[2]);
                if (status == 1) {
                    CommandHelper.getTaskList(aq, this, 0);
                }
            } else {
                tv_sign_num.setText(getString(R.string.task_sign_num, (Integer) params[4]));
                // Status 1 shows the task_signed text; any other status shows task_sign.
                bt_sign.setText(status == 1 ? R.string.task_signed : R.string.task_sign);
                // clear plus addAll keeps the list objects the adapters hold. Assigning new lists
                // would leave the adapters drawing the old ones.
                dailyList.clear();
                dailyList.addAll((List<TaskModel>) params[5]);
                newList.clear();
                newList.addAll((List<TaskModel>) params[6]);
                dailyAdapter.notifyDataSetChanged();
                newAdapter.notifyDataSetChanged();
            }
        }
        // Codes 2 and 3 show the no-network toast for either request, and the lists keep their
        // previous contents.
        if (what == 2 || what == 3) {
            ToastUtil.showShort(this, R.string.no_network_connection);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_title_bar_left:
                finish();
                break;
            case R.id.bt_sign:
                CommandHelper.getTaskList(aq, this, 1);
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

    /**
     * 任务列表：名称、经验和完成状态
     */
    private static class TaskAdapter extends BaseAdapter {

        private Context context;
        /**
         * The activity's own list, so changes made there show up after notifyDataSetChanged.
         */
        private List<TaskModel> list;

        TaskAdapter(Context context, List<TaskModel> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the TaskModel, so code that needs the model must index the
            // list itself.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row. Every field is set again below, so nothing carries over from
            // the row's previous task.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_task, parent, false);
            }
            TaskModel model = list.get(position);
            TextView state = (TextView) convertView.findViewById(R.id.tv_task_state);
            ((TextView) convertView.findViewById(R.id.tv_task_title)).setText(model.getTask_title());
            ((TextView) convertView.findViewById(R.id.tv_task_exp)).setText(context.getString(R.string.finish_exp, model.getTask_exp()));
            // Status 1 shows done in grey; any other status shows undone in orange.
            state.setText(model.getStatus() == 1 ? R.string.task_done : R.string.task_undone);
            state.setTextColor(context.getResources().getColor(model.getStatus() == 1 ? R.color.gray : R.color.orange));
            return convertView;
        }
    }
}
