/*
 * Asks the server in the background to deduct owner.spendAmount, which is read when the task runs.
 * A missing answer, or one the parser rejects, goes to the shared spend notifier with the
 * localized failure text.
 */
package com.sydedor.AdPublisher;

import android.os.AsyncTask;

/**
 * 消费虚拟货币的异步任务
 */
class SpendTask extends AsyncTask<Void, Void, String> {

	final AppConnect owner;

	SpendTask(AppConnect owner) {
		this.owner = owner;
	}

	@Override
	protected String doInBackground(Void... params) {
		return owner.requestServer("SpendAmount", "amount=" + owner.spendAmount + "&");
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null || !owner.parseSpendResponse(result)) {
			AppConnect.spendNotifier.GetSpendResponseFailed((String) AppConnect
					.getMessageMap(owner.context).get("SPEND_P_FAILED"));
		}
	}
}
