/*
 * Shows another user's team for the userid passed in the launching intent, and lets the viewer add
 * that user as a friend or share the team. reqTeamInfo runs two chained POSTs on a worker thread:
 * a team summary, then a player list. Their results go into the string fields and pList, and the
 * thread then posts a message code to the Handler. On the UI thread the Handler renders the data
 * or shows a toast. initView must run first to read the extras, and initHandler must run before
 * any request, because the worker threads post to that handler.
 */
package com.talvovia.ftx;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvovia.ftx.popwindowing.SharePop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the intent extras, the summary strings and player maps written by the worker thread, and
 * the views the handler fills.
 */
public class FriendTeamOhter extends BaseAct implements View.OnClickListener {

	/**
	 * The viewed owner's id, replaced by the "userid" extra in initView; it is the POST argument,
	 * the friend to add and the share suffix.
	 */
	private String userid = "0";
	private String eventid = "0";
	private String eventname = "";
	private String desc = "";
	private String friendid = "";
	private int kind = 1;
	private int from = 1;
	private Thread addFriendThread;
	private String teamname = "";
	private String username = "";
	private String rpoint = "";
	private String tpoint = "";
	private String money = "";
	private String bank = "";
	private String zhcs = "";
	private String tzhcs = "";
	/**
	 * One map per player, with keys oldval, playerid, name, pos, clubid, clubname, val, rpoint,
	 * status and isleader; both render methods read it.
	 */
	private ArrayList<Map<String, String>> pList = new ArrayList<Map<String, String>>();
	private ImageView btn_back;
	private TextView tv_tname;
	private TextView tv_uname;
	private TextView tv_tpoint;
	private TextView tv_rpoint;
	private TextView tv_money;
	private TextView tv_bank;
	private TextView tv_zhcs;
	private TextView tv_tzhcs;
	private LinearLayout layout_qf;
	private LinearLayout layout_qw;
	private LinearLayout layout_hw;
	private LinearLayout layout_mj;
	private LinearLayout layout_zr;
	private Handler handler;
	private SharePop pop;
	private ImageView btn_friends_add;
	private ImageView btn_share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: initView loads userid and the views, initHandler creates the target
		// for messages, and only then may reqTeamInfo start its thread.
		initView();
		initHandler();
		reqTeamInfo();
	}

	private void initHandler() {
		// The no-argument Handler binds to the looper of the thread that creates it, here the UI
		// thread, so handleMessage may touch views.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Every code, including the add-friend replies, first ends the wait started by
				// showWait in the request methods.
				cleanWait();
				switch (msg.what) {
				// Codes: 11 means already friends, 5 means added, 404 means any failure, 1 means
				// the server returned errorcode 7 ("team suspended") and 0 means the team data
				// loaded.
				case 11:
					toToast("已经是好友，不需要再加！");
					break;
				case 5:
					toToast("添加好友成功！");
					break;
				case 404:
					toToast("服务器繁忙，请稍后重试");
					break;
				case 1:
					toToast("该球队已被封停");
					break;
				case 0:
					// By the time code 0 arrives, the worker thread has already set the summary
					// fields and filled pList.
					setText();
					addPlayersToQc();
					addPlayersToLine();
					break;
				}
			}
		};
	}

	/**
	 * When the device is offline, only a toast appears and no wait is shown. Otherwise the second
	 * request is sent only after the first returns errorcode 0.
	 */
	private void reqTeamInfo() {
		System.out.println("reqTeamInfo");
		if (mfu.isOnLine(act)) {
			showWait();
			new Thread() {
				public void run() {
					try {
						String postUrl = con.getResources().getString(
								R.string.api_baseurl)
								+ "UserTeam.php";
						// The body is the base post string, then "*", then the viewed userid.
						String postStr = mfu.getBasePostStr() + "*" + userid;
						String reqStr = mfu.getServerData(postUrl, postStr);
						Log.i("关注球队", reqStr);
						int errorcode = 0;
						if (reqStr != null) {
							JSONObject jsonObj = new JSONObject(reqStr);
							errorcode = jsonObj.getInt("errorcode");
							// An errorcode 7 from either request becomes message 1; any other
							// non-zero code becomes 404.
							if (errorcode == 7) {
								mfu.sendMsg(handler, 1);
							} else {
								if (errorcode == 0) {
									String data = jsonObj.getString("data");
									JSONObject obj = new JSONObject(data);
									teamname = obj.getString("teamname");
									username = obj.getString("username");
									// The server keys roundpoint and totalpoint map to rpoint and
									// tpoint.
									rpoint = obj.getString("roundpoint");
									tpoint = obj.getString("totalpoint");
									money = obj.getString("money");
									bank = obj.getString("bank");
									zhcs = obj.getString("zhcs");
									tzhcs = obj.getString("tzhcs");
									// This reuses the same body against a second endpoint; the
									// summary strings set above are kept even if this call fails.
									postUrl = con.getResources().getString(
											R.string.api_baseurl)
											+ "GetTeamInfo.php";
									postStr = mfu.getBasePostStr() + "*"
											+ userid;
									reqStr = mfu.getServerData(postUrl, postStr);
									if (reqStr != null) {
										jsonObj = new JSONObject(reqStr);
										errorcode = jsonObj
												.getInt("errorcode");
										if (errorcode == 7) {
											mfu.sendMsg(handler, 1);
										} else {
											if (errorcode == 0) {
												data = jsonObj.getString("data");
												// "data" is itself JSON text whose "players" field
												// is array text, so it is parsed in two steps.
												String players = new JSONObject(
														data)
														.getString("players");
												JSONArray arr = new JSONArray(
														players);
												ArrList.cplayers.clear();
												for (int i = 0; i < arr
														.length(); i++) {
													Map<String, String> map = new HashMap<String, String>();
													JSONObject player = arr
															.getJSONObject(i);
													map.put("oldval",
															player.getString("oldval"));
													map.put("playerid",
															player.getString("playerid"));
													map.put("name",
															player.getString("name"));
													map.put("pos",
															player.getString("pos"));
													map.put("clubid",
															player.getString("clubid"));
													map.put("clubname",
															player.getString("clubname"));
													map.put("val",
															player.getString("val"));
													// The player's "point" is stored under "rpoint", the
													// key both render methods read.
													map.put("rpoint",
															player.getString("point"));
													map.put("status",
															player.getString("status"));
													map.put("isleader", player
															.getString("isleader"));
													// getString throws JSONException when any key is
													// missing, which abandons the loop and reaches the
													// catch below, so message 0 is never sent.
													pList.add(map);
												}
												mfu.sendMsg(handler, 0);
											} else {
												mfu.sendMsg(handler, 404);
											}
										}
									} else {
										mfu.sendMsg(handler, 404);
									}
								} else {
									mfu.sendMsg(handler, 404);
								}
							}
						} else {
							mfu.sendMsg(handler, 404);
						}
					} catch (Exception e) {
						// Parse errors, missing keys and network exceptions all end here as
						// message 404.
						mfu.sendMsg(handler, 404);
						e.printStackTrace();
					}
				};
			}.start();
		} else {
			toToast("请检查您的网络");
		}
	}

	/**
	 * Offline, this shows a toast and starts no thread; online, the started thread is kept in
	 * addFriendThread.
	 */
	private void reqAddFriends() {
		if (mfu.isOnLine(act)) {
			showWait();
			addFriendThread = new Thread() {
				public void run() {
					try {
						// post string: base*userid*friendid
						String postUrl = con.getResources().getString(
								R.string.api_baseurl)
								+ "FriendAdd.php";
						String postStr = mfu.getBasePostStr() + "*"
								+ mfu.getUserid() + "*" + friendid;

						String reqStr = mfu.getServerData(postUrl, postStr);
						System.out.println(reqStr == null);
						int errorcode = 0;
						if (reqStr != null) {
							JSONObject jsonObj = new JSONObject(reqStr);
							errorcode = jsonObj.getInt("errorcode");
							// Errorcode 11 (already friends) and 0 (added) have their own
							// messages; any other code, a null reply or an exception posts 404.
							if (errorcode == 11) {
								mfu.sendMsg(handler, 11);
							} else {
								if (errorcode == 0) {
									mfu.sendMsg(handler, 5);
								} else {
									mfu.sendMsg(handler, 404);
								}
							}
						} else {
							mfu.sendMsg(handler, 404);
						}
					} catch (Exception e) {
						mfu.sendMsg(handler, 404);
						e.printStackTrace();
					}
				};
			};
			addFriendThread.start();
		} else {
			Toast.makeText(con, "请检查您的网络连接", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		// Only btn_back registers this listener; the bundle is filled and the screen is then
		// closed with finish().
		if (v.equals(btn_back)) {
			Bundle b = new Bundle();
			b.putString("eventid", eventid);
			b.putString("name", eventname);
			b.putString("jl", desc);
			b.putInt("kind", kind);
			b.putInt("from", from);
			finish();
		}
	}

	/**
	 * Money gets a "K" suffix and bank an "M" suffix, so money "350" displays "350K".
	 */
	private void setText() {
		tv_tname.setText(teamname);
		tv_uname.setText(username);
		tv_tpoint.setText(tpoint);
		tv_rpoint.setText(rpoint);
		tv_money.setText(money + "K");
		tv_bank.setText(bank + "M");
		tv_zhcs.setText(zhcs);
	}

	/**
	 * Lays players out on the pitch columns; each column is emptied first so that repeated calls
	 * do not stack rows.
	 */
	private void addPlayersToQc() {
		layout_qf.removeAllViews();
		layout_qw.removeAllViews();
		layout_hw.removeAllViews();
		layout_mj.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < pList.size(); i++) {
			Map<String, String> map = pList.get(i);
			View v = inflater.inflate(R.layout.item_team_qc, null);
			TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
			TextView tv_point = (TextView) v.findViewById(R.id.tv_point);
			ImageView iv_qy = (ImageView) v.findViewById(R.id.iv_qy);
			String pname = map.get("name");
			String point = map.get("rpoint");
			// pos, clubid and isleader must be integer strings; Integer.valueOf throws
			// NumberFormatException otherwise.
			int pos = Integer.valueOf(map.get("pos"));
			int clubid = Integer.valueOf(map.get("clubid"));
			int isleader = Integer.valueOf(map.get("isleader"));
			tv_name.setText(pname);
			// A leader (isleader 2) shows double points: rpoint "7" is parsed and displayed as
			// "14". Other players show the raw string.
			if (isleader == 2) {
				tv_point.setText(Integer.valueOf(map.get("rpoint")) * 2 + "");
			} else {
				tv_point.setText(point);
			}
			mfi.addImg(iv_qy,
					mfi.getScaleSize(55, 640, sw),
					mfi.getScaleSize(50, 1136, sh));
			iv_qy.setImageDrawable(con.getResources().getDrawable(
					mfu.getClubimg(clubid, 1)));
			// pos 1, 2 and 3 go to their own columns; any other value, including 4 or 0, goes to
			// the goalkeeper column.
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
			// The leader colour replaces the position colour set just above; the row is already in
			// its column.
			if (isleader == 2) {
				tv_name.setBackgroundColor(con.getResources().getColor(
						R.color.pos_dz));
			}
		}
	}

	/**
	 * Builds the roster list in the order pos 4, 3, 2, then every other value, keeping the server
	 * order within each group.
	 */
	private void addPlayersToLine() {
		layout_zr.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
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
				// Any pos other than 2, 3 or 4 falls here, so pos 1 and unexpected values are
				// listed last.
				qfList.add(map);
			}
		}
		ArrayList<Map<String, String>> tpList = new ArrayList<Map<String, String>>();
		tpList.addAll(mjList);
		tpList.addAll(hwList);
		tpList.addAll(qwList);
		tpList.addAll(qfList);
		for (int i = 0; i < tpList.size(); i++) {
			Map<String, String> map = tpList.get(i);
			View v = inflater.inflate(R.layout.item_players, null);
			TextView tv_pos = (TextView) v.findViewById(R.id.tv_pos);
			TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
			TextView tv_cname = (TextView) v.findViewById(R.id.tv_clubname);
			TextView tv_val = (TextView) v.findViewById(R.id.tv_val);
			TextView tv_point = (TextView) v.findViewById(R.id.tv_point);
			ImageView iv_status = (ImageView) v.findViewById(R.id.iv_status);
			String pname = map.get("name");
			String cname = map.get("clubname");
			String status = map.get("status");
			// val is parsed as a Float, so "12" displays as "12.0", and a non-numeric value throws
			// NumberFormatException.
			Float val = Float.valueOf(map.get("val"));
			int point = Integer.valueOf(map.get("rpoint"));
			int pos = Integer.valueOf(map.get("pos"));
			int isleader = Integer.valueOf(map.get("isleader"));
			// Statuses "1" to "4" each size the icon to 15dp and set a drawable. Any other status
			// leaves iv_status untouched, and status must be non-null for equals.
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
				// This is the same leader doubling as on the pitch, applied to the parsed int.
				tv_point.setText((point * 2) + "");
			} else {
				tv_point.setText(point + "");
			}
			// The labels are Chinese for forward, midfielder, defender and goalkeeper (the default
			// for other pos values), mirroring the column choice in addPlayersToQc.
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
			if (isleader == 2) {
				// Leaders get the leader colour on the position label, overriding the position
				// colour.
				tv_pos.setBackgroundColor(con.getResources().getColor(
						R.color.pos_dz));
			}
			layout_zr.addView(v);
		}
	}

	/**
	 * The launching intent must carry extras: getExtras() returns null when there are none, and
	 * b.getString would then throw NullPointerException.
	 */
	private void initView() {
		setContentView(R.layout.act_friend_team_manage);
		Bundle b = getIntent().getExtras();
		eventid = b.getString("eventid");
		eventname = b.getString("name");
		desc = b.getString("jl");
		kind = b.getInt("kind");
		// A missing "userid" extra makes userid null, and string concatenation then sends the text
		// "null" to the server.
		userid = b.getString("userid");
		from = b.getInt("from");
		btn_back = (ImageView) findViewById(R.id.iv_back);
		mfi.addImg(btn_back, mfi.getScaleSize(101, 640, sw),
				mfi.getScaleSize(61, 1136, sh));
		btn_back.setImageDrawable(getResources().getDrawable(
				R.drawable.b_back));
		((TextView) findViewById(R.id.tv_tit)).setText("球队");
		tv_tname = (TextView) findViewById(R.id.tv_teamName);
		tv_uname = (TextView) findViewById(R.id.tv_name);
		tv_tpoint = (TextView) findViewById(R.id.tv_tpoint);
		tv_rpoint = (TextView) findViewById(R.id.tv_rpoint);
		tv_zhcs = (TextView) findViewById(R.id.tv_zhcs);
		tv_tzhcs = (TextView) findViewById(R.id.tv_tzhcs);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_bank = (TextView) findViewById(R.id.tv_bank);
		ImageView iv_qc = (ImageView) findViewById(R.id.iv_qc);
		mfi.addImg(iv_qc,
				mfi.getScaleSize(640, 640, sw),
				mfi.getScaleSize(490, 1136, sh));

		// This screen reuses the team-manage layout, so it hides the help icon and reveals the
		// add-friend block.
		findViewById(R.id.iv_team_help).setVisibility(View.GONE);
		layout_qf = (LinearLayout) findViewById(R.id.layout_qf);
		layout_qw = (LinearLayout) findViewById(R.id.layout_qw);
		layout_hw = (LinearLayout) findViewById(R.id.layout_hw);
		layout_mj = (LinearLayout) findViewById(R.id.layout_mj);
		layout_zr = (LinearLayout) findViewById(R.id.layout_zr);
		((RelativeLayout) findViewById(R.id.layout_add_friends))
				.setVisibility(View.VISIBLE);

		btn_friends_add = (ImageView) findViewById(R.id.btn_friends_add);
		btn_friends_add.setImageResource(R.drawable.friends_add);
		btn_friends_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("添加好友");
				// The friend to add is the owner of the viewed team, copied here so that
				// reqAddFriends can build its body.
				friendid = userid;
				reqAddFriends();
			}
		});

		pop = new SharePop(this);
		// The share button view is looked up locally here; only its listener needs it.
		ImageView btn_share = (ImageView) findViewById(R.id.btn_share);
		mfi.addImg(btn_share,
				mfi.getScaleSize(228, 640, sw),
				mfi.getScaleSize(66, 1136, sh));
		btn_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The share address is a fixed prefix followed by "*" and the viewed userid, the
				// same separator used in the POST bodies.
				String url = "http://app.teamshare.example/one/ShareTeam.php?minfo=7000000002*"
						+ userid;
				pop.showPop(v, eventname, url);
			}
		});
		btn_back.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		finish();
		return false;
	}
}
