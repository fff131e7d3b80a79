/*
 * Called after a confirmed award with the currency, the amount received, the new total and the app
 * name.
 */
package com.sydedor.AdPublisher;

/**
 * 完成任务获得虚拟货币奖励的回调
 */
public interface ReceiveNotifier {
	void GetReceiveResponse(String currencyName, float receiveAmount,
			float totalAmount, String appName);
}
