package com.gardavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.gardavex.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class LoginTest {
	private AppHost host;
	private SPUtils sp;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		sp = host.app.getSpUtil();
	}

	@Test
	public void loginTapBindsSignsInAndOpensMainScreen() throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(sp.getIsBind());

		login.findViewById(R.id.btnLogin).performClick();
		host.waitFor(() -> login.isFinishing());

		Intent next = shadowOf(host.app).getNextStartedActivity();
		assertEquals(MsgActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(sp.getLogined());
		assertTrue(sp.getDeviceId() > 0);
		assertTrue(sp.getSessionId() > 0);
		assertTrue(sp.getUserId().startsWith("baidu_"));
	}

	@Test
	public void storedLoginSignsInByItselfAndARefusalEnablesTheButton() throws Exception {
		sp.setIsBind(true);
		sp.setBdUserId("bd");
		sp.setLogined(true);
		sp.setBDName("local");
		sp.setUserId(host.userId);
		sp.setDeviceId(987654);
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		final Button button = (Button) login.findViewById(R.id.btnLogin);
		final TextView state = (TextView) login.findViewById(R.id.txtLoging);

		host.waitFor(() -> "登录失败".equals(state.getText().toString()));
		assertTrue(button.isEnabled());
		assertTrue(!sp.getLogined());
		assertTrue(!login.isFinishing());
	}
}
