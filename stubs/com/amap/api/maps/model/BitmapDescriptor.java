package com.amap.api.maps.model;

/**
 * Stand-in for AMap's marker image; nothing is drawn, so it holds nothing.
 */
public class BitmapDescriptor {
}
