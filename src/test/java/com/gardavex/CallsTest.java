package com.gardavex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import com.gardavex.gallery.MathUtils;
import com.gardavex.task.MDTaskManager;
import com.gardavex.task.MDTaskService;
import com.gardavex.utils.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Calls the app offers to its callers: the bitmap loader, the task service's commands, the formatters. */
@RunWith(AppTestRunner.class)
public class CallsTest {

	@Test
	public void bitmapLoaderDecodesAPathOnceAtATimeAndNothingAfterClose() throws Exception {
		AppHost host = new AppHost();
		File file = new File(Environment.getExternalStorageDirectory(), "p.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		final List<String> events = new ArrayList<String>();
		BitmapLoader.LoadBitmapListener listener = new BitmapLoader.LoadBitmapListener() {
			public void onBitmapLoading() {
				events.add("loading");
			}

			public void onBitmapLoaded(int n, Bitmap bm) {
				events.add(n + ":" + (bm != null));
			}
		};
		BitmapLoader loader = new BitmapLoader();
		loader.load(file.getPath(), listener, 7);
		loader.load(file.getPath(), listener, 8);
		host.waitFor(() -> events.size() == 2);
		assertEquals("[loading, 7:true]", events.toString());

		loader.close();
		loader.load(file.getPath(), listener, 9);
		assertEquals(2, events.size());
	}

	@Test
	public void taskServiceCommandsRunAndCloseStopsTheManager() throws Exception {
		new AppHost();
		ServiceController<MDTaskService> service = Robolectric.buildService(MDTaskService.class).create();
		int startId = 0;
		for (int type : new int[] { 2, 3, 4, 5, 7 }) {
			Intent command = new Intent("com.gardavex.task.IMDTaskService").putExtra("type", type)
					.putExtra("url", new String[] { "a" }).putExtra("id", 1L);
			service.withIntent(command).startCommand(0, ++startId);
			java.lang.reflect.Field f = MDTaskService.class.getDeclaredField("mTaskManager");
			f.setAccessible(true);
			assertEquals(type != 7, ((MDTaskManager) f.get(service.get())).isRunning());
		}
	}

	@Test
	public void formatterAndMathRules() {
		assertEquals("a.b", StringUtil.getFileName("/sd/a.b.txt"));
		assertEquals("readme", StringUtil.getFileName("readme"));
		assertEquals("readme", StringUtil.getFileName("/sdcard/my.docs/readme"));
		assertEquals("1.50 KB", StringUtil.formatSize(1536L));
		assertEquals("1.5 KB", StringUtil.formatFileSize(1536));
		assertEquals("0.9 MB", StringUtil.formatFileSize(901 * 1024));
		assertEquals(1572864, StringUtil.parseKbOrMbToLong("1.5M"));
		assertEquals(2048, StringUtil.parseKbOrMbToLong("2KB"));
		assertEquals(12, StringUtil.parseKbOrMbToLong("12"));
		assertEquals("1.5KB", StringUtil.parseLongToKbOrMb(1536, 1));
		assertEquals("1.5M", StringUtil.countInfo(1572864));
		assertEquals("ab..", StringUtil.subContentStringOrialBytes("abcdef", 4));
		assertEquals("中文A", StringUtil.parseUnicode("&#20013;&#25991;A"));
		assertArrayEquals(new byte[] { 0x0f, (byte) 0xa0 }, StringUtil.hexStringToBytes("0fA0"));
		assertEquals("0fa0", StringUtil.bytesToHexString(new byte[] { 0x0f, (byte) 0xa0 }));
		assertEquals("a\\\"b\\n", StringUtil.stringToJson("a\"b\n"));

		assertEquals(3, MathUtils.ceilLog2(5));
		assertEquals(3, MathUtils.ceilLog2(8));
		assertEquals(2, MathUtils.floorLog2(5));
		assertEquals(-1, MathUtils.floorLog2(0.5f));
		assertEquals(3, MathUtils.clamp(5, 0, 3));
		assertEquals(0L, MathUtils.clamp(-2L, 0L, 3L));
	}
}
