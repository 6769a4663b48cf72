/*
 * Shows another user's team on an Android screen: a summary, a pitch view of players grouped by
 * position, and a list of the same players. onCreate builds the views from the launching intent's
 * extras, creates the Handler, then starts a worker thread that calls two server endpoints in turn
 * and stores the parsed results in fields. The thread reports back through numeric message codes,
 * and the Handler clears the wait indicator for each one. For code 0 it fills the text, logo,
 * pitch rows and player list from those fields. An add-friend button runs a second worker that
 * reports the same way, and back navigation either finishes or opens BoardList depending on the
 * intent's "type" extra.
 */
package com.talvovia.ftx;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvovia.ftx.popwindowing.SharePop;
import com.talvovia.ftx.utils.CommonTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeamOhter extends BaseAct implements OnClickListener {
	private ImageView btn_back, iv_tlogo, btn_friends_add, star_one, star_two, star_three;
	/**
	 * The "0" and empty defaults only last until initView copies the intent extras over them.
	 * friendid stays empty until the add-friend button copies userid into it.
	 */
	private String userid = "0", eventid = "0", eventname = "", desc = "", friendid = "";
	private int kind = 1, from = 1;
	private LinearLayout layout_qf, layout_qw, layout_hw, layout_mj, layout_zr;
	private TextView tv_tname, tv_uname, tv_tpoint, tv_rpoint, tv_zhcs, tv_tzhcs, tv_money,
			tv_totalrank, tv_roundrank, tv_teammoney;
	/**
	 * Parsed from the "bank" string with Float.valueOf, so setText shows Float's own formatting
	 * plus "M", for example "12.5M".
	 */
	private Float bank;
	private SharePop pop;
	private String teamname = "", username = "", rpoint = "", tpoint = "", money = "", zhcs = "", tzhcs = "";
	private int rrank = 0, trank = 0, stars;
	private TextView tv_bank;
	private double teammoney = 0.00;
	/**
	 * Filled by the worker thread in reqTeamInfo, one map per server player, and read on the UI
	 * thread by both addPlayersTo methods after message 0. Each map stores the JSON "point" value
	 * under the key "rpoint".
	 */
	private ArrayList<Map<String, String>> pList = new ArrayList<Map<String, String>>();
	/**
	 * Created in initHandler. Both worker threads post to it, so it must exist before either
	 * thread starts.
	 */
	private Handler handler;
	private Thread addFriendThread;
	/**
	 * Only the values 1 to 20 select a drawable in setLogoImg.
	 */
	private int tlogoid = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters. initView reads the extras, including userid, and finds the views.
		// initHandler must run before reqTeamInfo, because the worker posts its result to handler.
		initView();
		initHandler();
		reqTeamInfo();
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Runs first for every code, including unknown ones, so each path in the workers
				// must post some message or the wait indicator stays up.
				cleanWait();

				switch (msg.what) {
				case 404:
					toToast("服务器繁忙，请稍后重试");
					break;
				case 0:
					// Code 0 is posted only after both requests in reqTeamInfo succeed, so every
					// field these four calls read has been set by then.
					setLogoImg();
					setText();
					addPlayersToQc();
					addPlayersToLine();
					break;
				// Code 1 comes from errorcode 7 in either of the two replies in reqTeamInfo.
				case 1:
					toToast("该球队已被封停");
					break;
				case 5:
					toToast("添加好友成功！");
					break;
				case 11:
					toToast("已经是好友，不需要再加！");
					break;
				default:
					break;
				}
			}
		};
	}

	private void reqTeamInfo() {
		// When offline, no wait indicator is shown and no thread starts, so only the toast
		// appears.
		if (mfu.isOnLine(act)) {
			showWait();
			new Thread() {
				public void run() {
					try {
						String postUrl = con.getResources().getString(
								R.string.api_baseurl)
								+ "UserTeam.php";
						// The request body is the base post string, then "*", then the viewed team
						// owner's userid taken from the extras.
						String postStr = mfu.getBasePostStr() + "*" + userid;
						String reqStr = mfu.getServerData(postUrl, postStr);

						Log.i("他人球队******", reqStr);
						// A null reply, an errorcode other than 0 or 7, or any exception while
						// parsing all end in code 404.
						if (reqStr != null) {
							JSONObject jsonObj = new JSONObject(reqStr);
							int errorcode = jsonObj.getInt("errorcode");
							// errorcode 7 stops here. The second request is then never made and
							// message 1 is the only one sent.
							if (errorcode == 7) {
								mfu.sendMsg(handler, 1);
							} else if (errorcode == 0) {
								String data = jsonObj.getString("data");
								JSONObject obj = new JSONObject(data);

								tlogoid = obj.getInt("logoid");
								teamname = obj.getString("teamname");
								// Runs on the worker thread: these fields are written here and
								// read by setText and setLogoImg only after message 0 reaches the
								// UI thread. A missing key or a non-numeric "bank" throws, and the
								// catch below turns that into 404.
								username = obj.getString("username");
								rpoint = obj.getString("roundpoint");
								tpoint = obj.getString("totalpoint");
								money = obj.getString("money");
								bank = Float.valueOf(obj.getString("bank"));
								zhcs = obj.getString("zhcs");
								tzhcs = obj.getString("tzhcs");
								teammoney = obj.getDouble("teammoney");
								rrank = obj.getInt("roundrank");
								trank = obj.getInt("totalrank");
								stars = obj.getInt("stars");

								// The second request runs only after the first reply parsed fully,
								// on the same thread, and uses the same userid.
								String postUrl1 = con.getResources().getString(
										R.string.api_baseurl)
										+ "GetTeamInfo.php";
								String postStr1 = mfu.getBasePostStr() + "*"
										+ userid;
								String reqStr1 = mfu.getServerData(postUrl1,
										postStr1);
								if (reqStr1 != null) {
									JSONObject jsonObj1 = new JSONObject(
											reqStr1);
									errorcode = jsonObj1.getInt("errorcode");
									if (errorcode == 7) {
										mfu.sendMsg(handler, 1);
									} else if (errorcode == 0) {
										String data1 = jsonObj1
												.getString("data");
										JSONObject obj1 = new JSONObject(data1);
										String players = obj1
												.getString("players");
										JSONArray arr = new JSONArray(players);
										ArrList.cplayers.clear();
										// Every listed key must be present in each player object.
										// A missing one throws, which aborts the loop and sends
										// 404 instead of 0.
										for (int i = 0; i < arr.length(); i++) {
											Map<String, String> map = new HashMap<String, String>();
											JSONObject zu = arr.getJSONObject(i);
											map.put("oldval", zu.getString("oldval"));
											map.put("playerid",
													zu.getString("playerid"));
											map.put("name", zu.getString("name"));
											map.put("pos", zu.getString("pos"));
											map.put("clubid",
													zu.getString("clubid"));
											map.put("clubname",
													zu.getString("clubname"));
											map.put("val", zu.getString("val"));
											map.put("rpoint",
													zu.getString("point"));
											map.put("status",
													zu.getString("status"));
											map.put("isleader",
													zu.getString("isleader"));

											pList.add(map);
										}
										// Sent once, after all players are parsed. The UI thread
										// then reads the fields and pList.
										mfu.sendMsg(handler, 0);
									} else {
										mfu.sendMsg(handler, 404);
									}
								} else {
									mfu.sendMsg(handler, 404);
								}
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
			}.start();
		} else {
			toToast("请检查您的网络");
		}
	}

	private void reqAddFriends() {
		if (mfu.isOnLine(act)) {
			showWait();

			// The thread is kept in a field but only started here. Its result reaches the user
			// through codes 5, 11 or 404 in the handler.
			addFriendThread = new Thread() {
				@Override
				public void run() {
					try {
						String postUrl = con.getResources().getString(
								R.string.api_baseurl)
								+ "FriendAdd.php";
						// The body carries the current user's id from mfu.getUserid() and then
						// friendid, which the add-friend button sets to the viewed userid just
						// before this call.
						String postStr = mfu.getBasePostStr() + "*"
								+ mfu.getUserid() + "*" + friendid;
						String reqStr = mfu.getServerData(postUrl, postStr);

						System.out.println(reqStr == null);
						if (reqStr != null) {
							JSONObject jsonObj = new JSONObject(reqStr);

							int errorcode = jsonObj.getInt("errorcode");
							// Errorcodes 11 and 0 have their own messages. Any other code, a
							// null reply or an exception posts 404, so the handler still runs
							// cleanWait for them.
							if (errorcode == 11) {
								mfu.sendMsg(handler, 11);
							} else if (errorcode == 0) {
								mfu.sendMsg(handler, 5);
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
			addFriendThread.start();
		} else {
			Toast.makeText(con, "请检查您的网络连接", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		// Reads the extras on every click, so the activity must have been started with a non-null
		// extras Bundle.
		Log.i("type", getIntent().getExtras().getInt("type") + "");
		if (v.equals(btn_back)) {
			// A type of 10086 just closes this screen. Any other type opens BoardList with the
			// event fields that initView copied from the extras.
			if (getIntent().getExtras().getInt("type") == 10086) {
				finish();
			} else {
				Bundle b = new Bundle();
				b.putString("eventid", eventid);
				b.putString("name", eventname);
				b.putString("jl", desc);
				b.putInt("kind", kind);
				b.putInt("from", from);
				mfu.intentPage(BoardList.class, b, act);
			}
		}
	}

	private void setText() {
		// Shows one, two or three stars for stars values 1, 2 or 3. Any other value, including 0,
		// leaves every star as the layout declared it.
		if (1 == stars) {
			star_one.setVisibility(View.VISIBLE);
		} else if (2 == stars) {
			star_one.setVisibility(View.VISIBLE);
			star_two.setVisibility(View.VISIBLE);
		} else if (3 == stars) {
			star_one.setVisibility(View.VISIBLE);
			star_two.setVisibility(View.VISIBLE);
			star_three.setVisibility(View.VISIBLE);
		}
		tv_tname.setText(teamname);
		tv_uname.setText(username);
		tv_tpoint.setText(tpoint);
		tv_rpoint.setText(rpoint);
		// money and bank get a "K" and an "M" suffix. The two ranks are ints, so they are turned
		// into strings by concatenation.
		tv_money.setText(money + "K");
		tv_bank.setText(bank + "M");
		tv_zhcs.setText(zhcs);
		tv_tzhcs.setText(tzhcs);
		tv_totalrank.setText(trank + "");
		tv_roundrank.setText(rrank + "");
		tv_teammoney.setText(teammoney + "M");
	}

	private void setLogoImg() {
		Log.i("tlogoid", tlogoid + "");
		// Each branch tests an exact id. For 0 or any value above 20, the image from the layout is
		// left unchanged.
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

	private void addPlayersToQc() {
		// Rows are cleared first, so running this again does not stack a second set of views on
		// top of the old ones.
		layout_qf.removeAllViews();
		layout_qw.removeAllViews();
		layout_hw.removeAllViews();
		layout_mj.removeAllViews();

		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < pList.size(); i++) {
			Map<String, String> map = pList.get(i);

			final View v = inflater.inflate(R.layout.item_team_qc, null);
			TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
			TextView tv_point = (TextView) v.findViewById(R.id.tv_point);
			ImageView iv_qy = (ImageView) v.findViewById(R.id.iv_qy);
			LinearLayout layout_item = (LinearLayout) v.findViewById(R.id.layout_item);

			String pname = map.get("name");
			String point = map.get("rpoint");
			// pos, clubid and isleader must be integer strings, because Integer.valueOf throws
			// otherwise. That would happen here on the UI thread.
			int pos = Integer.valueOf(map.get("pos"));
			int clubid = Integer.valueOf(map.get("clubid"));
			int isleader = Integer.valueOf(map.get("isleader"));

			tv_name.setText(pname);
			// A player with isleader 2 shows double points. For example, an rpoint of "7" is
			// displayed as "14".
			if (isleader == 2) {
				tv_point.setText(Integer.valueOf(map.get("rpoint")) * 2 + "");
			} else {
				tv_point.setText(point);
			}
			mfi.addImg(iv_qy, mfi.getScaleSize(55, 640, sw),
					mfi.getScaleSize(50, 1136, sh));
			iv_qy.setImageDrawable(con.getResources().getDrawable(
					mfu.getClubimg(clubid, 1)));

			if (pos == 1) {
				tv_name.setBackgroundColor(con.getResources().getColor(
						R.color.pos_qf));
				layout_qf.addView(v);
			} else if (pos == 2) {
				tv_name.setBackgroundColor(con.getResources().getColor(
						R.color.pos_qw));
				layout_qw.addView(v);
			} else if (pos == 3) {
				tv_name.setBackgroundColor(con.getResources().getColor(
						R.color.pos_hw));
				layout_hw.addView(v);
			} else {
				tv_name.setBackgroundColor(con.getResources().getColor(
						R.color.pos_mj));
				layout_mj.addView(v);
			}

			// Runs after the position colour, so the leader colour replaces it for that player.
			if (isleader == 2) {
				tv_name.setBackgroundColor(con.getResources().getColor(R.color.pos_dz));
			}

			final String playerid = map.get("playerid");
			layout_item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sends the launching extras on to PlayerItem, with "from" and this player's
					// id added.
					Bundle b = getIntent().getExtras();
					b.putString("from", "teamother");
					b.putString("playerid", playerid);

					mfu.intentPage(PlayerItem.class, b, act);
				}
			});
		}
	}

	private void addPlayersToLine() {
		layout_zr.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);

		// The players are split into four buckets and then joined as 4, 3, 2, then everything
		// else, so the list starts with position 4. Server order is kept within each bucket. For
		// example, positions 1,4,2,4 display as 4,4,2,1.
		ArrayList<Map<String, String>> mjList = new ArrayList<Map<String, String>>();
		ArrayList<Map<String, String>> hwList = new ArrayList<Map<String, String>>();
		ArrayList<Map<String, String>> qwList = new ArrayList<Map<String, String>>();
		ArrayList<Map<String, String>> qfList = new ArrayList<Map<String, String>>();

		for (int i = 0; i < pList.size(); i++) {
			Map<String, String> map = pList.get(i);

			int pos = Integer.valueOf(map.get("pos"));
			if (pos == 4) {
				mjList.add(map);
			} else if (pos == 3) {
				hwList.add(map);
			} else if (pos == 2) {
				qwList.add(map);
			} else {
				// Any pos outside 2 to 4 goes into this last bucket with pos 1. Below, though, it
				// takes the final else branch's text and colour.
				qfList.add(map);
			}
		}

		ArrayList<Map<String, String>> tpList = new ArrayList<Map<String, String>>();
		tpList.addAll(mjList);
		tpList.addAll(hwList);
		tpList.addAll(qwList);
		tpList.addAll(qfList);

		for (int i = 0; i < tpList.size(); i++) {
			Log.i("队员数量******", tpList.size() + "");
			Map<String, String> map = tpList.get(i);

			final View v = inflater.inflate(R.layout.item_players, null);
			LinearLayout layout_itemp = (LinearLayout) v.findViewById(R.id.layout_pitem);
			TextView tv_pos = (TextView) v.findViewById(R.id.tv_pos);
			TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
			TextView tv_cname = (TextView) v.findViewById(R.id.tv_clubname);
			TextView tv_val = (TextView) v.findViewById(R.id.tv_val);
			TextView tv_point = (TextView) v.findViewById(R.id.tv_point);
			ImageView iv_status = (ImageView) v.findViewById(R.id.iv_status);

			String pname = map.get("name");
			String cname = map.get("clubname");
			String status = map.get("status");
			// val is parsed with Float.valueOf. An integer string such as "8" therefore displays
			// as "8.0".
			Float val = Float.valueOf(map.get("val"));
			int point = Integer.valueOf(map.get("rpoint"));
			int pos = Integer.valueOf(map.get("pos"));
			int isleader = Integer.valueOf(map.get("isleader"));

			// Statuses "1" to "4" size the icon to 15dp square and pick a drawable. Any other
			// status leaves iv_status as it was inflated.
			if (status.equals("1")) {
				mfi.addImg(iv_status, mfu.dip2px(con, 15.0F), mfu.dip2px(con, 15.0F));
				iv_status.setImageDrawable(con.getResources().getDrawable(
						R.drawable.player_status_red));
			} else if (status.equals("2")) {
				mfi.addImg(iv_status, mfu.dip2px(con, 15.0F), mfu.dip2px(con, 15.0F));
				iv_status.setImageDrawable(con.getResources().getDrawable(
						R.drawable.player_status_shangting));
			} else if (status.equals("3")) {
				mfi.addImg(iv_status, mfu.dip2px(con, 15.0F), mfu.dip2px(con, 15.0F));
				iv_status.setImageDrawable(con.getResources().getDrawable(
						R.drawable.player_status_tufa));
			} else if (status.equals("4")) {
				mfi.addImg(iv_status, mfu.dip2px(con, 15.0F), mfu.dip2px(con, 15.0F));
				iv_status.setImageDrawable(con.getResources().getDrawable(
						R.drawable.player_status_yisi));
			}

			tv_name.setText(pname);
			tv_cname.setText(cname);
			tv_val.setText(val + "");
			if (isleader == 2) {
				// Like the pitch view, a leader with isleader 2 shows double points. A point of 5
				// displays as 10.
				tv_point.setText(point * 2 + "");
			} else {
				tv_point.setText(point + "");
			}

			if (pos == 1) {
				tv_pos.setText("前锋");
				tv_pos.setBackgroundColor(con.getResources().getColor(
						R.color.pos_qf));
			} else if (pos == 2) {
				tv_pos.setText("前卫");
				tv_pos.setBackgroundColor(con.getResources().getColor(
						R.color.pos_qw));
			} else if (pos == 3) {
				tv_pos.setText("后卫");
				tv_pos.setBackgroundColor(con.getResources().getColor(
						R.color.pos_hw));
			} else {
				tv_pos.setText("门将");
				tv_pos.setBackgroundColor(con.getResources().getColor(
						R.color.pos_mj));
			}

			// Applied after the position colour so it takes precedence. The position text stays
			// unchanged.
			if (isleader == 2) {
				tv_pos.setBackgroundColor(con.getResources().getColor(R.color.pos_dz));
			}

			final String playerid = map.get("playerid");

			layout_itemp.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b = getIntent().getExtras();
					b.putString("from", "teamother");
					b.putString("playerid", playerid);

					mfu.intentPage(PlayerItem.class, b, act);
				}
			});

			layout_zr.addView(v);
		}
	}

	private void initView() {
		setContentView(R.layout.act_friend_team_manage);
		// The extras must hold these keys. Bundle.getString returns null for a missing key, and
		// getInt returns 0.
		Bundle b = getIntent().getExtras();
		eventid = b.getString("eventid");
		eventname = b.getString("name");
		desc = b.getString("jl");
		kind = b.getInt("kind");
		userid = b.getString("userid");
		from = b.getInt("from");

		star_one = (ImageView) findViewById(R.id.star_one);
		star_two = (ImageView) findViewById(R.id.star_two);
		star_three = (ImageView) findViewById(R.id.star_three);

		iv_tlogo = (ImageView) findViewById(R.id.iv_tlogo);

		btn_back = (ImageView) findViewById(R.id.iv_back);
		mfi.addImg(btn_back, mfi.getScaleSize(101, 640, sw),
				mfi.getScaleSize(61, 1136, sh));
		btn_back.setImageDrawable(getResources().getDrawable(R.drawable.b_back));

		TextView tv_tit = (TextView) findViewById(R.id.tv_tit);
		tv_tit.setText("球队");

		tv_tname = (TextView) findViewById(R.id.tv_teamName);
		tv_uname = (TextView) findViewById(R.id.tv_name);
		tv_tpoint = (TextView) findViewById(R.id.tv_tpoint);
		tv_rpoint = (TextView) findViewById(R.id.tv_rpoint);
		tv_zhcs = (TextView) findViewById(R.id.tv_zhcs);
		tv_tzhcs = (TextView) findViewById(R.id.tv_tzhcs);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_bank = (TextView) findViewById(R.id.tv_bank);
		tv_totalrank = (TextView) findViewById(R.id.tv_totalrank);
		tv_roundrank = (TextView) findViewById(R.id.tv_roundrank);
		tv_teammoney = (TextView) findViewById(R.id.tv_teammoney);

		ImageView iv_qc = (ImageView) findViewById(R.id.iv_qc);
		// The pitch height is 75% of the screen width. For example, a width of 1080 gives h = 810.
		int h = CommonTools.getScreenWidth(this) * 75 / 100;
		LayoutParams qc_params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, h);
		iv_qc.setLayoutParams(qc_params);

		ImageView iv_team_help = (ImageView) findViewById(R.id.iv_team_help);
		iv_team_help.setVisibility(View.GONE);

		layout_qf = (LinearLayout) findViewById(R.id.layout_qf);
		layout_qw = (LinearLayout) findViewById(R.id.layout_qw);
		layout_hw = (LinearLayout) findViewById(R.id.layout_hw);
		layout_mj = (LinearLayout) findViewById(R.id.layout_mj);

		// Each of the four position rows gets a quarter of the pitch height by integer division.
		// With h = 810 that is 202.
		LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, h / 4);
		// One LayoutParams instance is shared by all four rows, so they all get the same size.
		layout_qf.setLayoutParams(params);
		layout_qw.setLayoutParams(params);
		layout_hw.setLayoutParams(params);
		layout_mj.setLayoutParams(params);

		layout_zr = (LinearLayout) findViewById(R.id.layout_zr);

		RelativeLayout layout_add_friends = (RelativeLayout) findViewById(R.id.layout_add_friends);
		layout_add_friends.setVisibility(View.VISIBLE);

		btn_friends_add = (ImageView) findViewById(R.id.btn_friends_add);
		mfi.addImg(btn_friends_add, mfi.getScaleSize(228, 640, sw),
				mfi.getScaleSize(66, 1136, sh));
		btn_friends_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("添加好友");
				// Copies the viewed userid into friendid before the request, because reqAddFriends
				// reads friendid when it builds the post body.
				friendid = userid;
				reqAddFriends();
			}
		});

		pop = new SharePop(this);
		ImageView btn_share = (ImageView) findViewById(R.id.btn_share);
		mfi.addImg(btn_share, mfi.getScaleSize(228, 640, sw),
				mfi.getScaleSize(66, 1136, sh));
		btn_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The share link ends with the viewed userid, and the popup also gets eventname.
				String url = "http://app.example/one/ShareTeam.php?minfo=7000000002*"
						+ userid;

				pop.showPop(v, eventname, url);
			}
		});

		btn_back.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With type 10086, any key press finishes the screen. Otherwise only the back key opens
		// BoardList with the same bundle as the back button.
		if (getIntent().getExtras().getInt("type") == 10086) {
			finish();
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				Bundle b = new Bundle();
				b.putString("eventid", eventid);
				b.putString("name", eventname);
				b.putString("jl", desc);
				b.putInt("kind", kind);
				b.putInt("from", from);

				mfu.intentPage(BoardList.class, b, act);
			}
		}
		// Returns false for every key, so the event is not reported as consumed.
		return false;
	}
}
