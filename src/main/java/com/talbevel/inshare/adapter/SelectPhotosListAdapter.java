/*
 * Shows photos grouped by day in a list. Each row of data is either a day label with a select-all
 * button or up to three photo paths. Selection is keyed by photo path in isSelected, mirrored in
 * order in selectPhotos, and tracked per day in isDaySelectedAll. setAlbumDays must run before a
 * day row is drawn, and setAlbumsDate before a select-all click, because getView and the click
 * handler read those maps without null checks. Single-photo taps change the overlay views
 * directly. Select-all changes the maps and calls notifyDataSetChanged so every row redraws.
 */
package com.talbevel.inshare.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbevel.inshare.R;
import com.talbevel.inshare.lib.sdk.bitmap.BitmapDisplayConfig;
import com.talbevel.inshare.lib.sdk.bitmap.core.BitmapSize;
import com.talbevel.inshare.lib.sdk.util.ImageUtils;
import com.talbevel.inshare.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * 选择图片
 */
public class SelectPhotosListAdapter extends AbsImageBaseAdapter {
	/**
	 * Values 0 and 1 stay inside the range that getViewTypeCount (2) promises to the list view.
	 */
	public interface PhotoViewType {
		int TEXT_XML = 0;
		int IMAGE_XML = 1;
	}

	private LayoutInflater inflater = null;
	public ArrayList<String> photos;// 照片列表
	/**
	 * Paths in the order they were selected; every toggle updates this list together with
	 * isSelected.
	 */
	public ArrayList<String> selectPhotos;// 已选照片
	/**
	 * Keyed by row position 0..n-1; each value is one day label or one to three photo paths.
	 */
	HashMap<Integer, ArrayList<String>> data;
	public boolean editFlag;// 编辑状态
	/**
	 * Keyed by path, so the same path in two rows shares one selection state.
	 */
	public HashMap<String, Boolean> isSelected;// 选定状态

	/**
	 * Day label to that day's photo paths, read when select-all is clicked.
	 */
	private Hashtable<String, ArrayList<String>> albumsDate;
	private ArrayList<String> albumDays;

	public void setAlbumsDate(Hashtable<String, ArrayList<String>> albumsDate) {
		this.albumsDate = albumsDate;
	}

	/**
	 * Replaces isDaySelectedAll on each call, so every day starts as not fully selected.
	 */
	public void setAlbumDays(ArrayList<String> albumDays) {
		this.albumDays = albumDays;

		isDaySelectedAll = new HashMap<String, Boolean>();
		for (int i = 0; i < albumDays.size(); i++) {// 将日期设为未全选状态
			isDaySelectedAll.put(albumDays.get(i), false);
		}
	}

	BitmapDisplayConfig bmBitmapDisplayConfig;
	public HashMap<String, Boolean> isDaySelectedAll;

	public SelectPhotosListAdapter(Context context,
			HashMap<Integer, ArrayList<String>> data, ArrayList<String> photos) {
		super(context);
		inflater = LayoutInflater.from(context);
		this.data = data;
		this.photos = photos;

		isSelected = new HashMap<String, Boolean>();
		// getView unboxes isSelected.get(path), so every path shown in a row must appear in
		// photos.
		for (int i = 0; i < photos.size(); i++) {// 将图片设为未选中状态
			isSelected.put(photos.get(i), false);
		}
		selectPhotos = new ArrayList<String>();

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
		bmBitmapDisplayConfig.setNeedThumbnail(true);// gridview显示缩略图
		bmBitmapDisplayConfig.setBitmapMaxSize(new BitmapSize(200, 200));
	}

