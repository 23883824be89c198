package com.gardavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.gardavex.data.Device;
import com.gardavex.data.DeviceType;
import com.gardavex.net.FileUploadAsyncTask;
import com.gardavex.net.ProgressOutHttpEntity;
import com.gardavex.push.ServerHelper;
import com.gardavex.utils.MD5Utils;
import com.gardavex.utils.SPUtils;

import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(AppTestRunner.class)
public class ServerHelperTest {
	private AppHost host;
	private SPUtils sp;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		sp = host.app.getSpUtil();
		host.signIn();
	}

	@Test
	public void signUpThenDeviceListAndRename() throws Exception {
		int desk = AppHost.call("REGISTERDEVICE", new JSONObject().put("device_name", "desk").put("device_type", 1))
				.getInt("device_id");
		AppHost.call("AUTHORIZE", new JSONObject().put("user_id", host.userId).put("device_id", desk));
		// a device of a type this app does not know
		MsgActivityTest.device(host, "watch", 9);

		ArrayList<Device> devices = ServerHelper.GetDevices(host.userId);
		assertEquals(1, devices.size());
		assertEquals(desk, devices.get(0).getDeviceId());
		assertEquals("desk", devices.get(0).getDeviceName());
		assertEquals(DeviceType.PC, devices.get(0).getDeviceType());

		assertTrue(ServerHelper.renameDeviceName(host.app, "我的手机"));
		assertEquals("我的手机", sp.getDeviceName());
		JSONObject list = AppHost.call("DEVICELIST", new JSONObject().put("user_id", host.userId));
		assertTrue(list.toString().contains("我的手机"));
	}

	@Test
	public void aFileTheServerLacksIsUploadedThenHeld() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "note.txt");
		Files.write(file.toPath(), ("hello " + host.userId).getBytes());
		String uploadUrl = ServerHelper.GetServerFileInfo(file.getPath());
		assertTrue(uploadUrl.startsWith(AppHost.server.url()));

		final long[] sent = new long[1];
		ProgressOutHttpEntity entity = new ProgressOutHttpEntity(
				MultipartEntityBuilder.create().addPart("file", new FileBody(file)).build(),
				(num, delta) -> sent[0] = num);
		assertEquals("ok", FileUploadAsyncTask.uploadFile(uploadUrl, entity));
		assertEquals(entity.getContentLength(), sent[0]);

		assertEquals("", ServerHelper.GetServerFileInfo(file.getPath()));
		String md5 = MD5Utils.getFileMD5String(file.getPath());
		try (InputStream in = new URL(ServerHelper.GetServerFileUrl(md5)).openStream()) {
			assertEquals("hello " + host.userId, new String(in.readAllBytes()));
		}
	}

	@Test
	public void aReleasedOrUnknownSessionIsRefused() throws Exception {
		assertTrue(ServerHelper.PushUnbindMessage(sp.getSessionId()));
		assertFalse(ServerHelper.PushUnbindMessage(sp.getSessionId()));
		assertFalse(ServerHelper.PushMirrorMessage(host.app, host.userId, new ArrayList<Device>(), "来电", "10086",
				"com.android.phone", "电话", "", "10086", 2, 1L));
		assertFalse(ServerHelper.renameDeviceName(host.app, "x"));
		assertFalse(ServerHelper.feedBack(host.app, "content", "contact"));

		sp.setDeviceId(424242);
		assertFalse(ServerHelper.Authorize());

		ServerHelper.mUrl = "http://127.0.0.1:1";
		assertEquals("error", ServerHelper.GetServerFileInfo(new File(host.app.getFilesDir(), "none").getPath()));
		assertTrue(ServerHelper.GetDevices(host.userId).isEmpty());
	}
}
