/*
 * Runs the friend, honour and account screens, starting from the menu of a logged-in user who has
 * a team. Other users, friendships, orders and phones are put straight into `server.store`. The
 * tests then check what the app shows and what the store holds after each action. Some steps run
 * inside `noReplyFrom`, which makes one endpoint return 404, to check the app's busy toast and
 * that the store is left unchanged. The private helpers make other users, open a screen from a
 * button, find a list row by its text and read the shown team logo.
 */
package com.talvovia.ftx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.talvovia.ftx.ui.AddressActivity;
import com.talvovia.ftx.ui.BindPhoneActivity;
import com.talvovia.ftx.ui.ChangePhoneActivity;
import com.talvovia.ftxserver.Store;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

/** Jobs 28-30 and 32-37: friends, a friend's team, honours and the account screens. */
public class FriendTest extends AppTestBase {
	/**
	 * One time limit, in milliseconds, used for every wait and every `follow` in this class.
	 */
	private static final long WAIT = 10000;

	/** Another user of the stand-in with a team. */
	private Store.User other(String nickname, String team) {
		// The user is created under the store's lock. `withTeam` takes that lock again itself, so
		// it is called after the block ends.
		Store.User u;
		synchronized (server.store) {
			u = server.store.newUser();
			u.nickname = nickname;
		}
		return withTeam(u, team);
	}

	private static <T extends Activity> T open(Activity from, int button, Class<T> screen) {
		click(from, button);
		return follow(from, screen, WAIT);
	}

