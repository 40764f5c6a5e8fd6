/*
 * Binds a list of MsgJson messages to rows inflated from msg_item, keeping each row's views in a
 * Hodler stored as the view's tag so recycled rows skip the lookups. The constructor builds one
 * BitmapUtils and two display configs, a square one for the cover image and a round one for the
 * avatar, each with its own placeholder. getView splits the title on |nickname| markers: the first
 * marked name goes to titleName, and the rest of the title goes to title with the last marked name
 * colored by blackSpan. Tapping the avatar opens UserInfoActivity with that message's userid.
 */
package com.talbevel.inshare.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbevel.inshare.R;
import com.talbevel.inshare.activitys.UserInfoActivity;
import com.talbevel.inshare.beans.MsgJson;
import com.talbevel.inshare.lib.sdk.BitmapUtils;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;

import java.util.ArrayList;
import java.util.List;

public class MsgAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List<MsgJson> data = new ArrayList<MsgJson>();
	private Context context;
	BitmapDisplayConfig coverDisplayConfig;
	BitmapDisplayConfig avartaDisplayConfig;
	
	public MsgAdapter(Context context, List<MsgJson> data) {
		inflater = LayoutInflater.from(context);
		this.data = data;
		this.context = context;
		// Created once here and applied to the new SpannableStringBuilder built for each row in
		// getView.
		blackSpan = new ForegroundColorSpan(context.getResources().getColor(
				R.color.black));
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_album_photo);
		bitmapUtils
				.configDefaultLoadFailedImage(R.drawable.default_album_photo);
		// RGB_565 stores no alpha and uses two bytes per pixel, half of ARGB_8888.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);

		coverDisplayConfig = new BitmapDisplayConfig();
		coverDisplayConfig.setShowOriginal(false);
		Bitmap.Config config = Bitmap.Config.RGB_565;
		// Cover images stay rectangular; the avatar config below sets round style instead.
		coverDisplayConfig.setRoundStyle(false);
		coverDisplayConfig
				.setLoadFailedDrawable(context.getResources().getDrawable(
						R.drawable.default_album_photo));
		coverDisplayConfig.setLoadingDrawable(context.getResources()
				.getDrawable(R.drawable.default_album_photo));
		coverDisplayConfig.setBitmapConfig(config);

		avartaDisplayConfig = new BitmapDisplayConfig();
		avartaDisplayConfig.setShowOriginal(false);
		avartaDisplayConfig.setRoundStyle(true);
		avartaDisplayConfig
				.setLoadFailedDrawable(context.getResources().getDrawable(
						R.drawable.photo_default));
		avartaDisplayConfig.setLoadingDrawable(context.getResources()
				.getDrawable(R.drawable.photo_default));
		avartaDisplayConfig.setBitmapConfig(config);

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
		// The row position doubles as the id, so ids are only stable while the list keeps its
		// order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Hodler hodler;
		if (convertView == null) {
			hodler = new Hodler();
			convertView = inflater.inflate(R.layout.msg_item, null);
			hodler.userAvatar = (ImageView) convertView
					.findViewById(R.id.avatar_iv);
			hodler.image = (ImageView) convertView.findViewById(R.id.iamge_iv);
			hodler.date = (TextView) convertView.findViewById(R.id.time_tv);
			hodler.title = (TextView) convertView.findViewById(R.id.title_tv);
			hodler.titleName = (TextView) convertView
					.findViewById(R.id.title_name_tv);

			hodler.comment = (TextView) convertView
					.findViewById(R.id.comment_info_tv);
			convertView.setTag(hodler);
		} else {
			// A recycled row brings back the Hodler made when it was first inflated, so every
			// field below is overwritten for the new position.
			hodler = (Hodler) convertView.getTag();
		}
		final MsgJson json = data.get(position);
		try {
			String title = json.getTitle();
			// 昵称以 |nickname|...|/nickname| 包裹
			int start1 = title.indexOf("|nickname|");
			int end1 = title.indexOf("|/nickname|");
			// start1 + 10 skips the ten-character "|nickname|" marker, e.g.
			// "|nickname|Ann|/nickname| liked ..." gives start1 = 0, end1 = 13, nickname1 = "Ann".
			// A title with no markers gives -1 for both indexes, so substring throws and the catch
			// below takes over.
			String nickname1 = title.substring(start1 + 10, end1);
			hodler.titleName.setText(nickname1);
			
			// With only one marked name, start2 equals start1 and nickname2 is the same name as
			// nickname1.
			int start2 = title.lastIndexOf("|nickname|");
			int end2 = title.lastIndexOf("|/nickname|");
			String nickname2 = title.substring(start2 + 10, end2);
			// With both markers stripped, the first name begins exactly at start1, because no
			// marker comes before the first one; the cut below depends on this.
			title = title.replace("|nickname|", "");
			title = title.replace("|/nickname|", "");
			// The first name is already shown in titleName, so it is removed from the body text,
			// there alone: a second name or album title holding it stays whole.
			title=title.substring(0, start1) + title.substring(start1 + nickname1.length());
			
			SpannableStringBuilder sp = new SpannableStringBuilder(title);
			// The search runs on the title after the first name was cut. When there is only one
			// name, nickname2 is usually no longer found, index2 is -1 and no span is set.
			int index2 = title.indexOf(nickname2);
			if (index2 >= 0)
				sp.setSpan(blackSpan,index2,index2+nickname2.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			hodler.title.setText(sp);
		} catch (Exception e) {
			e.printStackTrace();
			// A title without names is shown as it is, in place of a recycled row's title.
			hodler.titleName.setText("");
			hodler.title.setText(json.getTitle());
		}
		hodler.date.setText(json.getCreated_time());
		// The content is wrapped in curly quotation marks.
		hodler.comment.setText("“" + json.getContent() + "”");
		String imgUrl = json.getAvatar();
		bitmapUtils.display(hodler.userAvatar, imgUrl, avartaDisplayConfig);

		String coverUrl = json.getImage();
		bitmapUtils.display(hodler.image, coverUrl, coverDisplayConfig);

		// The listener is set again on each bind so that it captures this row's json, not the one
		// from the row's earlier use.
		hodler.userAvatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, UserInfoActivity.class);
				intent.putExtra("userid", json.getUserid());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private ForegroundColorSpan blackSpan;

	/**
	 * View holder that caches the row's child views after the first inflate.
	 */
	class Hodler {
		ImageView userAvatar;
		TextView date;
		TextView comment;
		TextView title;
		TextView titleName;
		ImageView image;
	}

	/**
	 * Also used by code outside this adapter, since the field is public.
	 */
	public BitmapUtils bitmapUtils;

}
