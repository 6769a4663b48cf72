/*
 * The game server stand-in's state, in memory: the league (clubs, players, rounds and fixtures,
 * help entries, system leagues) read from stubs/server/data, and the users, teams, leagues,
 * messages and records that the app's requests create. Played matches get their result and
 * scorers from a fixed seed, so every run sees the same league.
 */
package com.talvovia.ftxserver;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class Store {
	public static final long DAY = 24L * 3600 * 1000;

	public static class Club {
		public int id;
		public String name;
	}

	public static class Player {
		public int id, pos, clubid, status;
		public String name;
		public double val;
		/** Points by round number. */
		public Map<Integer, Integer> points = new HashMap<Integer, Integer>();
		/** Value after each played round. */
		public List<Double> valHistory = new ArrayList<Double>();

		public int total() {
			int t = 0;
			for (int p : points.values()) {
				t += p;
			}
			return t;
		}
	}

	public static class Goal {
		public int clubid, minute;
		public boolean own;
		public String scorer, assist;
	}

	public static class Match {
		public int id, round, home, away;
		public long kickoff;
		public boolean played;
		public int homeGoals, awayGoals;
		public List<Goal> goals = new ArrayList<Goal>();
		/** Line-ups: starters and substitutes of each side (player ids). */
		public List<Integer> homeStart = new ArrayList<Integer>(), homeBench = new ArrayList<Integer>(),
				awayStart = new ArrayList<Integer>(), awayBench = new ArrayList<Integer>();
	}

	public static class Round {
		public int id, num;
		public long start;
		public List<Match> matches = new ArrayList<Match>();
	}

	public static class SquadPlayer {
		public int playerid;
		/** Purchase value. */
		public double oldval;
		public boolean captain;
	}

	public static class Message {
		public int id;
		public String title, text, cardkey = "1";
		public boolean unread = true;
		public long time;
	}

	public static class Order {
		public String changemoney;
		public int type;
		public long time;
	}

	public static class User {
		public int id;
		public String phone = "", password = "", nickname = "", openid = "", device = "";
		public String teamname = "";
		public int logoid = 1, money = 1000, zhcs = 2, tzhcs = 0;
		public double bank = 100;
		public List<SquadPlayer> squad = new ArrayList<SquadPlayer>();
		public Set<Integer> shortlist = new LinkedHashSet<Integer>();
		public Set<Integer> friends = new LinkedHashSet<Integer>();
		public Set<Integer> tickets = new LinkedHashSet<Integer>();
		public String addrPhone = "", addrName = "", address = "";
		public List<Message> messages = new ArrayList<Message>();
		public List<Order> orders = new ArrayList<Order>();
		public List<String> feedback = new ArrayList<String>();
		/** The first round whose points count for this team: the round open when it was made. */
		public int since;
	}

	public static class League {
		public int id, kind, creator, rid;
		public String name, reward = "";
		public Set<Integer> members = new LinkedHashSet<Integer>();
		/** Applications: user id to reason, and their state (1 pending, 2 approved, 3 rejected). */
		public Map<Integer, String> reasons = new LinkedHashMap<Integer, String>();
		public Map<Integer, Integer> reqstatus = new LinkedHashMap<Integer, Integer>();
		public Map<Integer, Long> reqtime = new LinkedHashMap<Integer, Long>();
	}

	public final GameServer server;
	public final long started = System.currentTimeMillis();
	public final Map<Integer, Club> clubs = new LinkedHashMap<Integer, Club>();
	public final Map<Integer, Player> players = new LinkedHashMap<Integer, Player>();
	public final List<Round> rounds = new ArrayList<Round>();
	public final Map<Integer, Match> matches = new LinkedHashMap<Integer, Match>();
	public final List<String[]> rules = new ArrayList<String[]>();
	public final Map<Integer, League> leagues = new LinkedHashMap<Integer, League>();
	public final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	/** The last SMS code sent to each phone. */
	public final Map<String, String> smsCodes = new HashMap<String, String>();
	/** Settings: the latest app version Update.php offers (the app's own versionCode is 1). */
	public int latestVersion = 1;
	/** Settings: the version of the splash ad image. */
	public int adVersion = 1;
	private int nextUser = 10001, nextLeague = 100, nextMessage = 1;
	private final Random codes = new Random();

	Store(GameServer server) {
		this.server = server;
		for (String[] c : read("clubs.txt")) {
			Club club = new Club();
			club.id = Integer.parseInt(c[0]);
			club.name = c[1];
			clubs.put(club.id, club);
		}
		for (String[] p : read("players.txt")) {
			Player pl = new Player();
			pl.id = Integer.parseInt(p[0]);
			pl.name = p[1];
			pl.pos = Integer.parseInt(p[2]);
			pl.clubid = Integer.parseInt(p[3]);
			pl.val = Double.parseDouble(p[4]);
			pl.status = Integer.parseInt(p[5]);
			players.put(pl.id, pl);
		}
		for (String[] r : read("rules.txt")) {
			rules.add(r);
		}
		for (String[] e : read("events.txt")) {
			League l = new League();
			l.id = Integer.parseInt(e[0]);
			l.kind = Integer.parseInt(e[1]);
			l.name = e[2];
			l.reward = e[3];
			leagues.put(l.id, l);
		}
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(started);
		day.set(Calendar.HOUR_OF_DAY, 19);
		day.set(Calendar.MINUTE, 30);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		Random seed = new Random(2015);
		int matchId = 1;
		for (String[] r : read("rounds.txt")) {
			Round round = new Round();
			round.num = Integer.parseInt(r[0]);
			round.id = round.num;
			round.start = day.getTimeInMillis() + Integer.parseInt(r[1]) * DAY;
			int k = 0;
			for (String pair : r[2].split(",")) {
				Match m = new Match();
				m.id = matchId++;
				m.round = round.num;
				m.home = Integer.parseInt(pair.split(":")[0]);
				m.away = Integer.parseInt(pair.split(":")[1]);
				// Two matches a day over the round's first four days.
				m.kickoff = round.start + (k / 2) * DAY + (k % 2) * 2 * 3600 * 1000L;
				m.played = m.kickoff + 2 * 3600 * 1000L < started;
				k++;
				round.matches.add(m);
				matches.put(m.id, m);
				if (m.played) {
					play(m, seed);
				}
			}
			rounds.add(round);
		}
		for (Player p : players.values()) {
			double v = p.val;
			for (Round round : rounds) {
				if (p.points.containsKey(round.num)) {
					v = Math.max(4.0, Math.round((v + (p.points.get(round.num) - 3) * 0.1) * 10) / 10.0);
					p.valHistory.add(v);
				}
			}
			p.val = v;
		}
	}

	/** Plays a match from the seed: line-ups, goals and the players' points. */
	private void play(Match m, Random seed) {
		m.played = true;
		lineUp(m.home, m.homeStart, m.homeBench);
		lineUp(m.away, m.awayStart, m.awayBench);
		m.homeGoals = seed.nextInt(4);
		m.awayGoals = seed.nextInt(3);
		for (int g = 0; g < m.homeGoals + m.awayGoals; g++) {
			boolean home = g < m.homeGoals;
			List<Integer> side = home ? m.homeStart : m.awayStart;
			Goal goal = new Goal();
			goal.clubid = home ? m.home : m.away;
			goal.minute = 1 + seed.nextInt(90);
			goal.own = seed.nextInt(12) == 0;
			List<Integer> from = goal.own ? (home ? m.awayStart : m.homeStart) : side;
			Player scorer = players.get(from.get(1 + seed.nextInt(from.size() - 1)));
			goal.scorer = scorer.name;
			Player assist = players.get(side.get(1 + seed.nextInt(side.size() - 1)));
			goal.assist = goal.own || assist == scorer || seed.nextBoolean() ? "" : assist.name;
			m.goals.add(goal);
			if (!goal.own) {
				add(scorer, m.round, scorer.pos == 1 ? 4 : scorer.pos == 2 ? 5 : 6);
			}
			if (!goal.assist.isEmpty()) {
				add(assist, m.round, 3);
			}
		}
		java.util.Collections.sort(m.goals, (a, b) -> a.minute - b.minute);
		for (int side = 0; side < 2; side++) {
			List<Integer> start = side == 0 ? m.homeStart : m.awayStart;
			int against = side == 0 ? m.awayGoals : m.homeGoals;
			int scored = side == 0 ? m.homeGoals : m.awayGoals;
			for (int id : start) {
				Player p = players.get(id);
				int pts = 2 + (scored > against ? 1 : 0);
				if (against == 0 && p.pos >= 3) {
					pts += 4;
				}
				add(p, m.round, pts);
			}
			for (int id : side == 0 ? m.homeBench : m.awayBench) {
				add(players.get(id), m.round, 1);
			}
		}
	}

	/** A club's line-up: one goalkeeper, four defenders, four midfielders, two forwards; the rest sit. */
	private void lineUp(int club, List<Integer> start, List<Integer> bench) {
		int[] want = { 0, 2, 4, 4, 1 };
		for (Player p : players.values()) {
			if (p.clubid != club) {
				continue;
			}
			if (want[p.pos] > 0 && p.status != 1 && p.status != 2) {
				want[p.pos]--;
				start.add(p.id);
			} else {
				bench.add(p.id);
			}
		}
		// The goalkeeper first, then the outfield players.
		java.util.Collections.sort(start, (a, b) -> players.get(b).pos - players.get(a).pos);
	}

	private void add(Player p, int round, int pts) {
		Integer had = p.points.get(round);
		p.points.put(round, (had == null ? 0 : had) + pts);
	}

	private List<String[]> read(String file) {
		List<String[]> rows = new ArrayList<String[]>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				Store.class.getResourceAsStream("/serverdata/" + file), StandardCharsets.UTF_8))) {
			String line;
			while ((line = in.readLine()) != null) {
				if (!line.isEmpty() && !line.startsWith("#")) {
					rows.add(line.split("\\|", -1));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot read server data " + file, e);
		}
		return rows;
	}

	// ---- rounds and the transfer window ----

	/** The round now open for transfers: the first one not yet started. */
	public synchronized Round currentRound() {
		long now = System.currentTimeMillis();
		for (Round r : rounds) {
			if (r.start > now) {
				return r;
			}
		}
		return rounds.get(rounds.size() - 1);
	}

	/** The last round whose matches have started, or null. */
	public synchronized Round lastRound() {
		Round last = null;
		for (Round r : rounds) {
			if (r.start <= System.currentTimeMillis()) {
				last = r;
			}
		}
		return last;
	}

	/** The transfer window: it opened a day after the last round began and closes an hour before the current one. */
	public long windowStart() {
		Round last = lastRound();
		return last == null ? started - DAY : last.start + DAY;
	}

	public long windowEnd() {
		return currentRound().start - 3600 * 1000L;
	}

	/** The next window opens a day after the current round begins. */
	public long nextWindow() {
		return currentRound().start + DAY;
	}

	public boolean windowOpen() {
		long now = System.currentTimeMillis();
		return now >= windowStart() && now <= windowEnd();
	}

	public static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	// ---- users ----

	public synchronized User user(int id) {
		return users.get(id);
	}

	public synchronized User userByPhone(String phone) {
		for (User u : users.values()) {
			if (u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	public synchronized User newUser() {
		User u = new User();
		u.id = nextUser++;
		users.put(u.id, u);
		return u;
	}

	public synchronized int newLeagueId() {
		return nextLeague++;
	}

	/** A new user's messages: one says hello, one carries a redeem code (which PointCard.php refuses, as every code); returns that one. */
	public synchronized Message welcome(User u) {
		message(u, "欢迎加入", "欢迎来到联赛！先在“我的球队”中组建你的11人阵容。");
		Message gift = message(u, "新手礼包", "送你一个兑换码，在兑换中心输入即可兑换。");
		gift.cardkey = "GIFT" + u.id;
		return gift;
	}

	public synchronized Message message(User u, String title, String text) {
		Message m = new Message();
		m.id = nextMessage++;
		m.title = title;
		m.text = text;
		m.time = System.currentTimeMillis();
		u.messages.add(m);
		return m;
	}

	public synchronized void order(User u, String changemoney, int type) {
		Order o = new Order();
		o.changemoney = changemoney;
		o.type = type;
		o.time = System.currentTimeMillis();
		u.orders.add(o);
	}

	/** Sends an SMS: the stand-in writes it to its log and keeps the code for the phone. */
	public synchronized String sms(String phone, String text) {
		String code = String.format("%06d", codes.nextInt(1000000));
		smsCodes.put(phone, code);
		server.log("SMS to " + phone + ": " + text.replace("{code}", code));
		return code;
	}

	/** Makes u's team from the given players, each bought at today's value; the bank pays. */
	public synchronized void createTeam(User u, String name, List<Integer> ids) {
		u.teamname = name;
		u.squad.clear();
		for (int id : ids) {
			SquadPlayer sp = new SquadPlayer();
			sp.playerid = id;
			sp.oldval = players.get(id).val;
			u.squad.add(sp);
			u.bank = Math.round((u.bank - sp.oldval) * 10) / 10.0;
		}
		u.since = currentRound().num;
	}

	/** The team's value: its players at today's values. */
	public synchronized double teamValue(User u) {
		double v = 0;
		for (SquadPlayer s : u.squad) {
			v += players.get(s.playerid).val;
		}
		return Math.round(v * 10) / 10.0;
	}

	/** A team's points over its played rounds. */
	public synchronized int totalPoints(User u) {
		int t = 0;
		Round last = lastRound();
		for (int r = u.since; last != null && r <= last.num; r++) {
			t += points(u, r);
		}
		return t;
	}

	/** The team's points in the last round, when that round counts for it. */
	public synchronized int roundPoints(User u) {
		Round last = lastRound();
		return last == null || last.num < u.since ? 0 : points(u, last.num);
	}

	/** 1-based rank among the users with a team by the given points (0 without a team). */
	public synchronized int rank(User u, boolean total) {
		if (u.squad.isEmpty()) {
			return 0;
		}
		int mine = total ? totalPoints(u) : roundPoints(u), rank = 1;
		for (User o : users.values()) {
			if (!o.squad.isEmpty() && (total ? totalPoints(o) : roundPoints(o)) > mine) {
				rank++;
			}
		}
		return rank;
	}

	/** A user's points in a round: the squad's points, the captain's twice. */
	public synchronized int points(User u, int round) {
		int t = 0;
		for (SquadPlayer s : u.squad) {
			Integer p = players.get(s.playerid).points.get(round);
			t += (p == null ? 0 : p) * (s.captain ? 2 : 1);
		}
		return t;
	}
}
