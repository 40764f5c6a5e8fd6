/*
 * Shows contact names, each with a check icon whose image follows the isSelected entry for that
 * row index. The constructor fills an entry for every index that exists when the adapter is built.
 * getView only reads the map and never writes it, so selection changes appear only after the list
 * is refreshed.
 */
package com.talbevel.inshare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbevel.inshare.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 手机联系人名字列表，每行一个勾选标记。isSelected按行号记选中状态，由界面在点击时修改
 */
public class SelectContactFriendsAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private ArrayList<String> data;
	/**
	 * The map is keyed by row index, not by name, so it stays valid only while data keeps its
	 * order and size. getView unboxes the value directly, so every shown index needs an entry; a
	 * missing one throws NullPointerException.
	 */
	public HashMap<Integer, Boolean> isSelected;// 选定状态

	public SelectContactFriendsAdapter(Context context, ArrayList<String> data) {
		inflater = LayoutInflater.from(context);
		this.data = data;
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < data.size(); i++) {// 设为未选中状态
			isSelected.put(i, false);
		}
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
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.select_contactfriends_list_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.name_tv);
			holder.select = (ImageView) convertView.findViewById(R.id.select_iv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.name.setText(data.get(position));
		// For example, after isSelected.put(2, true) and a refresh, row 2 shows the pressed icon.
		// Both branches set an image, so a recycled row never keeps the old state.
		if (isSelected.get(position)) {
			holder.select.setImageResource(R.drawable.check_press_icon);
		} else {
			holder.select.setImageResource(R.drawable.check_icon);
		}
		return convertView;
	}

	class Holder {
		TextView name;
		ImageView select;
	}
}
