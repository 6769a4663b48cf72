/*
 * Robolectric tests of team building, the own-team screen and the player market. They drive the
 * app's activities by clicks and check both what the screens show and what the GameServer's Store
 * then holds. The app keeps picked players, bank and user name in ArrList's static fields; tests
 * fill these directly to skip screens, and the helpers read them to find free picks. Network
 * answers arrive on other threads, so each check on loaded content goes through waitFor with a
 * time limit. Helpers at the end open screens, choose Store players by position, value and club,
 * and read list rows as maps of strings.
 */
package com.talvovia.ftx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvovia.ftx.ui.ShortListActivity;
import com.talvovia.ftxserver.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

/** Jobs 9-15: create a team, the own team, the captain, sharing, the player market, one player, the shortlist. */
public class TeamTest extends AppTestBase {

	@Test
	public void job09_createTeamByOneClickASwapAndAName() throws Exception {
		// The Store.User returned is the object the server updates, as the asserts on its fields
		// after each action show.
		Store.User u = loggedInUser();
		MenuActivity menu = menuOf(u);
		click(menu, R.id.iv_team);
		TeamCreate create = follow(menu, TeamCreate.class, 5000);
		// btn_left fills the team in one click; the players arrive over the network, hence the
		// wait.
		click(create, R.id.btn_left);
		assertTrue(waitFor(() -> ArrList.cplayers.size() == 11, 5000));
		ViewGroup roster = create.findViewById(R.id.layout_zr);
		assertEquals(11, roster.getChildCount());
		// Swap the first defender of the roster (after the goalkeeper) for another one from the market,
		// of a club the team holds fewer than three of.
		roster.getChildAt(1).findViewById(R.id.layout_pitem).performClick();
		PlayerItem out = loaded(follow(create, PlayerItem.class, 3000));
		String outId = out.getIntent().getStringExtra("playerid");
		// On a player already in the team, iv_sub takes him out and goes back to TeamCreate.
		click(out, R.id.iv_sub);
		create = follow(out, TeamCreate.class, 3000);
		assertEquals(10, ArrList.cplayers.size());
		click(create, R.id.btn_right);
		PlayerList market = follow(create, PlayerList.class, 3000);
		// btn_poshw filters the market to defenders; the wait ends once the first row carries pos
		// "3".
		click(market, R.id.btn_poshw);
		ListView lv = market.findViewById(R.id.lv_playerlist);
		assertTrue(waitFor(() -> rows(lv) > 0 && item(lv, 0).get("pos").equals("3"), 5000));
		// Money still free: the app's bank less the value of the ten remaining picks; the new
		// player must fit inside it.
		float left = ArrList.bank - market.mfu.getPlayersValue(ArrList.cplayers);
		int in = -1;
		// The loop stops at the first row that passes; if none passes, in stays -1 and item(lv,
		// -1) fails the test.
		for (int i = 0; i < rows(lv) && in < 0; i++) {
			String id = item(lv, i).get("playerid");
			String club = item(lv, i).get("clubid");
			// A club with three players already in the team is skipped, since a fourth would be
			// refused.
			boolean full = ArrList.cplayers.stream().filter(m -> club.equals(m.get("clubid"))).count() >= 3;
			if (!id.equals(outId) && !chosen(id) && !full && Float.parseFloat(item(lv, i).get("val")) <= left) {
				in = i;
			}
		}
		String inId = item(lv, in).get("playerid");
		// getView builds a fresh row, and clicking it opens that player as a tap in the list
		// would.
		lv.getAdapter().getView(in, null, lv).performClick();
		PlayerItem buy = loaded(follow(market, PlayerItem.class, 3000));
		click(buy, R.id.iv_sub);
		create = follow(buy, TeamCreate.class, 3000);
		assertEquals(11, ((ViewGroup) create.findViewById(R.id.layout_zr)).getChildCount());
		((EditText) create.findViewById(R.id.et_tname)).setText("蓝色闪电");
		click(create, R.id.iv_sub);
		TeamManage manage = follow(create, TeamManage.class, 5000);
		assertTrue(waitFor(() -> ((ViewGroup) manage.findViewById(R.id.layout_zr)).getChildCount() == 11, 5000));
		assertEquals("蓝色闪电", text(manage, R.id.tv_teamName));
		assertEquals("蓝色闪电", u.teamname);
		List<Integer> ids = new ArrayList<Integer>();
		double cost = 0;
		for (Store.SquadPlayer sp : u.squad) {
			ids.add(sp.playerid);
			cost += sp.oldval;
		}
		assertTrue(ids.contains(Integer.valueOf(inId)) && !ids.contains(Integer.valueOf(outId)));
		// The expected bank is 100 less the oldval of each squad player; squad values summing to
		// 97.4 leave 2.6.
		assertEquals(100 - cost, u.bank, 0.01);
		// The (float) cast makes the expected text match the float form the screen prints, such as
		// "2.6M" rather than a long double.
		assertEquals((float) u.bank + "M", text(manage, R.id.tv_bank));
	}

