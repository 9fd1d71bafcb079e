/*
 * Registers an account from a phone number, an SMS code, a nickname and a password. Asking for a
 * code checks the number, calls CommandHelper.getSMSCode and registers an SMS receiver; the
 * receiver takes the first standalone four-digit number from incoming messages and puts it in the
 * code field through the handler. Server replies arrive in onBoardCast: a successful code request
 * starts a 60-second countdown that locks the button, and a successful registration stores the
 * user and credentials, broadcasts WHAT_SHOW_LOGIN with the new-user flag and finishes with
 * RESULT_OK.
 */
package com.briratec.acg.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.baidu.mobstat.StatService;
import com.briratec.acg.ActivityManager;
import com.briratec.acg.BaseActivity;
import com.briratec.acg.BaseApplication;
import com.briratec.acg.R;
import com.briratec.acg.download.DownloadConfig;
import com.briratec.acg.interfaces.IResponse;
import com.briratec.acg.model.UserModel;
import com.briratec.acg.util.AnimationUtils;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.util.CommonUtil;
import com.briratec.acg.util.PhoneNumberWatcher;
import com.briratec.acg.util.PreferencesUtil;
import com.briratec.acg.util.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity implements IResponse, View.OnClickListener {

    private LinearLayout mImageViewBack;
    private TextView tvCenter;
    private TimeCount time;
    private Button bt_register;
    private Button bt_sms_num;
    private EditText et_phone_num;
    private EditText et_number;
    private EditText et_username;
    private EditText et_password;
    private String phone_number;
    private String sms_number;
    private String password;
    private String username;
    private AQuery aq;
    /**
     * Lets onDestroy unregister the SMS receiver only when a code request has registered it.
     */
    private boolean smsReceiverRegistered = false;
    private String smsCode;
    /**
     * Matches exactly four digits with no digit directly before or after them: "code 4821." gives
     * 4821, while "123456" gives no match.
     */
    private String codeRegex = "(?<!\\d)\\d{4}(?!\\d)";
    /**
     * The system broadcast action delivered for incoming SMS messages.
     */
    private final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        mImageViewBack = (LinearLayout) findViewById(R.id.ll_title_bar_left);
        tvCenter = (TextView) findViewById(R.id.ll_title_center);
        bt_register = (Button) findViewById(R.id.bt_register);
        bt_sms_num = (Button) findViewById(R.id.bt_sms_num);
        et_phone_num = (EditText) findViewById(R.id.et_phone);
        et_number = (EditText) findViewById(R.id.et_sms_num);
        et_username = (EditText) findViewById(R.id.et_nickname);
        et_password = (EditText) findViewById(R.id.et_password);

        tvCenter.setText(R.string.user_register);

        mImageViewBack.setOnClickListener(this);
        bt_register.setOnClickListener(this);
        bt_sms_num.setOnClickListener(this);
        et_phone_num.addTextChangedListener(new PhoneNumberWatcher(et_phone_num));

        AnimationUtils.addTouchDrak(bt_sms_num);
        AnimationUtils.addTouchDrak(bt_register);
    }

    @Override
    protected void initData() {
        aq = new AQuery(this);
        // 60000 ms in total with a tick every 1000 ms, so the button counts down in whole seconds.
        time = new TimeCount(60000, 1000);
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
    protected void onDestroy() {
        // Stops the countdown so that onTick and onFinish do not touch the button after the
        // activity is destroyed.
        time.cancel();
        if (smsReceiverRegistered) {
            unregisterReceiver(myBroadcastReceiver);
            smsReceiverRegistered = false;
        }
        super.onDestroy();
    }

    @Override
    public void onBoardCast(int what, Object... params) {
        if (what == CommandHelper.RESULT_SUCCESS && params.length > 0) {
            if (params[0].equals(CommandHelper.URL_REGISTER)) {
                String msg = params[1].toString();
                // For URL_REGISTER, params holds [1] the message, [2] the status, [3] the
                // UserModel and [4] the new-user flag. They are parsed through toString, so either
                // Integer or String values work.
                int status = Integer.parseInt(params[2].toString());
                int isNewUser = Integer.parseInt(params[4].toString());
                if (status == 1) {
                    BaseApplication.userModel = (UserModel) params[3];
                    // The phone number, not the nickname, is saved as the login name together with
                    // the password.
                    PreferencesUtil.setUsername(phone_number);
                    PreferencesUtil.setPassword(password);
                    setResult(RESULT_OK);
                    ActivityManager.getInstance().boardCast(DownloadConfig.WHAT_SHOW_LOGIN,isNewUser);
                    finish();
                } else {
                    ToastUtil.showShort(RegisterActivity.this, msg);
                }
            }
            if (params[0].equals(CommandHelper.URL_SEND_CODE)) {
                String msg = params[1].toString();
                int status = Integer.parseInt(params[2].toString());
                // A status of 0 means the code was not sent, so the server's message is shown. Any
                // other status starts the 60-second lock.
                if (status == 0) {
                    ToastUtil.showShort(RegisterActivity.this, msg);
                } else {
                    time.start();
                }
            }
        }
        if (what == CommandHelper.WHAT_ERROR || what == CommandHelper.WHAT_NETWORK_ERROR) {
            String msg = getString(R.string.get_server_version_fail);
            ToastUtil.showShort(RegisterActivity.this, msg);
        }
        // Runs for every broadcast, so the progress dialog from registerSMS closes whether the
        // reply succeeded, failed or was unrelated.
        closeProgressDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_sms_num:
                // Spaces are removed before checking, so digits split into groups by spaces become
                // one unbroken run.
                phone_number = et_phone_num.getText().toString().trim().replaceAll(" ", "");
                if (TextUtils.isEmpty(phone_number)) {
                    ToastUtil.showShort(RegisterActivity.this, getString(R.string.login_phone_not_null));
                } else {
                    if (CommonUtil.isMobile(phone_number)) {
                        CommandHelper.getSMSCode(aq, RegisterActivity.this, phone_number);
                        IntentFilter dynamic_filter = new IntentFilter();
                        dynamic_filter.addAction(ACTION_SMS_RECEIVED);
                        // Highest priority so this receiver is among the first to get the ordered
                        // SMS broadcast.
                        dynamic_filter.setPriority(Integer.MAX_VALUE);
                        smsReceiverRegistered = true;
                        registerReceiver(myBroadcastReceiver, dynamic_filter);
                    } else {
                        ToastUtil.showShort(RegisterActivity.this, getString(R.string.login_phone_not_right));
                    }
                }
                break;
            case R.id.ll_title_bar_left:
                finish();
                break;
            case R.id.bt_register:
                registerSMS();
                break;
        }
    }

    private void registerSMS() {
        phone_number = et_phone_num.getText().toString().trim().replaceAll(" ", "");
        sms_number = et_number.getText().toString().trim();
        username = et_username.getText().toString().trim();
        password = et_password.getText().toString().trim();
        // Only the phone number and the password are checked here. The SMS code and the nickname
        // are sent as they are, even when empty.
        if (TextUtils.isEmpty(et_phone_num.getText().toString().trim().replaceAll(" ", ""))) {
            ToastUtil.showShort(RegisterActivity.this, getString(R.string.login_phone_not_null));
        } else if (!CommonUtil.isMobile(phone_number)) {
            ToastUtil.showShort(RegisterActivity.this, getString(R.string.login_phone_not_right));
        } else if (TextUtils.isEmpty(password)) {
            ToastUtil.showShort(RegisterActivity.this, getString(R.string.login_password_not_null));
        } else {
            showProgressDialog(getString(R.string.register_loading));
            CommandHelper.register(aq, RegisterActivity.this, username, password, phone_number, sms_number);
        }
    }

    /**
     * Locks the code button while it counts down and unlocks it with a retry label when it
     * finishes.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            bt_sms_num.setText("重新验证");
            bt_sms_num.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            bt_sms_num.setClickable(false);
            // Shows whole seconds left; for example, 59999 ms left shows "59 秒".
            bt_sms_num.setText(millisUntilFinished / 1000 + " 秒");
        }
    }

    /**
     * Message 1 copies the latest code found by the SMS receiver into the code field.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    et_number.setText(smsCode);
                    break;
            }
        }
    };

    public BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_SMS_RECEIVED)) {
                // Each PDU in the "pdus" extra is parsed and checked on its own, so when several
                // parts contain a code, the last one found wins.
                Object[] pdus = (Object[]) intent.getExtras().get("pdus");
                for (Object rawPdu : pdus) {
                    byte[] pdu = (byte[]) rawPdu;
                    SmsMessage sms = SmsMessage.createFromPdu(pdu);
                    String message = sms.getMessageBody();//短信的内容
                    String from = sms.getOriginatingAddress();//短信的来源号码
                    // Messages without a sender address are skipped.
                    if (!TextUtils.isEmpty(from)) {
                        String code = patternCode(message);
                        if (!TextUtils.isEmpty(code)) {
                            smsCode = code;
                            handler.sendEmptyMessage(1);
                        }
                    }
                }
            }
        }
    };

    /**
     * Returns the first match of codeRegex, or null for empty text or no match. The pattern is
     * compiled again on every call.
     */
    private String patternCode(String patternContent) {
        if (TextUtils.isEmpty(patternContent)) {
            return null;
        }
        Pattern p = Pattern.compile(codeRegex);
        Matcher matcher = p.matcher(patternContent);
        if (matcher.find())
            return matcher.group();
        return null;
    }
}
