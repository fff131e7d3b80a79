/*
 * Tests the reward path: offer one is taken, its app is installed, and the service tracks the task
 * with a notification. Time in front, early leaving, duplicate feedback, a simulated restart and
 * uninstall each change the task or the reward. runClockUntil moves Robolectric's main-looper
 * clock so durations pass quickly, while short real sleeps let server replies arrive.
 */
package com.sydedor.AdPublisher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sydedor.AdPublisher.request.AdRequestHelper;
import com.sydedor.AdPublisher.service.AdsService;
import com.sydedor.AdPublisher.service.AppReceiver;
import com.sydedor.AdPublisher.task.AdTask;
import com.sydedor.AdPublisher.task.AdTaskManager;
import com.sydedor.AdPublisher.utils.SystemUtils;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.AdServer;

/** Tracking a task and paying its reward, under Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
public class RewardTest extends SdkTestSupport {
	private static final String PACKAGE = AdServer.OFFERS[0][2];
	/**
	 * Set by the notifier given to startSdk to name, received, total and app name joined by
	 * spaces; it stays null until a reward is paid.
	 */
	private String reward;

	/** Starts the SDK and its service, takes offer one and installs its app. */
	private AdTask takeAndInstall() throws Exception {
		startSdk((name, receive, total, appName) -> reward = name + " " + receive + " " + total
				+ " " + appName);
		startService();
		// Takes offer one through its wall link, so the server has the task for this account
		// before the install broadcast arrives.
		AdTask task = AdRequestHelper.findValidAd(app, new HttpClient().request(offerLink(1), "", app));
		installApp(PACKAGE);
		packageBroadcast(Intent.ACTION_PACKAGE_ADDED);
		// Waits for the tracking notification and the start toast, so each test begins with the
		// task running.
		waitUntil(() -> notifications() == 1);
		waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("任务开始执行"));
		return task;
	}

	/** Delivers a package broadcast as the system does (Robolectric's manifest filters drop the data scheme). */
	private void packageBroadcast(String action) {
		new AppReceiver().onReceive(app, new Intent(action, Uri.parse("package:" + PACKAGE)));
	}

	private int notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
	}

	@Test
	public void timeInFrontPastDurationPaysReward() throws Exception {
		takeAndInstall();

		runClockUntil(() -> reward != null);

		// Offer one pays 100 into an empty account, so received and total are both 100.0.
		assertEquals("金币 100.0 100.0 Offer One", reward);
		assertEquals(0, AdTaskManager.getInstance(app).getTaskCount());
		runClockUntil(() -> shadowOf(service.get()).isStoppedBySelf());
		AmountTest.Answers answers = new AmountTest.Answers();
		AppConnect.getInstance(app).GetAmount(answers);
		waitUntil(() -> answers.last != null);
		assertEquals("amount:100.0", answers.last);
	}

	@Test
	public void leavingEarlyShowsTaskMessage() throws Exception {
		takeAndInstall();
		// seconds counts checks of the condition, so the clock moves ten seconds (11 > 10 ends
		// it), well short of offer one's 30.
		runClockUntil(() -> ++seconds > 10);

		AdsService.callServiceAdPageStatus(app, true);

		runClockUntil(() -> "未完成任务要求，请继续体验".equals(ShadowToast.getTextOfLatestToast()));
	}

	private int seconds;

	@Test
	public void secondFeedbackOfSameTaskDropsIt() throws Exception {
		AdTask task = takeAndInstall();
		// Claims the reward on the server first, so the service's own feedback gets a failed
		// reply; the task must then be dropped without calling the notifier.
		new HttpClient().request(host + "android/Feedback?info=" + SystemUtils.encode(
				AdRequestHelper.buildRequestUrl(app) + "task_id=" + task.getId() + "&"), "", app);

		AdsService.callAdsServiceFeedBack(app, task.getId());

		waitUntil(() -> AdTaskManager.getInstance(app).getTaskCount() == 0);
		assertEquals(null, reward);
	}

	@Test
	public void keptTaskOutlivesRestartAndAlarmRestartsService() throws Exception {
		AdTask task = takeAndInstall();
		// Clearing the singleton and the service controller simulates a restart; with service
		// null, runStartedServices leaves the restart intent queued so the test can read it.
		Field instance = AdTaskManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		service = null;

		new AppReceiver().onReceive(app, new Intent("com.sydedor.AdPublisher.service.check"));

		assertEquals(task.getDuration(), AdTaskManager.getInstance(app).getTaskByPackage(PACKAGE).getDuration());
		Intent restart = shadowOf(app).getNextStartedService();
		assertEquals(AdsService.ACTION_START_SERVICE, restart.getAction());
	}

	@Test
	public void uninstallClearsNotification() throws Exception {
		takeAndInstall();

		packageBroadcast(Intent.ACTION_PACKAGE_REMOVED);

		waitUntil(() -> notifications() == 0);
	}
}
