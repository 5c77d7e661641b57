/*
 * Stand-in for WeChat's SDK (com.tencent.mm.sdk.openapi), which no registry serves. There is no
 * WeChat here: the handle keeps the app id it registers and each request it is handed.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.List;
import java.util.Vector;

/**
 * No WeChat is reached: both calls always return true and just record their argument, while
 * context and checkSignature are ignored.
 */
public class WXAPIFactory {
	/** The app id of the last registration, null before any. */
	public static String registeredAppId;
	/** Every request handed to sendReq, oldest first. */
	public static final List<SendMessageToWX.Req> sent = new Vector<SendMessageToWX.Req>();

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				registeredAppId = id;
				return true;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				sent.add(req);
				return true;
			}
		};
	}
}
