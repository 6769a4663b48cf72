/*
 * Robolectric tests drive the app's league screens against an in-process game server. The tests
 * seed the server's Store directly and read it back afterwards. Each test logs a user in and
 * reaches the event list or a points board through the menu. It then clicks views and uses
 * waitFor, with timeouts, to wait for the asynchronous toasts, dialogs and child counts. The
 * helpers at the bottom build users and kind-3 leagues while holding the store's lock, open the
 * screens, find dialogs and read board rows from the adapter's string maps. The static seen field
 * links successive dialogSaying calls so that one dialog is never matched twice.
 */
package com.talvovia.ftx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.talvovia.ftx.ui.ShareFriendsActivity;
import com.talvovia.ftx.views.pulltorefesh.PullToRefreshListView;
import com.talvovia.ftxserver.Store;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Map;
import java.util.function.ToIntFunction;

/** Jobs 20-27: leagues by kind, sign-up, own leagues (create, share, apply, members, applications), boards, another user's team. */
public class LeagueTest extends AppTestBase {

	@Test
	public void leaguesByKindWithTheirRewards() throws Exception {
		Store.User u = withTeam(loggedInUser(), "红队");
		// The league is stored before eventList opens the list, so the list's own-league section
		// loads with it already present.
		Store.League own = ownLeague(u, "同事杯", "冠军请吃饭");
		EventList list = eventList();
		// eventList waits until layout_pt has exactly two rows, so these two public league names
		// are the whole section.
		assertTrue(texts(list.findViewById(R.id.layout_pt)).containsAll(Arrays.asList("全国总排行", "新手联赛")));
		// The sign-up league's row shows the transfer window it runs in.
		assertTrue(texts(list.findViewById(R.id.layout_hj)).contains(Store.time(server.store.windowStart()).substring(0, 16)));
		// The own-league row shows both the league name and its number, which is compared as the
		// string form of the id.
		assertTrue(texts(list.findViewById(R.id.layout_gr)).containsAll(Arrays.asList("同事杯", "" + own.id)));

		// The first public row's button opens a dialog with a WebView; the loaded URL must point
		// at the prize page and end with the fixed "*1*0*" fields followed by the user's id.
		row(list, R.id.layout_pt, 0).findViewById(R.id.iv_eventbtn).performClick();
		String url = shadowOf((WebView) latestDialog().findViewById(R.id.activity_webview)).getLastLoadedUrl();
		assertTrue(url, url.contains("/PrizeList.php?minfo=") && url.endsWith("*1*0*" + u.id));
		// fetch reads the same URL from the server, so the prize text is checked in the served
		// page itself.
		assertTrue(fetch(url).contains("赛季总积分前三名获得纪念奖杯"));

		row(list, R.id.layout_gr, 0).findViewById(R.id.iv_eventbtn).performClick();
		// The own league's row opens EventItem; its reward button shows a dialog containing the
		// reward string passed to ownLeague.
		EventItem item = follow(list, EventItem.class, 5000);
		item.findViewById(R.id.iv_rbtn).performClick();
		assertTrue(texts(latestDialog().getWindow().getDecorView()).contains("冠军请吃饭"));
	}

	@Test
	public void signUpFromTheListIsChargedOnce() throws Exception {
		Store.User u = withTeam(loggedInUser(), "蓝队");
		EventList list = eventList();
		row(list, R.id.layout_hj, 0).findViewById(R.id.iv_eventbtn).performClick();
		// The fee prompt is confirmed. The success toast arrives asynchronously, so it is polled
		// rather than read at once.
		dialogSaying("报名需要100K！").findViewById(R.id.tv_yes).performClick();
		assertTrue(waitFor(() -> "您已成功参与本轮".equals(toast()), 5000));
		// The header shows money with a K suffix, and it must match the store's value after the
		// 100K fee.
		assertEquals("900K", ((TextView) list.findViewById(R.id.tv_money)).getText().toString());
		assertEquals(900, u.money);
		// A ticket for the current round number and exactly one order of type 4 are recorded for
		// the charge.
		assertTrue(u.tickets.contains(server.store.currentRound().num));
		assertEquals(1, u.orders.size());
		assertEquals(4, u.orders.get(0).type);

		// The second attempt shows the fee prompt again, but confirming it leads to a dialog
		// saying the user is already signed up, and no money is taken.
		row(list, R.id.layout_hj, 0).findViewById(R.id.iv_eventbtn).performClick();
		dialogSaying("报名需要100K！").findViewById(R.id.tv_yes).performClick();
		dialogSaying("您已报名");
		assertEquals(900, u.money);
	}

