package com.briratec.acg.fragment;

import com.briratec.acg.BaseFragment;

// skeleton: compiles for its callers; its area writes it
public class PhotoFragment extends BaseFragment {
}
