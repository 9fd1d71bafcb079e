/*
 * Static contact screen: reuses the generic info-text layout, filling its title and body from
 * string resources, and finishes on the back button.
 */
package com.briratec.acg.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.briratec.acg.BaseActivity;
import com.briratec.acg.R;

/**
 * 联系我们
 */
public class ContactUsActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_text);
        ((TextView) findViewById(R.id.ll_title_center)).setText(R.string.setting_contact_us);
        ((TextView) findViewById(R.id.tv_info_text)).setText(R.string.contact_text);
        findViewById(R.id.ll_title_bar_left).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view wired to this listener, so no id check is needed.
        finish();
    }
}
