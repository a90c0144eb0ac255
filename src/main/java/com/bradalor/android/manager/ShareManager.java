package com.bradalor.android.manager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.bradalor.android.BradaLorApplication;
import com.bradalor.android.R;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.BinaryResponseCallback;
import com.bradalor.android.model.CurrentUser;
import com.bradalor.android.utils.BitmapUtils;
import com.bradalor.android.utils.PackageUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;

import org.json.JSONObject;

public class ShareManager {
	/** 微信开发平台应用ID*/
    public static final String WECHAT_APP_KEY = "WECHAT_APP_ID_PLACEHOLDER";      
    private static final int THUMB_SIZE = 150;
    private static final String DOUBAN_APP_KEY = "DOUBAN_APP_KEY_PLACEHOLDER";
    
    private static final String WEIBO_APP_KEY = "WEIBO_APP_KEY_PLACEHOLDER";
    
    private static final String TENCENT_WEIBO_APP_KEY = "TENCENT_APP_ID_PLACEHOLDER";
    
	public static boolean isWechatSupport(Activity activity) {
		IWXAPI wxApi = WXAPIFactory.createWXAPI(activity, WECHAT_APP_KEY, true);
		wxApi.registerApp(WECHAT_APP_KEY);
		return wxApi.isWXAppInstalled()&&wxApi.isWXAppSupportAPI();
	}

    public static boolean isQQSupport(Activity activity) {
    	return PackageUtils.isPackageAvailable(activity, "com.tencent.mobileqq");
    }
    
