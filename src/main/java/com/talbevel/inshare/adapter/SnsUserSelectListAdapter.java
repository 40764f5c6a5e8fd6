/*
 * Feeds a list view with one row per SnsUser, showing the screen name and loading the profile
 * image from its URL through a BitmapUtils instance that each adapter owns. The constructor sets
 * the placeholder and decoding options once. getView reuses row views through a Holder kept in the
 * view tag, so each call only rebinds the text and image for the given position.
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

import com.talbevel.inshare.Constants;
import com.talbevel.inshare.R;
import com.talbevel.inshare.beans.SnsUser;
import com.talbevel.inshare.lib.sdk.BitmapUtils;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;

import java.util.List;

public class SnsUserSelectListAdapter extends BaseAdapter {

	private List<SnsUser> data;
	private LayoutInflater inflater = null;
	public BitmapUtils bitmapUtils;
	BitmapDisplayConfig bmBitmapDisplayConfig;

	/**
	 * The list is kept by reference, not copied, so later changes to it show up in getCount and
	 * getView. The loader defaults and the display config both use the same default photo while
	 * loading and after a failure. RGB_565 uses two bytes per pixel against four for ARGB_8888, at
	 * the cost of alpha.
	 */
	public SnsUserSelectListAdapter(Context context, List<SnsUser> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;

		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.photo_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.photo_default);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);

		bmBitmapDisplayConfig = new BitmapDisplayConfig();
		bmBitmapDisplayConfig.setLoadFailedDrawable(context.getResources()
				.getDrawable(R.drawable.photo_default));
		bmBitmapDisplayConfig.setLoadingDrawable(context.getResources()
				.getDrawable(R.drawable.photo_default));
		bmBitmapDisplayConfig.setShowOriginal(false);
		bmBitmapDisplayConfig.setRoundStyle(true);
		bmBitmapDisplayConfig.setRound(Constants.ROUND_RADIUS);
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
		// The position doubles as the id, so ids only stay stable while the list keeps its order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A null convertView means there is no row to recycle, so the layout is inflated and its
		// views are looked up once. Otherwise the holder stored in the tag is reused, which avoids
		// findViewById on every scroll.
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = this.inflater
					.inflate(R.layout.snsuser_select_item, null);

			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView);
			holder.invite = (ImageView) convertView
					.findViewById(R.id.invite_iv);
			holder.name = (TextView) convertView.findViewById(R.id.name_tv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		SnsUser userdata = this.data.get(position);
		holder.name.setText(userdata.getScreen_name());
		String imgUrl   = userdata.getProfile_image_url();		
		
		bitmapUtils.display(holder.imageView, imgUrl, bmBitmapDisplayConfig);

		return convertView;
	}

	class Holder {
		ImageView imageView;
		ImageView invite;
		TextView name;
	}

}
