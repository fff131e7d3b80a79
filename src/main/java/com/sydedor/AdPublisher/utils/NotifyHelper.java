/*
 * Posts a completed-install notification that opens the app when tapped, can cancel it later, and
 * shows long toasts for non-empty text. The package name's hashCode is both the notification id
 * and the request code, so each package has at most one such notification, and clearMessage
 * cancels exactly that one.
 */
package com.sydedor.AdPublisher.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 通知栏消息和提示文字
 */
public class NotifyHelper {

	private final Context context;

	public static NotifyHelper getInstance(Context context) {
		return new NotifyHelper(context);
	}

	private NotifyHelper(Context context) {
		this.context = context.getApplicationContext();
	}

	/** 应用安装完成的通知，点击启动该应用 */
	public void showInstallNotification(String packageName) {
		PackageManager pm = context.getPackageManager();
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.stat_sys_download_done)
				.setContentTitle(AppUtils.getLaunchLabel(pm, packageName))
				.setContentText("安装完成，点击打开应用").setAutoCancel(true);
		Intent launch = AppUtils.createLaunchIntent(pm, packageName);
		// Without a launch intent the notification is still shown, but it has no tap action.
		if (launch != null) {
			// With flags 0, a matching PendingIntent that already exists is returned unchanged.
			builder.setContentIntent(PendingIntent.getActivity(context,
					packageName.hashCode(), launch, 0));
		}
		getManager().notify(packageName.hashCode(), builder.build());
	}

	/** 清除应用的通知 */
	public void clearMessage(String packageName) {
		getManager().cancel(packageName.hashCode());
	}

	public void showToast(String text) {
		if (!TextUtils.isEmpty(text)) {
			Toast.makeText(context, text, Toast.LENGTH_LONG).show();
		}
	}

	private NotificationManager getManager() {
		return (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
