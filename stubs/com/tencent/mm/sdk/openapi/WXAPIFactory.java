package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the WeChat SDK (the WeChat app can't be reached): every request sent is accepted
 * and kept in {@link #sent}.
 */
public class WXAPIFactory {

	/** every request sent, oldest first */
	public static final List<BaseReq> sent = new ArrayList<BaseReq>();

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				// Accepts any request unchecked, while the WeChat SDK's sendReq returns false when
				// its checks fail.
				synchronized (sent) {
					sent.add(req);
				}
				return true;
			}
		};
	}
}
