/*
 * Stand-in for the site's server, which can't be had here: a small working replacement that
 * answers the paths the app asks on its hosts (stubs/hosts sends them all to 127.0.0.1). It
 * starts from stubs/data/site.json and its files, answers from its state and the request, and
 * keeps what it is sent. It answers https as well, with a key of its own (stubs/data/site.p12).
 * The site's web pages, which the WebView shows, are not rebuilt.
 */
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiteServer {
	public static final int PORT = 80;
	/** TLS on 443, with the key in stubs/data/site.p12 for all the hosts; the tests trust it (pom). */
	public static final int TLS_PORT = 443;
	static final char[] KEY_PASSWORD = "site-stub".toCharArray();
	static final String SITE = "http://www.audio-app.example/";
	static final List<String> DEFAULT_GROUPS = Arrays.asList("默认书单列表", "临时书单列表", "私人书单列表");
	static final Pattern EMAIL = Pattern.compile("^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$");

	private static HttpServer server;
	static File data;
	static File uploads;

	/** The version a client is offered; the data file gives the first. */
	public static String version;
	static String apk;
	static JSONObject category;
	static final Map<Integer, JSONObject> users = new LinkedHashMap<Integer, JSONObject>();
	static final Map<Integer, JSONObject> albums = new LinkedHashMap<Integer, JSONObject>();
	/** track id → track, each with its album's id as "sid" */
	static final Map<Integer, JSONObject> tracks = new LinkedHashMap<Integer, JSONObject>();

	// What the server is sent, each request's parameters in order.
	public static final List<Map<String, String>> visits = new ArrayList<Map<String, String>>();
	public static final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();
	public static final List<Map<String, String>> recommends = new ArrayList<Map<String, String>>();
	public static final List<Map<String, String>> shares = new ArrayList<Map<String, String>>();
	public static final List<Map<String, String>> errors = new ArrayList<Map<String, String>>();
	public static final List<Map<String, String>> uploaded = new ArrayList<Map<String, String>>();
	/** "userid:trackid" → seconds played */
	public static final Map<String, Integer> playLengths = new HashMap<String, Integer>();
	/** "userid:albumid" → the track last played */
	static final Map<String, Integer> lastPlayed = new HashMap<String, Integer>();
	/** "userid:albumid" of each collect */
	public static final Set<String> collects = new LinkedHashSet<String>();
	/** userid → the user's play groups */
	static final Map<Integer, List<JSONObject>> groups = new HashMap<Integer, List<JSONObject>>();
	static int nextId;

	/** Starts the server once on 127.0.0.1:80 and :443, its state fresh from the data file. */
	public static synchronized void start() throws IOException {
		if (server == null) {
			data = new File(System.getProperty("site.data", "stubs/data"));
			reset();
			HttpsServer tls;
			try {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
				tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", TLS_PORT), 50);
			} catch (BindException e) {
				throw new IOException("port " + PORT + " or " + TLS_PORT + " is taken", e);
			}
			tls.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
			ExecutorService threads = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "site-server");
				t.setDaemon(true);
				return t;
			});
			for (HttpServer each : new HttpServer[] { server, tls }) {
				each.createContext("/", SiteServer::handle);
				each.setExecutor(threads);
				each.start();
			}
		}
	}

	static SSLContext tlsContext() throws IOException {
		try (InputStream in = new FileInputStream(new File(data, "site.p12"))) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, KEY_PASSWORD);
			KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			managers.init(keys, KEY_PASSWORD);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(managers.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** Forgets what was sent and reloads the data file. */
	public static synchronized void reset() throws IOException {
		try {
			JSONObject site = new JSONObject(new String(Files.readAllBytes(new File(data, "site.json").toPath()), StandardCharsets.UTF_8));
			version = site.getString("version");
			apk = site.getString("apk");
			category = site.getJSONObject("category");
			users.clear();
			albums.clear();
			tracks.clear();
			JSONArray list = site.getJSONArray("users");
			for (int x = 0; x < list.length(); x++) {
				users.put(list.getJSONObject(x).getInt("id"), list.getJSONObject(x));
			}
			list = site.getJSONArray("albums");
			for (int x = 0; x < list.length(); x++) {
				addAlbum(list.getJSONObject(x));
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		for (List<Map<String, String>> kept : Arrays.asList(visits, reports, recommends, shares, errors, uploaded)) {
			kept.clear();
		}
		playLengths.clear();
		lastPlayed.clear();
		collects.clear();
		groups.clear();
		nextId = 5000;
		uploads = Files.createTempDirectory("site-uploads").toFile();
		new File(uploads, "audio").mkdirs();
	}

	static void addAlbum(JSONObject album) throws JSONException {
		int sid = album.getInt("id");
		for (String count : new String[] { "xh", "fx", "sc", "tj" }) {
			album.put(count, album.optInt(count));
		}
		albums.put(sid, album);
		JSONArray list = album.getJSONArray("tracks");
		for (int x = 0; x < list.length(); x++) {
			tracks.put(list.getJSONObject(x).getInt("id"), list.getJSONObject(x).put("sid", sid));
		}
	}

	static void handle(HttpExchange exchange) throws IOException {
		try {
			Map<String, String> p = params(exchange);
			String path = exchange.getRequestURI().getPath();
			Object answer;
			synchronized (SiteServer.class) {
				answer = answer(exchange, path, p);
			}
			if (answer instanceof File) {
				sendFile(exchange, (File) answer);
			} else if (answer == null) {
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 200, "application/json;charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	/** The answer to one request: JSON, a file to send, or null for 404. */
	static Object answer(HttpExchange exchange, String path, Map<String, String> p) throws Exception {
		int userid = toInt(p.get("userid"));
		if (path.startsWith("/upload/")) {
			String name = path.substring("/upload/".length());
			File file = new File(uploads, name);
			if (!file.isFile()) {
				file = new File(data, name);
			}
			return file.isFile() && !name.contains("..") ? file : null;
		}
		switch (path) {
		case "/interface/version_check":
			return new JSONObject().put("version", version).put("url", SITE + "upload/" + apk);
		case "/interface/message_clientVisit": {
			visits.add(p);
			String entityid = p.get("entityid");
			if (toInt(entityid) == 0) {
				entityid = Integer.toString(nextId++);
			}
			return new JSONObject().put("entityid", entityid);
		}
		case "/interface/play_setPlayLength": {
			int mid = toInt(p.get("resouceid"));
			playLengths.put(userid + ":" + mid, toInt(p.get("pmins")));
			JSONObject track = tracks.get(mid);
			if (track != null) {
				lastPlayed.put(userid + ":" + track.getInt("sid"), mid);
			}
			return new JSONObject().put("success", true);
		}
		case "/interface/play_queryPlayList":
			return playList(toInt(p.get("sid")), userid, toInt(p.get("mid")), p.get("pz"));
		case "/interface/media_special":
		case "/interface/media_resource": {
			int sid = toInt(p.get(path.endsWith("special") ? "id" : "sid"));
			JSONObject album = albums.get(sid);
			if (album == null) {
				return new JSONObject().put("data", new JSONArray());
			}
			JSONArray list = new JSONArray();
			for (JSONObject track : albumTracks(album)) {
				if (path.endsWith("special") || track.getInt("id") == toInt(p.get("id"))) {
					File file = audio(track, p.get("pz"));
					list.put(new JSONObject().put("id", track.getInt("id")).put("name", track.getString("name"))
							.put("serial", track.getInt("serial")).put("path", file.getName())
							.put("mins", track.getInt("mins")).put("size", file.length()));
				}
			}
			return new JSONObject().put("name", album.getString("name")).put("data", list);
		}
		case "/interface/media_down": {
			JSONObject track = tracks.get(toInt(p.get("id")));
			return track == null ? null : audio(track, p.get("pz"));
		}
		case "/interface/play_listening": {
			JSONArray list = new JSONArray();
			for (JSONObject album : albums.values()) {
				if (album.getInt("id") != toInt(p.get("sid")) && list.length() < 2) {
					list.put(new JSONObject().put("id", album.getInt("id")).put("name", album.getString("name"))
							.put("cover", album.getString("cover")).put("dy", album.getInt("sc")));
				}
			}
			return list;
		}
		case "/interface/play_userCollect": {
			JSONObject album = albums.get(toInt(p.get("id")));
			if (album == null || userid == 0) {
				return message(false, "收藏失败");
			}
			if (!collects.add(userid + ":" + album.getInt("id"))) {
				return message(false, "您已收藏过该专辑");
			}
			album.put("sc", album.getInt("sc") + 1);
			return message(true, "收藏成功");
		}
		case "/interface/play_userCollectData":
			return collectData(toInt(p.get("sid")));
		case "/interface/message_prosecute":
			if (isNull(p.get("title")) || isNull(p.get("content"))) {
				return message(false, "标题和内容不能为空");
			}
			reports.add(p);
			return message(true, "举报成功，我们会尽快处理");
		case "/interface/play_recommend": {
			JSONObject album = albums.get(toInt(p.get("id")));
			int pf = toInt(p.get("pf"));
			if (album == null || pf < 1 || pf > 5) {
				return message(false, "推荐失败");
			}
			recommends.add(p);
			album.put("tj", album.getInt("tj") + 1);
			return message(true, "推荐成功");
		}
		case "/interface/play_fx": {
			JSONObject album = albums.get(toInt(p.get("id")));
			if (album == null) {
				return message(false, "分享失败");
			}
			if (toInt(p.get("type")) == 2 && !EMAIL.matcher(String.valueOf(p.get("email"))).find()) {
				return message(false, "邮箱格式不正确");
			}
			shares.add(p);
			album.put("fx", album.getInt("fx") + 1);
			return message(true, toInt(p.get("type")) == 2 ? "邮件已发送" : "分享成功");
		}
		case "/interface/play_querySpecialInfo": {
			JSONObject album = albums.get(toInt(p.get("id")));
			if (album == null) {
				return new JSONObject();
			}
			return new JSONObject().put("id", Integer.toString(album.getInt("id"))).put("name", album.getString("name"))
					.put("uuid", album.getString("uuid")).put("introduce", album.getString("introduce"))
					.put("cover", album.getString("cover"));
		}
		case "/interface/user_getUserInfo": {
			JSONObject user = users.get(userid);
			return user == null ? new JSONObject() : new JSONObject().put("grade", user.getString("grade")).put("photo", user.getString("photo"));
		}
		case "/interface/play_queryPlayGroup":
			return new JSONArray(playGroups(userid));
		case "/interface/play_addPlayGroup": {
			String name = p.get("name");
			if (isNull(name)) {
				return message(false, "书单名不能为空");
			}
			if (findGroup(playGroups(userid), name) != null) {
				return message(false, "书单名已存在");
			}
			JSONObject group = group(nextId++, name, "");
			playGroups(userid).add(group);
			return message(true, "添加成功").put("id", group.getString("id"));
		}
		case "/interface/play_updatePlayGroup":
		case "/interface/play_deletePlayGroup": {
			for (List<JSONObject> list : groups.values()) {
				for (JSONObject group : list) {
					if (group.getString("id").equals(p.get("id"))) {
						if (DEFAULT_GROUPS.contains(group.getString("groupDefault"))) {
							return message(false, "默认书单不能修改");
						}
						if (path.endsWith("deletePlayGroup")) {
							list.remove(group);
							return message(true, "删除成功");
						}
						if (isNull(p.get("name"))) {
							return message(false, "书单名不能为空");
						}
						group.put("name", p.get("name"));
						return message(true, "修改成功");
					}
				}
			}
			return message(false, "书单不存在");
		}
		case "/interface/special_getcategory":
			return new JSONObject().put("id", category.getInt("id")).put("data", category.getString("name"));
		case "/interface/special_vilidateName":
			if (isNull(p.get("name"))) {
				return message(false, "专辑名不能为空");
			}
			return findAlbum(p.get("name")) != null ? message(false, "专辑名已存在") : message(true, "专辑名可用");
		case "/interface/special_uploadFile":
			return upload(exchange, p);
		case "/interface/message_save":
			// the device's and the user's ids are taken over TLS only
			if (!(exchange instanceof HttpsExchange)) {
				return message(false, "请使用https");
			}
			errors.add(p);
			return message(true, "已收到");
		default:
			return null;
		}
	}

	static JSONObject playList(int sid, int userid, int mid, String pz) throws JSONException {
		JSONObject album = albums.get(sid);
		if (album == null) {
			return new JSONObject().put("data", new JSONArray());
		}
		boolean high = "h".equals(pz);
		boolean isHsize = hasHigh(album);
		if (mid == 0 || tracks.get(mid) == null || tracks.get(mid).getInt("sid") != sid) {
			Integer last = lastPlayed.get(userid + ":" + sid);
			mid = last == null ? 0 : last;
		}
		JSONArray list = new JSONArray();
		if (!high || isHsize) {
			for (JSONObject track : albumTracks(album)) {
				int id = track.getInt("id");
				Integer played = playLengths.get(userid + ":" + id);
				list.put(new JSONObject().put("mid", id).put("name", track.getString("name"))
						.put("path", audio(track, pz).getName()).put("mins", track.getInt("mins"))
						.put("size", audio(track, "s").length()).put("hsize", track.has("hpath") ? audio(track, "h").length() : 0)
						.put("status", id == mid ? 1 : 0).put("currentLength", played == null ? 0 : played));
			}
		}
		album.put("xh", album.getInt("xh") + 1);
		return new JSONObject().put("sid", sid).put("name", album.getString("name")).put("cover", album.getString("cover"))
				.put("uid", album.getInt("uid")).put("xh", album.getInt("xh")).put("fx", album.getInt("fx"))
				.put("introduce", album.getString("introduce")).put("sc", album.getInt("sc")).put("tj", album.getInt("tj"))
				.put("isHsize", isHsize).put("data", list);
	}

	/** The albums that the collectors of album sid have collected, sid's own first. */
	static JSONArray collectData(int sid) throws JSONException {
		Set<Integer> ids = new LinkedHashSet<Integer>();
		for (String collect : collects) {
			if (collect.endsWith(":" + sid)) {
				String user = collect.substring(0, collect.indexOf(':') + 1);
				ids.add(sid);
				for (String other : collects) {
					if (other.startsWith(user)) {
						ids.add(toInt(other.substring(user.length())));
					}
				}
			}
		}
		JSONArray list = new JSONArray();
		for (Integer id : ids) {
			JSONObject album = albums.get(id);
			list.put(new JSONObject().put("id", id).put("name", album.getString("name"))
					.put("broadcastpeople", album.getString("broadcastpeople")).put("count", album.getInt("sc"))
					.put("cover", album.getString("cover")));
		}
		return list;
	}

	/** The user's groups: the three defaults first, the default list holding the albums played. */
	static List<JSONObject> playGroups(int userid) throws JSONException {
		List<JSONObject> list = groups.get(userid);
		if (list == null) {
			list = new ArrayList<JSONObject>();
			for (String name : DEFAULT_GROUPS) {
				list.add(group(nextId++, name, name));
			}
			groups.put(userid, list);
		}
		JSONArray played = new JSONArray();
		for (Map.Entry<String, Integer> last : lastPlayed.entrySet()) {
			if (last.getKey().startsWith(userid + ":")) {
				JSONObject album = albums.get(toInt(last.getKey().substring(last.getKey().indexOf(':') + 1)));
				played.put(group(album.getInt("id"), album.getString("name"), ""));
			}
		}
		list.get(0).put("groups", played).put("count", Integer.toString(played.length()));
		return list;
	}

	static JSONObject group(int id, String name, String groupDefault) throws JSONException {
		return new JSONObject().put("id", Integer.toString(id)).put("name", name).put("count", "0")
				.put("groupDefault", groupDefault).put("groups", new JSONArray());
	}

	static JSONObject findGroup(List<JSONObject> list, String name) throws JSONException {
		for (JSONObject group : list) {
			if (group.getString("name").equals(name)) {
				return group;
			}
		}
		return null;
	}

	static JSONObject findAlbum(String name) throws JSONException {
		for (JSONObject album : albums.values()) {
			if (album.getString("name").equals(name.trim())) {
				return album;
			}
		}
		return null;
	}

	/** Keeps the multipart part "file" as a new album of one track. */
	static JSONObject upload(HttpExchange exchange, Map<String, String> p) throws Exception {
		byte[] file = part(exchange, "file");
		String name = p.get("name");
		if (file == null || file.length == 0) {
			return message(false, "上传文件为空");
		}
		if (isNull(name) || findAlbum(name) != null) {
			return message(false, "专辑名已存在");
		}
		int sid = nextId++;
		int mid = nextId++;
		String path = "u" + mid + ".mp3";
		Files.write(new File(new File(uploads, "audio"), path).toPath(), file);
		JSONObject track = new JSONObject().put("id", mid).put("name", name + ".mp3").put("serial", 1)
				.put("path", path).put("mins", toInt(p.get("len")));
		addAlbum(new JSONObject().put("id", sid).put("name", name.trim()).put("uuid", "qr" + sid).put("cover", "")
				.put("uid", toInt(p.get("userid"))).put("broadcastpeople", "").put("introduce", "")
				.put("cid", toInt(p.get("cid"))).put("tracks", new JSONArray().put(track)));
		p.put("sid", Integer.toString(sid));
		p.put("size", Integer.toString(file.length));
		uploaded.add(p);
		return message(true, "上传成功");
	}

	static List<JSONObject> albumTracks(JSONObject album) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray array = album.getJSONArray("tracks");
		for (int x = 0; x < array.length(); x++) {
			list.add(array.getJSONObject(x));
		}
		return list;
	}

	static boolean hasHigh(JSONObject album) throws JSONException {
		for (JSONObject track : albumTracks(album)) {
			if (track.has("hpath")) {
				return true;
			}
		}
		return false;
	}

	/** The track's file at quality pz: "h" takes the high-quality file where there is one. */
	static File audio(JSONObject track, String pz) throws JSONException {
		String name = "h".equals(pz) && track.has("hpath") ? track.getString("hpath") : track.getString("path");
		File upload = new File(new File(uploads, "audio"), name);
		return upload.isFile() ? upload : new File(new File(data, "audio"), name);
	}

	static JSONObject message(boolean success, String text) throws JSONException {
		return new JSONObject().put("success", success).put("data", text);
	}

	/** The query's and a form body's parameters; a multipart body is left for its reader. */
	static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> p = new LinkedHashMap<String, String>();
		decode(exchange.getRequestURI().getRawQuery(), p);
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("application/x-www-form-urlencoded")) {
			decode(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), p);
		}
		return p;
	}

	static void decode(String query, Map<String, String> p) throws IOException {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	/** The bytes of the multipart part with the given name, or null. */
	static byte[] part(HttpExchange exchange, String name) throws IOException {
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (!m.find()) {
			return null;
		}
		byte[] body = readAll(exchange.getRequestBody());
		byte[] boundary = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, boundary, 0);
		while (start >= 0) {
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, boundary, start + boundary.length);
			if (headerEnd < 0 || next < 0) {
				return null;
			}
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			if (headers.contains("name=\"" + name + "\"")) {
				return Arrays.copyOfRange(body, headerEnd + 4, next - 2);
			}
			start = next;
		}
		return null;
	}

	static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int x = from; x <= data.length - pattern.length; x++) {
			for (int y = 0; y < pattern.length; y++) {
				if (data[x + y] != pattern[y]) {
					continue outer;
				}
			}
			return x;
		}
		return -1;
	}

	/** Sends a file whole, or from a "Range: bytes=N-" offset with 206. */
	static void sendFile(HttpExchange exchange, File file) throws IOException {
		byte[] bytes = Files.readAllBytes(file.toPath());
		String range = exchange.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-").matcher(range);
		String type = file.getName().endsWith(".png") ? "image/png" : file.getName().endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream";
		if (m != null && m.find()) {
			int from = (int) Math.min(Long.parseLong(m.group(1)), bytes.length);
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
			send(exchange, 206, type, Arrays.copyOfRange(bytes, from, bytes.length));
		} else {
			send(exchange, 200, type, bytes);
		}
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	static int toInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static boolean isNull(String value) {
		return value == null || value.trim().isEmpty();
	}
}