	/** The row of a list that shows the given text. */
	private static View row(ListView lv, String shown) {
		// Only the rows the `ListView` has laid out are children, so a friend scrolled out of view
		// is not found.
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (texts(lv.getChildAt(i)).contains(shown)) {
				return lv.getChildAt(i);
			}
		}
		// Fails the test at once, so callers must first wait for the list to hold its rows.
		throw new AssertionError("no row " + shown);
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The drawable resource the team logo shows, 0 for none. */
	private static int logo(Activity a) {
		Drawable d = ((ImageView) a.findViewById(R.id.iv_tlogo)).getDrawable();
		// Robolectric records which resource each drawable came from, so a shown logo can be
		// compared with an `R.drawable` id.
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	/** The menu's "my info" button, once the account details are shown. */
	private UserInfo userInfo(Store.User me) throws Exception {
		UserInfo info = open(startAtMenu(), R.id.iv_info, UserInfo.class);
		// The nickname appears only once the account details have arrived. Waiting for it makes
		// the screen's other fields ready for the caller.
		assertTrue(waitFor(() -> me.nickname.equals(text(info, R.id.tv_name)), WAIT));
		return info;
	}

	@Test
	public void friendsListAndDeleteAfterConfirming() throws Exception {
		Store.User me = withTeam(loggedInUser(), "我的球队");
		Store.User a = other("阿甲", "甲队"), b = other("阿乙", "乙队");
		// Friendships are set straight in the store. The friends list reads them when it loads.
		me.friends.addAll(Arrays.asList(a.id, b.id));
		FriendsList list = open(startAtMenu(), R.id.iv_friends, FriendsList.class);
		ListView lv = list.findViewById(R.id.lv_friends);
		assertTrue(waitFor(() -> lv.getChildCount() == 2, WAIT));
		assertTrue(texts(lv).containsAll(Arrays.asList("阿甲", "阿乙")));
		// In delete mode a friend's row still opens his team, whose back returns to the list.
		click(list, R.id.btn_friend_delete);
		// The delete icons show only after `btn_friend_delete` turns on delete mode.
		assertTrue(waitFor(() -> row(lv, "阿甲").findViewById(R.id.ib_delete_icon).isShown(), WAIT));
		row(lv, "阿甲").findViewById(R.id.layout_friends_body).performClick();
		FriendTeamSee team = follow(list, FriendTeamSee.class, WAIT);
		click(team, R.id.iv_back);
		assertTrue(team.isFinishing());
		// Back simply finishes the team screen and starts none, so the friends list is shown
		// again.
		assertNull(shadowOf(team).getNextStartedActivity());
		// Leaves delete mode, because `delete` turns it on again with its first click.
		click(list, R.id.btn_del_cancel);

		noReplyFrom("FriendDelete.php", () -> {
			delete(list, "阿甲");
			assertTrue(waitFor(() -> "服务器繁忙，请稍后重试".equals(toast()), WAIT));
		});
		// The failed request removed nobody on the server side.
		assertEquals(2, me.friends.size());
		// The failed attempt left the list in delete mode, so it is switched off again before
		// `delete` switches it back on.
		click(list, R.id.btn_del_cancel);
		delete(list, "阿甲");
		assertTrue(waitFor(() -> "好友已删除！".equals(toast()) && lv.getChildCount() == 1, WAIT));
		assertTrue(texts(lv).contains("阿乙"));
		assertFalse(texts(lv).contains("阿甲"));
		// Only the friend who was not deleted remains.
		assertEquals(Collections.singleton(b.id), me.friends);
		// The last one: the list empties and says he follows nobody.
		delete(list, "阿乙");
		assertTrue(waitFor(() -> "您还没有关注的人!".equals(toast()) && lv.getChildCount() == 0, WAIT));
		assertTrue(me.friends.isEmpty());
	}

	@Test
	public void theTopThreeKeepTheirMarkWhenARowIsReused() throws Exception {
		Store.User me = withTeam(loggedInUser(), "我的球队");
		for (String n : new String[] { "一", "二", "三", "四" }) {
			me.friends.add(other("阿" + n, n + "队").id);
		}
		FriendsList list = open(startAtMenu(), R.id.iv_friends, FriendsList.class);
		ListView lv = list.findViewById(R.id.lv_friends);
		assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 4, WAIT));
		// `getView` is called directly with no view to reuse, so the fourth friend, at index 3,
		// gets a new row, and that row has no top-three mark.
		View fourth = lv.getAdapter().getView(3, null, lv);
		assertEquals(View.GONE, fourth.findViewById(R.id.iv_jx_bg).getVisibility());
		// The fourth row's view is handed back for index 0. The mark must be shown again instead
		// of keeping the `GONE` state left by the earlier call.
		lv.getAdapter().getView(0, fourth, lv);
		assertEquals(View.VISIBLE, fourth.findViewById(R.id.iv_jx_bg).getVisibility());
	}

	/** Delete mode, the friend's delete icon, and yes in MyDialog's confirmation. */
	private static void delete(FriendsList list, String name) {
		ListView lv = list.findViewById(R.id.lv_friends);
		click(list, R.id.btn_friend_delete);
		assertTrue(waitFor(() -> row(lv, name).findViewById(R.id.ib_delete_icon).isShown(), WAIT));
		row(lv, name).findViewById(R.id.ib_delete_icon).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你确定要删除好友" + name + "吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void friendsTeamAndBackFromHisPlayer() throws Exception {
		Store.User me = withTeam(loggedInUser(), "我的球队");
		Store.User a = other("阿甲", "甲队");
		// This count must come back unchanged in the team screen's `tv_tzhcs` field.
		a.tzhcs = 4;
		me.friends.add(a.id);
		FriendsList list = open(startAtMenu(), R.id.iv_friends, FriendsList.class);
		ListView lv = list.findViewById(R.id.lv_friends);
		assertTrue(waitFor(() -> lv.getChildCount() == 1, WAIT));
		row(lv, "阿甲").findViewById(R.id.layout_friends_body).performClick();
		FriendTeamSee team = follow(list, FriendTeamSee.class, WAIT);
		LinearLayout roster = team.findViewById(R.id.layout_zr);
		// Eleven children are the full team that `withTeam` builds.
		assertTrue(waitFor(() -> roster.getChildCount() == 11, WAIT));
		assertEquals("甲队", text(team, R.id.tv_teamName));
		assertEquals("4", text(team, R.id.tv_tzhcs));
		assertEquals("阿甲", text(team, R.id.tv_name));

		roster.getChildAt(0).findViewById(R.id.layout_pitem).performClick();
		PlayerItem player = follow(team, PlayerItem.class, WAIT);
		// The team screen finishes itself as it opens the player.
		assertTrue(team.isFinishing());
		// Back opens his team again with all its players; that screen's back returns to the list.
		click(player, R.id.iv_back);
		// Back from the player opens `TeamOhter`, not the `FriendTeamSee` screen it came from.
		TeamOhter again = follow(player, TeamOhter.class, WAIT);
		LinearLayout players = again.findViewById(R.id.layout_zr);
		assertTrue(waitFor(() -> players.getChildCount() == 11, WAIT));
		assertEquals("甲队", text(again, R.id.tv_teamName));
		click(again, R.id.iv_back);
		assertTrue(again.isFinishing());
		assertNull(shadowOf(again).getNextStartedActivity());
		// The list stayed open all along, under both of the friend's screens.
		assertFalse(list.isFinishing());
	}

	@Test
	public void honoursOwnAndAFriendsWithHelpAndShare() throws Exception {
		Store.User me = withTeam(loggedInUser(), "我的球队");
		Store.User a = other("阿甲", "甲队");
		me.friends.add(a.id);
		MenuActivity menu = startAtMenu();
		HonorActivity honor = open(menu, R.id.iv_honor, HonorActivity.class);
		assertTrue(waitFor(() -> (me.nickname + "的荣誉").equals(text(honor, R.id.tv_title)), WAIT));
		// Having a team is enough to earn the first honour, but not the second.
		assertEquals("组建球队（已获得）", text(honor, R.id.tv_honor1));
		assertEquals("百分球队（未获得）", text(honor, R.id.tv_honor2));
		// Each of the six honour labels opens a help dialog, and its `iv_iknow` button must close
		// it.
		for (int id : new int[] { R.id.tv_honor1, R.id.tv_honor2, R.id.tv_honor3, R.id.tv_honor4, R.id.tv_honor5, R.id.tv_honor6 }) {
			click(honor, id);
			Dialog help = ShadowDialog.getLatestDialog();
			assertTrue(help.isShowing());
			help.findViewById(R.id.iv_iknow).performClick();
			assertFalse(help.isShowing());
		}
		click(honor, R.id.btn_share);
		PopupWindow pop = popup();
		pop.getContentView().findViewById(R.id.iv_wx).performClick();
		assertTrue(waitFor(() -> "分享成功".equals(toast()), WAIT));
		// The title of the last share sent to WechatMoments is checked, which shows that the
		// own-honours text was posted.
		assertEquals("梦幻中超-我的荣誉：等你挑战，请为我点赞",
				ShareSDK.getPlatform(WechatMoments.NAME).getLastShareParams().getTitle());

		// A friend's honours, from his team.
		FriendsList list = open(menu, R.id.iv_friends, FriendsList.class);
		ListView lv = list.findViewById(R.id.lv_friends);
		assertTrue(waitFor(() -> lv.getChildCount() == 1, WAIT));
		row(lv, "阿甲").findViewById(R.id.layout_friends_body).performClick();
		FriendTeamSee team = follow(list, FriendTeamSee.class, WAIT);
		// On the friend's team screen, the button with id `btn_friends_add` opens his honours.
		HonorOtherActivity his = open(team, R.id.btn_friends_add, HonorOtherActivity.class);
		assertTrue(waitFor(() -> "阿甲的荣誉".equals(text(his, R.id.tv_title)), WAIT));
		assertEquals("组建球队（已获得）", text(his, R.id.tv_honor1));
		click(his, R.id.btn_share);
		popup().getContentView().findViewById(R.id.iv_wx).performClick();
		// A friend's honours are shared under a title of their own, which includes his nickname.
		assertEquals("梦幻中超-阿甲的荣誉：我来挑战，请为我点赞",
				ShareSDK.getPlatform(WechatMoments.NAME).getLastShareParams().getTitle());
	}

	@Test
	public void accountDetailsNicknameAndPassword() throws Exception {
		Store.User me = withTeam(loggedInUser(), "我的球队");
		UserInfo info = userInfo(me);
		assertEquals(me.phone, text(info, R.id.tv_tel));
		assertEquals("1000K", text(info, R.id.tv_money));
		// The bank line shows the store's team value followed by "M".
		assertEquals(server.store.teamValue(me) + "M", text(info, R.id.tv_bank));
		assertEquals("*********", text(info, R.id.tv_email));
		click(info, R.id.iv_yincang);
		// The id is hidden behind a fixed mask until `iv_yincang` is tapped.
		assertEquals("" + me.id, text(info, R.id.tv_email));
		// The row icons are scaled to the screen's width.
		int sw = info.getResources().getDisplayMetrics().widthPixels;
		// Integer arithmetic: on a 1080-pixel-wide screen, 68 * 1080 / 640 = 114.75, which gives
		// 114.
		assertEquals(68 * sw / 640, info.findViewById(R.id.iv_name).getLayoutParams().width);

		EditInfo edit = open(info, R.id.rl_name, EditInfo.class);
		type(edit, R.id.et_one, "新昵称");
		click(edit, R.id.iv_sub);
		// Saving finishes the editor and opens a new `UserInfo`, so later checks use the new
		// screen rather than `info`.
		UserInfo renamed = follow(edit, UserInfo.class, WAIT);
		assertTrue(waitFor(() -> "新昵称".equals(text(renamed, R.id.tv_name)), WAIT));
		assertEquals("新昵称", me.nickname);

		edit = open(renamed, R.id.rl_psw, EditInfo.class);
		// `et_one` takes the old password, and `et_two` and `et_three` take the new one twice.
		type(edit, R.id.et_one, "abc123");
		type(edit, R.id.et_two, "xyz789");
		type(edit, R.id.et_three, "xyz789");
		click(edit, R.id.iv_sub);
		UserInfo after = follow(edit, UserInfo.class, WAIT);
		assertTrue(waitFor(() -> "新昵称".equals(text(after, R.id.tv_name)), WAIT));
		assertEquals("xyz789", me.password);
	}

	@Test
	public void rowsNeedingTheDetailsWaitForThem() throws Exception {
		withTeam(loggedInUser(), "我的球队");
		MenuActivity menu = startAtMenu();
		noReplyFrom("GetUserInfo.php", () -> {
			UserInfo info = open(menu, R.id.iv_info, UserInfo.class);
			assertTrue(waitFor(() -> "服务器繁忙，请稍后重试".equals(toast()), WAIT));
			// None of these three rows may act while the details are missing, so no new screen is
			// started.
			for (int row : new int[] { R.id.rl_tel, R.id.rl_psw, R.id.iv_yincang }) {
				click(info, row);
			}
			assertNull(shadowOf(info).getNextStartedActivity());
		});
	}

	@Test
	public void wrongOldPasswordIsRefused() throws Exception {
		Store.User me = withTeam(loggedInUser(), "我的球队");
		EditInfo edit = open(userInfo(me), R.id.rl_psw, EditInfo.class);
		type(edit, R.id.et_one, "wrong1");
		type(edit, R.id.et_two, "xyz789");
		type(edit, R.id.et_three, "xyz789");
		click(edit, R.id.iv_sub);
		assertTrue(waitFor(() -> "旧密码有误".equals(toast()), WAIT));
		// A refused change keeps the editor open and leaves the stored password as it was.
		assertFalse(edit.isFinishing());
		assertEquals("abc123", me.password);
	}

	@Test
	public void teamLogoShownOnUserInfoAndTheMenu() throws Exception {
		Store.User me = withTeam(loggedInUser(), "我的球队");
		MenuActivity menu = startAtMenu();
		UserInfo info = open(menu, R.id.iv_info, UserInfo.class);
		EditTeamlogo logos = open(info, R.id.rl_teamlogo, EditTeamlogo.class);
		click(logos, R.id.iv_tlogo7);
		UserInfo shown = follow(logos, UserInfo.class, WAIT);
		assertTrue(waitFor(() -> logo(shown) == R.drawable.team_logo7, WAIT));
		// Tapping the seventh logo stores logo id 7 on the server and returns to the account
		// screen.
		assertEquals(7, me.logoid);
		// Back on the menu, which asks UserTeam.php again when it shows.
		ShadowInstrumentation.getInstrumentation().callActivityOnStart(menu);
		assertTrue(waitFor(() -> logo(menu) == R.drawable.team_logo7, WAIT));
	}

	@Test
	public void bindThenChangeThePhoneBySms() throws Exception {
		Store.User me = withTeam(loggedInUser(), "我的球队");
		// With an empty phone, the row shows a not-set text and opens the bind screen. Once a
		// phone is bound, the same row opens the change screen.
		me.phone = "";
		UserInfo info = userInfo(me);
		assertEquals("暂未设置", text(info, R.id.tv_tel));
		String[] phones = { "13900001111", "13900002222" };
		Class<?>[] screens = { BindPhoneActivity.class, ChangePhoneActivity.class };
		for (int k = 0; k < 2; k++) {
			// Clears earlier toasts so that the first round's toast cannot satisfy the second
			// round's wait.
			ShadowToast.reset();
			Activity phone = open(info, R.id.rl_tel, screens[k].asSubclass(Activity.class));
			type(phone, R.id.et_phone, phones[k]);
			click(phone, R.id.btn_yzm);
			assertTrue(waitFor(() -> "验证码已通过短信发送至指定手机号".equals(toast()), WAIT));
			if (k == 1) {
				// A refused code takes the wait spinner away, and a new code asked for keeps the screen open.
				type(phone, R.id.et_yzm, "0");
				click(phone, R.id.iv_sub);
				assertTrue(waitFor(() -> "服务器繁忙，请稍后重试".equals(toast()), WAIT));
				assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
				// Moves the main looper's clock on by 61 seconds before another code is asked for.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
				click(phone, R.id.btn_yzm);
				assertTrue(waitFor(() -> "验证码已通过短信发送至指定手机号".equals(toast()), WAIT));
				assertFalse(phone.isFinishing());
			}
			// The real code is read from the store, where the server kept it for that phone.
			type(phone, R.id.et_yzm, server.store.smsCodes.get(phones[k]));
			click(phone, R.id.iv_sub);
			assertTrue(waitFor(phone::isFinishing, WAIT));
			assertEquals(1, shadowOf(phone).getResultCode());
			// Returns the result to `info` with request code 1. The wait below shows that this
			// makes it show the new phone.
			shadowOf(info).receiveResult(new Intent(info, screens[k]), 1, null);
			String shown = phones[k];
			assertTrue(waitFor(() -> shown.equals(text(info, R.id.tv_tel)), WAIT));
			assertEquals(phones[k], me.phone);
		}
	}

	@Test
	public void badPhoneNumberIsNotSent() throws Exception {
		Store.User me = withTeam(loggedInUser(), "我的球队");
		me.phone = "";
		BindPhoneActivity bind = open(userInfo(me), R.id.rl_tel, BindPhoneActivity.class);
		type(bind, R.id.et_phone, "12345");
		click(bind, R.id.btn_yzm);
		// A bad number is refused as soon as the button is tapped.
		assertEquals("请输入有效的手机号", toast());
		for (String line : server.log()) {
			// No SMS request that carries this number may reach the server.
			assertFalse(line.contains("SendSMS.php") && line.contains("*12345*"));
		}
	}

	@Test
	public void deliveryAddressSavedAndShownAgain() throws Exception {
		Store.User me = withTeam(loggedInUser(), "我的球队");
		UserInfo info = userInfo(me);
		AddressActivity address = open(info, R.id.address_button, AddressActivity.class);
		assertTrue(waitFor(() -> "您尚未填写收货地址信息".equals(toast()), WAIT));
		click(address, R.id.iv_sub);
		// An empty form is refused on the spot, and the screen stays open.
		assertEquals("请确认填写完整的信息", toast());
		type(address, R.id.et_phone, "13800138000");
		type(address, R.id.et_name, "张三");
		type(address, R.id.et_address, "北京市朝阳区1号");
		click(address, R.id.iv_sub);
		assertTrue(waitFor(() -> "设置成功".equals(toast()) && address.isFinishing(), WAIT));
		assertEquals("北京市朝阳区1号", me.address);

		// Opening the screen again must fill all three fields from what the server saved.
		AddressActivity again = open(info, R.id.address_button, AddressActivity.class);
		assertTrue(waitFor(() -> "北京市朝阳区1号".equals(text(again, R.id.et_address)), WAIT));
		assertEquals("张三", text(again, R.id.et_name));
		assertEquals("13800138000", text(again, R.id.et_phone));
	}

	@Test
	public void spendingRecordsWithDatesAndKinds() throws Exception {
		Store.User me = withTeam(loggedInUser(), "我的球队");
		server.store.order(me, "100", 4);
		// The order placed last is listed first: the 50 order with kind 3 heads the list and the
		// 100 order with kind 4 comes second, as the expected texts below show.
		server.store.order(me, "50", 3);
		ReConsum records = open(userInfo(me), R.id.rl_money, ReConsum.class);
		ListView lv = records.findViewById(R.id.lv_reconsum);
		assertTrue(waitFor(() -> lv.getChildCount() == 2, WAIT));
		// The pattern ends in a space. The expected row text adds a character and two spaces after
		// it, as the app formats the date.
		String day = new SimpleDateFormat("yyyy年MM月dd ").format(new Date());
		assertEquals(Arrays.asList(day + "日  转会花费  50k", day + "日  门票花费  100k"), texts(lv));
	}

	@Test
	public void redeemCodeRefusedAndEmptyCodeNotSent() throws Exception {
		Store.User me = withTeam(loggedInUser(), "我的球队");
		Cdkey cdkey = open(userInfo(me), R.id.rl_dhm, Cdkey.class);
		click(cdkey, R.id.iv_sub);
		// An empty code is refused without a request.
		assertEquals("请填写您的兑换码", toast());
		// `loggedInUser` makes the user straight in the store and not by registering, and the
		// server refuses this code for such a user.
		type(cdkey, R.id.et_dhm, "GIFT" + me.id);
		click(cdkey, R.id.iv_sub);
		assertTrue(waitFor(() -> "兑换码不存在！".equals(toast()), WAIT));
		long sent = server.log().stream().filter(l -> l.startsWith("POST PointCard.php") && l.contains("*" + me.id + "*")).count();
		// Exactly one redeem request names this user, which shows the empty attempt sent nothing.
		assertEquals(1, sent);
	}
}
