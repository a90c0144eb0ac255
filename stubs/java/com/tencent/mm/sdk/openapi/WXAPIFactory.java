/* Stand-in for the WeChat open SDK's WXAPIFactory (not served by any registry here): only the members the app calls. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Makes the IWXAPI. There is no WeChat app here: whether it is installed is asked of the device's
 * package manager (package com.tencent.mm), and a request sent to it is kept in {@link #SENT},
 * oldest first, where whoever plays WeChat's part (a test) reads it.
 */
public class WXAPIFactory {

	/** The requests handed to WeChat. */
	public static final List<SendMessageToWX.Req> SENT = Collections.synchronizedList(new ArrayList<SendMessageToWX.Req>());

	private static final String WECHAT_PACKAGE = "com.tencent.mm";

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			private String mRegistered;

			@Override
			public boolean registerApp(String id) {
				mRegistered = isWXAppInstalled() ? id : null;
				return mRegistered != null;
			}

			@Override
			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean isWXAppSupportAPI() {
				return isWXAppInstalled();
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				if (mRegistered == null || !isWXAppInstalled()) {
					return false;
				}
				SENT.add(req);
				return true;
			}
		};
	}
}
