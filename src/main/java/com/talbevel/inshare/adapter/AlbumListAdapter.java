/*
 * Adapter for the user's own albums on the home list, one AlbumListResponseData per row. The list
 * is kept by reference, so the screen's later changes to it show after notifyDataSetChanged. Each
 * row shows the title, join time, location and photo count. It also shows a badge counting
 * requests plus updates, an invite line for status 1, and the cover at full size.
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
import com.talbevel.inshare.http.response.AlbumListResponseData;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;
import com.talbevel.inshare.util.StringUtils;

import java.util.List;

/**
 * 首页我的影集列表。角标是申请加的人数和更新数之和；邀请中的影集（status 1）显示谁邀请的
 */
public class AlbumListAdapter extends AbsImageBaseAdapter {

	private List<AlbumListResponseData> data;
	private LayoutInflater inflater = null;
	BitmapDisplayConfig bmBitmapDisplayConfig;

	public AlbumListAdapter(Context context, List<AlbumListResponseData> data) {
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
		// Views are looked up once per inflated row and kept in the tag for reuse.
		if (convertView == null) {
			hodler = new Hodler();
			convertView = this.inflater.inflate(R.layout.home_item, null);
			hodler.albumCover = (ImageView) convertView.findViewById(R.id.album_cover);
			hodler.albumNmae = (TextView) convertView.findViewById(R.id.album_name_tv);
			hodler.msgCount = (TextView) convertView.findViewById(R.id.msg_count_tv);
			hodler.msgInfo = (TextView) convertView.findViewById(R.id.msg_info_tv);
			hodler.createDate = (TextView) convertView.findViewById(R.id.create_date_tv);
			hodler.location = (TextView) convertView.findViewById(R.id.location_tv);
			hodler.photoCount = (TextView) convertView.findViewById(R.id.photo_count_tv);
			convertView.setTag(hodler);
		} else {
			hodler = (Hodler) convertView.getTag();
		}
		AlbumListResponseData album = this.data.get(position);

		// For example, 2 join requests and 3 updates give a badge of 5. A total of 0 hides the
		// badge with GONE, so it takes no space.
		int count = album.getRequest_count() + album.getUpdate_count();
		if (count > 0) {
			hodler.msgCount.setVisibility(View.VISIBLE);
			hodler.msgCount.setText(String.valueOf(count));
		} else {
			hodler.msgCount.setVisibility(View.GONE);
		}
		// Both branches set visibility because the row may be recycled from an invited album.
		if (album.getStatus() == 1) {
			hodler.msgInfo.setVisibility(View.VISIBLE);
			hodler.msgInfo.setText(album.getInvite_nickname() + " 邀请你加入");
		} else {
			hodler.msgInfo.setVisibility(View.GONE);
		}
		// join_time is shown as received, with no date formatting.
		hodler.createDate.setText(album.getJoin_time());
		hodler.location.setText(album.getLocation());
		hodler.albumNmae.setText(album.getTitle());
		// String.valueOf is needed here, since setText(int) would be read as a string resource id.
		hodler.photoCount.setText(String.valueOf(album.getImage_count()));

		String imgUrl = album.getCover();
		// For example, c_thumb.jpg becomes c_origin.jpg. An empty cover value skips the swap and
		// is passed to display unchanged.
		if (!StringUtils.isEmpty(imgUrl)) {
			// 和UserAlbumListAdapter一样显示封面的大图
			imgUrl = imgUrl.replace("_thumb", "_origin");
		}
		// 没有封面时显示默认封面，复用的行也不会再显示上一个影集的封面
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
