/*
 * Part of the game server stand-in (see GameServer): friends (list, delete) and the account (its
 * details, the edits of nickname, password, phone, logo and delivery address, the money records
 * and the redeem codes, of which the stand-in issues none that is valid).
 */
package com.talvovia.ftxserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class FriendApi {
	static boolean isNickname(String s) {
		return s.matches("[\\u4e00-\\u9fa5A-Za-z0-9_]{2,16}");
	}

	static void register(final GameServer s) {
		final Store st = s.store;

		// minfo: B * userid. The users he follows, best total first: id is the place in that order.
		s.on("FriendList.php", r -> {
			synchronized (st) {
				Store.User u = st.user(r.i(8, 0));
				if (u == null || u.friends.isEmpty()) {
					return GameServer.code(100);
				}
				List<Store.User> friends = new ArrayList<Store.User>();
				for (int id : u.friends) {
					if (st.user(id) != null) {
						friends.add(st.user(id));
					}
				}
				friends.sort((a, b) -> st.totalPoints(b) - st.totalPoints(a));
				JSONArray list = new JSONArray();
				for (int k = 0; k < friends.size(); k++) {
					Store.User f = friends.get(k);
					list.put(new JSONObject().put("id", "" + (k + 1)).put("fid", "" + f.id).put("fname", f.nickname)
							.put("point", "" + st.totalPoints(f)));
				}
				return GameServer.ok(list);
			}
		});

		// minfo: B * userid * friendid. 13: not his friend.
		s.on("FriendDelete.php", r -> {
			synchronized (st) {
				Store.User u = st.user(r.i(8, 0));
				if (u == null) {
					return GameServer.code(100);
				}
				return GameServer.code(u.friends.remove(r.i(9, 0)) ? 0 : 13);
			}
		});

		// minfo: B * userid. The account: team value, id, nickname, password, phone and cash.
		s.on("GetUserInfo.php", r -> {
			synchronized (st) {
				Store.User u = st.user(r.i(8, 0));
				if (u == null) {
					return GameServer.code(100);
				}
				return GameServer.ok(new JSONObject().put("teammoney", "" + st.teamValue(u)).put("userid", "" + u.id)
						.put("name", u.nickname).put("password", u.password).put("tel", u.phone)
						.put("money", "" + u.money));
			}
		});

		// minfo: B * userid * op * ...: 1 nickname; 2 old * new * confirm; 3 phone * SMS code;
		// 4 logo id; 5 phone * name * address.
		s.on("EditUserInfo.php", r -> {
			synchronized (st) {
				Store.User u = st.user(r.i(8, 0));
				if (u == null) {
					return GameServer.code(100);
				}
				switch (r.i(9, 0)) {
				case 1: {
					String name = r.rest(10);
					if (!isNickname(name)) {
						return GameServer.code(15);
					}
					u.nickname = name;
					return GameServer.code(0);
				}
				case 2: {
					String old = r.f(10), psw = r.f(11), psw2 = r.f(12);
					if (!AccountApi.isPassword(old)) {
						return GameServer.code(16);
					}
					if (!AccountApi.isPassword(psw)) {
						return GameServer.code(17);
					}
					if (!psw.equals(psw2)) {
						return GameServer.code(19);
					}
					if (!old.equals(u.password)) {
						return GameServer.code(20);
					}
					u.password = psw;
					return GameServer.code(0);
				}
				case 3: {
					String phone = r.f(10), code = r.f(11);
					if (!AccountApi.isPhone(phone)) {
						return GameServer.code(21);
					}
					Store.User owner = st.userByPhone(phone);
					if (owner != null && owner != u) {
						return GameServer.code(11);
					}
					if (code.isEmpty() || !code.equals(st.smsCodes.get(phone))) {
						return GameServer.code(9);
					}
					st.smsCodes.remove(phone);
					u.phone = phone;
					return GameServer.code(0);
				}
				case 4: {
					int logo = r.i(10, 0);
					if (logo < 1 || logo > 20) {
						return GameServer.code(100);
					}
					u.logoid = logo;
					return GameServer.code(0);
				}
				case 5: {
					String phone = r.f(10), name = r.f(11), address = r.rest(12);
					if (phone.trim().isEmpty()) {
						return GameServer.code(31);
					}
					if (name.trim().isEmpty()) {
						return GameServer.code(32);
					}
					if (address.trim().isEmpty()) {
						return GameServer.code(33);
					}
					u.addrPhone = phone;
					u.addrName = name;
					u.address = address;
					return GameServer.code(0);
				}
				default:
					return GameServer.code(100);
				}
			}
		});

		// minfo: B * userid. The delivery address kept by EditUserInfo.php op 5; 100 when none.
		s.on("UserAddress.php", r -> {
			synchronized (st) {
				Store.User u = st.user(r.i(8, 0));
				if (u == null || u.address.isEmpty()) {
					return GameServer.code(100);
				}
				return GameServer.ok(new JSONArray().put(new JSONObject().put("userid", "" + u.id)
						.put("address", u.address).put("mobile", u.addrPhone).put("name", u.addrName)));
			}
		});

		// minfo: B * userid. The money records, newest first, times in milliseconds; 100 when none.
		s.on("OrderList.php", r -> {
			synchronized (st) {
				Store.User u = st.user(r.i(8, 0));
				if (u == null || u.orders.isEmpty()) {
					return GameServer.code(100);
				}
				JSONArray list = new JSONArray();
				for (int k = u.orders.size() - 1; k >= 0; k--) {
					Store.Order o = u.orders.get(k);
					list.put(new JSONObject().put("changemoney", o.changemoney).put("type", "" + o.type)
							.put("intime", "" + o.time));
				}
				return GameServer.ok(new JSONObject().put("order_list", list));
			}
		});

		// minfo: B * userid * code. The stand-in issues no valid code: every one does not exist (11).
		s.on("PointCard.php", r -> GameServer.code(11));
	}
}
