/*
 * Decides section headers by comparing each item's title with the previous one. This assumes the
 * list was sorted with ContactItemComparator and that every key is non-empty.
 */
package com.talbevel.inshare.contactlist;

import java.util.List;

/**
 * 已排好序的列表的分组：组名是分组键的首字符（大写），每组的第一项显示组名
 */
public class ContactsSectionIndexer {

	private List<ContactItemInterface> items;

	public ContactsSectionIndexer(List<ContactItemInterface> items) {
		this.items = items;
	}

	public String getSectionTitle(String indexableItem) {
		// For example, "zh" gives "Z". An empty key throws StringIndexOutOfBoundsException.
		return indexableItem.substring(0, 1).toUpperCase();
	}

	public boolean isFirstItemInSection(int position) {
		if (position == 0) {
			return true;
		}
		String title = getSectionTitle(items.get(position).getItemForIndex());
		return !title.equals(getSectionTitle(items.get(position - 1).getItemForIndex()));
	}
}
