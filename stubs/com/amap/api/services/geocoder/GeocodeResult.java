package com.amap.api.services.geocoder;

/**
 * Stand-in for AMap's forward-geocoding result; the app asks for none, so it holds nothing.
 */
public class GeocodeResult {
}
