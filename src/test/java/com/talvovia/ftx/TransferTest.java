/*
 * Robolectric tests of the transfer screens, slot buying and the schedule screens, run against the
 * GameServer's Store. A transfer is planned in two matching rows: ArrList.mcplayers holds the
 * squad players to sell and ArrList.mrplayers the players to buy. The rows are filled either by
 * clicking through ZhuanHui and PlayerList or directly by plan(), and Zh reads them to preview the
 * bank and to submit. Checks then read the Store's user record, the server log and the screens.
 * Helpers pick squad and market players by position, club count and value so each server rule can
 * be made to refuse.
 */
package com.talvovia.ftx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talvovia.ftx.ui.PlayerItemZhActivity;
import com.talvovia.ftxserver.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Jobs 16-19: plan and submit transfers, buy a transfer slot, the rounds, one match. */
public class TransferTest extends AppTestBase {

	/** Job 16: sell one of the team through ZhuanHui, buy through the player list, see the bank, submit, see the new team. */
	@Test
	public void plannedTransferIsSubmittedAndTheTeamShowsIt() throws Exception {
		Store.User u = withTeam(loggedInUser(), "换人队");
		MenuActivity menu = menuWithTeam(u);
		click(menu, R.id.iv_zh);
		Zh zh = follow(menu, Zh.class, 5000);
		// The user starts with 2 transfer slots, and the squad must be loaded into
		// ArrList.cplayers before planning.
		assertTrue(waitFor(() -> "2".equals(text(zh, R.id.tv_zhcs)) && ArrList.cplayers.size() == 11, 5000));
		click(zh, R.id.iv_zh_button);
		assertEquals("可用转会次数1次", text(zh, R.id.tv_kyzh));

		Store.Player sold = cheapest(u, 3);
		ViewGroup zhLine = (ViewGroup) zh.findViewById(R.id.zh_line);
		// zh_item_mc on row 0 opens the team to choose that row's sale.
		zhLine.getChildAt(0).findViewById(R.id.zh_item_mc).performClick();
		ZhuanHui mine = follow(zh, ZhuanHui.class, 5000);
		rowNamed((ViewGroup) mine.findViewById(R.id.layout_zr), sold.name).findViewById(R.id.layout_pitem).performClick();
		PlayerItemZhActivity item = follow(mine, PlayerItemZhActivity.class, 5000);
		assertTrue(waitFor(() -> sold.name.equals(text(item, R.id.tv_name)), 5000));
		// iv_sub here puts the player into row 0's sale and returns to Zh.
		click(item, R.id.iv_sub);
		Zh zh2 = follow(item, Zh.class, 5000);
		View row = ((ViewGroup) zh2.findViewById(R.id.zh_line)).getChildAt(0);
		assertEquals(sold.name, ((TextView) row.findViewById(R.id.tv_name)).getText().toString());

		// zh_item_mr opens the market to choose row 0's purchase.
		row.findViewById(R.id.zh_item_mr).performClick();
		PlayerList list = follow(zh2, PlayerList.class, 5000);
		ListView lv = (ListView) list.findViewById(R.id.lv_playerlist);
		assertTrue(waitFor(() -> lv.getAdapter() != null, 5000));
		click(list, R.id.btn_poshw);
		assertTrue(waitFor(() -> lv.getAdapter().getCount() > 0 && "3".equals(((Map<?, ?>) lv.getAdapter().getItem(0)).get("pos")), 5000));
		// A listed defender dearer than the one sold, affordable, and not a fourth of his club.
		int at = affordableDefender(u, sold, lv.getAdapter());
		Store.Player bought = server.store.players.get(Integer.parseInt(((Map<?, ?>) lv.getAdapter().getItem(at)).get("playerid").toString()));
		lv.getAdapter().getView(at, null, lv).performClick();
		PlayerItem buy = follow(list, PlayerItem.class, 5000);
		assertTrue(waitFor(() -> bought.name.equals(text(buy, R.id.tv_name)), 5000));
		click(buy, R.id.iv_sub);
		Zh zh3 = follow(buy, Zh.class, 5000);
		View planned = ((ViewGroup) zh3.findViewById(R.id.zh_line)).getChildAt(0);
		assertEquals(bought.name, ((TextView) planned.findViewById(R.id.tv_name2)).getText().toString());
		// Expected bank to one decimal: bank 2.0, sold 4.5 and bought 5.3 give 1.2; the shown text
		// may round differently, hence the 0.11 tolerance.
		double bank = Math.round((u.bank + sold.val - bought.val) * 10) / 10.0;
		assertTrue(waitFor(() -> Math.abs(Double.parseDouble(text(zh3, R.id.tv_bank).replace("M", "")) - bank) < 0.11, 5000));

		click(zh3, R.id.iv_sub);
		MenuActivity back = follow(zh3, MenuActivity.class, 5000);
		// The server's bank after the submit equals the previewed one.
		assertEquals(bank, u.bank, 0.001);
		// One of the two slots is used.
		assertEquals(1, u.zhcs);
		assertTrue(squadHas(u, bought.id) && !squadHas(u, sold.id));
		// A successful submit empties both plan rows.
		assertTrue(ArrList.mcplayers.isEmpty() && ArrList.mrplayers.isEmpty());
		assertTrue(waitFor(() -> u.teamname.equals(text(back, R.id.tv_teamName)), 5000));
		click(back, R.id.iv_team);
		TeamManage team = follow(back, TeamManage.class, 5000);
		assertTrue(waitFor(() -> texts(team.getWindow().getDecorView()).contains(bought.name), 5000));
		assertFalse(texts(team.getWindow().getDecorView()).contains(sold.name));
	}

