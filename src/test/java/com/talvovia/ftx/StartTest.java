/*
 * Robolectric tests of the app's launch path against the GameServer held by AppTestBase. Each test
 * sets up the server or the stored preferences first, because the splash reads them while it
 * starts. It then launches the start screen and follows the screens it opens until a target
 * appears. Last, it checks the ad image written under BaseApplication.BASE_PATH, the stored ad
 * version, the started service and the toasts.
 */
package com.talvovia.ftx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.talvovia.ftx.base.BaseApplication;
import com.talvovia.ftx.ui.AdInfoActivity;
import com.talvovia.ftx.ui.StartActivity;
import com.talvovia.ftx.utils.SharedPreferencesUtils;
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
		// The ad file is created empty before launch, so the length wait below passes only once
		// the splash has written the downloaded image over it.
		new FileOutputStream(BaseApplication.BASE_PATH + "minfoFtx.jpg").close();
		Activity start = launch().get();
		LoginMain login = follow(start, LoginMain.class, 15000);
		assertNotNull(login.findViewById(R.id.btn_login));
		byte[] served = fetchBytes(GameServer.BASE + "ad/splash.png");
		File saved = new File(BaseApplication.BASE_PATH + "minfoFtx.jpg");
		// The length is polled first because the download can finish after the login screen has
		// opened; comparing bytes at once could read a partly written file.
		assertTrue(waitFor(() -> saved.length() == served.length, 15000));
		assertArrayEquals(served, Files.readAllBytes(saved.toPath()));
		// getNextStartedService returns the first queued service start on the application's
		// shadow.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(NotificationService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void backOnTheAdRoutesOnlyOnce() throws Exception {
		AdInfoActivity ad = follow(launch().get(), AdInfoActivity.class, 15000);
		ad.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(LoginMain.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
		// The ad's own 3 s pass without a second start.
		waitFor(() -> false, 3500);
		// getNextStartedActivity removes what it returns, so null here means nothing started after
		// the LoginMain start taken above.
		assertNull(shadowOf(ad).getNextStartedActivity());
	}

	@Test
	public void aNewerAdIsFetchedAndAFailedFetchIsTriedAgain() throws Exception {
		SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance(RuntimeEnvironment.getApplication());
		File saved = new File(BaseApplication.BASE_PATH + "minfoFtx.jpg");
		prefs.saveData("version", "1");
		server.store.adVersion = 12;
		// The image cannot be had: the splash still moves on, and the version is not kept.
		noReplyFrom("ad/splash.png", () -> follow(launch().get(), LoginMain.class, 15000));
		// The stored version is overwritten with "0" after the failed download, not left at "1".
		assertEquals("0", prefs.getData("version"));

		// A version of two digits is read whole, so the image is fetched.
		prefs.saveData("version", "1");
		// The file is emptied again, so its growth to the served size proves a new download.
		new FileOutputStream(saved).close();
		follow(launch().get(), LoginMain.class, 15000);
		byte[] served = fetchBytes(GameServer.BASE + "ad/splash.png");
		assertTrue(waitFor(() -> saved.length() == served.length, 15000));
		// Worked case: the stored "1" against the server's 12 led to the fetch, and 12 is what is
		// kept.
		assertEquals("12", prefs.getData("version"));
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
			// With the server stopped, the busy toast may take up to 10 s to show.
			assertTrue(waitFor(() -> "服务器繁忙，请稍后重试".equals(toast()), 10000));
			assertFalse(start.isFinishing());
		} finally {
			// Restarting in finally keeps a server running for later tests even if an assert
			// fails; the field takes the new instance.
			server = GameServer.start();
		}
	}
}
