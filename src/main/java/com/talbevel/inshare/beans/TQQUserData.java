/*
 * Serializable holder for one page of user records: the info array of TQQUserInfo entries with its
 * count curnum, a timestamp, and a hasnext flag kept as a String. getInfo hands back the stored
 * array itself, so changes made through it alter this object.
 */
package com.talbevel.inshare.beans;

import java.io.Serializable;

public class TQQUserData implements Serializable{

    private String timestamp;
    private String hasnext;
    private TQQUserInfo[] info;
    private int    curnum;

    
    
	public String getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
	public String getHasnext() {
		return hasnext;
	}
	public void setHasnext(String hasnext) {
		this.hasnext = hasnext;
	}
	public TQQUserInfo[] getInfo() {
		return info;
	}
	public void setInfo(TQQUserInfo[] info) {
		this.info = info;
	}
	public int getCurnum() {
		return curnum;
	}
	public void setCurnum(int curnum) {
		this.curnum = curnum;
	}
    
    
    
}
