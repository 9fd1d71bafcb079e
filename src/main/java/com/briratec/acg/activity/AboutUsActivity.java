/*
 * Static about screen whose title-bar back button finishes it; the version line is filled from the
 * installed package's versionName.
 */
package com.briratec.acg.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.briratec.acg.BaseActivity;
import com.briratec.acg.R;
import com.briratec.acg.util.Utils;

/**
 * 关于我们：应用名称、版本和简介
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        ((TextView) findViewById(R.id.ll_title_center)).setText(R.string.setting_about);
        findViewById(R.id.ll_title_bar_left).setOnClickListener(this);
        // Any failure reading the package info is only logged, leaving the version text as the
        // layout has it.
        try {
            ((TextView) findViewById(R.id.tv_about_version)).setText(
                    getString(R.string.about_version, Utils.getPackageInfo(this).versionName));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the back button has this listener, so any click finishes.
     */
    @Override
    public void onClick(View v) {
        finish();
    }
}
