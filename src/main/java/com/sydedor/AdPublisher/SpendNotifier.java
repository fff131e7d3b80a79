/*
 * Callback pair for spending: the currency name and remaining amount, or an error text.
 */
package com.sydedor.AdPublisher;

/**
 * 消费虚拟货币的回调
 */
public interface SpendNotifier {
	void GetSpendResponse(String currencyName, float amount);

	void GetSpendResponseFailed(String error);
}
