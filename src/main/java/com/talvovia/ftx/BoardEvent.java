/*
 * Shows a scoreboard screen with the user's team summary and four lists of open events, where each
 * row opens BoardList for that event. onCreate binds the views and fills them from ArrList's
 * cached values, creates the shared handler, then starts two background requests: one for the team
 * summary and one for the event list. Each worker thread parses its JSON reply into this
 * activity's fields or lists, then signals the handler with 0 on success, 1 for no data or 404 on
 * failure. Message 0 rebuilds all four event sections and rewrites the summary, so it runs once
 * per successful reply.
 */
package com.talvovia.ftx;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BoardEvent extends BaseAct implements View.OnClickListener {
	/**
	 * Created in initHandler on the main thread; both worker threads report through it, so it must
	 * exist before either thread starts.
	 */
	public static Handler handler;
	private TextView tv_tname, tv_uname, tv_money, tv_bank, tv_totalrank,
			tv_roundrank, tv_teammoney, tv_tpoint, tv_rpoint, tv_zhcs,
			tv_tzhcs;
	/**
	 * Filled by userTeam on its worker thread; until then setTexts shows these defaults, e.g. an
	 * empty teamname shows "尚未创建球队".
	 */
	private String teamname = "", username = "";
	private int tlogoid = 1, tpoint = 0, rpoint = 0, money = 0, zhcs = 0,
			tzhcs = 0, rrank = 0, trank = 0, tmoney = 0;
	private float bank = 0;
	/**
	 * setTexts parses etime as "yyyy-MM-dd HH:mm:ss"; the empty default fails to parse and the
	 * round labels are left as they are.
	 */
	private String stime = "", etime = "";
	private ImageView star_one, star_two, star_three, star_four, iv_tlogo, btn_back;
	/**
	 * Star count held as text, "0" to "3"; any other value leaves the star views as the layout set
	 * them.
	 */
	private String userstars = "";
	private LinearLayout layout_hj, layout_pt, layout_gr, layout_zzs;
	/**
	 * Event rows per kind: hj holds kind 2, pt kind 1, gr kind 3 and zzs every other kind;
	 * reqEventList replaces each list whole rather than appending to it.
	 */
	private ArrayList<Map<String, String>> hjList = new ArrayList<Map<String, String>>();
	private ArrayList<Map<String, String>> ptList = new ArrayList<Map<String, String>>();
	private ArrayList<Map<String, String>> grList = new ArrayList<Map<String, String>>();
	private ArrayList<Map<String, String>> zzsList = new ArrayList<Map<String, String>>();
	private Thread threadOne;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: views are bound before anything draws into them, and the handler exists
		// before the two requests whose threads send to it.
		initView();
		initHandler();
		userTeam();
		reqEventList();

	}

	/**
	 * Rebuilds one event section from its list, one inflated row per map, each row opening
	 * BoardList with that event's values.
	 */
	private void addEvent(int kind) {
		LinearLayout layout;
		ArrayList<Map<String, String>> list;
		// Kind 1 uses the pt pair, 2 the hj pair, 3 the gr pair, and any other value the zzs pair.
		if (kind == 1) {
			layout = layout_pt;
			list = ptList;
		} else if (kind == 2) {
			layout = layout_hj;
			list = hjList;
		} else if (kind == 3) {
			layout = layout_gr;
			list = grList;
		} else {
			layout = layout_zzs;
			list = zzsList;
		}
		// Clearing first keeps rows from doubling, because message 0 can arrive once from each
		// request and each time calls this for every kind.
		layout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(BoardEvent.this);
		for (int i = 0; i < list.size(); i++) {
			// Final so the click listener below can still read this row's values when it fires
			// later.
			final Map<String, String> map = list.get(i);
			View v = inflater.inflate(R.layout.item_board_event, null);
			LinearLayout layout_item = (LinearLayout) v
					.findViewById(R.id.layout_item);
			ImageView iv_logo = (ImageView) v.findViewById(R.id.iv_eventlogo);
			ImageView iv_jt = (ImageView) v.findViewById(R.id.iv_eventjt);
			mfi.addImg(iv_jt, mfi.getScaleSize(13, 640, sw),
					mfi.getScaleSize(25, 1136, sh));
			TextView tv_eventname = (TextView) v.findViewById(R.id.tv_itemname);
			// Kinds 1 and 2 get a fixed logo and kind 3 picks one by creator; other kinds keep the
			// logo from the inflated row.
			if (kind == 1) {
				mfi.addImg(iv_logo, mfi.getScaleSize(70, 640, sw),
						mfi.getScaleSize(105, 1136, sh));
				iv_logo.setImageDrawable(con.getResources().getDrawable(
						R.drawable.event_pt));
			} else if (kind == 2) {
				mfi.addImg(iv_logo, mfi.getScaleSize(70, 640, sw),
						mfi.getScaleSize(105, 1136, sh));
				iv_logo.setImageDrawable(con.getResources().getDrawable(
						R.drawable.event_hj));
			} else if (kind == 3) {
				mfi.addImg(iv_logo, mfi.getScaleSize(70, 640, sw),
						mfi.getScaleSize(105, 1136, sh));
				String createuser = map.get("createuser");
				Log.i("createuser", createuser+"***userid"+mfu.getUserid());
				// The user id is turned into text to compare with createuser; if createuser is
				// null, equals is false and the other-creator icon is used.
				if ((mfu.getUserid()+"").equals(createuser)) {
					iv_logo.setImageDrawable(con.getResources().getDrawable(
							R.drawable.ic_create_me));
				} else {
					iv_logo.setImageDrawable(con.getResources().getDrawable(
							R.drawable.ic_create_other));
				}
			}
			tv_eventname.setText(map.get("name"));
			layout_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putString("eventid", map.get("eventid"));
					b.putString("name", map.get("name"));
					// An empty description is swapped for a fixed fallback text before it is
					// passed on as jl.
					String jl=map.get("desc");
					if(jl.equals("")){
						jl="创建者什么都奖励都没有留下";
					}
					b.putString("jl", jl);
					// The same kind value goes under both "kind" and "type", and "from" is 2 for
					// every row built here.
					b.putInt("kind", kind);
					b.putInt("type", kind);
					b.putInt("from", 2);
					mfu.intentPage(BoardList.class, b, act);
				}
			});
			layout.addView(v);
		}
	}

	private void initHandler() {
		// Built on the main thread, so messages from the workers are handled there. cleanWait runs
		// for every message; then 0 redraws the lists and summary, 1 and 404 show a notice, and
		// other codes are ignored.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				cleanWait();
				switch (msg.what) {
				case 0:
					addEvent(1);
					addEvent(2);
					addEvent(3);
					addEvent(4);
					setTexts();
					break;
				case 1:
					toToast("暂无赛事数据");
					break;
				case 404:
					toToast("服务器繁忙，请稍后重试");
					break;
				default:
					break;
				}
			}
		};
	}

	private void setTexts() {
		try {
			// Compares the round end time etime with now, both to the second, since now is
			// formatted and re-parsed with the same pattern, which drops milliseconds. If etime
			// equals the current second, compareTo gives 0 and the labels still switch to the
			// previous-round wording.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String nowTime = df.format(new Date());
			Calendar c1 = Calendar.getInstance();
			Calendar c2 = Calendar.getInstance();
			c1.setTime(df.parse(etime));
			c2.setTime(df.parse(nowTime));
			int result = c1.compareTo(c2);
			if (result >= 0) {
				TextView tv_while_b = (TextView) findViewById(R.id.tv_while_b);
				TextView tv_while_start = (TextView) findViewById(R.id.tv_while_start);
				tv_while_b.setText("上轮积分");
				tv_while_start.setText("上轮排行");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (teamname.equals("")) {
			tv_tname.setText("尚未创建球队");
		} else {
			tv_tname.setText(teamname);
		}
		tv_uname.setText(username);
		tv_tpoint.setText(tpoint + "");
		tv_rpoint.setText(rpoint + "");
		tv_money.setText(money + "K");
		tv_bank.setText(mfu.getOneFloat(ArrList.bank) + "M");
		tv_zhcs.setText(zhcs + "");
		tv_totalrank.setText(trank + "");
		tv_roundrank.setText(rrank + "");
		// "0" shows only star_four, "1" only star_two of the first three, "2" star_one and
		// star_three, and "3" all three; star_four is touched only for "0".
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
		// Ids 1 to 20 select team_logo1 to team_logo20; any other id keeps the current image.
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

	/**
	 * Sends the base post string, the user id and a literal 1 joined by "*". When offline it only
	 * shows a toast and starts no thread.
	 */
	private void reqEventList() {
		if (mfu.isOnLine(act)) {
			showWait();
			threadOne = new Thread() {
				@Override
				public void run() {
					try {
						String postUrl = con.getResources().getString(
								R.string.api_baseurl)
								+ "EventList.php";
						String postStr = mfu.getBasePostStr() + "*"
								+ mfu.getUserid() + "*" + 1;
						String reqStr = mfu.getServerData(postUrl, postStr);
						if (reqStr != null) {
							JSONObject jsonObj = new JSONObject(reqStr);
							int errorcode = jsonObj.getInt("errorcode");
							// Code 100 means no events (message 1); code 0 carries data; any other
							// code, a null reply or an exception sends 404.
							if (errorcode == 100) {
								mfu.sendMsg(handler, 1);
							} else if (errorcode == 0) {
								String data = jsonObj.getString("data");
								JSONObject eventsObj = new JSONObject(data);
								Log.i("积分榜1",data);
								// "data" is itself a JSON string holding an object whose "events"
								// value is again a string, so each level is parsed separately.
								String events = eventsObj.getString("events");
								JSONArray arr = new JSONArray(events);
								// The lists are filled afresh on this worker thread and put in
								// place on the main thread before message 0 is handled there.
								final ArrayList<Map<String, String>> pt = new ArrayList<Map<String, String>>(),
										hj = new ArrayList<Map<String, String>>(),
										gr = new ArrayList<Map<String, String>>(),
										zzs = new ArrayList<Map<String, String>>();
								for (int i = 0; i < arr.length(); i++) {
									HashMap<String, String> map = new HashMap<String, String>();
									JSONObject event = (JSONObject) arr.get(i);
									Log.i("积分榜2",event+"");
									String status = event.getString("status");
									// Only events whose status is "1" are kept; all others are
									// skipped.
									if (status.equals("1")) {
										int kind = event.getInt("kind");
										map.put("eventid",
												event.getString("eventid"));
										map.put("kind",
												event.getString("kind"));
										map.put("name",
												event.getString("name"));
										map.put("status", status);
										map.put("maxusers",
												event.getString("maxusers"));
										map.put("desc",
												event.getString("desc"));
										// Same split as addEvent: 1, 2 and 3 go to their own lists
										// and any other kind goes to zzs.
										if (kind == 1) {
											// 普通
											pt.add(map);
										} else if (kind == 2) {
											// 黄金
											hj.add(map);
										} else if (kind == 3) {
											gr.add(map);
										} else {
											zzs.add(map);
										}
									}
								}
								handler.post(new Runnable() {
									public void run() {
										ptList = pt;
										hjList = hj;
										grList = gr;
										zzsList = zzs;
									}
								});
								mfu.sendMsg(handler, 0);
							} else {
								mfu.sendMsg(handler, 404);
							}
						} else {
							mfu.sendMsg(handler, 404);
						}
					} catch (Exception e) {
						mfu.sendMsg(handler, 404);
						e.printStackTrace();
					}
				}
			};
			threadOne.start();
		} else {
			Toast.makeText(con, "请检查您的网络连接", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Sends the base post string and user id. On code 0 it copies the summary into this activity's
	 * fields on the worker thread before sending 0, so setTexts reads them when that message is
	 * handled. Code 7 sends 1; other codes or a null reply send 404.
	 */
	void userTeam() {
		if (mfu.isOnLine(act)) {
			showWait();
			new Thread() {

				@Override
				public void run() {
					try {
						String postUrl = con.getResources().getString(
								R.string.api_baseurl)
								+ "UserTeam.php";
						String postStr = mfu.getBasePostStr() + "*"
								+ mfu.getUserid();
						String reqStr = mfu.getServerData(postUrl, postStr);
						if (reqStr != null) {
							JSONObject jsonObj = new JSONObject(reqStr);
							int errorcode = jsonObj.getInt("errorcode");
							if (errorcode == 0) {
								String data = jsonObj.getString("data");
								JSONObject jso = new JSONObject(data);
								tlogoid = jso.getInt("logoid");
								teamname = jso.getString("teamname");
								username = jso.getString("username");
								rpoint = jso.getInt("roundpoint");
								tpoint = jso.getInt("totalpoint");
								money = jso.getInt("money");
								// bank arrives as text; a non-numeric value throws and ends in the
								// catch below.
								bank = Float.valueOf(jso.getString("bank"));
								tmoney = jso.getInt("teammoney");
								zhcs = jso.getInt("zhcs");
								tzhcs = jso.getInt("tzhcs");
								userstars = jso.getString("stars");
								stime = jso.getString("stime");
								etime = jso.getString("etime");
								rrank = jso.getInt("roundrank");
								trank = jso.getInt("totalrank");
								mfu.sendMsg(handler, 0);
							} else if (errorcode == 7) {
								mfu.sendMsg(handler, 1);
							} else {
								mfu.sendMsg(handler, 404);
							}
						} else {
							mfu.sendMsg(handler, 404);
						}
					} catch (Exception e) {
						// An exception here is only printed; no message is sent from this branch.
						e.printStackTrace();
					}
				}
			}.start();
		} else {
			toToast("请检查您的网络");
		}
	}

	/**
	 * Only the back button registers this activity as its listener, so any click arriving here
	 * closes the screen.
	 */
	public void onClick(View v) {
		finish();
	}

	private void initView() {
		// Must come before the findViewById lookups below, which search this layout.
		setContentView(R.layout.act_board_event);
		btn_back = (ImageView) findViewById(R.id.iv_back);
		mfi.addImg(btn_back, mfi.getScaleSize(101, 640, sw),
				mfi.getScaleSize(61, 1136, sh));
		btn_back.setImageDrawable(getResources().getDrawable(
				R.drawable.b_back));
		((TextView)findViewById(R.id.tv_tit)).setText("积分榜");
		tv_tname = (TextView) findViewById(R.id.tv_teamName);
		tv_uname = (TextView) findViewById(R.id.tv_name);
		tv_tpoint = (TextView) findViewById(R.id.tv_tpoint);
		tv_rpoint = (TextView) findViewById(R.id.tv_rpoint);
		tv_zhcs = (TextView) findViewById(R.id.tv_zhcs);
		tv_tzhcs = (TextView) findViewById(R.id.tv_tzhcs);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_bank = (TextView) findViewById(R.id.tv_bank);
		tv_totalrank = (TextView) findViewById(R.id.tv_totalrank);
		tv_teammoney = (TextView) findViewById(R.id.tv_teammoney);
		tv_roundrank = (TextView) findViewById(R.id.tv_roundrank);
		star_one = (ImageView) findViewById(R.id.star_one);
		star_two = (ImageView) findViewById(R.id.star_two);
		star_three = (ImageView) findViewById(R.id.star_three);
		star_four = (ImageView) findViewById(R.id.star_four);
		iv_tlogo = (ImageView) findViewById(R.id.iv_tlogo);
		// Fills the views from ArrList's stored values so the screen shows figures before either
		// reply arrives; team money is set only here, not in setTexts.
		tv_tname.setText(ArrList.teamname);
		tv_uname.setText(ArrList.username);
		tv_tpoint.setText(ArrList.tpoint + "");
		tv_rpoint.setText(ArrList.rpoint + "");
		tv_money.setText(ArrList.money + "K");
		tv_bank.setText(mfu.getOneFloat(ArrList.bank) + "M");
		tv_totalrank.setText(ArrList.totalrank + "");
		tv_roundrank.setText(ArrList.roundrank + "");
		tv_teammoney.setText(ArrList.teammoney + "M");
		tv_zhcs.setText(ArrList.zhcs + "");
		layout_hj = (LinearLayout) findViewById(R.id.layout_hj);
		layout_pt = (LinearLayout) findViewById(R.id.layout_pt);
		layout_gr = (LinearLayout) findViewById(R.id.layout_gr);
		layout_zzs = (LinearLayout) findViewById(R.id.layout_zzs);
		btn_back.setOnClickListener(this);

	}
}