	/** Job 17: the slot's price, the confirmation, one more slot for less money; then too little money sends nothing. */
	@Test
	public void buyingASlotChargesTheMoney() throws Exception {
		Store.User u = withTeam(loggedInUser(), "买名额队");
		// 90 pays for one slot at the 50K shown, leaving 40.
		u.money = 90;
		MenuActivity menu = menuWithTeam(u);
		click(menu, R.id.iv_zh);
		Zh zh = follow(menu, Zh.class, 5000);
		assertTrue(waitFor(() -> "2".equals(text(zh, R.id.tv_zhcs)), 5000));
		click(zh, R.id.iv_zh_gmzhme);
		assertTrue(waitFor(() -> priceDialog(null) != null, 5000));
		Dialog dialog = priceDialog(null);
		assertEquals("您本次购买转会次数需要花费：50K", ((TextView) dialog.findViewById(R.id.tv_ts)).getText().toString());
		dialog.findViewById(R.id.btn_qd).performClick();
		assertTrue(waitFor(() -> "3".equals(text(zh, R.id.tv_zhcs)), 5000));
		assertEquals(40, u.money);
		assertEquals(3, u.zhcs);
		// The order recorded for a slot purchase has type 3.
		assertEquals(3, u.orders.get(0).type);

		// Requests sent so far, to show the refused purchase adds none.
		int sent = buyRequests(u);
		click(zh, R.id.iv_zh_gmzhme);
		// Waits for a new dialog, not the one confirmed above.
		assertTrue(waitFor(() -> priceDialog(dialog) != null, 5000));
		priceDialog(dialog).findViewById(R.id.btn_qd).performClick();
		assertEquals("您的财富不足，请先充值", toast());
		// A short pause, so any request sent would have time to reach the log before the count.
		waitFor(() -> false, 300);
		assertEquals(sent, buyRequests(u));
		assertEquals(40, u.money);
	}

	/** Job 18: the rounds open on the current one; previous and next walk them, and the ends say so. */
	@Test
	public void roundsWalkToBothEnds() throws Exception {
		loggedInUser();
		MenuActivity menu = startAtMenu();
		click(menu, R.id.iv_sc);
		ScheduleList rounds = follow(menu, ScheduleList.class, 5000);
		String current = "第" + server.store.currentRound().num + "轮";
		// The screen opens on the server's current round.
		assertTrue(waitFor(() -> current.equals(text(rounds, R.id.tv_nround)), 5000));
		ListView lv = (ListView) rounds.findViewById(R.id.lv_schedule);
		assertEquals(server.store.currentRound().matches.size(), lv.getAdapter().getCount());
		int last = server.store.rounds.size();
		// Steps forward one round at a time; rounds.size() is the number of the last round.
		for (int n = server.store.currentRound().num + 1; n <= last; n++) {
			String title = "第" + n + "轮";
			click(rounds, R.id.iv_next);
			assertTrue(waitFor(() -> title.equals(text(rounds, R.id.tv_nround)), 5000));
		}
		// One step past the last round only toasts.
		click(rounds, R.id.iv_next);
		assertEquals("已无下一轮", toast());
		for (int n = last - 1; n >= 1; n--) {
			String title = "第" + n + "轮";
			click(rounds, R.id.iv_up);
			assertTrue(waitFor(() -> title.equals(text(rounds, R.id.tv_nround)), 5000));
		}
		click(rounds, R.id.iv_up);
		assertEquals("已无上一轮", toast());
		// A schedule request with no reply shows the busy toast.
		noReplyFrom("ScheduleList.php", () -> {
			click(rounds, R.id.iv_next);
			assertTrue(waitFor(() -> "服务器繁忙，请稍后重试".equals(toast()), 5000));
		});
	}