	public HashMap<String, Boolean> getIsSelected() {
		return isSelected;
	}
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the row's contents.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// A first entry containing a dot is taken as a file path, e.g. "/sdcard/a.jpg" gives
		// IMAGE_XML, while a label without a dot gives TEXT_XML. An empty row throws here.
		String firstEntry = data.get(position).get(0);
		if (firstEntry.contains(".")) {
			return PhotoViewType.IMAGE_XML;
		}
		return PhotoViewType.TEXT_XML;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Hodler holder;
		if (convertView == null) {
			holder = new Hodler();
			// The list view recycles by view type, so a reused convertView already has the holder
			// fields that match this row's layout.
			int type = getItemViewType(position);
			if (type == PhotoViewType.TEXT_XML) {
				convertView = inflater.inflate(R.layout.select_photos_time_item,
						null);
				holder.day_tv = (TextView) convertView
						.findViewById(R.id.time_tv);
				holder.sellect_all_tv = (TextView) convertView
						.findViewById(R.id.select_all_tv);
			} else {
				convertView = inflater.inflate(
						R.layout.select_photos_images_item, null);
				holder.imageView_one = (ImageView) convertView
						.findViewById(R.id.imageView_one);
				holder.imageView_two = (ImageView) convertView
						.findViewById(R.id.imageView_two);
				holder.imageView_three = (ImageView) convertView
						.findViewById(R.id.imageView_three);

				holder.select_layout_one = (LinearLayout) convertView
						.findViewById(R.id.select_layout_one);
				holder.select_layout_two = (LinearLayout) convertView
						.findViewById(R.id.select_layout_two);
				holder.select_layout_three = (LinearLayout) convertView
						.findViewById(R.id.select_layout_three);

				 holder.select_iv_one = (ImageView) convertView
						.findViewById(R.id.select_iv_one);
				holder.select_iv_two = (ImageView) convertView
						.findViewById(R.id.select_iv_two);
				holder.select_iv_three = (ImageView) convertView
						.findViewById(R.id.select_iv_three);

				// Each image view carries the holder so that its click listener can reach the
				// sibling overlay views through v.getTag().
				holder.imageView_one.setTag(holder);
				holder.imageView_two.setTag(holder);
				holder.imageView_three.setTag(holder);
			}
			convertView.setTag(holder);
		} else {
			holder = (Hodler) convertView.getTag();
		}

		ArrayList<String> row = data.get(position);

