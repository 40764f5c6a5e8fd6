/*
 * Base of every reply type. The handlers read getCode() first and look at getError() only when the
 * code is not 1.
 */
package com.talbevel.inshare.http.response;

/**
 * code 1 为成功，其它时 error.errormsg 为服务器的错误说明
 */
public class BaseResponse {

	private int code;
	private Error error;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public Error getError() {
		return error;
	}

	public void setError(Error error) {
		this.error = error;
	}

	/**
	 * Static, so Gson can build it without an outer BaseResponse.
	 */
	public static class Error {
		private String errormsg;

		public String getErrormsg() {
			return errormsg;
		}

		public void setErrormsg(String errormsg) {
			this.errormsg = errormsg;
		}
	}
}
