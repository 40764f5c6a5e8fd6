/*
 * Each request owns one RequestParams, made along with it; getParams returns that same instance,
 * so setters called later still change it.
 */
package com.talbevel.inshare.http.request;

import com.loopj.android.http.RequestParams;

/**
 * 请求参数：子类的每个setter把值放在与字段同名的参数下
 */
public class BaseRequest {

	protected RequestParams params = new RequestParams();

	public RequestParams getParams() {
		return params;
	}
}
