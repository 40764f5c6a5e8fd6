package com.sina.weibo.sdk.auth;

import android.os.Bundle;

/**
 * Stand-in for the Sina Weibo SDK's authorisation callback; the stand-in only ever grants.
 */
public interface WeiboAuthListener {

	/**
	 * The SDK's listener also has onCancel and onWeiboException.
	 */
	void onComplete(Bundle values);
}
