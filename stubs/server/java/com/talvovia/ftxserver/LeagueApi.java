/*
 * Part of the game server stand-in (see GameServer): leagues ("events") and their boards. The system
 * leagues come from stubs/server/data/events.txt: every user with a team is in the kind-1 leagues, and
 * the kind-2 league holds the users with a team who bought a ticket (BuyTicket.php, for the round
 * open for transfers), each scoring only in the rounds he had a ticket for. A kind-3 league is a
 * user's own: its creator and the members he approved, scoring from the round chosen at its
 * creation. Also FriendAdd.php (following the user of a board row) and the plain pages
 * PrizeList.php (a league's rewards) and ShareEvent.php (a shared league).
 */
package com.talvovia.ftxserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class LeagueApi {
	/** Board rows a page. */
	static final int PAGE = 10;
	/** A ticket for the kind-2 league costs 100K. */
	static final int TICKET = 100;
	/** Own leagues: at most 3 a user, 50 players each. */
	static final int MAX_OWN = 3, MAX_USERS = 50;

	static boolean isName(String s) {
		return s.matches("[\\u4e00-\\u9fa5A-Za-z0-9_]{2,16}");
	}

	static void register(final GameServer s) {
		final Store st = s.store;

		// minfo: B * userid * 1. The system leagues and the user's own (created or joined), with the transfer window.
		s.on("EventList.php", r -> {
			int uid = r.i(8, 0);
			synchronized (st) {
				JSONArray events = new JSONArray();
				for (Store.League l : st.leagues.values()) {
					if (l.kind == 3 && l.creator != uid && !l.members.contains(uid)) {
						continue;
					}
					events.put(new JSONObject().put("eventid", "" + l.id).put("kind", l.kind).put("name", l.name)
							.put("status", "1").put("maxusers", "" + (l.kind == 3 ? MAX_USERS : 0))
							.put("desc", l.reward).put("createuser", "" + l.creator));
				}
				return GameServer.ok(new JSONObject().put("stime", Store.time(st.windowStart()))
						.put("etime", Store.time(st.windowEnd())).put("events", events));
			}
		});

		// minfo: B * userid. A ticket for the round open for transfers: 100K, once a round, in the window.
		s.on("BuyTicket.php", r -> {
			synchronized (st) {
				Store.User u = st.user(r.i(8, 0));
				if (u == null) {
					return GameServer.code(1);
				}
				Store.Round cur = st.currentRound();
				if (cur.start <= System.currentTimeMillis()) {
					return GameServer.code(90);
				}
				if (u.tickets.contains(cur.num)) {
					return GameServer.code(91);
				}
				if (!st.windowOpen()) {
					return GameServer.code(93);
				}
				if (u.money < TICKET) {
					return GameServer.code(92);
				}
				u.money -= TICKET;
				u.tickets.add(cur.num);
				st.order(u, "" + TICKET, 4);
				return GameServer.code(0);
			}
		});

		// minfo: B * 1. The rounds not yet begun, where a new league may start.
		s.on("GetRound.php", r -> {
			synchronized (st) {
				JSONArray list = new JSONArray();
				for (Store.Round round : st.rounds) {
					if (round.start > System.currentTimeMillis()) {
						list.put(new JSONObject().put("id", "" + round.id).put("roundnum", "" + round.num));
					}
				}
				return list.length() == 0 ? GameServer.code(6) : GameServer.ok(list);
			}
		});

		// minfo: B * userid * 1 * name * reward text * round id. Answers the new league's id at the top level.
		s.on("EventAdd.php", r -> {
			String name = r.f(10), tail = r.rest(11);
			// The reward text is free text: the round id is the last field.
			String reward = tail.substring(0, Math.max(0, tail.lastIndexOf('*')));
			int rid;
			try {
				rid = Integer.parseInt(tail.substring(tail.lastIndexOf('*') + 1));
			} catch (NumberFormatException e) {
				rid = 0;
			}
			synchronized (st) {
				Store.User u = st.user(r.i(8, 0));
				if (u == null) {
					return GameServer.code(1);
				}
				if (!isName(name)) {
					return GameServer.code(9);
				}
				Store.Round start = null;
				for (Store.Round round : st.rounds) {
					if (round.id == rid && round.start > System.currentTimeMillis()) {
						start = round;
					}
				}
				if (start == null || reward.length() > 50) {
					return GameServer.code(1);
				}
				int own = 0;
				for (Store.League l : st.leagues.values()) {
					own += l.kind == 3 && l.creator == u.id ? 1 : 0;
				}
				if (own >= MAX_OWN) {
					return GameServer.code(18);
				}
				Store.League l = new Store.League();
				l.id = st.newLeagueId();
				l.kind = 3;
				l.creator = u.id;
				l.rid = start.num;
				l.name = name;
				l.reward = reward;
				st.leagues.put(l.id, l);
				return GameServer.code(0).put("eventid", "" + l.id);
			}
		});

		// minfo: B * userid * 1 * league number * reason. An application to a user's league.
		s.on("EventApply.php", r -> {
			String number = r.f(10), reason = r.rest(11);
			synchronized (st) {
				Store.User u = st.user(r.i(8, 0));
				if (u == null) {
					return GameServer.code(1);
				}
				if (!number.matches("\\d{1,10}")) {
					return GameServer.code(9);
				}
				Store.League l = st.leagues.get(r.i(10, 0));
				if (l == null || l.kind != 3) {
					return GameServer.code(10);
				}
				if (l.creator == u.id || l.members.contains(u.id)) {
					return GameServer.code(15);
				}
				if (l.members.size() + 1 >= MAX_USERS) {
					return GameServer.code(14);
				}
				if (reason.length() > 50) {
					return GameServer.code(18);
				}
				if (Integer.valueOf(1).equals(l.reqstatus.get(u.id))) {
					return GameServer.code(23);
				}
				// A new application goes first: the newest leads the list.
				l.reasons.remove(u.id);
				l.reqstatus.remove(u.id);
				l.reqtime.remove(u.id);
				l.reasons.put(u.id, reason);
				l.reqstatus.put(u.id, 1);
				l.reqtime.put(u.id, System.currentTimeMillis());
				return GameServer.code(0);
			}
		});

		// minfo: B * userid * league id. The creator (iscreater "1") and the members ("0").
		s.on("EventUser.php", r -> {
			synchronized (st) {
				Store.League l = st.leagues.get(r.i(9, 0));
				if (l == null || l.kind != 3) {
					return GameServer.code(10);
				}
				JSONArray list = new JSONArray().put(userRow(st, l, l.creator, "1"));
				for (int m : l.members) {
					list.put(userRow(st, l, m, "0"));
				}
				return GameServer.ok(list);
			}
		});

		// minfo: B * userid * league id * 1. The creator dissolves his league once nobody else is in it.
		s.on("EventDelete.php", r -> {
			synchronized (st) {
				Store.League l = st.leagues.get(r.i(9, 0));
				if (l == null || l.kind != 3 || l.creator != r.i(8, 0)) {
					return GameServer.code(10);
				}
				if (!l.members.isEmpty()) {
					return GameServer.code(14);
				}
				st.leagues.remove(l.id);
				return GameServer.code(0);
			}
		});

		// minfo: B * userid * league id * member * 1. The creator removes a member who has no points in it.
		s.on("EventDeleteUser.php", r -> {
			synchronized (st) {
				Store.League l = st.leagues.get(r.i(9, 0));
				int member = r.i(10, 0);
				if (l == null || l.kind != 3 || l.creator != r.i(8, 0) || !l.members.contains(member)) {
					return GameServer.code(10);
				}
				if (points(st, l, st.user(member), null) > 0) {
					return GameServer.code(17);
				}
				l.members.remove(member);
				return GameServer.code(0);
			}
		});

		// minfo: B * userid * league id. The applications to the creator's league, newest first.
		s.on("EventItemList.php", r -> {
			synchronized (st) {
				Store.League l = st.leagues.get(r.i(9, 0));
				if (l == null || l.kind != 3 || l.creator != r.i(8, 0)) {
					return GameServer.code(10);
				}
				if (l.reqstatus.isEmpty()) {
					return GameServer.code(11);
				}
				List<Integer> ids = new ArrayList<Integer>(l.reqstatus.keySet());
				JSONArray list = new JSONArray();
				for (int k = ids.size() - 1; k >= 0; k--) {
					int id = ids.get(k);
					Store.User a = st.user(id);
					long t = l.reqtime.get(id);
					list.put(new JSONObject().put("requser", "" + id).put("requsername", a == null ? "" : a.nickname)
							.put("reason", l.reasons.get(id)).put("reqtime", Store.time(t))
							.put("reqstatus", "" + l.reqstatus.get(id)).put("reqintime", (int) (t / 1000)));
				}
				return GameServer.ok(list);
			}
		});

		// minfo: B * userid * 1 * applicant * league id * tag (1 approve, 2 reject). A pending application only.
		s.on("EventHandle.php", r -> {
			int applicant = r.i(10, 0), tag = r.i(12, 0);
			synchronized (st) {
				Store.League l = st.leagues.get(r.i(11, 0));
				if (l == null || l.kind != 3 || l.creator != r.i(8, 0)
						|| !Integer.valueOf(1).equals(l.reqstatus.get(applicant)) || (tag != 1 && tag != 2)) {
					return GameServer.code(10);
				}
				if (tag == 1) {
					if (l.members.size() + 1 >= MAX_USERS) {
						return GameServer.code(15);
					}
					l.members.add(applicant);
				}
				l.reqstatus.put(applicant, tag == 1 ? 2 : 3);
				return GameServer.code(0);
			}
		});

		// minfo: B * league id * rounds ("0" all, else round ids or numbers, comma-joined) * userid * page.
		// The league's players ranked by their points over the chosen rounds, a page at a time; the
		// league's played rounds with the first page (an empty list with a later one, whose rounds the
		// app adds to those it has); and the user's ticket for the round open now ("0" without one).
		s.on("BoardList.php", r -> {
			int page = Math.max(1, r.i(11, 1));
			synchronized (st) {
				Store.League l = st.leagues.get(r.i(8, 0));
				if (l == null) {
					return GameServer.code(10);
				}
				List<Store.Round> rounds = rounds(st, l);
				if (rounds.isEmpty()) {
					return GameServer.code(9);
				}
				Set<Integer> chosen = new LinkedHashSet<Integer>();
				for (String part : r.f(9).split(",")) {
					for (Store.Round round : st.rounds) {
						if (part.trim().equals("" + round.id)) {
							chosen.add(round.num);
						}
					}
				}
				final Set<Integer> in = "0".equals(r.f(9)) ? null : chosen;
				List<Store.User> ranked = members(st, l);
				ranked.sort(Comparator.comparingInt((Store.User m) -> -points(st, l, m, in)).thenComparingInt(m -> m.id));
				JSONArray rows = new JSONArray();
				for (int k = (page - 1) * PAGE; k < Math.min(ranked.size(), page * PAGE); k++) {
					Store.User m = ranked.get(k);
					rows.put(new JSONObject().put("teamname", m.teamname).put("userid", "" + m.id)
							.put("username", m.nickname).put("point", "" + points(st, l, m, in)));
				}
				JSONArray roundlist = new JSONArray();
				for (Store.Round round : page == 1 ? rounds : new ArrayList<Store.Round>()) {
					roundlist.put(new JSONObject().put("id", "" + round.id).put("roundnum", "" + round.num));
				}
				Store.User u = st.user(r.i(10, 0));
				Store.Round cur = st.currentRound();
				String ticket = u != null && u.tickets.contains(cur.num) ? "" + cur.num : "0";
				return GameServer.ok(new JSONObject().put("boardlist", rows).put("roundlist", roundlist).put("ticket", ticket));
			}
		});

		// minfo: B * userid * friend. Follows another user.
		s.on("FriendAdd.php", r -> {
			synchronized (st) {
				Store.User u = st.user(r.i(8, 0));
				Store.User f = st.user(r.i(9, 0));
				if (u == null || f == null || f == u) {
					return GameServer.code(10);
				}
				return GameServer.code(u.friends.add(f.id) ? 0 : 11);
			}
		});

		// GET, minfo: B * league id * rounds * userid. The rewards page of a league, shown in a WebView.
		s.on("PrizeList.php", r -> {
			synchronized (st) {
				Store.League l = st.leagues.get(r.i(8, 0));
				if (l == null) {
					return page("奖励", "<p>暂无该赛事记录</p>");
				}
				return page(l.name + " 奖励", "<h3>" + TeamApi.esc(l.name) + "</h3><p>"
						+ TeamApi.esc(l.reward.isEmpty() ? "创建者什么都奖励都没有留下" : l.reward) + "</p>");
			}
		});

		// GET share link, minfo: 7000000002 * userid * league id * name (the HH post sends B * userid * league id * name).
		s.on("ShareEvent.php", r -> {
			int base = r.f(4).isEmpty() ? 1 : 8;
			synchronized (st) {
				Store.League l = st.leagues.get(r.i(base + 1, 0));
				Store.User from = st.user(r.i(base, 0));
				if (l == null) {
					return page("分享个人联赛", "<p>该赛事已解散</p>");
				}
				return page(l.name, "<h3>" + TeamApi.esc(l.name) + "</h3><p>赛事编号：" + l.id + "</p><p>"
						+ TeamApi.esc(from == null ? "" : from.nickname) + " 邀请您加入梦幻中超个人联赛，在“赛事”里按编号申请参加。</p>");
			}
		});
	}

	/** The played rounds that count in a league: a user's league from its first round. */
	static List<Store.Round> rounds(Store st, Store.League l) {
		List<Store.Round> out = new ArrayList<Store.Round>();
		Store.Round last = st.lastRound();
		for (Store.Round round : st.rounds) {
			if (last != null && round.num <= last.num && (l.kind != 3 || round.num >= l.rid)) {
				out.add(round);
			}
		}
		return out;
	}

	/** A league's players: kind 1 every user with a team, kind 2 those with a ticket, kind 3 its creator and members. */
	static List<Store.User> members(Store st, Store.League l) {
		List<Store.User> out = new ArrayList<Store.User>();
		if (l.kind == 3) {
			for (int id : concat(l.creator, l.members)) {
				if (st.user(id) != null) {
					out.add(st.user(id));
				}
			}
			return out;
		}
		for (Store.User u : st.users.values()) {
			if (!u.squad.isEmpty() && (l.kind != 2 || !u.tickets.isEmpty())) {
				out.add(u);
			}
		}
		return out;
	}

	/** A player's points in a league over the chosen round numbers (null: all its rounds). */
	static int points(Store st, Store.League l, Store.User u, Set<Integer> chosen) {
		int t = 0;
		for (Store.Round round : rounds(st, l)) {
			if (u != null && round.num >= u.since && (chosen == null || chosen.contains(round.num))
					&& (l.kind != 2 || u.tickets.contains(round.num))) {
				t += st.points(u, round.num);
			}
		}
		return t;
	}

	private static List<Integer> concat(int first, Set<Integer> rest) {
		List<Integer> ids = new ArrayList<Integer>();
		ids.add(first);
		ids.addAll(rest);
		return ids;
	}

	private static JSONObject userRow(Store st, Store.League l, int id, String flag) throws Exception {
		Store.User u = st.user(id);
		Long t = l.reqtime.get(id);
		return new JSONObject().put("userid", "" + id).put("iscreater", flag)
				.put("jointime", Store.time(t == null ? st.started : t))
				.put("username", u == null ? "" : u.nickname).put("teamname", u == null ? "" : u.teamname);
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + TeamApi.esc(title) + "</title></head><body>"
				+ body + "</body></html>";
	}
}
