/*
 * Keeps a background poll loop alive while AdTaskManager holds ad tasks, and reacts to commands
 * sent as Intents. Each static call helper packs one action and its extras into an Intent for
 * startService; onStartCommand handles that action, for example updating install state, the
 * current package or the ad-page flag, and then always calls schedulePoll. schedulePoll stops the
 * service when no tasks remain; otherwise it posts pollRunnable on the handler, and
 * scheduleNextPoll reposts it every 3 or 9 seconds. A repeating 20-second alarm sent to
 * AppReceiver restarts the service if it has died while tasks remain. handleTaskResponse reads a
 * server XML reply, finishes the task and queues a delayed message that AdsServiceHandler turns
 * into a reward broadcast.
 */
package com.sydedor.AdPublisher.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.sydedor.AdPublisher.Digests;
import com.sydedor.AdPublisher.request.ServerUrls;
import com.sydedor.AdPublisher.task.AdTask;
import com.sydedor.AdPublisher.task.AdTaskManager;
import com.sydedor.AdPublisher.utils.AppUtils;
import com.sydedor.AdPublisher.utils.ConfigPreferences;
import com.sydedor.AdPublisher.utils.NotifyHelper;

import java.util.ArrayList;

import org.w3c.dom.Document;

public class AdsService extends Service {

	/**
	 * Delay in milliseconds for the next poll; scheduleNextPoll sets it to 3000 for fast mode or
	 * 9000 otherwise.
	 */
	private int pollInterval = 3000;
	
	/**
	 * Created on the thread that constructs the service, so its messages run there; message 1
	 * carries a response text for sendRewardBroadcast.
	 */
	private Handler handler = new AdsServiceHandler(this);

	/**
	 * Stops schedulePoll from posting pollRunnable twice; stopPolling and onDestroy clear it,
	 * while scheduleNextPoll neither reads nor sets it.
	 */
	private boolean pollScheduled = false;
	private Runnable pollRunnable = new ServiceChecker(this);

	/**
	 * Checked before a feedback upload starts: a task whose id is already present is not uploaded
	 * again.
	 */
	ArrayList taskIds = new ArrayList();
	/**
	 * Package of the app currently run for a task, held with an empty class name; null means none.
	 * finishTask clears it when the finished task has this package.
	 */
	ComponentName currentComponent;
	/**
	 * Set from ACTION_AD_PAGE_STATUS intents and false when the extra is missing.
	 */
	boolean adPageInFront;
	
	/**
	 * Each action string selects one branch in onStartCommand; only ACTION_START_SERVICE is
	 * public, and the rest are sent through the static helpers below.
	 */
	public static final String ACTION_START_SERVICE = "intent_start_service";
	private static final String ACTION_APP_INSTALL = "intent_app_installed";
	private static final String ACTION_APP_UNINSTALL = "intent_app_uninstalled";
	private static final String ACTION_APP_FEEDBACK = "intent_app_feed_back";
	private static final String ACTION_APP_NEW_TASK = "intent_app_new_task_get";
	
	private static final String ACTION_AD_PAGE_STATUS = "intent_ad_page_status";
	private static final String EXTRA_AD_PAGE_IN_FRONT = "key_ad_page_in_front";

	private static final String ACTION_SET_PKG_NAME = "intent_app_set_pkg_name";
	private static final String ACTION_CLEAR_PKG_NAME = "intent_app_clear_pkg_name";
	private static final String EXTRA_KEY_PKG_NAME = "pkg_name";
	private static final String EXTRA_KEY_DO_TOAST = "key_do_toast";
	
	private static final String EXTRA_KEY_PACKAGE_NAME = "package_name";
	private static final String EXTRA_KEY_TASK_ID = "task_id";
	private static final String EXTRA_KEY_SERVER_TIME_STAMP = "server_time_stamp";

	
	/**
	 * This action does no work of its own; only the schedulePoll call at the end of onStartCommand
	 * runs.
	 */
	public static void callAdsServiceStart(Context context) {
		Intent intent = new Intent(context, AdsService.class);
		intent.setAction(ACTION_START_SERVICE);
		context.startService(intent);
	}

	public static void callServiceStop(Context context) {
		Intent intent = new Intent(context, AdsService.class);
		context.stopService(intent);
	}

