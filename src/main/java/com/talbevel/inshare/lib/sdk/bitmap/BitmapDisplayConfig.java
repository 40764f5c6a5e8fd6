/*
 * Mutable options object that BitmapUtils.display keeps by reference. The decode bound is fixed
 * when display is called, but the bitmap config, thumbnail flag and rounding are read later on the
 * worker thread. Changing a shared instance after a display call can therefore change a load that
 * is still queued.
 */
package com.talbevel.inshare.lib.sdk.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.lib.sdk.bitmap.core.BitmapSize;

/**
 * 一次显示的设置。drawable为空时用BitmapUtils的默认图；不显示原图而又没设最大尺寸时，按屏幕大小解码。
 */
public class BitmapDisplayConfig {

	/**
	 * When true, BitmapUtils ignores bitmapMaxSize and decodes at full size with sample 1.
	 */
	private boolean showOriginal;
	/**
	 * Null means BitmapUtils uses its own default, which is ARGB_8888 unless configured otherwise.
	 */
	private Bitmap.Config bitmapConfig;
	private Drawable loadingDrawable;
	private Drawable loadFailedDrawable;
	/**
	 * Rounding also adds the radius to the cache key, so rounded and square copies are cached
	 * separately.
	 */
	private boolean roundStyle;
	/**
	 * Capped at half the shorter side when drawn.
	 */
	private int round = Constants.ROUND_RADIUS;// 圆角半径，像素
	private boolean needThumbnail;// 本地图片解码后存一份缩略图，见ImageUtils.getThumbnailPath
	private BitmapSize bitmapMaxSize;

	public boolean isShowOriginal() {
		return showOriginal;
	}

	public void setShowOriginal(boolean showOriginal) {
		this.showOriginal = showOriginal;
	}

	public Bitmap.Config getBitmapConfig() {
		return bitmapConfig;
	}

	public void setBitmapConfig(Bitmap.Config bitmapConfig) {
		this.bitmapConfig = bitmapConfig;
	}

	public Drawable getLoadingDrawable() {
		return loadingDrawable;
	}

	public void setLoadingDrawable(Drawable loadingDrawable) {
		this.loadingDrawable = loadingDrawable;
	}

	public Drawable getLoadFailedDrawable() {
		return loadFailedDrawable;
	}

	public void setLoadFailedDrawable(Drawable loadFailedDrawable) {
		this.loadFailedDrawable = loadFailedDrawable;
	}

	public boolean isRoundStyle() {
		return roundStyle;
	}

	public void setRoundStyle(boolean roundStyle) {
		this.roundStyle = roundStyle;
	}

	public int getRound() {
		return round;
	}

	public void setRound(int round) {
		this.round = round;
	}

	public boolean isNeedThumbnail() {
		return needThumbnail;
	}

	public void setNeedThumbnail(boolean needThumbnail) {
		this.needThumbnail = needThumbnail;
	}

	public BitmapSize getBitmapMaxSize() {
		return bitmapMaxSize;
	}

	public void setBitmapMaxSize(BitmapSize bitmapMaxSize) {
		this.bitmapMaxSize = bitmapMaxSize;
	}
}