	/** Job 19: a match not yet played only toasts; a played one shows its goals and both line-ups. */
	@Test
	public void playedMatchShowsGoalsAndBothLineUps() throws Exception {
		loggedInUser();
		MenuActivity menu = startAtMenu();
		click(menu, R.id.iv_sc);
		ScheduleList rounds = follow(menu, ScheduleList.class, 5000);
		ListView lv = (ListView) rounds.findViewById(R.id.lv_schedule);
		assertTrue(waitFor(() -> lv.getAdapter() != null, 5000));
		// The first match of the current round has not been played.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.layout_body).performClick();
		assertEquals("比赛尚未开始", toast());

		Store.Round played = server.store.lastRound();
		String title = "第" + played.num + "轮";
		// One step back from the current round must reach lastRound.
		click(rounds, R.id.iv_up);
		assertTrue(waitFor(() -> title.equals(text(rounds, R.id.tv_nround)), 5000));
		Store.Match most = played.matches.get(0);
		// The match with the most goals; on a tie the earlier one stays.
		for (Store.Match x : played.matches) {
			most = x.goals.size() > most.goals.size() ? x : most;
		}
		Store.Match m = most;
		// A match's list row is its index in the round's match list.
		int row = played.matches.indexOf(m);
		View shown = lv.getAdapter().getView(row, null, lv);
		assertEquals("已结束", ((TextView) shown.findViewById(R.id.tv_status)).getText().toString());
		shown.findViewById(R.id.layout_body).performClick();
		ScheduleItem match = follow(rounds, ScheduleItem.class, 5000);
		assertEquals(m.homeGoals + ":" + m.awayGoals, text(match, R.id.tv_point));
		ViewGroup goals = (ViewGroup) match.findViewById(R.id.layout_goals);
		assertTrue(waitFor(() -> goals.getChildCount() == m.goals.size(), 5000));
		assertTrue(texts(goals).contains(m.goals.get(0).scorer + (m.goals.get(0).own ? "(乌)" : "")));
		// Each starter fills three text views (position, name, points), so the first three per
		// starter are compared.
		assertEquals(names(m, m.homeStart), texts(match.findViewById(R.id.layout_sf)).subList(0, m.homeStart.size() * 3));
		assertEquals(m.homeBench.size(), ((ViewGroup) match.findViewById(R.id.layout_tb)).getChildCount());
		// btn_right switches the line-up to the away side.
		click(match, R.id.btn_right);
		assertEquals(names(m, m.awayStart), texts(match.findViewById(R.id.layout_sf)).subList(0, m.awayStart.size() * 3));
		assertEquals(m.awayBench.size(), ((ViewGroup) match.findViewById(R.id.layout_tb)).getChildCount());
	}

