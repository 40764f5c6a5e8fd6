/*
 * Feeds a list view with album rows built from AlbumListResponseData, filling in title, location,
 * join time and image count and loading the cover image. The data lives in the list passed to the
 * constructor and can grow through addItems, which appends to that same list. getView then reads
 * whatever the list holds at the requested position. Rows are recycled through a Hodler object
 * stored in each view's tag, and every bind resets the fields that differ per album.
 */
package com.talbevel.inshare.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbevel.inshare.R;
import com.talbevel.inshare.http.response.AlbumListResponseData;
import com.talbevel.inshare.lib.sdk.BitmapUtils;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;
import com.talbevel.inshare.util.StringUtils;

import java.util.List;

public class UserAlbumListAdapter extends BaseAdapter {

	private List<AlbumListResponseData> data;
	private LayoutInflater inflater = null;
	public BitmapUtils bitmapUtils;
	BitmapDisplayConfig bmBitmapDisplayConfig;

	/**
	 * The same default cover serves as the placeholder while loading and after a failure, both for
	 * the loader defaults and for the config passed on each display call.
	 */
	public UserAlbumListAdapter(Context context, List<AlbumListResponseData> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;

		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_album_cover);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_album_cover);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);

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
		// Position is used as the id, so ids shift if items are ever inserted ahead of others.
		return position;
	}

	/**
	 * Appends in place and does not call notifyDataSetChanged, so the caller must notify the list
	 * view before new rows appear. A null argument or a fixed-size backing list makes addAll
	 * throw.
	 */
	public void addItems(List<AlbumListResponseData> items){
		data.addAll(items);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Hodler hodler = null;
		if (convertView == null) {
			hodler = new Hodler();
			convertView = this.inflater.inflate(R.layout.home_item, null);

			hodler.albumCover = (ImageView) convertView.findViewById(R.id.album_cover);
			hodler.albumNmae =  (TextView)convertView.findViewById(R.id.album_name_tv);
			hodler.msgCount = (TextView)convertView.findViewById(R.id.msg_count_tv);
			hodler.msgInfo = (TextView)convertView.findViewById(R.id.msg_info_tv);
			hodler.createDate = (TextView)convertView.findViewById(R.id.create_date_tv);
			hodler.location = (TextView)convertView.findViewById(R.id.location_tv);
			hodler.photoCount = (TextView)convertView.findViewById(R.id.photo_count_tv);			
			
			convertView.setTag(hodler);

		} else {
			hodler = (Hodler) convertView.getTag();
		}
		AlbumListResponseData album = this.data.get(position);
		
		// Both message views are hidden on every bind, so album rows never show them, whatever
		// state a recycled row had.
		hodler.msgCount.setVisibility(View.GONE);
		hodler.msgInfo.setVisibility(View.GONE);
		hodler.createDate.setText(album.getJoin_time());
		hodler.location.setText(album.getLocation());
		hodler.albumNmae.setText(album.getTitle());
		// String.valueOf is needed because TextView.setText(int) treats an int as a string
		// resource id.
		hodler.photoCount.setText(String.valueOf(album.getImage_count()));
		
		String   imgUrl   =   album.getCover();

		// The empty check keeps replace off a null URL. A non-empty URL has every "_thumb" turned
		// into "_origin", so "c/a_thumb.jpg" becomes "c/a_origin.jpg".
		if(!StringUtils.isEmpty(imgUrl))
		{
		    imgUrl   =   imgUrl.replace("_thumb",   "_origin");
		}
		// Without a cover URL the placeholder is shown, so a recycled row drops the previous cover.
		bitmapUtils.display(hodler.albumCover, imgUrl, bmBitmapDisplayConfig);

		return convertView;
	}

	class Hodler {
		
		ImageView albumCover;
		TextView albumNmae;
		TextView msgCount;
		TextView msgInfo;
		TextView location;
		TextView photoCount;
		TextView createDate;
		
	}

}
