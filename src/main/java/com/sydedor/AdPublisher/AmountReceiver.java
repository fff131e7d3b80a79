/*
 * Listens for broadcasts whose action equals ServerUrls.getConfigUrl(), the same action AppConnect
 * registers it for when a ReceiveNotifier is supplied. From the extras it reads the currency name,
 * received and total amounts, order id, app id and app name. Only when the broadcast's app_id
 * matches, ignoring case, the appId given at construction does it start an AmountTask carrying
 * this receiver and those values.
 */
package com.sydedor.AdPublisher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sydedor.AdPublisher.request.ServerUrls;

/**
 * 监听虚拟货币变化广播类<br>
 */
public class AmountReceiver extends BroadcastReceiver {

	ReceiveNotifier notifier;
	private AmountTask task;
	private String appId;

	public AmountReceiver(String appId, ReceiveNotifier notifier) {
		this.notifier = notifier;
		this.appId = appId;
	}

	/**
	 * 功能： 当相应事件被触发时执行<br>
	 * 
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(ServerUrls.getConfigUrl())) {
			try {
				// 获取Intent传过来的数据，主要是奖励虚拟货币的结果
				Bundle bundle = intent.getExtras();
				if (bundle == null)
					return;

				String name = bundle.getString("currency_name");
				// Missing or non-numeric amounts stay at 0, because Float.valueOf throws on null
				// or bad text and the empty catch keeps the default.
				float receive = 0.0f;
				try {
					receive = Float.valueOf(bundle
							.getString("receive_amount"));
				} catch (Exception e) {

				}

				float total = 0.0f;
				try {
					total = Float
							.valueOf(bundle.getString("total_amount"));
				} catch (Exception e) {

				}
				String order_id = bundle.getString("server_orderid");
				String app_id = bundle.getString("app_id");

				String appName = bundle.getString("app_name");

				// A missing app_id throws here, and the outer catch drops the broadcast without
				// starting a task.
				if (app_id.equalsIgnoreCase(appId)) {
					this.task = new AmountTask(this, name, receive, total,
							order_id, appName);
					this.task.execute();
				}

			} catch (Exception e) {
			}
		}
	}

}
