/*
 * Runs a two-step password reset by phone. In step one, layout_01 shows the phone field. A valid
 * number sent through the title bar's right button requests an SMS code and switches to layout_02,
 * where the user enters the code and new password and the same button submits them. Requesting a
 * code also registers an SMS receiver that pulls a four-digit code from incoming messages and
 * fills the code field through the handler. Server replies arrive in onBoardCast keyed by URL: a
 * sent code starts the 60-second resend countdown, and an accepted password is saved to
 * preferences before the screen closes.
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.baidu.mobstat.StatService;
import com.briratec.acg.BaseActivity;
import com.briratec.acg.R;
import com.briratec.acg.interfaces.IResponse;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.util.CommonUtil;
import com.briratec.acg.util.PhoneNumberWatcher;
import com.briratec.acg.util.PreferencesUtil;
import com.briratec.acg.util.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 忘记密码
 */
public class ForgotPasswordActivity extends BaseActivity implements IResponse, View.OnClickListener {

    private LinearLayout mImageViewBack, mLayoutTitleRight,mLayout01,mLayout02;
    private ImageView mImageTitleRight;
    private TextView tvCenter, mTextViewTitleRight;
    private Button bt_sms_num;
    private EditText et_phone_num, et_number, et_password;
    private String phone_number, sms_number, password;
    //获取填写验证码倒计时
    private TimeCount time;
    //短信读取验证码处理
    private String smsCode;
    private AQuery aq;
    //获取验证码的正则表达式，4位
    private String codeRegex = "(?<!\\d)\\d{4}(?!\\d)";
    //短信标志
    private boolean smsReceiverRegistered = false;
    private final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

