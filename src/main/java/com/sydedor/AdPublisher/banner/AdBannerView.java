/*
 * A WebView that shows one ad page. The constructor calls AppConnect, stores a device-info ext key
 * once, sizes the view from AdSize, and sets up JavaScript, a "wall_interface" bridge that posts
 * to BannerMessageHandler, and a BannerWebViewClient. setMode and buildAdUrl build adUrl from
 * AdRequestHelper's signed query plus size and type parameters. setLoading then either loads adUrl
 * or unloads the page and hides the view. Attach, detach and window focus changes drive
 * setLoading, while BannerWebViewClient updates loadState and visibility. Clicked task links come
 * back through UrlFetchTask to loadAdIfReady, which opens an installed app or starts a download.
 */
package com.sydedor.AdPublisher.banner;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.sydedor.AdPublisher.AppConnect;
import com.sydedor.AdPublisher.task.AdTask;
import com.sydedor.AdPublisher.task.AdTaskManager;
import com.sydedor.AdPublisher.request.AdRequestHelper;
import com.sydedor.AdPublisher.request.BannerUrls;
import com.sydedor.AdPublisher.utils.AppUtils;
import com.sydedor.AdPublisher.utils.ConfigPreferences;
import com.sydedor.AdPublisher.utils.JSInterface;
import com.sydedor.AdPublisher.utils.SystemUtils;

/**
 * 广告banner位
 */
@SuppressLint("SetJavaScriptEnabled")
public class AdBannerView extends WebView
{
	private static final String TAG = AdBannerView.class.getSimpleName();
	private BannerWebViewClient webClient;
	/**
	 * Mode 1 requests a banner sized by adSize with ad_type 3; mode 2 requests a wall from
	 * BannerUrls.getWallUrl, sized to the full screen, with ad_type 4.
	 */
	private int mode = 1;
	/**
	 * 0 after unloading, 1 while loading (set here and in onPageStarted), 2 after a page finishes,
	 * 3 after a load error; BannerWebViewClient writes it directly.
	 */
	int loadState = 0;
	AdBannerListener adListener;
	private AdSize adSize;
	private Handler messageHandler = new BannerMessageHandler(this);
	private BroadcastReceiver receiver = new ConnectivityReceiver(this);
	/**
	 * Full request URL, rebuilt by each buildAdUrl call; BannerWebViewClient compares finished
	 * URLs against it to decide whether to show the view.
	 */
	String adUrl;
	/**
	 * Set when the window loses focus; the next onPageFinished runs updateVisibility once and
	 * clears it.
	 */
	boolean pendingRefresh = false;

	public AdBannerView(Context context, AdSize size, String appId, String secretKey) 
	{
		super(context);
		// The returned instance is not kept.
		AppConnect.getInstance(context, appId, secretKey, null, null, null);
		this.initExtKey();
		this.adSize = size;
		this.applySize(adSize);
		// setupWebView also builds a mode 1 adUrl, so a banner that is never switched by setMode
		// still has a URL to load on attach.
		this.setupWebView();
	}
	
	
	private void initExtKey() 
	{
	    // The ext key is written only when it is missing or empty, so later constructions leave
	    // the first stored device info unchanged.
	    boolean need_init = TextUtils.isEmpty(ConfigPreferences.getInstance(getContext()).getString("dtn_sdk_key_ext_key", ""));
	    
	    if(need_init) {
	        // 初始化ext_key
	        ConfigPreferences.getInstance(getContext()).putString("dtn_sdk_key_ext_key", SystemUtils.getDeviceInfo(getContext()));
	        ConfigPreferences.getInstance(getContext()).commit();
	    }
    }


    @Override
	public void onWindowFocusChanged(boolean hasWindowFocus) 
    {
		super.onWindowFocusChanged(hasWindowFocus);
		// Losing focus does not stop the current load; it only marks a refresh for the next
		// finished page. Regaining focus rechecks network and visibility at once.
		if (!hasWindowFocus)
		{
			this.pendingRefresh = true;
		}
		else
		{
			this.updateVisibility();
		}
	}

    public void setAdListener(AdBannerListener listener) 
    {
    	this.adListener = listener;
    }
    
    public int getLoadState()
    {
        return this.loadState;
    }
    
    /** 设置大小 */
	private void applySize(AdSize size) 
	{
		// A fit-screen size fills the parent's width and takes its height from getPixelHeight,
		// which is 60dp on tablets and 50dp otherwise.
		if (size.isFitScreen()) 
		{
			this.setLayoutSize(LayoutParams.FILL_PARENT, size.getPixelHeight(getContext()));
		}
		else 
		{
			this.applyPixelSize(size);
		}
	}
	
