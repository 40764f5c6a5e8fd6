/*
 * Immutable pair of width and height; BitmapUtils uses it as a decode bound and puts both numbers
 * in its cache key.
 */
package com.talbevel.inshare.lib.sdk.bitmap.core;

/**
 * 图片解码的最大宽高（像素）
 */
public class BitmapSize {

	private int width;
	private int height;

	public BitmapSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