		if (getItemViewType(position) == PhotoViewType.TEXT_XML) {
			final String theDay = row.get(0);
			holder.day_tv.setText(theDay);
			// The entry must exist; setAlbumDays fills it for every known day.
			if (isDaySelectedAll.get(theDay)) {
				holder.sellect_all_tv.setText("取消选择");
			} else {
				holder.sellect_all_tv.setText("选择全部");
			}
			holder.sellect_all_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// albumsDate must already be set and contain this day; otherwise dayPhotos is
					// null.
					ArrayList<String> dayPhotos = albumsDate.get(theDay);

					// The button's current label acts as the state: the select-all label means
					// select every photo of the day, and otherwise deselect them.
					if (((TextView) v).getText().toString().equals("选择全部")) {

						((TextView) v).setText("取消选择");
						for (int j = 0; j < dayPhotos.size(); j++) {
							isSelected.put(dayPhotos.get(j), true);
							isDaySelectedAll.put(theDay, true);

							// Some photos may already be selected one by one, so this check keeps
							// selectPhotos free of duplicates.
							if (!selectPhotos.contains(dayPhotos.get(j))) {
								selectPhotos.add(dayPhotos.get(j));
							}
						}
					} else {
						((TextView) v).setText("选择全部");
						for (int j = 0; j < dayPhotos.size(); j++) {
							isSelected.put(dayPhotos.get(j), false);
							isDaySelectedAll.put(theDay, false);

							// remove drops one matching path, which matches the no-duplicate rule
							// kept on add.
							selectPhotos.remove(dayPhotos.get(j));
						}
					}
					// Redraws the photo rows so their overlays follow the updated isSelected.
					notifyDataSetChanged();
				}
			});
		} else {
			// A photo row always has entry 0, which getItemViewType already read.
			final String imgUrl_one = row.get(0);
			if (!StringUtils.isEmpty(imgUrl_one)) {
				String thumbnailPath = ImageUtils.getThumbnailPath(imgUrl_one);
				File file = new File(thumbnailPath);
				if (!file.exists() || ( file.exists() && file.length() <= 0)) {
					thumbnailPath = imgUrl_one;
				}
				bitmapUtils.display(holder.imageView_one, thumbnailPath,
						bmBitmapDisplayConfig);
				if (isSelected.get(imgUrl_one)) {
					holder.select_layout_one.setVisibility(View.VISIBLE);
					holder.select_iv_one.setVisibility(View.VISIBLE);
				} else {
					holder.select_layout_one.setVisibility(View.GONE);
					holder.select_iv_one.setVisibility(View.GONE);
				}
				// The tap flips isSelected and selectPhotos, and it shows or hides the overlay at
				// once through the tagged holder instead of redrawing the list.
				holder.imageView_one.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Hodler holder = (Hodler) v.getTag();
						if (isSelected.get(imgUrl_one)) {
							isSelected.put(imgUrl_one, false);
							holder.select_layout_one.setVisibility(View.GONE);
							holder.select_iv_one.setVisibility(View.GONE);
							selectPhotos.remove(imgUrl_one);
						} else {
							isSelected.put(imgUrl_one, true);
							holder.select_layout_one.setVisibility(View.VISIBLE);
							holder.select_iv_one.setVisibility(View.VISIBLE);
							selectPhotos.add(imgUrl_one);
						}
					}
				});
			}
			// Rows hold one to three paths. Missing slots are hidden below with INVISIBLE, which
			// keeps their space in the row.
			if (row.size() > 1) {
				holder.imageView_two.setVisibility(View.VISIBLE);
				final String imgUrl_two = row.get(1);
				if (!StringUtils.isEmpty(imgUrl_two)) {
					String thumbnailPath = ImageUtils.getThumbnailPath(imgUrl_two);
					File file = new File(thumbnailPath);
					if (!file.exists() || ( file.exists()
							&& file.length() <= 0)) {
						thumbnailPath = imgUrl_two;
					}
					bitmapUtils.display(holder.imageView_two, thumbnailPath,
							bmBitmapDisplayConfig);
					if (isSelected.get(imgUrl_two)) {
						holder.select_layout_two.setVisibility(View.VISIBLE);
						holder.select_iv_two.setVisibility(View.VISIBLE);
					} else {
						holder.select_layout_two.setVisibility(View.GONE);
						holder.select_iv_two.setVisibility(View.GONE);
					}
					holder.imageView_two.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Hodler holder = (Hodler) v.getTag();
							if (isSelected.get(imgUrl_two)) {
								isSelected.put(imgUrl_two, false);
								holder.select_layout_two.setVisibility(View.GONE);
								holder.select_iv_two.setVisibility(View.GONE);
								selectPhotos.remove(imgUrl_two);
							} else {
								isSelected.put(imgUrl_two, true);
								holder.select_layout_two.setVisibility(View.VISIBLE);
								holder.select_iv_two.setVisibility(View.VISIBLE);
								selectPhotos.add(imgUrl_two);
							}
						}
					});
				}
			} else {
				// Overlays are hidden as well, so a recycled row does not show a mark left from an
				// earlier photo.
				holder.imageView_two.setVisibility(View.INVISIBLE);
				holder.select_layout_two.setVisibility(View.GONE);
				holder.select_iv_two.setVisibility(View.GONE);
			}
			// Same handling as the second slot, for the third path.
			if (row.size() > 2) {
				holder.imageView_three.setVisibility(View.VISIBLE);
				final String imgUrl_three = row.get(2);
				if (!StringUtils.isEmpty(imgUrl_three)) {
					String thumbnailPath = ImageUtils.getThumbnailPath(imgUrl_three);
					File file = new File(thumbnailPath);
					if (!file.exists() || ( file.exists()
							&& file.length() <= 0)) {
						thumbnailPath = imgUrl_three;
					}
					bitmapUtils.display(holder.imageView_three,
							thumbnailPath, bmBitmapDisplayConfig);
					if (isSelected.get(imgUrl_three)) {
						holder.select_layout_three.setVisibility(View.VISIBLE);
						holder.select_iv_three.setVisibility(View.VISIBLE);
					} else {
						holder.select_layout_three.setVisibility(View.GONE);
						holder.select_iv_three.setVisibility(View.GONE);
					}
					holder.imageView_three.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Hodler holder = (Hodler) v.getTag();
							if (isSelected.get(imgUrl_three)) {
								isSelected.put(imgUrl_three, false);
								holder.select_layout_three.setVisibility(View.GONE);
								holder.select_iv_three.setVisibility(View.GONE);
								selectPhotos.remove(imgUrl_three);
							} else {
								isSelected.put(imgUrl_three, true);
								holder.select_layout_three.setVisibility(View.VISIBLE);
								holder.select_iv_three.setVisibility(View.VISIBLE);
								selectPhotos.add(imgUrl_three);
							}
						}
					});
				}
			} else {
				holder.imageView_three.setVisibility(View.INVISIBLE);
				holder.select_layout_three.setVisibility(View.GONE);
				holder.select_iv_three.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * One holder class serves both layouts; only the fields of the inflated layout are set.
	 */
	class Hodler {
		TextView day_tv;
		TextView sellect_all_tv;

		ImageView imageView_one;
		ImageView imageView_two;
		ImageView imageView_three;

		LinearLayout select_layout_one;
		LinearLayout select_layout_two;
		LinearLayout select_layout_three;

		ImageView select_iv_one;
		ImageView select_iv_two;
		ImageView select_iv_three;

	}
}
