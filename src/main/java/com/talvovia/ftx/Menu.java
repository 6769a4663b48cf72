/*
 * Runs the main menu screen: it builds a grid of square navigation buttons and a paged scroll
 * layout with one indicator dot per page, then starts two background requests, one for team data
 * and one for the message list, which report back through a single Handler. The handler copies the
 * fetched values into static ArrList fields and refreshes the text, star and logo views through
 * setTexts. Clicks go to other screens by matching the clicked view, while the dots drive
 * setCurPoint and the scroll layout. The Back key must be pressed twice within 2 seconds to end
 * the process.
 */
package com.talvovia.ftx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvovia.scroll.MyScrollLayout;
import com.talvovia.scroll.OnViewChangeListener;
import com.umeng.message.PushAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class Menu extends BaseAct implements OnViewChangeListener,
		View.OnClickListener {
	/**
	 * Static reference to the running menu, assigned in onCreate.
	 */
	public static Activity MY_ACTIVITY;
	private MyScrollLayout mScrollLayout;
	private ImageView[] mImageViews;
	/**
	 * Equals the scroll layout's child count, so it is both the number of pages and the number of
	 * dots.
	 */
	private int mViewCount;
	/**
	 * Index of the current page; the dot at this index is kept disabled to mark it.
	 */
	private int mCurSel;

	private ImageView iv_zh, iv_sc, iv_ss,
			iv_team, iv_player, iv_jf, iv_help, iv_info, iv_set, iv_friends,
			iv_message, iv_activity, iv_honor, iv_tickling, iv_newmessage,
			iv_bb, iv_cc, iv_dd, iv_ee, iv_tlogo;
	private TextView tv_tname, tv_uname, tv_tpoint, tv_rpoint, tv_zhcs,
			tv_tzhcs, tv_money, tv_bank, tv_totalrank, tv_teammoney;
	private ImageView star_one, star_two, star_three, star_four;
	private Handler handler;
	/**
	 * Written on the request threads and read later by the handler on the UI thread; nmstatus
	 * stays null until a message list is parsed.
	 */
	private String teamname = "", username = "", nmstatus; // 球队名,用户名,新消息状态
	/**
	 * Defaults shown by setTexts until a response arrives; the tlogoid default of 1 picks
	 * team_logo1.
	 */
	private int tlogoid = 1, tpoint = 0, rpoint = 0, money = 0, zhcs = 0,
			tzhcs = 0, rrank = 0, trank = 0, tmoney = 0;
	/**
	 * Parsed from a string field of the response, then rounded through mfu.getOneFloat before
	 * being published.
	 */
	private float bank = 0;
	/**
	 * Compared as the strings "0" to "3" in setTexts to choose which star views show.
	 */
	private String userstars = "", stime = "", etime = "";
	/**
	 * True for 2 seconds after the first Back press; a second press inside that window exits.
	 */
	private boolean isExit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MY_ACTIVITY = this;
		// Views must exist before the handler can call setTexts on them.
		initView();
		// The handler is created before either request thread starts, because both threads send to
		// it.
		initHandler();
		userTeam();
		reqMessageList();
		PushAgent.getInstance(this).enable();
		PushAgent.getInstance(this).onAppStart();
	}

	// 获取球队信息
	private void userTeam() {
		// When offline, only a toast is shown and no request is made, so the views keep their
		// layout defaults.
		if (mfu.isOnLine(act)) {
			showWait();
			new Thread() {
				public void run() {
					try {
						String postUrl = con.getResources().getString(R.string.api_baseurl) + "UserTeam.php";
						// The request body is mfu's base post string, then "*", then the user id.
						String postStr = mfu.getBasePostStr() + "*" + mfu.getUserid();
						String reqStr = mfu.getServerData(postUrl, postStr);
						System.out.println("个人信息=========" + reqStr);
						if (reqStr != null) {
							JSONObject jsonObj = new JSONObject(reqStr);
							// 0 means success and sends message 0, 7 means the account is
							// suspended and sends message 1, and any other code or a null body
							// sends 404.
							int errorcode = jsonObj.getInt("errorcode");
							if (errorcode == 0) {
								// 请求成功
								String data = jsonObj.getString("data");
								JSONObject dataObj = new JSONObject(data);
								tlogoid = dataObj.getInt("logoid");
								teamname = dataObj.getString("teamname");
								username = dataObj.getString("username");
								rpoint = dataObj.getInt("roundpoint");
								tpoint = dataObj.getInt("totalpoint");
								money = dataObj.getInt("money");
								// A non-numeric bank string throws here and lands in the catch
								// below.
								bank = Float.valueOf(dataObj.getString("bank"));
								tmoney = dataObj.getInt("teammoney");
								zhcs = dataObj.getInt("zhcs");
								tzhcs = dataObj.getInt("tzhcs");
								userstars = dataObj.getString("stars");
								stime = dataObj.getString("stime");
								etime = dataObj.getString("etime");
								rrank = dataObj.getInt("roundrank");
								trank = dataObj.getInt("totalrank");
								// Every field is assigned before this send, so the handler reads a
								// complete set.
								mfu.sendMsg(handler, 0);
							} else if (errorcode == 7) {
								// 用户帐号被封停
								mfu.sendMsg(handler, 1);
							} else {
								mfu.sendMsg(handler, 404);
							}
						} else {
							mfu.sendMsg(handler, 404);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		} else {
			toToast("请检查您的网络");
		}
	}

	void reqMessageList() {
		if (mfu.isOnLine(act)) {
			showWait();
			new Thread() {
				public void run() {
					try {
						String postUrl = con.getResources().getString(R.string.api_baseurl) + "MessageList.php";
						String postStr = mfu.getBasePostStr() + "*" + mfu.getUserid();
						String reqStr = mfu.getServerData(postUrl, postStr);
						// A null response sends nothing, so the wait indicator stays until another
						// message arrives.
						if (reqStr != null) {
							JSONObject jsonObj = new JSONObject(reqStr);
							int errorcode = jsonObj.getInt("errorcode");
							// Message 3 reaches the handler's default branch, which only clears
							// the wait.
							if (errorcode == 3) {
								mfu.sendMsg(handler, 3);
							} else if (errorcode == 0) {
								// 请求成功
								String data = jsonObj.getString("data");
								JSONArray arr = new JSONArray(data);
								// Each pass overwrites nmstatus, so only the last item's status is
								// kept; an empty array leaves it unchanged.
								for (int i = 0; i < arr.length(); i++) {
									JSONObject item = (JSONObject) arr.get(i);
									nmstatus = item.getString("status");
								}
								// Reuses message 0, so the handler's case 0 runs again with
								// whatever the team fields hold at that moment.
								mfu.sendMsg(handler, 0);
							} else {
								mfu.sendMsg(handler, 404);
							}
						}
					} catch (Exception e) {
						// Any network or JSON failure in this request is reported as 404.
						mfu.sendMsg(handler, 404);
						e.printStackTrace();
					}
				}
			}.start();
		} else {
			Toast.makeText(con, "请检查您的网络连接", Toast.LENGTH_SHORT).show();
		}
	}

	// ==============分屏控件=========================
	@Override
	public void OnViewChange(int view) {
		// Called by the scroll layout when the user swipes to a page; it moves the dot to match.
		setCurPoint(view);
	}

	private void initView() {
		this.setContentView(R.layout.act_menu);
		((TextView) findViewById(R.id.tv_season)).setText("CSL2016");
		((TextView) findViewById(R.id.tv_tit)).setText("梦幻中超");
		tv_tname = (TextView) this.findViewById(R.id.tv_teamName);
		tv_uname = (TextView) this.findViewById(R.id.tv_name);
		tv_tpoint = (TextView) this.findViewById(R.id.tv_tpoint);
		tv_rpoint = (TextView) this.findViewById(R.id.tv_rpoint);

		tv_zhcs = (TextView) this.findViewById(R.id.tv_zhcs);
		tv_tzhcs = (TextView) this.findViewById(R.id.tv_tzhcs);
		tv_money = (TextView) this.findViewById(R.id.tv_money);
		tv_bank = (TextView) this.findViewById(R.id.tv_bank);
		tv_totalrank = (TextView) this.findViewById(R.id.tv_totalrank);
		tv_teammoney = (TextView) this.findViewById(R.id.tv_teammoney);

		star_one = (ImageView) this.findViewById(R.id.star_one);
		star_two = (ImageView) this.findViewById(R.id.star_two);
		star_three = (ImageView) this.findViewById(R.id.star_three);
		star_four = (ImageView) this.findViewById(R.id.star_four);
		iv_tlogo = (ImageView) this.findViewById(R.id.iv_tlogo);
		// Three columns across the screen width minus mfu.dip2px(con, 40); for example, sw 1080
		// with 120 returned gives (1080 - 120) / 3 = 320.
		int btn_w = (sw - mfu.dip2px(con, 40)) / 3;
		iv_team = (ImageView) this.findViewById(R.id.iv_team);

		iv_team.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d("TAG", "onTouch is called.............");
				// Logs each touch phase. Returning true on ACTION_MOVE consumes move events, while
				// the other phases return false so the view's own handling, including the click,
				// still runs.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Log.d("TAG", "ACTION_DOWN.............");
					break;
				case MotionEvent.ACTION_MOVE:
					Log.d("TAG", "ACTION_MOVE.............");
					return true;
				case MotionEvent.ACTION_UP:
					Log.d("TAG", "ACTION_UP.............");
					break;
				case MotionEvent.ACTION_CANCEL:
					Log.d("TAG", "ACTION_CANCEL.............");
					break;
				}
				return false;
			}
		});

		iv_player = (ImageView) this.findViewById(R.id.iv_player);
		iv_zh = (ImageView) this.findViewById(R.id.iv_zh);
		iv_ss = (ImageView) this.findViewById(R.id.iv_ss);
		iv_sc = (ImageView) this.findViewById(R.id.iv_sc);
		iv_jf = (ImageView) this.findViewById(R.id.iv_jf);
		iv_help = (ImageView) this.findViewById(R.id.iv_help);
		iv_info = (ImageView) this.findViewById(R.id.iv_info);
		iv_set = (ImageView) this.findViewById(R.id.iv_set);

		iv_friends = (ImageView) this.findViewById(R.id.iv_friends);
		iv_message = (ImageView) this.findViewById(R.id.iv_message);
		iv_activity = (ImageView) this.findViewById(R.id.iv_activity);
		iv_honor = (ImageView) this.findViewById(R.id.iv_honor);
		iv_tickling = (ImageView) this.findViewById(R.id.iv_tickling);
		iv_newmessage = (ImageView) this.findViewById(R.id.iv_newmessage);

		iv_bb = (ImageView) this.findViewById(R.id.iv_bb);
		iv_cc = (ImageView) this.findViewById(R.id.iv_cc);
		iv_dd = (ImageView) this.findViewById(R.id.iv_dd);
		iv_ee = (ImageView) this.findViewById(R.id.iv_ee);

		// Each of the 18 buttons gets btn_w for both size arguments; iv_newmessage is neither
		// sized nor clickable.
		mfi.addImg(iv_team, btn_w, btn_w);
		mfi.addImg(iv_player, btn_w, btn_w);
		mfi.addImg(iv_zh, btn_w, btn_w);
		mfi.addImg(iv_ss, btn_w, btn_w);
		mfi.addImg(iv_sc, btn_w, btn_w);
		mfi.addImg(iv_jf, btn_w, btn_w);
		mfi.addImg(iv_help, btn_w, btn_w);
		mfi.addImg(iv_info, btn_w, btn_w);
		mfi.addImg(iv_set, btn_w, btn_w);
		mfi.addImg(iv_friends, btn_w, btn_w);
		mfi.addImg(iv_message, btn_w, btn_w);
		mfi.addImg(iv_activity, btn_w, btn_w);
		mfi.addImg(iv_honor, btn_w, btn_w);
		mfi.addImg(iv_tickling, btn_w, btn_w);
		mfi.addImg(iv_bb, btn_w, btn_w);
		mfi.addImg(iv_cc, btn_w, btn_w);
		mfi.addImg(iv_dd, btn_w, btn_w);
		mfi.addImg(iv_ee, btn_w, btn_w);
		iv_team.setOnClickListener(this);
		iv_player.setOnClickListener(this);
		iv_zh.setOnClickListener(this);
		iv_ss.setOnClickListener(this);
		iv_sc.setOnClickListener(this);
		iv_jf.setOnClickListener(this);
		iv_help.setOnClickListener(this);
		iv_info.setOnClickListener(this);
		iv_set.setOnClickListener(this);
		iv_friends.setOnClickListener(this);
		iv_message.setOnClickListener(this);
		iv_activity.setOnClickListener(this);
		iv_honor.setOnClickListener(this);
		iv_tickling.setOnClickListener(this);
		iv_bb.setOnClickListener(this);
		iv_cc.setOnClickListener(this);
		iv_dd.setOnClickListener(this);
		iv_ee.setOnClickListener(this);
		// ==============分屏控件=========================
		mScrollLayout = (MyScrollLayout) findViewById(R.id.ScrollLayout);
		// The dots are the children of llayout taken by index, so it needs at least mViewCount
		// ImageView children.
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.llayout);
		mViewCount = mScrollLayout.getChildCount();
		mImageViews = new ImageView[mViewCount];

		for (int i = 0; i < mViewCount; i++) {
			mImageViews[i] = (ImageView) linearLayout.getChildAt(i);
			mImageViews[i].setEnabled(true);
			mImageViews[i].setOnClickListener(this);
			// The tag is the page index that onClick reads back to switch pages.
			mImageViews[i].setTag(i);
		}

		mScrollLayout.setPageSize(mImageViews.length);
		mCurSel = 0;
		// Page 0 starts selected, so its dot is disabled.
		mImageViews[mCurSel].setEnabled(false);
		mScrollLayout.SetOnViewChangeListener(this);
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		// Created on the main thread in onCreate, so handleMessage runs on the UI thread, where
		// views may be changed.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Every message clears the wait indicator, including codes that no case handles.
				cleanWait();
				switch (msg.what) {
				case 0:
					// Publishes the fetched values into static ArrList fields for other screens;
					// the round rank (rrank) is not copied.
					ArrList.bank = mfu.getOneFloat(bank);
					ArrList.username = username;
					ArrList.money = money;
					ArrList.teamname = teamname;

					ArrList.tpoint = tpoint;
					ArrList.rpoint = rpoint;
					ArrList.zhcs = zhcs;
					ArrList.tzhcs = tzhcs;
					ArrList.stime = stime;
					ArrList.etime = etime;
					ArrList.totalrank = trank;
					ArrList.teammoney = tmoney;
					setTexts();
					break;
				case 1:
					// Failure cases still refresh the views, which show defaults if no earlier
					// response filled the fields.
					setTexts();
					toToast("您的帐号已被封停");
					break;
				case 404:
					setTexts();
					toToast("服务器繁忙，请稍后重试");
					break;
				default:
					break;
				}
			}
		};
	}

	private void setTexts() {
		// An empty team name means no team yet; onClick uses the same test to open TeamCreate
		// instead of TeamManage.
		if (teamname.equals("")) {
			tv_tname.setText("尚未创建球队");
		} else {
			tv_tname.setText(teamname);
		}
		tv_uname.setText(username);
		tv_tpoint.setText(String.valueOf(tpoint));
		tv_rpoint.setText(String.valueOf(rpoint));
		tv_teammoney.setText(String.valueOf(tmoney) + "M");
		tv_zhcs.setText(String.valueOf(zhcs));
		tv_totalrank.setText(String.valueOf(trank));
		// "0" shows only star_four. The other values set only the first three stars and leave
		// star_four as it was, and any other string changes no star.
		if (userstars.equals("0")) {
			star_one.setVisibility(View.GONE);
			star_two.setVisibility(View.GONE);
			star_three.setVisibility(View.GONE);
			star_four.setVisibility(View.VISIBLE);
		}
		if (userstars.equals("1")) {
			star_one.setVisibility(View.GONE);
			star_two.setVisibility(View.VISIBLE);
			star_three.setVisibility(View.GONE);
		}
		if (userstars.equals("2")) {
			star_one.setVisibility(View.VISIBLE);
			star_two.setVisibility(View.GONE);
			star_three.setVisibility(View.VISIBLE);
		}
		if (userstars.equals("3")) {
			star_one.setVisibility(View.VISIBLE);
			star_two.setVisibility(View.VISIBLE);
			star_three.setVisibility(View.VISIBLE);
		}
		// Ids 1 to 20 each map to team_logoN; any other id leaves the current image.
		if (tlogoid == 1) {
			iv_tlogo.setImageResource(R.drawable.team_logo1);
		}
		if (tlogoid == 2) {
			iv_tlogo.setImageResource(R.drawable.team_logo2);
		}
		if (tlogoid == 3) {
			iv_tlogo.setImageResource(R.drawable.team_logo3);
		}
		if (tlogoid == 4) {
			iv_tlogo.setImageResource(R.drawable.team_logo4);
		}
		if (tlogoid == 5) {
			iv_tlogo.setImageResource(R.drawable.team_logo5);
		}
		if (tlogoid == 6) {
			iv_tlogo.setImageResource(R.drawable.team_logo6);
		}
		if (tlogoid == 7) {
			iv_tlogo.setImageResource(R.drawable.team_logo7);
		}
		if (tlogoid == 8) {
			iv_tlogo.setImageResource(R.drawable.team_logo8);
		}
		if (tlogoid == 9) {
			iv_tlogo.setImageResource(R.drawable.team_logo9);
		}
		if (tlogoid == 10) {
			iv_tlogo.setImageResource(R.drawable.team_logo10);
		}
		if (tlogoid == 11) {
			iv_tlogo.setImageResource(R.drawable.team_logo11);
		}
		if (tlogoid == 12) {
			iv_tlogo.setImageResource(R.drawable.team_logo12);
		}
		if (tlogoid == 13) {
			iv_tlogo.setImageResource(R.drawable.team_logo13);
		}
		if (tlogoid == 14) {
			iv_tlogo.setImageResource(R.drawable.team_logo14);
		}
		if (tlogoid == 15) {
			iv_tlogo.setImageResource(R.drawable.team_logo15);
		}
		if (tlogoid == 16) {
			iv_tlogo.setImageResource(R.drawable.team_logo16);
		}
		if (tlogoid == 17) {
			iv_tlogo.setImageResource(R.drawable.team_logo17);
		}
		if (tlogoid == 18) {
			iv_tlogo.setImageResource(R.drawable.team_logo18);
		}
		if (tlogoid == 19) {
			iv_tlogo.setImageResource(R.drawable.team_logo19);
		}
		if (tlogoid == 20) {
			iv_tlogo.setImageResource(R.drawable.team_logo20);
		}
	}

	/*
	 * 双击返回键退出游戏
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The second press within the window clears ArrList.cplayers and then kills the
			// process.
			if (isExit) {
				ArrList.cplayers.clear();
				android.os.Process.killProcess(android.os.Process.myPid());
			} else {
				isExit = true;
				Toast.makeText(con, "2秒内再按一次退出", Toast.LENGTH_SHORT).show();
				// The Timer runs on its own thread and resets the flag after 2000 ms.
				Timer tExit = new Timer();
				tExit.schedule(new TimerTask() {
					@Override
					public void run() {
						isExit = false;
					}
				}, 2000);
			}
		}
		// Returns false for every key, Back included.
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v.equals(iv_team)) {
			// Depends on teamname as last loaded; before the team request succeeds it is "" and
			// opens TeamCreate.
			if (teamname.equals("")) {
				mfu.intentPage(TeamCreate.class, null, act);
			} else {
				mfu.intentPage(TeamManage.class, null, act);
			}
		}
		if (v.equals(iv_player)) {
			Bundle b = new Bundle();
			// Tells PlayerList it was opened from the menu.
			b.putString("from", "menu");
			mfu.intentPage(PlayerList.class, b, act);
		}
		if (v.equals(iv_zh)) {
			mfu.intentPage(Zh.class, null, act);
		}
		if (v.equals(iv_ss)) {
			mfu.intentPage(EventList.class, null, act);
		}
		if (v.equals(iv_sc)) {
			mfu.intentPage(ScheduleList.class, null, act);
		}
		if (v.equals(iv_jf)) {
			mfu.intentPage(BoardEvent.class, null, act);
		}
		if (v.equals(iv_help)) {
			mfu.intentPage(HelpList.class, null, act);
		}
		if (v.equals(iv_info)) {
			mfu.intentPage(UserInfo.class, null, act);
		}
		if (v.equals(iv_set)) {
			mfu.intentPage(Settings.class, null, act);
		}
		if (v.equals(iv_tickling)) {
			mfu.intentPage(Tickling.class, null, act);
		}
		if (v.equals(iv_friends)) {
			mfu.intentPage(FriendsList.class, null, act);
		}
		if (v.equals(iv_message)) {
			mfu.intentPage(MessageList.class, null, act);
		}
		if (v.equals(iv_honor)) {
			mfu.intentPage(HonorActivity.class, null, act);
		}
		if (v.equals(iv_activity)) {
			mfu.intentPage(ActivityList.class, null, act);
		}
		// Dots carry their page index as tag. This moves both the indicator and the layout to that
		// page; the buttons carry no tag.
		if (v.getTag() != null) {
			// Only the dots set a tag, and it is always an Integer.
			int pos = (Integer) v.getTag();
			setCurPoint(pos);
			mScrollLayout.snapToScreen(pos);
		}
	}

	/**
	 * 设置点
	 * 
	 * @param index
	 */
	private void setCurPoint(int index) {
		// Ignores indexes outside 0 to mViewCount - 1 and the current page; with 3 pages, index 3
		// or -1 returns at once.
		if (index < 0 || index > mViewCount - 1 || mCurSel == index) {
			return;
		}
		// Re-enables the old dot and disables the new one, so exactly one dot is disabled at a
		// time.
		mImageViews[mCurSel].setEnabled(true);
		mImageViews[index].setEnabled(false);
		// Keeps the scroll layout's own position in step before mCurSel is updated.
		mScrollLayout.setPosition(index);
		mCurSel = index;
	}

}
