/*
 * Turns the ads activity broadcast into a reward submission. The amount strings become floats, and
 * a FeedbackTask starts only when the broadcast's app id matches the one given at construction.
 * AdsService.handleFeedbackResponse sends this action with the same extra keys, so the keys read
 * here must stay in step with it.
 */
package com.sydedor.AdPublisher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 广告点击详情传回广播接收器
 */
public class ActivityAdsAppReceiver extends BroadcastReceiver {
	/**
	 * Holds the most recently started task; each matching broadcast replaces it with a new one.
	 */
	private FeedbackTask feedbackTask;
	private String appId;
	
	ReceiveNotifier notifier;
	
	public ActivityAdsAppReceiver(String appId ,ReceiveNotifier notifier ) {
		this.notifier = notifier;
		this.appId = appId;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();
    	
		AdLog.info("DTN.AdPublisher", "ActivityAdsAppReceiver onReceive,action:" + action);
    	
        if (action.equals("com.sydedor.AdPublish.ActivityAdsApp")) {
            // 接收Ads activity的广播
        	try {
        		
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                	String currencyName = bundle.getString("currency_name");
                	float receiveAmount = 0f;
                	try {
						// A missing or non-numeric value logs an error and leaves the amount at 0
						// rather than dropping the broadcast; for example "abc" yields 0f.
						receiveAmount = Float.valueOf(bundle.getString("receive_amount"));
					} catch (Exception e) {
						AdLog.error("DTN.AdPublisher", "error on convert receiveAmount:" + e.getMessage() );
					}
                	
                	float totalAmount = 0f;
					try {
						totalAmount = Float.valueOf(bundle.getString("total_amount"));
					} catch (Exception e) {
						AdLog.error("DTN.AdPublisher", "error on convert totalAmount:" + e.getMessage() );
					}
                	String serverOrderId = bundle.getString("server_orderid");
                	String aid = bundle.getString("app_id");   //返回app_id
                	
                	// Broadcasts carrying another app id are ignored, and the comparison ignores
                	// letter case.
                	if (aid.equalsIgnoreCase(this.appId)){
                		 // points提交
                        this.feedbackTask = new FeedbackTask(this, currencyName, receiveAmount, totalAmount, serverOrderId); 
                        this.feedbackTask.execute();
                	}
                }else{
                	AdLog.error("DTN.AdPublisher", "on receive Ads activity extras missing.");
                }
        	}
        	catch(Exception ev) {
        		// The outer catch logs any failure in reading the extras so that it does not
        		// escape onReceive.
        		AdLog.error("DTN.AdPublisher", "on receive Ads activity exception:" + ev.getMessage() );
        	}
        }
    }

}
