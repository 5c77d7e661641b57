/*
 * Stand-in for WeChat's SDK (com.tencent.mm.sdk.openapi), which no registry serves: the app's
 * handle on WeChat. It keeps the registration and each request, see WXAPIFactory.
 */
package com.tencent.mm.sdk.openapi;

/**
 * Has only registration and sending, unlike WeChat's fuller interface.
 */
public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}
