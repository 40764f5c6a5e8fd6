package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * Stand-in for AMap's reverse-geocoding query. Only the point matters to the stand-in geocoder;
 * the radius (metres) and the coordinate system (GeocodeSearch.AMAP) are accepted and ignored.
 */
public class RegeocodeQuery {

	private final LatLonPoint point;

	/**
	 * radius and latLonType are not kept, so unlike AMap's query there is no getRadius or
	 * getLatLonType.
	 */
	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
	}

	public LatLonPoint getPoint() {
		return point;
	}
}
