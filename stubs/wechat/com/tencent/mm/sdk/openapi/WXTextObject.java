/*
 * Stand-in for WeChat's SDK (com.tencent.mm.sdk.openapi): a text message's content.
 */
package com.tencent.mm.sdk.openapi;

/**
 * Implements no media interface, unlike the SDK's class.
 */
public class WXTextObject {
	public String text;
}