	public static void callAdsServiceAppInstalled(Context context, String packageName) {
		Intent intent = new Intent(context, AdsService.class);
		intent.setAction(ACTION_APP_INSTALL);
		intent.putExtra(EXTRA_KEY_PACKAGE_NAME, packageName);
		context.startService(intent);
	}

	public static void callAdsServiceAppUninstalled(Context context, String packageName) {
		Intent intent = new Intent(context, AdsService.class);
		intent.setAction(ACTION_APP_UNINSTALL);
		intent.putExtra(EXTRA_KEY_PACKAGE_NAME, packageName);
		context.startService(intent);
	}

	public static void callAdsServiceFeedBack(Context context, String taskId) {
		Intent intent = new Intent(context, AdsService.class);
		intent.setAction(ACTION_APP_FEEDBACK);
		intent.putExtra(EXTRA_KEY_TASK_ID, taskId);
		context.startService(intent);
	}
	
	public static void callServiceNewTaskGet(Context context, long serverTimeStamp) {
		Intent intent = new Intent(context, AdsService.class);
		intent.setAction(ACTION_APP_NEW_TASK);
		intent.putExtra(EXTRA_KEY_SERVER_TIME_STAMP, serverTimeStamp);
		context.startService(intent);
	}

	/**
	 * A null packageName leaves the extra out, so onStartCommand reads null and the current
	 * package is cleared.
	 */
	public static void callServiceSetCurrPkg(Context context, String packageName, boolean doToast) {
		Intent intent = new Intent(context, AdsService.class);
		intent.setAction(ACTION_SET_PKG_NAME);
		if(packageName != null){
			intent.putExtra(EXTRA_KEY_PKG_NAME, packageName);
		}
		intent.putExtra(EXTRA_KEY_DO_TOAST, doToast);
		context.startService(intent);
	}

	public static void callServiceClearCurrPkg(Context context) {
		Intent intent = new Intent(context, AdsService.class);
		intent.setAction(ACTION_CLEAR_PKG_NAME);
		context.startService(intent);
	}
	
	public static void callServiceAdPageStatus(Context context, boolean inFront) {
		Intent intent = new Intent(context, AdsService.class);
		intent.setAction(ACTION_AD_PAGE_STATUS);
		intent.putExtra(EXTRA_AD_PAGE_IN_FRONT, inFront);
		context.startService(intent);
	}
	
	/**
	 * The service is only started, never bound; returning null refuses binding.
	 */
	@Override
	public IBinder onBind(Intent intent) {		
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Obtains the NotifyHelper singleton with this service as context; the return value is not
		// kept.
		NotifyHelper.getInstance(this);

		Intent alarmIntent = new Intent(getApplicationContext(), AppReceiver.class);
		alarmIntent.setAction("com.sydedor.AdPublisher.service.check");
		// Request code 0 and flags 0 give the same PendingIntent each time, so the cancel below
		// removes any earlier alarm instead of adding a second one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, 0);
		long firstTime = SystemClock.elapsedRealtime();
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.cancel(pendingIntent);
		// Fires at once and then every 20000 ms of elapsed time, waking the device; AppReceiver
		// handles the check action.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, 20000, pendingIntent);

		schedulePoll();
	}

	/**
	 * Clears the flag so that a later schedulePoll in this instance can post again, then asks the
	 * system to stop the service.
	 */
	final void stopPolling() {
	    pollScheduled = false;
		stopSelf();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	    pollScheduled = false;
	   
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);	
	
		// The system passes a null intent when it recreates a START_STICKY service, so polling
		// just resumes.
		if (null == intent) {
			schedulePoll();
			return START_STICKY;
		}
		
