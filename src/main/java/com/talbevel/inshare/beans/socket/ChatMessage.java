/*
 * Serializable record holding the type and content as received, plus a long time value. No
 * serialVersionUID is declared, so Java computes one from the class shape.
 */
package com.talbevel.inshare.beans.socket;

import java.io.Serializable;

/**
 * 一条推送消息的记录
 */
public class ChatMessage implements Serializable {

	private int type;
	private String content;
	private long time;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
