/*
 * Reply wrapper whose datas holds one profile as a PersonalInfoResponseData.
 */
package com.talbevel.inshare.http.response;

public class PersonalInfoResponse extends BaseResponse {

	private PersonalInfoResponseData datas;

	public PersonalInfoResponseData getDatas() {
		return datas;
	}

	public void setDatas(PersonalInfoResponseData datas) {
		this.datas = datas;
	}
}
