/*
 * Base callback for parsed HTTP results: the success methods only log, while a failure logs and
 * then shows a toast chosen by status code. The context is held through a WeakReference, so a
 * pending request does not keep it from being collected; when no context was given or it is gone,
 * no toast is shown.
 */
package com.bradalor.android.api.callback;

import android.content.Context;
import android.widget.Toast;

import com.bradalor.android.R;
import com.bradalor.android.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseCallback<T> {
	private static final String TAG = "ResponseCallback";
	private WeakReference<Context> context = null;
	public ResponseCallback() {
		
	}
	
	public ResponseCallback(Context context) {
		this.context = new WeakReference<Context>(context);
	}
	
	public static void checkFailureReason(Context context,int statusCode,Throwable error){
		if(context == null) return ;
		// A 401 shows the login message. Other codes of 400 and above show the server error text
		// with the code filled in. Anything lower, including the 0 used for parse errors, shows
		// the network error.
		if(statusCode == 401){
			Toast.makeText(context, R.string.no_login, Toast.LENGTH_SHORT).show();
		}else if(statusCode >= 400){
			Toast.makeText(context,
                    String.format(context.getString(R.string.internal_server_error),
                            statusCode), Toast.LENGTH_SHORT)
                    .show();
		} else {
			Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	public void onFailure(int statusCode ,Throwable error){
		LogUtils.i(TAG, "onFailure " + "with status code: " + statusCode+ " and error: "+error.getMessage());
		Context c = null;
		if(context!= null) c = context.get();
		checkFailureReason(c, statusCode, error);
	}
	
	public void onSuccess(JSONObject json,T t){
		LogUtils.i(TAG, "onSuccess with object returned");
	}
	
	public void onSuccess(JSONArray json,List<T> list){
		LogUtils.i(TAG, "onSuccess with object list returned: "+list.size());
	}

}
