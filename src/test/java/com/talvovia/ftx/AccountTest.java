/*
 * Runs the account screens under Robolectric the way a user would, starting each time from the
 * launcher. The tests seed or read users straight in `server.store` and check the server log for
 * SMS text and requests. The `userid` int in the `SpFTX` preferences counts as the login state: 0
 * means logged out, and any other value is the server's user id. The `@Before` method gives each
 * test its own `ANDROID_ID`. The helpers at the end put the chooser, a seeded user and the login
 * form behind single calls.
 */
package com.talvovia.ftx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.talvovia.ftx.ui.FuWuTiaoKuanActivity;
import com.talvovia.ftxserver.Store;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs 2-7: register, the terms page, log in by phone, the password by SMS, third-party log in, log out. */
public class AccountTest extends AppTestBase {
	/**
	 * Static, because JUnit builds a new instance for every test. A field on the instance would
	 * restart at 0 each time, and every test would then get the same id.
	 */
	private static int devices;

	/** Each test is a new install on a device of its own: the stand-in allows three accounts a device. */
	@Before
	public void newDevice() {
		// The pre-increment makes the first test's id "acctest1" and the next one's "acctest2", so
		// no two tests in a run share a device.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				"acctest" + ++devices);
	}

	@Test
	public void registerByPhoneThenHelpListThenMenu() throws Exception {
		Register reg = openFromChooser(R.id.btn_reg, Register.class);
		String phone = "13800000001";
		type(reg, R.id.et_email, phone);
		click(reg, R.id.btn_yzm);
		// The code exists only once the server has answered, so it is read from the store after
		// the toast appears and not before.
		assertTrue(waitFor(() -> "验证码已通过短信发送至指定手机号".equals(toast()), 5000));
		String code = server.store.smsCodes.get(phone);
		assertTrue(server.log().contains("SMS to " + phone + ": 您的验证码是 " + code));
		type(reg, R.id.et_psw, "abc123");
		type(reg, R.id.et_psw2, "abc123");
		type(reg, R.id.et_yanzm, code);
		click(reg, R.id.iv_sub);
		// A fresh registration lands on the help list, not on the menu.
		HelpList help = follow(reg, HelpList.class, 5000);
		Store.User u = server.store.userByPhone(phone);
		assertEquals("abc123", u.password);
		// Registering must also log the device in. The default of 0 would fail this check if the
		// app had stored no id.
		assertEquals(u.id, prefs().getInt("userid", 0));
		// Registration leaves a welcome and a message carrying a redeem code in the inbox.
		assertEquals(2, u.messages.size());
		// Index 1 is the second inbox message. For user id 7 its redeem code would be "GIFT7".
		assertEquals("GIFT" + u.id, u.messages.get(1).cardkey);
		ListView rules = (ListView) help.findViewById(R.id.lv_help);
		// The rules load on their own after the screen opens, so the test waits until the adapter
		// holds as many rows as the store has rules.
		assertTrue(waitFor(() -> rules.getAdapter() != null && rules.getAdapter().getCount() == server.store.rules.size(), 5000));
		click(help, R.id.iv_back);
		follow(help, MenuActivity.class, 5000);
	}

	@Test
	public void termsPageFromRegisterShowsTheSixthRule() throws Exception {
		Register reg = openFromChooser(R.id.btn_reg, Register.class);
		click(reg, R.id.tv_fwtk);
		FuWuTiaoKuanActivity terms = follow(reg, FuWuTiaoKuanActivity.class, 5000);
		TextView name = (TextView) terms.findViewById(R.id.tv_name);
		// Entry 5 is the sixth rule: element 0 is its title and element 1 its text. Only the title
		// is waited for, because both are filled by the same reply.
		assertTrue(waitFor(() -> server.store.rules.get(5)[0].equals(name.getText().toString()), 5000));
		assertEquals(server.store.rules.get(5)[1], ((TextView) terms.findViewById(R.id.tv_text)).getText().toString());
	}

	@Test
	public void logInByPhoneThenHelpListThenMenu() throws Exception {
		// The user is made straight in the store, so this test exercises login only and not
		// registration.
		Store.User u = registered("13800000002");
		Login login = openFromChooser(R.id.btn_login, Login.class);
		logIn(login, u.phone, "abc123");
		HelpList help = follow(login, HelpList.class, 5000);
		assertEquals(u.id, prefs().getInt("userid", 0));
		click(help, R.id.iv_back);
		follow(help, MenuActivity.class, 5000);
	}

	@Test
	public void forgottenPasswordIsSentBySms() throws Exception {
		Store.User u = registered("13800000003");
		Login login = openFromChooser(R.id.btn_login, Login.class);
		type(login, R.id.et_email, u.phone);
		// On the login screen, the button with id `btn_back` asks for the password to be sent to
		// the typed phone.
		click(login, R.id.btn_back);
		assertTrue(waitFor(() -> "密码已通过短信发送至指定手机号".equals(toast()), 5000));
		assertTrue(server.log().contains("SMS to " + u.phone + ": 您的密码是 abc123"));
	}

