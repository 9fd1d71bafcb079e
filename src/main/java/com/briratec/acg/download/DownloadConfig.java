/*
 * Groups constants for the download package: action strings, integer what codes, and small integer
 * codes for download type, download route and fragment position. Several groups reuse the values 0
 * to 3, so a value only has meaning together with the group it came from.
 */
package com.briratec.acg.download;

public class DownloadConfig {

	public static final String ACTION_CHECK_STATE = "com.suning.market.action_check_state";
	public static final String ACTION_DATA_INIT_FINISH = "action_data_init_finish";
	public static final String ACTION_DOWNLOAD_FINISH = "action_download_finish";
	//更新全部数据
	public static final String ACTION_UPDATE_ALL_DATA = "action_update_all_data";
	//跳去排行榜
	public static final String ACTION_TO_TOP = "action_to_top";
	//跳去收藏
	public static final String ACTION_TO_COLLECTION = "action_to_collection";
	//跳去登录
	public static final String ACTION_TO_LOGIN = "action_to_login";

	/**
	 * All the what codes in this class differ from one another, so any of them can be told apart
	 * in a single switch.
	 */
	public static final int WHAT_DATA_SUCCESS = 200;
	public static final int WHAT_DOWNLOAD = 100;

	/**
	 * Type codes run from 0 to 3 and overlap the route and fragment codes below.
	 */
	public static final int DOWNLOAD_APP = 0;
	public static final int DOWNLOAD_GAME = 1;
	public static final int DOWNLOAD_RING = 2;
	public static final int DOWNLOAD_WALLPAPER = 3;

	/**
	 * Route codes are 0 and 1, the values that DownloadDao filters on in its downloadRoute
	 * queries.
	 */
	public static final int DOWNLOAD_ROUTE_PUSH = 0;
	public static final int DOWNLOAD_ROUTE_AD = 1;
	
	public static final int FRAGMENT_POST = 0;
	public static final int FRAGMENT_COLLECTION = 1;
	public static final int FRAGMENT_TITLE = 2;
	public static final int FRAGMENT_MESSAGE = 3;

	//用于下载传递参数
	public static final String DOWNLOAD_DATA = "downloadData";
	public static final String FILE_ID = "fileId";

	//刷新Fragment
	public static final int WHAT_FRAGMNT_REFRESH = 22;
	//停止刷新FragmentView
	public static final int WHAT_FRAGMNT_STOP_REFRESH = 23;

	public static final int WHAT_FRAGMNT_LOAD_MORE = 24;
	public static final int WHAT_FRAGMNT_STOP_LOAD_MORE = 25;

	public static final int WHAT_ETIT_CHANGE = 26;

	//显示登录界面
	public static final int WHAT_SHOW_LOGIN = 28;

	public static final int WHAT_DISSIOM = 62;
	
	public static final int WHAT_LOGIN = 78;
	public static final int WHAT_LOGOUT = 79;

	public static final int WHAT_SHARE_SUCCESS = 355;
}
