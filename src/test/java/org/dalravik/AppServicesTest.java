/*
 * Two checks that need only the host running. A refresh broadcast registers the app's id with the
 * WeChat API. SendInfoDao.sendMessage posts an error report to SiteServer carrying the context,
 * the exception's message and the phone's ids.
 */
package org.dalravik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

import org.ixvito.SendInfoDao;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import site.SiteServer;

/** WeChat's registration and the error reports. */
@RunWith(HostRunner.class)
public class AppServicesTest {

	@Before
	public void host() throws Exception {
		Host.start();
	}

	@Test
	public void weChatsRefreshRegistersTheApp() {
		// registeredAppId is static, so it is cleared to tell this broadcast's registration apart
		// from any earlier one.
		WXAPIFactory.registeredAppId = null;
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		// The broadcast is delivered through the main looper, so it is idled before the check.
		Host.idle();
		assertEquals("YOUR_WECHAT_APP_ID", WXAPIFactory.registeredAppId);
	}

	@Test
	public void anErrorReportCarriesTheDevicesIds() {
		Application app = RuntimeEnvironment.getApplication();
		// Grants the phone-state permission so the telephony ids set below can be read.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setDeviceId("356938035643809");
		shadowOf(phone).setSubscriberId("460001234567890");
		shadowOf(phone).setLine1Number("13800138000");
		Robolectric.buildActivity(MainActivity.class).setup();

		SendInfoDao.sendMessage(new IllegalStateException("boom"), "下载专辑101");
		Map<String, String> report = SiteServer.errors.get(0);
		// The message is the context text first and the exception's message last, joined by --->.
		// The first argument prints the message if the check fails.
		assertTrue(report.get("message"), report.get("message").startsWith("下载专辑101"));
		assertTrue(report.get("message").endsWith("--->boom"));
		assertEquals("356938035643809", report.get("imei"));
		assertEquals("460001234567890", report.get("imsi"));
		assertEquals("13800138000", report.get("number"));
		assertEquals("7", report.get("userid"));
	}
}
