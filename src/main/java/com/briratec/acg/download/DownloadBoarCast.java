/*
 * Holds one shared list of IResponse listeners and forwards each boardCast call, with its what
 * code and parameters, to the listeners in the order they were added. add, remove and boardCast
 * all lock the same object, so callbacks run on the broadcasting thread while the list is held.
 */
package com.briratec.acg.download;

import com.briratec.acg.interfaces.IResponse;

import java.util.ArrayList;
import java.util.List;

public class DownloadBoarCast {
	private static DownloadBoarCast instance = new DownloadBoarCast();

	private List<IResponse> responseList = new ArrayList<IResponse>();
	
	private byte[] syn = new byte[1];


	public DownloadBoarCast() {

	}

	public static DownloadBoarCast getInstance() {
		return instance;
	}

	public void add(IResponse response) {
		synchronized (syn) {
			responseList.add(response);
		}
	}

	public void remove(IResponse response) {
		synchronized (syn) {
			responseList.remove(response);
		}
	}
	
	public void boardCast(int what, Object... params){
		synchronized (syn) {
			System.out.println("DownloadBoarCast==="+responseList.size());
			for(int i=0;i<responseList.size();i++){
				IResponse response = responseList.get(i);
				// A null entry fails instanceof and is passed over.
				if(response instanceof IResponse){
					response.onBoardCast(what, params);
				}
			}
		}
	}

}
