/*
 * Hosts an offer-wall page in a full-screen web view. The page URL carries a query with a
 * timestamp, an optional coarse location and city, a digest verifier and emulator flags, encoded
 * into the info parameter of a main or backup host URL. Page progress, errors and task results
 * come back through AdWebListener callbacks. Errors rebuild the URL and retry, alternating hosts,
 * until a dialog is shown. Task results either launch an installed package, offer a reinstall, or
 * start a download whose progress can be pushed into the page by script; the loaded URL survives
 * recreation through saved instance state.
 */
package com.sydedor.AdPublisher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sydedor.AdPublisher.task.AdTask;
import com.sydedor.AdPublisher.task.AdTaskManager;
import com.sydedor.AdPublisher.request.AdRequestHelper;
import com.sydedor.AdPublisher.request.ServerUrls;
import com.sydedor.AdPublisher.widget.AdWebListener;
import com.sydedor.AdPublisher.widget.AdWebView;
import com.sydedor.AdPublisher.widget.ProgressView;
import com.sydedor.AdPublisher.service.AdsService;
import com.sydedor.AdPublisher.utils.AppUtils;
import com.sydedor.AdPublisher.utils.ConfigPreferences;
import com.sydedor.AdPublisher.utils.DownloadTask;
import com.sydedor.AdPublisher.utils.SystemUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

@SuppressLint("SetJavaScriptEnabled")
public class AdsOffersWebView extends Activity implements AdWebListener {

	/** 缓存的URL **/
	private String currentUrl = null;
	/**
	 * Key under which onSaveInstanceState stores the web view's URL and onCreate reads it back.
	 */
	private final String urlStateKey = "key_web_view_url";

	/**
	 * Count of error-triggered retries; its parity picks the main (even) or backup (odd) host in
	 * buildUrl, and onError stops retrying once it reaches 2.
	 */
	int retryCount = 0;
	/**
	 * Query prefix from the intent; buildUrl appends the generated parameters to it.
	 */
	private String urlParams = "";
	/**
	 * Also appended to the web view's user agent; together with the next three fields it feeds the
	 * verifier digest.
	 */
	private String deviceId = "";
	private String userId = "";
	private String secretKey = "";
	private String appId = "";

	/**
	 * Position found by initLocation; buildUrl reads it when building the query.
	 */
	Location location;
	private String cityName;
	
	/**
	 * Registered by initLocation only when no last-known fix exists, and removed in onDestroy.
	 */
	private LocationListener locationListener = new LocationUpdateListener(this);
	
	protected ProgressDialog progressDialog;
	/**
	 * Set by onError and cleared by onPageStart; while true, onProgress hides the web view.
	 */
	private boolean loadFailed=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// process params
		readIntentExtras(getIntent().getExtras());

		super.onCreate(savedInstanceState);
		// Must come before setContentView, which initViews calls.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 初始化定位
		initLocation();
		// initLocation runs first because buildUrl reads location, and currentUrl must exist
		// before loadOfferPage.
		buildUrl();
		initViews();
		String restoreUrl=null;
		if(savedInstanceState!=null && webView!=null) {
			restoreUrl = savedInstanceState.getString(urlStateKey);
		}
		// A restored URL is only read when a saved state exists; otherwise the freshly built offer
		// page is loaded.
		if(!TextUtils.isEmpty(restoreUrl)){
			webView.loadUrl(restoreUrl);
		}else{
			loadOfferPage();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a non-empty URL is saved, so an empty one makes onCreate fall back to
		// loadOfferPage.
		if(webView!= null && !TextUtils.isEmpty(webView.getUrl())) {
			outState.putString(urlStateKey, webView.getUrl());
		}
	}
	
	AdWebView webView = null;

	private Handler handler = new ReloadHandler(this);

