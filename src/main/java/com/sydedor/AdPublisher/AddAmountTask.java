/*
 * Asks the server in the background to add owner.addAmount to the balance. The amount is read when
 * the task runs. A missing answer, or one the parser rejects, goes to the shared add notifier with
 * the localized failure text.
 */
package com.sydedor.AdPublisher;

import android.os.AsyncTask;

/**
 * 奖励虚拟货币的异步任务
 */
class AddAmountTask extends AsyncTask<Void, Void, String> {

	final AppConnect owner;

	AddAmountTask(AppConnect owner) {
		this.owner = owner;
	}

	@Override
	protected String doInBackground(Void... params) {
		return owner.requestServer("AddAmount", "amount=" + owner.addAmount + "&");
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null || !owner.parseAddResponse(result)) {
			AppConnect.addNotifier.GetAddResponseFailed((String) AppConnect
					.getMessageMap(owner.context).get("AWARD_P_FAILED"));
		}
	}
}
