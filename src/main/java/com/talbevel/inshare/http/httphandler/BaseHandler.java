/*
 * Holds the request plumbing shared by the handlers. A subclass constructor sets sUrl and method,
 * the caller calls excute with a BaseRequest, and HttpHelper sends it asynchronously. The library
 * callback decodes the body as UTF-8 and passes it to the subclass's onHandleSuccess, which builds
 * the result Message. A network failure is answered here instead, so every outcome reaches the
 * caller as a Message on its own Handler.
 */
package com.talbevel.inshare.http.httphandler;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.talbevel.inshare.help.HttpHelper;
import com.talbevel.inshare.http.request.BaseRequest;
import com.talbevel.inshare.util.LogUtil;

import org.apache.http.Header;

import java.io.UnsupportedEncodingException;

/**
 * Sends a request to sUrl with the given method ("get" or "post"); the reply body goes to
 * onHandleSuccess, and a network failure becomes what -1 with a text.
 */
public abstract class BaseHandler {

	protected Handler handler;
	protected String sUrl;
	protected String method;
	/**
	 * One Gson per handler instance, used by the subclasses to parse replies.
	 */
	protected Gson gson = new Gson();

	public BaseHandler(Handler handler) {
		this.handler = handler;
	}

	public void excute(BaseRequest request) {
		// Replies come on the caller's handler's looper, so excute may run on a worker thread
		// (PhotoDescribeActivity uploads from one).
		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler(handler.getLooper()) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String body = "";
				try {
					body = responseBody == null ? "" : new String(responseBody, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					LogUtil.w("exception:" + e);
				}
				LogUtil.d(sUrl + " -> " + body);
				onHandleSuccess(body);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				LogUtil.w(sUrl + " failed: " + statusCode + " " + error);
				Message msg = handler.obtainMessage();
				msg.what = -1;
				msg.obj = "网络连接失败";
				handler.sendMessage(msg);
			}
		};
		// Any method other than "post", including null, is sent as a GET.
		if ("post".equals(method)) {
			HttpHelper.getInstance().asyncHttpPost(sUrl, request.getParams(), responseHandler);
		} else {
			HttpHelper.getInstance().asyncHttpGet(sUrl, request.getParams(), responseHandler);
		}
	}

	protected abstract void onHandleSuccess(String responseBody);
}
