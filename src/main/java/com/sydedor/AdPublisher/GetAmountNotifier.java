/*
 * Callback pair for a balance query: the currency name and amount, or an error text.
 */
package com.sydedor.AdPublisher;

/**
 * 获取虚拟货币余额的回调
 */
public interface GetAmountNotifier {
	void GetAmountResponse(String currencyName, float amount);

	void GetAmountResponseFailed(String error);
}
