/*
 * Stores accepted tasks as their raw XML in a private preferences file keyed by task id, so they
 * survive restarts, and rebuilds AdTask objects by parsing again on every lookup. The same file
 * holds per-package install markers and the server time. Each task's accumulated foreground time
 * lives only in memory and is lost with the process. The service's poller calls checkTask
 * repeatedly, and once the time reaches the task's duration it starts the feedback upload. Lookups
 * by package or count scan every stored entry.
 */
package com.sydedor.AdPublisher.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import com.sydedor.AdPublisher.Digests;
import com.sydedor.AdPublisher.service.AdsService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * 管理领取的任务：任务保存在SharedPreferences中，服务重启后仍可读到<br>
 * 并累计任务应用在前台的时间
 */
public class AdTaskManager {

	private static final String KEY_TASK = "task_";
	private static final String KEY_INSTALLED = "installed_";

	private static AdTaskManager instance;
	private final Context context;
	private final SharedPreferences preferences;
	/** 任务在前台的累计毫秒数 */
	private final Map<String, Long> frontTime = new HashMap<String, Long>();
	/** 任务应用在前台时上次检查的时刻 */
	private final Map<String, Long> lastCheck = new HashMap<String, Long>();

	public static synchronized AdTaskManager getInstance(Context context) {
		if (instance == null) {
			instance = new AdTaskManager(context.getApplicationContext());
		}
		return instance;
	}

	private AdTaskManager(Context context) {
		this.context = context;
		this.preferences = context.getSharedPreferences("dtn_sdk_tasks",
				Context.MODE_PRIVATE);
	}

	/** 解析任务XML，有效的任务保存下来 */
	public AdTask parseTask(String xml) {
		AdTask task = readTask(xml);
		if (task != null) {
			// The raw XML is stored, not the parsed object; a later task with the same id replaces
			// the earlier one, and commit writes synchronously.
			preferences.edit().putString(KEY_TASK + task.id, xml).commit();
		}
		return task;
	}

	private static AdTask readTask(String xml) {
		Document doc = Digests.parseDocument(xml);
		if (doc == null) {
			return null;
		}
		AdTask task = new AdTask();
		task.id = text(doc, "Id");
		// A task without an Id is rejected, because the id is its storage key.
		if (TextUtils.isEmpty(task.id)) {
			return null;
		}
		task.name = text(doc, "Name");
		task.packageName = text(doc, "PackageName");
		task.content = text(doc, "Content");
		task.downloadUrl = text(doc, "DownloadUrl");
		task.message = text(doc, "Message");
		task.duration = (int) number(doc, "Duration");
		task.delaySeconds = (int) number(doc, "DelaySeconds");
		// Only the text "true", in any letter case, sets reportable; anything else, including a
		// missing tag, leaves it false.
		task.reportable = "true".equalsIgnoreCase(text(doc, "Reportable"));
		task.serverTime = number(doc, "ServerTime");
		return task;
	}

	private static String text(Document doc, String tag) {
		String text = Digests.getNodeText(doc.getElementsByTagName(tag));
		return text == null ? "" : text;
	}

	private static long number(Document doc, String tag) {
		try {
			// A missing tag gives "", which fails to parse and becomes 0. For example, an absent
			// Duration means zero seconds, so checkTask completes that task on its first call.
			return Long.parseLong(text(doc, tag));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public AdTask getTask(String id) {
		// For an unknown id the stored value is null, and readTask turns that into a null task.
		return readTask(preferences.getString(KEY_TASK + id, null));
	}

	private List<AdTask> getTasks() {
		List<AdTask> tasks = new ArrayList<AdTask>();
		for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
			// Only keys with the task_ prefix are tasks; installed_ markers and server_time share
			// the file and are skipped.
			if (entry.getKey().startsWith(KEY_TASK)) {
				tasks.add(readTask((String) entry.getValue()));
			}
		}
		return tasks;
	}

	public AdTask getTaskByPackage(String packageName) {
		for (AdTask task : getTasks()) {
			if (task.packageName.equals(packageName)) {
				return task;
			}
		}
		return null;
	}

	/** 是否有该应用的任务 */
	public boolean hasTask(String packageName) {
		return getTaskByPackage(packageName) != null;
	}

	public int getTaskCount() {
		return getTasks().size();
	}

	public void removeTask(String id) {
		// Also drops the in-memory timers, so a task issued again under the same id starts from
		// zero.
		preferences.edit().remove(KEY_TASK + id).commit();
		frontTime.remove(id);
		lastCheck.remove(id);
	}

	/** 记录应用是否经SDK安装(安装广播到达时为true，卸载时为false) */
	public void markInstalled(String packageName, boolean installed) {
		preferences.edit().putBoolean(KEY_INSTALLED + packageName, installed)
				.commit();
	}

	/** 该应用是否经SDK安装 */
	public boolean hasPackage(String packageName) {
		// A package that was never marked reads as false.
		return preferences.getBoolean(KEY_INSTALLED + packageName, false);
	}

	public void updateServerTime(long serverTime) {
		preferences.edit().putLong("server_time", serverTime).commit();
	}

	/**
	 * 累计任务应用在前台的时间，达到任务时长后请求服务上报
	 * 
	 * @param inFront
	 *            应用是否仍在前台
	 * @return 应用离开前台时任务还未完成则为false
	 */
	public boolean checkTask(AdTask task, boolean inFront) {
		// A null task counts as handled and returns true.
		if (task == null) {
			return true;
		}
		long now = SystemClock.elapsedRealtime();
		Long last = lastCheck.remove(task.id);
		Long time = frontTime.get(task.id);
		// Adds the span since the last in-front check, e.g. a stored 6000 ms plus checks at 10000
		// and 13000 gives 9000. If the previous call found the app out of front, there is no last
		// check and nothing is added.
		long total = (time == null ? 0 : time) + (last == null ? 0 : now - last);
		frontTime.put(task.id, total);
		if (inFront) {
			lastCheck.put(task.id, now);
		}
		// Duration is in seconds, so 30 means 30000 ms; the 1000L makes the multiplication use
		// long.
		if (total >= task.duration * 1000L) {
			AdsService.callAdsServiceFeedBack(context, task.id);
			return true;
		}
		// false means the app left before the task was done; the accumulated time stays, so a
		// later return continues from it.
		return inFront;
	}
}
