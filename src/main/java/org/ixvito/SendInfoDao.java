/*
 * Builds a one-line error report from a message and an optional exception and sends it as an HTTP
 * GET, with the device model, the user id, the client type and the phone number, IMEI and IMSI
 * taken from InfoCache.
 */
package org.ixvito;

import android.os.Build;

import org.apache.http.message.BasicNameValuePair;
import org.dalravik.BaseActivity;
import org.dralafen.InfoCache;
import org.utils.Config;
import org.utils.Helper;
import org.utils.HttpUtils;

public class SendInfoDao {
    /**
     * m is the prefix. When e is given, the class, method and line of its second stack frame
     * (es[1]) are added, followed by e's message. With one stack frame or none, only the message
     * is added.
     */
    public static void sendMessage(Exception e, String m) {
        try {
            String mtype = Build.MODEL;
            String numer = InfoCache.getNumer();
            String imsi = InfoCache.getImsi();
            String imei = InfoCache.getImei();

            String mess = m;
            if (e != null) {
                StackTraceElement[] es = e.getStackTrace();
                if (es.length > 1) {
                    StackTraceElement st = es[1];
                    mess = mess + st.getClassName() + ".";
                    mess = mess + st.getMethodName() + "(";
                    mess = mess + st.getLineNumber() + ")-------";
                }
                mess = mess + "--->" + e.getMessage();
            }
            BasicNameValuePair[] params = {
                new BasicNameValuePair("message", mess),
                new BasicNameValuePair("userid",
                        String.valueOf(BaseActivity.userid == null ? 0 : BaseActivity.userid)),
                new BasicNameValuePair("mtype", mtype),
                new BasicNameValuePair("clientType", Integer.toString(Config.CLIENT_TYPE)),
                new BasicNameValuePair("number", numer),
                new BasicNameValuePair("imei", imei),
                new BasicNameValuePair("imsi", imsi)
            };
            HttpUtils.httpGet(Helper.getFullUrl("https://www.app.example/interface/message_save"),params);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

}