	@Test
	public void pickRefusesOverThePositionCapsAndTheBank() throws Exception {
		Store.User u = loggedInUser();
		// Indexed by position number: no position-0 players, three each of positions 1, 2 and 3,
		// and one keeper (4), ten in all.
		List<Store.Player> ten = cheapest(new int[] { 0, 3, 3, 3, 1 });
		for (Store.Player p : ten) {
			ArrList.cplayers.add(pick(p));
		}
		float spent = 0;
		for (Store.Player p : ten) {
			spent += (float) p.val;
		}
		// Leaves exactly 5 to spend on the eleventh player.
		ArrList.bank = spent + 5;
		// keeper is any keeper outside the ten; dear is the dearest defender outside them; cheap
		// is the dearest defender outside them worth at most 5.
		Store.Player keeper = other(4, ten, 99), dear = other(3, ten, 99), cheap = other(3, ten, 5);
		assertTrue(dear.val > 5);
		click(playerItem("cteam", keeper.id), R.id.iv_sub);
		// The keeper is refused on position, since the ten already hold one.
		assertEquals("您已选择过门将", toast());
		click(playerItem("cteam", dear.id), R.id.iv_sub);
		assertEquals("您的银行余额不足", toast());
		// Neither refusal added a player.
		assertEquals(10, ArrList.cplayers.size());
		PlayerItem buy = playerItem("cteam", cheap.id);
		click(buy, R.id.iv_sub);
		TeamCreate create = follow(buy, TeamCreate.class, 3000);
		assertEquals(11, ArrList.cplayers.size());
		// The stand-in keeps its own bank: one a little lower than the app's refuses the team.
		u.bank = spent + cheap.val - 1;
		((EditText) create.findViewById(R.id.et_tname)).setText("省钱队");
		// The same bank toast was shown above, so the count of toasts, not the text, tells a new
		// one apart.
		int toasts = ShadowToast.shownToastCount();
		click(create, R.id.iv_sub);
		assertTrue(waitFor(() -> ShadowToast.shownToastCount() > toasts, 5000));
		assertEquals("您的银行余额不足", toast());
		// The refused submit leaves the server squad empty.
		assertTrue(u.squad.isEmpty());
	}

