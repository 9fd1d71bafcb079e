/*
 * Keeps one shared list of IResponse listeners and delivers each broadcast code with its arguments
 * to every listener registered at that moment; add, remove and the snapshot copy all lock the same
 * object.
 */
package com.briratec.acg;

import com.briratec.acg.interfaces.IResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局广播：界面创建时注册，销毁时注销，广播码见 DownloadConfig
 */
public class ActivityManager {
	private static ActivityManager activityManager = new ActivityManager();

	private List<IResponse> responseList = new ArrayList<IResponse>();

	private byte[] syn = new byte[1];

	public static ActivityManager getInstance() {
		return activityManager;
	}

	public void add(IResponse activity) {
		synchronized (syn) {
			responseList.add(activity);
		}
	}

	public void remove(IResponse activity) {
		synchronized (syn) {
			responseList.remove(activity);
		}
	}

	public void boardCast(int what, Object... objects) {
		List<IResponse> list;
		synchronized (syn) {
			// Snapshot taken under the lock; listeners run outside it, so one that removes itself
			// mid-loop does not disturb the iteration.
			list = new ArrayList<IResponse>(responseList);
		}
		for (int i = 0; i < list.size(); i++) {
			list.get(i).onBoardCast(what, objects);
		}
	}

}
