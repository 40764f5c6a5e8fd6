/*
 * Two-step contract: accept filters each packet, and packetArrived runs only when accept returned
 * true.
 */
package com.talbevel.inshare.sockets.handler;

import com.talbevel.inshare.packets.InPacket;

/**
 * 推送数据包的接收者，由ProtocalHandler在读包线程上回调
 */
public interface IPacketListener {

	boolean accept(InPacket in);

	void packetArrived(InPacket in);
}
