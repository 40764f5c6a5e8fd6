/*
 * Base packet type; subclasses set serviceType, which listeners read to filter packets.
 */
package com.talbevel.inshare.packets;

/**
 * 推送服务器发来的一个数据包，按业务类型(1010影集新消息、1011通知、1012好友影集变化)分发
 */
public class InPacket {

	protected int serviceType;

	public int GetServiceType() {
		return serviceType;
	}
}
