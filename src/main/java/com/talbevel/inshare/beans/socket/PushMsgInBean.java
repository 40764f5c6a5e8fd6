/*
 * There are no setters, so the private fields are filled only by reflection, as gson does when it
 * parses the line.
 */
package com.talbevel.inshare.beans.socket;

import java.io.Serializable;

/**
 * 推送服务器发来的一行JSON：{"type":1011,"content":"..."}
 */
public class PushMsgInBean implements Serializable {

	private int type;
	private String content;

	public int getType() {
		return type;
	}

	public String getContent() {
		return content;
	}
}
