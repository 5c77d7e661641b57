/*
 * Stand-in for WeChat's SDK (com.tencent.mm.sdk.openapi): the message that a request carries.
 */
package com.tencent.mm.sdk.openapi;

/**
 * mediaObject is untyped here, unlike in the SDK.
 */
public class WXMediaMessage {
	public Object mediaObject;
	public String title;
	public String description;
}
