package com.talvovia.ftx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.talvovia.ftx.base.BaseApplication;
import com.talvovia.ftx.ui.StartActivity;
import com.talvovia.ftxserver.GameServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** Job 1: the splash asks the server, saves the ad image, shows the ad, then the login chooser or the menu. */
public class StartTest extends AppTestBase {

	@Test
	public void appAndLauncherComeUp() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
		Activity start = launch().get();
		assertTrue(start instanceof StartActivity);
		assertNotNull(start.findViewById(R.id.mainLayout));
	}

	@Test
	public void newInstallEndsOnTheLoginChooserWithTheAdSaved() throws Exception {
		new FileOutputStream(BaseApplication.BASE_PATH + "minfoFtx.jpg").close();
		Activity start = launch().get();
		LoginMain login = follow(start, LoginMain.class, 15000);
		assertNotNull(login.findViewById(R.id.btn_login));
		byte[] served = fetchBytes(GameServer.BASE + "ad/splash.png");
		File saved = new File(BaseApplication.BASE_PATH + "minfoFtx.jpg");
		assertTrue(waitFor(() -> saved.length() == served.length, 15000));
		assertArrayEquals(served, Files.readAllBytes(saved.toPath()));
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(NotificationService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void knownUserEndsOnTheMenu() throws Exception {
		int uid = server.store.newUser().id;
		RuntimeEnvironment.getApplication().getSharedPreferences("SpFTX", Context.MODE_PRIVATE).edit()
				.putInt("userid", uid).commit();
		follow(launch().get(), MenuActivity.class, 15000);
	}

	@Test
	public void unreachableServerShowsBusyAndStays() throws Exception {
		GameServer.stop();
		try {
			Activity start = launch().get();
			assertTrue(waitFor(() -> "服务器繁忙，请稍后重试".equals(toast()), 10000));
			assertFalse(start.isFinishing());
		} finally {
			server = GameServer.start();
		}
	}
}
