package com.briratec.acg.download;

import com.briratec.acg.interfaces.IResponse;

import java.util.ArrayList;
import java.util.List;

public class DownloadBoarCast {
	private static DownloadBoarCast activityManager = new DownloadBoarCast();

	private List<IResponse> responseList = new ArrayList<IResponse>();
	
	private byte[] syn = new byte[1];


	public DownloadBoarCast() {

	}

	public static DownloadBoarCast getInstance() {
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
	
	/**
	 * Listeners run in registration order on the caller's thread while the lock is held, so add
	 * and remove from other threads wait until delivery ends.
	 */
	public void boardCast(int what, Object... objects){
		synchronized (syn) {
			System.out.println("DownloadBoarCast==="+responseList.size());
			for(int i=0;i<responseList.size();i++){
				IResponse _Response = responseList.get(i);
				if(_Response instanceof IResponse){
					_Response.onBoardCast(what, objects);
				}
			}
		}
	}

}
