/*
 * Part of the game server stand-in (see GameServer): teams (one-click pick, creation, the squad,
 * the captain, the share page), the player market, one player, and the shortlist.
 */
package com.talvovia.ftxserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class TeamApi {
	/** Most players of a position in a team (index = pos: 1 forward, 2 midfielder, 3 defender, 4 goalkeeper). */
	static final int[] POS_CAP = { 0, 3, 5, 5, 1 };
	/** A team holds at most this many players of a club. */
	static final int CLUB_CAP = 3;
	/** Players a page of the unfiltered market. */
	static final int PAGE = 20;
	/** A team name: 2 to 12 Chinese characters, letters, digits or underscores. */
	static final String NAME = "^[\\u4e00-\\u9fa5A-Za-z0-9_]{2,12}$";
	/** Words no team name may hold. */
	static final String[] BLOCKED = { "官方", "管理员", "客服" };

	static void register(final GameServer s) {
		final Store st = s.store;

		// minfo: B * userid. A team's players with purchase value, value, last round's points, status and captain mark.
		s.on("GetTeamInfo.php", r -> {
			synchronized (st) {
				Store.User u = st.user(r.i(8, 0));
				if (u == null) {
					return GameServer.code(100);
				}
				JSONArray list = new JSONArray();
				boolean captain = false;
				for (Store.SquadPlayer sp : u.squad) {
					Store.Player p = st.players.get(sp.playerid);
					captain |= sp.captain;
					list.put(new JSONObject().put("oldval", sp.oldval).put("playerid", "" + p.id).put("name", p.name)
							.put("clubname", st.clubs.get(p.clubid).name).put("pos", p.pos).put("clubid", p.clubid)
							.put("val", p.val).put("point", lastPoints(st, p)).put("status", p.status)
							.put("isleader", sp.captain ? "2" : "1"));
				}
				return GameServer.ok(new JSONObject().put("isleader", captain || u.squad.isEmpty() ? "0" : "1").put("players", list));
			}
		});

		// minfo: B * chosen ids comma-joined ("0": none). No user id: the pick keeps within the
		// starting bank. Answers the chosen players and the ones added, eleven in all.
		s.on("ChoicePlayer.php", r -> {
			synchronized (st) {
				List<Store.Player> chosen = new ArrayList<Store.Player>();
				Set<Integer> seen = new LinkedHashSet<Integer>();
				if (!r.f(8).equals("0")) {
					for (String id : r.f(8).split(",")) {
						Store.Player p = st.players.get(parse(id));
						if (p == null) {
							return GameServer.code(10);
						}
						if (!seen.add(p.id)) {
							return GameServer.code(12);
						}
						chosen.add(p);
					}
				}
				int[] have = new int[5];
				Map<Integer, Integer> perClub = new HashMap<Integer, Integer>();
				double budget = new Store.User().bank;
				for (Store.Player p : chosen) {
					have[p.pos]++;
					perClub.merge(p.clubid, 1, Integer::sum);
					budget -= p.val;
				}
				if (chosen.size() > 11 || overCaps(have)) {
					return GameServer.code(10);
				}
				// The line-up to reach: 4-4-2 around what is chosen, cut back to eleven.
				int[] want = { 0, 2, 4, 4, 1 };
				int total = 0;
				for (int pos = 1; pos <= 4; pos++) {
					want[pos] = Math.max(want[pos], have[pos]);
					total += want[pos];
				}
				for (boolean cut = true; total > 11 && cut;) {
					cut = false;
					for (int pos = 1; pos <= 3 && total > 11; pos++) {
						if (want[pos] > have[pos]) {
							want[pos]--;
							total--;
							cut = true;
						}
					}
				}
				if (total > 11) {
					return GameServer.code(10);
				}
				// The best scorers first (then the cheaper), fit and not yet chosen.
				List<Store.Player> pool = new ArrayList<Store.Player>();
				for (Store.Player p : st.players.values()) {
					if (!seen.contains(p.id) && p.status != 1 && p.status != 2) {
						pool.add(p);
					}
				}
				pool.sort((a, b) -> a.total() != b.total() ? b.total() - a.total() : Double.compare(a.val, b.val));
				List<Store.Player> added = new ArrayList<Store.Player>();
				for (int pos = 4; pos >= 1; pos--) {
					while (have[pos] < want[pos]) {
						have[pos]++;
						Store.Player pick = null;
						for (Store.Player p : pool) {
							if (p.pos == pos && !added.contains(p) && perClub.getOrDefault(p.clubid, 0) < CLUB_CAP
									&& budget - p.val >= cheapest(pool, added, p, have, want)) {
								pick = p;
								break;
							}
						}
						if (pick == null) {
							return GameServer.code(13);
						}
						added.add(pick);
						perClub.merge(pick.clubid, 1, Integer::sum);
						budget -= pick.val;
					}
				}
				JSONArray list = new JSONArray();
				chosen.addAll(added);
				for (Store.Player p : chosen) {
					list.put(player(st, p).put("rpoint", lastPoints(st, p)));
				}
				return GameServer.ok(list);
			}
		});

		// minfo: B * userid * 1 * teamname * [{"playerid","val","isleader"},...]. Makes the team at
		// today's values; the bank pays.
		s.on("CreateTeam.php", r -> {
			synchronized (st) {
				Store.User u = st.user(r.i(8, 0));
				if (u == null) {
					return GameServer.code(100);
				}
				String rest = r.rest(10);
				int cut = rest.lastIndexOf('*');
				String name = cut < 0 ? rest : rest.substring(0, cut);
				if (!u.squad.isEmpty()) {
					return GameServer.code(21);
				}
				if (!st.windowOpen()) {
					return GameServer.code(13);
				}
				if (!name.matches(NAME)) {
					return GameServer.code(9);
				}
				for (String w : BLOCKED) {
					if (name.contains(w)) {
						return GameServer.code(10);
					}
				}
				JSONArray arr = new JSONArray(cut < 0 ? "[]" : rest.substring(cut + 1));
				if (arr.length() != 11) {
					return GameServer.code(11);
				}
				List<Integer> ids = new ArrayList<Integer>();
				int[] have = new int[5];
				Map<Integer, Integer> perClub = new HashMap<Integer, Integer>();
				double cost = 0;
				for (int i = 0; i < arr.length(); i++) {
					Store.Player p = st.players.get(parse(arr.getJSONObject(i).optString("playerid")));
					if (p == null || ids.contains(p.id)) {
						return GameServer.code(21);
					}
					ids.add(p.id);
					have[p.pos]++;
					perClub.merge(p.clubid, 1, Integer::sum);
					cost += p.val;
				}
				if (have[4] != 1 || overCaps(have) || Collections.max(perClub.values()) > CLUB_CAP) {
					return GameServer.code(20);
				}
				if (Math.round(cost * 10) > Math.round(u.bank * 10)) {
					return GameServer.code(22);
				}
				st.createTeam(u, name, ids);
				return GameServer.code(0);
			}
		});

		// minfo: B * userid * playerid. Marks the captain (in the transfer window only).
		s.on("SetLeader.php", r -> {
			synchronized (st) {
				Store.User u = st.user(r.i(8, 0));
				if (u == null) {
					return GameServer.code(100);
				}
				if (!st.windowOpen()) {
					return GameServer.code(16);
				}
				Store.SquadPlayer leader = null;
				for (Store.SquadPlayer sp : u.squad) {
					if (sp.playerid == r.i(9, 0)) {
						leader = sp;
					}
				}
				if (leader == null) {
					return GameServer.code(100);
				}
				for (Store.SquadPlayer sp : u.squad) {
					sp.captain = sp == leader;
				}
				return GameServer.code(0);
			}
		});

		// minfo: B * clubid (0 all) * pos (5 all) * maxval ("0" no cap) * page. Dearest first; the
		// unfiltered market comes by pages, a filtered one whole.
		s.on("PlayerList.php", r -> {
			synchronized (st) {
				int club = r.i(8, 0), pos = r.i(9, 5), page = Math.max(1, r.i(11, 1));
				double max;
				try {
					max = Double.parseDouble(r.f(10).trim());
				} catch (NumberFormatException e) {
					return GameServer.code(100);
				}
				List<Store.Player> found = new ArrayList<Store.Player>();
				for (Store.Player p : st.players.values()) {
					if ((club == 0 || p.clubid == club) && (pos == 5 || p.pos == pos) && (max <= 0 || p.val <= max)) {
						found.add(p);
					}
				}
				if (found.isEmpty()) {
					return GameServer.code(100);
				}
				found.sort((a, b) -> a.val != b.val ? Double.compare(b.val, a.val) : a.id - b.id);
				if (club == 0 && pos == 5 && max <= 0) {
					if ((page - 1) * PAGE >= found.size()) {
						return GameServer.code(101);
					}
					found = found.subList((page - 1) * PAGE, Math.min(found.size(), page * PAGE));
				}
				JSONArray list = new JSONArray();
				for (Store.Player p : found) {
					list.put(player(st, p));
				}
				return GameServer.ok(new JSONObject().put("data", list));
			}
		});

		// minfo: B * playerid * userid. A player: detail, share of teams holding him, his club's next
		// and past matches with his points, his value history, and whether he is on the user's shortlist.
		s.on("PlayerItem.php", r -> {
			synchronized (st) {
				Store.Player p = st.players.get(r.i(8, 0));
				if (p == null) {
					return GameServer.code(100);
				}
				Store.User u = st.user(r.i(9, 0));
				int teams = 0, holding = 0;
				for (Store.User o : st.users.values()) {
					if (!o.squad.isEmpty()) {
						teams++;
						for (Store.SquadPlayer sp : o.squad) {
							holding += sp.playerid == p.id ? 1 : 0;
						}
					}
				}
				SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				JSONArray next = new JSONArray();
				List<JSONObject> past = new ArrayList<JSONObject>();
				for (Store.Round round : st.rounds) {
					for (Store.Match m : round.matches) {
						if (m.home != p.clubid && m.away != p.clubid) {
							continue;
						}
						boolean home = m.home == p.clubid;
						JSONObject row = new JSONObject().put("kickoff", day.format(new Date(m.kickoff))).put("matchid", "" + m.id)
								.put("ishome", home ? "1" : "0").put("duishou", st.clubs.get(home ? m.away : m.home).name);
						if (m.played) {
							int mine = home ? m.homeGoals : m.awayGoals, theirs = home ? m.awayGoals : m.homeGoals;
							Integer pts = p.points.get(m.round);
							past.add(0, row.put("matchpoint", mine + ":" + theirs).put("point", "" + (pts == null ? 0 : pts))
									.put("spf", mine > theirs ? 1 : mine == theirs ? 2 : 3));
						} else if (next.length() < 3) {
							next.put(row);
						}
					}
				}
				double hi = p.val, lo = p.val;
				JSONArray history = new JSONArray();
				for (double v : p.valHistory) {
					hi = Math.max(hi, v);
					lo = Math.min(lo, v);
					history.put(new JSONObject().put("val", "" + v));
				}
				return GameServer.ok(player(st, p).put("rpoint", lastPoints(st, p))
						.put("short", u != null && u.shortlist.contains(p.id) ? "1" : "0")
						.put("choiced", (teams == 0 ? 0 : holding * 100 / teams) + "%")
						.put("maxvalue", "" + hi).put("minvalue", "" + lo)
						.put("n_match", next).put("o_match", new JSONArray(past)).put("totalval", history));
			}
		});

		// minfo: B * userid * playerid. Puts a player on the shortlist (1: already there).
		s.on("ShortAdd.php", r -> {
			synchronized (st) {
				Store.User u = st.user(r.i(8, 0));
				if (u == null || !st.players.containsKey(r.i(9, 0))) {
					return GameServer.code(100);
				}
				return GameServer.code(u.shortlist.add(r.i(9, 0)) ? 0 : 1);
			}
		});

		// minfo: B * userid * playerid. Takes a player off the shortlist (1: not there).
		s.on("ShortDelete.php", r -> {
			synchronized (st) {
				Store.User u = st.user(r.i(8, 0));
				if (u == null) {
					return GameServer.code(100);
				}
				return GameServer.code(u.shortlist.remove(r.i(9, 0)) ? 0 : 1);
			}
		});

		// minfo: B * userid. The shortlisted players (100: none).
		s.on("ShortList.php", r -> {
			synchronized (st) {
				Store.User u = st.user(r.i(8, 0));
				if (u == null || u.shortlist.isEmpty()) {
					return GameServer.code(100);
				}
				JSONArray list = new JSONArray();
				for (int id : u.shortlist) {
					list.put(player(st, st.players.get(id)));
				}
				return GameServer.ok(list);
			}
		});

		// GET ShareTeam.php?minfo=7000000002*userid: the page a shared team link opens.
		s.on("ShareTeam.php", r -> {
			synchronized (st) {
				Store.User u = st.user(r.i(1, 0));
				StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>梦幻中超</title></head><body>");
				if (u == null || u.squad.isEmpty()) {
					return html.append("<p>该球队不存在</p></body></html>").toString();
				}
				html.append("<h1>").append(esc(u.teamname)).append("</h1><p>经理：").append(esc(u.nickname))
						.append("　总积分：").append(st.totalPoints(u)).append("　身价：").append(st.teamValue(u)).append("M</p><ul>");
				String[] label = { "", "前锋", "前卫", "后卫", "门将" };
				for (int pos = 4; pos >= 1; pos--) {
					for (Store.SquadPlayer sp : u.squad) {
						Store.Player p = st.players.get(sp.playerid);
						if (p.pos == pos) {
							html.append("<li>").append(label[pos]).append(" ").append(esc(p.name)).append(" (")
									.append(esc(st.clubs.get(p.clubid).name)).append(")").append(sp.captain ? " 队长" : "").append("</li>");
						}
					}
				}
				return html.append("</ul><p>快来梦幻中超组建你的球队吧！</p></body></html>").toString();
			}
		});
	}

	/** A player as the lists send him: playerid, name, pos, clubid, clubname, val, tpoint, status. */
	private static JSONObject player(Store st, Store.Player p) throws Exception {
		return new JSONObject().put("playerid", "" + p.id).put("name", p.name).put("pos", "" + p.pos)
				.put("clubid", "" + p.clubid).put("clubname", st.clubs.get(p.clubid).name).put("val", "" + p.val)
				.put("tpoint", "" + p.total()).put("status", "" + p.status);
	}

	/** A player's points in the last played round. */
	private static int lastPoints(Store st, Store.Player p) {
		Store.Round last = st.lastRound();
		Integer pts = last == null ? null : p.points.get(last.num);
		return pts == null ? 0 : pts;
	}

	static boolean overCaps(int[] have) {
		for (int pos = 1; pos <= 4; pos++) {
			if (have[pos] > POS_CAP[pos]) {
				return true;
			}
		}
		return false;
	}

	/** The least the slots still open after taking `taking` would cost, from the players not yet added. */
	private static double cheapest(List<Store.Player> pool, List<Store.Player> added, Store.Player taking, int[] have, int[] want) {
		double sum = 0;
		for (int pos = 1; pos <= 4; pos++) {
			List<Double> vals = new ArrayList<Double>();
			for (Store.Player p : pool) {
				if (p.pos == pos && p != taking && !added.contains(p)) {
					vals.add(p.val);
				}
			}
			vals.sort(null);
			for (int k = 0; k < want[pos] - have[pos] && k < vals.size(); k++) {
				sum += vals.get(k);
			}
		}
		return sum;
	}

	/** Text made safe for an HTML page. */
	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static int parse(String id) {
		try {
			return Integer.parseInt(id.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