    //处理短息信息，提取验证码
    private Handler handler = new Handler() {
        // The handler is built on the thread that creates the activity, so the code field is
        // written there. What 1 is the only message handled, and it reads smsCode as last set by
        // the receiver.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    et_number.setText(smsCode);
                    break;
            }
        };
    };
	//短信监听生成广播接口
	public BroadcastReceiver myBroadcastReceiver   = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the action registered in getSmsCode is handled. Each PDU in "pdus" is parsed on
			// its own and senders with an empty address are skipped. A later message with a code
			// overwrites smsCode before the handler reads it.
			if (intent.getAction().equals(ACTION_SMS_RECEIVED)) {
				// For the standard SMS_RECEIVED broadcast, the pdus extra holds one byte array per
				// message part.
				Object[] pdus = (Object[]) intent.getExtras().get("pdus");
				for (Object rawPdu : pdus) {
					byte[] pdu = (byte[]) rawPdu;
					SmsMessage sms = SmsMessage.createFromPdu(pdu);
					// 短信内容
					String message = sms.getMessageBody();
					// 发送短信的手机号码
					String from = sms.getOriginatingAddress();
                    Log.d("logo", "from     "+from);
                    if (!TextUtils.isEmpty(from)) {
                        String code = patternCode(message);
                        //将code传入消息提取
                        if (!TextUtils.isEmpty(code)) {
                            smsCode = code;
                            handler.sendEmptyMessage(1);
                        }
					}
				}
			}
		}
	}; 

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        initView();
        initData();
    }

    /**
     * 控件初始化
     */
    protected void initView() {
        mImageViewBack = (LinearLayout) findViewById(R.id.ll_title_bar_left);
        mLayout01 = (LinearLayout) findViewById(R.id.layout_01);
        mLayout02 = (LinearLayout) findViewById(R.id.layout_02);
        mLayoutTitleRight = (LinearLayout) findViewById(R.id.ll_title_bar_right);
        mImageTitleRight = (ImageView) findViewById(R.id.iv_title_bar_right);
        mTextViewTitleRight = (TextView) findViewById(R.id.tv_title_bar_right);
        tvCenter = (TextView) findViewById(R.id.ll_title_center);
        bt_sms_num = (Button) findViewById(R.id.bt_sms_num);
        et_phone_num = (EditText) findViewById(R.id.et_phone);
        et_number = (EditText) findViewById(R.id.et_sms_num);
        et_password = (EditText) findViewById(R.id.et_phone_password);

        mTextViewTitleRight.setText(R.string.register);

        mImageViewBack.setOnClickListener(this);
        bt_sms_num.setOnClickListener(this);
        mLayoutTitleRight.setOnClickListener(this);
        et_phone_num.addTextChangedListener(new PhoneNumberWatcher(et_phone_num));

    }

    /**
     * 数据初始化
     */
    protected void initData() {
        aq = new AQuery(this);
        // The boolean extra flag only picks the title: true shows the get-password text, false or
        // absent shows the change-password text. The steps are the same either way.
        boolean forgotten = getIntent().getBooleanExtra("flag", false);

        if (forgotten) {
            tvCenter.setText(R.string.get_password);
        } else {
            tvCenter.setText(R.string.change_password);
        }
        mLayoutTitleRight.setVisibility(View.VISIBLE);
        mLayout01.setVisibility(View.VISIBLE);
        mImageTitleRight.setVisibility(View.GONE);
        mLayout02.setVisibility(View.GONE);
        // The timer is only created here. It starts when the server confirms that a code was sent,
        // and it lasts 60 seconds with a tick each second.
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
        // Cancelling stops ticks from touching the button after the activity is gone. The flag
        // guards unregisterReceiver, which throws IllegalArgumentException for a receiver that is
        // not registered.
        time.cancel();
        if (smsReceiverRegistered) {
            unregisterReceiver(myBroadcastReceiver);
            smsReceiverRegistered = false;
        }
        super.onDestroy();
    }

    @Override
    public void onBoardCast(int what, Object... params) {
        // Every reply closes the progress dialog first, since submitNewPassword opens one before
        // its request.
        closeProgressDialog();
        if (what == CommandHelper.RESULT_SUCCESS) {
            if (params.length > 0) {
                if (params[0].equals(CommandHelper.URL_SET_PASSWORD)) {

                    // Replies carry the request URL in params[0], a message in params[1] and a
                    // numeric status in params[2], parsed with Integer.parseInt.
                    String msg = params[1].toString();
                    int status = Integer.parseInt(params[2].toString());
                    // Status 1 means the new password was accepted: the phone number and password
                    // are stored as the saved login and the screen closes. Any other status just
                    // shows the message.
                    if (status == 1) {
                        PreferencesUtil.setUsername(phone_number);
                        PreferencesUtil.setPassword(password);
                        finish();
                    } else {
                        ToastUtil.showShort(this, msg);
                    }
                }

                if (params[0].equals(CommandHelper.URL_SEND_CODE2)) {
                    String msg = params[1].toString();
                    int status = Integer.parseInt(params[2].toString());
                    // Here status 0 is the failure case and shows the message; any other value
                    // starts the resend countdown.
                    if (status == 0) {
                        ToastUtil.showShort(this, msg);
                    }else {
                        time.start();
                    }
                }
            }
        }

        if (what == CommandHelper.WHAT_ERROR || what == CommandHelper.WHAT_NETWORK_ERROR) {
            String msg = getString(R.string.get_server_version_fail);
            ToastUtil.showShort(this, msg);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_sms_num:
                getSmsCode();
                break;
            case R.id.ll_title_bar_left:
                // Back from step two returns to step one instead of closing, so the number can be
                // changed.
                if (mLayout01.getVisibility()==View.GONE) {
                    mLayout01.setVisibility(View.VISIBLE);
                    mLayout02.setVisibility(View.GONE);
                } else {
                    finish();
                }

                break;
            case R.id.ll_title_bar_right:
                if (mLayout01.getVisibility()==View.VISIBLE) {

                    // Spaces are removed before validation, so a number typed or formatted with
                    // spaces is checked as plain digits.
                    phone_number = et_phone_num.getText().toString().trim().replaceAll(" ", "");
                    if (TextUtils.isEmpty(phone_number)) {
                        ToastUtil.showShort(this, getString(R.string.login_phone_not_null));
                    } else if (!CommonUtil.isMobile(phone_number)) {
                        ToastUtil.showShort(this, getString(R.string.login_phone_not_right));
                    } else {
                        // getSmsCode reads and checks the field again, then sends the request and
                        // registers the receiver before the view moves to step two.
                        getSmsCode();
                        ToastUtil.showShort(this, "验证码短信发送中");
                        mLayout01.setVisibility(View.GONE);
                        mLayout02.setVisibility(View.VISIBLE);
                    }

                } else {
                    submitNewPassword();
                }
                break;

            default:
                break;
        }
    }

    //获取短信验证码
	private void getSmsCode() {
		// The same empty and format checks as step one guard this request, so the resend button
		// runs them too.
		phone_number = et_phone_num.getText().toString().trim().replaceAll(" ", "");
		if (TextUtils.isEmpty(phone_number)) {
			ToastUtil.showShort(this, getString(R.string.login_phone_not_null));
		} else if (!CommonUtil.isMobile(phone_number)) {
			ToastUtil.showShort(this, getString(R.string.login_phone_not_right));
		} else {
			CommandHelper.getForgotSMSCode(aq, this, phone_number);
			IntentFilter dynamic_filter = new IntentFilter();
			dynamic_filter.addAction(ACTION_SMS_RECEIVED);
			// Maximum priority places this receiver ahead of lower-priority receivers for the
			// ordered SMS broadcast.
			dynamic_filter.setPriority(Integer.MAX_VALUE);
			smsReceiverRegistered = true;
			//注册动态广播，读取短信
			registerReceiver(myBroadcastReceiver, dynamic_filter);
		}
	}

    /**
     * 提交验证码和新密码
     */
    private void submitNewPassword() {
        sms_number = et_number.getText().toString().trim();//验证码
        password = et_password.getText().toString().trim();
        // The phone field must still be non-empty, while the format check uses phone_number as
        // last read by step one or getSmsCode.
        if (TextUtils.isEmpty(et_phone_num.getText().toString().trim().replaceAll(" ", ""))) {

            ToastUtil.showShort(this, getString(R.string.login_phone_not_null));
        } else if (!CommonUtil.isMobile(phone_number)) {

            ToastUtil.showShort(this, getString(R.string.login_phone_not_right));
        } else if (TextUtils.isEmpty(password)) {
            ToastUtil.showShort(this, getString(R.string.login_password_not_null));
        } else {
            showProgressDialog(getString(R.string.change_loading));
            // The reply is handled in onBoardCast under URL_SET_PASSWORD.
            CommandHelper.setPassword(aq, this, password, phone_number, sms_number);
        }

    }
	

    /**
     * 提取验证码
     */
    private String patternCode(String patternContent) {
        String result = null;
        if (!TextUtils.isEmpty(patternContent)) {
            // The pattern matches four digits that touch no other digit. In 'code 123456 or 7890',
            // find() skips 123456 and returns 7890. A null or empty body, or a body with no such
            // group, returns null.
            Pattern pattern = Pattern.compile(codeRegex);
            Matcher matcher = pattern.matcher(patternContent);
            if (matcher.find()) {
                result = matcher.group();
            }
        }
        return result;
    }

    /**
     * 倒计时计时器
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
            // Integer division truncates, so 45200 ms left shows 45 seconds. The button stays
            // unclickable on each tick until onFinish restores it.
            bt_sms_num.setClickable(false);
            bt_sms_num.setText("重新验证: " + millisUntilFinished / 1000 + " 秒");
        }
    }
}
