/*
 * Handler bound to one AdsService: message 1 carries the response text queued by
 * handleTaskResponse and is forwarded to sendRewardBroadcast, and other codes are ignored.
 */
package com.sydedor.AdPublisher.service;

import android.os.Handler;
import android.os.Message;

class AdsServiceHandler extends Handler{

	final AdsService service;
	
	AdsServiceHandler(AdsService s) {
		service = s;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		String result = "";

		switch (msg.what) {
			case 1:
				result = (String) msg.obj; // 这个等于responseText
				if(result != null){
					service.sendRewardBroadcast(result);
				}
				break;
			default:
				break;
		}
	}

}
