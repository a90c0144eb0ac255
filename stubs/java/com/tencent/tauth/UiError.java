/* Stand-in for Tencent's open SDK UiError (not served by any registry here): only the members the app calls. */
package com.tencent.tauth;

/**
 * A failed QQ call.
 */
public class UiError {

	public int errorCode;
	public String errorMessage;
	public String errorDetail;

	public UiError(int errorCode, String errorMessage, String errorDetail) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorDetail = errorDetail;
	}
}
