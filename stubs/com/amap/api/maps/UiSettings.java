package com.amap.api.maps;

/**
 * Stand-in for AMap's map UI settings (location button, zoom controls); nothing is drawn.
 */
public class UiSettings {

	/**
	 * Ignored, unlike AMap's.
	 */
	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}
}