	/** The rules a submit rests on: over the bank, a fourth player of one club, no goalkeeper, no slot left; the team stays. */
	@Test
	public void refusedTransfersKeepTheTeam() throws Exception {
		Store.User u = withTeam(loggedInUser(), "规则队");
		Zh zh = Robolectric.buildActivity(Zh.class).setup().get();
		// Two plan rows exist once the squad has loaded.
		assertTrue(waitFor(() -> ArrList.cplayers.size() == 11 && ArrList.mcplayers.size() == 2, 5000));
		// Copies of squad and bank, compared after all four refusals.
		List<Store.SquadPlayer> team = new ArrayList<Store.SquadPlayer>(u.squad);
		double bank = u.bank;

		Store.Player sold = cheapest(u, 3);
		Store.Player dear = null;
		for (Store.Player p : server.store.players.values()) {
			// The dearest defender of a club the squad has none of, so the club rule cannot refuse
			// him.
			if (p.pos == 3 && clubCount(u, p.clubid) == 0 && (dear == null || p.val > dear.val)) {
				dear = p;
			}
		}
		plan(0, sold, dear);
		// The bank is set 0.1 short of the price difference between the two.
		u.bank = dear.val - sold.val - 0.1;
		click(zh, R.id.iv_sub);
		assertTrue(waitFor(() -> "队伍余额不足".equals(toast()), 5000));

		u.bank = bank;
		Store.Player[] two = fourthOfAClub(u);
		plan(0, two[0], two[1]);
		plan(1, two[2], two[3]);
		click(zh, R.id.iv_sub);
		assertTrue(waitFor(() -> "同一俱乐部已超过三人".equals(toast()), 5000));

		// Clears row 1's sale; row 0 then sells the keeper for a defender, leaving no keeper.
		ArrList.mcplayers.set(1, null);
		plan(0, cheapest(u, 4), dear);
		click(zh, R.id.iv_sub);
		assertTrue(waitFor(() -> "队伍阵容不符合要求".equals(toast()), 5000));

		// No slots left, with a plan the other rules would pass.
		u.zhcs = 0;
		plan(0, sold, dear);
		click(zh, R.id.iv_sub);
		assertTrue(waitFor(() -> "您已用尽转会名额".equals(toast()), 5000));
		// The squad list equals the copy and the bank is as before.
		assertEquals(team, u.squad);
		assertEquals(bank, u.bank, 0.001);
	}