	@Test
	public void signUpFromABoardTwiceShowsItsToast() throws Exception {
		Store.User u = withTeam(loggedInUser(), "青队");
		BoardList board = board(R.id.layout_hj);
		// Opening the sign-up board without a ticket shows the sign-up prompt. This first dialog
		// is kept so it can be answered later.
		Dialog first = dialogSaying("您尚未报名");
		// The rounds filter reloads the board, which asks again while the first prompt is still up.
		click(board, R.id.btn_right);
		// btn_qd confirms the rounds filter. That reload raises a second prompt, which
		// dialogSaying accepts only because it is a newer dialog than first.
		latestDialog().findViewById(R.id.btn_qd).performClick();
		Dialog second = dialogSaying("您尚未报名");
		second.findViewById(R.id.tv_yes).performClick();
		assertTrue(waitFor(() -> "您已成功参与本轮".equals(toast()), 5000));
		// The older prompt is answered after the sign-up has succeeded. The server replies with
		// the duplicate toast, and the money and order count show a single charge.
		first.findViewById(R.id.tv_yes).performClick();
		assertTrue(waitFor(() -> "您已参与本轮，请勿重复申请".equals(toast()), 5000));
		assertEquals(900, u.money);
		assertEquals(1, u.orders.size());
	}

	@Test
	public void createALeagueShareItAndSeeItsReward() throws Exception {
		Store.User u = withTeam(loggedInUser(), "绿队");
		EventList list = eventList();
		click(list, R.id.btn_left);
		EventCreate create = follow(list, EventCreate.class, 5000);
		// iv_sround gets its click listener only after the screen has loaded its rounds, so
		// clicking it earlier would do nothing.
		assertTrue(waitFor(() -> create.findViewById(R.id.iv_sround).hasOnClickListeners(), 5000));
		click(create, R.id.iv_sround);
		ViewGroup rounds = (ViewGroup) latestDialog().findViewById(R.id.layout_total);
		// The first child in the rounds dialog is the current round, as the tv_sround text then
		// confirms.
		rounds.getChildAt(0).performClick();
		int round = server.store.currentRound().num;
		assertEquals("第" + round + "轮", ((TextView) create.findViewById(R.id.tv_sround)).getText().toString());
		((EditText) create.findViewById(R.id.et_name)).setText("好友杯");
		((EditText) create.findViewById(R.id.et_reason)).setText("冠军奖励球衣");
		// Submitting moves on to ShareFriendsActivity. The creation toast is already set when that
		// activity is followed, so it is read without waiting.
		click(create, R.id.iv_sub);
		ShareFriendsActivity share = follow(create, ShareFriendsActivity.class, 5000);
		assertEquals("创建成功", toast());
		Store.League l = leagueNamed("好友杯");
		// A league created from the app is stored as kind 3, with the user as creator, the chosen
		// round as rid, and the typed reward.
		assertEquals(3, l.kind);
		assertEquals(u.id, l.creator);
		assertEquals(round, l.rid);
		assertEquals("冠军奖励球衣", l.reward);
		assertEquals("" + l.id, ((TextView) share.findViewById(R.id.tv_id)).getText().toString());

		// ll_friends shares to WeChat Moments; the ShareSDK platform keeps the last share
		// parameters, so the shared link can be read back.
		click(share, R.id.ll_friends);
		assertTrue(waitFor(() -> "分享成功".equals(toast()), 5000));
		String link = ShareSDK.getPlatform(WechatMoments.NAME).getLastShareParams().getUrl();
		// The name is URL-encoded in the link.
		assertTrue(link, link.endsWith("ShareEvent.php?minfo=7000000002*" + u.id + "*" + l.id + "*%E5%A5%BD%E5%8F%8B%E6%9D%AF"));
		// The shared page must show the league's number.
		assertTrue(fetch(link).contains("赛事编号：" + l.id));

		// Back reopens the league without its kind: the reward is still its own text.
		click(share, R.id.iv_back);
		EventItem item = follow(share, EventItem.class, 5000);
		click(item, R.id.iv_rbtn);
		assertTrue(texts(latestDialog().getWindow().getDecorView()).contains("冠军奖励球衣"));
	}

