/*
 * A post's action menu that sends each of seven buttons to its own listener method. The four label
 * setters change only the follow and collect texts. The same attention() and collect() calls
 * follow either label, so the listener must track which action applies. Clicks do not dismiss the
 * dialog.
 */
package com.briratec.acg.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.briratec.acg.R;

/**
 * A post's "more" menu at the bottom of the screen: follow the author, collect, share, and four
 * kinds of report. The follow and collect items read as undo when the post already has them.
 */
public class ShowMoreDialog extends Dialog implements View.OnClickListener {

    public interface OnDialogItemClickListener {
        void attention();

        void share();

        void collect();

        void report1();

        void report2();

        void report3();

        void report4();
    }

    private OnDialogItemClickListener listener;
    private Button bt_attention;
    private Button bt_collect;

    public ShowMoreDialog(Context context) {
        super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        setContentView(R.layout.dialog_show_more);
        bt_attention = (Button) findViewById(R.id.bt_more_attention);
        bt_collect = (Button) findViewById(R.id.bt_more_collect);
        // One array wires all seven buttons to this dialog's onClick; a button added to the layout
        // needs its id here and a case below.
        int[] ids = {R.id.bt_more_attention, R.id.bt_more_collect, R.id.bt_more_share, R.id.bt_more_report1,
                R.id.bt_more_report2, R.id.bt_more_report3, R.id.bt_more_report4};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    public void setOnDialogItemClickListener(OnDialogItemClickListener listener) {
        this.listener = listener;
    }

    /** Spreads the menu across the bottom of the screen. */
    public void setLayout() {
        // Full-width window pinned to the bottom edge, applied only when setLayout is called.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    public void setAttent() {
        // Only the label changes; the button still calls attention().
        bt_attention.setText(R.string.more_follow);
    }

    public void setCancleAttent() {
        bt_attention.setText(R.string.more_unfollow);
    }

    public void setCollect() {
        // Only the label changes; the button still calls collect().
        bt_collect.setText(R.string.more_collect);
    }

    public void setCancleCollect() {
        bt_collect.setText(R.string.more_uncollect);
    }

    @Override
    public void onClick(View v) {
        // Without a listener every button does nothing.
        if (listener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.bt_more_attention:
                listener.attention();
                break;
            case R.id.bt_more_collect:
                listener.collect();
                break;
            case R.id.bt_more_share:
                listener.share();
                break;
            case R.id.bt_more_report1:
                listener.report1();
                break;
            case R.id.bt_more_report2:
                listener.report2();
                break;
            case R.id.bt_more_report3:
                listener.report3();
                break;
            case R.id.bt_more_report4:
                listener.report4();
                break;
        }
    }
}
