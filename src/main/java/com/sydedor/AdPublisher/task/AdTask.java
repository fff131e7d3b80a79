/*
 * Plain data for one server-issued task, filled field by field by AdTaskManager's parser. The
 * parser leaves missing text as empty strings and missing or unparseable numbers as zero.
 */
package com.sydedor.AdPublisher.task;

/**
 * 服务器下发的广告任务
 */
public class AdTask {
	String id = "";
	String name = "";
	String packageName = "";
	String content = "";
	String downloadUrl = "";
	String message = "";
	int duration; // 需要在前台体验的秒数
	int delaySeconds; // 完成后延迟发放奖励的秒数
	boolean reportable;
	long serverTime;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getContent() {
		return content;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getMessage() {
		return message;
	}

	public int getDuration() {
		return duration;
	}

	public int getDelaySeconds() {
		return delaySeconds;
	}

	public boolean isReportable() {
		return reportable;
	}

	public long getServerTime() {
		return serverTime;
	}
}
