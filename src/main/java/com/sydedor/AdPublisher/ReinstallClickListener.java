/*
 * Starts a fresh download of the task's app from the reinstall dialog, passing the task's download
 * URL, package name and display name to the activity.
 */
package com.sydedor.AdPublisher;

import android.content.DialogInterface;

import com.sydedor.AdPublisher.task.AdTask;

/**
 * 重装对话框的“下载重装”：下载任务的应用
 */
class ReinstallClickListener implements DialogInterface.OnClickListener {

	final AdsOffersWebView activity;
	private final AdTask task;

	ReinstallClickListener(AdsOffersWebView activity, AdTask task) {
		this.activity = activity;
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startDownload(task.getDownloadUrl(), task.getPackageName(),
				task.getName());
	}
}
