/*
 * Params that describe the app and the device for the start-up call.
 */
package com.talbevel.inshare.http.request;

/**
 * 启动初始化请求
 */
public class InitRequest extends BaseRequest {

	public void setApp_version(float app_version) {
		// Sent as text, so 1.5f becomes "1.5".
		params.put("app_version", String.valueOf(app_version));
	}

	public void setOs_version(String os_version) {
		params.put("os_version", os_version);
	}

	public void setDevice(String device) {
		params.put("device", device);
	}
}
