package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.MyLocationStyle;

/**
 * Stand-in for AMap's map controller: settings and camera moves are accepted; nothing is drawn.
 */
public class AMap {

	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition position;

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/**
	 * Both location calls are ignored here, while AMap's apply the style and show the location
	 * layer.
	 */
	public void setMyLocationStyle(MyLocationStyle style) {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void moveCamera(CameraUpdate update) {
		position = update.position;
	}

	/** where the last camera move went (null before any) */
	public CameraPosition getCameraPosition() {
		return position;
	}
}
