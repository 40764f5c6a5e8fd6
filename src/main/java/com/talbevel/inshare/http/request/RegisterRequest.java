/*
 * Params for registration. Setting the avatar file makes the body multipart, and the text fields
 * go as ordinary values.
 */
package com.talbevel.inshare.http.request;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 注册：账号(手机号)、验证码、昵称、密码，可选头像文件
 */
public class RegisterRequest extends BaseRequest {

	public void setAccount(String account) {
		params.put("account", account);
	}

	public void setVer_code(String ver_code) {
		params.put("ver_code", ver_code);
	}

	public void setNickname(String nickname) {
		params.put("nickname", nickname);
	}

	public void setPassword(String password) {
		params.put("password", password);
	}

	public void setRepassword(String repassword) {
		params.put("repassword", repassword);
	}

	public void setOrigin_image(File origin_image) throws FileNotFoundException {
		// The declared FileNotFoundException comes from RequestParams, which rejects a missing
		// file at this call.
		params.put("origin_image", origin_image);
	}
}
