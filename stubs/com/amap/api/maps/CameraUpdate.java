package com.amap.api.maps;

/**
 * Stand-in for AMap's camera move; no map is drawn, so it holds nothing.
 */
public class CameraUpdate {
}