	public static void shareToWechat(Activity activity, String title, final String description, final String url, String thumUrl,boolean toTimeline) {
		MobclickAgent.onEvent(activity, "share_wx_"+(toTimeline?"1":"0"));
		IWXAPI api = WXAPIFactory.createWXAPI(activity, ShareManager.WECHAT_APP_KEY, true);
		api.registerApp(ShareManager.WECHAT_APP_KEY);
		try {
			BradaLorClient.downloadPhoto(thumUrl, new BinaryResponseCallback() {
				@Override 
				public void onSuccess(byte[] bytes) {
					super.onSuccess(bytes);
					Bitmap croppedBitmap = BitmapUtils.bytes2Bitmap(bytes);
					if (croppedBitmap != null) {
						WXWebpageObject webpage = new WXWebpageObject();
						webpage.webpageUrl = url;
						WXMediaMessage msg = new WXMediaMessage(webpage);
						msg.title = title;
						msg.description = description;
						Bitmap croppedThumbBitmap = BitmapUtils.cropSquare(croppedBitmap, true);
						Bitmap tmbBmp = Bitmap.createScaledBitmap(croppedThumbBitmap, THUMB_SIZE, THUMB_SIZE, true);
						if (croppedThumbBitmap != null && tmbBmp != croppedThumbBitmap) {
							croppedThumbBitmap.recycle();
						}
						msg.thumbData = BitmapUtils.compressToByteArrayByQuality(tmbBmp, 30);
						
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = String.valueOf(System.currentTimeMillis());
						req.message = msg;
						req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
						
						// A share handed to WeChat completes share-to-unlock (DestinationCountryActivity).
						if (api.sendReq(req)) {
							LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(new Intent("share_finished"));
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
    public static void shareToDouban(String title,String description,String photoUrl){
    	shareToDouban(title, description, photoUrl, new JsonHttpResponseHandler(){});
    }

	public static void shareToDouban(String title, String description, String photoUrl,AsyncHttpResponseHandler responseHandler) {
		CurrentUser.Authorization authorization = checkAuthorization("douban");
		if (authorization != null) {
			RequestParams params = new RequestParams();
			params.put("source", DOUBAN_APP_KEY);
			params.put("rec_title","分享蝉游记");
			params.put("text", title);
			params.put("rec_url", description);
			params.put("rec_image", photoUrl);
			AsyncHttpClient client = new AsyncHttpClient();
			client.addHeader("Authorization", "Bearer "+authorization.getCredentialToken());
			BradaLorClient.postExternal(client, System.getProperty("douban.api", "https://api.douban.com/") + "shuo/v2/statuses/", params, responseHandler);
		}
	}

	public static CurrentUser.Authorization checkAuthorization(String providerName) {
		CurrentUser.Authorization result = null ;
		if (BradaLorApplication.getCurrentUser() != null && BradaLorApplication.getCurrentUser().getAuthorizations() != null) {
			for (CurrentUser.Authorization authorization : BradaLorApplication.getCurrentUser().getAuthorizations()) {
				if (providerName.equalsIgnoreCase(authorization.getProviderName())) {
					result = authorization;
				}
			}
		}
		return result ;
	}

    public static void shareToRenRen(String title,String description,String photoUrl){
    	shareToRenRen(title, description, photoUrl, new JsonHttpResponseHandler(){});
    }

    //https://api.renren.com/v2/feed/put
	public static void shareToRenRen(String title, String description, String photoUrl,AsyncHttpResponseHandler responseHandler) {
		CurrentUser.Authorization authorization = checkAuthorization("renren");
		if (authorization != null) {
			RequestParams params = new RequestParams();
			params.put("access_token", authorization.getCredentialToken());
			params.put("title", "分享蝉游记");
			params.put("message", "分享蝉游记");
			params.put("targetUrl", description);
			params.put("imageUrl", photoUrl);
			params.put("description", title);
			AsyncHttpClient client = new AsyncHttpClient();
			BradaLorClient.postExternal(client, System.getProperty("renren.api", "https://api.renren.com/") + "v2/feed/put", params, responseHandler);
		}
	}

    public static void shareToWeibo(String title,String description,String photoUrl){
    	shareToWeibo(title, description, photoUrl, new JsonHttpResponseHandler(){});
    }
    
    public static void shareToQQ(Activity activity,String title,String summary,String target_url,String thumbUrl,boolean toQQ) {
    	Bundle bundle = new Bundle();
    	bundle.putInt("req_type", 1);
    	bundle.putString("title", title);
    	bundle.putString("summary", summary);
    	bundle.putString("targetUrl", target_url);
    	bundle.putString("imageUrl", thumbUrl);
    	bundle.putString("appName", activity.getString(R.string.app_name));
    	bundle.putInt("cflag", toQQ?2:1);
    	Tencent tencent = Tencent.createInstance(TENCENT_WEIBO_APP_KEY, activity.getApplicationContext());
    	tencent.shareToQQ(activity, bundle, new IUiListener() {
			
			@Override
			public void onError(UiError error) {
				Toast.makeText(activity, R.string.share_failed, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onComplete(JSONObject response) {
				Toast.makeText(activity, R.string.share_success, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onCancel() {
			}
		});
    	MobclickAgent.onEvent(activity, toQQ?"share_qq":"share_qzone");
	}

    
    
    public static void shareToTencentWeibo(String title,String description,String photoUrl){
    	shareToTencentWeibo(title, description, photoUrl, new JsonHttpResponseHandler(){});
    }
    
	public static void shareToTencentWeibo(String title, String description, String photoUrl,AsyncHttpResponseHandler responseHandler) {
		CurrentUser.Authorization authorization = checkAuthorization("qq_connect");
		if (authorization != null) {
			final RequestParams params = new RequestParams();
			if(title.length() > 120) {
				title = title.substring(0, 120);
			}
			params.put("content", title + " " + description);
			params.put("syncflag", "1");
			params.put("oauth_consumer_key", TENCENT_WEIBO_APP_KEY);
			params.put("openid", authorization.getProviderUid());
			params.put("access_token", authorization.getCredentialToken());
			final AsyncHttpResponseHandler responseHandler2 = responseHandler;
			BradaLorClient.downloadPhoto(photoUrl, new BinaryResponseCallback() {
				@Override
				public void onSuccess(byte[] bytes) {
					super.onSuccess(bytes);
					params.put("pic",  new ByteArrayInputStream(bytes), "text","image/jpeg");
					AsyncHttpClient client = new AsyncHttpClient();
					BradaLorClient.postExternal(client, System.getProperty("qq.graph", "https://graph.qq.com/") + "t/add_pic_t", params, responseHandler2);
				}
				
				@Override
				public void onFailure(int statusCode, Throwable error, byte[] content) {
					super.onFailure(statusCode, error, content);
					AsyncHttpClient client = new AsyncHttpClient();
					BradaLorClient.postExternal(client, System.getProperty("qq.graph", "https://graph.qq.com/") + "t/add_pic_t", params, responseHandler2);
				}
			});
		}
	}
	
	
	public static void shareToWeibo(String title, String description, String photoUrl,AsyncHttpResponseHandler responseHandler) {
		CurrentUser.Authorization authorization = checkAuthorization("weibo");
		if (authorization != null) {
			RequestParams params = new RequestParams();
			params.put("access_token", authorization.getCredentialToken());
			if(title.length() > 120) {
				title = title.substring(0, 120);
			}
			params.put("status", title + " " + description);
			params.put("url", photoUrl);
			AsyncHttpClient client = new AsyncHttpClient();
			BradaLorClient.postExternal(client, System.getProperty("weibo.api", "https://api.weibo.com/2/") + "statuses/upload_url_text.json", params, responseHandler);
		}
	}
	
	public static void ShareToWeibo(String content, long remoteId, String photoUrlm,AsyncHttpResponseHandler responseHandler) {
		CurrentUser.Authorization authorization = checkAuthorization("weibo");
		if (authorization != null) {
			BradaLorClient.share(content, remoteId, photoUrlm, "weibo", responseHandler);
		}
	}
	
	public static String getShareContent(Activity activity,String destinationName,String startDate,int totalDays,int poiCount,boolean isForWeibo,boolean hideShowFrom){
	    StringBuilder builder = new StringBuilder();
		
	    builder.append(String.format(activity.getString(isForWeibo?R.string.share_content_trip_weibo:R.string.share_content_trip,destinationName,totalDays,poiCount)));
	    builder.append(hideShowFrom?"":activity.getString(R.string.share_content_postfix));
	    
	    return builder.toString();
	}
	
}
