/*
 * Both handlers only log the status and error or the success, so any real use of the bytes has to
 * come from an overriding subclass.
 */
package com.bradalor.android.api.callback;

import com.bradalor.android.utils.LogUtils;

public class BinaryResponseCallback {
	private static final String TAG = "ResponseCallback";
	
	public void onFailure(int statusCode ,Throwable error,byte[] responseBody){
		 LogUtils.i(TAG,"onFailure "+" error: "+error.getMessage());
	}
	
	public void onSuccess(byte[] responseBody){
		LogUtils.i(TAG,"onSuccess with object returned");
	}

}
