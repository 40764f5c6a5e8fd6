/*
 * Shows a grid of photo paths. Each cell loads a thumbnail capped at 200x200, or the photo path
 * itself when no usable thumbnail file exists. A selection overlay is drawn when isSelected holds
 * true for that position. isSelected is keyed by position and filled with false in the
 * constructor. Callers change it through getIsSelected and then redraw.
 */
package com.talbevel.inshare.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talbevel.inshare.R;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;
import com.talbevel.inshare.lib.sdk.bitmap.core.BitmapSize;
import com.talbevel.inshare.lib.sdk.util.ImageUtils;
import com.talbevel.inshare.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择图片
 */
public class SelectPhotosAdapter extends AbsImageBaseAdapter {
	private LayoutInflater inflater = null;
	private ArrayList<String> data;// 照片
	public boolean editFlag;// 编辑状态
	public HashMap<Integer, Boolean> isSelected;// 选定状态
	BitmapDisplayConfig bmBitmapDisplayConfig;

	public SelectPhotosAdapter(Context context, ArrayList<String> data) {
		super(context);
		inflater = LayoutInflater.from(context);
		this.data = data;

		isSelected = new HashMap<Integer, Boolean>();
		// getView unboxes isSelected.get(position), so there must be a key for every position in
		// data. Keys are only made here, for the list size at construction.
		for (int i = 0; i < getCount(); i++) {// 照片设为未选中状态
			isSelected.put(i, false);
		}

		bmBitmapDisplayConfig = new BitmapDisplayConfig();
		bmBitmapDisplayConfig.setShowOriginal(false);
		bmBitmapDisplayConfig
				.setLoadFailedDrawable((context.getResources()
						.getDrawable(R.drawable.default_photo)));
		bmBitmapDisplayConfig
				.setLoadingDrawable((context.getResources()
						.getDrawable(R.drawable.default_photo)));
		Bitmap.Config config = Bitmap.Config.RGB_565;
		bmBitmapDisplayConfig.setBitmapConfig(config);
		// Thumbnails are requested and limited to 200x200, which keeps memory low across many grid
		// cells.
		bmBitmapDisplayConfig.setNeedThumbnail(true);// gridview显示缩略图
		bmBitmapDisplayConfig.setBitmapMaxSize(new BitmapSize(200, 200));
	}

	public HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Hodler holder;
		if (convertView == null) {
			holder = new Hodler();
			convertView = inflater
					.inflate(R.layout.select_photos_grid_item, null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView);
			holder.selectImage = (ImageView) convertView
					.findViewById(R.id.select_iv);
			holder.selecteLayout = (LinearLayout) convertView
					.findViewById(R.id.select_layout);
			convertView.setTag(holder);
		} else {
			holder = (Hodler) convertView.getTag();
		}

		String imgUrl = data.get(position);
		if (!StringUtils.isEmpty(imgUrl)) {
			String thumbnailPath = ImageUtils.getThumbnailPath(imgUrl);
				File file = new File(thumbnailPath);
				// An empty thumbnail file counts as missing, e.g. a 0-byte file makes the cell
				// load imgUrl itself.
				if (!file.exists() || ( file.exists()
						&& file.length() <= 0)) {
					thumbnailPath = imgUrl;
				}
			bitmapUtils.display(holder.imageView, thumbnailPath,
					bmBitmapDisplayConfig);
		}

		// Both overlay views follow the selection flag, and they are reset on every bind because
		// rows are recycled.
		if (getIsSelected().get(position)) {
			holder.selectImage.setVisibility(View.VISIBLE);
			holder.selecteLayout.setVisibility(View.VISIBLE);

		} else {
			holder.selectImage.setVisibility(View.GONE);
			holder.selecteLayout.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * View holder for one grid cell.
	 */
	class Hodler {
		ImageView imageView;
		ImageView selectImage;
		LinearLayout selecteLayout;
	}

}