	void setMode(int mode)
	{
		// Any other value is ignored, leaving mode and adUrl unchanged.
		if (mode == 1 || mode == 2)
		{
			this.mode = mode;
			this.buildAdUrl(mode);
			// This replaces the layout params set by applySize with WRAP_CONTENT on both axes.
			this.setLayoutSize(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			if (mode == 2) 
			{
			    // Mode 2 starts loading right away instead of waiting for onAttachedToWindow.
			    this.setLoading(true);
			}
		}
	}
		
	final void updateVisibility() 
	{
		if (!SystemUtils.isNetworkConnected(getContext())) 
		{
			this.setLoading(false);
			return;
		}

		// Loading stops only when the view has neither window focus nor is shown; either one alone
		// keeps it loading.
		if (!hasWindowFocus() && !isShown()) 
		{
			this.setLoading(false);
			return;
		}
		this.setLoading(true);
	}
	
	private void setLoading(boolean loading) 
	{
		// In mode 2, once a page has finished (state 2), both loading and unloading are skipped. A
		// finished wall is then not reloaded or unloaded by focus, attach, detach or connectivity
		// changes.
		if (mode == 2 && this.loadState == 2) 
		{
			return;
		}
		if (loading) 
		{
			this.loadState = 1;
			this.loadUrl(this.adUrl);
		}
		else 
		{
			// Unloading sets the idle state and hides the view with GONE.
			this.loadState = 0;
			this.loadUrl("");
			this.setVisibility(View.GONE);
		}
	}

	private void setLayoutSize(int width, int height) 
	{
 		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
 		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
 		this.setLayoutParams(layoutParams);
 	}
	
	private void applyPixelSize(AdSize size)
	{
		int width = size.getWidth();
		int height = size.getHeight();
		
		// These are the defaults, full parent width and wrapped height, and a dimension replaces
		// its default only when it is a positive dp value. Example: AdSize(300, 50) gives 300dp
		// and 50dp in pixels, while SIZE_H_50's FILL_PARENT width (-1) keeps the full-width
		// default.
		int pixelWidth = LayoutParams.FILL_PARENT;
		int pixelHeight = LayoutParams.WRAP_CONTENT;
		
		if (width > 0) 
		{
			pixelWidth = (int) SystemUtils.dpToPx(width, this.getResources());
		}
		if (height > 0) 
		{
			pixelHeight = (int) SystemUtils.dpToPx(height, this.getResources());
		}
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(pixelWidth, pixelHeight);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		this.setLayoutParams(layoutParams);
	}

	private void setupWebView() 
	{
		this.setBackgroundColor(Color.TRANSPARENT);
		this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);
		this.webClient = new BannerWebViewClient(this);
		this.setWebViewClient(this.webClient);

		WebSettings settings = this.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAppCacheEnabled(true);
		
		// 设置JS接口
		JSInterface jsi = new JSInterface(getContext());
		jsi.setHandler(this.messageHandler);
		this.addJavascriptInterface(jsi, "wall_interface");

		// The view starts hidden; BannerWebViewClient shows it once adUrl finishes loading.
		this.setVisibilityInternal(View.GONE);
		this.buildAdUrl(1);
		
		// Every long press is consumed, so the WebView does not handle it.
		this.setOnLongClickListener(new BlockLongClickListener(this));
	}
	
	/** 在原始UA的基础上加上 deviceid
	 * @param deviceid */
	private void appendUserAgent(String deviceid) 
	{
		WebSettings webSettings = this.getSettings();
		String userAgentString = webSettings.getUserAgentString();
		// The suffix check stops repeated buildAdUrl calls (from the constructor, then setMode)
		// from appending the same device id twice. A different id is added after the earlier
		// suffix.
		if (!userAgentString.endsWith(" adclient " + deviceid)) {
			webSettings.setUserAgentString(
					userAgentString + " adclient " + deviceid);
		}
	}
	
