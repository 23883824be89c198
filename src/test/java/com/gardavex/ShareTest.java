package com.gardavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;

import com.gardavex.adapter.MsgExAdapter;
import com.gardavex.data.Device;
import com.gardavex.data.FileType;
import com.gardavex.data.MsgData;
import com.gardavex.data.MsgFileStatus;
import com.gardavex.manager.MsgDataManager;
import com.gardavex.manager.MsgViewHelper;
import com.gardavex.push.ServerHelper;
import com.gardavex.utils.SPUtils;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/** Files shared from another app: the sign-in, the target chosen, the upload and the push. */
@RunWith(AppTestRunner.class)
public class ShareTest {
	private AppHost host;
	private SPUtils sp;
	private int desktop;
	private MsgActivity screen;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		sp = host.app.getSpUtil();
		host.signIn();
		sp.setIsBind(true);
		sp.setBDName("x");
		desktop = MsgActivityTest.desktop(host, "desk");
	}

	@Test
	public void sharedFilesEndUploadedAndPushedToTheChosenDesktop() throws Exception {
		File a = file("a.txt", "alpha"), b = file("b.png", "beta");
		File own = new File(host.app.getApplicationInfo().dataDir, "own.txt");
		Files.write(own.toPath(), "mine".getBytes());
		ListView devices = openShare(a, own, b);
		assertEquals(2, BXFileManager.getInstance().getChoosedFiles().size());

		devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
		assertTrue(BXFileManager.getInstance().getChoosedFiles().isEmpty());
		host.waitFor(() -> upload() != null && upload().getStatus() == MsgFileStatus.UPLOAD_SUCCESS);

		assertEquals(desktop, sp.getToDeviceId());
		assertTrue(AppHost.server.hasFile(md5(a)) && AppHost.server.hasFile(md5(b)));
		JSONArray contents = AppHost.server.inbox(desktop).get(0).getJSONArray("contents");
		Set<String> pushed = new HashSet<>();
		for (int i = 0; i < contents.length(); i++) {
			pushed.add(contents.getJSONObject(i).getString("content"));
		}
		assertEquals(Set.of(md5(a), md5(b)), pushed);
		assertEquals(2, upload().getFileList().size());
		assertEquals(FileType.FILE, upload().getAllFileType()); // a document and a picture
	}

	@Test
	public void aFailedOrRefusedUploadEndsFailedAndTheRetryUploadsUnderTheSameId() throws Exception {
		File a = file("c.txt", "gamma");
		ListView devices = openShare(a);
		ServerHelper.mUrl = MsgActivityTest.CLOSED;
		devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
		host.waitFor(() -> upload() != null && upload().getStatus() == MsgFileStatus.UPLOAD_FAIL);
		long id = upload().getId();

		// the file goes up, but the server refuses the push of a session it does not know
		ServerHelper.mUrl = AppHost.server.url();
		int session = sp.getSessionId();
		sp.setSessionId(999999999);
		retry();
		host.waitFor(() -> AppHost.server.hasFile(md5(a)) && upload().getStatus() != MsgFileStatus.UPLOAD_ING);
		assertEquals(MsgFileStatus.UPLOAD_FAIL, upload().getStatus());

		sp.setSessionId(session);
		retry();
		host.waitFor(() -> upload().getStatus() == MsgFileStatus.UPLOAD_SUCCESS);
		assertEquals(id, upload().getId());
		assertEquals(1, MsgDataManager.getInstance().getMsgData().size());
		assertEquals(1, AppHost.server.inbox(desktop).size());
	}

	@Test
	public void aShareOver20MBSelectsAndQueuesNothing() throws Exception {
		File big = new File(Environment.getExternalStorageDirectory(), "big.bin");
		try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
			f.setLength(21L * 1024 * 1024);
		}
		File small = file("small.txt", "s");
		// a selection left from an earlier share that was not sent
		BXFileManager.getInstance().getChoosedFiles().add(new BXFile.Builder(small.getPath()).build());
		ListView devices = openShare(small, big);
		assertTrue(ShadowToast.showedToast("文件大小超过20M"));
		assertTrue(BXFileManager.getInstance().getChoosedFiles().isEmpty());

		devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
		assertEquals("无内容可发送...", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(host.app).getNextStartedService());
		assertTrue(MsgDataManager.getInstance().getMsgData().isEmpty());
	}

	@Test
	public void aForwardedTextIsSentOnceToTheChosenDesktopThatTheMainScreenThenShows() throws Exception {
		int desktop2 = MsgActivityTest.desktop(host, "desk2");
		MsgViewHelper.getInstance().loadData(host.app);
		MsgViewHelper.getInstance().insertText(5L, "pass it on", "desk", desktop, 1, MsgFileStatus.DOWNLOAD_TEXT, 1L);
		ActivityController<MsgActivity> main = Robolectric.buildActivity(MsgActivity.class).setup();
		screen = main.get();
		host.waitFor(() -> sp.getToDeviceId() == desktop);
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.msg_list);
		View forward = ((MsgExAdapter) list.getExpandableListAdapter()).getGroupView(0, false, null, list)
				.findViewById(R.id.msgitem_forward);
		assertEquals(View.VISIBLE, forward.getVisibility());
		forward.performClick();
		main.pause();
		Intent next = shadowOf(host.app).getNextStartedActivity();
		assertEquals(5L, next.getLongExtra("msgid", -1));
		ListView devices = devices(next);

		// the send's worker runs ahead of the screen, as a busy phone may schedule it
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		devices.performItemClick(devices.getAdapter().getView(1, null, devices), 1, 0);
		host.waitFor(() -> MsgDataManager.getInstance().getMsgData().get(0).getStatus() == MsgFileStatus.UPLOAD_TEXTSUCCESS);
		assertEquals(2, MsgDataManager.getInstance().getMsgData().size());
		assertEquals(1, AppHost.server.inbox(desktop2).size());
		assertTrue(MsgActivityTest.inboxHas(desktop2, "pass it on"));

		// back on the main screen the box shows the new target, and a typed text goes there
		main.resume();
		assertEquals(desktop2, ((Device) ((Spinner) screen.findViewById(R.id.msg_devices)).getSelectedItem()).getDeviceId());
		((EditText) screen.findViewById(R.id.msg_input)).setText("typed after");
		screen.findViewById(R.id.msg_send).performClick();
		host.waitFor(() -> MsgActivityTest.inboxHas(desktop2, "typed after"));
	}

	/**
	 * Shares the files to the app as another app does, signs in with the stored login, opens the
	 * main screen and the target choice it asks for; returns the choice's device list.
	 */
	private ListView openShare(File... files) throws Exception {
		ArrayList<Uri> uris = new ArrayList<>();
		for (File f : files) {
			uris.add(Uri.fromFile(f));
		}
		Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, share).setup().get();
		host.waitFor(() -> login.isFinishing());
		Intent main = shadowOf(host.app).getNextStartedActivity();
		assertTrue(main.getBooleanExtra("isShare", false));
		screen = Robolectric.buildActivity(MsgActivity.class, main).setup().get();
		return devices(shadowOf(host.app).getNextStartedActivity());
	}

	private ListView devices(Intent forward) throws Exception {
		assertEquals(ForwardActivity.class.getName(), forward.getComponent().getClassName());
		ForwardActivity choice = Robolectric.buildActivity(ForwardActivity.class, forward).setup().get();
		ListView devices = (ListView) choice.findViewById(R.id.forward_devicelist);
		host.waitFor(() -> devices.getAdapter() != null && devices.getAdapter().getCount() > 0);
		return devices;
	}

	/** Taps the retry button of the upload row. */
	private void retry() {
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.msg_list);
		View retry = ((MsgExAdapter) list.getExpandableListAdapter()).getGroupView(0, false, null, list)
				.findViewById(R.id.msgitem_start);
		assertEquals(View.VISIBLE, retry.getVisibility());
		retry.performClick();
	}

	/** The upload row: the only message the app holds. */
	private static MsgData upload() {
		ArrayList<MsgData> rows = MsgDataManager.getInstance().getMsgData();
		return rows.size() == 1 ? rows.get(0) : null;
	}

	private static File file(String name, String text) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), name);
		Files.write(f.toPath(), text.getBytes());
		return f;
	}

	private static String md5(File f) throws Exception {
		StringBuilder s = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()))) {
			s.append(String.format("%02x", x));
		}
		return s.toString();
	}
}
