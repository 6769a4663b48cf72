/* Part of the game server stand-in (see GameServer): the menu's summary, messages, feedback, the activities page and the service's checks. */
package com.talvovia.ftxserver;

import org.json.JSONArray;
import org.json.JSONObject;

class MenuApi {
	static void register(final GameServer s) {
		final Store st = s.store;

		// minfo: B * userid. The user's summary; stars grow with the total points (a star each 100).
		s.on("UserTeam.php", r -> {
			synchronized (st) {
				Store.User u = st.user(r.i(8, 0));
				if (u == null) {
					return GameServer.code(100);
				}
				int total = st.totalPoints(u);
				boolean noCaptain = !u.squad.isEmpty();
				for (Store.SquadPlayer p : u.squad) {
					noCaptain &= !p.captain;
				}
				return GameServer.ok(new JSONObject().put("logoid", u.logoid).put("teamname", u.teamname)
						.put("username", u.nickname).put("roundpoint", st.roundPoints(u)).put("totalpoint", total)
						.put("money", u.money).put("bank", u.bank).put("teammoney", st.teamValue(u))
						.put("zhcs", u.zhcs).put("tzhcs", u.tzhcs).put("stars", Math.min(3, total / 100))
						.put("stime", Store.time(st.windowStart())).put("etime", Store.time(st.windowEnd()))
						.put("ntime", Store.time(st.nextWindow())).put("roundrank", st.rank(u, false))
						.put("totalrank", st.rank(u, true)).put("isleader", noCaptain ? "1" : "0"));
			}
		});

		// minfo: B * userid. The user's messages, newest first; errorcode 3 when there are none.
		s.on("MessageList.php", r -> {
			synchronized (st) {
				Store.User u = st.user(r.i(8, 0));
				if (u == null || u.messages.isEmpty()) {
					return GameServer.code(3);
				}
				JSONArray list = new JSONArray();
				for (int k = u.messages.size() - 1; k >= 0; k--) {
					Store.Message m = u.messages.get(k);
					list.put(new JSONObject().put("id", "" + m.id).put("newname", m.title)
							.put("status", m.unread ? "1" : "0").put("intime", "" + m.time / 1000));
				}
				return GameServer.ok(list);
			}
		});

		// minfo: B * userid * message id. One of the user's messages, which is read from now on.
		s.on("MessageShow.php", r -> {
			synchronized (st) {
				Store.User u = st.user(r.i(8, 0));
				for (Store.Message m : u == null ? java.util.Collections.<Store.Message>emptyList() : u.messages) {
					if (m.id == r.i(9, 0)) {
						m.unread = false;
						return GameServer.ok(new JSONArray().put(new JSONObject().put("newname", m.title)
								.put("newinfo", m.text).put("cardkey", m.cardkey)));
					}
				}
				return GameServer.code(3);
			}
		});

		// minfo: B * userid * text (the text may hold "*"). The feedback is kept with the user.
		s.on("MessageAdd.php", r -> {
			synchronized (st) {
				Store.User u = st.user(r.i(8, 0));
				if (u == null) {
					return GameServer.code(100);
				}
				u.feedback.add(r.rest(9));
				return GameServer.code(0);
			}
		});

		// minfo: B * userid. The time (Unix seconds) of the latest application to a league the user
		// made; the app compares it with the latest it has shown (EventItemList's reqintime).
		s.on("CheckApply.php", r -> {
			synchronized (st) {
				int uid = r.i(8, 0);
				if (st.user(uid) == null) {
					return GameServer.code(100);
				}
				long latest = 0;
				for (Store.League l : st.leagues.values()) {
					if (l.creator == uid) {
						for (long t : l.reqtime.values()) {
							latest = Math.max(latest, t);
						}
					}
				}
				return GameServer.ok((int) (latest / 1000));
			}
		});

		// minfo: B * userid. 6 while the user has no phone (prizes are sent to it), else 0.
		s.on("CheckTel.php", r -> {
			synchronized (st) {
				Store.User u = st.user(r.i(8, 0));
				return GameServer.code(u == null ? 100 : u.phone.isEmpty() ? 6 : 0);
			}
		});

		// The activities page (a plain web page): the leagues open to every player and their rewards.
		s.on("activity/index.php", r -> {
			StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
					+ "<title>活动</title></head><body><h1>活动</h1><ul>");
			synchronized (st) {
				for (Store.League l : st.leagues.values()) {
					if (l.kind != 3) {
						page.append("<li><b>").append(l.name).append("</b> ").append(l.reward).append("</li>");
					}
				}
			}
			return page.append("</ul></body></html>").toString();
		});
	}
}
