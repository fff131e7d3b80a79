/*
 * One polling step for the service. It stops polling once no tasks are stored. Otherwise it
 * compares the watched component with the top activity and tells the service whether the task app
 * is in front or has just left, then schedules the next poll.
 */
package com.sydedor.AdPublisher.service;

import android.content.ComponentName;

import com.sydedor.AdPublisher.task.AdTaskManager;
import com.sydedor.AdPublisher.utils.AppUtils;

/**
 * 定时检查任务应用是否在前台：在前台时累计时间(3秒一次)，离开时检查任务(此后9秒一次)
 */
class ServiceChecker implements Runnable {

	final AdsService service;
	private boolean wasInFront = false;

	ServiceChecker(AdsService service) {
		this.service = service;
	}

	@Override
	public void run() {
		if (AdTaskManager.getInstance(service).getTaskCount() == 0) {
			service.stopPolling();
			return;
		}
		ComponentName current = service.currentComponent;
		ComponentName top = AppUtils.getTopActivity(service, current);
		// While the SDK's ad page is showing, the app does not count as in front, even if the
		// packages match.
		boolean inFront = current != null && top != null && !service.adPageInFront
				&& current.getPackageName().equals(top.getPackageName());
		if (inFront) {
			service.handleForegroundApp(top, true);
		} else if (wasInFront) {
			service.handleForegroundApp(current, false);
		}
		// Keeping the previous state means a departure is reported once, on the first poll after
		// the app drops out of front.
		wasInFront = inFront;
		service.scheduleNextPoll(inFront);
	}
}
