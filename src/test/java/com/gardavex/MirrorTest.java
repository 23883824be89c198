package com.gardavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gardavex.manager.MDServiceManager;
import com.gardavex.push.NotificationMirrorService;
import com.gardavex.utils.SPUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(AppTestRunner.class)
public class MirrorTest {
	private AppHost host;
	private SPUtils sp;
	private int desktop, android, ios;

	/** The phone's SMS store: rows of _id, address, body read as "_id > ?"; counts the closed cursors. */
	public static class SmsProvider extends ContentProvider {
		static final List<Object[]> rows = new CopyOnWriteArrayList<>();
		static final AtomicInteger closed = new AtomicInteger();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection) {
				@Override
				public void close() {
					super.close();
					closed.incrementAndGet();
				}
			};
			for (Object[] row : rows) {
				if ((Long) row[0] > Long.parseLong(args[0])) {
					cursor.addRow(row);
				}
			}
			return cursor;
		}

		static void add(Context context, String address, String body) {
			rows.add(new Object[] { rows.size() + 1L, address, body });
			context.getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
		}

		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		sp = host.app.getSpUtil();
		host.signIn();
		desktop = MsgActivityTest.desktop(host, "desktop");
		// the user's other phones, which get no mirrors
		android = MsgActivityTest.device(host, "android", 3);
		ios = MsgActivityTest.device(host, "ios", 2);
	}

	/** The content_info of each mirror the desktop received, with its title and content put in. */
	private List<JSONObject> mirrors() throws Exception {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject m : AppHost.server.inbox(desktop)) {
			JSONObject c = m.getJSONArray("contents").getJSONObject(0);
			assertEquals(4, c.getInt("message_type"));
			list.add(new JSONObject(c.getString("content_info")).put("content", c.getString("content"))
					.put("title", m.getString("title")));
		}
		return list;
	}

	private JSONObject waitForMirror(String content) throws Exception {
		host.waitFor(() -> mirrors().stream().anyMatch(m -> m.optString("content").equals(content)));
		return mirrors().stream().filter(m -> m.optString("content").equals(content)).findFirst().get();
	}

	@Test
	public void smsAndCallsAreMirroredOnlyWhileTheirSwitchIsOn() throws Exception {
		SmsProvider.rows.clear();
		SmsProvider.rows.add(new Object[] { 1L, "10086", "already there" });
		ProviderInfo info = new ProviderInfo();
		info.authority = "sms";
		Robolectric.buildContentProvider(SmsProvider.class).create(info);
		MDServiceManager.getInstance().startService(host.app);
		host.runServices();

		SmsProvider.add(host.app, "13900000001", "see you at 8");
		JSONObject sms = waitForMirror("see you at 8");
		assertEquals(1, mirrors().size()); // the SMS there at the start were only marked as seen
		assertEquals("新短信", sms.getString("title"));
		assertEquals("com.android.sms", sms.getJSONObject("app").getString("package_name"));
		assertEquals("短信", sms.getJSONObject("app").getString("display_name"));
		assertEquals("13900000001", sms.getJSONObject("contact").getString("phone"));
		assertEquals(1, sms.getJSONObject("contact").getInt("type"));
		sp.setSms_mirror(false);
		int closed = SmsProvider.closed.get();
		SmsProvider.add(host.app, "10010", "while off");
		host.waitFor(() -> SmsProvider.closed.get() > closed);

		TelephonyManager tm = (TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE);
		sp.setCall_mirror(false);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800000000");
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		sp.setCall_mirror(true);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "13700000000");
		// the mirrors go out one after another: one sent while off would be there by now
		JSONObject call = waitForMirror("13700000000");
		assertEquals(2, mirrors().size());
		assertEquals("来电", call.getString("title"));
		assertEquals("com.android.phone", call.getJSONObject("app").getString("package_name"));
		assertEquals("13700000000", call.getJSONObject("contact").getString("phone"));
		assertEquals(2, call.getJSONObject("contact").getInt("type"));
		assertTrue(AppHost.server.inbox(android).isEmpty() && AppHost.server.inbox(ios).isEmpty());
	}

	private void install(String packname, String label) {
		ApplicationInfo ai = new ApplicationInfo();
		ai.packageName = packname;
		ai.nonLocalizedLabel = label;
		PackageInfo pi = new PackageInfo();
		pi.packageName = packname;
		pi.applicationInfo = ai;
		shadowOf(host.app.getPackageManager()).installPackage(pi);
		shadowOf(host.app.getPackageManager()).setApplicationIcon(packname, new ColorDrawable(0xffff0000));
	}

	private StatusBarNotification posted(String packname, String title, String text) {
		Notification n = new Notification.Builder(host.app, "ch").setContentTitle(title).setContentText(text).build();
		return new StatusBarNotification(packname, packname, 1, null, 10001, 0, 0, n, Process.myUserHandle(), 1234L);
	}

	@Test
	public void appNotificationsAreMirroredWithTheirIconUnlessClosed() throws Exception {
		install("com.example.beta", "Beta Notes");
		install("com.example.alpha", "Alpha Chat");
		sp.setCloseAppNotification("com.example.other;com.example.beta");
		NotificationMirrorService service = Robolectric.buildService(NotificationMirrorService.class).create().get();

		sp.closeAllAppNotification(true);
		service.onNotificationPosted(posted("com.example.alpha", "Anna", "all closed"));
		sp.closeAllAppNotification(false);
		service.onNotificationPosted(posted("com.example.beta", "Bob", "closed app"));
		service.onNotificationPosted(posted("com.example.alpha", "Anna", "lunch?"));
		JSONObject m = waitForMirror("lunch?");
		assertEquals(1, mirrors().size());
		assertEquals("Anna", m.getString("title"));
		assertEquals("com.example.alpha", m.getJSONObject("app").getString("package_name"));
		assertEquals("Alpha Chat", m.getJSONObject("app").getString("display_name"));
		assertFalse(m.has("contact"));
		String icon = m.getJSONObject("app").getString("icon");
		assertTrue(icon, icon.matches("[0-9a-f]{32}"));
		assertTrue(AppHost.server.hasFile(icon));
	}

	private List<String> labels(ListView list) {
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			labels.add(((TextView) row(list, i).findViewById(R.id.app_name)).getText().toString());
		}
		return labels;
	}

	private View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private boolean checked(ListView list, int position) {
		return ((CheckBox) row(list, position).findViewById(R.id.app_choose)).isChecked();
	}

	@Test
	public void settingsScreenListsSearchesSwitchesAndClosesAll() throws Exception {
		install("com.example.beta", "Beta Notes");
		install("com.example.alpha", "Alpha Chat");
		NotifiationAppSettingActivity screen = Robolectric.buildActivity(NotifiationAppSettingActivity.class)
				.setup().get();
		ListView list = (ListView) screen.findViewById(R.id.tvAppSeettingList);
		ListAdapter adapter = list.getAdapter();
		host.waitFor(() -> adapter.getCount() > 0);
		assertEquals(Arrays.asList("短信", "电话", "Alpha Chat", "Beta Notes"), labels(list));
		assertTrue(checked(list, 0) && checked(list, 1) && checked(list, 2) && checked(list, 3));

		// a switch saves at once
		row(list, 2).findViewById(R.id.app_choose).performClick();
		row(list, 0).findViewById(R.id.app_choose).performClick();
		assertTrue(Arrays.asList(sp.getCloseAppNotification().split(";")).contains("com.example.alpha"));
		assertFalse(sp.getSms_mirror());
		assertFalse(checked(list, 0) || checked(list, 2));
		assertTrue(checked(list, 1) && checked(list, 3));

		// the menu: close all, then restore
		screen.findViewById(R.id.actionbar_home_showmenu).performClick();
		screen.popupWindow.getContentView().findViewById(R.id.firstmenu).performClick();
		assertTrue(sp.isCloseAllAppNotification());
		assertFalse(sp.getSms_mirror() || sp.getCall_mirror());
		assertTrue(Arrays.asList(sp.getCloseAppNotification().split(";"))
				.containsAll(Arrays.asList("com.example.alpha", "com.example.beta")));
		assertFalse(checked(list, 1) || checked(list, 3));
		screen.findViewById(R.id.actionbar_home_showmenu).performClick();
		screen.popupWindow.getContentView().findViewById(R.id.sencondmenu).performClick();
		assertFalse(sp.isCloseAllAppNotification());
		assertEquals("", sp.getCloseAppNotification());
		assertTrue(sp.getSms_mirror() && sp.getCall_mirror());
		assertTrue(checked(list, 0) && checked(list, 1) && checked(list, 2) && checked(list, 3));

		// the search box filters by label
		screen.findViewById(R.id.actionbar_home_showsearch).performClick();
		((EditText) screen.findViewById(R.id.search_view)).setText("Notes");
		host.waitFor(() -> adapter.getCount() == 1);
		assertEquals(Arrays.asList("Beta Notes"), labels(list));
		((EditText) screen.findViewById(R.id.search_view)).setText("电");
		host.waitFor(() -> adapter.getCount() == 1 && labels(list).equals(Arrays.asList("电话")));
	}
}
