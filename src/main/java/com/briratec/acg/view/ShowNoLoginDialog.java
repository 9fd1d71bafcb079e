/*
 * A two-button dialog. The login button calls toLogin, and every other wired click calls cancel.
 * The dialog does not close itself.
 */
package com.briratec.acg.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.briratec.acg.R;

/**
 * Asks a guest to log in, or to go on looking around.
 */
public class ShowNoLoginDialog extends Dialog implements View.OnClickListener {

    public interface OnLoginDialogClickListener {
        void toLogin();

        void cancel();
    }

    private OnLoginDialogClickListener listener;

    public ShowNoLoginDialog(Context context) {
        super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        setContentView(R.layout.dialog_no_login);
        findViewById(R.id.bt_to_login).setOnClickListener(this);
        findViewById(R.id.bt_no_login_cancel).setOnClickListener(this);
    }

    public void setOnLoginDialogClickListener(OnLoginDialogClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Without a listener the buttons do nothing.
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.bt_to_login) {
            listener.toLogin();
        } else {
            // Only the cancel button reaches here, as it is the only other view wired to this
            // listener.
            listener.cancel();
        }
    }
}
