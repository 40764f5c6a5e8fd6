/*
 * Adapter for the friends' album list. Each row binds one FriendsAlbumListResponseData to a cover,
 * title, owner nickname, photo count and a new-content icon. Rows are recycled through a holder
 * kept in the view tag. Every text, the icon visibility and the cover are therefore set on each
 * call, so no previous album's state remains.
 */
package com.talbevel.inshare.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbevel.inshare.R;
import com.talbevel.inshare.http.response.FriendsAlbumListResponseData;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;
import com.talbevel.inshare.util.StringUtils;

import java.util.List;

/**
 * 朋友的影集列表：封面、影集名、主人、照片数，有更新的影集显示新标记
 */
public class FriendsAlbumListAdapter extends AbsImageBaseAdapter {

	private List<FriendsAlbumListResponseData> data;
	private LayoutInflater inflater = null;
	/**
	 * One config for all rows: RGB_565 decoding, with the default album cover shown while loading
	 * or on failure.
	 */
	BitmapDisplayConfig bmBitmapDisplayConfig;

	public FriendsAlbumListAdapter(Context context, List<FriendsAlbumListResponseData> data) {
		super(context);
		this.inflater = LayoutInflater.from(context);
		this.data = data;

		bmBitmapDisplayConfig = new BitmapDisplayConfig();
		bmBitmapDisplayConfig.setShowOriginal(false);
		bmBitmapDisplayConfig.setLoadFailedDrawable(context.getResources()
				.getDrawable(R.drawable.default_album_cover));
		bmBitmapDisplayConfig.setLoadingDrawable(context.getResources()
				.getDrawable(R.drawable.default_album_cover));
		bmBitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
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
		Hodler hodler = null;
		if (convertView == null) {
			hodler = new Hodler();
			convertView = this.inflater.inflate(R.layout.albumlist_item, null);
			hodler.albumCover = (ImageView) convertView.findViewById(R.id.album_cover);
			hodler.albumNmae = (TextView) convertView.findViewById(R.id.album_name_tv);
			hodler.nickname = (TextView) convertView.findViewById(R.id.nickname_tv);
			hodler.photoCount = (TextView) convertView.findViewById(R.id.photo_count_tv);
			hodler.newIcon = (ImageView) convertView.findViewById(R.id.new_icon_iv);
			convertView.setTag(hodler);
		} else {
			hodler = (Hodler) convertView.getTag();
		}
		FriendsAlbumListResponseData album = this.data.get(position);

		hodler.albumNmae.setText(album.getTitle());
		hodler.nickname.setText(album.getNickname());
		// String.valueOf is used because setText(int) would look up a string resource.
		hodler.photoCount.setText(String.valueOf(album.getImage_count()));
		// Any update count above 0 shows the icon, e.g. 1 or 12. A count of 0 or less hides it
		// with GONE.
		hodler.newIcon.setVisibility(album.getUpdate_count() > 0 ? View.VISIBLE : View.GONE);

		String imgUrl = album.getCover();
		if (!StringUtils.isEmpty(imgUrl)) {
			// The file is swapped for the full-size one by name, e.g. c_thumb.jpg -> c_origin.jpg.
			// A URL without the marker stays as it is.
			imgUrl = imgUrl.replace("_thumb", "_origin");
		}
		// 没有封面时显示默认封面，复用的行也不会再显示上一个影集的封面
		bitmapUtils.display(hodler.albumCover, imgUrl, bmBitmapDisplayConfig);
		return convertView;
	}

	class Hodler {
		ImageView albumCover;
		TextView albumNmae;
		TextView nickname;
		TextView photoCount;
		ImageView newIcon;
	}
}
