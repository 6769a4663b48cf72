/* Part of the game server stand-in (see GameServer): registering, logging in, SMS and the help entries. */
package com.talvovia.ftxserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class AccountApi {
	/** Third-party log-in types as LoginMain sends them. */
	static final String[] PLATFORMS = { "", "QQ", "SinaWeibo", "Wechat" };

	static boolean isPhone(String s) {
		return s.matches("1\\d{10}");
	}

	static boolean isPassword(String s) {
		return s.matches("[A-Za-z0-9]{6,16}");
	}

	static void register(final GameServer s) {
		final Store st = s.store;
		final Map<String, List<Long>> sent = new HashMap<String, List<Long>>();

		// minfo: B * phone * mode (1 registration code, 2 the password, 3 a code to bind or change the phone).
		s.on("SendSMS.php", r -> {
			String phone = r.f(8);
			int mode = r.i(9, 0);
			synchronized (st) {
				Store.User owner = st.userByPhone(phone);
				if (mode == 2) {
					if (!isPhone(phone)) {
						return GameServer.code(4);
					}
					if (owner == null) {
						return GameServer.code(6);
					}
					// The password itself is the message: no code is kept for it.
					s.log("SMS to " + phone + ": 您的密码是 " + owner.password);
					return GameServer.code(0);
				}
				if (!isPhone(phone)) {
					return GameServer.code(6);
				}
				if (owner != null) {
					return GameServer.code(11);
				}
				List<Long> times = sent.computeIfAbsent(phone, k -> new ArrayList<Long>());
				long now = System.currentTimeMillis();
				times.removeIf(t -> t < now - 3600 * 1000L);
				if (times.size() >= 3) {
					return GameServer.code(8);
				}
				times.add(now);
				st.sms(phone, "您的验证码是 {code}");
				return GameServer.code(0);
			}
		});

		// minfo: B * phone * password * confirm * code.
		s.on("Register.php", r -> {
			String phone = r.f(8), psw = r.f(9), psw2 = r.f(10), code = r.f(11);
			synchronized (st) {
				if (!isPhone(phone)) {
					return GameServer.code(6);
				}
				if (!isPassword(psw)) {
					return GameServer.code(7);
				}
				if (!psw.equals(psw2)) {
					return GameServer.code(8);
				}
				if (st.userByPhone(phone) != null) {
					return GameServer.code(11);
				}
				if (!code.equals(st.smsCodes.get(phone))) {
					return GameServer.code(9);
				}
				if (accounts(st, r.device()) >= 3) {
					return GameServer.code(100);
				}
				st.smsCodes.remove(phone);
				Store.User u = newUser(st, r.device());
				u.phone = phone;
				u.password = psw;
				u.nickname = "用户" + phone.substring(7);
				return GameServer.ok(u.id);
			}
		});

		// minfo: B * -1 * phone * password * 1, or B * type * * * openid for a third-party log-in.
		s.on("Login.php", r -> {
			int type = r.i(8, 0);
			synchronized (st) {
				if (type == -1) {
					String phone = r.f(9), psw = r.f(10);
					if (!isPhone(phone)) {
						return GameServer.code(5);
					}
					if (!isPassword(psw)) {
						return GameServer.code(6);
					}
					Store.User u = st.userByPhone(phone);
					if (u == null) {
						return GameServer.code(7);
					}
					return u.password.equals(psw) ? GameServer.ok(u.id) : GameServer.code(8);
				}
				String openid = r.f(11);
				if (type < 1 || type >= PLATFORMS.length || openid.isEmpty()) {
					return GameServer.code(5);
				}
				String key = PLATFORMS[type] + ":" + openid;
				for (Store.User u : st.users.values()) {
					if (u.openid.equals(key)) {
						return GameServer.ok(u.id);
					}
				}
				if (accounts(st, r.device()) >= 3) {
					return GameServer.code(101);
				}
				Store.User u = newUser(st, r.device());
				u.openid = key;
				u.nickname = PLATFORMS[type] + "用户" + u.id;
				return GameServer.ok(u.id);
			}
		});

		// minfo: B. Errorcode 1 says there are no entries yet.
		s.on("RuleList.php", r -> {
			if (st.rules.isEmpty()) {
				return GameServer.code(1);
			}
			JSONArray list = new JSONArray();
			for (String[] rule : st.rules) {
				list.put(new JSONObject().put("rulename", rule[0]).put("intro", rule[1]));
			}
			return GameServer.ok(list);
		});
	}

	private static int accounts(Store st, String device) {
		int n = 0;
		for (Store.User u : st.users.values()) {
			if (device.equals(u.device)) {
				n++;
			}
		}
		return n;
	}

	/** A new user with the welcome messages: one says hello, one carries a redeem code. */
	private static Store.User newUser(Store st, String device) {
		Store.User u = st.newUser();
		u.device = device;
		st.welcome(u);
		return u;
	}
}
