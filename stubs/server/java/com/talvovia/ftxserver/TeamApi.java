/* Part of the game server stand-in (see GameServer): teams, players and the shortlist. */
package com.talvovia.ftxserver;

import org.json.JSONArray;
import org.json.JSONObject;

class TeamApi {
	static void register(final GameServer s) {
		final Store st = s.store;

		// minfo: B * userid. A team's players with purchase value, value, last round's points, status and captain mark.
		s.on("GetTeamInfo.php", r -> {
			synchronized (st) {
				Store.User u = st.user(r.i(8, 0));
				if (u == null) {
					return GameServer.code(100);
				}
				Store.Round last = st.lastRound();
				JSONArray list = new JSONArray();
				boolean captain = false;
				for (Store.SquadPlayer sp : u.squad) {
					Store.Player p = st.players.get(sp.playerid);
					Integer pts = last == null ? null : p.points.get(last.num);
					captain |= sp.captain;
					list.put(new JSONObject().put("oldval", sp.oldval).put("playerid", "" + p.id).put("name", p.name)
							.put("clubname", st.clubs.get(p.clubid).name).put("pos", p.pos).put("clubid", p.clubid)
							.put("val", p.val).put("point", pts == null ? 0 : pts).put("status", p.status)
							.put("isleader", sp.captain ? "2" : "1"));
				}
				return GameServer.ok(new JSONObject().put("isleader", captain || u.squad.isEmpty() ? "0" : "1").put("players", list));
			}
		});
	}
}
