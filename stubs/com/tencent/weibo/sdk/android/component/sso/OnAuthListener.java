package com.tencent.weibo.sdk.android.component.sso;

/**
 * Stand-in for the Tencent Weibo SDK's sign-in callback; the stand-in only ever grants.
 */
public interface OnAuthListener {

	void onAuthPassed(String name, WeiboToken token);
}
