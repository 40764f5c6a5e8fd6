/*
 * Shows album photos grouped by uploader, using the same row-index map for two kinds of row.
 * getItemViewType treats a row as a photo row when its first entry is one of the album's photos in
 * photosList; otherwise it is a title row. Title rows show the uploader's avatar, nickname and
 * date taken from a Photos object. Photo rows reuse the parent's bindPhotos with two image views,
 * so the tap behaviour and the isMember rule are inherited. setPhotosList must be called before
 * the list is drawn, because a null photosList fails in getItemViewType.
 */
package com.talbevel.inshare.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbevel.inshare.R;
import com.talbevel.inshare.beans.Photos;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 按上传者分组的影集照片：每个上传者一个标题行（头像、昵称、日期），下面每行最多两张照片
 */
public class AlbumInfoPhotosListOtherAdapter extends AlbumInfoPhotosListAdapter {

	/**
	 * The values 0 and 1 match getViewTypeCount's 2, since ListView needs type values from 0 to
	 * count-1.
	 */
	private static final int TYPE_TITLE = 0;
	private static final int TYPE_PHOTOS = 1;

	BitmapDisplayConfig avatarDisplayConfig;

	public AlbumInfoPhotosListOtherAdapter(Context context, HashMap<Integer, ArrayList<Photos>> data) {
		super(context, data);
		avatarDisplayConfig = new BitmapDisplayConfig();
		avatarDisplayConfig.setShowOriginal(false);
		avatarDisplayConfig.setRoundStyle(true);
		avatarDisplayConfig.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.photo_default));
		avatarDisplayConfig.setLoadingDrawable(context.getResources().getDrawable(R.drawable.photo_default));
		avatarDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
	}

	/** 标题行的那一项是AlbumInfoActivity另建的，不在photosList里；照片行的都在 */
	@Override
	public int getItemViewType(int position) {
		// Photos does not override equals, so contains compares identity. A row counts as photos
		// only if it holds the very object found in photosList. Every row must be non-empty, or
		// get(0) throws.
		return photosList.contains(data.get(position).get(0)) ? TYPE_PHOTOS : TYPE_TITLE;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ArrayList<Photos> row = data.get(position);
		// The type is decided before convertView is used. ListView recycles views per type, so the
		// tag cast in each branch matches.
		if (getItemViewType(position) == TYPE_TITLE) {
			TitleHolder holder;
			if (convertView == null) {
				holder = new TitleHolder();
				convertView = inflater.inflate(R.layout.album_info_listview_title, null);
				holder.avatar = (ImageView) convertView.findViewById(R.id.avatar_iv);
				holder.nickname = (TextView) convertView.findViewById(R.id.nickname_tv);
				holder.date = (TextView) convertView.findViewById(R.id.date_tv);
				convertView.setTag(holder);
			} else {
				holder = (TitleHolder) convertView.getTag();
			}
			Photos title = row.get(0);
			// For a title row, the avatar URL is carried in the Photos image field.
			bitmapUtils.display(holder.avatar, title.getImage(), avatarDisplayConfig);
			holder.nickname.setText(title.getNickname());
			holder.date.setText(title.getDate());
		} else {
			Hodler holder;
			if (convertView == null) {
				holder = new Hodler();
				convertView = inflater.inflate(R.layout.album_info_listview_item_other, null);
				holder.images = new ImageView[] { (ImageView) convertView.findViewById(R.id.imageView_one),
						(ImageView) convertView.findViewById(R.id.imageView_two) };
				convertView.setTag(holder);
			} else {
				holder = (Hodler) convertView.getTag();
			}
			// With two slots, a third photo in the row is not shown.
			bindPhotos(holder.images, row);
		}
		return convertView;
	}

	class TitleHolder {
		ImageView avatar;
		TextView nickname;
		TextView date;
	}
}