	@Test
	public void submitNeedsElevenPlayersAValidNameAndAtMostThreeOfAClub() throws Exception {
		Store.User u = loggedInUser();
		ArrList.bank = 100;
		// Two forwards, four midfielders, four defenders and one keeper; ten go in now and the
		// eleventh after the count check.
		List<Store.Player> eleven = cheapest(new int[] { 0, 2, 4, 4, 1 });
		for (Store.Player p : eleven.subList(0, 10)) {
			ArrList.cplayers.add(pick(p));
		}
		// Built directly, without the menu, since the picks are already in ArrList.
		TeamCreate create = Robolectric.buildActivity(TeamCreate.class).setup().get();
		EditText name = create.findViewById(R.id.et_tname);
		name.setText("闪电队");
		click(create, R.id.iv_sub);
		assertEquals("您必须选择满11名球员", toast());
		ArrList.cplayers.add(pick(eleven.get(10)));
		name.setText("a");
		click(create, R.id.iv_sub);
		// Refused in the app at once, with no wait, unlike the name below, which the server
		// refuses.
		assertEquals("球队名称不符合要求", toast());
		name.setText("官方球队");
		click(create, R.id.iv_sub);
		assertTrue(waitFor(() -> "队伍名称格式不允许包含敏感词".equals(toast()), 5000));
		assertTrue(u.squad.isEmpty());
		// Exactly one CreateTeam.php line with this user's fields is logged: the one for the
		// refused name.
		assertEquals(1, server.log().stream().filter(l -> l.contains("CreateTeam.php") && l.contains("*" + u.id + "*1*")).count());

		// Four midfielders of one club: the stand-in refuses the line-up.
		ArrList.cplayers.removeIf(m -> "2".equals(m.get("pos")));
		// Refills the seven left with midfielders of the club of eleven.get(0), the cheapest pick,
		// stopping at eleven players.
		for (Store.Player p : server.store.players.values()) {
			if (p.pos == 2 && p.clubid == eleven.get(0).clubid && ArrList.cplayers.size() < 11) {
				ArrList.cplayers.add(pick(p));
			}
		}
		// The name is valid again, so only the line-up can be refused.
		name.setText("闪电队");
		click(create, R.id.iv_sub);
		assertTrue(waitFor(() -> "队伍阵容不符合要求".equals(toast()), 5000));
		assertTrue(u.squad.isEmpty());
	}

	@Test
	public void hardwareBackOnTeamCreateClosesTheScreensBehindLikeItsBackButton() throws Exception {
		loggedInUser();
		Intent fromCreate = new Intent(RuntimeEnvironment.getApplication(), PlayerList.class).putExtra("from", "cteam");
		PlayerList market = Robolectric.buildActivity(PlayerList.class, fromCreate).setup().get();
		TeamCreate create = Robolectric.buildActivity(TeamCreate.class).setup().get();
		// Only the key-down event is dispatched.
		create.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(create.isFinishing());
		// The PlayerList opened from "cteam" must close too.
		assertTrue(market.isFinishing());
	}

	@Test
	public void job10_ownTeamShowsHeaderPitchRosterPromptRulesAndCountdown() throws Exception {
		// withTeam gives the user a named squad on the server before the app opens it.
		Store.User u = withTeam(loggedInUser(), "红色风暴");
		TeamManage manage = ownTeam(u);
		assertEquals("红色风暴", text(manage, R.id.tv_teamName));
		assertEquals(u.nickname, text(manage, R.id.tv_name));
		assertEquals((float) u.bank + "M", text(manage, R.id.tv_bank));
		// The shown value has its "M" stripped and is compared as a number, to 0.01.
		assertEquals(server.store.teamValue(u), Double.parseDouble(text(manage, R.id.tv_teammoney).replace("M", "")), 0.01);
		// Pitch rows: one keeper, four defenders, four midfielders, two forwards.
		assertEquals(1, ((ViewGroup) manage.findViewById(R.id.layout_mj)).getChildCount());
		assertEquals(4, ((ViewGroup) manage.findViewById(R.id.layout_hw)).getChildCount());
		assertEquals(4, ((ViewGroup) manage.findViewById(R.id.layout_qw)).getChildCount());
		assertEquals(2, ((ViewGroup) manage.findViewById(R.id.layout_qf)).getChildCount());
		View first = ((ViewGroup) manage.findViewById(R.id.layout_zr)).getChildAt(0);
		Store.Player keeper = null;
		// Keeps the squad's position-4 player; the roster's first row must show him.
		for (Store.SquadPlayer sp : u.squad) {
			keeper = server.store.players.get(sp.playerid).pos == 4 ? server.store.players.get(sp.playerid) : keeper;
		}
		assertEquals(keeper.name, text(first, R.id.tv_name));
		assertEquals("门将", text(first, R.id.tv_pos));
		// The captain prompt: a toast from the squad, and the dialog once both answers are in.
		assertTrue(ShadowToast.showedToast("您尚未标记队长，请尽快标记"));
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(prompt);
		assertEquals("请标记队长", shadowOf(prompt).getTitle().toString());
		click(manage, R.id.iv_team_guize);
		Dialog rules = ShadowDialog.getLatestDialog();
		// The rules dialog is the latest dialog shown, and it holds the iv_iknow button.
		assertTrue(rules.isShowing() && rules.findViewById(R.id.iv_iknow) != null);
		rules.findViewById(R.id.iv_iknow).performClick();
		assertFalse(rules.isShowing());
		click(manage, R.id.iv_rbtn);
		PopupWindow clock = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(clock.isShowing());
		View c = clock.getContentView();
		assertEquals("距本轮转会期结束时间", text(c, R.id.tv_title));
		// The popup's end time is the Store's window end, formatted by Store.time.
		assertEquals(Store.time(server.store.windowEnd()), text(c, R.id.title_time));
		// Milliseconds left; integer division by Store.DAY gives whole days, so 2.6 days show as
		// "2". The countdown fills after a tick, hence the wait.
		long left = server.store.windowEnd() - System.currentTimeMillis();
		assertTrue(waitFor(() -> text(c, R.id.time_d).equals("" + left / Store.DAY), 3000));
		clock.dismiss();
	}