	@Test
	public void applyToALeagueByItsNumber() throws Exception {
		// The target league belongs to a different user and has an empty reward; the applicant is
		// logged in afterwards.
		Store.League l = ownLeague(withTeam(otherUser(), "黄队"), "邻里杯", "");
		Store.User u = withTeam(loggedInUser(), "紫队");
		EventList list = eventList();
		click(list, R.id.btn_right);
		EventApply apply = follow(list, EventApply.class, 5000);
		((EditText) apply.findViewById(R.id.et_id)).setText("" + l.id);
		((EditText) apply.findViewById(R.id.et_reason)).setText("想一起玩");
		// Submitting the application returns to EventList, and the toast is read after that step.
		click(apply, R.id.iv_sub);
		follow(apply, EventList.class, 5000);
		assertEquals("申请成功", toast());
		// Applications are kept per applicant id: status 1 marks a pending request, and the reason
		// is stored next to it.
		assertEquals(Integer.valueOf(1), l.reqstatus.get(u.id));
		assertEquals("想一起玩", l.reasons.get(u.id));
	}

	@Test
	public void membersOfTheOwnLeagueRemoveOneThenDissolve() throws Exception {
		Store.User u = withTeam(loggedInUser(), "白队");
		Store.User m = withTeam(otherUser(), "黑队");
		Store.League l = ownLeague(u, "兄弟杯", "");
		// m is added straight to the store's member set. The creator is shown apart in tv_cname,
		// so layout_cyz should list only m.
		l.members.add(m.id);
		EventList list = eventList();
		row(list, R.id.layout_gr, 0).findViewById(R.id.iv_eventbtn).performClick();
		EventItem item = follow(list, EventItem.class, 5000);
		ViewGroup members = (ViewGroup) item.findViewById(R.id.layout_cyz);
		assertTrue(waitFor(() -> members.getChildCount() == 1, 5000));
		assertEquals(u.nickname, ((TextView) item.findViewById(R.id.tv_cname)).getText().toString());
		assertTrue(texts(members).containsAll(Arrays.asList(m.nickname, "黑队")));

		// Dissolving is refused while another member remains.
		click(item, R.id.btn_left);
		assertTrue(waitFor(() -> "赛事有其它用户，不能解散".equals(toast()), 5000));
		// iv_sc on the member row removes m on the server, and the row disappears from layout_cyz.
		members.getChildAt(0).findViewById(R.id.iv_sc).performClick();
		assertTrue(waitFor(() -> members.getChildCount() == 0, 5000));
		assertTrue(l.members.isEmpty());
		// With no other members the dissolve succeeds, returns to EventList and deletes the league
		// from the store's map.
		click(item, R.id.btn_left);
		follow(item, EventList.class, 5000);
		assertEquals("解散成功", toast());
		assertNull(server.store.leagues.get(l.id));
	}

