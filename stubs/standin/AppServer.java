/*
 * Stand-in for the app's server (ServerHelper.mUrl), which can't be had here. It runs on
 * 127.0.0.1 only and keeps real state in memory: devices, sessions, messages, files, feedback.
 * Each POST to "/" carries Base64(DES3(JSON {"method", "arg"})) and gets Base64(DES3(JSON)) back.
 * Files are uploaded to /upload/<md5> (multipart, part "file") and served from /file/<md5>; the
 * release apk of the settings (release.version, release.version_code, release.feature,
 * release.apk) is served from /apk/<file name>.
 */
package standin;

import com.gardavex.encoder.Base64;
import com.gardavex.encoder.DES3;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppServer {
	private final int mPort;
	private final Properties mSettings;
	private final SecureRandom mRandom = new SecureRandom();
	private HttpServer mServer;
	private ExecutorService mExecutor;

	// All state below is guarded by this.
	private final Map<Integer, JSONObject> mDevices = new LinkedHashMap<>(); // device_id -> record
	private final Map<Integer, Integer> mSessions = new HashMap<>(); // session_id -> device_id
	private final Map<Integer, JSONObject> mMessages = new LinkedHashMap<>(); // message_id -> custom_content
	private final Map<Integer, Integer> mTargets = new HashMap<>(); // message_id -> device_id
	private final Map<String, byte[]> mFiles = new HashMap<>(); // md5 -> bytes
	private final List<JSONObject> mFeedback = new ArrayList<>();
	private int mLastDevice, mLastSession, mLastMessage;

	public AppServer(int port, Properties settings) {
		mPort = port;
		mSettings = settings;
	}

	public void start() {
		try {
			mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", mPort), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		mExecutor = Executors.newFixedThreadPool(4);
		mServer.setExecutor(mExecutor);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
		mExecutor.shutdown();
	}

	public String url() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	public synchronized List<JSONObject> inbox(int deviceId) {
		List<JSONObject> list = new ArrayList<>();
		for (Map.Entry<Integer, JSONObject> e : mMessages.entrySet()) {
			if (mTargets.get(e.getKey()) == deviceId) {
				list.add(e.getValue());
			}
		}
		return list;
	}

	/** The push service's payload for a stored message, as BaiduMsgReceiver.onMessage reads it. */
	public JSONObject pushPayload(JSONObject message) {
		try {
			return new JSONObject().put("custom_content", message);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public synchronized boolean hasFile(String md5) {
		return mFiles.containsKey(md5);
	}

	public synchronized List<JSONObject> feedback() {
		return new ArrayList<>(mFeedback);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			boolean post = "POST".equals(ex.getRequestMethod());
			if (post && path.equals("/")) {
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				JSONObject req = new JSONObject(new String(DES3.des3DecodeCBC(Base64.decode(body)),
						StandardCharsets.UTF_8));
				JSONObject arg = req.optJSONObject("arg");
				JSONObject reply = call(req.getString("method"), arg != null ? arg : new JSONObject());
				send(ex, 200, Base64.encode(DES3.des3EncodeCBC(reply.toString().getBytes(StandardCharsets.UTF_8)))
						.getBytes(StandardCharsets.UTF_8));
			} else if (post && path.startsWith("/upload/")) {
				byte[] data = filePart(ex.getRequestHeaders().getFirst("Content-Type"),
						ex.getRequestBody().readAllBytes());
				if (data == null) {
					send(ex, 400, new byte[0]);
				} else {
					synchronized (this) {
						mFiles.put(path.substring("/upload/".length()), data);
					}
					send(ex, 200, new byte[0]);
				}
			} else if (path.startsWith("/file/")) {
				byte[] data;
				synchronized (this) {
					data = mFiles.get(path.substring("/file/".length()));
				}
				send(ex, data != null ? 200 : 404, data != null ? data : new byte[0]);
			} else if (path.startsWith("/apk/") && mSettings.getProperty("release.apk") != null
					&& new File(mSettings.getProperty("release.apk")).getName().equals(path.substring(5))) {
				send(ex, 200, Files.readAllBytes(new File(mSettings.getProperty("release.apk")).toPath()));
			} else {
				send(ex, 404, new byte[0]);
			}
		} catch (Exception e) {
			send(ex, 400, new byte[0]);
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		// -1 still sends "Content-length: 0"; the download client needs a length.
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			ex.getResponseBody().write(body);
		}
	}

	private synchronized JSONObject call(String method, JSONObject arg) throws JSONException {
		JSONObject r = new JSONObject();
		Integer me = mSessions.get(arg.optInt("session_id"));
		switch (method) {
		case "REGISTERDEVICE": {
			int id = ++mLastDevice;
			JSONObject d = new JSONObject();
			d.put("device_id", id);
			d.put("device_name", arg.optString("device_name"));
			d.put("device_type", arg.optInt("device_type"));
			d.put("bd_user_id", arg.optString("bd_user_id"));
			d.put("bd_channel_id", arg.optString("bd_channel_id"));
			mDevices.put(id, d);
			return r.put("device_id", id);
		}
		case "AUTHORIZE": {
			JSONObject d = mDevices.get(arg.optInt("device_id"));
			if (d == null) {
				return r.put("result", false).put("error", "unknown device");
			}
			d.put("user_id", arg.optString("user_id"));
			int sid = ++mLastSession;
			mSessions.put(sid, d.getInt("device_id"));
			byte[] key = new byte[12];
			mRandom.nextBytes(key);
			StringBuilder sk = new StringBuilder();
			for (byte b : key) {
				sk.append(String.format("%02x", b));
			}
			return r.put("session_id", sid).put("sk", sk.toString());
		}
		case "DEVICELIST": {
			JSONArray list = new JSONArray();
			for (JSONObject d : mDevices.values()) {
				if (d.has("user_id") && d.getString("user_id").equals(arg.optString("user_id"))) {
					list.put(from(d));
				}
			}
			return r.put("devices", list);
		}
		case "FILEINFO": {
			String md5 = arg.getString("md5");
			boolean exists = mFiles.containsKey(md5);
			return r.put("isExists", exists).put("objectUrl", url() + (exists ? "/file/" : "/upload/") + md5);
		}
		case "PUSHMESSAGE":
			if (me == null) {
				return r.put("result", false);
			}
			int mid = store(me, arg.getInt("device_id"), arg.optString("title", ""), arg.getJSONArray("contents"));
			return r.put("result", true).put("message_id", mid);
		case "PUSHMIRROR": {
			if (me == null) {
				return r.put("result", false);
			}
			JSONArray devices = arg.getJSONArray("devices");
			for (int i = 0; i < devices.length(); i++) {
				store(me, devices.getInt(i), arg.optString("title", ""), arg.getJSONArray("contents"));
			}
			return r.put("result", true);
		}
		case "RECEIVEMESSAGEBYID": {
			int id = arg.optInt("message_id");
			if (me == null || !me.equals(mTargets.get(id))) {
				return r.put("error", "no such message");
			}
			return r.put("result", mMessages.get(id));
		}
		case "UPCHECKUPDATE": {
			String apk = mSettings.getProperty("release.apk");
			File f = new File(apk != null ? apk : "");
			r.put("version", apk != null ? mSettings.getProperty("release.version", "") : "");
			r.put("feature", apk != null ? mSettings.getProperty("release.feature", "") : "");
			r.put("url", apk != null ? url() + "/apk/" + f.getName() : "");
			r.put("version_code", apk != null ? Integer.parseInt(mSettings.getProperty("release.version_code", "0")) : 0);
			return r.put("file_size", apk != null ? f.length() : 0);
		}
		case "FEEDBACK":
			if (me == null) {
				return r.put("result", false);
			}
			mFeedback.add(new JSONObject().put("device_id", me).put("content", arg.optString("content"))
					.put("contact", arg.optString("contact")));
			return r.put("result", true);
		case "RENAMEDEVICE":
			if (me == null) {
				return r.put("result", false);
			}
			mDevices.get(me).put("device_name", arg.optString("nick_name"));
			return r.put("result", true);
		case "RELEASEAUTHORIZE":
			return r.put("result", mSessions.remove(arg.optInt("session_id")) != null);
		default:
			return r.put("error", "unknown method");
		}
	}

	private static JSONObject from(JSONObject d) throws JSONException {
		return new JSONObject().put("device_id", d.getInt("device_id")).put("device_name", d.getString("device_name"))
				.put("device_type", d.getInt("device_type"));
	}

	/** Stores a message from the sender's device for the target device; returns its message_id. */
	private int store(int sender, int target, String title, JSONArray contents) throws JSONException {
		int id = ++mLastMessage;
		JSONObject m = new JSONObject();
		m.put("title", title);
		m.put("message_id", id);
		m.put("send_date", System.currentTimeMillis());
		m.put("has_display_content", true);
		m.put("is_wan", false);
		m.put("from", from(mDevices.get(sender)));
		m.put("contents", contents);
		mMessages.put(id, m);
		mTargets.put(id, target);
		return id;
	}

	/** The bytes of the multipart part named "file", or null when there is none. */
	private static byte[] filePart(String contentType, byte[] body) {
		String boundary = null;
		for (String p : contentType.split(";")) {
			p = p.trim();
			if (p.startsWith("boundary=")) {
				boundary = p.substring(9).replace("\"", "");
			}
		}
		if (boundary == null) {
			return null;
		}
		byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		// The first delimiter may open the body; the others follow a line end.
		int at = indexOf(body, java.util.Arrays.copyOfRange(delim, 2, delim.length), 0);
		while (at >= 0) {
			int headStart = at + delim.length; // past the delimiter and its line end
			int headEnd = indexOf(body, blank, headStart);
			int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
			if (next < 0) {
				return null;
			}
			String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
			if (head.contains("name=\"file\"")) {
				return java.util.Arrays.copyOfRange(body, headEnd + 4, next);
			}
			at = next + 2;
		}
		return null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = from; i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	public static void main(String[] args) throws IOException {
		Properties settings = new Properties();
		if (args.length > 1) {
			try (InputStream in = new FileInputStream(args[1])) {
				settings.load(in);
			}
		}
		AppServer server = new AppServer(args.length > 0 ? Integer.parseInt(args[0]) : 30888, settings);
		server.start();
		System.out.println(server.url());
	}
}
