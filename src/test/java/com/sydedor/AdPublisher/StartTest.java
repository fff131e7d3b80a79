/*
 * Tests AppConnect startup and close. It checks what getInstance saves in ConfigPreferences, the
 * AdsService it starts and the AmountReceiver it registers. It also covers the generated id used
 * when the phone id cannot be read, an empty app id that does nothing, and close unregistering and
 * dropping the instance.
 */
package com.sydedor.AdPublisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import com.sydedor.AdPublisher.service.AdsService;
import com.sydedor.AdPublisher.utils.ConfigPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starting and closing the SDK. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends SdkTestSupport {

	/**
	 * Searches the receivers Robolectric records for the application for any AmountReceiver.
	 */
	private boolean amountReceiverRegistered() {
		return shadowOf(app).getRegisteredReceivers().stream()
				.anyMatch(w -> w.broadcastReceiver instanceof AmountReceiver);
	}

	@Test
	public void startSavesSettingsStartsServiceAndRegistersReceiver() {
		startSdk((name, receive, total, appName) -> { });

		ConfigPreferences prefs = ConfigPreferences.getInstance(app);
		assertTrue(prefs.getString("dtn_sdk_key_app_id", "").startsWith("app"));
		assertEquals("key", prefs.getString("dtn_sdk_key_secret_key", ""));
		assertTrue(prefs.getString("dtn_sdk_key_url_param", "").contains("app_id=app"));
		assertEquals(AdsService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(amountReceiverRegistered());
	}

	@Test
	public void unreadablePhoneIdGetsGeneratedIdAsUserId() {
		// Without phone-state permission the SDK must make its own id: 40 characters starting with
		// "emulator", also saved as user id because an empty one was given.
		shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);

		AppConnect.getInstance(app, "app-noid", "key", "", "", null);

		String deviceId = ConfigPreferences.getInstance(app).getString("dtn_sdk_key_device_id", "");
		assertTrue(deviceId, deviceId.startsWith("emulator") && deviceId.length() == 40);
		assertEquals(deviceId, ConfigPreferences.getInstance(app).getString("dtn_sdk_key_client_user_id", ""));
	}

	@Test
	public void emptyAppIdSavesNothing() {
		AppConnect.getInstance(app, "", "key", "user", "", null);

		assertEquals("", ConfigPreferences.getInstance(app).getString("dtn_sdk_key_app_id", ""));
		// An empty app id must stop startup before any service is started.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void closeUnregistersReceiverAndDropsInstance() {
		AppConnect first = startSdk((name, receive, total, appName) -> { });

		first.close();

		assertTrue(!amountReceiverRegistered());
		// close drops the singleton, so the next getInstance gives a different object.
		assertNotSame(first, AppConnect.getInstance(app));
	}
}
