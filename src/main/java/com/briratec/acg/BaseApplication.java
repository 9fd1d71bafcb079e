/*
 * Application entry: stores itself in a static field at start-up so getInstance can reach it, and
 * initialises the shared ImageLoader with default settings; getInstance returns null until
 * onCreate has run.
 */
package com.briratec.acg;

import android.app.Application;

import com.briratec.acg.model.UserModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class BaseApplication extends Application {

	private static BaseApplication instance;

	/** 当前登录的用户，游客为 null */
	public static UserModel userModel;

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
