package com.tencent.weibo.sdk.android.model;

/**
 * Stand-in for the Tencent Weibo SDK's API result: success with the answer (JSON text) or a
 * failure message.
 */
public class ModelResult {

	private final boolean success;
	private final Object obj;
	private final String error_message;

	public ModelResult(boolean success, Object obj, String error_message) {
		this.success = success;
		this.obj = obj;
		this.error_message = error_message;
	}

	public boolean isSuccess() {
		return success;
	}

	public Object getObj() {
		return obj;
	}

	public String getError_message() {
		return error_message;
	}
}
