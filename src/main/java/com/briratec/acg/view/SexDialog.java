/*
 * A dialog with three buttons that each call one method of the listener, to pick everyone, the
 * male button's choice or the female button's choice. It does not close itself on a click, so the
 * listener must dismiss it.
 */
package com.briratec.acg.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.briratec.acg.R;

/**
 * Picks whom the nearby-users list shows: everyone, men or women.
 */
public class SexDialog extends Dialog implements View.OnClickListener {

    public interface OnSelectClickListener {
        void selectAll();

        void selectMan();

        /**
         * Called for the female button.
         */
        void selectMen();
    }

    private OnSelectClickListener listener;

    public SexDialog(Context context) {
        super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        setContentView(R.layout.dialog_sex);
        findViewById(R.id.bt_sex_all).setOnClickListener(this);
        findViewById(R.id.bt_sex_male).setOnClickListener(this);
        findViewById(R.id.bt_sex_female).setOnClickListener(this);
    }

    public void setOnSelectClickListener(OnSelectClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Without a listener the buttons do nothing.
        if (listener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.bt_sex_all:
                listener.selectAll();
                break;
            case R.id.bt_sex_male:
                listener.selectMan();
                break;
            case R.id.bt_sex_female:
                // The female button calls selectMen.
                listener.selectMen();
                break;
        }
    }
}
