/*
 * Singleton entry point for an ad and virtual-currency SDK: one static instance holds device
 * details, credentials and a prebuilt query string that every server request reuses. Construction
 * reads manifest meta-data and device state, builds urlParams, optionally saves the settings to
 * ConfigPreferences, starts AdsService if it is not running, registers an AmountReceiver when a
 * ReceiveNotifier is given and runs InitTask. GetAmount, SpendAmount and AddAmount store their
 * callback in a static field and start an async task, and the parse methods report results to
 * those stored callbacks. Banner and spot-ad methods read credentials only from the saved
 * preferences, so they do nothing until a saving construction has run.
 */
package com.sydedor.AdPublisher;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.sydedor.AdPublisher.request.ServerUrls;
import com.sydedor.AdPublisher.banner.AdBannerView;
import com.sydedor.AdPublisher.banner.AdSize;
import com.sydedor.AdPublisher.service.AdsService;
import com.sydedor.AdPublisher.spot.AdSpotListener;
import com.sydedor.AdPublisher.spot.AdSpotManager;
import com.sydedor.AdPublisher.utils.AppUtils;
import com.sydedor.AdPublisher.utils.ConfigPreferences;
import com.sydedor.AdPublisher.utils.SystemUtils;

import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class AppConnect {
	// 输出LOG的标记
	private static String TAG = "AppConnect";
	// AppConnect单例
	static AppConnect instance = null;
	/**
	 * Shared HTTP client used by requestServer; it is created lazily by getInstance(Context, ...)
	 * and getNewInstance, but not by the rebuild paths in GetAmount, SpendAmount and AddAmount.
	 */
	static HttpClient helper = null;
	// 全局变量
	Context context = null; // 上下文句柄
	String deviceId = "";
	private String deviceName = "";
	private String deviceType = "";
	private String osVersion = "";
	private String countryCode = "";
	private String languageCode = "";
	String appId = ""; // APP ID
	String secretKey = ""; // 密匙
	private String devAppName = "";// 开发商APP名称
	String extraInfo = "";
	private String screenDensity = "";
	private String screenWidth = "";
	private String screenHeight = "";
	private String networkType = "";
	String userId = ""; // 用户账号ID
	String urlParams = ""; // 通用参数

	String spendAmount = ""; // 消耗虚拟货币数
	String addAmount = "";// 奖励虚拟货币数
	private String placeId = "";

	/**
	 * These static callback slots are overwritten by each GetAmount, AddAmount or SpendAmount
	 * call, so a response reaches whichever callback was set most recently.
	 */
	static GetAmountNotifier getAmountNotifier; // 获取虚拟货币异步通知类
	static AddNotifier addNotifier;
	static SpendNotifier spendNotifier; // 消费虚拟货币异步通知类
	/**
	 * Replaced on every constructor run, including with null when an instance is rebuilt from
	 * preferences.
	 */
	private static ReceiveNotifier receiveNotifier;
	private SpendTask spendTask = null; // 消费虚拟货币异步任务
	private InitTask initTask = null;
	private GetAmountTask getAmountTask = null; // 获取虚拟货币异步任务
	private AddAmountTask addAmountTask = null;

	private AmountReceiver receiver; // 虚拟货币变化接收器

	/**
	 * An existing instance is returned unchanged and the config is ignored; a new instance is
	 * built from the config only when none exists.
	 */
	public static AppConnect getInstance(AppConfig config) {
		return instance != null ? instance : getNewInstance(config);
	}

	/**
	 * 系统默认接口
	 * 
	 * @param context
	 *            应用全局上下文，非空
	 * @return 针对上下文单例
	 */
	public static AppConnect getInstance(Context context) {
		// All ids are empty here, so the instance becomes active only if the manifest meta-data
		// supplies DTN_APP_ID and DTN_SECRET_KEY.
		return getInstance(context, "", "", "", "", null);
	}

	/**
	 * 获取AppConnect实例。
	 * 默认使用手机唯一UDID生成的ID作为用户账号ID
	 * 
	 * @param context
	 *            应用上下文
	 * @param userId
	 *            用户自定义的账号ID
	 * @return AppConnect实例
	 */
	public static AppConnect getInstance(Context context, String userId) {
		return getInstance(context, "", "", userId, "", null);
	}

	public static AppConnect getInstance(Context context,
			ReceiveNotifier receiveNotifier) {
		return getInstance(context, "", "", "", "", receiveNotifier);
	}

	/**
	 * 获取AppConnect实例。
	 * 
	 * @param context
	 *            应用上下文
	 * @param userId
	 *            用户自定义的账号ID
	 * @param receiveNotifier
	 *            虚拟货币变化的接收通知类实例
	 * @return AppConnect实例
	 */
	public static AppConnect getInstance(Context context, String userId,
			ReceiveNotifier receiveNotifier) {
		return getInstance(context, "", "", userId, "", receiveNotifier);
	}

	/**
	 * 获取AppConnect实例。
	 * 
	 * @param context
	 *            应用上下文
	 * @param appId
	 *            应用的APP ID
	 * @param secretKey
	 *            密匙
	 * @param userId
	 *            用户自定义的账号ID
	 * @param placeId
	 *            推荐位ID
	 * @param receiveNotifier
	 *            虚拟货币变化的接收通知类实例
	 * @return AppConnect实例
	 */
	public static AppConnect getInstance(Context context, String appId,
			String secretKey, String userId, String placeId,
			ReceiveNotifier receiveNotifier) {
		if (helper == null)
			helper = new HttpClient();
		// The first call wins: later calls return the same instance and ignore their arguments,
		// including receiveNotifier; getNewInstance is the way to replace it.
		if (instance == null) {
			// devAppName is passed empty, so the constructor fills it from AppUtils.getAppName
			// when it saves the config.
			instance = new AppConnect(context, appId, secretKey, userId, "",
					placeId, receiveNotifier, true);
		}

		return instance;
	}

	/**
	 * 获取新的AppConnect实例。
	 * 
	 * @param config
	 *            应用配置信息
	 * @return 新的AppConnect实例
	 */
	public static AppConnect getNewInstance(AppConfig config) {
		// Closing first unregisters the old instance's AmountReceiver, so it does not stay
		// registered alongside the new one.
		if (instance != null) {
			instance.close();
		}

		if (helper == null)
			helper = new HttpClient();

		instance = new AppConnect(config.getCtx(), config.getAppID(),
				config.getSecretKey(), config.getClientUserID(),
				config.getDevAppName(), config.getPlaceID(),
				config.getReceiveNotifier(), true);

		return instance;
	}

	/**
	 * 显示推荐应用列表<br>
	 * 
	 */
	public void ShowAdsOffers() {
		ShowAdsOffers("");
	}

	public AdBannerView newInstanceBanner(Context context, AdSize adSize) {
		// Credentials come from the values a saving constructor wrote, not from this instance's
		// fields; if none have been saved yet, this returns null.
		String appId = ConfigPreferences.getInstance(context).getString(
				"dtn_sdk_key_app_id", "");
		String secretKey = ConfigPreferences.getInstance(context).getString(
				"dtn_sdk_key_secret_key", "");

		if (TextUtils.isEmpty(appId)) {
			return null;
		}

		if (TextUtils.isEmpty(secretKey)) {
			return null;
		}

		return new AdBannerView(context, adSize, appId, secretKey);
	}

	/**
	 * initSpotAd preloads the spot ad and showSpotAd later displays it with the listener; both use
	 * the saved credentials and return without doing anything when those are empty.
	 */
	public void initSpotAd(Context context) {
		String appId = ConfigPreferences.getInstance(context).getString(
				"dtn_sdk_key_app_id", "");
		String secretKey = ConfigPreferences.getInstance(context).getString(
				"dtn_sdk_key_secret_key", "");

		if (TextUtils.isEmpty(appId)) {
			return;
		}

		if (TextUtils.isEmpty(secretKey)) {
			return;
		}

		AdSpotManager.getInstance(context, appId, secretKey).loadBanner();
	}

	public void showSpotAd(Context context, AdSpotListener l) {
		String appId = ConfigPreferences.getInstance(context).getString(
				"dtn_sdk_key_app_id", "");
		String secretKey = ConfigPreferences.getInstance(context).getString(
				"dtn_sdk_key_secret_key", "");

		if (TextUtils.isEmpty(appId)) {
			return;
		}

		if (TextUtils.isEmpty(secretKey)) {
			return;
		}

		AdSpotManager.getInstance(context, appId, secretKey).show(context, l);

	}

	/**
	 * 显示推荐应用列表<br>
	 * 
	 * @param offerID
	 *            作为clientParams参数附加到请求参数中
	 */
	public void ShowAdsOffers(String offerID) {
		try {

			Intent it = new Intent(context, AdsOffersWebView.class);
			// urlParams already ends with "&", so offer id "abc" yields
			// "...&place_id=p1&clientParams=abc&"; a null offerID becomes the text "null".
			it.putExtra("URL_PARAMS", urlParams + "clientParams=" + offerID
					+ "&");
			it.putExtra("app_id", appId);
			it.putExtra("secret_key", secretKey);
			it.putExtra("device_id", deviceId);
			it.putExtra("USER_ID", userId);
			// The flag is needed because context is the application context rather than an
			// Activity.
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(it);
		} catch (Exception e) {

		}
	}

	/**
	 * Builds the same Intent as ShowAdsOffers without starting it, and returns null if building it
	 * throws.
	 */
	public Intent GetAdsIntent(String offerID) {
		try {
			Intent it = new Intent(context, AdsOffersWebView.class);
			it.putExtra("URL_PARAMS", urlParams + "clientParams=" + offerID
					+ "&");
			it.putExtra("app_id", appId);
			it.putExtra("secret_key", secretKey);
			it.putExtra("device_id", deviceId);
			it.putExtra("USER_ID", userId);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			return it;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 获取当前用户虚拟货币的数目<br>
	 * 
	 * @param pn
	 *            虚拟货币回调通知类实例
	 */
	public void GetAmount(GetAmountNotifier pn) {
		if (context == null) {
			return;
		}
		// If close() cleared the singleton, a replacement is rebuilt from the saved preferences
		// using this object's context, with saveConfig false and no ReceiveNotifier, so no
		// AmountReceiver is registered for it.
		if (AppConnect.instance == null) {
			String appId = ConfigPreferences.getInstance(context).getString(
					"dtn_sdk_key_app_id", "");
			String userId = ConfigPreferences.getInstance(context).getString(
					"dtn_sdk_key_client_user_id", "");
			String secretKey = ConfigPreferences.getInstance(context).getString(
					"dtn_sdk_key_secret_key", "");
			String placeId = ConfigPreferences.getInstance(context).getString(
					"dtn_sdk_key_place_id", "");
			AppConnect.instance = new AppConnect(context, appId, secretKey,
					userId, "", placeId, null, false);
		}

		AppConnect.getAmountNotifier = pn;
		// The request runs on the current singleton, which may be a different object from the one
		// this method was called on.
		AppConnect.instance.fetchAmount();
	}

	/**
	 * 消费指定数量的虚拟货币<br>
	 * 
	 * @param pn
	 *            虚拟货币回调通知类实例
	 */
	public void SpendAmount(float amount, SpendNotifier pn) {
		// Negative amounts are dropped with no callback; zero passes through.
		if (amount < 0) {
			return;
		}

		if (context == null) {
			return;
		}

		if (AppConnect.instance == null) {
			String appId = ConfigPreferences.getInstance(context).getString(
					"dtn_sdk_key_app_id", "");
			String userId = ConfigPreferences.getInstance(context).getString(
					"dtn_sdk_key_client_user_id", "");
			String secretKey = ConfigPreferences.getInstance(context).getString(
					"dtn_sdk_key_secret_key", "");
			String placeId = ConfigPreferences.getInstance(context).getString(
					"dtn_sdk_key_place_id", "");
			AppConnect.instance = new AppConnect(context, appId, secretKey,
					userId, "", placeId, null, false);
		}

		// The amount is kept as text through float concatenation, for example 5f becomes "5.0".
		AppConnect.instance.spendAmount = amount + "";
		AppConnect.spendNotifier = pn;
		AppConnect.instance.startSpendTask();
	}

	/**
	 * 指定奖励多少虚拟币
	 * 
	 * @param amount
	 * @param addNotifier
	 */
	public void AddAmount(float amount, AddNotifier addNotifier) {
		if (amount < 0) {
			return;
		}
		if (context == null) {
			return;
		}
		if (AppConnect.instance == null) {
			String appId = ConfigPreferences.getInstance(context).getString(
					"dtn_sdk_key_app_id", "");
			String userId = ConfigPreferences.getInstance(context).getString(
					"dtn_sdk_key_client_user_id", "");
			String secretKey = ConfigPreferences.getInstance(context).getString(
					"dtn_sdk_key_secret_key", "");
			String placeId = ConfigPreferences.getInstance(context).getString(
					"dtn_sdk_key_place_id", "");
			AppConnect.instance = new AppConnect(context, appId, secretKey,
					userId, "", placeId, null, false);
		}
		AppConnect.instance.addAmount = amount + "";
		AppConnect.addNotifier = addNotifier;
		instance.startAddTask();
	}

	/**
	 * 移除当前上下文资源和注册事件<br>
	 * 
	 */
	public void close() {
		// receiver is non-null only when a ReceiveNotifier reached the constructor; failures while
		// unregistering are ignored.
		if (receiver != null) {
			try {
				context.unregisterReceiver(receiver);
			} catch (Exception e) {
			}
		}
		// With the singleton cleared, the next getInstance builds a fresh instance, while
		// GetAmount, SpendAmount and AddAmount rebuild one from preferences.
		instance = null;
	}

	/**
	 * 
	 * 私有构造函数<br>
	 * 初始化临时变量，供参数传递<br>
	 * 启动后台服务并注册虚拟货币变化广播接收器<br>
	 * 
	 * @param ctx
	 *            上下文
	 * @param appId
	 *            应用的APP ID
	 * @param secretKey
	 *            密匙
	 * @param userId
	 *            用户的ID
	 * @param devAppName
	 *            开发商APP名称
	 * @param placeId
	 *            推荐位ID
	 * @param pn
	 *            虚拟货币变化接收通知类实例
	 * @param saveConfig
	 *            是否保存配置信息
	 */
	private AppConnect(Context ctx, String appId, String secretKey,
			String userId, String devAppName, String placeId,
			ReceiveNotifier pn, boolean saveConfig) {

		// Keeping the application context stops the long-lived singleton from holding a caller's
		// Activity.
		this.context = ctx.getApplicationContext();
		this.appId = appId;
		this.secretKey = secretKey;
		this.devAppName = devAppName;
		this.placeId = placeId;
		this.userId = userId;
		AppConnect.receiveNotifier = pn;

		// 加载本地数据
		loadDeviceInfo();

		// These checks run after loadDeviceInfo, so manifest meta-data can supply or override
		// appId and secretKey. If either is still empty, the constructor stops here: urlParams
		// stays empty, and nothing is saved, started, registered or initialised.
		if (TextUtils.isEmpty(this.appId)) {
			return;
		}
		if (TextUtils.isEmpty(this.secretKey)) {
			return;
		}

		// Without a caller-supplied user id, the device id, real or generated, is used instead.
		if (this.userId == null || this.userId.length() == 0) {
			this.userId = this.deviceId;
		}

		if (this.placeId == null) {
			this.placeId = "";
		}

		// Pairs are appended as key=value& without encoding, and requestServer encodes the whole
		// string later; an empty place id gives just "place_id=&".
		this.urlParams += "udid=" + this.deviceId + "&";
		this.urlParams += "device_name=" + this.deviceName + "&";
		this.urlParams += "device_type=" + this.deviceType + "&";
		this.urlParams += "os_version=" + this.osVersion + "&";
		this.urlParams += "country_code=" + this.countryCode + "&";
		this.urlParams += "language_code=" + this.languageCode + "&";
		this.urlParams += "app_id=" + this.appId + "&";
		this.urlParams += "screen_density=" + this.screenDensity + "&";
		this.urlParams += "screen_width=" + this.screenWidth + "&";
		this.urlParams += "screen_height=" + this.screenHeight + "&";
		this.urlParams += "sdk_version=22&";
		this.urlParams += "userID=" + this.userId + "&";
		this.urlParams += "netType=" + this.networkType + "&";
		this.urlParams += "place_id=" + this.placeId + "&";

		// getInstance and getNewInstance pass true; the rebuild paths pass false because their
		// values were read from these same preferences.
		if (saveConfig) {
			// 保存配置信息
			ConfigPreferences.getInstance(context).putString(
					"dtn_sdk_key_app_id", this.appId);
			ConfigPreferences.getInstance(context).putString(
					"dtn_sdk_key_client_user_id",
					this.userId);
			ConfigPreferences.getInstance(context).putString(
					"dtn_sdk_key_secret_key",
					this.secretKey);
			ConfigPreferences.getInstance(context).putString(
					"dtn_sdk_key_device_id",
					deviceId);

			// 如果没有获取到开发者APPName ,我们直接获取当前客户端的APP名
			if (TextUtils.isEmpty(this.devAppName)) {
				this.devAppName = AppUtils.getAppName(context);
			}

			ConfigPreferences.getInstance(context).putString(
					"dtn_sdk_key_dev_app_name",
					this.devAppName);

			ConfigPreferences.getInstance(context).putString(
					"dtn_sdk_key_place_id",
					this.placeId);
			ConfigPreferences.getInstance(context).putString(
					"dtn_sdk_key_url_param",
					urlParams);
			ConfigPreferences.getInstance(context).commit();
		}

		// 启动AdsService后台服务
		boolean isOk = Digests.isServiceRunning(context,
				AdsService.class.getName());

		if (!isOk) {
			Intent newIntent = new Intent(context, AdsService.class);
			newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startService(newIntent);
		}

		// 注册虚拟货币变化广播接收器
		if (AppConnect.receiveNotifier != null) {
			this.receiver = new AmountReceiver(this.appId,
					AppConnect.receiveNotifier);
			IntentFilter iFilter = new IntentFilter();
			// This is the same action string AmountReceiver checks in onReceive, so the filter and
			// that check must change together.
			iFilter.addAction(ServerUrls.getConfigUrl());
			context.registerReceiver(this.receiver, iFilter);
		}

		// InitTask is started last, after urlParams, the credentials and the receiver are in
		// place.
		this.initTask = new InitTask(this);
		this.initTask.execute();
	}

	/**
	 * 请求服务器接口，参数附加时间戳和校验码
	 * 
	 * @return 服务器的应答，失败时为null
	 */
	final String requestServer(String action, String extraParams) {
		// Each request carries a fresh millisecond timestamp and a verifier digested from
		// appId+secretKey+timestamp+deviceId+userId, so the verifier changes with every call. The
		// full parameter string, with spaces turned into %20 before encoding, is sent as the
		// single info parameter; for example, action "x" becomes MainHost +
		// "android/x?info=<encoded>".
		String timestamp = String.valueOf(System.currentTimeMillis());
		String verifier = Digests.digest(appId + secretKey + timestamp
				+ deviceId + userId);
		String params = urlParams + "timestamp=" + timestamp + "&verifier="
				+ verifier + "&" + extraParams;
		return helper.request(ServerUrls.getMainHost() + "android/" + action
				+ "?info=" + SystemUtils.encode(params.replaceAll(" ", "%20")),
				"", context);
	}

	private void fetchAmount() {
		this.getAmountTask = new GetAmountTask(this);
		this.getAmountTask.execute();
	}

	private void startSpendTask() {
		this.spendTask = new SpendTask(this);
		this.spendTask.execute();
	}

	private void startAddTask() {
		this.addAmountTask = new AddAmountTask(this);
		this.addAmountTask.execute();
	}

	/**
	 * Unlike the other parsers, this one compares Success with "true" case-sensitively; an
	 * unparseable document or a missing node gives false.
	 */
	boolean parseSuccess(String xml) {
		Document document = Digests.parseDocument(xml);
		if (document != null) {
			NodeList nodeList = document
					.getElementsByTagName("Success");
			String status = Digests.getNodeText(nodeList);
			if ((status != null) && (status.equals("true"))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true only when Success is "true" in any case and both Amount and CurrencyName are
	 * present, and it then calls the static getAmountNotifier. A non-numeric Amount throws
	 * NumberFormatException out of this method.
	 */
	final boolean parseGetAmountResponse(String content) {
		Document document = Digests.parseDocument(content);
		if (document != null) {
			NodeList nodeList = document
					.getElementsByTagName("Success");
			String status = Digests.getNodeText(nodeList);
			if ((status != null) && (status.toLowerCase().equals("true"))) {
				nodeList = document.getElementsByTagName("Amount");
				String amount = Digests.getNodeText(nodeList);
				nodeList = document
						.getElementsByTagName("CurrencyName");
				String currencyName = Digests.getNodeText(nodeList);
				if ((amount != null) && (currencyName != null)) {
					AppConnect.getAmountNotifier.GetAmountResponse(currencyName,
							Float.parseFloat(amount));
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A Success value ending in "false" is still handled: ErrorMsg, which may be null, goes to
	 * GetSpendResponseFailed and the method returns true. A false return means the response was
	 * unparseable or incomplete, and no callback was made.
	 */
	final boolean parseSpendResponse(String xml) {
		Document document = Digests.parseDocument(xml);

		if (document != null) {
			NodeList nodeList = document
					.getElementsByTagName("Success");
			String status = Digests.getNodeText(nodeList);
			if ((status != null) && (status.toLowerCase().equals("true"))) {
				nodeList = document.getElementsByTagName("Amount");
				String amount = Digests.getNodeText(nodeList);
				nodeList = document
						.getElementsByTagName("CurrencyName");
				String currencyName = Digests.getNodeText(nodeList);

				if ((amount != null) && (currencyName != null)) {
					spendNotifier.GetSpendResponse(currencyName,
							Float.parseFloat(amount));
					return true;
				}
			} else if ((status != null) && (status.endsWith("false"))) {
				nodeList = document
						.getElementsByTagName("ErrorMsg");
				String error = Digests.getNodeText(nodeList);
				spendNotifier.GetSpendResponseFailed(error);
				return true;
			}
		}

		return false;
	}

	/**
	 * Follows the same rules as parseSpendResponse but reports to the static addNotifier.
	 */
	final boolean parseAddResponse(String xml) {
		Document document = Digests.parseDocument(xml);
		if (document != null) {
			NodeList nodeList = document
					.getElementsByTagName("Success");
			String status = Digests.getNodeText(nodeList);

			if ((status != null) && (status.toLowerCase().equals("true"))) {
				nodeList = document.getElementsByTagName("Amount");
				String amount = Digests.getNodeText(nodeList);
				nodeList = document
						.getElementsByTagName("CurrencyName");

				String currencyName = Digests.getNodeText(nodeList);

				if ((amount != null) && (currencyName != null)) {
					addNotifier.GetAddResponse(currencyName,
							Float.parseFloat(amount));
					return true;
				}
			} else if ((status != null) && (status.endsWith("false"))) {
				nodeList = document
						.getElementsByTagName("ErrorMsg");
				String error = Digests.getNodeText(nodeList);
				addNotifier.GetAddResponseFailed(error);
				return true;
			}
		}

		return false;
	}

	/**
	 * 获取界面消息文本
	 * 
	 * @param ctx
	 *            上下文
	 * @return
	 */
	protected static Map getMessageMap(Context ctx) {
		// Returns a new map on each call, or null if building it throws.
		Map messages = null;
		try {
			messages = MessageStrings.getMessages();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return messages;
	}

	/**
	 * 加载本地数据<br>
	 * 读取开发者APP配置信息和手机设备信息<br>
	 * 
	 */
	private void loadDeviceInfo() {
		final PackageManager pm = this.context.getPackageManager();
		try {
			final ApplicationInfo ai = pm.getApplicationInfo(
					this.context.getPackageName(), PackageManager.GET_META_DATA);
			// 获取APP ID
			if ((null != ai) && (null != ai.metaData)) {
				// appId
				String appId = ai.metaData.getString("DTN_APP_ID");
				if ((null != appId) && !appId.equals("")) {
					this.appId = appId.trim();
				}
				// 密匙
				String secretKey = ai.metaData.getString("DTN_SECRET_KEY");
				if ((null != secretKey) && !secretKey.equals("")) {
					this.secretKey = secretKey.trim();
				}

				String placeId = ai.metaData.getString("DTN_PLACE_ID");
				if ((null != placeId) && (!placeId.equals(""))) {
					this.placeId = placeId.trim();
				}
			}

			// This private preferences file, named by ServerUrls.getTrackUrl(), keeps the
			// generated device id across launches.
			SharedPreferences preferences = this.context.getSharedPreferences(
					ServerUrls.getTrackUrl(), Context.MODE_PRIVATE);

			this.deviceType = "android";
			this.deviceName = Build.MODEL;
			this.osVersion = Build.VERSION.RELEASE;
			this.countryCode = Locale.getDefault().getCountry();
			this.languageCode = Locale.getDefault().getLanguage();

			try {
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);

				if (tm != null) {
					try {
						this.deviceId = tm.getDeviceId();
					} catch (Exception e) {
						// 无权限或新系统不可读时，走下面的随机ID
						this.deviceId = null;
					}
				}
				// A generated id is used when getDeviceId gave null, when the id is still ""
				// because no TelephonyManager was found, or when it equals one of the two literals
				// tested below; any other id is lowercased.
				boolean isEMU = false;
				if (this.deviceId == null) {
					isEMU = true;
				} else if ((this.deviceId.length() == 0)
						|| (this.deviceId.equals("000000000000000"))
						|| (this.deviceId.equals("0"))) {
					isEMU = true;
				} else {
					this.deviceId = this.deviceId.toLowerCase();
				}

				if (isEMU) {
					StringBuffer sbDeviceId = new StringBuffer();
					sbDeviceId.append("EMULATOR");

					// A previously stored id is reused, so the device keeps one id across runs.
					String emulatorDeviceId = preferences.getString(
							"emulatorDeviceId", null);
					if ((emulatorDeviceId != null)
							&& (!emulatorDeviceId.equals(""))) {
						this.deviceId = emulatorDeviceId;
					} else {
						// Math.random()*100 gives 0 to 99 and % 30 maps that to an index from 0 to
						// 29, so only the first 30 characters of s can be chosen. The result is
						// "EMULATOR" plus 32 characters, lowercased, 40 characters in all.
						String s = "1234567890abcdefghijklmnopqrstuvw";
						for (int i = 0; i < 32; i++) {
							sbDeviceId.append(s.charAt((int) (Math.random() * 100)
									% 30));
						}
						this.deviceId = sbDeviceId.toString().toLowerCase();
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("emulatorDeviceId", this.deviceId);
						editor.commit();
					}
				}
			} catch (Exception exception) {

			}

			try {
				// 获取屏幕相关参数
				DisplayMetrics dm = new DisplayMetrics();
				((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay().getMetrics(dm);
				// Density, width and height are stored as text for urlParams; on failure they stay
				// empty.
				this.screenDensity = dm.densityDpi + "";
				this.screenWidth = dm.widthPixels + "";
				this.screenHeight = dm.heightPixels + "";
			} catch (Exception e) {
			}

			try {
				// 获取网络相关信息
				ConnectivityManager cm = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);

				// A non-mobile network records its lowercased type name, for example "wifi"; a
				// mobile one records its lowercased extra info, such as the APN name; with no
				// active network the type stays empty.
				NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
				if ((activeNetInfo != null)
						&& (!activeNetInfo.getTypeName().toLowerCase()
								.equals("mobile"))) {
					this.networkType = activeNetInfo.getTypeName()
							.toLowerCase();
				} else if ((activeNetInfo != null)
						&& (activeNetInfo.getExtraInfo() != null)) {
					this.networkType = activeNetInfo.getExtraInfo()
							.toLowerCase();
				}
			} catch (Exception e) {
			}
		} catch (Exception e) {

		}
	}
}
