/*
 * Base for list adapters that show images. Each instance builds one BitmapUtils at construction,
 * and subclasses load through it. The lifecycle hooks forward to that same loader.
 */
package com.talbevel.inshare.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.talbevel.inshare.lib.sdk.BitmapUtils;

/**
 * 带图片加载的列表适配器。界面在onResume/onPause/onDestroy里调resume/pause/release
 */
public abstract class AbsImageBaseAdapter extends BaseAdapter {

	/**
	 * Public so subclasses can call display() on it directly.
	 */
	public BitmapUtils bitmapUtils;

	public AbsImageBaseAdapter(Context context) {
		bitmapUtils = new BitmapUtils(context);
	}

	public void resume() {
		bitmapUtils.resumeTasks();
	}

	public void pause() {
		bitmapUtils.pauseTasks();
	}

	public void release() {
		// 界面已销毁，还暂停着的任务放它们走完，缓存的图释放掉
		bitmapUtils.resumeTasks();
		bitmapUtils.clearMemoryCache();
	}
}