	@Test
	public void job11_captainSetFromHisPlayerScreenScoresDouble() throws Exception {
		Store.User u = withTeam(loggedInUser(), "队长之队");
		TeamManage manage = ownTeam(u);
		ViewGroup roster = manage.findViewById(R.id.layout_zr);
		int row = 0;
		// Finds the first row with nonzero points, so that the doubling can be seen.
		while (text(roster.getChildAt(row), R.id.tv_point).equals("0")) {
			row++;
		}
		String name = text(roster.getChildAt(row), R.id.tv_name);
		int points = Integer.parseInt(text(roster.getChildAt(row), R.id.tv_point));
		roster.getChildAt(row).findViewById(R.id.layout_pitem).performClick();
		PlayerItem player = loaded(follow(manage, PlayerItem.class, 3000));
		int id = Integer.parseInt(player.getIntent().getStringExtra("playerid"));
		// On a squad player opened from the own team, iv_sub marks him captain.
		click(player, R.id.iv_sub);
		TeamManage again = ownTeamAfter(player);
		ViewGroup shown = again.findViewById(R.id.layout_zr);
		String captainPoints = null;
		for (int i = 0; i < shown.getChildCount(); i++) {
			if (text(shown.getChildAt(i), R.id.tv_name).equals(name)) {
				captainPoints = text(shown.getChildAt(i), R.id.tv_point);
			}
		}
		// The captain's points show doubled, so 7 points show as "14".
		assertEquals("" + points * 2, captainPoints);
		for (Store.SquadPlayer sp : u.squad) {
			// The server flags this player alone as captain.
			assertEquals(sp.playerid == id, sp.captain);
		}
	}

