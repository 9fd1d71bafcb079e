package com.briratec.acg.activity;

import com.briratec.acg.BaseActivity;

// skeleton: compiles for its callers; its area writes it
public class MessagePostActivity extends BaseActivity {
}