	/** The bank preview takes half a sold player's rise as a fee and nothing for one whose value stayed; offline, submit ends its wait. */
	@Test
	public void bankPreviewFeesAndAnOfflineSubmit() throws Exception {
		Store.User u = withTeam(loggedInUser(), "预览队");
		Store.Player rose = cheapest(u, 3), kept = cheapest(u, 4);
		// The server thread reads the Store, so the changes are made under its lock.
		synchronized (server.store) {
			rose.val += 1;
			u.bank = 10;
		}
		Robolectric.buildActivity(Zh.class).setup();
		assertTrue(waitFor(() -> ArrList.cplayers.size() == 11 && ArrList.mcplayers.size() == 2, 5000));
		for (Map<String, String> p : ArrList.cplayers) {
			if (p.get("playerid").equals("" + rose.id)) {
				ArrList.mcplayers.set(0, p);
			} else if (p.get("playerid").equals("" + kept.id)) {
				ArrList.mcplayers.set(1, p);
			}
		}
		// Back from choosing the sales, as the app opens it again.
		Zh zh = Robolectric.buildActivity(Zh.class).setup().get();
		// Worked case: rose was 4.0 and is now 5.0, kept is 4.5: 10 − 0.5 + 5.0 + 4.5 = 19.0, the
		// 0.5 being half of the rise of 1; kept's value did not change, so no fee.
		double bank = 10 - 0.5 + rose.val + kept.val;
		assertTrue(waitFor(() -> Math.abs(Double.parseDouble(text(zh, R.id.tv_bank).replace("M", "")) - bank) < 0.11, 5000));

		// Removes the active network before the submit.
		shadowOf((ConnectivityManager) zh.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(zh, R.id.iv_sub);
		assertEquals("请检查您的网络", toast());
		// The waiting dialog is not left showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** The menu once UserTeam.php has told it the user's team. */
	private MenuActivity menuWithTeam(Store.User u) throws Exception {
		MenuActivity menu = startAtMenu();
		assertTrue(waitFor(() -> u.teamname.equals(text(menu, R.id.tv_teamName)), 5000));
		return menu;
	}

	/** The showing slot-price dialog other than `old`, or null. */
	private static Dialog priceDialog(Dialog old) {
		Dialog d = ShadowDialog.getLatestDialog();
		// tv_ts marks the slot-price dialog.
		return d != null && d != old && d.isShowing() && d.findViewById(R.id.tv_ts) != null ? d : null;
	}

	/** Puts a planned sale and purchase on a row, as ZhuanHui and PlayerList leave them. */
	private static void plan(int row, Store.Player out, Store.Player in) {
		// The sale row takes the app's own map from cplayers; the purchase map holds only
		// playerid.
		for (Map<String, String> p : ArrList.cplayers) {
			if (p.get("playerid").equals("" + out.id)) {
				ArrList.mcplayers.set(row, p);
			}
		}
		Map<String, String> buy = new HashMap<String, String>();
		buy.put("playerid", "" + in.id);
		ArrList.mrplayers.set(row, buy);
	}

	/** The squad's cheapest player of a position. */
	private Store.Player cheapest(Store.User u, int pos) {
		// Null when the squad has no one at that position.
		Store.Player best = null;
		for (Store.SquadPlayer sp : u.squad) {
			Store.Player p = server.store.players.get(sp.playerid);
			if (p.pos == pos && (best == null || p.val < best.val)) {
				best = p;
			}
		}
		return best;
	}

	/** A listed defender the team can afford in place of `sold` without a fourth of his club. */
	private int affordableDefender(Store.User u, Store.Player sold, ListAdapter a) {
		for (int i = 0; i < a.getCount(); i++) {
			Store.Player p = server.store.players.get(Integer.parseInt(((Map<?, ?>) a.getItem(i)).get("playerid").toString()));
			// Club count after the sale: selling a player of the same club frees one place.
			int club = clubCount(u, p.clubid) - (p.clubid == sold.clubid ? 1 : 0);
			// Dearer than the sold player, and costing at most the bank plus the sale.
			if (p.pos == 3 && !squadHas(u, p.id) && club < 3 && p.val > sold.val && p.val <= u.bank + sold.val) {
				return i;
			}
		}
		throw new AssertionError("no affordable defender listed");
	}

	/** Two sales and purchases (out, in, out, in) that bring a club the squad has two of to four. */
	private Store.Player[] fourthOfAClub(Store.User u) {
		for (Store.Player in1 : server.store.players.values()) {
			for (Store.Player in2 : server.store.players.values()) {
				// Each pair of one club is tried once (in1.id < in2.id); the club must have two in
				// the squad and neither player may be in it.
				if (in1.id >= in2.id || in1.clubid != in2.clubid || clubCount(u, in1.clubid) != 2 || squadHas(u, in1.id) || squadHas(u, in2.id)) {
					continue;
				}
				Store.Player out1 = null, out2 = null;
				for (Store.SquadPlayer sp : u.squad) {
					Store.Player p = server.store.players.get(sp.playerid);
					// Sales come only from other clubs, so the club's count goes from 2 to 4.
					if (p.clubid == in1.clubid) {
						continue;
					}
					// When both buys share a position, out2 becomes the next such player after
					// out1.
					if (out1 == null && p.pos == in1.pos) {
						out1 = p;
					} else if (out2 == null && p.pos == in2.pos) {
						out2 = p;
					}
				}
				if (out1 != null && out2 != null) {
					return new Store.Player[] { out1, in1, out2, in2 };
				}
			}
		}
		throw new AssertionError("no club to bring to four");
	}

	private int clubCount(Store.User u, int club) {
		int n = 0;
		for (Store.SquadPlayer sp : u.squad) {
			n += server.store.players.get(sp.playerid).clubid == club ? 1 : 0;
		}
		return n;
	}

	private static boolean squadHas(Store.User u, int id) {
		for (Store.SquadPlayer sp : u.squad) {
			if (sp.playerid == id) {
				return true;
			}
		}
		return false;
	}

	private static View rowNamed(ViewGroup rows, String name) {
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (texts(rows.getChildAt(i)).contains(name)) {
				return rows.getChildAt(i);
			}
		}
		throw new AssertionError("no row for " + name);
	}

	/** The rows a line-up draws: position, name and points of each player. */
	private List<String> names(Store.Match m, List<Integer> ids) {
		List<String> out = new ArrayList<String>();
		// Indexed by position; index 0 and index 4 both hold the keeper label.
		String[] label = { "门将", "前锋", "前卫", "后卫", "门将" };
		for (int id : ids) {
			Store.Player p = server.store.players.get(id);
			// With no points for that round, pts is null and the row expects "null".
			Integer pts = p.points.get(m.round);
			out.add(label[p.pos]);
			out.add(p.name);
			out.add("" + pts);
		}
		return out;
	}

	private int buyRequests(Store.User u) {
		int n = 0;
		for (String line : server.log()) {
			// Counts BuyZhcs.php lines carrying this user's id between asterisks.
			n += line.contains("BuyZhcs.php") && line.contains("*" + u.id + "*") ? 1 : 0;
		}
		return n;
	}
}
