/*
 * Contact entry whose nickname, gender, key and avatar are fixed at construction. userid, phone
 * and the friend flag can be set later. phone starts null and isFriend starts false. The key is
 * returned as given, so the caller must supply it already uppercased or as "!".
 */
package com.talbevel.inshare.contactlist;

/**
 * 好友或手机联系人。userid为0表示不是影享用户
 */
public class ExampleContactItem implements ContactItemInterface {

	private String nickName;
	private int gender;
	private String itemForIndex;
	private int userid;
	private String avatar;
	private String phone;
	private boolean isFriend;

	public ExampleContactItem(String nickName, int gender, String itemForIndex, int userid, String avatar) {
		this.nickName = nickName;
		this.gender = gender;
		this.itemForIndex = itemForIndex;
		this.userid = userid;
		this.avatar = avatar;
	}

	@Override
	public String getItemForIndex() {
		return itemForIndex;
	}

	public String getNickName() {
		return nickName;
	}

	public int getGender() {
		return gender;
	}

	public int getUserid() {
		return userid;
	}

	/**
	 * Changing the id later leaves the index key unchanged, so the contact keeps its section and
	 * sort position.
	 */
	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public boolean isFriend() {
		return isFriend;
	}

	public void setFriend(boolean isFriend) {
		this.isFriend = isFriend;
	}
}
