/*
 * Shows the user's team screen: the header is filled from static ArrList values, then a background
 * thread fetches the player list from GetTeamInfo.php, copies each player into the shared
 * ArrList.cplayers list and posts a result code to a main-thread Handler. On code 0 the handler
 * rebuilds two views from that list: pitch cards placed in columns chosen by pos, and a roster
 * list grouped by position. Tapping any card or row opens PlayerItem with that player's id, and
 * the top buttons lead to the menu, alertTime, TeamChange or a rules dialog.
 */
package com.talvovia.ftx;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeamManage_beifen extends BaseAct implements OnClickListener {
	private Handler handler;
	private TextView tv_tname, tv_uname, tv_tpoint, tv_rpoint, tv_zhcs,
			tv_tzhcs, tv_money, tv_bank;
	private ImageView btn_time;// 时间设置，单元按钮
	private ImageView btn_back;// 返回
	private ImageView btn_fx, btn_zh, btn_help;

	/**
	 * Pitch columns for pos 1, 2, 3 and every other pos value, plus layout_zr for the roster list;
	 * all are emptied and refilled on each successful load.
	 */
	private LinearLayout layout_qf, layout_qw, layout_hw, layout_mj, layout_zr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first because it calls setContentView and binds the layouts the
		// handler fills, and initHandler must run before reqTeamInfo so the worker thread has a
		// handler to post to.
		initView();
		initHandler();
		reqTeamInfo();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// cleanWait runs for every message, including unknown codes, so the wait indicator
				// shown by reqTeamInfo is dismissed whatever the outcome.
				cleanWait();
				switch (msg.what) {
				case 404:
					toToast("服务器繁忙，请稍后重试");
					break;
				case 0:
					// Both builders read ArrList.cplayers, which the worker thread finished
					// filling before it posted code 0.
					addPlayersToQc();
					addPlayersToLine();
					break;
				case 1:
					toToast("您的帐号已被封停");
					break;
				default:
					break;
				}
			}
		};

	}

	private void reqTeamInfo() {
		if (mfu.isOnLine(act)) {
			showWait();
			// Network I/O and JSON parsing run off the main thread; results reach the UI only
			// through handler messages, whose codes 0, 1 and 404 match the cases in handleMessage.
			new Thread() {
				public void run() {
					try {
						String url = con.getResources().getString(R.string.api_baseurl) + "GetTeamInfo.php";
						// The request body joins the base fields and the user id with '*'
						// separators.
						String postStr = mfu.getBasePostStr() + "*" + mfu.getUserid();
						String reqStr = mfu.getServerData(url, postStr);
						if (reqStr != null) {
							JSONObject jsonObj = new JSONObject(reqStr);
							int errorcode = jsonObj.getInt("errorcode");
							// errorcode 7 becomes message 1 (account suspended), 0 means success,
							// and any other code, a null response or any exception, including a
							// missing JSON key, becomes 404.
							if (errorcode == 7) {
								mfu.sendMsg(handler, 1);
							} else {
								if (errorcode == 0) {
									String data = jsonObj.getString("data");
									JSONObject djson = new JSONObject(data);
									String players = djson
											.getString("players");
									JSONArray arr = new JSONArray(players);
									// Cleared before refilling so repeated loads don't append
									// duplicates; the list is written on this thread and read
									// later on the main thread.
									ArrList.cplayers.clear();
									for (int i = 0, len = arr.length(); i < len; i++) {
										Map<String, String> map = new HashMap<String, String>();
										JSONObject zu = arr.getJSONObject(i);
										map.put("oldval", zu.getString("oldval"));
										map.put("playerid",
												zu.getString("playerid"));
										map.put("name", zu.getString("name"));
										map.put("pos", zu.getString("pos"));
										map.put("clubid", zu.getString("clubid"));
										map.put("clubname",
												zu.getString("clubname"));
										map.put("val", zu.getString("val"));
										// The server's point field is stored under the key rpoint,
										// which both view builders read.
										map.put("rpoint", zu.getString("point"));
										map.put("status",
												zu.getString("status"));
										map.put("isleader",
												zu.getString("isleader"));
										ArrList.cplayers.add(map);
									}
									mfu.sendMsg(handler, 0);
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
			}.start();
		} else {
			toToast("请检查您的网络");
		}
	}

	private void alertGuiZe() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog alert = builder.create();
		alert.setCancelable(true);
		alert.show();
		View v = LayoutInflater.from(this).inflate(R.layout.alert_guize, null);

		RelativeLayout layout_mian = (RelativeLayout) v
				.findViewById(R.id.layout_main);
		ViewGroup.LayoutParams lp = layout_mian.getLayoutParams();
		// The dialog body is two thirds of the screen height with integer division, e.g. sh 1136
		// gives 757.
		lp.height = sh * 2 / 3;

		ImageView btn_iknow = (ImageView) v.findViewById(R.id.iv_iknow);
		mfi.addImg(btn_iknow, mfi.getScaleSize(400, 640, sw),
				mfi.getScaleSize(75, 1136, sh));

		btn_iknow.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				alert.dismiss();
			}
		});
		// The custom view is installed after show(), so it replaces the content the dialog set up
		// when shown.
		alert.setContentView(v);
	}

	/**
	 * Independent ifs rather than else-if; each compares the clicked view against a stored button.
	 */
	public void onClick(View v) {
		if (v.equals(btn_back)) {
			mfu.intentPage(MenuActivity.class, null, act);
		}
		if (v.equals(btn_time)) {
			alertTime();
		}
		if (v.equals(btn_fx)) {

		}
		if (v.equals(btn_zh)) {
			mfu.intentPage(TeamChange.class, null, act);
		}
		if (v.equals(btn_help)) {
			alertGuiZe();
		}
	}

	/**
	 * Called only from initView, so it shows whatever ArrList holds when the screen opens and is
	 * not refreshed after reqTeamInfo; money is shown multiplied by ten with a K suffix.
	 */
	private void setText() {
		tv_tname.setText(ArrList.teamname);
		tv_uname.setText(ArrList.username);
		tv_tpoint.setText(ArrList.tpoint + "");
		tv_rpoint.setText(ArrList.rpoint + "");
		tv_money.setText(ArrList.money * 10 + "K");
		tv_bank.setText(mfu.getOneFloat(ArrList.bank) + "M");
		tv_zhcs.setText(ArrList.zhcs + "");
		tv_tzhcs.setText(ArrList.tzhcs + "");
	}

	// 添加球员到球场
	private void addPlayersToQc() {
		// The four pitch columns are emptied first so a reload does not stack cards on top of the
		// old ones.
		layout_qf.removeAllViews();
		layout_qw.removeAllViews();
		layout_hw.removeAllViews();
		layout_mj.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0, len = ArrList.cplayers.size(); i < len; i++) {
			Map<String, String> map = ArrList.cplayers.get(i);
			View v = inflater.inflate(R.layout.item_team_qc, null);

			LinearLayout layout_item = (LinearLayout) v
					.findViewById(R.id.layout_item);
			TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
			TextView tv_point = (TextView) v.findViewById(R.id.tv_point);
			ImageView iv_qy = (ImageView) v.findViewById(R.id.iv_qy);

			String pname = map.get("name");
			String point = map.get("rpoint");
			// pos, clubid and isleader must be integer strings; Integer.valueOf throws
			// NumberFormatException otherwise, and this runs on the main thread.
			int pos = Integer.valueOf(map.get("pos"));
			int clubid = Integer.valueOf(map.get("clubid"));
			// Final so the click listener below can capture this player's id.
			final String playerid = map.get("playerid");
			int isleader = Integer.valueOf(map.get("isleader"));
			tv_name.setText(pname);
			// A player with isleader 2 shows double points, e.g. rpoint 7 is shown as 14; others
			// show the stored string as is.
			if (isleader == 2) {
				tv_point.setText(Integer.valueOf(map.get("rpoint")) * 2 + "");
			} else {
				tv_point.setText(point);
			}

			mfi.addImg(iv_qy, mfi.getScaleSize(55, 640, sw),
					mfi.getScaleSize(50, 1136, sh));
			iv_qy.setImageDrawable(con.getResources().getDrawable(
					mfu.getClubimg(clubid, 1)));
			// pos 1, 2 and 3 each pick their own column and colour; any other value falls into
			// layout_mj.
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
			// Runs after the position colour is set, so for isleader 2 the pos_dz colour replaces
			// it.
			if (isleader == 2) {
				tv_name.setBackgroundColor(con.getResources().getColor(
						R.color.pos_dz));
			}
			layout_item.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putString("from", "mteam");
					b.putString("playerid", playerid);
					mfu.intentPage(PlayerItem.class, b, act);
				}
			});
		}
	}

	// 添加球员到转入
	private void addPlayersToLine() {
		layout_zr.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		// Players are bucketed by pos and concatenated so the list shows pos 4 first, then 3, then
		// 2, then every other value; within a bucket the server order is kept.
		ArrayList<Map<String, String>> mjList = new ArrayList<Map<String, String>>();
		ArrayList<Map<String, String>> hwList = new ArrayList<Map<String, String>>();
		ArrayList<Map<String, String>> qwList = new ArrayList<Map<String, String>>();
		ArrayList<Map<String, String>> qfList = new ArrayList<Map<String, String>>();

		for (int i = 0, len = ArrList.cplayers.size(); i < len; i++) {
			Map<String, String> map = ArrList.cplayers.get(i);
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

		for (int i = 0, len = tpList.size(); i < len; i++) {
			Map<String, String> map = tpList.get(i);
			View v = inflater.inflate(R.layout.item_players, null);
			TextView tv_pos = (TextView) v.findViewById(R.id.tv_pos);
			TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
			TextView tv_cname = (TextView) v.findViewById(R.id.tv_clubname);
			TextView tv_val = (TextView) v.findViewById(R.id.tv_val);
			TextView tv_point = (TextView) v.findViewById(R.id.tv_point);
			ImageView iv_status = (ImageView) v.findViewById(R.id.iv_status);
			LinearLayout layout_itemp = (LinearLayout) v
					.findViewById(R.id.layout_pitem);

			String pname = map.get("name");
			String cname = map.get("clubname");
			String status = map.get("status");
			// val is parsed as a Float, so a value of 5 is displayed as 5.0.
			Float val = Float.valueOf(map.get("val"));
			int point = Integer.valueOf(map.get("rpoint"));
			int pos = Integer.valueOf(map.get("pos"));
			final String playerid = map.get("playerid");
			int isleader = Integer.valueOf(map.get("isleader"));

			// Only status 1 to 4 get a 15dp icon; any other status leaves iv_status as inflated.
			if (status.equals("1")) {
				mfi.addImg(iv_status, mfu.dip2px(con, 15),
						mfu.dip2px(con, 15));
				iv_status.setImageDrawable(con.getResources().getDrawable(
						R.drawable.player_status_red));
			} else if (status.equals("2")) {
				mfi.addImg(iv_status, mfu.dip2px(con, 15),
						mfu.dip2px(con, 15));
				iv_status.setImageDrawable(con.getResources().getDrawable(
						R.drawable.player_status_shangting));
			} else if (status.equals("3")) {
				mfi.addImg(iv_status, mfu.dip2px(con, 15),
						mfu.dip2px(con, 15));
				iv_status.setImageDrawable(con.getResources().getDrawable(
						R.drawable.player_status_tufa));
			} else if (status.equals("4")) {
				mfi.addImg(iv_status, mfu.dip2px(con, 15),
						mfu.dip2px(con, 15));
				iv_status.setImageDrawable(con.getResources().getDrawable(
						R.drawable.player_status_yisi));
			}

			tv_name.setText(pname);
			tv_cname.setText(cname);
			tv_val.setText(val + "");
			if (isleader == 2) {
				tv_point.setText(point * 2 + "");
			} else {
				tv_point.setText(point + "");
			}

			// Labels follow the same pos mapping as the pitch, with every value other than 1, 2 or
			// 3 labelled as the last group.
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
				tv_pos.setBackgroundColor(con.getResources().getColor(
						R.color.pos_dz));
			}

			layout_itemp.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putString("from", "mteam");
					b.putString("playerid", playerid);
					mfu.intentPage(PlayerItem.class, b, act);
				}
			});

			// Rows are appended in tpList order, so the roster keeps the grouping built above.
			layout_zr.addView(v);
		}
	}

	private void initView() {
		// Must precede every findViewById call below, which would otherwise return null.
		setContentView(R.layout.act_team_manage_beifen);

		btn_back = (ImageView) findViewById(R.id.iv_back);
		mfi.addImg(btn_back, mfi.getScaleSize(101, 640, sw),
				mfi.getScaleSize(61, 1136, sh));
		btn_back.setImageDrawable(getResources().getDrawable(R.drawable.b_back));
		TextView title = (TextView) findViewById(R.id.tv_tit);
		title.setText("球队");

		btn_time = (ImageView) findViewById(R.id.iv_rbtn);
		mfi.addImg(btn_time, mfi.getScaleSize(104, 640, sw),
				mfi.getScaleSize(61, 1136, sh));
		btn_time.setImageDrawable(getResources().getDrawable(R.drawable.btn_time));

		tv_tname = (TextView) findViewById(R.id.tv_teamName);
		tv_uname = (TextView) findViewById(R.id.tv_name);
		tv_tpoint = (TextView) findViewById(R.id.tv_tpoint);
		tv_rpoint = (TextView) findViewById(R.id.tv_rpoint);
		tv_zhcs = (TextView) findViewById(R.id.tv_zhcs);
		tv_tzhcs = (TextView) findViewById(R.id.tv_tzhcs);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_bank = (TextView) findViewById(R.id.tv_bank);

		ImageView iv_qc = (ImageView) findViewById(R.id.iv_qc);
		layout_qf = (LinearLayout) findViewById(R.id.layout_qf);
		layout_qw = (LinearLayout) findViewById(R.id.layout_qw);
		layout_hw = (LinearLayout) findViewById(R.id.layout_hw);
		layout_mj = (LinearLayout) findViewById(R.id.layout_mj);

		btn_fx = (ImageView) findViewById(R.id.btn_left);
		btn_zh = (ImageView) findViewById(R.id.btn_right);

		int bot_w = sw - mfu.dip2px(con, 50) - mfi.getScaleSize(228, 640, sw)
				* 2;
		ImageView bot = (ImageView) findViewById(R.id.iv_sbot);

		layout_zr = (LinearLayout) findViewById(R.id.layout_zr);

		// Runs after the header TextViews are bound, since setText writes into them.
		setText();
		btn_back.setOnClickListener(this);
		btn_time.setOnClickListener(this);
		btn_zh.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the menu screen; the method never calls super and returns false for every
		// key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mfu.intentPage(MenuActivity.class, null, act);
		}
		return false;
	}

	private byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so Android ignores the quality value of 100 for this format.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		// Recycling happens only after compress has written the bytes, since a recycled bitmap
		// cannot be compressed; the caller decides whether it gives up the bitmap.
		if (needRecycle) {
			bmp.recycle();
		}
		// Bytes are taken before close; closing a ByteArrayOutputStream has no effect on its
		// contents.
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
