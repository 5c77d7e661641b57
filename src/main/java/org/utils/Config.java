/*
 * Holds app-wide constants: broadcast action names, server endpoints, request parameters and an
 * email pattern. It also offers getSDPath, which resolves the app folder on external storage,
 * creates it if absent and returns its path with a trailing separator.
 */
package org.utils;

import android.os.Environment;

import java.io.File;

/**
 * 参数选择的配置类
 * 
 */
public final class Config {
	/**专辑创建路径后缀*/
	public static final String FLOER_NAME = "/idingbao/";
	public static final int MIN_IN_SAMPLE_SIZE = 3;
	/**广播的接收器的名字*/
	public static final String RECORD_BROADCAST_RECEIVER = "org.dalravik.record";
	/**广播接收器的名字*/
	public static final String MY_PROGRESS_BROADCAST_RECEIVER = "org.dalravik.progress";
	/**广播接收器的名字*/
	public static final String SEEKBAR_BROADCAST_RECEIVER = "org.dalravik.seekbar";
	/**服务器端相对地址*/
	public static final String WORK_PAGE_URL = "getplay";
	/**服务器端地址,头像的路径前缀*/
	public static final String HEAD_HREF ="http://www.app-server.example/";
	/**正则表达式，判断Email格式是否正确的表达式*/
	public static final String REGX_EMAIL = "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
	/**
	 * Not final, unlike the other fields, so it can be set at run time; it starts empty.
	 */
	public static String VERSION = "";// 版本信息(系统信息用）
	/**客户端类型*/
	public static final Integer CLIENT_TYPE = 1;
	/**公共请求参数*/
	public static final String COMM_PARAM = "client=" + CLIENT_TYPE;
	/**专辑添加接口*/
	public static final String ADD_PLAY = "http://www.app-server.example/interface/play_addPlayGroup";
	/**专辑更新接口*/
	public static final String UPDATE_PLAY = "http://www.app-server.example/interface/play_updatePlayGroup";
	/**播放时长记录接口*/
	public static final String ADD_HISTORY="http://www.app-server.example/interface/play_setPlayLength";
	/**上传一条留言信息*/
	public static final String MESSAGE_URL="http://www.app-server.example/interface/message_save";
	/**
	 * 判断SDCard是否存在 [当没有外挂SD卡时，内置ROM也被识别为存在sd卡]
	 * 
	 * @return 应用目录路径（以分隔符结尾）；SD卡不存在时为null
	 */
	public static final String getSDPath() {
		String sdDir = null;
		// Only the mounted state counts; read-only or absent storage leaves sdDir null.
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
		if (sdCardExist) {
			File sdF = Environment.getExternalStorageDirectory();// 获取根目录
			File file = new File(sdF.getAbsolutePath() + FLOER_NAME);
			if (!file.exists()) {
				// mkdirs also creates any missing parent folders.
				file.mkdirs();
			}
			sdDir = file.getAbsolutePath();
			// getAbsolutePath drops the trailing slash of FLOER_NAME, giving for example
			// /sdcard/idingbao, so the separator is added back to give /sdcard/idingbao/ for
			// direct concatenation with a file name.
			sdDir += System.getProperty("file.separator");
		}
		return sdDir;
	}
}