	private ProgressView progressView;

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the page as active; onPause reports it inactive.
		AdsService.callServiceAdPageStatus(this, true);
		//判断刷新
		if(ConfigPreferences.getInstance(AdsOffersWebView.this).getBoolean("dtn_sdk_key_need_refresh",false)&&webView!=null&&!TextUtils.isEmpty(currentUrl)){
			webView.loadUrl(currentUrl);
			ConfigPreferences.getInstance(AdsOffersWebView.this).remove("dtn_sdk_key_need_refresh");
			ConfigPreferences.getInstance(AdsOffersWebView.this).commit();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		AdsService.callServiceAdPageStatus(this, false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(locationListener);
	}

	/**
	 * With no location, paramStr becomes "timestamp=T&verifier=D&em=E&"; it is appended to
	 * urlParams, spaces become %20, the whole string passes through SystemUtils.encode, and the
	 * host plus "android/AdsOffers?info=" is prefixed.
	 */
	private void buildUrl() {
		String paramStr="";

		cityName = "NULL";

		String timestamp = String.valueOf(System.currentTimeMillis());
		
		paramStr= paramStr + "timestamp=" + timestamp + "&";
		
		if (location != null) {
			paramStr = paramStr + "lat=" + Double.toString(location.getLatitude()) + "&";
			paramStr = paramStr + "lng=" + Double.toString(location.getLongitude()) + "&";

			try{
				cityName = lookupCity(Double.toString(location.getLatitude()), Double.toString(location.getLongitude()));
				cityName = URLEncoder.encode(cityName, "UTF-8");
			} catch(Exception ex) {
				// Any exception from the lookup or encoding drops the city parameter.
				cityName = null;
			}
			if (cityName != null) {
				paramStr = paramStr + "city=" + cityName + "&";
			}
		}
		
		// Uses the same timestamp sent in the query, so the verifier is tied to this request.
		String token = appId + secretKey + timestamp + deviceId + userId;
		token = Digests.digest(token);
		paramStr = paramStr + "verifier=" + token + "&";
		paramStr = paramStr + "em=" + SystemUtils.getEmulatorFlags() + "&";
		
		currentUrl = urlParams + paramStr;
		
		currentUrl = currentUrl.replaceAll(" ", "%20");
		currentUrl = SystemUtils.encode(currentUrl);
		// retryCount 0 and 2 select the main host, 1 the backup.
		if ((retryCount % 2) == 0) {
			currentUrl = ServerUrls.getMainHost() + "android/AdsOffers?info=" + currentUrl;
		} else {
			currentUrl = ServerUrls.getBackupHost() + "android/AdsOffers?info=" + currentUrl;
		}
	}

	/**
	 * Picks the best enabled provider for coarse accuracy without altitude, bearing or cost; a
	 * null provider leaves location null and skips listener registration.
	 */
	private void initLocation() {
		LocationManager locationManager = (LocationManager)this.getSystemService(LOCATION_SERVICE);

		// 查找到服务信息
		Criteria criteria = new Criteria(); 
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setAltitudeRequired(false); 
		criteria.setBearingRequired(false); 
		criteria.setCostAllowed(false); 
		criteria.setPowerRequirement(Criteria.POWER_HIGH); //高功耗
		String provider = locationManager.getBestProvider(criteria, true);

		if (provider == null) {
			location = null;
			return;
		} else {
			try {
				location = locationManager.getLastKnownLocation(provider);
			}catch (Exception ex) {
				location = null;
				// 用Log来显示异常信息
				Log.e("GlobalLog", ex.getMessage());
			}
		}

		// 重新激活locationListener
		try {
			if (location == null) {
				// Updates every 500 ms with no minimum distance, then the last-known fix is read
				// again.
				locationManager.requestLocationUpdates(provider, 500, 0,locationListener);
				location = locationManager.getLastKnownLocation(provider);
				// 定位结果由locationListener记下，监听在onDestroy中移除
			} 
		} catch (Exception ex) {
			location = null;
		}
	}

	void notifyDownloadProgress(final String appId, final int progress) {
		// Empty ids are ignored; the id is escaped so it stays inside the single-quoted script
		// literal.
		if(TextUtils.isEmpty(appId)){
			return;
		}
		if (webView != null) {
			webView.loadUrl("javascript:setDownloadProgress('" + escapeJsString(appId) + "'," + progress + ")");
		}
	}

	private static String escapeJsString(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_' || c == '.') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	/**
	 * Reads the first response line, splits it on commas and returns the third field when the
	 * first is "200"; for example "200,a,b" yields "b". Returns "" when nothing matches, null on a
	 * malformed URL or I/O error.
	 */
	public static String lookupCity(String lat, String lng) {
		String result = "";
		String query = String.format("http://ditu.google.cn/maps/geo?output=csv&key=abcdef&q=%s,%s", lat, lng);
		URL url;
		try {
			url = new URL(query);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
		InputStreamReader isr = null;
		try {
			URLConnection conn = url.openConnection();				
			if (conn != null) {
				isr = new InputStreamReader(conn.getInputStream(),"utf-8"); // 读取中文数据，注意Android的字符集
				BufferedReader br = new BufferedReader(isr);

				String array = br.readLine(); // 真正的Http请求数据
				if (array != null) {
					String[] data = array.split(",");
					if ((data.length > 2) && "200".equals(data[0])) {
						result = data[2];
					}
				} 
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}

	/**
	 * The web view fills a white layout and the progress view sits centered above it; the activity
	 * receives the web view's callbacks.
	 */
	private void initViews() {
		RelativeLayout layout = new RelativeLayout(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		layout.setLayoutParams(params);
		layout.setBackgroundColor(Color.WHITE);

		// webview
		webView = new AdWebView(this);
		webView.setListener(this);
		webView.appendUserAgent(deviceId);
		webView.setOnLongClickListener(new LongPressListener(this));
		layout.addView(webView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		//progressbar
		progressView = new ProgressView(this);
		progressView.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		layout.addView(progressView, layoutParams);
		
		// 本界面的布局
		this.setContentView(layout);
	}

	@SuppressWarnings("deprecation")
	final void loadOfferPage() {
		// Starts PageLoadTask on the same URL in addition to loading it in the web view.
		new PageLoadTask(this).execute(currentUrl);
		if(!TextUtils.isEmpty(currentUrl) && webView!= null) {
			webView.loadUrl(currentUrl);
		}
	}

	@Override
	public void onBackPressed() {
		if(webView==null){
			finish();
			return;
		}
		// Without a URL, steps back in history or finishes. On another page, goes back or reloads
		// the offer URL. On the offer URL itself, finishes.
		if(TextUtils.isEmpty(webView.getUrl())){
			if (webView.canGoBack()) {
				webView.goBack();
			}else{
				finish();
			}
			return;
		}
		if(!currentUrl.equals(webView.getUrl())){
			if (webView.canGoBack()) {
				webView.goBack();
			}else{
				webView.loadUrl(currentUrl);
			}
		}else{
			finish();
		}
	}

	public void showProgress(final boolean show, final String msg) {
		if (show) {
			// The dialog is reused while shown; dismissing discards it, so the next show creates a
			// new one.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
			}
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(msg);
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		} else {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}

	private void readIntentExtras(Bundle bundle) {
		// A null bundle leaves the fields empty; device info is stored under the ext key only when
		// none is saved yet.
		if(bundle==null) {
			return;
		}
		this.urlParams = bundle.getString("URL_PARAMS");
		secretKey = bundle.getString("secret_key");
		this.deviceId = bundle.getString("device_id");
		this.userId = bundle.getString("USER_ID");
		appId = bundle.getString("app_id");
		if(TextUtils.isEmpty(ConfigPreferences.getInstance(this).getString("dtn_sdk_key_ext_key", ""))) {
			ConfigPreferences.getInstance(this).putString("dtn_sdk_key_ext_key", SystemUtils.getDeviceInfo(AdsOffersWebView.this));
		}
		ConfigPreferences.getInstance(this).commit();
	}

	/**
	 * Returns true when the package is installed: it is launched if AdTaskManager knows it,
	 * otherwise a reinstall is offered. False tells the caller to download.
	 */
	private boolean handleOffer(AdTask task){
		if(!TextUtils.isEmpty(task.getPackageName()) && AppUtils.isPackageInstalled(getPackageManager(), task.getPackageName())) {
			if(AdTaskManager.getInstance(this).hasPackage(task.getPackageName())){
				AppUtils.launchApp(AdsOffersWebView.this, task.getPackageName());
			}else{
				showReinstallDialog(task);
			}
			return true;
		}
		return false;
	}
	
	void startDownload(String url, String pkgName, String name) {
		DownloadTask task = new DownloadTask(AdsOffersWebView.this,url,pkgName,name);
		task.setErrorMessage("下载失败，请重试。");
		// Download outcomes are posted to the activity's ReloadHandler.
		task.setHandler(handler);
		task.execute(url);
	}

	@Override
	public void onProgress(int progress) {
		if(progressView==null){
			return;
		}
		// At 100 with no failure, ReloadRunnable is posted after 200 ms; below 100 the progress
		// view is re-shown and updated.
		if(loadFailed){
			webView.setVisibility(View.GONE);
		}else if(!loadFailed && progress==100){
			handler.postDelayed(new ReloadRunnable(this), 200);
		}
		if(progress==100){
			progressView.setVisibility(View.GONE);
		}else{
			if(progressView.getVisibility()==View.GONE){
				progressView.setVisibility(View.VISIBLE);
			}
			progressView.setProgress(progress);
		}
	}

	@Override
	public void showLoading(boolean visible, String message) {
		showProgress(visible,message);
	}

	@Override
	public void onReturn() {
		finish();
	}

	@Override
	public void onPageStart() {
		loadFailed=false;
	}

	@Override
	public void onError(int errorCode, String description, String failingUrl) {
		loadFailed = true;
		// Error 1 sets retryCount to 1 (backup host), error 2 sets it to 2 (main host), and error
		// 3 shows the dialog; each retry rebuilds the timestamp and verifier.
		if (retryCount < 2) {
			retryCount++;
			buildUrl();
			loadOfferPage();
		} else {
			try {
				new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("失败")
				.setMessage("连接应用墙失败，可能是网络发生错误，请重试或者稍后再试。")
				.setPositiveButton("重试", new RetryClickListener(this))
				.setNegativeButton("取消", new CancelClickListener(this))
				.setOnCancelListener(new DismissListener(this)).show();
			} catch (Exception e) {
				// A failure to show the dialog is only logged.
				e.printStackTrace();
			}
		}
	}

	public void showReinstallDialog(final AdTask task) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton("下载重装", new ReinstallClickListener(this,task));
		builder.setNegativeButton("取消", null);
		AlertDialog dialog = builder.create();
		dialog.setTitle("温馨提示");
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		dialog.setMessage("您的手机已经安装过该应用了，您需要重新下载覆盖安装！");
		dialog.show();
	}

	@Override
	public void onTaskResult(String url, String result) {
		if(url==null){
			return;
		}else if(result==null){
			return;
		}
		// A parsed offer is first checked for an installed package; no valid offer shows a failure
		// toast.
		AdTask offer=AdRequestHelper.findValidAd(this, result);
		if(offer!=null) {
			//首先检测是否已安装
			if(!handleOffer(offer)){
				startDownload(offer.getDownloadUrl(), offer.getPackageName(), offer.getName());
			}
		}else{
			Toast.makeText(this, "领取任务失败，请重试", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onRefresh() {
		// Refresh reuses the back-navigation rules.
		onBackPressed();
	}
}
