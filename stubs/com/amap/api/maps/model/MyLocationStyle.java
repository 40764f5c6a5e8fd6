package com.amap.api.maps.model;

/**
 * Stand-in for AMap's style of the "my location" dot; nothing is drawn, so the values are dropped.
 */
public class MyLocationStyle {

	public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
		return this;
	}

	public MyLocationStyle strokeColor(int color) {
		return this;
	}

	public MyLocationStyle strokeWidth(float width) {
		return this;
	}
}
