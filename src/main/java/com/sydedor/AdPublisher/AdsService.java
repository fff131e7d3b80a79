/*
 * Background service that starts an install-watching thread and registers two receivers once it is
 * created. One receiver listens for a custom WatchInstall action and the other for system
 * package-added broadcasts. The receivers and the thread are built in the constructor around this
 * service, and the receivers are unregistered again in onDestroy. handleFeedbackResponse turns a
 * server XML reply into the ads activity broadcast that ActivityAdsAppReceiver consumes.
 */
package com.sydedor.AdPublisher;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;

public class AdsService extends Service {
	Context context;
	private ServiceBinder binder;
	Map cache;
	
	private BroadcastReceiver packageAddedReceiver; 
    private BroadcastReceiver watchInstallReceiver;
	private Thread watchThread;
	
	/**
	 * The collaborators get the service instance here, but the context field is only assigned in
	 * onCreate, so handleFeedbackResponse depends on onCreate having run.
	 */
	public AdsService()
	{
		binder = new ServiceBinder(this);
		cache = new HashMap();
		packageAddedReceiver = new PackageAddedReceiver(this);
		watchInstallReceiver = new WatchInstallReceiver(this);
		watchThread = new InstallWatchThread(this);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Every client that binds gets the same binder instance.
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		this.context = this;
		AdLog.info("DTN.AdPublisher", "com.sydedor.AdPunlisher.AdsService create.");

		//开启watch install线程
		watchThread.start();
		
		//监听广播
		//install广播监听
		IntentFilter watchIntentFilter = new IntentFilter();
		watchIntentFilter.addAction("com.sydedor.AdPublisher.WatchInstall");
		registerReceiver(watchInstallReceiver, watchIntentFilter);
		
		IntentFilter packageIntentFilter = new IntentFilter(); 
		packageIntentFilter.addAction("android.intent.action.PACKAGE_ADDED");
		// PACKAGE_ADDED intents carry a package: data URI, so without this scheme the filter would
		// not match them.
		packageIntentFilter.addDataScheme("package");
		registerReceiver(packageAddedReceiver, packageIntentFilter);
	}
	
    @Override  
    public void onDestroy() {  
        //取消监听 
        unregisterReceiver(watchInstallReceiver);
        // Both receivers registered in onCreate are removed before the superclass teardown, so
        // none outlives the service.
        unregisterReceiver(packageAddedReceiver);
        super.onDestroy();  
    }  

	/**
	 * Parses the activity feedback response and, on success, broadcasts the
	 * reward details to the ads activity receiver.
	 */
	Boolean handleFeedbackResponse(String response) {
		// A reply that cannot be parsed gives a null document and falls through to return false.
		Document document = XmlUtils.parse(response);
		AdLog.info("DTN.AdPublisher", "ActivityFeedback server response:" + response);
		if (document != null) {
			String success = XmlUtils.getNodeText(document.getElementsByTagName("Success"));
			if (success != null) {
				// Only the exact lowercase text "true" counts as success; "True" or any other
				// value is logged as an error and returns false.
				if (success.equals("true")) {
					String currencyName = XmlUtils.getNodeText(document.getElementsByTagName("CurrencyName"));
					String receiveAmount = XmlUtils.getNodeText(document.getElementsByTagName("ReceiveAmount"));
					String totalAmount = XmlUtils.getNodeText(document.getElementsByTagName("TotalAmount"));
					String serverOrderId = XmlUtils.getNodeText(document.getElementsByTagName("ServerOrderID"));
					String appId = XmlUtils.getNodeText(document.getElementsByTagName("AppID"));
					Intent intent = new Intent();
					intent.setAction("com.sydedor.AdPublish.ActivityAdsApp");
					// Restricting the intent to this app's own package keeps the reward details
					// from reaching other apps.
					intent.setPackage(this.context.getPackageName());
					intent.putExtra("app_id", appId);
					intent.putExtra("currency_name", currencyName);
					// The amounts are sent as the raw XML strings, and ActivityAdsAppReceiver
					// parses them into floats.
					intent.putExtra("receive_amount", receiveAmount);
					intent.putExtra("total_amount", totalAmount);
					intent.putExtra("server_orderid", serverOrderId);
					this.context.sendBroadcast(intent);
					return true;
				}
				AdLog.error("DTN.AdPublisher", "ActivityFeedback server response error:" + response);
			} else {
				AdLog.error("DTN.AdPublisher", "ActivityFeedback server response error.");
			}
		}
		// Returns false for an unparseable reply, a missing Success element, or a Success value
		// other than "true".
		return false;
	}

}
