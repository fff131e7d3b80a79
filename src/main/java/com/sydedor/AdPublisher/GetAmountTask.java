/*
 * Fetches the balance from the server in the background. A missing answer, or one the parser
 * rejects, goes to the shared balance notifier with the localized failure text.
 */
package com.sydedor.AdPublisher;

import android.os.AsyncTask;

/**
 * 获取虚拟货币余额的异步任务
 */
class GetAmountTask extends AsyncTask<Void, Void, String> {

	final AppConnect owner;

	GetAmountTask(AppConnect owner) {
		this.owner = owner;
	}

	@Override
	protected String doInBackground(Void... params) {
		return owner.requestServer("GetAmount", "");
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null || !owner.parseGetAmountResponse(result)) {
			AppConnect.getAmountNotifier.GetAmountResponseFailed((String) AppConnect
					.getMessageMap(owner.context).get("UPDATE_P_FAILED"));
		}
	}
}
