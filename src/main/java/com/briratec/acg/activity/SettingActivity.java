/*
 * A settings screen that sends each row tap to one onClick switch: back, share, clearing the image
 * cache, checking for updates, four info screens, and logout. Logout and the update check both
 * show a progress dialog and close it on a later callback. Logout sends CommandHelper.Logout, and
 * its success comes back through onBoardCast, which shows the message, sets RESULT_OK and
 * finishes. The update check gives UpdateHelper the handler field, and message 99 on that handler
 * closes the dialog. Whether the logout button is shown depends on BaseApplication.userModel when
 * the screen is created.
 */
package com.briratec.acg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.baidu.mobstat.StatService;
import com.briratec.acg.BaseActivity;
import com.briratec.acg.BaseApplication;
import com.briratec.acg.R;
import com.briratec.acg.interfaces.IResponse;
import com.briratec.acg.model.UpdateProperty;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.util.ShareUtil;
import com.briratec.acg.util.ToastUtil;
import com.briratec.acg.util.UpdateHelper;
import com.briratec.acg.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SettingActivity extends BaseActivity implements IResponse, View.OnClickListener {

    private LinearLayout mImageViewBack;

    private LinearLayout mLinearLayoutCheckVersion;

    private LinearLayout mLinearLayoutShare;

    private LinearLayout mLinearLayoutClear;

    private LinearLayout mLinearLayoutFeedback;

    private LinearLayout mLinearLayoutToUs;

    private LinearLayout mLinearLayoutProtocol;

    private LinearLayout mLinearLayoutAbout;

    private Button mLogout;

    private TextView tvCenter;

    private TextView mTextViewVersion;

    private AQuery aq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        mImageViewBack = (LinearLayout) findViewById(R.id.ll_title_bar_left);
        tvCenter = (TextView) findViewById(R.id.ll_title_center);
        mTextViewVersion = (TextView) findViewById(R.id.tv_setting_app_version);
        mLinearLayoutCheckVersion = (LinearLayout) findViewById(R.id.ll_setting_app_version);
        mLinearLayoutShare = (LinearLayout) findViewById(R.id.ll_setting_share);
        mLinearLayoutClear = (LinearLayout) findViewById(R.id.ll_setting_clear_itmo);
        mLinearLayoutFeedback = (LinearLayout) findViewById(R.id.ll_setting_feedback);
        mLinearLayoutToUs = (LinearLayout) findViewById(R.id.ll_setting_to_us);
        mLinearLayoutProtocol = (LinearLayout) findViewById(R.id.ll_setting_protocol);
        mLinearLayoutAbout = (LinearLayout) findViewById(R.id.ll_setting_about_itmo);
        mLogout = (Button) findViewById(R.id.bt_logout);

        tvCenter.setText(R.string.user_setting);
        mImageViewBack.setOnClickListener(this);
        mLinearLayoutCheckVersion.setOnClickListener(this);
        mLinearLayoutShare.setOnClickListener(this);
        mLinearLayoutClear.setOnClickListener(this);
        mLinearLayoutAbout.setOnClickListener(this);
        mLinearLayoutFeedback.setOnClickListener(this);
        mLinearLayoutToUs.setOnClickListener(this);
        mLinearLayoutProtocol.setOnClickListener(this);
        mLogout.setOnClickListener(this);
        // Login state is checked only once here, so the logout button does not update if the login
        // changes while this screen is open.
        if (BaseApplication.userModel == null) {
            // 未登陆 隐藏注销
            mLogout.setVisibility(View.GONE);
        } else {
            // 已登陆 不隐藏 注销
            mLogout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData() {
        aq = new AQuery(this);
        try {
            // If the package info lookup throws, the exception is only printed, and the version
            // label keeps whatever text the layout gives it.
            mTextViewVersion.setText("v " + Utils.getPackageInfo(this).versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBoardCast(int what, Object... params) {
        // 点击菜单“注销”，收到消息finish界面
        if (what == CommandHelper.RESULT_SUCCESS && params.length > 0 && params[2].equals(CommandHelper.URL_LOGOUT)) {
            closeProgressDialog();
            String msg = (String) params[0];
            ToastUtil.showShort(this, msg);
            setResult(RESULT_OK);
            finish();
        }
        if (what == 100 && params.length > 0 && params[0].equals("action_update_all_data")) {
        }
        if (what == CommandHelper.RESULT_SUCCESS && params[0].equals(CommandHelper.MOMOAPP)) {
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_title_bar_left:
                finish();
                break;
            case R.id.ll_setting_share:
                ShareUtil.showShare(new AQuery(this), this, "",
                        "http://img.app.example/themes/default/styles/images/acg/ic_acg_logo.png", "", "");
                break;
            case R.id.ll_setting_clear_itmo:
                // The memory cache and the disk cache of the shared ImageLoader are both cleared,
                // and the toast is shown without checking the result.
                ImageLoader.getInstance().clearMemoryCache();
                ImageLoader.getInstance().clearDiskCache();
                ToastUtil.showShort(this, "清除缓存成功");
                break;
            case R.id.ll_setting_app_version:
                // The progress dialog opened here is closed only when UpdateHelper posts message
                // 99 to the handler below.
                showProgressDialog("版本检测中...");
                UpdateHelper updateHelper = new UpdateHelper(this, new UpdateProperty(this), handler);
                // With setShowToast(true), UpdateHelper is asked to show its toast feedback during
                // this user-started check.
                updateHelper.setShowToast(true);
                updateHelper.startUpdate();
                break;
            case R.id.ll_setting_feedback:
                Intent intent_feedback = new Intent(this, FeedbackActivity.class);
                startActivity(intent_feedback);
                // Each info screen opens with the fade animation, while the hold animation is used
                // for this screen.
                overridePendingTransition(R.anim.fade, R.anim.hold);
                break;
            case R.id.ll_setting_to_us:
                Intent intent_us = new Intent(this, ContactUsActivity.class);
                startActivity(intent_us);
                overridePendingTransition(R.anim.fade, R.anim.hold);
                break;
            case R.id.ll_setting_protocol:
                Intent intent_protocol = new Intent(this, ProtocolActivity.class);
                startActivity(intent_protocol);
                overridePendingTransition(R.anim.fade, R.anim.hold);
                break;
            case R.id.ll_setting_about_itmo:
                Intent intent_about = new Intent(this, AboutUsActivity.class);
                startActivity(intent_about);
                overridePendingTransition(R.anim.fade, R.anim.hold);
                break;
            case R.id.bt_logout:
                // The login is checked again here, so a tap with no user shows the not-logged-in
                // toast instead of sending a logout request.
                if (BaseApplication.userModel == null) {
                    ToastUtil.showShort(this, R.string.user_not_login);
                } else {
                    showProgressDialog("正在退出");
                    CommandHelper.Logout(aq, this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The Handler is created with no Looper, so it uses the looper of the thread that constructs
     * the activity, and handleMessage runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // update check finished, hide the progress dialog
                case 99:
                    closeProgressDialog();

                    break;
                default:
                    break;
            }
        }
    };
}
