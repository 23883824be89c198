package com.gardavex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.gardavex.push.ServerHelper;
import com.gardavex.task.MDTaskService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Properties;
import java.util.concurrent.Callable;

import standin.AppServer;

/**
 * The host's part for the tests: the server stand-in on a free loopback port, a fresh app state,
 * the task service that the app starts and binds, and the main looper run until a condition holds.
 */
public class AppHost {
	static AppServer server;
	static File apk;
	private static int users;
	public final PushApplication app;
	public final String userId;
	private ServiceController<MDTaskService> mService;
	private int mStartId;

	public AppHost() throws Exception {
		if (server == null) {
			apk = File.createTempFile("gardavex-2.0", ".apk");
			java.nio.file.Files.write(apk.toPath(), "new release".getBytes());
			Properties settings = new Properties();
			settings.setProperty("release.version", "2.0");
			settings.setProperty("release.version_code", "2");
			settings.setProperty("release.feature", "新版本");
			settings.setProperty("release.apk", apk.getPath());
			server = new AppServer(0, settings);
			server.start();
		}
		ServerHelper.mUrl = server.url();
		for (String[] field : new String[][] { { "manager.MDServiceManager", "mMDServiceManager" },
				{ "manager.MsgDataManager", "mMsgDataManager" }, { "manager.MsgViewHelper", "mMsgViewHelper" },
				{ "DeviceAdapter", "mInstance" }, { "ActivitiesManager", "instance" },
				{ "utils.NewMessageHelper", "mInstance" }, { "utils.UpdateHelper", "mUpdateHelper" } }) {
			java.lang.reflect.Field f = Class.forName("com.gardavex." + field[0]).getDeclaredField(field[1]);
			f.setAccessible(true);
			f.set(null, null);
		}
		BXFileManager.getInstance().clear();
		app = (PushApplication) RuntimeEnvironment.getApplication();
		// MsgDataManager keeps receive.json under the device's path of the app's files
		delete(new File("/data/data/" + app.getPackageName()));
		userId = "baidu_" + (++users) + "_" + System.nanoTime();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the service is there to bind to, as Android would create it for the app's bindService
		mService = Robolectric.buildService(MDTaskService.class).create();
		Intent bind = new Intent("com.gardavex.task.IMDTaskService").setPackage(app.getPackageName());
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, MDTaskService.class), mService.get().onBind(bind));
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}

	/** Registers and authorizes this phone at the server as the sign-in does. */
	public void signIn() {
		com.gardavex.utils.SPUtils sp = app.getSpUtil();
		sp.setBdUserId("bd" + userId);
		sp.setChannelId("channel");
		sp.setUserId(userId);
		assertTrue(ServerHelper.RegisterAndAuthorize("phone"));
		sp.setLogined(true);
	}

	/** Hands each service start the app asked for to the task service. */
	public void runServices() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (MDTaskService.class.getPackage().getName().concat(".IMDTaskService").equals(intent.getAction())) {
				mService.withIntent(intent).startCommand(0, ++mStartId);
			}
		}
	}

	/** Runs the main looper and the services until the condition holds (at most 60 s). */
	public void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			runServices();
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** One request of the server protocol, as a second device (the desktop) makes it. */
	public static JSONObject call(String method, JSONObject arg) throws Exception {
		StringBuilder reply = new StringBuilder();
		ServerHelper.HttpRequest(ServerHelper.mUrl,
				new JSONObject().put("method", method).put("arg", arg).toString(), reply);
		return new JSONObject(reply.toString());
	}
}
