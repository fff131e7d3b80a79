/*
 * Callback pair for an award: the currency name and new amount, or an error text.
 */
package com.sydedor.AdPublisher;

/**
 * 奖励虚拟货币的回调
 */
public interface AddNotifier {
	void GetAddResponse(String currencyName, float amount);

	void GetAddResponseFailed(String error);
}
