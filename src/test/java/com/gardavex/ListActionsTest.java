package com.gardavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.gardavex.adapter.MsgExAdapter;
import com.gardavex.data.MsgFileStatus;
import com.gardavex.gallery.GalleryViewPager;
import com.gardavex.manager.MsgDataManager;
import com.gardavex.manager.MsgViewHelper;
import com.gardavex.photo.util.Bimp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** The message list's actions: share, a message's files, the gallery, deleting a download. */
@RunWith(AppTestRunner.class)
public class ListActionsTest {
	private AppHost host;
	private File dir;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		host.signIn();
		dir = Environment.getExternalStorageDirectory();
		MsgViewHelper.getInstance().loadData(host.app);
	}

	private MsgActivity mainScreen() {
		return Robolectric.buildActivity(MsgActivity.class).setup().get();
	}

	private static Intent chooserTarget(Intent started) {
		assertEquals(Intent.ACTION_CHOOSER, started.getAction());
		return started.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/** A received message of these files, downloaded. */
	private void received(long id, String... paths) {
		long[] sizes = new long[paths.length];
		MsgViewHelper.getInstance().insertDownloadMsgEx(id, paths, paths, sizes, "desk", 9, 1, id, false, false);
		MsgViewHelper.getInstance().updateMsgStatus(id, MsgFileStatus.DOWNLOAD_SUCESS);
	}

	@Test
	public void shareATextOrAFileAndOpenAMessagesFiles() throws Exception {
		File doc = new File(dir, "doc.txt");
		Files.write(doc.toPath(), "doc".getBytes());
		received(2L, doc.getPath(), new File(dir, "gone.txt").getPath());
		MsgViewHelper.getInstance().insertText(3L, "一段文字", "desk", 9, 1, MsgFileStatus.DOWNLOAD_TEXT, 3L);
		MsgActivity main = mainScreen();
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.msg_list);
		MsgExAdapter adapter = (MsgExAdapter) list.getExpandableListAdapter();

		adapter.getGroupView(0, false, null, list).findViewById(R.id.msgitem_share).performClick();
		assertEquals("一段文字", chooserTarget(shadowOf(host.app).getNextStartedActivity()).getStringExtra(Intent.EXTRA_TEXT));
		adapter.getChildView(1, 0, false, null, list).findViewById(R.id.msgdetail_goto).performClick();
		assertEquals(doc.getPath(), ((android.net.Uri) chooserTarget(shadowOf(host.app).getNextStartedActivity())
				.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

		adapter.getChildView(1, 0, false, null, list).performClick();
		Intent detail = shadowOf(host.app).getNextStartedActivity();
		assertEquals(MsgdetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("index", -1));
		MsgdetailActivity files = Robolectric.buildActivity(MsgdetailActivity.class, detail).setup().get();
		ListView rows = (ListView) files.findViewById(R.id.msgdetail_listview);
		assertEquals(2, rows.getAdapter().getCount());
		rows.getAdapter().getView(0, null, rows).performClick();
		Intent open = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(doc.getPath(), open.getData().getPath());
		rows.getAdapter().getView(1, null, rows).performClick();
		assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPictureOpensInTheGalleryAmongTheMessagesPictures() throws Exception {
		String[] paths = { picture("a.png"), new File(dir, "b.txt").getPath(), picture("c.png") };
		received(4L, paths);
		MsgActivity main = mainScreen();
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.msg_list);
		((MsgExAdapter) list.getExpandableListAdapter()).getChildView(0, 2, false, null, list).performClick();

		Intent gallery = shadowOf(host.app).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals(1, gallery.getIntExtra("position", -1));
		assertEquals(2, Bimp.imagePaths.length);
		assertEquals(paths[2], Bimp.imagePaths[1]);
		GalleryActivity pager = Robolectric.buildActivity(GalleryActivity.class, gallery).setup().get();
		final GalleryViewPager view = (GalleryViewPager) pager.findViewById(R.id.galleryViewPager);
		assertEquals(1, view.getCurrentItem());
		assertEquals(2, view.getAdapter().getCount());
		host.waitFor(() -> {
			for (int i = 0; i < view.getChildCount(); i++) {
				View page = view.getChildAt(i);
				if (page.findViewById(R.id.gallery_view_pager_sample_item_progress).getVisibility() != View.GONE
						|| ((ImageView) page.findViewById(R.id.gallery_view_pager_sample_item_image)).getDrawable() == null) {
					return false;
				}
			}
			return view.getChildCount() > 0;
		});
	}

	@Test
	public void deletingADownloadRemovesItsFiles() throws Exception {
		File doc = new File(dir, "old.txt");
		Files.write(doc.toPath(), "old".getBytes());
		received(5L, doc.getPath());
		MsgDataManager.getInstance().deleteById(5L, true);
		assertFalse(doc.exists());
		assertTrue(MsgDataManager.getInstance().getMsgData().isEmpty());

		Files.write(doc.toPath(), "old".getBytes());
		received(6L, doc.getPath());
		MsgDataManager.getInstance().deleteJson(6L, true);
		assertFalse(doc.exists());
		assertTrue(MsgDataManager.getInstance().getMsgData().isEmpty());
	}

	private String picture(String name) throws Exception {
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}
}
