/*
 * Calls HttpUtils directly against SiteServer, which is started and reset before each test, with
 * BaseActivity.userid set to 7. playList builds the play-list URL with Helper.getFullUrl and
 * parses its data array into maps of strings.
 */
package org.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.dalravik.BaseActivity;
import org.dalravik.HostRunner;
import org.dralafen.InfoCache;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import site.SiteServer;

/** The site's rules that the screens rest on, through the app's own calls. */
@RunWith(HostRunner.class)
public class HttpUtilsTest {

	@Before
	public void server() throws Exception {
		SiteServer.start();
		SiteServer.reset();
		BaseActivity.userid = 7;
	}

	private static List<Map<String, String>> playList(String mid, String pz) throws Exception {
		String json = HttpUtils.httpGet(Helper.getFullUrl("http://www.audio-app.example/interface/play_queryPlayList",
				new BasicNameValuePair("sid", "101"), new BasicNameValuePair("userid", "7"),
				new BasicNameValuePair("mid", mid), new BasicNameValuePair("pz", pz)));
		return HttpUtils.parseJsonList(new JSONObject(json).getJSONArray("data").toString());
	}

	@Test
	public void aVisitKeepsTheEntityTheFirstOneWasGiven() throws Exception {
		// The cached id is cleared, so the first visit goes out without one. SiteServer then hands
		// out a new number, counting from 5000 after reset.
		InfoCache.putCachemap("entityid", null);
		HttpUtils.saveClientVisit(0, "device", "sc");
		// Polls up to 100 × 50 ms, about 5 s, because the visit answers on another thread.
		for (int x = 0; x < 100 && InfoCache.getCachemap("entityid") == null; x++) {
			Thread.sleep(50);
		}
		String entityid = (String) InfoCache.getCachemap("entityid");
		assertNotNull(entityid);
		// The second visit must send the cached id back, and SiteServer keeps a nonzero entityid
		// as given.
		HttpUtils.saveClientVisit(7, "device", "dl");
		for (int x = 0; x < 100 && SiteServer.visits.size() < 2; x++) {
			Thread.sleep(50);
		}
		assertEquals(entityid, SiteServer.visits.get(1).get("entityid"));
		assertEquals("7", SiteServer.visits.get(1).get("userid"));
	}

	@Test
	public void thePlayListMarksTheLastTrackPlayedAndItsSecond() throws Exception {
		// The asserts below expect 95 as the seconds played and the album's second track as the
		// one played last.
		HttpUtils.addHistory(95, 1002);
		List<Map<String, String>> tracks = playList("0", "s");
		assertEquals("0", tracks.get(0).get("status"));
		assertEquals("1", tracks.get(1).get("status"));
		assertEquals("95", tracks.get(1).get("currentLength"));
		// a chosen track wins over the last one played
		assertEquals("1", playList("1003", "s").get(2).get("status"));
		// With pz "h", SiteServer's audio takes the track's hpath. The list is filled only when
		// the album has at least one such track.
		assertEquals("101-1h.mp3", playList("0", "h").get(0).get("path"));
	}
}