	@Test
	public void job12_shareTheTeamSendsItsLink() throws Exception {
		Store.User u = withTeam(loggedInUser(), "分享联队");
		TeamManage manage = ownTeam(u);
		// On the own-team screen, iv_sub opens the share popup.
		click(manage, R.id.iv_sub);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.iv_qq).performClick();
		assertTrue(waitFor(() -> "分享成功".equals(toast()), 3000));
		// The last parameters handed to the QQ platform must carry the team's link and the
		// message.
		Platform.ShareParams sent = ShareSDK.getPlatform(QQ.NAME).getLastShareParams();
		// The link ends with the user id after the last asterisk.
		String link = "http://app.ftxserver.example/one/ShareTeam.php?minfo=7000000002*" + u.id;
		assertEquals(link, sent.getTitleUrl());
		assertEquals("亲们，我分享了我在梦幻中超的球队阵容，快来一起参与吧", sent.getText());
		// Opening the link must serve a page that names the team.
		try (InputStream page = new URL(link).openStream()) {
			assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("分享联队"));
		}
	}

	@Test
	public void job13_marketPagesToTheEndAndFiltersByClubPositionAndValue() throws Exception {
		PlayerList market = market(menuOf(loggedInUser()));
		ListView lv = market.findViewById(R.id.lv_playerlist);
		while (!"已至最后一页".equals(toast())) {
			int before = rows(lv);
			// Reports a scroll whose last visible row is the last row (first 0, visible equals
			// total), then goes idle, which asks for the next page.
			shadowOf(lv).getOnScrollListener().onScroll(lv, 0, before, before);
			shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			// Either the page adds rows or the end toast shows; a timeout fails the test.
			assertTrue(waitFor(() -> rows(lv) > before || "已至最后一页".equals(toast()), 5000));
		}
		// After paging to the end, each Store player is listed.
		assertEquals(server.store.players.size(), rows(lv));
		click(market, R.id.btn_club);
		ViewGroup clubs = ShadowDialog.getLatestDialog().findViewById(R.id.layout_total);
		for (int i = 0; i < clubs.getChildCount(); i++) {
			// The club is chosen by its shown name; its rows carry clubid "20".
			if (text(clubs.getChildAt(i), R.id.tv_clubname).equals("北京国安乐视")) {
				clubs.getChildAt(i).findViewById(R.id.layout_item).performClick();
			}
		}
		click(market, R.id.btn_sub);
		// The filtered result fits in one page, and every row is of club 20.
		assertTrue(waitFor(() -> rows(lv) > 0 && rows(lv) < 20 && all(lv, "clubid", "20"), 5000));
		// The filtered request asks for the first page, not the one paging had reached.
		List<String> asked = server.log();
		asked.removeIf(line -> !line.contains(" PlayerList.php "));
		assertTrue(asked.get(asked.size() - 1).contains("*20*5*0*1 -> "));
		click(market, R.id.btn_posqf);
		// The position filter keeps the club filter.
		assertTrue(waitFor(() -> rows(lv) > 0 && all(lv, "pos", "1") && all(lv, "clubid", "20"), 5000));
		int forwards = rows(lv);
		((EditText) market.findViewById(R.id.et_val)).setText("8");
		click(market, R.id.btn_sub);
		// The value cap of 8 leaves fewer forwards, each checked below to be worth at most 8.
		assertTrue(waitFor(() -> rows(lv) > 0 && rows(lv) < forwards, 5000));
		for (int i = 0; i < rows(lv); i++) {
			assertTrue(Float.parseFloat(item(lv, i).get("val")) <= 8);
		}
	}

	@Test
	public void job14_playerShowsDetailFixturesAndPastScores() throws Exception {
		PlayerList market = market(menuOf(loggedInUser()));
		ListView lv = market.findViewById(R.id.lv_playerlist);
		// The Store player behind the first row, to compare with each field the screen shows.
		Store.Player p = server.store.players.get(Integer.valueOf(item(lv, 0).get("playerid")));
		lv.getAdapter().getView(0, null, lv).performClick();
		PlayerItem player = loaded(follow(market, PlayerItem.class, 3000));
		assertEquals(p.name, text(player, R.id.tv_name));
		assertEquals(server.store.clubs.get(p.clubid).name, text(player, R.id.tv_cname));
		assertEquals("" + p.total(), text(player, R.id.tv_point));
		// This-round points come from the Store's last played round.
		assertEquals("本轮积分:" + p.points.get(server.store.lastRound().num), text(player, R.id.tv_val));
		assertEquals("" + p.val, text(player, R.id.tv_valnow));
		assertEquals(p.valHistory.size(), ArrList.val_list.size());
		List<Store.Match> played = new ArrayList<Store.Match>(), next = new ArrayList<Store.Match>();
		// Splits the club's matches into played and upcoming, in the Store's iteration order.
		for (Store.Match m : server.store.matches.values()) {
			if (m.home == p.clubid || m.away == p.clubid) {
				(m.played ? played : next).add(m);
			}
		}
		ViewGroup fixtures = player.findViewById(R.id.layout_jqsc), scores = player.findViewById(R.id.layout_dqzs);
		// At most three upcoming fixtures are shown.
		assertEquals(Math.min(3, next.size()), fixtures.getChildCount());
		Store.Match coming = next.get(0);
		assertEquals(server.store.clubs.get(coming.home == p.clubid ? coming.away : coming.home).name, text(fixtures.getChildAt(0), R.id.tv_jqsc_ds));
		assertEquals(coming.home == p.clubid ? "主场" : "客场", text(fixtures.getChildAt(0), R.id.tv_jqsc_zk));
		assertEquals(played.size(), scores.getChildCount());
		Store.Match last = played.get(played.size() - 1);
		// Goals are seen from the player's club: as the away side in a 2:1 home win, mine is 1 and
		// theirs 2, shown as "1:2" with the loss label.
		int mine = last.home == p.clubid ? last.homeGoals : last.awayGoals, theirs = last.home == p.clubid ? last.awayGoals : last.homeGoals;
		// The first score row must be the last played match.
		View row = scores.getChildAt(0);
		assertEquals(mine + ":" + theirs + (mine > theirs ? "(胜)" : mine == theirs ? "(平)" : "(负)"), text(row, R.id.tv_dqzs_sg));
		assertEquals("" + p.points.get(last.round), text(row, R.id.tv_dqzs_df));
	}

	@Test
	public void job15_shortlistAddListAndRemove() throws Exception {
		Store.User u = loggedInUser();
		PlayerList market = market(menuOf(u));
		ListView lv = market.findViewById(R.id.lv_playerlist);
		// Row 2 is used, not row 0.
		int id = Integer.parseInt(item(lv, 2).get("playerid"));
		lv.getAdapter().getView(2, null, lv).performClick();
		PlayerItem player = loaded(follow(market, PlayerItem.class, 3000));
		click(player, R.id.iv_rbtn);
		// Both the server's shortlist and the confirmation dialog must show the add.
		assertTrue(waitFor(() -> u.shortlist.contains(id) && "加入考察名单成功".equals(dialogText()), 5000));
		click(player, R.id.iv_back);
		// From the market, iv_rbtn opens the shortlist.
		click(market, R.id.iv_rbtn);
		ShortListActivity shortlist = follow(market, ShortListActivity.class, 3000);
		ListView kept = shortlist.findViewById(R.id.lv_list);
		assertTrue(waitFor(() -> rows(kept) == 1, 5000));
		View row = kept.getAdapter().getView(0, null, kept);
		assertEquals(server.store.players.get(id).name, text(row, R.id.tv_name));
		row.performClick();
		player = loaded(follow(shortlist, PlayerItem.class, 3000));
		click(player, R.id.iv_rbtn);
		// The same button on a player already listed removes him.
		assertTrue(waitFor(() -> u.shortlist.isEmpty() && "移除考察名单成功".equals(dialogText()), 5000));

		// With ShortList.php not answering, opening the shortlist must end on the data error
		// toast.
		noReplyFrom("ShortList.php", () -> {
			click(market, R.id.iv_rbtn);
			follow(market, ShortListActivity.class, 3000);
			assertTrue(waitFor(() -> "数据异常，请稍后再试".equals(toast()), 5000));
		});
	}

	// ---- helpers ----

	private MenuActivity menuOf(Store.User u) throws Exception {
		MenuActivity menu = startAtMenu();
		// ArrList.username matching the nickname shows that the menu's user request has been
		// answered.
		assertTrue(waitFor(() -> u.nickname.equals(ArrList.username), 5000));
		return menu;
	}

	/** The menu's team button for a user with a team, until his roster shows. */
	private TeamManage ownTeam(Store.User u) throws Exception {
		MenuActivity menu = menuOf(u);
		click(menu, R.id.iv_team);
		return ownTeamAfter(menu);
	}

	private static TeamManage ownTeamAfter(Activity from) {
		// ownTeamAfter follows from any screen that opens TeamManage, so it serves after the
		// captain screen too.
		TeamManage manage = follow(from, TeamManage.class, 5000);
		// Both answers in: the roster (GetTeamInfo) and the round labels (UserTeam).
		assertTrue(waitFor(() -> ((ViewGroup) manage.findViewById(R.id.layout_zr)).getChildCount() == 11
				&& "上轮积分".equals(text(manage, R.id.tv_while_b)), 5000));
		return manage;
	}

	private static PlayerList market(MenuActivity menu) {
		click(menu, R.id.iv_player);
		PlayerList market = follow(menu, PlayerList.class, 3000);
		ListView lv = market.findViewById(R.id.lv_playerlist);
		// Twenty rows make the first page of the market.
		assertTrue(waitFor(() -> rows(lv) == 20, 5000));
		return market;
	}

	private static PlayerItem playerItem(String from, int id) {
		// Opens PlayerItem directly with the extras the app's screens pass; "cteam" marks it as
		// opened while creating a team.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PlayerItem.class).putExtra("from", from)
				.putExtra("type", "10086").putExtra("playerid", "" + id);
		return loaded(Robolectric.buildActivity(PlayerItem.class, i).setup().get());
	}

	private static PlayerItem loaded(PlayerItem p) {
		// An empty name means the player's data has not arrived yet.
		assertTrue(waitFor(() -> text(p, R.id.tv_name).length() > 0, 5000));
		return p;
	}

	/** The cheapest players, want[pos] of each position. */
	private List<Store.Player> cheapest(int[] want) {
		List<Store.Player> all = new ArrayList<Store.Player>(server.store.players.values()), out = new ArrayList<Store.Player>();
		// Sorting by value ascending makes each position's first picks its cheapest.
		all.sort((a, b) -> Double.compare(a.val, b.val));
		for (Store.Player p : all) {
			// The count is decremented on every player of that position, even after its quota is
			// spent; a position outside 0 to 4 would throw.
			if (want[p.pos]-- > 0) {
				out.add(p);
			}
		}
		return out;
	}

	/** The dearest player of a position, not among `but`, worth at most max. */
	private Store.Player other(int pos, List<Store.Player> but, double max) {
		// Stays null when no player fits.
		Store.Player best = null;
		for (Store.Player p : server.store.players.values()) {
			if (p.pos == pos && !but.contains(p) && p.val <= max && (best == null || p.val > best.val)) {
				best = p;
			}
		}
		return best;
	}

	/** A chosen player as the one-click pick keeps him. */
	private Map<String, String> pick(Store.Player p) {
		// Values are strings, as in the app's ArrList.cplayers rows; rpoint starts at "0".
		Map<String, String> m = new HashMap<String, String>();
		m.put("playerid", "" + p.id);
		m.put("name", p.name);
		m.put("pos", "" + p.pos);
		m.put("clubid", "" + p.clubid);
		m.put("clubname", server.store.clubs.get(p.clubid).name);
		m.put("val", "" + p.val);
		m.put("tpoint", "" + p.total());
		m.put("rpoint", "0");
		m.put("status", "" + p.status);
		return m;
	}

	private static boolean chosen(String id) {
		for (Map<String, String> m : ArrList.cplayers) {
			if (m.get("playerid").equals(id)) {
				return true;
			}
		}
		return false;
	}

	private static int rows(ListView lv) {
		// A list with no adapter yet counts as 0 rows, so waits can poll before the first load.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> item(ListView lv, int i) {
		return (Map<String, String>) lv.getAdapter().getItem(i);
	}

	/**
	 * An empty list passes, which is why callers also require rows > 0.
	 */
	private static boolean all(ListView lv, String key, String value) {
		for (int i = 0; i < rows(lv); i++) {
			if (!item(lv, i).get(key).equals(value)) {
				return false;
			}
		}
		return true;
	}

	private static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Null when no dialog has been shown or the latest one has no tv_content.
		return d == null || d.findViewById(R.id.tv_content) == null ? null : text(d.findViewById(R.id.tv_content), 0);
	}

	/** The text of view id inside v (id 0: v itself). */
	private static String text(View v, int id) {
		// Casts to TextView; id 0 reads v itself.
		return ((TextView) (id == 0 ? v : v.findViewById(id))).getText().toString();
	}
}
