/*
 * Adds to BaseResponse a single UserContactResponseData payload, read and written through its
 * accessors.
 */
package com.talbevel.inshare.http.response;

public class UserContactResponse extends BaseResponse {

private UserContactResponseData datas;

public UserContactResponseData getDatas() {
	return datas;
}

public void setDatas(UserContactResponseData datas) {
	this.datas = datas;
}


}
