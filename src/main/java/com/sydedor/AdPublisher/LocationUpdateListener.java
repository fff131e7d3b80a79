/*
 * Stores each new location fix on the offer wall activity's location field, replacing the previous
 * value.
 */
package com.sydedor.AdPublisher;

import android.location.Location;
import android.location.LocationListener;

/**
 * 定位更新时记下新位置
 */
class LocationUpdateListener implements LocationListener {

	final AdsOffersWebView activity;

	LocationUpdateListener(AdsOffersWebView activity) {
		this.activity = activity;
	}

	@Override
	public void onLocationChanged(Location location) {
		activity.location = location;
	}
}
