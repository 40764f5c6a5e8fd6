/*
 * Orders contacts by grouping key, ignoring case. For example, comparing "b" with "A" gives a
 * positive result, so A sorts first.
 */
package com.talbevel.inshare.contactlist;

import java.util.Comparator;

/**
 * 按分组键排序，不分大小写。"!"（影享用户）排在字母前面；同组内保持原来的顺序（Collections.sort是稳定的）
 */
public class ContactItemComparator implements Comparator<ContactItemInterface> {

	@Override
	public int compare(ContactItemInterface lhs, ContactItemInterface rhs) {
		return lhs.getItemForIndex().compareToIgnoreCase(rhs.getItemForIndex());
	}
}
