/*
 * Part of the game server stand-in (see GameServer): transfers (TeamChange, the price and purchase
 * of an extra transfer slot) and the fixtures (rounds and one match).
 */
package com.talvovia.ftxserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class TransferApi {
	/** The price of one extra transfer slot as GetZhhf.php sends it; Zh charges ten times it, in K. */
	static final int SLOT_PRICE = 5;
	/** The most transfer slots a user may hold. */
	static final int MAX_SLOTS = 5;

	static void register(final GameServer s) {
		final Store st = s.store;

		// minfo: B * userid * 1 * soldIds * boughtIds, ids comma-joined and paired by index.
		s.on("TeamChange.php", r -> {
			synchronized (st) {
				Store.User u = st.user(r.i(8, 0));
				if (u == null) {
					return GameServer.code(100);
				}
				if (!st.windowOpen()) {
					return GameServer.code(16);
				}
				String[] sold = r.f(10).split(","), bought = r.f(11).split(",");
				if (sold.length > u.zhcs) {
					return GameServer.code(14);
				}
				List<Store.SquadPlayer> squad = new ArrayList<Store.SquadPlayer>(u.squad);
				if (sold.length != bought.length) {
					return GameServer.code(25);
				}
				// The client's preview (Zh.countPrice): each sale brings the player's value less a fee
				// of half his rise, cut to one decimal, at most 1; a fall costs nothing, and a sale
				// without a rise keeps the fee of the sale before it.
				double bank = u.bank, fee = 0;
				for (int k = 0; k < sold.length; k++) {
					int out = parse(sold[k]), in = parse(bought[k]);
					int at = -1;
					for (int j = 0; j < squad.size(); j++) {
						if (squad.get(j).playerid == out) {
							at = j;
						}
					}
					Store.Player p = st.players.get(in);
					if (at < 0 || p == null || has(squad, in)) {
						return GameServer.code(25);
					}
					double val = st.players.get(out).val, rise = val - squad.get(at).oldval;
					if (rise < 0) {
						fee = 0;
					} else if (rise >= 2) {
						fee = 1;
					} else if (rise > 0) {
						String half = "" + rise / 2;
						fee = Double.parseDouble(half.substring(0, half.indexOf('.') + 2));
					}
					bank = bank - fee + val - p.val;
					Store.SquadPlayer sp = new Store.SquadPlayer();
					sp.playerid = in;
					sp.oldval = p.val;
					squad.set(at, sp);
				}
				int[] perPos = new int[5];
				Map<Integer, Integer> perClub = new HashMap<Integer, Integer>();
				for (Store.SquadPlayer sp : squad) {
					Store.Player p = st.players.get(sp.playerid);
					perPos[p.pos]++;
					perClub.merge(p.clubid, 1, Integer::sum);
				}
				if (perPos[4] != 1 || TeamApi.overCaps(perPos)) {
					return GameServer.code(25);
				}
				for (int n : perClub.values()) {
					if (n > TeamApi.CLUB_CAP) {
						return GameServer.code(26);
					}
				}
				bank = Math.round(bank * 10) / 10.0;
				if (bank < 0) {
					return GameServer.code(24);
				}
				u.squad.clear();
				u.squad.addAll(squad);
				u.bank = bank;
				u.zhcs -= sold.length;
				u.tzhcs += sold.length;
				boolean captain = false;
				for (Store.SquadPlayer sp : squad) {
					captain |= sp.captain;
				}
				return GameServer.ok(new JSONObject().put("isleader", captain ? "0" : "1"));
			}
		});

		// minfo: B * userid. The price of one more transfer slot.
		s.on("GetZhhf.php", r -> {
			synchronized (st) {
				if (st.user(r.i(8, 0)) == null) {
					return GameServer.code(100);
				}
				return seasonOver(st) ? GameServer.code(90) : GameServer.ok(SLOT_PRICE);
			}
		});

		// minfo: B * userid * amount (K). Charges the slot's price (ten times GetZhhf's, as Zh shows it).
		s.on("BuyZhcs.php", r -> {
			synchronized (st) {
				Store.User u = st.user(r.i(8, 0));
				int price = 10 * SLOT_PRICE;
				if (u == null) {
					return GameServer.code(100);
				}
				if (seasonOver(st)) {
					return GameServer.code(90);
				}
				if (u.zhcs >= MAX_SLOTS) {
					return GameServer.code(93);
				}
				if (u.money < price) {
					return GameServer.code(91);
				}
				u.money -= price;
				u.zhcs++;
				st.order(u, "" + price, 3);
				return GameServer.code(0);
			}
		});

		// minfo: B * 1 * rid (0: the current round). The round's fixtures, all rounds, and the round shown.
		s.on("ScheduleList.php", r -> {
			synchronized (st) {
				int rid = r.i(9, 0);
				Store.Round shown = rid == 0 && !st.rounds.isEmpty() ? st.currentRound() : null;
				JSONArray rounds = new JSONArray();
				for (Store.Round round : st.rounds) {
					rounds.put(new JSONObject().put("id", "" + round.id).put("roundnum", "" + round.num));
					if (round.id == rid) {
						shown = round;
					}
				}
				if (shown == null) {
					return GameServer.code(6);
				}
				JSONArray schedule = new JSONArray();
				for (Store.Match m : shown.matches) {
					Date kickoff = new Date(m.kickoff);
					schedule.put(new JSONObject().put("matchid", "" + m.id)
							.put("homename", st.clubs.get(m.home).name).put("awayname", st.clubs.get(m.away).name)
							.put("kickoff", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(kickoff))
							.put("weekday", " " + new SimpleDateFormat("EEEE", java.util.Locale.CHINA).format(kickoff))
							.put("state", m.played ? 7 : 0).put("point", m.homeGoals + ":" + m.awayGoals)
							.put("homeid", "" + m.home).put("awayid", "" + m.away)
							.put("homelogo", "" + m.home).put("awaylogo", "" + m.away));
				}
				return GameServer.ok(new JSONObject().put("schedule", schedule).put("round", rounds).put("nround", shown.id));
			}
		});

		// minfo: B * matchid. A match's goals and both line-ups with the players' points in its round.
		s.on("ScheduleItem.php", r -> {
			synchronized (st) {
				Store.Match m = st.matches.get(r.i(8, 0));
				if (m == null) {
					return GameServer.code(6);
				}
				JSONArray goals = new JSONArray();
				for (Store.Goal g : m.goals) {
					goals.put(new JSONObject().put("teamid", g.clubid).put("minute", "" + g.minute)
							.put("isown", "" + g.own).put("playername", g.scorer).put("assistname", g.assist));
				}
				return GameServer.ok(new JSONObject().put("goals", goals)
						.put("home_start_players", lineUp(st, m, m.homeStart)).put("home_nstart_players", lineUp(st, m, m.homeBench))
						.put("away_start_players", lineUp(st, m, m.awayStart)).put("away_nstart_players", lineUp(st, m, m.awayBench)));
			}
		});
	}

	private static JSONArray lineUp(Store st, Store.Match m, List<Integer> ids) throws Exception {
		JSONArray list = new JSONArray();
		for (int id : ids) {
			Store.Player p = st.players.get(id);
			Integer pts = p.points.get(m.round);
			list.put(new JSONObject().put("name", p.name).put("pos", p.pos).put("point", "" + (pts == null ? 0 : pts)));
		}
		return list;
	}

	/** Every round has begun: the season is settled, no slot is sold. */
	private static boolean seasonOver(Store st) {
		return st.rounds.isEmpty() || st.currentRound().start <= System.currentTimeMillis();
	}

	private static boolean has(List<Store.SquadPlayer> squad, int id) {
		for (Store.SquadPlayer sp : squad) {
			if (sp.playerid == id) {
				return true;
			}
		}
		return false;
	}

	private static int parse(String id) {
		try {
			return Integer.parseInt(id.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