		String action =  intent.getAction();
		if (ACTION_APP_INSTALL.equals(action)) {
			String packageName = intent.getStringExtra(EXTRA_KEY_PACKAGE_NAME);
			// Install state is recorded for every package; the notification and the app launch
			// happen only when a task exists for it.
			AdTaskManager.getInstance(this).markInstalled(packageName, true);
			if(AdTaskManager.getInstance(this).hasTask(packageName)){
				NotifyHelper.getInstance(this).showInstallNotification(packageName);
				AppUtils.launchApp(this, packageName);
			}
		} else if(ACTION_APP_UNINSTALL.equals(action)){
			String packageName = intent.getStringExtra(EXTRA_KEY_PACKAGE_NAME);
			AdTaskManager.getInstance(this).markInstalled(packageName, false);
			if(AdTaskManager.getInstance(this).hasTask(packageName)){
				NotifyHelper.getInstance(this).clearMessage(packageName);
			}
		} else if(ACTION_APP_FEEDBACK.equals(action)){
			String taskId = intent.getStringExtra(EXTRA_KEY_TASK_ID);
			AdTask task = AdTaskManager.getInstance(this).getTask(taskId);
			// Uploads only a known task whose id is not in taskIds; FeedbackUploadTask runs
			// asynchronously.
			if (task != null && !taskIds.contains(task.getId())) {
				FeedbackUploadTask uploadTask = new FeedbackUploadTask(this, task);
				uploadTask.execute();
			}
		} else if (ACTION_APP_NEW_TASK.equals(action)) {			
			// A missing extra gives 0, which is passed to updateServerTime unchanged.
			long serverTimeStamp = intent.getLongExtra(EXTRA_KEY_SERVER_TIME_STAMP, 0);
			AdTaskManager.getInstance(this).updateServerTime(serverTimeStamp);
		} else if (ACTION_START_SERVICE.equals(action)) {
			// nothing to do here; polling is scheduled below
		} else if (ACTION_SET_PKG_NAME.equals(action)) {
			
			String pkgName = intent.getStringExtra(EXTRA_KEY_PKG_NAME);
			boolean doToast = intent.getBooleanExtra(EXTRA_KEY_DO_TOAST, false);

			// When the previous package differs from the new one (a null new name also differs), a
			// long toast names the previous app as paused, but only if its launch label is not
			// empty.
			if(AppUtils.needsLegacyTaskQuery(this) && currentComponent != null && !currentComponent.getPackageName().equals(pkgName)){
				String str = "";
				String pkg = currentComponent.getPackageName();
				String name = AppUtils.getLaunchLabel(getPackageManager(), pkg); // 应用名称
				if(doToast && !TextUtils.isEmpty(name)){
					str = name + "任务已暂停";
					Toast.makeText(this, str, Toast.LENGTH_LONG).show();
				}
			}
			
			// An empty or missing name clears currentComponent.
			setCurrentPackage(pkgName);
			
			if(doToast && !TextUtils.isEmpty(pkgName)){
				String name = AppUtils.getLaunchLabel(getPackageManager(), pkgName);
				String str = name + "任务开始执行";
				Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
			}
			
		} else if(ACTION_CLEAR_PKG_NAME.equals(action)){
			// Without the legacy task query this action changes nothing.
			if(AppUtils.needsLegacyTaskQuery(this)){
				setCurrentPackage(null);
			}
		} else if(ACTION_AD_PAGE_STATUS.equals(action)){
			adPageInFront = intent.getBooleanExtra(EXTRA_AD_PAGE_IN_FRONT, false);
		}
		
		// Every action, unknown ones included, ends here, so any command that arrives after the
		// last task is gone stops the service.
		schedulePoll();

