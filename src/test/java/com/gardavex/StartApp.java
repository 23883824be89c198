package com.gardavex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The start example: the server stand-in on 127.0.0.1, the app opened at its launcher activity
 * as a user opening it would, and what the screen shows printed.
 */
@RunWith(AppTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		AppHost host = new AppHost();
		System.out.println("server stand-in: " + AppHost.server.url());
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		host.runServices();
		System.out.println("screen: " + login.getClass().getSimpleName());
		print(login.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			System.out.println("  " + view.getClass().getSimpleName() + (view.isEnabled() ? "" : " (disabled)")
					+ ": " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
