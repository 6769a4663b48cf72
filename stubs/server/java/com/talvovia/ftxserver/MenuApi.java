/* Part of the game server stand-in (see GameServer): the menu's summary, messages, help and the service's checks. */
package com.talvovia.ftxserver;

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
	}
}
