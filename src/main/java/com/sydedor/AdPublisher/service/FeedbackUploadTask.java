/*
 * Reports a finished task to the main host's Feedback endpoint. The common request parameters plus
 * task_id are packed into one URL-safe Base64 info value, and the raw answer, or null, is handed
 * to the service.
 */
package com.sydedor.AdPublisher.service;

import android.os.AsyncTask;

import com.sydedor.AdPublisher.HttpClient;
import com.sydedor.AdPublisher.request.AdRequestHelper;
import com.sydedor.AdPublisher.request.ServerUrls;
import com.sydedor.AdPublisher.task.AdTask;
import com.sydedor.AdPublisher.utils.SystemUtils;

/**
 * 上报任务完成(每个任务只上报一次)，应答交给服务处理
 */
class FeedbackUploadTask extends AsyncTask<Void, Void, String> {

	final AdsService service;
	private final AdTask task;

	FeedbackUploadTask(AdsService service, AdTask task) {
		this.service = service;
		this.task = task;
		// The id goes into the service's taskIds as soon as the task is built, before any request
		// runs and whether or not the upload later succeeds.
		service.taskIds.add(task.getId());
	}

	@Override
	protected String doInBackground(Void... params) {
		String info = AdRequestHelper.buildRequestUrl(service) + "task_id="
				+ task.getId() + "&";
		return new HttpClient().request(ServerUrls.getMainHost()
				+ "android/Feedback?info=" + SystemUtils.encode(info), "", service);
	}

	@Override
	protected void onPostExecute(String result) {
		service.handleTaskResponse(task, result);
	}
}
