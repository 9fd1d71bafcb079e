/*
 * Shows the user agreement as fixed text: onCreate fills the shared info-text layout with the
 * agreement title and body from string resources, and the title bar's left area closes the screen
 * through onClick.
 */
package com.briratec.acg.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.briratec.acg.BaseActivity;
import com.briratec.acg.R;

/**
 * 用户协议
 */
public class ProtocolActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_text);
        ((TextView) findViewById(R.id.ll_title_center)).setText(R.string.setting_protocol);
        ((TextView) findViewById(R.id.tv_info_text)).setText(R.string.protocol_text);
        findViewById(R.id.ll_title_bar_left).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
