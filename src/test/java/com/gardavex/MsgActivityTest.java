package com.gardavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.gardavex.adapter.MsgExAdapter;
import com.gardavex.data.MsgData;
import com.gardavex.data.MsgFileStatus;
import com.gardavex.manager.MsgDataManager;
import com.gardavex.manager.MsgViewHelper;
import com.gardavex.push.ServerHelper;
import com.gardavex.utils.SPUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

/** The main screen: devices, the stored messages, sending, retrying, deleting and expanding texts. */
@RunWith(AppTestRunner.class)
public class MsgActivityTest {
	/** A loopback address nothing listens on: port 0 can never be listened on, so no other test takes it. */
	static final String CLOSED = "http://127.0.0.1:0";
	private AppHost host;
	private SPUtils sp;
	private int desktop, desktop2;
	private MsgActivity screen;
	private ExpandableListView list;
	private MsgExAdapter adapter;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		sp = host.app.getSpUtil();
		host.signIn();
		desktop = desktop(host, "desk");
		desktop2 = desktop(host, "desk2");
		// a message from the desktop stored by the app before the screen opens
		MsgViewHelper.getInstance().loadData(host.app);
		MsgViewHelper.getInstance().insertText(11L, "stored text", "desk", desktop, 1,
				MsgFileStatus.DOWNLOAD_TEXT, System.currentTimeMillis());
		screen = Robolectric.buildActivity(MsgActivity.class).setup().get();
		list = (ExpandableListView) screen.findViewById(R.id.msg_list);
		adapter = (MsgExAdapter) list.getExpandableListAdapter();
		host.waitFor(() -> sp.getToDeviceId() == desktop);
	}

	/** A desktop of this user, registered and authorized as the desktop does it. */
	static int desktop(AppHost host, String name) throws Exception {
		return device(host, name, 1);
	}

	/** A device of this user of the server's device_type, registered and authorized. */
	static int device(AppHost host, String name, int type) throws Exception {
		int id = AppHost.call("REGISTERDEVICE", new JSONObject().put("device_name", name).put("device_type", type)
				.put("bd_user_id", "bd" + name).put("bd_channel_id", "c")).getInt("device_id");
		AppHost.call("AUTHORIZE", new JSONObject().put("user_id", host.userId).put("device_id", id));
		return id;
	}

	@Test
	public void listsTheServersDevicesAndTheStoredMessagesAndStoresTheChosenTarget() throws Exception {
		Spinner devices = (Spinner) screen.findViewById(R.id.msg_devices);
		assertTrue(devices.getAdapter() instanceof DeviceAdapter);
		assertEquals(2, devices.getAdapter().getCount());
		assertEquals(1, adapter.getGroupCount());
		assertEquals("stored text", content(0).getText().toString());

		devices.setSelection(1);
		host.waitFor(() -> sp.getToDeviceId() == desktop2);
		assertEquals("desk2", sp.getToDeviceName());

		DeviceAdapter deviceAdapter = (DeviceAdapter) devices.getAdapter();
		deviceAdapter.clear();
		assertEquals(0, deviceAdapter.getCount());
		deviceAdapter.addDevice(desktop, "desk", 1);
		assertEquals("desk", ((TextView) deviceAdapter.getView(0, null, devices).findViewById(R.id.tvDeviceName))
				.getText().toString());
	}

	@Test
	public void aSentTextEndsSentAtTheServer() throws Exception {
		send("hello desk");
		host.waitFor(() -> row("hello desk") != null && row("hello desk").getStatus() == MsgFileStatus.UPLOAD_TEXTSUCCESS);
		assertTrue(inboxHas(desktop, "hello desk"));
		assertEquals("", ((EditText) screen.findViewById(R.id.msg_input)).getText().toString());
	}

	@Test
	public void aSecondTextSentWhileTheListIsMeasuredJoinsItOnlyWithItsNotify() throws Exception {
		send("first");
		host.waitFor(() -> row("first") != null && row("first").getStatus() == MsgFileStatus.UPLOAD_TEXTSUCCESS);
		list.forceLayout();
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		send("second");
		long end = System.currentTimeMillis() + 60000;
		while (!inboxHas(desktop, "second")) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		host.waitFor(() -> row("second") != null && row("second").getStatus() == MsgFileStatus.UPLOAD_TEXTSUCCESS);
		assertEquals(3, adapter.getGroupCount());
	}

	@Test
	public void aRefusedOrFailedTextEndsFailedAndItsRetryEndsSent() throws Exception {
		int session = sp.getSessionId();
		sp.setSessionId(999999999); // a session the server does not know: it refuses the push
		send("refused");
		host.waitFor(() -> row("refused") != null && row("refused").getStatus() != MsgFileStatus.UPLOAD_TEXTING);
		assertEquals(MsgFileStatus.UPLOAD_TEXTFAIL, row("refused").getStatus());
		assertFalse(inboxHas(desktop, "refused"));

		sp.setSessionId(session);
		ServerHelper.mUrl = CLOSED;
		send("retry me");
		host.waitFor(() -> row("retry me") != null && row("retry me").getStatus() == MsgFileStatus.UPLOAD_TEXTFAIL);
		long id = row("retry me").getId();
		View retry = adapter.getGroupView(position(id), false, null, list).findViewById(R.id.msgitem_start);
		assertEquals(View.VISIBLE, retry.getVisibility());

		ServerHelper.mUrl = AppHost.server.url();
		retry.performClick();
		host.waitFor(() -> row("retry me").getStatus() == MsgFileStatus.UPLOAD_TEXTSUCCESS);
		assertEquals(id, row("retry me").getId());
		assertEquals(3, adapter.getGroupCount());
		assertTrue(inboxHas(desktop, "retry me"));
	}

	@Test
	public void deletingASelectedRowRemovesItFromTheListAndTheFile() throws Exception {
		MsgViewHelper.getInstance().insertText(22L, "keep me", "desk", desktop, 1, MsgFileStatus.DOWNLOAD_TEXT, 1L);
		host.waitFor(() -> adapter.getGroupCount() == 2);
		screen.findViewById(R.id.msg_delete).performClick();
		clickRow(position(11L));
		assertEquals(1, adapter.getSelectList().size());
		// the check button of an unselected row selects it, and a second tap unselects it
		adapter.getGroupView(position(22L), false, null, list).findViewById(R.id.msgitem_check).performClick();
		assertTrue(adapter.getSelectList().contains(22L));
		adapter.getGroupView(position(22L), false, null, list).findViewById(R.id.msgitem_check).performClick();
		assertEquals(1, adapter.getSelectList().size());
		screen.findViewById(R.id.msg_delete).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(R.id.btnAlertConfirm).performClick();
		host.waitFor(() -> adapter.getGroupCount() == 1);

		assertEquals("keep me", content(0).getText().toString());
		assertEquals(0, adapter.getType());
		String saved = new String(Files.readAllBytes(new File("/data/data/com.gardavex/files/" + host.userId
				+ "/receive.json").toPath()));
		assertFalse(saved.contains("stored text"));
		assertTrue(saved.contains("keep me"));
		assertNull(MsgDataManager.getInstance().getMsgDataByID(11L));
	}

	@Test
	public void aTapOnATextRowExpandsItAndASecondCollapsesIt() throws Exception {
		MsgViewHelper.getInstance().insertText(22L, "newer", "desk", desktop, 1, MsgFileStatus.DOWNLOAD_TEXT, 1L);
		host.waitFor(() -> adapter.getGroupCount() == 2);
		assertEquals(2, content(1).getMaxLines());
		clickRow(1);
		assertEquals(100, content(1).getMaxLines());
		assertEquals(2, content(0).getMaxLines());
		clickRow(1);
		assertEquals(2, content(1).getMaxLines());
	}

	private void send(String text) {
		((EditText) screen.findViewById(R.id.msg_input)).setText(text);
		screen.findViewById(R.id.msg_send).performClick();
	}

	private void clickRow(int group) throws Exception {
		View row = adapter.getGroupView(group, false, null, list);
		list.performItemClick(row, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
		host.waitFor(() -> true);
	}

	private TextView content(int group) {
		return (TextView) adapter.getGroupView(group, false, null, list).findViewById(R.id.msgitem_content);
	}

	private static MsgData row(String text) {
		for (MsgData d : MsgDataManager.getInstance().getMsgData()) {
			if (text.equals(d.getFileList().get(0).getContent())) {
				return d;
			}
		}
		return null;
	}

	private static int position(long id) {
		for (int i = 0; i < MsgDataManager.getInstance().getMsgData().size(); i++) {
			if (MsgDataManager.getInstance().getMsgData().get(i).getId() == id) {
				return i;
			}
		}
		return -1;
	}

	static boolean inboxHas(int device, String text) throws Exception {
		for (JSONObject m : AppHost.server.inbox(device)) {
			if (m.getJSONArray("contents").getJSONObject(0).optString("content").equals(text)) {
				return true;
			}
		}
		return false;
	}
}
