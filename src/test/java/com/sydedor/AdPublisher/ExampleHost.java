/*
 * Runs the SDK under Robolectric the way a host app would. It starts the SDK with a fixed app id
 * and key, opens the offer wall activity from the intent that ShowAdsOffers started, then asks for
 * the balance and prints what comes back.
 */
package com.sydedor.AdPublisher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A short example host app, run under Robolectric against the server that dtn.main_host names:
 * java stubs/AdServer.java 8093, then
 * mvn -B test -Dtest=ExampleHost -Ddtn.main_host=http://localhost:8093/
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppConnect sdk = AppConnect.getInstance(app, "example-app", "example-key", "", "", null);

		sdk.ShowAdsOffers();
		Activity wall = Robolectric.buildActivity(AdsOffersWebView.class, shadowOf(app).getNextStartedActivity())
				.setup().get();
		System.out.println("offer wall open: " + !wall.isFinishing());

		String[] answer = new String[1];
		sdk.GetAmount(new GetAmountNotifier() {
			public void GetAmountResponse(String currencyName, float amount) {
				answer[0] = "balance: " + amount + " " + currencyName;
			}

			public void GetAmountResponseFailed(String error) {
				answer[0] = "balance failed: " + error;
			}
		});
		// Polls for at most 200 rounds of 50 ms, about ten seconds, running queued main-looper
		// work each round; if neither callback fires, answer[0] stays null and "null" is printed.
		for (int i = 0; i < 200 && answer[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		System.out.println(answer[0]);
	}
}
