package com.gardavex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.gardavex.data.Device;
import com.gardavex.data.FileType;
import com.gardavex.data.MsgData;
import com.gardavex.data.MsgFileStatus;
import com.gardavex.manager.MsgDataManager;
import com.gardavex.push.ServerHelper;
import com.gardavex.utils.Constants;
import com.gardavex.utils.SPUtils;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

/** Messages pushed from a desktop reach the phone: rows, files, deferred downloads, commands. */
@RunWith(AppTestRunner.class)
public class ReceiveTest {
	private AppHost host;
	private SPUtils sp;
	private MsgActivity activity;
	private int desktopId, desktopSession;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		host.signIn();
		sp = host.app.getSpUtil();
		desktopId = AppHost.call("REGISTERDEVICE", new JSONObject().put("device_name", "desk").put("device_type", 1)
				.put("bd_user_id", "bd-desk").put("bd_channel_id", "ch-desk")).getInt("device_id");
		desktopSession = AppHost.call("AUTHORIZE", new JSONObject().put("user_id", host.userId)
				.put("device_id", desktopId)).getInt("session_id");
		activity = Robolectric.buildActivity(MsgActivity.class).setup().get();
		host.waitFor(() -> DeviceAdapter.getInstance() != null);
	}

	@Test
	public void pushedTextArrivesOnceAndAnIdOnlyPayloadIsFetched() throws Exception {
		String payload = push(text("hello from desk"));
		host.waitFor(() -> rows().size() == 1);
		assertEquals(MsgFileStatus.DOWNLOAD_TEXT, rows().get(0).getStatus());
		assertEquals("hello from desk", rows().get(0).getFileList().get(0).getContent());
		assertEquals(1, listView().getExpandableListAdapter().getGroupCount());

		// the same payload again is skipped as a repeat; a payload with only the message id is fetched
		deliver(payload);
		AppHost.call("PUSHMESSAGE", message(text("fetched by id")));
		List<JSONObject> inbox = AppHost.server.inbox(sp.getDeviceId());
		deliver("{\"custom_content\":{\"contents\":\"\",\"message_id\":"
				+ inbox.get(inbox.size() - 1).getInt("message_id") + "}}");
		// tasks run one after another: once the fetched row is there, the repeat was handled
		host.waitFor(() -> rows().size() >= 2);
		assertEquals(2, rows().size());
		assertEquals(MsgFileStatus.DOWNLOAD_TEXT, rows().get(0).getStatus());
		assertEquals("fetched by id", rows().get(0).getFileList().get(0).getContent());
	}

	@Test
	public void pushedFilesArriveWithTheirBytesUnderFreeNames() throws Exception {
		byte[] first = "first file".getBytes(StandardCharsets.UTF_8);
		byte[] second = "second file, same name".getBytes(StandardCharsets.UTF_8);
		push(file("notes.txt", first));
		host.waitFor(() -> rows().size() == 1 && rows().get(0).getStatus() == MsgFileStatus.DOWNLOAD_SUCESS);
		push(file("notes.txt", second));
		host.waitFor(() -> rows().size() == 2 && rows().get(0).getStatus() == MsgFileStatus.DOWNLOAD_SUCESS);

		assertArrayEquals(first, Files.readAllBytes(new File(Constants.DOWNLOAD_PATH, "notes.txt").toPath()));
		assertArrayEquals(second, Files.readAllBytes(new File(Constants.DOWNLOAD_PATH, "notes(1).txt").toPath()));
		assertEquals(new File(Constants.DOWNLOAD_PATH, "notes(1).txt").getPath(),
				rows().get(0).getFileList().get(0).getLocalPath());

		// documents then pictures in one message are files, pictures alone are pictures, also once reloaded
		push(file("a.txt", bytes("a")), file("b.txt", bytes("b")), file("c.png", bytes("c")), file("d.png", bytes("d")));
		host.waitFor(() -> rows().size() == 3 && rows().get(0).getStatus() == MsgFileStatus.DOWNLOAD_SUCESS);
		assertEquals("4个文件", label(0));
		push(file("e.png", bytes("e")), file("f.png", bytes("f")));
		host.waitFor(() -> rows().size() == 4 && rows().get(0).getStatus() == MsgFileStatus.DOWNLOAD_SUCESS);
		assertEquals("2张图片", label(0));
		MsgDataManager.getInstance().load(host.app);
		assertEquals(FileType.PICTURE, rows().get(0).getAllFileType());
		assertEquals(FileType.FILE, rows().get(1).getAllFileType());
	}

	@Test
	public void aNameLeavingTheDownloadFolderIsRefused() throws Exception {
		File outside = new File(Constants.DOWNLOAD_PATH, "../x.txt").getCanonicalFile();
		outside.delete();
		push(file("../x.txt", "escape".getBytes(StandardCharsets.UTF_8)));
		// tasks run one after another: once the text that follows arrives, the file task is done
		push(text("after"));
		host.waitFor(() -> !rows().isEmpty() && rows().get(0).getStatus() == MsgFileStatus.DOWNLOAD_TEXT);
		assertEquals(1, rows().size());
		assertFalse(outside.exists());
	}

	@Test
	public void withAutoDownloadOffATextShowsAtOnceAndTheFileWaitsForItsDownloadButton() throws Exception {
		host.app.getSharedPreferences("mdpp", Context.MODE_PRIVATE).edit().putBoolean("auto_download", false)
				.commit();
		push(text("no need to wait"));
		host.waitFor(() -> rows().size() == 1);
		assertEquals(MsgFileStatus.DOWNLOAD_TEXT, rows().get(0).getStatus());
		byte[] data = "fetched on demand".getBytes(StandardCharsets.UTF_8);
		push(file("later.bin", data));
		host.waitFor(() -> rows().size() == 2);
		File target = new File(Constants.DOWNLOAD_PATH, "later.bin");
		assertEquals(MsgFileStatus.DOWNLOAD_PRE, rows().get(0).getStatus());
		assertFalse(target.exists());

		ExpandableListView list = listView();
		View start = list.getExpandableListAdapter().getGroupView(0, false, null, list)
				.findViewById(R.id.msgitem_start);
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
		host.waitFor(() -> rows().get(0).getStatus() == MsgFileStatus.DOWNLOAD_SUCESS);
		assertEquals(2, rows().size());
		assertArrayEquals(data, Files.readAllBytes(target.toPath()));
	}

	@Test
	public void deviceCommandsChangeTheDeviceListAndTheBoxFollows() throws Exception {
		List<Device> devices = DeviceAdapter.getInstance().devices;
		Spinner box = (Spinner) activity.findViewById(R.id.msg_devices);
		int before = devices.size();
		command("NotifyDeviceAdded", device(4242, "laptop", 1).toString());
		assertEquals(before + 1, devices.size());
		assertEquals("laptop", find(devices, 4242).getDeviceName());
		assertEquals(before + 1, box.getCount());

		box.setSelection(devices.indexOf(find(devices, 4242)));
		host.waitFor(() -> sp.getToDeviceId() == 4242);
		command("NotifyDeviceRenamed", device(4242, "work laptop", 1).toString());
		assertEquals("work laptop", find(devices, 4242).getDeviceName());
		assertEquals("work laptop", ((TextView) box.getSelectedView().findViewById(R.id.tvDeviceName)).getText());
		assertEquals("work laptop", sp.getToDeviceName());

		// the box falls back to the first device, and a typed text goes to the device it shows
		command("NotifyDeviceRemoved", device(4242, "work laptop", 1).toString());
		assertEquals(before, devices.size());
		assertTrue(find(devices, 4242) == null);
		assertEquals(desktopId, ((Device) box.getSelectedItem()).getDeviceId());
		assertEquals(desktopId, sp.getToDeviceId());
		((EditText) activity.findViewById(R.id.msg_input)).setText("still reaches the desk");
		activity.findViewById(R.id.msg_send).performClick();
		host.waitFor(() -> MsgActivityTest.inboxHas(desktopId, "still reaches the desk"));

		// a command about this phone itself changes nothing
		command("NotifyDeviceAdded", device(sp.getDeviceId(), "me", 0).toString());
		assertEquals(before, devices.size());
	}

	@Test
	public void commandsSetNotificationsSendSmsAndAClickOpensTheMessages() throws Exception {
		command("ForbiddenNotification", "com.example.chat");
		command("ForbiddenNotification", "com.example.chat");
		List<String> closed = Arrays.asList(sp.getCloseAppNotification().split(";"));
		assertEquals(1, closed.stream().filter("com.example.chat"::equals).count());
		assertTrue(sp.getSms_mirror());
		command("ForbiddenNotification", "com.android.sms");
		assertFalse(sp.getSms_mirror());

		smsService();
		command("SendSMS", new JSONObject().put("phone", "5551234").put("text", "hi there").toString());
		ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault())
				.getLastSentMultipartTextMessageParams();
		assertEquals("5551234", sms.getDestinationAddress());
		assertEquals(Arrays.asList("hi there"), sms.getParts());

		host.app.sendBroadcast(new Intent(FrontiaPushMessageReceiver.ACTION_NOTIFICATION_CLICK)
				.setPackage(host.app.getPackageName()).putExtra("title", "通知"));
		host.waitFor(() -> true);
		Intent opened = shadowOf(host.app).getNextStartedActivity();
		assertEquals(MsgActivity.class.getName(), opened.getComponent().getClassName());
	}

	private List<MsgData> rows() {
		return MsgDataManager.getInstance().getMsgData();
	}

	private ExpandableListView listView() {
		return (ExpandableListView) activity.findViewById(R.id.msg_list);
	}

	/** A text entry as this app writes it: the user's other phone sends it so. */
	private static JSONObject text(String text) throws Exception {
		return new JSONObject(ServerHelper.GetMessageJson("", 0, "", text)).getJSONObject("arg")
				.getJSONArray("contents").getJSONObject(0);
	}

	private static byte[] bytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	private String label(int group) {
		ExpandableListView list = listView();
		return ((TextView) list.getExpandableListAdapter().getGroupView(group, false, null, list)
				.findViewById(R.id.msgitem_content)).getText().toString();
	}

	/** The desktop uploads the bytes and names them in a file entry. */
	private static JSONObject file(String name, byte[] data) throws Exception {
		StringBuilder md5 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
			md5.append(String.format("%02x", b));
		}
		String upload = AppHost.call("FILEINFO", new JSONObject().put("md5", md5.toString())).getString("objectUrl");
		HttpEntity entity = MultipartEntityBuilder.create()
				.addBinaryBody("file", data, ContentType.DEFAULT_BINARY, "upload").build();
		HttpURLConnection conn = (HttpURLConnection) new URL(upload).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
		try (OutputStream out = conn.getOutputStream()) {
			entity.writeTo(out);
		}
		assertEquals(200, conn.getResponseCode());
		assertTrue(AppHost.server.hasFile(md5.toString()));
		return new JSONObject().put("message_type", 2).put("content", md5.toString()).put("content_info",
				new JSONObject().put("file_name", name).put("file_size", data.length).toString());
	}

	/** The desktop's PUSHMESSAGE argument for these entries to this phone. */
	private JSONObject message(JSONObject... entries) throws Exception {
		return new JSONObject().put("session_id", desktopSession).put("user_id", host.userId)
				.put("device_id", sp.getDeviceId()).put("title", "").put("contents", new JSONArray(entries));
	}

	/** The desktop pushes the entries to the phone; the push service delivers them. Returns the payload. */
	private String push(JSONObject... entries) throws Exception {
		assertTrue(AppHost.call("PUSHMESSAGE", message(entries)).getBoolean("result"));
		List<JSONObject> inbox = AppHost.server.inbox(sp.getDeviceId());
		String payload = AppHost.server.pushPayload(inbox.get(inbox.size() - 1)).toString();
		deliver(payload);
		return payload;
	}

	private void deliver(String payload) throws Exception {
		host.app.sendBroadcast(new Intent(FrontiaPushMessageReceiver.ACTION_MESSAGE)
				.setPackage(host.app.getPackageName()).putExtra(FrontiaPushMessageReceiver.EXTRA_MESSAGE, payload));
		host.waitFor(() -> true);
	}

	private void command(String content, String info) throws Exception {
		deliver(new JSONObject().put("custom_content", new JSONObject().put("contents", new JSONArray()
				.put(new JSONObject().put("message_type", 3).put("content", content).put("content_info", info))))
				.toString());
	}

	/** Robolectric has no SMS service, which divideMessage asks for the preferred subscription (1 here). */
	private static void smsService() {
		ISms sms = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[] { ISms.class },
				(proxy, method, args) -> method.getName().equals("asBinder") ? new Binder()
						: method.getReturnType() == int.class ? (Object) 1
						: method.getReturnType() == boolean.class ? (Object) false : null);
		ShadowServiceManager.addBinderService("isms", ISms.class, sms);
	}

	private static JSONObject device(int id, String name, int type) throws Exception {
		return new JSONObject().put("device",
				new JSONObject().put("device_id", id).put("device_name", name).put("device_type", type));
	}

	private static Device find(List<Device> devices, int id) {
		return devices.stream().filter(d -> d.getDeviceId() == id).findFirst().orElse(null);
	}
}
