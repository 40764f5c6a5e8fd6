/*
 * Params for profile changes, each put only when its setter runs; an avatar File makes the request
 * multipart.
 */
package com.talbevel.inshare.http.request;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 修改个人资料；只改所带的字段
 */
public class UpdateUserInfoRequest extends BaseRequest {

	public void setNickname(String nickname) {
		params.put("nickname", nickname);
	}

	public void setGender(int gender) {
		params.put("gender", gender);
	}

	public void setAddress(String address) {
		params.put("address", address);
	}

	public void setOrigin_image(File origin_image) throws FileNotFoundException {
		// Throws FileNotFoundException from RequestParams when the file does not exist.
		params.put("origin_image", origin_image);
	}

	public void setOpenshake(int openshake) {
		params.put("openshake", openshake);
	}

	public void setOpenvoice(int openvoice) {
		params.put("openvoice", openvoice);
	}
}
