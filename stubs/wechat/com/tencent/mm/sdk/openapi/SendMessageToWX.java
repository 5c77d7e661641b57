/*
 * Stand-in for WeChat's SDK (com.tencent.mm.sdk.openapi): a message request and its scenes.
 */
package com.tencent.mm.sdk.openapi;

/**
 * Req is a bare holder with no argument check, unlike the SDK's request.
 */
public class SendMessageToWX {
	public static class Req {
		/** 会话 */
		public static final int WXSceneSession = 0;
		/** 朋友圈 */
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
