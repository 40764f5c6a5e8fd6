/*
 * Wraps one parsed push message and copies its type into serviceType when constructed, so later
 * changes to the bean's type are not seen.
 */
package com.talbevel.inshare.packets.in;

import com.talbevel.inshare.beans.socket.PushMsgInBean;
import com.talbevel.inshare.packets.InPacket;

/**
 * 推送消息包，业务类型取自消息的type
 */
public class PushMsgInPacket extends InPacket {

	public PushMsgInBean pushMsgInBean;

	public PushMsgInPacket(PushMsgInBean pushMsgInBean) {
		this.pushMsgInBean = pushMsgInBean;
		serviceType = pushMsgInBean.getType();
	}
}
