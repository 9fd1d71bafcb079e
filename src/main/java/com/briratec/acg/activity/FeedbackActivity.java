/*
 * Collects free-text feedback and sends it through CommandHelper.feedback when the user taps the
 * title bar's right button, labelled commit. An empty or all-space entry is refused with a toast.
 * The reply comes back through onBoardCast, which shows the server message and closes the screen.
 */
package com.briratec.acg.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.baidu.mobstat.StatService;
import com.briratec.acg.BaseActivity;
import com.briratec.acg.R;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.util.KeyBoardUtils;
import com.briratec.acg.util.ToastUtil;
import com.briratec.acg.view.ContainsEmojiEditText;

/**
 * 用户反馈
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mImageViewBack, mLinearLayoutRight;
    private ImageView mImageViewRight;
    private TextView tvCenter, mTextViewRight;
    private ContainsEmojiEditText mEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
    }

    /**
     * 控件初始化
     */
    protected void initView() {
        mImageViewBack = (LinearLayout) findViewById(R.id.ll_title_bar_left);
        mLinearLayoutRight = (LinearLayout) findViewById(R.id.ll_title_bar_right);
        tvCenter = (TextView) findViewById(R.id.ll_title_center);
        mImageViewRight = (ImageView) findViewById(R.id.iv_title_bar_right);
        mTextViewRight = (TextView) findViewById(R.id.tv_title_bar_right);
        mEditText = (ContainsEmojiEditText) findViewById(R.id.et_feedback);

        tvCenter.setText(R.string.user_feedback);
        mTextViewRight.setText(R.string.commit);

        mImageViewBack.setOnClickListener(this);
        mLinearLayoutRight.setOnClickListener(this);

        // INVISIBLE rather than GONE keeps the icon's space in the right slot while only the
        // commit text shows.
        mImageViewRight.setVisibility(View.INVISIBLE);
        mLinearLayoutRight.setVisibility(View.VISIBLE);
    }

    /**
     * 数据初始化
     */
    protected void initData() {

    }

    @Override
    public void onBoardCast(int what, Object... params) {
        // Only a reply whose first parameter is the feedback URL is handled, and params[1] is
        // taken as the message string. The what code is not checked, so any such reply shows its
        // message and finishes.
        if (params[0].equals(CommandHelper.FEEDBACK_URL)) {
            String msg = (String) params[1];
            ToastUtil.showShort(this, msg);
            finish();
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

            case R.id.ll_title_bar_right:
                // The keyboard is closed first, so it happens whether or not the text passes the
                // check.
                KeyBoardUtils.closeKeybord(mEditText, this);
                String content = mEditText.getText().toString().trim();
                // Trimming means text made only of spaces has length 0 and is refused like an
                // empty box.
                if (content.length() > 0) {
                    CommandHelper.feedback(new AQuery(this), this, 0, "", "", content);
                } else {
                    ToastUtil.showShort(this, "反馈不能为空！");
                }
                break;

            default:
                break;
        }
    }

}
