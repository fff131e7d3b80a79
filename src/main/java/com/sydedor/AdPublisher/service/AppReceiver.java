/*
 * Forwards package install and removal broadcasts to AdsService and handles the service's own
 * repeating check alarm. On a check, it scans the running services and starts AdsService only if
 * it is absent and AdTaskManager still holds tasks. All exceptions are swallowed, so a bad intent
 * is silently ignored.
 */
package com.sydedor.AdPublisher.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sydedor.AdPublisher.task.AdTaskManager;

/**
 * 监控应用安装和卸载广播
 * 
 */
public class AppReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
				// The data string has the form package:<name>; substring(8) drops the 8-character
				// scheme, so package:com.example.app gives com.example.app.
				String packageName = intent.getDataString().substring(8);

				AdsService.callAdsServiceAppInstalled(context, packageName);

			} else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
				String packageName = intent.getDataString().substring(8);

				AdsService.callAdsServiceAppUninstalled(context, packageName);

			} else if ("com.sydedor.AdPublisher.service.check".equals(intent.getAction())) {
				boolean flag = false;
				try {
					ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
					for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
						if (AdsService.class.getName().equals(service.service.getClassName())) {
							flag = true;
							break;
						}
					}
				} catch (Exception e) {
					// If the query fails, the service is treated as running and no start is
					// attempted.
					flag = true;
				}

				if (!flag && AdTaskManager.getInstance(context).getTaskCount() > 0) {
					AdsService.callAdsServiceStart(context);
				}
			}

		} catch (Exception e) {
		}

	}

}
