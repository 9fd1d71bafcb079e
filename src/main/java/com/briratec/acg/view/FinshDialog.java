package com.briratec.acg.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.briratec.acg.R;

/**
 * Tells the user a task is done and how much experience it gave, with a button to close, one to
 * open the task centre and one to see the user's grade; setLayout picks the second or the third.
 */
public class FinshDialog extends Dialog implements View.OnClickListener {

    public interface OnFinishClickListener {
        void cancel();

        void toTask();

        void grade();
    }

    private OnFinishClickListener listener;
    private TextView tv_msg;
    private TextView tv_exp;
    private View bt_task;
    private View bt_grade;

    public FinshDialog(Context context) {
        super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        setContentView(R.layout.dialog_finish);
        tv_msg = (TextView) findViewById(R.id.tv_finish_msg);
        tv_exp = (TextView) findViewById(R.id.tv_finish_exp);
        bt_task = findViewById(R.id.bt_finish_task);
        bt_grade = findViewById(R.id.bt_finish_grade);
        findViewById(R.id.bt_finish_cancel).setOnClickListener(this);
        bt_task.setOnClickListener(this);
        bt_grade.setOnClickListener(this);
    }

    public void setOnFinishClickListener(OnFinishClickListener listener) {
        this.listener = listener;
    }

    /** true: the task-centre button shows; false: the grade button shows. */
    public void setLayout(boolean toTask) {
        bt_task.setVisibility(toTask ? View.VISIBLE : View.GONE);
        bt_grade.setVisibility(toTask ? View.GONE : View.VISIBLE);
    }

    public void setTextView(String msg, String exp) {
        tv_msg.setText(msg);
        tv_exp.setText(getContext().getString(R.string.finish_exp, exp));
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.bt_finish_cancel:
                listener.cancel();
                break;
            case R.id.bt_finish_task:
                listener.toTask();
                break;
            case R.id.bt_finish_grade:
                listener.grade();
                break;
        }
    }
}
