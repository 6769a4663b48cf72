/*
 * Robolectric tests cover the main menu, the tall-screen pager menu and the screens they open, run
 * against the in-process game server and its Store. Each test seeds the store, starts at the menu
 * and clicks through. It then checks started intents, view text and image resources, and waits on
 * asynchronous toasts and adapters. The drawable helper turns an ImageView's drawable into the
 * resource id it was created from, so icons can be compared with R.drawable ids. The last test
 * starts the notification service and counts its polling threads.
 */
package com.talvovia.ftx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvovia.ftx.ui.MainBigActivity;
import com.talvovia.ftxserver.GameServer;
import com.talvovia.ftxserver.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/** Jobs 8, 31, 38-43: the menu, messages, help and the app update, settings, feedback, the activities page and the service. */
public class MenuTest extends AppTestBase {

	private static int drawable(View v) {
		// Returns 0 when the view has no drawable.
		return ((ImageView) v).getDrawable() == null ? 0 : shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void menuShowsTheHeaderAndUnreadMarkAndOpensEveryScreen() throws Exception {
		Store.User u = withTeam(loggedInUser(), "红星队");
		// welcome gives the user messages, so the menu's message icon switches to its unread
		// image.
		server.store.welcome(u);
		u.tzhcs = 3;
		MenuActivity menu = startAtMenu();
		TextView rank = (TextView) menu.findViewById(R.id.tv_roundrank);
		assertTrue(waitFor(() -> "红星队".equals(((TextView) menu.findViewById(R.id.tv_teamName)).getText().toString())
				&& drawable(menu.findViewById(R.id.iv_message)) == R.drawable.ice_message_yes, 10000));
		assertEquals("用户" + u.id, ((TextView) menu.findViewById(R.id.tv_name)).getText().toString());
		// The round rank is shown in the header and also kept in the static ArrList.roundrank.
		assertEquals(server.store.rank(u, false) + "", rank.getText().toString());
		assertEquals(server.store.rank(u, false), ArrList.roundrank);
		assertEquals("3", ((TextView) menu.findViewById(R.id.tv_tzhcs)).getText().toString());

		// LinkedHashMap keeps the click order. getNextStartedActivity consumes each intent, so
		// each check sees only its own click.
		Map<Integer, Class<?>> buttons = new LinkedHashMap<Integer, Class<?>>();
		buttons.put(R.id.iv_team, TeamManage.class);
		buttons.put(R.id.iv_player, PlayerList.class);
		buttons.put(R.id.iv_zh, Zh.class);
		buttons.put(R.id.iv_ss, EventList.class);
		buttons.put(R.id.iv_sc, ScheduleList.class);
		buttons.put(R.id.iv_jf, BoardEvent.class);
		buttons.put(R.id.iv_activity, ActivityList.class);
		buttons.put(R.id.iv_info, UserInfo.class);
		buttons.put(R.id.iv_message, MessageList.class);
		buttons.put(R.id.iv_honor, HonorActivity.class);
		buttons.put(R.id.iv_friends, FriendsList.class);
		buttons.put(R.id.iv_help, HelpList.class);
		buttons.put(R.id.iv_set, Settings.class);
		buttons.put(R.id.iv_tickling, Tickling.class);
		for (Map.Entry<Integer, Class<?>> b : buttons.entrySet()) {
			click(menu, b.getKey());
			assertEquals(b.getValue().getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	@Config(qualifiers = "w411dp-h891dp-xxxhdpi")
	public void tallScreenShowsMainBigWithBothPages() throws Exception {
		Store.User u = withTeam(loggedInUser(), "蓝天队");
		server.store.welcome(u);
		MainBigActivity big = follow(launch().get(), MainBigActivity.class, 15000);
		ViewPager pager = (ViewPager) big.findViewById(R.id.viewpager);
		assertTrue(waitFor(() -> "蓝天队".equals(((TextView) big.findViewById(R.id.tv_teamName)).getText().toString())
				&& pager.getChildCount() == 2, 10000));
		assertEquals(server.store.rank(u, false), ArrList.roundrank);
		// Both pages inflate the same layout; the second shows only its first two buttons.
		boolean swapped = pager.getChildAt(0).findViewById(R.id.iv_3).getVisibility() == View.INVISIBLE;
		View one = pager.getChildAt(swapped ? 1 : 0), two = pager.getChildAt(swapped ? 0 : 1);
		assertTrue(waitFor(() -> drawable(one.findViewById(R.id.iv_7)) == R.drawable.ice_message_yes, 10000));
		Class<?>[] first = { TeamManage.class, PlayerList.class, Zh.class, EventList.class, ScheduleList.class,
				BoardEvent.class, MessageList.class, ActivityList.class, UserInfo.class, HonorActivity.class,
				FriendsList.class, HelpList.class };
		int[] ids = { R.id.iv_1, R.id.iv_2, R.id.iv_3, R.id.iv_4, R.id.iv_5, R.id.iv_6, R.id.iv_7, R.id.iv_8, R.id.iv_9,
				R.id.iv_10, R.id.iv_11, R.id.iv_12 };
		// The twelve ids map one-to-one, by index, to the screens in first.
		for (int k = 0; k < ids.length; k++) {
			one.findViewById(ids[k]).performClick();
			assertEquals(first[k].getName(), shadowOf(big).getNextStartedActivity().getComponent().getClassName());
		}
		two.findViewById(R.id.iv_1).performClick();
		assertEquals(Tickling.class.getName(), shadowOf(big).getNextStartedActivity().getComponent().getClassName());
		two.findViewById(R.id.iv_2).performClick();
		assertEquals(Settings.class.getName(), shadowOf(big).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void messageListMarksUnreadAndTheRedeemCodeOpensCdkey() throws Exception {
		Store.User u = loggedInUser();
		Store.Message gift = server.store.welcome(u);
		// The first stored message is marked read, so only the gift row keeps the new mark.
		u.messages.get(0).unread = false;
		MenuActivity menu = startAtMenu();
		click(menu, R.id.iv_message);
		MessageList list = follow(menu, MessageList.class, 5000);
		ListView lv = (ListView) list.findViewById(R.id.lv_message);
		assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2, 10000));
		View giftRow = lv.getAdapter().getView(0, null, lv), helloRow = lv.getAdapter().getView(1, null, lv);
		assertEquals("新手礼包", ((TextView) giftRow.findViewById(R.id.tv_message_name)).getText().toString());
		assertEquals(View.VISIBLE, giftRow.findViewById(R.id.iv_newmessage).getVisibility());
		assertEquals(View.INVISIBLE, helloRow.findViewById(R.id.iv_newmessage).getVisibility());

		// When MessageShow.php does not reply, the message screen still opens and shows the busy
		// toast.
		noReplyFrom("MessageShow.php", () -> {
			helloRow.findViewById(R.id.layout_message_body).performClick();
			follow(list, MessageItem.class, 5000);
			assertTrue(waitFor(() -> "服务器繁忙，请稍后重试".equals(toast()), 5000));
		});
		giftRow.findViewById(R.id.layout_message_body).performClick();
		MessageItem item = follow(list, MessageItem.class, 5000);
		TextView code = (TextView) item.findViewById(R.id.tv_message_cdkey);
		// The key is filled in asynchronously. Opening the gift message clears its unread flag in
		// the store.
		assertTrue(waitFor(() -> gift.cardkey.equals(code.getText().toString()), 10000));
		assertEquals(gift.text, ((TextView) item.findViewById(R.id.tv_message_text)).getText().toString());
		assertFalse(gift.unread);
		// Tapping the key opens Cdkey with the key already filled in.
		code.performClick();
		Cdkey cdkey = follow(item, Cdkey.class, 5000);
		assertEquals(gift.cardkey, ((EditText) cdkey.findViewById(R.id.et_dhm)).getText().toString());
	}

	@Test
	public void emptyInboxShowsNoMarkAndTheNoMessagesToast() throws Exception {
		loggedInUser();
		MenuActivity menu = startAtMenu();
		// With no messages, the icon is the plain menu_message image, the list shows a toast and
		// no adapter is set.
		assertTrue(waitFor(() -> drawable(menu.findViewById(R.id.iv_message)) == R.drawable.menu_message, 10000));
		click(menu, R.id.iv_message);
		MessageList list = follow(menu, MessageList.class, 5000);
		assertTrue(waitFor(() -> "暂无规则说明,敬请期待".equals(toast()), 10000));
		assertEquals(null, ((ListView) list.findViewById(R.id.lv_message)).getAdapter());
	}

	@Test
	public void helpListOpensARuleAndOffersNoDownloadWithoutANewerVersion() throws Exception {
		loggedInUser();
		MenuActivity menu = startAtMenu();
		click(menu, R.id.iv_help);
		HelpList help = follow(menu, HelpList.class, 5000);
		// The download icon stays hidden while the store's latest version is not newer.
		assertEquals(View.GONE, help.findViewById(R.id.iv_download).getVisibility());
		ListView lv = (ListView) help.findViewById(R.id.lv_help);
		assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == server.store.rules.size(), 10000));
		// Row 1 opens the rule whose title and text are elements 0 and 1 of that rules entry.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.layout_body).performClick();
		HelpItem item = follow(help, HelpItem.class, 5000);
		assertEquals(server.store.rules.get(1)[0], ((TextView) item.findViewById(R.id.tv_name)).getText().toString());
		assertEquals(server.store.rules.get(1)[1], ((TextView) item.findViewById(R.id.tv_text)).getText().toString());
	}

	@Test
	public void newerVersionIsDownloadedFromHelpAndHandedToTheInstaller() throws Exception {
		loggedInUser();
		// Mounted external storage lets the download write the APK. The version is reset in
		// finally even when an assertion fails.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server.store.latestVersion = 2;
		try {
			MenuActivity menu = startAtMenu();
			click(menu, R.id.iv_help);
			HelpList help = follow(menu, HelpList.class, 5000);
			assertEquals(View.VISIBLE, help.findViewById(R.id.iv_download).getVisibility());
			click(help, R.id.iv_download);
			// The installer intent comes after the download finishes, so it is polled for.
			assertTrue(waitFor(() -> shadowOf(help).peekNextStartedActivity() != null, 10000));
			Intent install = shadowOf(help).getNextStartedActivity();
			File apk = new File(Environment.getExternalStorageDirectory(), "download/ftx2.apk");
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals("file://" + apk, install.getData().toString());
			try (InputStream served = new URL(GameServer.BASE + "download/ftx.apk").openStream()) {
				// The saved file must match the served APK byte for byte, and the app's process is
				// killed after the installer is started.
				assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
			}
			assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		} finally {
			server.store.latestVersion = 1;
		}
	}

	@Test
	public void settingsKeepTheSwitchesShowTheVersionAndOpenTheFollowPage() throws Exception {
		loggedInUser();
		MenuActivity menu = startAtMenu();
		click(menu, R.id.iv_set);
		Settings set = follow(menu, Settings.class, 5000);
		assertEquals("版本：1.0", ((TextView) set.findViewById(R.id.tv_version)).getText().toString());
		// Voice and the layout_ss switch are toggled. A new Settings instance must read them back
		// as off while the other two stay on.
		click(set, R.id.layout_voice);
		click(set, R.id.layout_ss);
		Settings again = Robolectric.buildActivity(Settings.class).setup().get();
		assertEquals(R.drawable.btn_off, drawable(again.findViewById(R.id.iv_voice)));
		assertEquals(R.drawable.btn_on, drawable(again.findViewById(R.id.iv_wave)));
		assertEquals(R.drawable.btn_on, drawable(again.findViewById(R.id.iv_zr)));
		assertEquals(R.drawable.btn_off, drawable(again.findViewById(R.id.iv_ss)));
		click(again, R.id.rl_gzwb);
		WeiBoguanzhu wb = follow(again, WeiBoguanzhu.class, 5000);
		assertEquals("file:///android_asset/wbguanzhu.html",
				shadowOf((WebView) wb.findViewById(R.id.weiboguanzhu)).getLastLoadedUrl());
		// open throws an IOException when the asset is missing, so this line fails the test if the
		// page the WebView loads is absent.
		wb.getAssets().open("wbguanzhu.html").close();
	}

	@Test
	public void feedbackIsSentAndKeptButAnEmptyOneIsNot() throws Exception {
		Store.User u = loggedInUser();
		MenuActivity menu = startAtMenu();
		click(menu, R.id.iv_tickling);
		Tickling t = follow(menu, Tickling.class, 5000);
		EditText text = (EditText) t.findViewById(R.id.et_ly);
		// Whitespace alone is refused at once, without a request.
		text.setText("   ");
		click(t, R.id.iv_sub);
		assertEquals("请填写留言内容", toast());
		text.setText(" 希望多一些*周末挑战赛 ");
		click(t, R.id.iv_sub);
		assertTrue(waitFor(() -> "留言已提交，谢谢您的反馈信息".equals(toast()), 10000));
		// The field is cleared after sending. The stored text is trimmed and keeps the '*'.
		assertEquals("", text.getText().toString());
		assertEquals(1, u.feedback.size());
		assertEquals("希望多一些*周末挑战赛", u.feedback.get(0));
	}

	@Test
	public void activitiesPageIsLoadedFromTheStandIn() throws Exception {
		loggedInUser();
		MenuActivity menu = startAtMenu();
		click(menu, R.id.iv_activity);
		ActivityList page = follow(menu, ActivityList.class, 5000);
		String url = shadowOf((WebView) page.findViewById(R.id.activity_webview)).getLastLoadedUrl();
		assertEquals("http://app.example/activity/index.php", url);
		// The page is fetched from the server and must name the league stored under id 3.
		assertTrue(fetch(url).contains(server.store.leagues.get(3).name));
	}

	@Test
	public void theAdScreenStartsTheNotificationService() throws Exception {
		loggedInUser();
		startAtMenu();
		// Starting at the menu starts NotificationService, whose intent is reused to build a live
		// instance.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(NotificationService.class.getName(), service.getComponent().getClassName());
		// Its polling thread runs while it lives and ends with it.
		ServiceController<NotificationService> running = Robolectric.buildService(NotificationService.class, service).create();
		assertEquals(1, pollers());
		running.destroy();
		assertTrue(waitFor(() -> pollers() == 0, 5000));
	}

	/** The live threads of NotificationService's polling loop. */
	private static long pollers() {
		// Polling threads are recognised by a class name nested in NotificationService, that is,
		// its name followed by '$'.
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.isAlive() && t.getClass().getName().startsWith(NotificationService.class.getName() + "$")).count();
	}
}