	@Test
	public void approveOneApplicationRejectAnother() throws Exception {
		Store.User u = withTeam(loggedInUser(), "橙队");
		Store.User a = otherUser(), b = otherUser();
		Store.League l = ownLeague(u, "球迷杯", "奖品是围巾");
		// Both users are seeded as pending (status 1) with a request time, so the handling screen
		// lists two rows.
		for (Store.User x : new Store.User[] { a, b }) {
			l.reasons.put(x.id, "带我一个");
			l.reqstatus.put(x.id, 1);
			l.reqtime.put(x.id, System.currentTimeMillis());
		}
		EventList list = eventList();
		row(list, R.id.layout_gr, 0).findViewById(R.id.iv_eventbtn).performClick();
		EventItem item = follow(list, EventItem.class, 5000);
		click(item, R.id.btn_right);
		EventHandle handle = follow(item, EventHandle.class, 5000);
		ListView lv = (ListView) handle.findViewById(R.id.lv_handle);
		assertTrue(waitFor(() -> lv.getChildCount() == 2, 5000));
		// Newest first: b, then a.
		assertEquals(b.nickname, ((TextView) lv.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
		// Accepting a, in row 1, sets its status to 2. The row count stays at 2 and the row's
		// status text changes.
		lv.getChildAt(1).findViewById(R.id.iv_js).performClick();
		assertTrue(waitFor(() -> Integer.valueOf(2).equals(l.reqstatus.get(a.id)) && lv.getChildCount() == 2
				&& "已同意".equals(((TextView) lv.getChildAt(1).findViewById(R.id.tv_status)).getText().toString()), 5000));
		// b's pending row reused for a's approved request loses its buttons.
		View reused = lv.getAdapter().getView(0, null, lv);
		lv.getAdapter().getView(1, reused, lv);
		assertEquals(View.GONE, reused.findViewById(R.id.iv_js).getVisibility());
		assertEquals(View.GONE, reused.findViewById(R.id.iv_jj).getVisibility());
		// Rejecting b in row 0 sets status 3 and shows the rejected text.
		lv.getChildAt(0).findViewById(R.id.iv_jj).performClick();
		assertTrue(waitFor(() -> "已拒绝".equals(((TextView) lv.getChildAt(0).findViewById(R.id.tv_status)).getText().toString()), 5000));
		assertEquals(Integer.valueOf(3), l.reqstatus.get(b.id));

		// Back reopens the league without its kind: the members follow and the reward is its own text.
		click(handle, R.id.iv_back);
		EventItem again = follow(handle, EventItem.class, 5000);
		ViewGroup members = (ViewGroup) again.findViewById(R.id.layout_cyz);
		// Only the approved applicant a joins the members shown on the reopened league.
		assertTrue(waitFor(() -> members.getChildCount() == 1, 5000));
		assertTrue(texts(members).contains(a.nickname));
		click(again, R.id.iv_rbtn);
		assertTrue(texts(latestDialog().getWindow().getDecorView()).contains("奖品是围巾"));
	}

	@Test
	public void boardRankingFiltersNextPageAndRewards() throws Exception {
		Store.User u = withTeam(loggedInUser(), "主队");
		// The store is changed under its own lock. Each user gets since = 1, and each of the 20
		// others gets one captain, chosen by k % 11 so squad positions 0 to 10 repeat.
		synchronized (server.store) {
			u.since = 1;
			for (int k = 0; k < 20; k++) {
				Store.User o = withTeam(otherUser(), "客队" + k);
				o.since = 1;
				o.squad.get(k % 11).captain = true;
			}
		}
		BoardList board = board(R.id.layout_pt);
		PullToRefreshListView lv = (PullToRefreshListView) board.findViewById(R.id.lv_board);
		// A board page holds 10 rows, and the first one is ranked by season total points.
		assertTrue(waitFor(() -> count(board) == 10, 5000));
		assertRanked(board, r -> server.store.totalPoints(r));

		click(board, R.id.btn_right);
		Dialog filter = latestDialog();
		ViewGroup rounds = (ViewGroup) filter.findViewById(R.id.layout_total);
		int last = server.store.lastRound().num;
		// The filter shows one button per round up to the last round, so child last - 1 selects
		// the last round.
		assertEquals(last, rounds.getChildCount());
		rounds.getChildAt(last - 1).performClick();
		filter.findViewById(R.id.btn_qd).performClick();
		// A count of 10 alone would already match the old page, so the wait also requires the
		// first row's points to follow the new rule and the dialog to be closed.
		assertTrue(waitFor(() -> !filter.isShowing() && count(board) == 10 && pointsShown(board, 0) == server.store.points(user(board, 0), last), 5000));
		assertRanked(board, r -> server.store.points(r, last));

		// The range last - 1 to last ranks each user by the sum of the points from those two
		// rounds.
		Dialog range = askRange(board, last - 1, last);
		assertTrue(waitFor(() -> !range.isShowing(), 5000));
		ToIntFunction<Store.User> two = r -> server.store.points(r, last - 1) + server.store.points(r, last);
		assertTrue(waitFor(() -> count(board) == 10 && pointsShown(board, 0) == two.applyAsInt(user(board, 0)), 5000));
		assertRanked(board, two);

		// The second page is added below the first. The expected total is capped at 20 rows and at
		// the number of users who have a team.
		pullUp(lv);
		assertTrue(waitFor(() -> count(board) == Math.min(20, withTeams()), 5000));
		assertRanked(board, two);

		click(board, R.id.btn_left);
		String url = shadowOf((WebView) latestDialog().findViewById(R.id.activity_webview)).getLastLoadedUrl();
		// With a range set, the rewards URL carries the two round numbers joined by a comma, in
		// place of a single field, before the user's id.
		assertTrue(url, url.endsWith("*1*" + (last - 1) + "," + last + "*" + u.id));
		assertTrue(fetch(url).contains("赛季总积分前三名获得纪念奖杯"));

		// A filter applied after paging starts again at the first page.
		click(board, R.id.btn_right);
		Dialog again = latestDialog();
		assertEquals(last, ((ViewGroup) again.findViewById(R.id.layout_total)).getChildCount());
		// Confirming without picking again ranks by the last round and shows 10 rows.
		again.findViewById(R.id.btn_qd).performClick();
		assertTrue(waitFor(() -> !again.isShowing() && count(board) == 10 && pointsShown(board, 0) == server.store.points(user(board, 0), last), 5000));
		assertRanked(board, r -> server.store.points(r, last));
	}

	@Test
	public void aBoardRowShowsThatTeamToFollowAndShare() throws Exception {
		Store.User u = withTeam(loggedInUser(), "看客队");
		Store.User o = withTeam(otherUser(), "明星队");
		synchronized (server.store) {
			// o gets a ticket for the last round so it is listed on the sign-up board, and it gets
			// a captain.
			o.since = 1;
			o.tickets.add(server.store.lastRound().num);
			o.squad.get(0).captain = true;
		}
		BoardList board = board(R.id.layout_hj);
		// Declining the sign-up prompt still lets the board load its rows.
		dialogSaying("您尚未报名").findViewById(R.id.tv_no).performClick();
		assertTrue(waitFor(() -> count(board) > 0, 5000));
		ListView rows = listOf(board);
		int at = 0;
		// o's position is found in the adapter. The row view may not be laid out yet, so the test
		// waits for it before clicking.
		while (user(board, at) != o) {
			at++;
		}
		final int row = at;
		assertTrue(waitFor(() -> rows.getChildCount() > row, 5000));
		rows.getChildAt(row).performClick();
		TeamOhter team = follow(board, TeamOhter.class, 5000);
		// The other team's screen lists 11 players in layout_zr and shows that team's name.
		assertTrue(waitFor(() -> ((ViewGroup) team.findViewById(R.id.layout_zr)).getChildCount() == 11, 5000));
		assertEquals("明星队", ((TextView) team.findViewById(R.id.tv_teamName)).getText().toString());

		// The first add makes o a friend of u. The second gets the already-friends toast. With no
		// reply from FriendAdd.php, the busy toast is shown.
		click(team, R.id.btn_friends_add);
		assertTrue(waitFor(() -> "添加好友成功！".equals(toast()), 5000));
		assertTrue(u.friends.contains(o.id));
		click(team, R.id.btn_friends_add);
		assertTrue(waitFor(() -> "已经是好友，不需要再加！".equals(toast()), 5000));
		noReplyFrom("FriendAdd.php", () -> {
			click(team, R.id.btn_friends_add);
			assertTrue(waitFor(() -> "服务器繁忙，请稍后重试".equals(toast()), 5000));
		});

		click(team, R.id.btn_share);
		// The share button opens a PopupWindow; iv_wx in it shares a link that ends with o's id.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.iv_wx).performClick();
		assertTrue(waitFor(() -> "分享成功".equals(toast()), 5000));
		assertTrue(ShareSDK.getPlatform(WechatMoments.NAME).getLastShareParams().getUrl().endsWith("ShareTeam.php?minfo=7000000002*" + o.id));

		// Back reopens the board without its type: it still asks the user to sign up.
		click(team, R.id.iv_back);
		follow(team, BoardList.class, 5000);
		dialogSaying("您尚未报名");

		// The new friend then appears in the friends list reached from a fresh menu.
		MenuActivity menu = startAtMenu();
		click(menu, R.id.iv_friends);
		ListView friends = (ListView) follow(menu, FriendsList.class, 5000).findViewById(R.id.lv_friends);
		assertTrue(waitFor(() -> texts(friends).contains(o.nickname), 5000));
	}

	@Test
	public void rulesUnknownLeagueNumberRefusedNameAndBackwardRange() throws Exception {
		Store.User u = withTeam(loggedInUser(), "规则队");
		EventList list = eventList();
		click(list, R.id.btn_right);
		EventApply apply = follow(list, EventApply.class, 5000);
		((EditText) apply.findViewById(R.id.et_id)).setText("999999");
		click(apply, R.id.iv_sub);
		assertTrue(waitFor(() -> "暂无该赛事记录".equals(toast()), 5000));

		click(apply, R.id.iv_back);
		list = follow(apply, EventList.class, 5000);
		click(list, R.id.btn_left);
		EventCreate create = follow(list, EventCreate.class, 5000);
		assertTrue(waitFor(() -> create.findViewById(R.id.iv_sround).hasOnClickListeners(), 5000));
		int leagues = server.store.leagues.size();
		((EditText) create.findViewById(R.id.et_name)).setText("好*友");
		click(create, R.id.iv_sub);
		assertEquals("赛事名称格式不符合要求", toast());
		assertEquals(leagues, server.store.leagues.size());

		BoardList board = board(R.id.layout_pt);
		assertTrue(waitFor(() -> count(board) > 0, 5000));
		// An end round below the start round is refused without a request, and the range dialog
		// stays open.
		Dialog range = askRange(board, 3, 2);
		assertEquals("结束轮次不能小于开始轮次", toast());
		assertTrue(range.isShowing());

		// A league with no round played yet has no rounds: any range is past the current round.
		ownLeague(u, "新开杯", "");
		// board opens the first row of the own-league section, which is the league just created
		// and has no rounds played yet.
		BoardList empty = board(R.id.layout_gr);
		assertTrue(waitFor(() -> "暂无积分榜数据，敬请期待".equals(toast()), 5000));
		askRange(empty, 1, 1);
		assertEquals("不能查询大于本轮次的比赛", toast());
	}

	// ---- helpers ----

	/** Another registered user, not logged in here. */
	private Store.User otherUser() {
		// Holding the store's lock keeps the new user and its nickname from being seen half set;
		// the nickname is built from the new id.
		synchronized (server.store) {
			Store.User o = server.store.newUser();
			o.nickname = "球友" + o.id;
			return o;
		}
	}

	/** A kind-3 league of the creator, starting at the round open now. */
	private Store.League ownLeague(Store.User creator, String name, String reward) {
		// The id comes from newLeagueId, and the league is registered in the store's leagues map
		// by that id so the server can find it.
		synchronized (server.store) {
			Store.League l = new Store.League();
			l.id = server.store.newLeagueId();
			l.kind = 3;
			l.creator = creator.id;
			l.rid = server.store.currentRound().num;
			l.name = name;
			l.reward = reward;
			server.store.leagues.put(l.id, l);
			return l;
		}
	}

	/**
	 * Scans every stored league and fails the test with an AssertionError when no league has that
	 * exact name.
	 */
	private Store.League leagueNamed(String name) {
		for (Store.League l : server.store.leagues.values()) {
			if (l.name.equals(name)) {
				return l;
			}
		}
		throw new AssertionError("no league " + name);
	}

	/** Menu → 赛事, once its rows are shown. */
	private EventList eventList() throws Exception {
		// Reaching exactly two public rows is what marks the list as loaded.
		MenuActivity menu = startAtMenu();
		click(menu, R.id.iv_ss);
		EventList list = follow(menu, EventList.class, 5000);
		assertTrue(waitFor(() -> ((ViewGroup) list.findViewById(R.id.layout_pt)).getChildCount() == 2, 5000));
		return list;
	}

	/** Menu → 积分榜 → the first league of a kind's section. */
	private BoardList board(int section) throws Exception {
		// The section id picks the kind. Its first row's layout_item opens that league's
		// BoardList.
		MenuActivity menu = startAtMenu();
		click(menu, R.id.iv_jf);
		BoardEvent boards = follow(menu, BoardEvent.class, 5000);
		assertTrue(waitFor(() -> ((ViewGroup) boards.findViewById(section)).getChildCount() > 0, 5000));
		row(boards, section, 0).findViewById(R.id.layout_item).performClick();
		return follow(boards, BoardList.class, 5000);
	}

	/** The board's rounds filter with a range of rounds typed in and confirmed. */
	private static Dialog askRange(BoardList board, int start, int end) {
		// The dialog is returned so callers can check whether it closed or stayed open.
		click(board, R.id.btn_right);
		Dialog range = latestDialog();
		((EditText) range.findViewById(R.id.et_start)).setText("" + start);
		((EditText) range.findViewById(R.id.et_end)).setText("" + end);
		range.findViewById(R.id.bt_ok).performClick();
		return range;
	}

	/**
	 * Returns child i of the section container, or null when there are fewer rows.
	 */
	private static View row(Activity a, int section, int i) {
		return ((ViewGroup) a.findViewById(section)).getChildAt(i);
	}

	private static Dialog latestDialog() {
		// Waits until the newest dialog exists and is showing, since dialogs open asynchronously
		// after clicks.
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
		return ShadowDialog.getLatestDialog();
	}

	/** Waits for a shown dialog whose tv_content says text (a newer one than any already seen with it). */
	private static Dialog dialogSaying(String text) {
		// The one-element array lets the lambda hand back the match. A dialog equal to seen, the
		// one returned last time, is skipped, so two calls for the same text need two distinct
		// dialogs.
		final Dialog[] found = { null };
		assertTrue(text, waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			TextView content = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.tv_content);
			if (content != null && text.equals(content.getText().toString()) && d != seen) {
				found[0] = d;
			}
			return found[0] != null;
		}, 5000));
		seen = found[0];
		return found[0];
	}

	/**
	 * Static, so it holds the dialog last returned by dialogSaying.
	 */
	private static Dialog seen;

	private static ListView listOf(BoardList board) {
		return ((PullToRefreshListView) board.findViewById(R.id.lv_board)).getRefreshableView();
	}

	/**
	 * Returns 0 while no adapter has been set yet, so waits on the count do not throw.
	 */
	private static int count(BoardList board) {
		return listOf(board).getAdapter() == null ? 0 : listOf(board).getAdapter().getCount();
	}

	@SuppressWarnings("unchecked")
	private Store.User user(BoardList board, int i) {
		return server.store.user(Integer.parseInt(((Map<String, String>) listOf(board).getAdapter().getItem(i)).get("userid")));
	}

	@SuppressWarnings("unchecked")
	private static int pointsShown(BoardList board, int i) {
		return Integer.parseInt(((Map<String, String>) listOf(board).getAdapter().getItem(i)).get("point"));
	}

	/** Every row's point is that user's points by the given rule, best first. */
	private void assertRanked(BoardList board, ToIntFunction<Store.User> rule) {
		for (int i = 0; i < count(board); i++) {
			assertEquals(rule.applyAsInt(user(board, i)), pointsShown(board, i));
			assertTrue(i == 0 || pointsShown(board, i - 1) >= pointsShown(board, i));
		}
	}

	/**
	 * Counts users whose squad is not empty.
	 */
	private int withTeams() {
		int n = 0;
		for (Store.User x : server.store.users.values()) {
			n += x.squad.isEmpty() ? 0 : 1;
		}
		return n;
	}

	/** Scrolls the board to its end and drags it up, as a finger asking for the next page. */
	private static void pullUp(PullToRefreshListView lv) {
		// Selecting the last item and waiting until it is visible puts the list at its end, which
		// a pull up needs to request more.
		ListView inner = lv.getRefreshableView();
		inner.setSelection(inner.getCount() - 1);
		waitFor(() -> inner.getLastVisiblePosition() == inner.getCount() - 1, 2000);
		long t = SystemClock.uptimeMillis();
		// The touch starts 5 px above the bottom centre. Ten moves go up 40 px each at 10 ms
		// steps, and the up event lands 400 px higher at 120 ms.
		float x = lv.getWidth() / 2f, y = lv.getHeight() - 5;
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int k = 1; k <= 10; k++) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, x, y - k * 40, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 400, 0));
	}
}
