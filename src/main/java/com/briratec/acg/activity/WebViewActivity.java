package com.briratec.acg.activity;

import com.briratec.acg.BaseActivity;

// skeleton: compiles for its callers; its area writes it
public class WebViewActivity extends BaseActivity {

    public static final String DETAIL_URL = "url";
    public static final String TITLE = "title";
    public static final String ID = "id";
    public static final String IS_COLLECT = "is_collect";
}
