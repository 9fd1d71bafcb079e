/*
 * Loads the URL extra in a WebView with JavaScript on. A plain WebViewClient keeps followed links
 * inside the view. When the ID extra is non-zero, the title bar's right area works as a collect
 * toggle. A click sends a collect request for that id, or opens login with a toast when no user is
 * signed in. onBoardCast then takes isCollect from the reply and redraws the icon.
 */
package com.briratec.acg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.briratec.acg.BaseActivity;
import com.briratec.acg.BaseApplication;
import com.briratec.acg.R;
import com.briratec.acg.fragment.UserFragment;
import com.briratec.acg.util.CommandHelper;
import com.briratec.acg.util.ToastUtil;

/**
 * Shows a page (a video or an article) in a WebView under its title. A video (extra ID) can be
 * collected from the title bar; IS_COLLECT tells whether it already is.
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys read in initView and initData.
     */
    public static final String DETAIL_URL = "url";
    public static final String TITLE = "title";
    public static final String ID = "id";
    public static final String IS_COLLECT = "is_collect";

    private WebView mWebView;
    private ImageView mCollect;
    private AQuery aq;
    private int id;
    /**
     * 1 means collected; any other value shows the uncollected icon.
     */
    private int isCollect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        LinearLayout back = (LinearLayout) findViewById(R.id.ll_title_bar_left);
        LinearLayout right = (LinearLayout) findViewById(R.id.ll_title_bar_right);
        TextView title = (TextView) findViewById(R.id.ll_title_center);
        mCollect = (ImageView) findViewById(R.id.iv_title_bar_right);
        mWebView = (WebView) findViewById(R.id.wv_page);

        title.setText(getIntent().getStringExtra(TITLE));
        id = getIntent().getIntExtra(ID, 0);
        isCollect = getIntent().getIntExtra(IS_COLLECT, 0);
        // Only a video comes with its id; other pages have nothing to collect.
        if (id != 0) {
            right.setVisibility(View.VISIBLE);
            right.setOnClickListener(this);
            setCollectImage();
        }
        back.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        aq = new AQuery(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra(DETAIL_URL));
    }

    private void setCollectImage() {
        // Chooses the icon from isCollect alone, so it must run after every change to that field.
        mCollect.setImageResource(isCollect == 1 ? R.drawable.ic_collect_posts : R.drawable.ic_collect_post);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_title_bar_left:
                finish();
                break;
            case R.id.ll_title_bar_right:
                if (BaseApplication.userModel == null) {
                    // Opens login for a result under UserFragment.RESULT_REQUEST_LOGIN and tells
                    // the user why.
                    startActivityForResult(new Intent(this, LoginActivity.class), UserFragment.RESULT_REQUEST_LOGIN);
                    ToastUtil.showShort(this, R.string.user_not_login);
                } else {
                    // type 2: a video
                    CommandHelper.getCollect(aq, this, String.valueOf(id), 2, 0);
                }
                break;
        }
    }

    @Override
    public void onBoardCast(int what, Object... params) {
        if (what == 1 && params[0].equals(CommandHelper.POST_COLLECT_URL)) {
            ToastUtil.showShort(this, (String) params[1]);
            // The reply's params[4] becomes the new state, so the icon follows the server instead
            // of flipping locally.
            isCollect = (Integer) params[4];
            setCollectImage();
        }
    }
}
