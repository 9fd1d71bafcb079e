/*
 * Login screen with three routes: phone and password checked locally before CommandHelper.Login,
 * third-party authorisation through ShareSDK whose onComplete forwards the platform profile to the
 * matching CommandHelper login, and registration started for a result. Server replies come back
 * through onBoardCast, which closes the progress dialog and on success finishes with RESULT_OK; a
 * successful registration also finishes with RESULT_OK, so callers can treat both as logged in.
 */
package com.briratec.acg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.briratec.acg.ActivityManager;
import com.briratec.acg.BaseActivity;
import com.briratec.acg.BaseApplication;
import com.briratec.acg.R;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.util.CommonUtil;
import com.briratec.acg.util.PhoneNumberWatcher;
import com.briratec.acg.util.ToastUtil;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

/**
 * 登录：手机号和密码，或 QQ、微博、微信；注册和找回密码也从这里进入
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener {

    /**
     * Request code for RegisterActivity, checked in onActivityResult.
     */
    private static final int REQUEST_REGISTER = 1;

    private EditText et_phone;
    private EditText et_password;
    private AQuery aq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_password = (EditText) findViewById(R.id.et_password);
        ((TextView) findViewById(R.id.ll_title_center)).setText(R.string.login);
        ((TextView) findViewById(R.id.tv_title_bar_right)).setText(R.string.user_register);
        findViewById(R.id.iv_title_bar_right).setVisibility(View.GONE);
        findViewById(R.id.ll_title_bar_right).setVisibility(View.VISIBLE);
        // login strips every space from the number, so spacing in the field never reaches the
        // check or the server.
        et_phone.addTextChangedListener(new PhoneNumberWatcher(et_phone));

        int[] ids = {R.id.ll_title_bar_left, R.id.ll_title_bar_right, R.id.bt_login, R.id.tv_forgot_password,
                R.id.bt_login_qq, R.id.bt_login_weibo, R.id.bt_login_weixin};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void initData() {
        aq = new AQuery(this);
        // Initialised here, before any authorize call can reach ShareSDK.getPlatform.
        ShareSDK.initSDK(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_title_bar_left:
                finish();
                break;
            case R.id.ll_title_bar_right:
                startActivityForResult(new Intent(this, RegisterActivity.class), REQUEST_REGISTER);
                break;
            case R.id.tv_forgot_password:
                Intent intent = new Intent(this, ForgotPasswordActivity.class);
                intent.putExtra("flag", true);
                startActivity(intent);
                break;
            case R.id.bt_login:
                login();
                break;
            case R.id.bt_login_qq:
                authorize("QQ");
                break;
            case R.id.bt_login_weibo:
                authorize("SinaWeibo");
                break;
            case R.id.bt_login_weixin:
                authorize("Wechat");
                break;
        }
    }

    private void login() {
        // Trim, then remove all spaces: ' 123 4567 ' becomes '1234567' before isMobile sees it.
        String phone = et_phone.getText().toString().trim().replaceAll(" ", "");
        String password = et_password.getText().toString().trim();
        // Checks run in order and stop at the first failure: empty phone, malformed phone, then
        // empty password; only when all pass is the dialog shown and the request sent.
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showShort(this, getString(R.string.login_phone_not_null));
        } else if (!CommonUtil.isMobile(phone)) {
            ToastUtil.showShort(this, getString(R.string.login_phone_not_right));
        } else if (TextUtils.isEmpty(password)) {
            ToastUtil.showShort(this, getString(R.string.login_password_not_null));
        } else {
            showProgressDialog(getString(R.string.login_loading));
            CommandHelper.Login(aq, this, phone, password);
        }
    }

    /**
     * name must be a ShareSDK platform name; the listener is this activity, so the result lands in
     * onComplete, onError or onCancel.
     */
    private void authorize(String name) {
        Platform platform = ShareSDK.getPlatform(this, name);
        platform.setPlatformActionListener(this);
        platform.authorize();
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        PlatformDb db = platform.getDb();
        // Maps the platform's gender to the server's code: 'm' gives 1, 'f' gives 2 and anything
        // else, including null, gives 0.
        String sex = "m".equals(db.getUserGender()) ? "1" : "f".equals(db.getUserGender()) ? "2" : "0";
        showProgressDialog(getString(R.string.login_loading));
        // Anything that is neither QQ nor SinaWeibo takes the WeChat branch.
        if ("QQ".equals(platform.getName())) {
            CommandHelper.loginQQ(aq, this, this, db.getUserName(), db.getUserId(), sex, db.getUserIcon(),
                    db.getToken(), "", "");
        } else if ("SinaWeibo".equals(platform.getName())) {
            CommandHelper.loginWeiBo(aq, this, this, db.getUserName(), db.getUserId(), db.getToken(), sex,
                    db.getUserIcon());
        } else {
            // CommandHelper 把 province 作为头像 figureurl 发出
            CommandHelper.loginWeiXin(aq, this, this, db.getUserName(), db.getUserId(), Integer.parseInt(sex), "",
                    "", db.getUserIcon(), "", db.getToken());
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        // Authorisation failures and cancels only show a toast; no server request is made.
        ToastUtil.showShort(this, "授权失败");
    }

    @Override
    public void onCancel(Platform platform, int action) {
        ToastUtil.showShort(this, "授权已取消");
    }

    @Override
    public void onBoardCast(int what, Object... params) {
        // 登录的答复：msg, status, userModel, url[, isNewUser]
        if (what == 1 && params.length > 3 && (CommandHelper.URL_LOGIN.equals(params[3])
                || CommandHelper.URL_LOGIN_QQ.equals(params[3]) || CommandHelper.URL_LOGIN_WEIBO.equals(params[3])
                || CommandHelper.URL_LOGIN_WEIXIN.equals(params[3]))) {
            // Reached only for replies whose params[3] is one of the four login URLs; the length
            // check keeps shorter replies to other requests from indexing past the end.
            closeProgressDialog();
            // params[1] is the status; 1 means success, any other value clears the stored user and
            // shows the server's message from params[0].
            if ((Integer) params[1] == 1) {
                // 微博登录由 CommandHelper 自己发出 28
                if (params.length > 4) {
                    // Relays the optional fifth value to every listener as broadcast 28.
                    ActivityManager.getInstance().boardCast(28, params[4]);
                }
                setResult(RESULT_OK);
                finish();
            } else {
                BaseApplication.userModel = null;
                ToastUtil.showShort(this, (String) params[0]);
            }
        }
        // Codes 2 and 3 are the failure broadcasts; they pass no URL check, so a failure from any
        // request also closes the dialog here.
        if (what == 2 || what == 3) {
            closeProgressDialog();
            ToastUtil.showShort(this, getString(R.string.get_server_version_fail));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 注册成功即已登录
        if (requestCode == REQUEST_REGISTER && resultCode == RESULT_OK) {
            // Finishing with RESULT_OK passes the registration result on to whoever started this
            // screen.
            setResult(RESULT_OK);
            finish();
        }
    }
}
