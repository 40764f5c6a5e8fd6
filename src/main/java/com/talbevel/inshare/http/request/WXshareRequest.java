/*
 * Params for the share upload; the screenshot File makes it multipart, and RequestParams throws if
 * that file is missing.
 */
package com.talbevel.inshare.http.request;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 微信分享请求：标题和截图 (multipart)
 */
public class WXshareRequest extends BaseRequest {

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setImage_file(File image_file) throws FileNotFoundException {
		params.put("image_file", image_file);
	}
}