	/** 构造请求url地址 */
	private void buildAdUrl(int mode) 
	{
		// Example for a fit-screen phone banner in mode 1: the width (-2) is not positive, so it
		// becomes the screen width in pixels, and the height is 50dp in pixels. Both are converted
		// back to dp, so the request carries ad_width equal to the screen width in dp and
		// ad_height=50.
		int ad_type = 3;
		float mAdWidth = 0F, mAdHeight = 0F;
		this.adUrl = AdRequestHelper.buildRequestUrl(getContext());
		
		if (mode == 2) 
		{
			ad_type = 4;
			mAdWidth = SystemUtils.getScreenWidth(this.getResources());
			mAdHeight = SystemUtils.getScreenHeight(this.getResources());
		} 
		else 
		{
			if (this.adSize != null) 
			{
				mAdWidth = adSize.getPixelWidth(getContext());
				mAdHeight = adSize.getPixelHeight(getContext());
			} 
			else 
			{
				mAdWidth = AdSize.SIZE_H_50.getPixelWidth(getContext());
				mAdHeight = AdSize.SIZE_H_50.getPixelHeight(getContext());
			}
		}

		// forward 请求目标的宽高值
		float mWidth = SystemUtils.pxToDp(mAdWidth, this.getResources());
		// Both sizes are truncated to whole dp when appended below.
		float mHeight = SystemUtils.pxToDp(mAdHeight, this.getResources());
		// The size and type parameters follow the query from buildRequestUrl, which ends with "&".
		// Spaces are escaped and the whole query is encoded before the base URL is put in front,
		// so the base URL itself stays unencoded.
		this.adUrl += "ad_width=" + (int) mWidth + "&";
		this.adUrl += "ad_height=" + (int) mHeight + "&";
		this.adUrl += "ad_type=" + ad_type;

		this.adUrl = this.adUrl.replaceAll(" ", "%20");
		this.adUrl = SystemUtils.encode(this.adUrl);
		
		if (mode == 2) 
		{
			this.adUrl = BannerUrls.getWallUrl() + this.adUrl;
		} 
		else 
		{
			this.adUrl = BannerUrls.getBannerUrl() + this.adUrl;
		}
        
        // set useragent
		String deviceid = ConfigPreferences.getInstance(getContext()).getString("dtn_sdk_key_device_id", "");
        // The device id is read from ConfigPreferences on every rebuild and added to the user
        // agent.
        this.appendUserAgent(deviceid);

	}

	@Override
	protected void onAttachedToWindow() 
	{
		super.onAttachedToWindow();
		// The page loads on attach only when a network is connected. The receiver is registered
		// either way and unregistered in onDetachedFromWindow, so each attach pairs with one
		// detach.
		if (SystemUtils.isNetworkConnected(getContext())) 
		{
		    this.setLoading(true);
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		this.getContext().registerReceiver(receiver, filter);
	}

	@Override
	protected void onDetachedFromWindow() 
	{
		super.onDetachedFromWindow();
		// Detaching unloads the page, except for a finished mode 2 wall, which setLoading skips.
		this.setLoading(false);
		this.getContext().unregisterReceiver(receiver);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// ACTION_MOVE events are consumed, so the page is not scrolled or dragged; other events
		// such as taps still reach the WebView.
		if (event.getAction() == MotionEvent.ACTION_MOVE)
		{
			return true;
		}	
		return super.onTouchEvent(event);
	}

	/**
	 * Runs when BannerMessageHandler receives message 3. The listener is told first
	 * (AdBannerDialog dismisses itself on this call), and then the view is hidden.
	 */
	final void hideAd()
	{
		if (this.adListener != null)
		{
			this.adListener.onAdClose();
		}
		this.setVisibilityInternal(View.GONE);
	}
	
	/**
	 * Used by BannerWebViewClient and hideAd to change visibility through the superclass's
	 * setVisibility.
	 */
	final void setVisibilityInternal(int visibility)
	{
		super.setVisibility(visibility);
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    /** 根据请求任务的响应拿到任务的具体信息 */
    void loadAdIfReady(String url, String response)
    {
        // A null URL or a null response, as from a fetch that returned nothing, ends here without
        // any effect.
        if (url == null)
        {
            return;
        }
        if (response == null)
        {
            return;
        }
        AdTask task = AdRequestHelper.findValidAd(getContext(), response);
        // A download starts only for a task that passes AdRequestHelper's checks and whose app
        // could not be opened.
        if (task != null && !openInstalledApp(task))
        {
            AdRequestHelper.startDownloadTask(getContext(), task.getDownloadUrl(), task.getPackageName(), task.getName(), null,  null);
        }
    }

    /** 启动安装包的应用 */
    private boolean openInstalledApp(AdTask task)
    {
        // The app is launched only if the package is installed and AdTaskManager also has it. An
        // app that is installed but unknown to the task manager gets false, so the caller starts a
        // download.
        if (!TextUtils.isEmpty(task.getPackageName()) && AppUtils.isPackageInstalled(getContext().getPackageManager(), task.getPackageName()))
        {
            AdTaskManager taskManager = AdTaskManager.getInstance(getContext());
            if (taskManager.hasPackage(task.getPackageName()))
            {
                AppUtils.launchApp(getContext(), task.getPackageName());
                return true;
            }
        }
        return false;
    }
}
