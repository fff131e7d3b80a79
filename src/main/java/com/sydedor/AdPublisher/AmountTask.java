/*
 * Confirms an award order with the server in the background. Only when the server answers with
 * success does it pass the currency name, award, new total and app name to the receiver's
 * notifier.
 */
package com.sydedor.AdPublisher;

import android.os.AsyncTask;

/**
 * 向服务器确认奖励订单，确认后通知虚拟货币变化
 */
class AmountTask extends AsyncTask<Void, Void, String> {

	final AmountReceiver owner;
	/**
	 * Taken from the AppConnect singleton when the task is built, so that instance has to be set
	 * up before the task is created.
	 */
	private final AppConnect connect = AppConnect.instance;
	private final String currencyName;
	private final float receiveAmount;
	private final float totalAmount;
	private final String orderId;
	private final String appName;

	AmountTask(AmountReceiver owner, String currencyName, float receiveAmount,
			float totalAmount, String orderId, String appName) {
		this.owner = owner;
		this.currencyName = currencyName;
		this.receiveAmount = receiveAmount;
		this.totalAmount = totalAmount;
		this.orderId = orderId;
		this.appName = appName;
	}

	@Override
	protected String doInBackground(Void... params) {
		return connect.requestServer("Receive", "order_id="
				+ orderId + "&");
	}

	@Override
	protected void onPostExecute(String result) {
		// An answer that parseSuccess rejects produces no callback at all; the receiver hears only
		// of success.
		if (connect.parseSuccess(result)) {
			owner.notifier.GetReceiveResponse(currencyName, receiveAmount,
					totalAmount, appName);
		}
	}
}
