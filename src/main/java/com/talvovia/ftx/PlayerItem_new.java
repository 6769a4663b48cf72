/*
 * Shows one player's details fetched from the server and a context-dependent action button, with
 * navigation chosen by the "from" extra. onCreate reads the extras and builds the views, creates
 * the handler, then starts a worker thread that fills the instance fields and match lists and
 * posts message 0 so the UI thread renders them. The action button adds the player to or removes
 * them from the shared ArrList.cplayers while building a team or making a transfer, or sends a
 * captain request when managing a team. The worker thread and the UI share the instance fields,
 * with the handler message as the handoff point.
 */
package com.talvovia.ftx;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayerItem_new extends BaseAct implements View.OnClickListener {

	/**
	 * Defaults only; initView overwrites from and playerid with the intent extras before anything
	 * reads them.
	 */
	private String from = "menu";
	private String playerid = "0";
	private String name = "";
	private String cname = "";
	private String val = "0";
	private String val_max = "0";
	private String val_min = "0";
	private String choice = "0%";
	private String clubid = "0";
	private int tpoint = 0;
	private int pos = 0;
	private int status = 0;
	private int rpoint = 0;
	
	private ImageView btn_back, btn_cz,btn_val;
	private TextView tv_name, tv_cname, tv_point, tv_pos, tv_val, tv_valnow,
			tv_choice, tv_valmax, tv_valmin;
	private ImageView iv_status;
	private LinearLayout layout_jqsc, layout_dqzs;

	/**
	 * Rows parsed from the "n_match" array, with kickoff, matchid, ishome and duishou per match;
	 * rendered by addJqsc.
	 */
	private ArrayList<Map<String, String>> jqsc_list = new ArrayList<Map<String, String>>();
	/**
	 * Rows parsed from the "o_match" array, which also carry matchpoint, point and spf; rendered
	 * by addDqzs.
	 */
	private ArrayList<Map<String, String>> dqzs_list = new ArrayList<Map<String, String>>();

	/**
	 * Set in initView when playerid is already in ArrList.cplayers; player_index then holds that
	 * entry's position, and it stays -1 when there is no match.
	 */
	private boolean canMc = false;
	private int player_index = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run first because it reads playerid and from, and the handler must exist
		// before the request thread can post to it.
		super.onCreate(savedInstanceState);
		initView();
		initHandler();
		reqPlayerItem();
		
	}

	private Handler handler;

	private void initHandler() {
		// Every message first dismisses the wait indicator, so each request path must end by
		// sending exactly one code: 0 success, 1 account banned, 2 captain set, 3 outside the
		// transfer window, 404 failure.
		handler = new Handler() {
			public void handleMessage(Message m) {
				cleanWait();
				switch (m.what) {
					case 0:
						// The worker thread wrote these fields before posting 0, so they are read
						// here on the UI thread only after the fetch finished.
						tv_name.setText(name);
						tv_cname.setText(cname);
						tv_point.setText(tpoint + "");
						tv_val.setText("本轮积分:" + rpoint);
						tv_valnow.setText(val);
						tv_choice.setText(choice);
						tv_valmax.setText(val_max);
						tv_valmin.setText(val_min);
						// Position codes 1, 2 and 3 get their own labels and colours; any other
						// value, including the default 0, falls through to the goalkeeper label.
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
						// 红区
						if (status == 1) {
							// Each status from 1 to 4 sizes the icon to 20dp square and sets its
							// image; any other status leaves iv_status untouched.
							mfi.addImg(iv_status, mfu.dip2px(con, 20),
									mfu.dip2px(con, 20));
							iv_status
									.setImageDrawable(con.getResources().getDrawable(
											R.drawable.player_status_red));
						}
						// 伤停
						else if (status == 2) {
							mfi.addImg(iv_status, mfu.dip2px(con, 20),
									mfu.dip2px(con, 20));
							iv_status
									.setImageDrawable(con.getResources().getDrawable(
											R.drawable.player_status_shangting));
						}
						// 突发
						else if (status == 3) {
							mfi.addImg(iv_status, mfu.dip2px(con, 20),
									mfu.dip2px(con, 20));
							iv_status
									.setImageDrawable(con.getResources().getDrawable(
											R.drawable.player_status_tufa));
						}
						else if (status == 4) {
							mfi.addImg(iv_status, mfu.dip2px(con, 20),
									mfu.dip2px(con, 20));
							iv_status
									.setImageDrawable(con.getResources().getDrawable(
											R.drawable.player_status_yisi));
						}
						addJqsc();
						addDqzs();
						break;
					case 1:
						toToast("您的帐号已被封停");
						break;
					case 2:
						mfu.intentPage(TeamManage.class, null, act);
						break;
					case 3:
						toToast("当前为非转会期，您暂时不能标记队长");
						break;
					case 404:
						toToast("服务器繁忙，请稍后重试");
						break;
				}
			}
		};
	}

	/**
	 * Sends the user id and playerid to SetLeader.php off the UI thread and maps the result to a
	 * handler code: errorcode 7 gives 1, 0 gives 2, 16 gives 3, and anything else gives 404.
	 */
	private void reqSetLeader() {
		// When offline only a toast is shown and no wait indicator is started, so no handler
		// message is needed to clear it.
		if (mfu.isOnLine(act)) {
			showWait();
			new Thread() {
				public void run() {
					try {
						String postUrl = con.getResources().getString(
								R.string.api_baseurl)
								+ "SetLeader.php";
						String postStr = mfu.getBasePostStr() + "*"
								+ mfu.getUserid() + "*" + playerid;
						String reqStr = mfu.getServerData(postUrl, postStr);
						if (reqStr != null) {
							JSONObject jsonObj = new JSONObject(reqStr);
							int errorcode = jsonObj.getInt("errorcode");
							if (errorcode == 7) {
								mfu.sendMsg(handler, 1);
							} else if (errorcode == 0) {
								mfu.sendMsg(handler, 2);
							} else if(errorcode == 16){
								mfu.sendMsg(handler, 3);
							}else {
								mfu.sendMsg(handler, 404);
							}
						} else {
							// A null response, like a parse or network exception below, is
							// reported as 404, which still clears the wait indicator.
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

	/**
	 * Fetches PlayerItem.php for playerid and fills the instance fields, both match lists and
	 * ArrList.val_list before posting 0; every failure, including an errorcode other than 0, posts
	 * 404.
	 */
	private void reqPlayerItem() {
		if (mfu.isOnLine(act)) {
			showWait();
			new Thread() {
				public void run() {
					try {
						String postUrl = con.getResources().getString(
								R.string.api_baseurl)
								+ "PlayerItem.php";
						String postStr = mfu.getBasePostStr() + "*" + playerid;
						String reqStr = mfu.getServerData(postUrl, postStr);
						if (reqStr != null) {
							JSONObject jsonObj = new JSONObject(reqStr);
							int errorcode = jsonObj.getInt("errorcode");
							if (errorcode == 0) {
								// The "data" value is read as a string and parsed a second time as
								// its own JSON object; n_match, o_match and totalval are likewise
								// strings parsed into arrays.
								String data = jsonObj.getString("data");
								JSONObject dataObj = new JSONObject(data);
								name = dataObj.getString("name");
								cname = dataObj.getString("clubname");
								pos = dataObj.getInt("pos");
								val = dataObj.getString("val");
								tpoint = dataObj.getInt("tpoint");
								rpoint = dataObj.getInt("rpoint");
								status = dataObj.getInt("status");
								choice = dataObj.getString("choiced");
								val_max = dataObj.getString("maxvalue");
								val_min = dataObj.getString("minvalue");
								clubid = dataObj.getString("clubid");
								String n_match = dataObj.getString("n_match");
								JSONArray jqscArr = new JSONArray(n_match);
								for (int i = 0; i < jqscArr.length(); i++) {
									Map<String, String> map = new HashMap<String, String>();
									JSONObject matchObj = jqscArr
											.getJSONObject(i);
									map.put("kickoff",
											matchObj.getString("kickoff"));
									map.put("matchid",
											matchObj.getString("matchid"));
									map.put("ishome",
											matchObj.getString("ishome"));
									map.put("duishou",
											matchObj.getString("duishou"));
									// Rows are appended without clearing the list first; onCreate
									// is the only caller, so each list is filled once.
									jqsc_list.add(map);
								}
								String o_match = dataObj.getString("o_match");
								JSONArray dqzsArr = new JSONArray(o_match);
								for (int i = 0; i < dqzsArr.length(); i++) {
									Map<String, String> map = new HashMap<String, String>();
									JSONObject matchObj = dqzsArr
											.getJSONObject(i);
									map.put("matchpoint",
											matchObj.getString("matchpoint"));
									map.put("kickoff",
											matchObj.getString("kickoff"));
									map.put("matchid",
											matchObj.getString("matchid"));
									map.put("point",
											matchObj.getString("point"));
									map.put("duishou",
											matchObj.getString("duishou"));
									map.put("ishome",
											matchObj.getString("ishome"));
									map.put("spf", matchObj.getString("spf"));
									dqzs_list.add(map);
								}

								
								//球员价格曲线    
								//同步清空
								ArrList.val_list.clear();
								// val_list was cleared just above, so after this loop it holds
								// only this player's "val" entries in server order.
								String totalval = dataObj.getString("totalval");
								JSONArray totalvalArr = new JSONArray(totalval);
								for (int i = 0; i < totalvalArr.length(); i++) {
									Map<String, String> map = new HashMap<String, String>();
									JSONObject matchObj = totalvalArr.getJSONObject(i);
									map.put("val", matchObj.getString("val"));
									ArrList.val_list.add(map);
								}
								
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
			}.start();
		} else {
			toToast("请检查您的网络");
		}

	}

	/**
	 * Inflates one item_dqzs row per dqzs_list entry and appends it to layout_dqzs; it must run on
	 * the UI thread after the fetch, as handler case 0 does.
	 */
	private void addDqzs() {
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < dqzs_list.size(); i++) {
			Map<String, String> map = dqzs_list.get(i);
			View v = inflater.inflate(R.layout.item_dqzs, null);
			// 日期
			TextView tv_date = (TextView) v.findViewById(R.id.tv_dqzs_date);
			tv_date.setText(map.get("kickoff"));
			// 对手
			TextView tv_ds = (TextView) v.findViewById(R.id.tv_dqzs_ds);
			tv_ds.setText(map.get("duishou"));
			// 主客
			TextView tv_zk = (TextView) v.findViewById(R.id.tv_dqzs_zk);
			// Only the exact string "1" counts as a home match; any other value shows the away
			// label.
			if (map.get("ishome").equals("1")) {
				tv_zk.setText("主场");
			} else {
				tv_zk.setText("客场");
			}
			// 胜负-赛果
			TextView tv_sg = (TextView) v.findViewById(R.id.tv_dqzs_sg);
			String sg_str = "";
			// Codes 1 and 2 map to win and draw and everything else to loss, so spf "2" with
			// matchpoint "1:1" shows "1:1(平)".
			int sg_tag = Integer.valueOf(map.get("spf"));
			if (sg_tag == 1) {
				sg_str = "(胜)";
			} else if (sg_tag == 2) {
				sg_str = "(平)";
			} else {
				sg_str = "(负)";
			}
			tv_sg.setText(map.get("matchpoint") + sg_str);
			// 得分
			TextView tv_df = (TextView) v.findViewById(R.id.tv_dqzs_df);
			tv_df.setText(map.get("point"));

			layout_dqzs.addView(v);
		}
	}

	/**
	 * Same row building as addDqzs but with item_jqsc, showing only date, opponent and home or
	 * away.
	 */
	private void addJqsc() {
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < jqsc_list.size(); i++) {
			Map<String, String> map = jqsc_list.get(i);
			View v = inflater.inflate(R.layout.item_jqsc, null);
			// 日期
			TextView tv_date = (TextView) v.findViewById(R.id.tv_jqsc_date);
			tv_date.setText(map.get("kickoff"));
			// 对手
			TextView tv_ds = (TextView) v.findViewById(R.id.tv_jqsc_ds);
			tv_ds.setText(map.get("duishou"));
			// 主客
			TextView tv_zk = (TextView) v.findViewById(R.id.tv_jqsc_zk);
			if (map.get("ishome").equals("1")) {
				tv_zk.setText("主场");
			} else {
				tv_zk.setText("客场");
			}
			layout_jqsc.addView(v);
		}
	}

	@Override
	public void onClick(View v) {
		// The back target depends on from: "menu" returns to PlayerList and passes from along,
		// "cteam" goes to TeamCreate, "mteam" to TeamManage, and any other value goes to Zh.
		if (v.equals(btn_back)) {
			if (from.equals("menu")) {
				Bundle b = new Bundle();
				b.putString("from", from);
				mfu.intentPage(PlayerList.class, b, act);
			} else {
				if(from.equals("cteam")){
					mfu.intentPage(TeamCreate.class, null, act);
				} else if(from.equals("mteam")){
					mfu.intentPage(TeamManage.class, null, act);
				} else {
					mfu.intentPage(Zh.class, null, act);
				}
				
			}
		}
		// btn_cz is assigned only for cteam, tteam and mteam, so for other sources it stays null
		// and this branch never matches.
		if (v.equals(btn_cz)) {
			if (from.equals("cteam") || from.equals("tteam")) {
				
				System.out.println("from=============================:"+from);
				
				//mr
				if(!canMc){
					// Adding is refused once the squad holds 11 players or when playerid already
					// appears in cplayers; both checks return before any balance test.
					if (ArrList.cplayers.size() == 11) {
						toToast("您已选择了11名球员");
						return ;
					}else{
						for(int i=0;i<ArrList.cplayers.size();i++){
							if(playerid.equals(ArrList.cplayers.get(i).get("playerid"))){
								toToast("您已选择过该球员");
								return ;
							}
						}
					}
					
					float now_val = Float.valueOf(this.val);
					if(from.equals("cteam")){
						// The balance left after the current squad's value must cover this
						// player's value: bank 100, squad 92 and val 8 gives 0, which is allowed,
						// while val 8.5 gives -0.5 and is refused.
						if ((ArrList.bank - mfu.getPlayersValue(ArrList.cplayers)) - now_val >= 0) {

							Map<String, String> map = new HashMap<String, String>();
							map.put("name", name);
							map.put("clubid", clubid);
							map.put("pos", pos + "");
							map.put("clubname", cname);
							map.put("val", val);
							map.put("tpoint", tpoint + "");
							map.put("rpoint", rpoint + "");
							map.put("status", status + "");
							map.put("playerid", playerid);
							ArrList.cplayers.add(map);

							mfu.intentPage(TeamCreate.class, null, act);
						} else {
							toToast("您的银行余额不足");
						}
					} else {
						// During a transfer the check uses ArrList.tmp_bank alone, not bank minus
						// the squad value.
						if ((ArrList.tmp_bank) - now_val >= 0) {

							Map<String, String> map = new HashMap<String, String>();
							map.put("name", name);
							map.put("clubid", clubid);
							map.put("pos", pos + "");
							map.put("clubname", cname);
							map.put("val", val);
							map.put("tpoint", tpoint + "");
							map.put("rpoint", rpoint + "");
							map.put("status", status + "");
							map.put("playerid", playerid);
							ArrList.cplayers.add(map);
							// Also recorded as newPlayerMap so Zh can pick up the incoming player.
							ArrList.newPlayerMap = map;
							mfu.intentPage(Zh.class, null, act);
						} else {
							toToast("您的银行余额不足");
						}
					}
					
				}else{
					if(from.equals("cteam")){
						// player_index is the position found in initView, so cplayers must not
						// have been reordered since this screen opened.
						ArrList.cplayers.remove(player_index);
						mfu.intentPage(TeamCreate.class, null, act);
					}else{
						// A transfer may sell one player only; once oldPlayerMap is set a second
						// sale is refused until it is cleared.
						if(ArrList.oldPlayerMap != null){
							toToast("每次转会只能买卖一名球员");
							return ;
						}else{
							ArrList.oldPlayerMap = ArrList.cplayers.get(player_index);
							mfu.intentPage(Zh.class, null, act);
						}
					}
				}
			} else {
				// In the mteam case the captain request is sent only when the cached entry's
				// "isleader" value is "1"; otherwise the toast is shown and no request is made.
				if (ArrList.cplayers.get(player_index).get("isleader")
						.equals("1")) {
					reqSetLeader();
				} else {
					toToast("该球员已是队长");
				}
			}

		}
		
		// Opens PlayerLine with from and playerid.
		if (v.equals(btn_val)) {
			Bundle b = new Bundle();
			b.putString("from", from);
			b.putString("playerid", playerid);
			mfu.intentPage(PlayerLine.class, b, act);
		}
	}

	/**
	 * Reads the extras, sizes the images to the screen and picks the action button image; the
	 * extras bundle must contain playerid and from.
	 */
	private void initView() {
		setContentView(R.layout.act_player);
		Bundle b = this.getIntent().getExtras();
		playerid = b.getString("playerid");
		from = b.getString("from");

		btn_back = (ImageView) findViewById(R.id.iv_back);
		mfi.addImg(btn_back, mfi.getScaleSize(101, 640, sw),
				mfi.getScaleSize(61, 1136, sh));
		btn_back.setImageDrawable(getResources().getDrawable(R.drawable.b_back));

		((TextView) findViewById(R.id.tv_tit)).setText("球员");
		btn_val = (ImageView) findViewById(R.id.iv_rbtn);
		mfi.addImg(btn_val, mfi.getScaleSize(104, 640, sw),
				mfi.getScaleSize(61, 1136, sh));
		btn_val.setImageDrawable(getResources().getDrawable(
				R.drawable.btn_val));

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_cname = (TextView) findViewById(R.id.tv_cname);
		tv_point = (TextView) findViewById(R.id.tv_point);
		tv_pos = (TextView) findViewById(R.id.tv_pos);
		tv_val = (TextView) findViewById(R.id.tv_val);
		iv_status = (ImageView) findViewById(R.id.iv_status);

		tv_valnow = (TextView) findViewById(R.id.tv_valnow);
		tv_choice = (TextView) findViewById(R.id.tv_choice);
		tv_valmax = (TextView) findViewById(R.id.tv_valmax);
		tv_valmin = (TextView) findViewById(R.id.tv_valmin);

		layout_jqsc = (LinearLayout) findViewById(R.id.layout_jqsc);
		layout_dqzs = (LinearLayout) findViewById(R.id.layout_dqzs);

		RelativeLayout layout_btn = (RelativeLayout) findViewById(R.id.layout_btn);
		// The bottom bar appears only for cteam, tteam and mteam, and btn_cz gets a click listener
		// only in this branch.
		if (from.equals("cteam") || from.equals("tteam") || from.equals("mteam")) {
			layout_btn.setVisibility(View.VISIBLE);
			// The two side images share equally whatever width is left after the scaled centre
			// button and a 50dp margin.
			int bot_w = (sw - mfi.getScaleSize(228, 640, sw) - mfu.dip2px(con,
					50)) / 2;
			ImageView iv_lbot = (ImageView) findViewById(R.id.b_lbot);
			mfi.addImg(iv_lbot, bot_w, mfi.getScaleSize(49, 1136, sh));

			ImageView iv_rbot = (ImageView) findViewById(R.id.b_rbot);
			mfi.addImg(iv_rbot, bot_w, mfi.getScaleSize(49, 1136, sh));

			btn_cz = (ImageView) findViewById(R.id.iv_sub);
			mfi.addImg(btn_cz, mfi.getScaleSize(228, 640, sw),
					mfi.getScaleSize(66, 1136, sh));
			
			// For cteam and tteam the button becomes remove when the player is already in cplayers
			// and add otherwise; for mteam it always shows the captain image.
			if (from.equals("cteam") || from.equals("tteam")) {
				for (int i = 0; i < ArrList.cplayers.size(); i++) {
					if (playerid.equals(ArrList.cplayers.get(i).get("playerid"))) {
						canMc = true;
						player_index = i;
						break;
					}
				}
				
				if (canMc) {
					btn_cz.setImageDrawable(getResources().getDrawable(
							R.drawable.btn_mc));
				} else {
					btn_cz.setImageDrawable(getResources().getDrawable(
							R.drawable.btn_mr));
				}

			} else {
				for (int i = 0; i < ArrList.cplayers.size(); i++) {
					if (playerid.equals(ArrList.cplayers.get(i).get("playerid"))) {
						player_index = i;
						break;
					}
				}
				btn_cz.setImageDrawable(getResources().getDrawable(
						R.drawable.btn_dz));
			}
			btn_cz.setOnClickListener(this);
		} else {
			layout_btn.setVisibility(View.GONE);
		}
		btn_back.setOnClickListener(this);
		btn_val.setOnClickListener(this);
	}
	
	/**
	 * Uses the same navigation rules as btn_back. Returning false leaves the key unconsumed, so
	 * the default back handling still runs after the navigation call.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (from.equals("menu")) {
				Bundle b = new Bundle();
				b.putString("from", from);
				mfu.intentPage(PlayerList.class, b, act);
			} else {
				if(from.equals("cteam")){
					mfu.intentPage(TeamCreate.class, null, act);
				} else if (from.equals("mteam")){
					mfu.intentPage(TeamManage.class, null, act);
				} else {
					mfu.intentPage(Zh.class, null, act);
				}
				
			}
		}

		return false;
	}

}
