/*
 * Sorting and sectioning read only this key, so it must be non-null and non-empty.
 */
package com.talbevel.inshare.contactlist;

/**
 * 通讯录的一项。getItemForIndex是分组用的键：拼音首字母（大写），影享用户为"!"
 */
public interface ContactItemInterface {

	String getItemForIndex();
}