	@Test
	public void thirdPartyLogInThroughQqWeiboAndWechat() throws Exception {
		String[] names = { "QQ", "SinaWeibo", "Wechat" };
		int[] buttons = { R.id.btn_qq, R.id.btn_wb, R.id.btn_wx };
		for (int i = 0; i < 3; i++) {
			// Logged out (as UserInfo's log-out leaves it), so each start lands on the chooser.
			prefs().edit().putInt("userid", 0).commit();
			LoginMain chooser = follow(launch().get(), LoginMain.class, 15000);
			click(chooser, buttons[i]);
			follow(chooser, HelpList.class, 5000);
			Store.User u = server.store.user(prefs().getInt("userid", 0));
			// Each provider's accounts are keyed by an open id that starts, for example, with
			// "QQ:QQ_".
			assertTrue(u.openid.startsWith(names[i] + ":" + names[i] + "_"));
		}
		// The same sign-in again: the id kept for that open id, straight to the menu.
		int wechat = prefs().getInt("userid", 0);
		prefs().edit().putInt("userid", 0).commit();
		LoginMain chooser = follow(launch().get(), LoginMain.class, 15000);
		click(chooser, R.id.btn_wx);
		follow(chooser, MenuActivity.class, 5000);
		assertEquals(wechat, prefs().getInt("userid", 0));
	}

	@Test
	public void logOutFromTheAccountScreenAndLogInAgain() throws Exception {
		Store.User u = loggedInUser();
		MenuActivity menu = startAtMenu();
		click(menu, R.id.iv_info);
		UserInfo info = follow(menu, UserInfo.class, 5000);
		click(info, R.id.iv_sub);
		follow(info, LoginMain.class, 5000);
		// The default here is -1 so that a missing key fails the check; only an explicit 0 passes.
		assertEquals(0, prefs().getInt("userid", -1));
		// The next start lands on the chooser; logging in again goes straight to the menu.
		LoginMain chooser = follow(launch().get(), LoginMain.class, 15000);
		click(chooser, R.id.btn_login);
		Login login = follow(chooser, Login.class, 5000);
		logIn(login, u.phone, "abc123");
		follow(login, MenuActivity.class, 5000);
	}

	@Test
	public void registerRefusesDifferingPasswordsAndATakenPhone() throws Exception {
		Store.User taken = registered("13800000004");
		Register reg = openFromChooser(R.id.btn_reg, Register.class);
		// Only the log lines written after this point are searched below.
		int before = server.log().size();
		type(reg, R.id.et_email, "13800000005");
		type(reg, R.id.et_psw, "abc123");
		type(reg, R.id.et_psw2, "abc124");
		type(reg, R.id.et_yanzm, "123456");
		click(reg, R.id.iv_sub);
		// Read without waiting: the mismatch is caught on the click itself, before anything is
		// sent.
		assertEquals("两次输入密码不一致", toast());
		assertTrue(server.log().subList(before, server.log().size()).stream().noneMatch(l -> l.contains("Register.php")));
		type(reg, R.id.et_email, taken.phone);
		click(reg, R.id.btn_yzm);
		assertTrue(waitFor(() -> "该手机号已被注册".equals(toast()), 5000));
		// A taken phone gets no code at all in the store.
		assertNull(server.store.smsCodes.get(taken.phone));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		Store.User u = registered("13800000006");
		Login login = openFromChooser(R.id.btn_login, Login.class);
		logIn(login, u.phone, "abc999");
		assertTrue(waitFor(() -> "密码输入有误".equals(toast()), 5000));
		// A refused login leaves the device logged out.
		assertEquals(0, prefs().getInt("userid", 0));
	}

	/** A new install: the launcher to the login chooser, then one of its buttons. */
	private static <T extends Activity> T openFromChooser(int button, Class<T> screen) throws Exception {
		LoginMain chooser = follow(launch().get(), LoginMain.class, 15000);
		click(chooser, button);
		return follow(chooser, screen, 5000);
	}

	/**
	 * The user is built while holding the store's lock, as the base class's store writers do. Its
	 * password matches the one the tests type.
	 */
	private Store.User registered(String phone) {
		synchronized (server.store) {
			Store.User u = server.store.newUser();
			u.phone = phone;
			u.password = "abc123";
			return u;
		}
	}

	private static void logIn(Login login, String phone, String psw) {
		type(login, R.id.et_email, phone);
		type(login, R.id.et_psw, psw);
		click(login, R.id.iv_sub);
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("SpFTX", Context.MODE_PRIVATE);
	}
}
