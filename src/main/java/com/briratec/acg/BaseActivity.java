/*
 * Base for the app's activities: registers with the ActivityManager listener list in onCreate and
 * unregisters in onDestroy, so subclasses override onBoardCast to receive responses. It also owns
 * one lazily created progress dialog that onDestroy dismisses; the init and broadcast hooks are
 * empty by default.
 */
package com.briratec.acg;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.briratec.acg.interfaces.IResponse;

public class BaseActivity extends FragmentActivity implements IResponse {

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().add(this);
	}

	@Override
	protected void onDestroy() {
		ActivityManager.getInstance().remove(this);
		closeProgressDialog();
		super.onDestroy();
	}

	protected void initView() {
	}

	protected void initData() {
	}

	@Override
	public void doInitFindView() {
	}

	@Override
	public void doInitData() {
	}

	@Override
	public void onBoardCast(int what, Object... params) {
	}

	/**
	 * The dialog is built once and reused; later calls only change the message and show it again.
	 */
	public void showProgressDialog(String msg) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.setMessage(msg);
		progressDialog.show();
	}

	public void closeProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
