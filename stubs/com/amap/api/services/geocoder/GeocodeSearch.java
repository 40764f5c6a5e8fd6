package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.Locale;

/**
 * Stand-in for AMap's geocoding service, which can't be reached: a reverse lookup answers, on the
 * main thread and with rCode 0, an address made from the point asked, e.g. "北纬30.2741 东经120.1551".
 */
public class GeocodeSearch {

	/** AMap's own (火星) coordinate system, as opposed to raw GPS */
	public static final String AMAP = "autonavi";

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * The address is made from the point's own numbers with no request to AMap's service, which
	 * looks the place up; nothing in the result but that text.
	 */
	public void getFromLocationAsyn(RegeocodeQuery query) {
		LatLonPoint p = query.getPoint();
		final String address = String.format(Locale.US, "%s%.4f %s%.4f", p.getLatitude() < 0 ? "南纬" : "北纬",
				Math.abs(p.getLatitude()), p.getLongitude() < 0 ? "西经" : "东经", Math.abs(p.getLongitude()));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onRegeocodeSearched(new RegeocodeResult(new RegeocodeAddress(address)), 0);
				}
			}
		});
	}
}
