/*
 * Robolectric tests of the balance, spend and award round trips through AppConnect. Each test
 * waits for a callback to record its answer before checking it.
 */
package com.sydedor.AdPublisher;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Balance, spend and award against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AmountTest extends SdkTestSupport {

	/** Records every callback as "name:value". */
	static class Answers implements GetAmountNotifier, SpendNotifier, AddNotifier {
		/**
		 * Set by whichever callback fires last; await clears it, so each answer is read only once.
		 */
		String last;

		public void GetAmountResponse(String currencyName, float amount) { last = "amount:" + amount; }
		public void GetAmountResponseFailed(String error) { last = "amountFailed:" + error; }
		public void GetSpendResponse(String currencyName, float amount) { last = "spend:" + amount; }
		public void GetSpendResponseFailed(String error) { last = "spendFailed:" + error; }
		public void GetAddResponse(String currencyName, float amount) { last = "add:" + amount; }
		public void GetAddResponseFailed(String error) { last = "addFailed:" + error; }
	}

	private String await(Answers answers) throws InterruptedException {
		// Waits on the callback rather than the task, because results are delivered on the main
		// looper.
		waitUntil(() -> answers.last != null);
		String last = answers.last;
		answers.last = null;
		return last;
	}

	@Test
	public void awardThenSpendLeavesTheDifferenceAcrossClose() throws Exception {
		AppConnect sdk = startSdk(null);
		Answers answers = new Answers();

		sdk.AddAmount(50, answers);
		assertEquals("add:50.0", await(answers));
		// The negative add and spend are sent but never awaited; a balance of 50 and then 30 after
		// spending 20 shows they left it unchanged.
		sdk.AddAmount(-5, answers);
		sdk.SpendAmount(-5, answers);
		// After close, both on this instance and on the one getInstance returns, later requests
		// are still expected to be served.
		sdk.close();
		sdk.SpendAmount(20, answers);
		assertEquals("spend:30.0", await(answers));
		AppConnect.getInstance(app).close();
		sdk.GetAmount(answers);
		assertEquals("amount:30.0", await(answers));
	}

	@Test
	public void spendAboveBalanceIsRefusedWithServerMessage() throws Exception {
		AppConnect sdk = startSdk(null);
		Answers answers = new Answers();

		sdk.SpendAmount(5, answers);

		// The server's own message reaches the callback, rather than the local fallback text.
		assertEquals("spendFailed:余额不足", await(answers));
	}

	@Test
	public void serverDownReachesEachFailedCallback() throws Exception {
		// Nothing listens on port 1 on localhost, so every request gets a null answer and each
		// task reports its localized failure text.
		System.setProperty("dtn.main_host", "http://127.0.0.1:1/");
		AppConnect sdk = startSdk(null);
		Answers answers = new Answers();

		sdk.GetAmount(answers);
		assertEquals("amountFailed:无法更新金币", await(answers));
		sdk.SpendAmount(1, answers);
		assertEquals("spendFailed:消费金币失败", await(answers));
		sdk.AddAmount(1, answers);
		assertEquals("addFailed:奖励金币失败", await(answers));
	}
}
