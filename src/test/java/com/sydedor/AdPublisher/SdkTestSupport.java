package com.sydedor.AdPublisher;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.sydedor.AdPublisher.request.NewTaskLauncher;
import com.sydedor.AdPublisher.service.AdsService;
import com.sydedor.AdPublisher.spot.AdSpotManager;
import com.sydedor.AdPublisher.task.AdTaskManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.AdServer;

/** Starts the stand-in ad server once, points the SDK at it and clears the SDK's singletons. */
abstract class SdkTestSupport {
	static String host;
	private static int accounts;
	Application app;
	ServiceController<AdsService> service;

	@Before
	public void setUpSdk() throws Exception {
		if (host == null) {
			HttpServer server = AdServer.start(0);
			host = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		}
		System.setProperty("dtn.main_host", host);
		System.clearProperty("dtn.backup_host");
		app = RuntimeEnvironment.getApplication();
		for (Class<?> c : new Class<?>[] { AppConnect.class, AdTaskManager.class, AdSpotManager.class,
				NewTaskLauncher.class }) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/** Starts the SDK as a host app does, with an account of its own on the server. */
	AppConnect startSdk(ReceiveNotifier notifier) {
		accounts++;
		return AppConnect.getInstance(app, "app" + accounts, "key", "user" + accounts, "", notifier);
	}

	/** Runs the main looper, hands started intents to the service, until the condition holds. */
	void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			runStartedServices();
			Thread.sleep(10);
		}
	}

	/** Moves the clock on a second at a time, letting replies arrive, until the condition holds. */
	void runClockUntil(BooleanSupplier condition) throws InterruptedException {
		for (int second = 0; !condition.getAsBoolean(); second++) {
			if (second > 120) {
				fail("not within two minutes");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			runStartedServices();
			Thread.sleep(50);
		}
	}

	private void runStartedServices() {
		Intent intent;
		while (service != null && (intent = shadowOf(app).getNextStartedService()) != null) {
			service.withIntent(intent).startCommand(0, 0);
		}
	}

	void startService() {
		service = Robolectric.buildService(AdsService.class).create();
	}

	/** Installs a package with a launcher activity. */
	void installApp(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		try {
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The href of an offer on the stand-in's wall page for the saved params. */
	String offerLink(int offer) {
		String page = new HttpClient().request(host + "android/AdsOffers?info="
				+ com.sydedor.AdPublisher.utils.SystemUtils.encode(
						com.sydedor.AdPublisher.request.AdRequestHelper.buildRequestUrl(app)), "", app);
		return page.split("href=\"")[offer].split("\"")[0];
	}
}
