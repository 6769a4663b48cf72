/*
 * Shows another user's team inside an activity built on BaseAct. onCreate calls initView first,
 * which reads the event extras and the viewed userid. It then calls initHandler and reqTeamInfo,
 * so the handler exists before the background request thread posts to it. reqTeamInfo runs two
 * chained requests on a worker thread: the team summary (UserTeam.php) and then the player list
 * (GetTeamInfo.php). It fills the fields and pList, then sends message 0, and the UI-thread
 * handler renders the logo, the text, the pitch columns and the player list. Back navigation
 * either finishes the activity or reopens BoardList with the event extras this activity received.
 */
package com.talvovia.ftx;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public class FriendTeamSee extends BaseAct implements OnClickListener {
	private Handler handler;
	/**
	 * Owner of the team being viewed. initView replaces the default from the "userid" extra, and
	 * both requests and the share URL append it after a '*'.
	 */
	private String userid = "0";
	private String eventid = "0";
	private String eventname = "";
	private String desc = "";
	private String friendid = "";
	/**
	 * kind and from are only carried through: read from the extras in initView and put back into
	 * the Bundle when returning to BoardList.
	 */
	private int kind = 1,from=1;
	private String teamname = "", username = "", rpoint = "", tpoint = "",
			money = "", zhcs = "", tzhcs = "";
	private int rrank = 0, trank = 0;
	/**
	 * Parsed with Float.valueOf from the server's string, so setText prints it in float form, e.g.
	 * "12" becomes "12.0M".
	 */
	private Float bank;
	private double teammoney = 0;
	private LinearLayout layout_qf, layout_qw, layout_hw, layout_mj, layout_zr;
	private ImageView btn_back, iv_tlogo, star_one, star_two, star_three,
			btn_friends_add;
	/**
	 * Player rows keyed by "name", "pos", "clubid", "rpoint", "val", "status", "isleader",
	 * "playerid" and more. The worker thread appends to it, and it is read on the UI thread only
	 * after message 0 arrives.
	 */
	private ArrayList<Map<String, String>> pList = new ArrayList<Map<String, String>>();
	private TextView tv_tname, tv_uname, tv_tpoint, tv_rpoint, tv_zhcs,
			tv_tzhcs, tv_money, tv_bank, tv_totalrank, tv_roundrank,
			tv_teammoney;
	/**
	 * stars drives how many of the three star icons setText makes visible. tlogoid picks one of
	 * the twenty logo drawables.
	 */
	private int stars, tlogoid = 0;
	private Thread addFriendThread;
	private SharePop pop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initHandler();
		reqTeamInfo();
	}

	private void initHandler() {
		// Created on the main thread during onCreate, so handleMessage runs on the UI thread.
		// Every message first dismisses the wait indicator that showWait raised. 404 covers
		// network and parse failures, 0 is a successful load, 1 maps server errorcode 7, and 5 and
		// 11 are the friend-add results.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				cleanWait();
				switch (msg.what) {
				case 404:
					toToast("服务器繁忙，请稍后重试");
					break;
				case 0:
					setLogoImg();
					setText();
					addPlayersToQc();
					addPlayersToLine();
					break;
				case 1:
					toToast("该球队已被封停");
					break;

				case 5:
					toToast("添加好友成功！");
					break;
				case 11:
					toToast("已经是好友，不需要再加！");
					break;
				}

			}
		};

	}

	private void reqTeamInfo() {
		// When offline, only a toast is shown: no wait indicator appears and the screen stays
		// unfilled.
		if (mfu.isOnLine(act)) {
			showWait();
			new Thread() {
				public void run() {
					try {
						String postUrl = con.getResources().getString(R.string.api_baseurl) + "UserTeam.php";
						String postStr = mfu.getBasePostStr() + "*" + userid;
						String reqStr = mfu.getServerData(postUrl, postStr);
						Log.i("他人球队******", reqStr);
						if (reqStr != null) {
							JSONObject jsonObj = new JSONObject(reqStr);
							int errorcode = jsonObj.getInt("errorcode");
							// errorcode 7 gives message 1 and 0 proceeds to parsing. Any other
							// code, or a null response, ends in message 404, so the wait indicator
							// is always cleared.
							if (errorcode == 7) {
								mfu.sendMsg(handler, 1);
							} else if (errorcode == 0) {
								String data = jsonObj.getString("data");
								JSONObject obj = new JSONObject(data);
								tlogoid = obj.getInt("logoid");
								teamname = obj.getString("teamname");
								username = obj.getString("username");
								rpoint = obj.getString("roundpoint");
								tpoint = obj.getString("totalpoint");
								money = obj.getString("money");
								// A non-numeric "bank" throws NumberFormatException, and the catch
								// below turns it into message 404.
								bank = Float.valueOf(obj.getString("bank"));
								zhcs = obj.getString("zhcs");
								tzhcs = obj.getString("tzhcs");
								teammoney = obj.getDouble("teammoney");
								rrank = obj.getInt("roundrank");
								trank = obj.getInt("totalrank");
								// All these fields are written on the worker thread. setText reads
								// them only after message 0 is handled.
								stars = obj.getInt("stars");
								// ===========队员
								postUrl = con.getResources().getString(R.string.api_baseurl) + "GetTeamInfo.php";
								postStr = mfu.getBasePostStr() + "*" + userid;
								reqStr = mfu.getServerData(postUrl, postStr);
								if (reqStr != null) {
									jsonObj = new JSONObject(reqStr);
									errorcode = jsonObj.getInt("errorcode");
									if (errorcode == 7) {
										mfu.sendMsg(handler, 1);
									} else if (errorcode == 0) {
										data = jsonObj.getString("data");
										String players = new JSONObject(data)
												.getString("players");
										JSONArray arr = new JSONArray(players);
										ArrList.cplayers.clear();
										for (int i = 0; i < arr.length(); i++) {
											Map<String, String> map = new HashMap<String, String>();
											JSONObject zu = arr
													.getJSONObject(i);
											map.put("oldval",
													zu.getString("oldval"));
											map.put("playerid",
													zu.getString("playerid"));
											map.put("name",
													zu.getString("name"));
											map.put("pos", zu.getString("pos"));
											map.put("clubid",
													zu.getString("clubid"));
											map.put("clubname",
													zu.getString("clubname"));
											map.put("val", zu.getString("val"));
											// The server's "point" is stored under the key
											// "rpoint", which both render methods read.
											map.put("rpoint",
													zu.getString("point"));
											map.put("status",
													zu.getString("status"));
											map.put("isleader",
													zu.getString("isleader"));
											pList.add(map);
										}
										// Sent only after every element parsed. A missing key in
										// any player throws JSONException and yields 404 instead,
										// with pList holding the players added before it.
										mfu.sendMsg(handler, 0);
									} else
										mfu.sendMsg(handler, 404);
								} else
									mfu.sendMsg(handler, 404);

							} else
								mfu.sendMsg(handler, 404);
						} else
							mfu.sendMsg(handler, 404);
					} catch (Exception e) {
						// This catches JSON, number-format and request exceptions alike, so the
						// handler always receives some message.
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
			addFriendThread = new Thread() {
				public void run() {
					try {
						String postUrl = con.getResources().getString(R.string.api_baseurl) + "FriendAdd.php";
						String postStr = mfu.getBasePostStr() + "*" + mfu.getUserid() + "*" + friendid;
						String reqStr = mfu.getServerData(postUrl, postStr);
						System.out.println(reqStr == null);
						if (reqStr != null) {
							JSONObject bodyjson = new JSONObject(reqStr);
							int errorcode = bodyjson.getInt("errorcode");
							if (errorcode == 11) {
								mfu.sendMsg(handler, 11);
							} else if (0 == errorcode) {
								mfu.sendMsg(handler, 5);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			addFriendThread.start();
		} else
			Toast.makeText(con, "请检查您的网络连接", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		// Assumes the starting intent carried extras. getInt returns 0 when "type" is absent,
		// which takes the BoardList branch.
		Log.i("type", "" +getIntent().getExtras().getInt("type"));
		if (v.equals(btn_back)) {
			// For type 10086 the activity just finishes. Otherwise BoardList is opened with the
			// same eventid, name, jl, kind and from that initView read, so the board can rebuild
			// its view of the event.
			if(getIntent().getExtras().getInt("type")==10086){
		       this.finish();
			}else{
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
		// Only 1, 2 and 3 change anything. Any other value leaves all three stars at their layout
		// visibility.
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
		// money gets a "K" suffix, while bank and teammoney get "M". teammoney is a double, so 3
		// prints as "3.0M".
		tv_money.setText(money + "K");
		tv_bank.setText(bank + "M");
		tv_zhcs.setText(zhcs);
		tv_tzhcs.setText(tzhcs);
		tv_totalrank.setText(trank + "");
		tv_roundrank.setText(rrank + "");

		tv_teammoney.setText(teammoney + "M");
	}

	private void setLogoImg() {
		Log.i("tlogoid", tlogoid+"");
		// Only ids 1 to 20 set an image. Any other value leaves the logo from the layout.
		if (tlogoid == 1)
			iv_tlogo.setImageResource(R.drawable.team_logo1);
		if (tlogoid == 2)
			iv_tlogo.setImageResource(R.drawable.team_logo2);
		if (tlogoid == 3)
			iv_tlogo.setImageResource(R.drawable.team_logo3);
		if (tlogoid == 4)
			iv_tlogo.setImageResource(R.drawable.team_logo4);
		if (tlogoid == 5)
			iv_tlogo.setImageResource(R.drawable.team_logo5);
		if (tlogoid == 6)
			iv_tlogo.setImageResource(R.drawable.team_logo6);
		if (tlogoid == 7)
			iv_tlogo.setImageResource(R.drawable.team_logo7);
		if (tlogoid == 8)
			iv_tlogo.setImageResource(R.drawable.team_logo8);
		if (tlogoid == 9)
			iv_tlogo.setImageResource(R.drawable.team_logo9);
		if (tlogoid == 10)
			iv_tlogo.setImageResource(R.drawable.team_logo10);
		if (tlogoid == 11)
			iv_tlogo.setImageResource(R.drawable.team_logo11);
		if (tlogoid == 12)
			iv_tlogo.setImageResource(R.drawable.team_logo12);
		if (tlogoid == 13)
			iv_tlogo.setImageResource(R.drawable.team_logo13);
		if (tlogoid == 14)
			iv_tlogo.setImageResource(R.drawable.team_logo14);
		if (tlogoid == 15)
			iv_tlogo.setImageResource(R.drawable.team_logo15);
		if (tlogoid == 16)
			iv_tlogo.setImageResource(R.drawable.team_logo16);
		if (tlogoid == 17)
			iv_tlogo.setImageResource(R.drawable.team_logo17);
		if (tlogoid == 18)
			iv_tlogo.setImageResource(R.drawable.team_logo18);
		if (tlogoid == 19)
			iv_tlogo.setImageResource(R.drawable.team_logo19);
		if (tlogoid == 20)
			iv_tlogo.setImageResource(R.drawable.team_logo20);
	}

	private void addPlayersToQc() {
		// All four pitch columns are cleared before adding, so rendering again does not duplicate
		// rows.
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
			LinearLayout layout_item = (LinearLayout) v
					.findViewById(R.id.layout_item);
			String pname = map.get("name");
			String point = map.get("rpoint");
			// pos, clubid and isleader must be numeric strings. Integer.valueOf throws on anything
			// else, and nothing here catches it.
			int pos = Integer.valueOf(map.get("pos"));
			int clubid = Integer.valueOf(map.get("clubid"));
			int isleader = Integer.valueOf(map.get("isleader"));
			tv_name.setText(pname);
			// A player whose isleader is 2 shows doubled points, e.g. an rpoint of "6" is
			// displayed as "12".
			if (isleader == 2)
				tv_point.setText(Integer.valueOf(map.get("rpoint")) * 2 + "");
			else
				tv_point.setText(point);
			// The 55x50 size is given for a 640x1136 reference screen and scaled to the real width
			// sw and height sh.
			mfi.addImg(iv_qy, mfi.getScaleSize(55, 640, sw),
					mfi.getScaleSize(50, 1136, sh));
			iv_qy.setImageDrawable(con.getResources().getDrawable(
					mfu.getClubimg(clubid, 1)));

			// pos 1, 2 and 3 go to the qf, qw and hw columns. Every other value, including 4,
			// lands in the mj column.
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
			// Runs after the position colour, so a player with isleader 2 always gets the pos_dz
			// background instead.
			if (isleader == 2)
				tv_name.setBackgroundColor(con.getResources().getColor(
						R.color.pos_dz));
			final String playerid = map.get("playerid");
			layout_item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Forwards the extras this activity received, with "from" set to "teamother"
					// and the row's playerid, to PlayerItem.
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
		// Groups players so the list runs pos 4, then 3, then 2, then everything else, including
		// pos 1. Server order is kept within each group.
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
				qfList.add(map);
			}
		}

		ArrayList<Map<String, String>> tpList = new ArrayList<Map<String, String>>();
		tpList.addAll(mjList);
		tpList.addAll(hwList);
		tpList.addAll(qwList);
		tpList.addAll(qfList);
		for (int i = 0; i < tpList.size(); i++) {
			// Logs the same total once per row.
			Log.i("队员数量******", tpList.size() + "");
			Map<String, String> map = tpList.get(i);
			View v = inflater.inflate(R.layout.item_players, null);
			LinearLayout layout_itemp = (LinearLayout) v
					.findViewById(R.id.layout_pitem);
			TextView tv_pos = (TextView) v.findViewById(R.id.tv_pos);
			TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
			TextView tv_cname = (TextView) v.findViewById(R.id.tv_clubname);
			TextView tv_val = (TextView) v.findViewById(R.id.tv_val);
			TextView tv_point = (TextView) v.findViewById(R.id.tv_point);
			ImageView iv_status = (ImageView) v.findViewById(R.id.iv_status);

			String pname = map.get("name");
			String cname = map.get("clubname");
			String status = map.get("status");
			// val, rpoint, pos and isleader must parse as numbers, or the UI thread throws here.
			// val prints in float form, e.g. "7" becomes "7.0".
			Float val = Float.valueOf(map.get("val"));
			int point = Integer.valueOf(map.get("rpoint"));
			int pos = Integer.valueOf(map.get("pos"));
			int isleader = Integer.valueOf(map.get("isleader"));
			// Status "1" to "4" each pick a 15dp square icon. Any other status leaves iv_status
			// without an image.
			if (status.equals("1")) {
				mfi.addImg(iv_status, mfu.dip2px(con, 15), mfu.dip2px(con, 15));
				iv_status.setImageDrawable(con.getResources().getDrawable(
						R.drawable.player_status_red));
			} else if (status.equals("2")) {
				mfi.addImg(iv_status, mfu.dip2px(con, 15), mfu.dip2px(con, 15));
				iv_status.setImageDrawable(con.getResources().getDrawable(
						R.drawable.player_status_shangting));
			} else if (status.equals("3")) {
				mfi.addImg(iv_status, mfu.dip2px(con, 15), mfu.dip2px(con, 15));
				iv_status.setImageDrawable(con.getResources().getDrawable(
						R.drawable.player_status_tufa));
			} else if (status.equals("4")) {
				mfi.addImg(iv_status, mfu.dip2px(con, 15), mfu.dip2px(con, 15));
				iv_status.setImageDrawable(con.getResources().getDrawable(
						R.drawable.player_status_yisi));
			}
			tv_name.setText(pname);
			tv_cname.setText(cname);
			tv_val.setText(val + "");
			// Leader rows show doubled points, the same rule used on the pitch view.
			if (isleader == 2)
				tv_point.setText(point * 2 + "");
			else
				tv_point.setText(point + "");
			// pos 1 to 3 get their own label and colour. The else branch labels pos 4, and any
			// other value, with the pos_mj colour.
			if (1 == pos) {
				tv_pos.setText("前锋");
				tv_pos.setBackgroundColor(con.getResources().getColor(
						R.color.pos_qf));
			} else if (2 == pos) {
				tv_pos.setText("前卫");
				tv_pos.setBackgroundColor(con.getResources().getColor(
						R.color.pos_qw));
			} else if (3 == pos) {
				tv_pos.setText("后卫");
				tv_pos.setBackgroundColor(con.getResources().getColor(
						R.color.pos_hw));
			} else {
				tv_pos.setText("门将");
				tv_pos.setBackgroundColor(con.getResources().getColor(
						R.color.pos_mj));
			}
			// The leader colour again overrides the position colour.
			if (isleader == 2)
				tv_pos.setBackgroundColor(con.getResources().getColor(
						R.color.pos_dz));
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
		// Reads all extras before onCreate starts the request, because reqTeamInfo sends the
		// userid set here. Assumes the starting intent has extras.
		setContentView(R.layout.act_friend_team_manage);
		pop = new SharePop(FriendTeamSee.this);
		Bundle b = getIntent().getExtras();
		eventid = b.getString("eventid");
		eventname = b.getString("name");
		desc = b.getString("jl");
		kind = b.getInt("kind");
		userid = b.getString("userid");
		from=b.getInt("from");
		star_one = (ImageView) findViewById(R.id.star_one);
		star_two = (ImageView) findViewById(R.id.star_two);
		star_three = (ImageView) findViewById(R.id.star_three);
		iv_tlogo = (ImageView) findViewById(R.id.iv_tlogo);
		btn_back = (ImageView) findViewById(R.id.iv_back);
		// The back button is 101x61 on the 640x1136 reference screen, scaled to this device.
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
		tv_totalrank = (TextView) findViewById(R.id.tv_totalrank);
		tv_roundrank = (TextView) findViewById(R.id.tv_roundrank);
		tv_teammoney = (TextView) findViewById(R.id.tv_teammoney);

		ImageView iv_qc = (ImageView) findViewById(R.id.iv_qc);
		// The pitch image spans the full reference width (640 of 640) and 490 of 1136 in height.
		mfi.addImg(iv_qc, mfi.getScaleSize(640, 640, sw),
				mfi.getScaleSize(490, 1136, sh));
		 ImageView iv_help = (ImageView) findViewById(R.id.iv_team_help);
		 iv_help.setVisibility(View.GONE);
		layout_qf = (LinearLayout) findViewById(R.id.layout_qf);
		layout_qw = (LinearLayout) findViewById(R.id.layout_qw);
		layout_hw = (LinearLayout) findViewById(R.id.layout_hw);
		layout_mj = (LinearLayout) findViewById(R.id.layout_mj);
		layout_zr = (LinearLayout) findViewById(R.id.layout_zr);
		RelativeLayout layout_add_friends = (RelativeLayout) findViewById(R.id.layout_add_friends);
		// The add-friends area is made visible, but its button opens HonorOtherActivity for the
		// viewed userid.
		layout_add_friends.setVisibility(View.VISIBLE);
		btn_friends_add = (ImageView) findViewById(R.id.btn_friends_add);
		mfi.addImg(btn_friends_add, mfi.getScaleSize(228, 640, sw),
				mfi.getScaleSize(66, 1136, sh));
		btn_friends_add.setImageResource(R.drawable.ic_rongyu);
		btn_friends_add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FriendTeamSee.this,HonorOtherActivity.class);
				intent.putExtra("userid", userid);
				startActivity(intent);
			}
		});
		ImageView btn_share = (ImageView) findViewById(R.id.btn_share);
		mfi.addImg(btn_share, mfi.getScaleSize(228, 640, sw),
				mfi.getScaleSize(66, 1136, sh));
		btn_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The share link appends the viewed userid after the '*'. SharePop receives the
				// event name alongside it.
				String url = "http://app.example/one/ShareTeam.php?minfo=7000000002*"
						+ userid;
				pop.showPop(v, eventname, url);
			}
		});

		// Back taps go to onClick, which applies the same type-10086 rule as onKeyDown.
		btn_back.setOnClickListener(this);

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {//拦截后退键事件
		// The back key with type 10086 finishes the activity. Any other back press reopens
		// BoardList with the saved event extras. Other keys do nothing here.
		if (keyCode == KeyEvent.KEYCODE_BACK && getIntent().getExtras().getInt("type") == 10086) {
			this.finish();
		}else{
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
		// Returns false for every key, so this method never reports the event as consumed.
		return false;
	}

}
