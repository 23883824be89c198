package com.gardavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gardavex.push.ServerHelper;
import com.gardavex.utils.UpdateHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import standin.AppServer;

@RunWith(AppTestRunner.class)
public class AboutFeedbackTest {
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		host.signIn();
	}

	@Test
	public void aboutOffersTheNewerReleaseDownloadsItAndAsksToInstall() throws Exception {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("V1.0", ((TextView) about.findViewById(R.id.about_appversion)).getText().toString());
		final TextView update = (TextView) about.findViewById(R.id.updateappto);
		host.waitFor(() -> "更新到2.0".equals(update.getText().toString()));

		update.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本：2.0", ((TextView) dialog.findViewById(R.id.txtViewAlterDialogTitle)).getText());
		// the dialog draws its own opaque card over the About screen
		View card = (View) dialog.findViewById(R.id.txtViewAlterDialogTitle).getParent();
		assertEquals(0xFF, ((ColorDrawable) card.getBackground()).getAlpha());
		dialog.findViewById(R.id.btnAlertConfirm).performClick();
		final Intent[] install = new Intent[1];
		host.waitFor(() -> (install[0] = shadowOf(host.app).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertEquals("new release", new String(Files.readAllBytes(new File(install[0].getData().getPath()).toPath())));

		about.findViewById(R.id.gotohelp).performClick();
		assertEquals(HelpActivity.class.getName(),
				shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void checkupdateSaysNewestUnlessAutoAndOpensTheDialogWhenNewer() throws Exception {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		AppServer noRelease = new AppServer(0, new Properties());
		noRelease.start();
		String url = ServerHelper.mUrl;
		try {
			ServerHelper.mUrl = noRelease.url();
			ShadowAlertDialog.reset();
			UpdateHelper.getInstance().checkupdate(about, true);
			UpdateHelper.getInstance().checkupdate(about, false);
			host.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(1, ShadowToast.shownToastCount());
		} finally {
			ServerHelper.mUrl = url;
			noRelease.stop();
		}
		UpdateHelper.getInstance().checkupdate(about, true);
		host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnAlertConfirm) != null);
	}

	@Test
	public void feedbackNeedsBothFieldsAndReachesTheServer() throws Exception {
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		int stored = AppHost.server.feedback().size();
		((EditText) feedback.findViewById(R.id.question)).setText("发送失败 " + host.userId);
		feedback.findViewById(R.id.submit).performClick();
		assertEquals("请填写反馈内容和联系方式", ShadowToast.getTextOfLatestToast());
		assertEquals(stored, AppHost.server.feedback().size());

		((EditText) feedback.findViewById(R.id.contact)).setText("qq 123");
		feedback.findViewById(R.id.submit).performClick();
		host.waitFor(() -> AppHost.server.feedback().size() == stored + 1);
		host.waitFor(() -> "提交成功，谢谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("发送失败 " + host.userId, AppHost.server.feedback().get(stored).getString("content"));

		ServerHelper.mUrl = "http://127.0.0.1:1";
		feedback.findViewById(R.id.submit).performClick();
		host.waitFor(() -> "提交失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
	}
}
