/*
 * Binds an album's photos to a list in which each row holds up to three thumbnails. The data map
 * is keyed by row index: getCount is the map size and getView reads data.get(position), so keys
 * must run from 0 to size-1 with no gaps. A gap would give a null row and fail in bindPhotos. The
 * tap target of each thumbnail follows isMember at the moment of the tap. photosList is stored for
 * the grouped subclass, which uses it to tell title rows from photo rows.
 */
package com.talbevel.inshare.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talbevel.inshare.R;
import com.talbevel.inshare.activitys.PhotoInfoActivity;
import com.talbevel.inshare.activitys.ZoomActivity;
import com.talbevel.inshare.beans.Photos;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;
import com.talbevel.inshare.lib.sdk.bitmap.core.BitmapSize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 影集详情的照片，每行最多三张；行由AlbumInfoActivity分好（行号 → 这一行的照片）。
 * 点照片：影集成员打开照片详情，非成员只看大图
 */
public class AlbumInfoPhotosListAdapter extends AbsImageBaseAdapter {

	protected Context context;
	protected LayoutInflater inflater = null;
	/**
	 * A row list may hold more than three photos, but only the first three are shown because the
	 * loop runs over the image views. An empty row shows three invisible slots.
	 */
	protected HashMap<Integer, ArrayList<Photos>> data;
	/**
	 * This is false until setMember is called, so by default a tap opens the zoom viewer.
	 */
	protected boolean isMember;
	protected List<Photos> photosList;// 影集的全部照片，按显示顺序
	BitmapDisplayConfig bmBitmapDisplayConfig;

	public AlbumInfoPhotosListAdapter(Context context, HashMap<Integer, ArrayList<Photos>> data) {
		super(context);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.data = data;

		bmBitmapDisplayConfig = new BitmapDisplayConfig();
		bmBitmapDisplayConfig.setShowOriginal(false);
		bmBitmapDisplayConfig.setLoadFailedDrawable(context.getResources()
				.getDrawable(R.drawable.default_photo));
		bmBitmapDisplayConfig.setLoadingDrawable(context.getResources()
				.getDrawable(R.drawable.default_photo));
		// RGB_565 uses two bytes per pixel. With the 200x200 size below, one decoded thumbnail is
		// about 200*200*2 = 80,000 bytes.
		bmBitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		bmBitmapDisplayConfig.setBitmapMaxSize(new BitmapSize(200, 200));
	}

	public void setMember(boolean isMember) {
		this.isMember = isMember;
	}

	public void setPhotosList(List<Photos> photosList) {
		this.photosList = photosList;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Hodler holder;
		// A row is inflated only when no recycled view is given. Its three image views are looked
		// up once and kept in the tag.
		if (convertView == null) {
			holder = new Hodler();
			convertView = inflater.inflate(R.layout.album_info_listview_item, null);
			holder.images = new ImageView[] { (ImageView) convertView.findViewById(R.id.imageView_one),
					(ImageView) convertView.findViewById(R.id.imageView_two),
					(ImageView) convertView.findViewById(R.id.imageView_three) };
			convertView.setTag(holder);
		} else {
			holder = (Hodler) convertView.getTag();
		}
		// Binding runs on every call, so a recycled row gets the new position's images and click
		// listeners.
		bindPhotos(holder.images, data.get(position));
		return convertView;
	}

	/** 空着的位置用INVISIBLE占住，这一行其余照片的大小和位置不变 */
	protected void bindPhotos(ImageView[] images, ArrayList<Photos> row) {
		for (int i = 0; i < images.length; i++) {
			if (i < row.size()) {
				images[i].setVisibility(View.VISIBLE);
				bindPhoto(images[i], row.get(i));
			} else {
				images[i].setVisibility(View.INVISIBLE);
			}
		}
	}

	private void bindPhoto(ImageView view, final Photos photo) {
		bitmapUtils.display(view, photo.getImage(), bmBitmapDisplayConfig);
		// The listener is replaced on each bind, so a reused view never opens the photo it showed
		// before.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if (isMember) {
					// 影集编号就是打开AlbumInfoActivity时给的那个
					intent.setClass(context, PhotoInfoActivity.class);
					// The context must be an Activity here, or the cast throws ClassCastException.
					intent.putExtra("albumsid", ((Activity) context).getIntent().getIntExtra("albumsid", 0));
					intent.putExtra("imageid", photo.getImageid());
				} else {
					intent.setClass(context, ZoomActivity.class);
					// The thumbnail URL becomes the full-size one by swapping the marker, e.g.
					// p_thumb.jpg -> p_origin.jpg. A URL without _thumb passes unchanged.
					intent.putExtra("imageUrl", photo.getImage().replace("_thumb", "_origin"));
				}
				context.startActivity(intent);
			}
		});
	}

	class Hodler {
		ImageView[] images;
	}
}