		return START_STICKY;
	}

	private void setCurrentPackage(String packageName) {
		if (!TextUtils.isEmpty(packageName)) {
			currentComponent = new ComponentName(packageName, "");
		} else {
			currentComponent = null;
		}
	}

	/**
	 * Example: 0 tasks leads to stopSelf; 2 tasks with no poll pending posts pollRunnable after
	 * 3000 ms; 2 tasks with a poll already pending does nothing.
	 */
	private void schedulePoll() {
		int taskCount = AdTaskManager.getInstance(this).getTaskCount();
		
		if(taskCount == 0){
			stopPolling();
		} else {
			if (!pollScheduled) {
				pollScheduled = true;
				handler.postDelayed(pollRunnable, 3000);
			}
		}
		
	}

	/**
	 * Finds the task for the foreground package and shows getTaskMessage as a toast when checkTask
	 * returns false.
	 */
	void handleForegroundApp(ComponentName component, boolean waitToComplete) {		
		if (component == null )return;

		AdTask task = AdTaskManager.getInstance(this).getTaskByPackage(component.getPackageName());
		if (!AdTaskManager.getInstance(this).checkTask(task, waitToComplete)) {
			NotifyHelper.getInstance(this).showToast(getTaskMessage(component));
		}
	}
	
	/**
	 * Posts unconditionally, so each call adds one pending run of pollRunnable.
	 */
	void scheduleNextPoll(boolean fast) {

		if (fast) {
			pollInterval = 3000;
		} else {
			pollInterval = 9000;
		}
		
		handler.postDelayed(pollRunnable, pollInterval);
	}

	/**
	 * Marks the config for refresh and commits it before the task is removed, and drops
	 * currentComponent when it points at the task's package.
	 */
	private void finishTask(AdTask task) {
		if (task == null)
			return;

		ConfigPreferences.getInstance(this).putBoolean("dtn_sdk_key_need_refresh", true);
		ConfigPreferences.getInstance(this).commit();

		if (currentComponent != null && task.getPackageName().equals(currentComponent.getPackageName())) {
			this.currentComponent = null;
		}

		AdTaskManager.getInstance(this).removeTask(task.getId());
	}

	/**
	 * Uses the default message for an unknown package, an empty string for a task that is not
	 * reportable, and the task's own message when it has one.
	 */
	private String getTaskMessage(ComponentName component) {
		String message = "未完成任务要求，请继续体验";

		AdTask task = AdTaskManager.getInstance(this).getTaskByPackage(component.getPackageName());
		if (task != null) {
			if (!task.isReportable()) {
				message = "";
			} else if(!TextUtils.isEmpty(task.getMessage())){
				message = task.getMessage();
			}
		}

		return message;
	}

	/**
	 * Returns true only when the Success node reads "true". A "false" reply whose ErrorMsg
	 * contains [REMOVE] finishes the task, and one containing [TIP] shows the whole ErrorMsg as a
	 * toast; both markers can apply at once. Empty, unparsable or other replies change nothing and
	 * return false.
	 */
	boolean handleTaskResponse(AdTask task, String responseText) {

		if (!TextUtils.isEmpty(responseText)) {
			Document doc = Digests.parseDocument(responseText);
			if (null != doc) {
				String successText = Digests.getNodeText(doc.getElementsByTagName("Success"));
				if (successText != null) {
					if (successText.equals("true")) {
						// Read before finishTask removes the task from the manager; the task
						// object itself is still used below.
						int duration = task.getDelaySeconds();
						
						finishTask(task);
						
						if (task.isReportable()) {
							Message message = handler.obtainMessage(1, responseText);
							// Example: a delay of 5 seconds posts the reward message after 5000
							// ms; a delay of 0 posts it at once.
							handler.sendMessageDelayed(message, duration * 1000);
						}
						
						return true;
						
					} else if (successText.equals("false")) {
						String msgString = Digests.getNodeText(doc.getElementsByTagName("ErrorMsg"));
						if(msgString != null &&  msgString.contains("[REMOVE]")){
							finishTask(task);
						}
						
						if(msgString != null &&  msgString.contains("[TIP]")){
							NotifyHelper.getInstance(getApplicationContext()).showToast(msgString);
						}
						
						return false;
					}

				}

			}
		}

		return false;
	}

	/**
	 * Parses the reply again and broadcasts its reward fields under the action returned by
	 * ServerUrls.getConfigUrl; returns true only when AppID is non-empty, and the other fields are
	 * passed as read.
	 */
	final boolean sendRewardBroadcast(String result) {
		boolean flag = false;
		Document doc = Digests.parseDocument(result);

		if (null != doc) {
			String currencyName = Digests.getNodeText(doc.getElementsByTagName("CurrencyName"));
			String receiveAmount = Digests.getNodeText(doc.getElementsByTagName("ReceiveAmount"));
			String totalAmount = Digests.getNodeText(doc.getElementsByTagName("TotalAmount"));
			String orderId= Digests.getNodeText(doc.getElementsByTagName("ServerOrderID"));
			String appId = Digests.getNodeText(doc.getElementsByTagName("AppID"));
			String appName = Digests.getNodeText(doc.getElementsByTagName("AppName"));

			if(!TextUtils.isEmpty(appId)){
				Intent intent = new Intent();
				intent.setAction(ServerUrls.getConfigUrl());
				intent.putExtra("app_id", appId);
				intent.putExtra("currency_name", currencyName);
				intent.putExtra("receive_amount", receiveAmount);
				intent.putExtra("total_amount", totalAmount);
				intent.putExtra("server_orderid", orderId);
				intent.putExtra("app_name", appName);
				this.sendBroadcast(intent);
				flag = true;
			}
		}

		return flag;
	}
}
