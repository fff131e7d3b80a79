/*
 * Shows ad banners in a title-less dialog. onCreate wraps a FlipperView in a ScrollView and
 * LinearLayout, then seeds it with the constructor's content view if that is an AdBannerView, or
 * with a newly built banner otherwise. The dialog is the flipper's page provider, so each flip
 * asks createNextView or createPreviousView for a fresh banner. Every banner reports to the dialog
 * as its AdBannerListener: load results pass on to an optional AdSpotListener, and a close request
 * dismisses the dialog. On stop, the spot listener gets onAdClose once and is then cleared.
 */
package com.sydedor.AdPublisher.banner;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.sydedor.AdPublisher.widget.FlipperView;
import com.sydedor.AdPublisher.widget.PageProvider;
import com.sydedor.AdPublisher.spot.AdSpotListener;

public class AdBannerDialog extends Dialog implements AdBannerListener, PageProvider
{
    private static final String TAG = AdBannerDialog.class.getSimpleName();
    private View contentView;
    private String appId;
    private String secretKey;
    private AdSpotListener spotListener;
    
    public AdBannerDialog(Context context, View contentView, String appId, String secretKey)
    {
        super(context);
        // requestWindowFeature must run before any content is set, and the constructor runs before
        // onCreate's setContentView, so this order holds.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.contentView = contentView;
        this.appId = appId;
        this.secretKey = secretKey;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(this.createContentView(this.contentView));
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
        // Clearing the listener right after notifying it means onAdClose reaches a given listener
        // at most once, and later load callbacks go nowhere until setSpotListener is called again.
        if (this.spotListener != null)
        {
            this.spotListener.onAdClose();
            this.spotListener = null;
        }
    }
    
    public void setSpotListener(AdSpotListener spotListener)
    {
        this.spotListener = spotListener;
    }
    
    @Override
    public View createNextView()
    {
        // createBannerView always returns an AdBannerView, so the check passes and the new page's
        // load and close callbacks come back to this dialog.
        View view = AdBannerDialog.createBannerView(this.getContext(), this.appId, this.secretKey);
        if (view instanceof AdBannerView)
        {
            ((AdBannerView)view).setAdListener(this);
        }
        return view;
    }
    
    @Override
    public View createPreviousView()
    {
        // Works the same as createNextView: flipping in either direction builds a new banner
        // instead of reusing an earlier page.
        View view = AdBannerDialog.createBannerView(this.getContext(), this.appId, this.secretKey);
        if (view instanceof AdBannerView)
        {
            ((AdBannerView)view).setAdListener(this);
        }
        return view;
    }
    
    /** 创建对话框内容界面 */
    private View createContentView(View contentView)
    {
        // Touches outside the dialog do not cancel it; onAdClose from a banner dismisses it
        // instead.
        this.setCanceledOnTouchOutside(false);
        
        ScrollView scrollView = new ScrollView(this.getContext());
        scrollView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        
        LinearLayout linearLayout = new LinearLayout(this.getContext());
        linearLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        
        scrollView.addView(linearLayout);

        LayoutParams flipperParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        FlipperView flipperView = new FlipperView(this.getContext());
        flipperView.setPageProvider(this);

        linearLayout.addView(flipperView, flipperParams);
        
        AdBannerView adView = null;
        // A content view that is not an AdBannerView is not shown at all; a new banner takes its
        // place.
        if (contentView instanceof AdBannerView)
        {
            adView = (AdBannerView)contentView;
        }
        else
        {
            adView = (AdBannerView) AdBannerDialog.createBannerView(this.getContext(), this.appId, this.secretKey);
        }
        
        adView.setAdListener(this);
        
        flipperView.addView(adView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        
        return scrollView;
    }
    
    /**
     * Builds a fit-screen banner and switches it to mode 2. In AdBannerView, mode 2 rebuilds the
     * request as a full-screen wall request and starts loading at once, before the view is
     * attached.
     */
    public static View createBannerView(Context context, String appId, String secretKey)
    {
        
        AdBannerView adView = new AdBannerView(context, AdSize.SIZE_FIT_SCREEN, appId, secretKey);
        adView.setMode(2);
        return adView;
    }

    @Override
    public void onAdLoadOK()
    {
        if (this.spotListener != null)
        {
            this.spotListener.onAdLoadOK();
        }
    }

    @Override
    public void onAdLoadFail()
    {
        if (this.spotListener != null)
        {
            this.spotListener.onAdLoadFail();
        }
    }

    @Override
    public void onAdClose()
    {
        // On Android, dismissing a dialog calls onStop, which then forwards the close to the spot
        // listener.
        this.dismiss();
    }
}
