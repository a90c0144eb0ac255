/*
 * Adapts the async HTTP library's JSON handler to a ResponseCallback. Every failure variant is
 * forwarded as a status code and an error. A JSON object response is turned into one T, and an
 * array into a list of T, using the shared Gson instance. The element class T is read from the
 * generic superclass of the runtime class, so the handler has to be created as a subclass that
 * fixes T, such as an anonymous new BradaLorHttpHandler<User>(cb){}. Parsing errors after a
 * successful response are reported as failures with status code 0.
 */
package com.bradalor.android.api.callback;

import com.bradalor.android.api.GsonHelper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BradaLorHttpHandler<T> extends JsonHttpResponseHandler {

	private static final String TAG = "BradaLorHttpHandler";
	private ResponseCallback<T> callback;
	private Gson gson;
	private Class<T> entityClass;

	public BradaLorHttpHandler(ResponseCallback<T> callback) {
		this.callback = callback;
		this.gson = GsonHelper.getGsonInstance();		
		// getClass() is the concrete subclass here; if its direct superclass is not parameterized,
		// or T is still a type variable, one of these casts throws ClassCastException.
		ParameterizedType parameterizedType = (ParameterizedType) getClass().getGenericSuperclass();
		entityClass = (Class<T>) parameterizedType.getActualTypeArguments()[0];
	}
	
   
	@Override
	public void onFailure(int statusCode, Header[] headers, String responseBody,
			Throwable error) {		
		callback.onFailure(statusCode,error);
	}
	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable error,
			JSONArray errorResponse) {		
		callback.onFailure(statusCode,error);
	}
	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable error,
			JSONObject errorResponse) {		
		callback.onFailure(statusCode,error);
	}
	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONArray response) {		
	   super.onSuccess(statusCode,headers,response);
	   try {
		   int length = response.length();
		   List<T> itemList = new ArrayList<T>();
		   for (int i = 0; i < length; i++) {
			  // Each element must be a JSON object; any other element throws JSONException, and
			  // the whole list is reported as a failure.
			  T item = parseToType(response.getJSONObject(i));  
			  itemList.add(item);
		   }
		   callback.onSuccess(response, itemList);
	   } catch (JSONException e) {
		   e.printStackTrace();
		   // Status 0 marks a parsing error rather than an HTTP status;
		   // ResponseCallback.checkFailureReason treats anything below 400 as a network error.
		   callback.onFailure(0, e);
	   } catch (JsonSyntaxException e) {
		   e.printStackTrace();
		   callback.onFailure(0, e);
    }
  }

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONObject response) {				
		super.onSuccess(statusCode, headers, response);		
		try {
			T t = parseToType(response);
			callback.onSuccess(response, t);
		} catch (JsonSyntaxException e) {
            e.printStackTrace();
			callback.onFailure(0, e);
		}
	}
	
	protected T parseToType(JSONObject json) throws JsonSyntaxException{
		// Round-trips through the JSON text so Gson can map it onto entityClass.
		return gson.fromJson(json.toString(), entityClass);
	}

}
