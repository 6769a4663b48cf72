/*
 * Runs the transfer screen, where the user swaps one squad player marked for sale for one marked
 * to buy, and buys extra transfer slots. It shares state through ArrList: the squad in cplayers,
 * the sell and buy picks in oldPlayerMap and newPlayerMap, plus bank, tmp_bank, zhcs, tzhcs and
 * money. Each request method calls showWait, posts to a server endpoint on its own thread and
 * hands an integer code to the handler, which calls cleanWait and then updates the UI on the main
 * thread. setText works out the post-swap balance into ArrList.tmp_bank, and a successful
 * reqTeamChange copies it into ArrList.bank before returning to TeamManage. initHandler must run
 * before any request starts, because every worker thread posts to handler.
 */
package com.talvovia.ftx;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tcn extends BaseAct implements OnClickListener {
	private ImageView btn_back, btn_sub, btn_time,btn_me, btn_xz;

	private ImageView iv_zh_button,iv_zh_gmzhme,iv_sub,iv_qx;

	private TextView tv_select_qf, tv_select_qw, tv_select_hw, tv_select_mj, tv_bank, tv_zhcs,
	tv_tzhcs;
	private LinearLayout layout_zr, layout_mr, ll_zh;
	private RelativeLayout rl_sale, rl_buy, rl_qx;
	private TextView tv_mrpos, tv_mrname, tv_mrclubname, tv_mrpoint,
			tv_mrval, tv_mcpos, tv_mcname, tv_mcclubname, tv_mcpoint,
			tv_mcval,tv_zhme;
	private ImageView iv_mrstatus, iv_mcstatus;
	/**
	 * Created in initHandler. Worker threads post to it through mfu.sendMsg and its handleMessage
	 * runs the results on the main thread, so views are only touched there.
	 */
	private Handler handler;

	private String teamname = "";
	/**
	 * Fee for one extra transfer slot, filled by reqHuafei from the server's data field. alertGmzh
	 * shows it and reqBuyZhcs sends it, and message 10 subtracts it from ArrList.money.
	 */
	private int zh_huafei=0;
	/**
	 * Balance filled by userTeam and shown in tv_bank. The post-swap balance in setText is worked
	 * from ArrList.bank instead.
	 */
	private float bank = 0;
	/**
	 * Slot count from userTeam, shown in tv_zhcs.
	 */
	private int zhcs=0;
	private int tzhcs=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initHandler();
		// Eleven players means the squad is already cached, so it is filtered locally. Otherwise
		// both picks are cleared and the squad is fetched again; message 0 builds the list once
		// the fetch arrives.
		if(ArrList.cplayers.size()==11){
			getPlayerList();
		}else{
			ArrList.newPlayerMap=null;
			ArrList.oldPlayerMap=null;
			reqTeamInfo();
		}
		// Loads bank and the slot counts; its message 0 runs case 0 again, which is repeatable
		// because getPlayerList starts from an empty list.
		userTeam();

		// Draws whatever player_list holds now, which is empty while a fetch is pending. Message 0
		// redraws it after the data lands.
		addPlayersToLine();
		// Tag 1 fills the buy panel from newPlayerMap and tag 2 fills the sell panel from
		// oldPlayerMap. Each panel stays blank when its map is null.
		addPlayer(1);
		addPlayer(2);

	}

	/**
	 * Builds player_list from the squad without the player marked for sale, then drops that player
	 * from ArrList.cplayers. When no player is marked, every player is kept. player_list is
	 * cleared first, so a second call rebuilds it.
	 */
	private void getPlayerList(){
		player_list.clear();
		int i_index=-1;
		for (int i = 0; i < ArrList.cplayers.size(); i++) {
			Map<String, String> map = ArrList.cplayers.get(i);
			if(ArrList.oldPlayerMap!=null){
				if (!map.get("playerid").equals(ArrList.oldPlayerMap.get("playerid"))) {
					player_list.add(map);
				} else {
					i_index = i;
				}
			}else{
				player_list.add(map);
			}
			
		}
		// i_index holds the last matching index, so at most one entry leaves cplayers per call.
		// After that removal the list usually has ten entries, so a later onCreate takes the fetch
		// branch.
		if(i_index>=0&&i_index<ArrList.cplayers.size()){
			ArrList.cplayers.remove(i_index);
		}
	}

	private void initHandler(){
		// Codes 0, 6, 8 and 10 change state or open the next step. The other codes only show a
		// message: 1 for a banned account, 2 for no slots left, 3 for outside the transfer window,
		// 4 for an invalid lineup, 5 for low funds, 7 for a settled season, 9 for low wealth, 11
		// for the slot cap, and 404 for any failure.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Runs before the switch for every code, so the wait indicator from showWait
				// closes on errors as well as on success.
				cleanWait();
				switch (msg.what) {
				// Sent by both reqTeamInfo and userTeam, so it can run twice. It filters the squad
				// again, refreshes the counters and balance, and rebuilds the list.
				case 0:
					getPlayerList();
					setText();
					addPlayersToLine();
					break;
				case 1:
					toToast("您的帐号已被封停");
					break;
				case 2:
					toToast("您已用尽转会名额");
					break;
				case 3:
					toToast("当前为非转会期，您暂时不能转会");
					break;
				case 4:
					toToast("队伍阵容不符合要求");
					break;
				case 5:
					toToast("队伍余额不足");
					break;
				case 6:
					// Commits the balance that setText worked out, moves one slot from available
					// to used, and clears both picks before leaving for TeamManage.
					ArrList.bank = ArrList.tmp_bank;
					ArrList.tmp_bank = 0;
					ArrList.zhcs--;
					ArrList.tzhcs++;
					ArrList.oldPlayerMap=null;
					ArrList.newPlayerMap=null;
					mfu.intentPage(TeamManage.class,null,act);
					break;
				case 7:
					toToast("本赛季已全部结算");
					break;
				case 8:
					alertGmzh();
					break;
				case 9:
					Toast.makeText(con, "您的财富不足，请先充值", Toast.LENGTH_SHORT).show();
					break;
				case 10:
					// Applies the purchase locally using the fee the server charged.
					ArrList.money-=zh_huafei;
					ArrList.zhcs++;
					Toast.makeText(con, "购买成功", Toast.LENGTH_SHORT).show();
					break;
				case 11:
					toToast("您最多能拥有5个转会名额");
					break;
				case 404:
					toToast("服务器繁忙，请稍后重试");
					break;

				}

			}

		};
	}

	/**
	 * 购买转会次数
	 */
	private void reqBuyZhcs(){
		if (mfu.isOnLine(act)) {
			showWait();
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						String postUrl = con.getResources().getString(
								R.string.api_baseurl)
								+ "BuyZhcs.php";
						// The body joins the base post string, the user id and the fee with "*".
						String postStr = mfu.getBasePostStr() + "*"
								+ mfu.getUserid()+"*"+zh_huafei;
						String reqStr = mfu.getServerData(postUrl, postStr);
						if (reqStr != null) {
							JSONObject jsonObj = new JSONObject(reqStr);

							int errorcode = jsonObj.getInt("errorcode");
							// The server codes map to handler messages like this: 7 gives 1, 90
							// gives 7, 0 gives 10, 91 gives 9, 93 gives 11, and anything else
							// gives 404.
							if(errorcode==7){
								mfu.sendMsg(handler, 1);
							}else if(errorcode==90){
								mfu.sendMsg(handler,7);
							}else{
								if(errorcode==0){
									mfu.sendMsg(handler,10);
								}else if(errorcode==91){
									mfu.sendMsg(handler,9);
								}else if(errorcode==93){
									mfu.sendMsg(handler,11);
								}else{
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
				}
			};
			thread.start();
		} else {
			Toast.makeText(con, "请检查您的网络连接", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shows the purchase confirmation for the fee that reqHuafei loaded. Confirming checks local
	 * money first, so a request goes out only when ArrList.money minus zh_huafei is zero or more.
	 */
	private void alertGmzh() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog is created and shown empty, and the inflated layout is set as its content at
		// the end.
		final AlertDialog ad = builder.create();
		ad.setCancelable(true);
		ad.show();

		ad.setCancelable(true);
		View v = LayoutInflater.from(this).inflate(R.layout.alert_gmzh, null);
		TextView tv_ts=(TextView)v.findViewById(R.id.tv_ts);
		// The price text multiplies the fee by ten and adds K, so a fee of 5 reads 50K.
		tv_ts.setText("您本次购买转会次数需要花费："+(zh_huafei*10)+"K");
		ImageView btn_yes = (ImageView) v.findViewById(R.id.btn_qd);
		mfi.addImg(btn_yes, mfi.getScaleSize(200, 640, sw),
				mfi.getScaleSize(43, 1136, sh));
		btn_yes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ad.dismiss();
				// Dismisses first, so the dialog is gone whether the request starts or the
				// low-wealth toast shows.
				if(ArrList.money-zh_huafei>=0){
					reqBuyZhcs();
				}else{
					Toast.makeText(con, "您的财富不足，请先充值", Toast.LENGTH_SHORT).show();
				}
			}
		});
		ImageView btn_no = (ImageView) v.findViewById(R.id.btn_qx);
		mfi.addImg(btn_no, mfi.getScaleSize(200, 640, sw),
				mfi.getScaleSize(43, 1136, sh));

		btn_no.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ad.dismiss();
			}
		});

		// The view replaces the dialog content only after both buttons are sized and wired.
		ad.setContentView(v);

	}

	/**
	 * 请求所需花费
	 */
	private void reqHuafei(){
		if (mfu.isOnLine(act)) {
			showWait();
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						String postUrl = con.getResources().getString(
								R.string.api_baseurl)
								+ "GetZhhf.php";
						String postStr = mfu.getBasePostStr() + "*"
								+ mfu.getUserid();
						String reqStr = mfu.getServerData(postUrl, postStr);
						if (reqStr != null) {
							JSONObject jsonObj = new JSONObject(reqStr);
							int errorcode = jsonObj.getInt("errorcode");
							if (errorcode==7) {
								mfu.sendMsg(handler, 1);
							} else if (errorcode==90) {
								mfu.sendMsg(handler, 7);
							} else {

								if (errorcode == 0) {
									
									// Integer.valueOf throws when data is not an integer, which
									// the catch turns into message 404. The fee is set before
									// message 8 is posted, so the dialog reads the new value.
									zh_huafei=Integer.valueOf(jsonObj.getString("data"));
									mfu.sendMsg(handler, 8);
								}else{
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
				}
			};
			thread.start();
		} else {
			toToast("请检查您的网络连接");
		}
	}
	/**
	 * 提交转会请求
	 */
	private void reqTeamChange() {
		if (mfu.isOnLine(act)) {
			showWait();
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						String postUrl = con.getResources().getString(
								R.string.api_baseurl)
								+ "ChangeTeam.php";
						// Fields are joined with "*" in this order: base string, user id, the
						// literal 1, the sold player's id and oldval, then the bought player's id
						// and val. Both maps are read on this thread, so they must still be set
						// when it runs; btn_sub checks this before starting.
						String postStr = mfu.getBasePostStr() + "*"
								+ mfu.getUserid() + "*" + 1 + "*"+
								ArrList.oldPlayerMap.get("playerid")+"*"+ArrList.oldPlayerMap.get("oldval")
								+"*"+ArrList.newPlayerMap.get("playerid")+"*"+ArrList.newPlayerMap.get("val");
						
						String reqStr = mfu.getServerData(postUrl,postStr);
						if (reqStr != null) {
							JSONObject jsonObj = new JSONObject(reqStr);
							int errorcode = jsonObj.getInt("errorcode");
							// Codes 25 and 26 both count as an invalid lineup. Only 0 leads to
							// message 6 and the commit.
							if (errorcode==7) {
								mfu.sendMsg(handler, 1);
							} else if (errorcode==14) {
								mfu.sendMsg(handler, 2);
							} else if (errorcode==16) {
								mfu.sendMsg(handler, 3);
							} else if (errorcode==25 || errorcode==26) {
								mfu.sendMsg(handler, 4);
							} else if (errorcode==24) {
								mfu.sendMsg(handler, 5);
							} else if (errorcode == 0) {
								mfu.sendMsg(handler, 6);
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
			thread.start();
		} else {
			toToast("请检查您的网络");
		}
	}
	
	/**
	 * 请求球队信息
	 */
	private void reqTeamInfo() {
		if (mfu.isOnLine(act)) {
			showWait();
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						String postUrl = con.getResources().getString(
								R.string.api_baseurl)
								+ "GetTeamInfo.php";
						String postStr = mfu.getBasePostStr() + "*"
								+ mfu.getUserid();
						String reqStr = mfu.getServerData(postUrl,postStr);
						if (reqStr != null) {
							JSONObject jsonObj = new JSONObject(reqStr);
							int errorcode = jsonObj.getInt("errorcode");
							if (errorcode==7) {
								mfu.sendMsg(handler, 1);
							} else {
								if (errorcode == 0) {
									String data = jsonObj.getString("data");
									JSONObject jo = new JSONObject(data);
									String players = jo.getString("players");
									JSONArray arr = new JSONArray(players);
									// Clears the shared squad before refilling it from the
									// response.
									ArrList.cplayers.clear();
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
										// The server field point is stored under rpoint, which is
										// the key the list and the panels read.
										map.put("rpoint", zu.getString("point"));
										map.put("status",
												zu.getString("status"));
										
										map.put("isleader", zu.getString("isleader"));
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
				}
			};
			thread.start();
		} else {
			toToast("请检查您的网络");
		}

	}
	
	
	@Override
	public void onClick(View v) {
		// Back removes the first squad entry whose id matches the buy pick, clears both picks and
		// restarts this screen with the original squad restored.
		if (v.equals(btn_back)) {
			if(ArrList.newPlayerMap!=null){
					for(int i=0;i<ArrList.cplayers.size();i++){
						if(ArrList.cplayers.get(i).get("playerid").equals(ArrList.newPlayerMap.get("playerid"))){
							ArrList.cplayers.remove(i);
							break;
						}
					}
					ArrList.newPlayerMap=null;
				}
			ArrList.oldPlayerMap=null;
			// oldPlayerMap is null at this point, so getPlayerList keeps every player on the
			// reload.
			mfu.intentPage(Tcn.class,null,act);

		}
		if(v.equals(btn_time)){
			alertTime();
		}
		if(v.equals(btn_me)){
			reqHuafei();
		}
		if(v.equals(btn_xz)){
			Bundle b=new Bundle();
			b.putString("from","tteam");
			mfu.intentPage(PlayerList.class, b, act);
		}
		if(v.equals(btn_sub)){
			// Needs both a player to sell and a player to buy. Otherwise the user is told to
			// finish the swap first.
			if(ArrList.newPlayerMap!=null&&ArrList.oldPlayerMap!=null){
				reqTeamChange();
			}else{
				toToast("请先完成转会操作");
			}
		}
	}

	private ArrayList<Map<String, String>> player_list = new ArrayList<Map<String, String>>();
	
	/**
	 * Works out what selling returns, given the buy-in price oldval and the current price newval.
	 * A loss or no change returns newval. A gain of 2 or more returns newval minus 1. A smaller
	 * gain is halved after dropping an odd tenth. Example: oldval 5.0 and newval 6.3 give a gain
	 * of 1.3, an odd 13 tenths, so sxf is (1.3 − 0.1) / 2 = 0.6 and 5.7 goes to mfu.getOneFloat.
	 */
	private float getShouru(float oldval, float newval) {
		float rval;
		float cha = newval - oldval;
		if (cha <= 0) {
			rval = newval;
		} else if (cha < 2) {
			double sxf;
			// Rounding the tenths first keeps float error such as 1.2999 from flipping the parity
			// test. A gain of 1.4 is even, so sxf is 0.7.
			if (Math.round(cha * 10) % 2 == 0) {
				sxf = cha / 2;
			} else {
				sxf = (cha - 0.1) / 2;
			}
			rval = (float) (newval - sxf);
		} else {
			// A gain of exactly 2.0 lands here, so newval 7.0 over oldval 5.0 returns 6.0.
			rval = newval - 1;
		}
		return mfu.getOneFloat(rval);
	}
	/**
	 * Needs player_list to be built first, because the four position counts come from it.
	 */
	private void setText() {
		tv_zhcs.setText(zhcs + "");
		tv_tzhcs.setText(ArrList.tzhcs + "");
		float new_player_val = 0;
		if (ArrList.newPlayerMap != null)
			new_player_val = Float.valueOf(ArrList.newPlayerMap.get("val"));
		float old_player_income = 0;
		if (ArrList.oldPlayerMap != null)
			old_player_income = getShouru(Float.valueOf(ArrList.oldPlayerMap
					.get("oldval")), Float.valueOf(ArrList.oldPlayerMap
					.get("val")));
		// Post-swap balance, computed from ArrList.bank. Example: a bank of 10, a buy at 6 and a
		// sale returning 5.7 give a tmp_bank of 9.7. A missing pick counts as 0 on its side.
		ArrList.tmp_bank = ArrList.bank - new_player_val + old_player_income;

		// Shows the userTeam balance, not tmp_bank.
		tv_bank.setText(mfu.getOneFloat(bank) + "M");
		tv_select_qf.setText(getAmount(1) + "");
		tv_select_qw.setText(getAmount(2) + "");
		tv_select_hw.setText(getAmount(3) + "");
		tv_select_mj.setText(getAmount(4) + "");
	}

	
	/**
	 * Counts player_list entries whose pos equals playerPos. Codes 1 to 4 are shown as 前锋, 前卫, 后卫
	 * and 门将. Integer.valueOf throws if a pos is not numeric.
	 */
	private int getAmount(int playerPos) {
		int amount = 0;
		for (int i = 0; i < player_list.size(); i++) {
			Map<String, String> map = player_list.get(i);
			int pos = Integer.valueOf(map.get("pos"));
			if (pos == playerPos) {
				amount++;
			}
		}
		return amount;
	}

	/**
	 * Reads the user's bank and both slot counts. On success it posts message 0, which also
	 * redraws the list. Code 7 posts 1 and every other result posts 404.
	 */
	void userTeam() {
		if (mfu.isOnLine(act)) {
			showWait();
			Thread thread = new Thread() {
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
								JSONObject jso=new JSONObject(data);
								// bank arrives as a string and is parsed to a float. A non-numeric
								// value throws, which gives message 404.
								bank=Float.valueOf(jso.getString("bank"));
								zhcs=jso.getInt("zhcs");
								System.out.println("转会名额===================:"+zhcs);
								tzhcs=jso.getInt("tzhcs");
								System.out.println("已用名额===================:"+tzhcs);
								mfu.sendMsg(handler, 0);
							}else if (errorcode == 7) {
								mfu.sendMsg(handler, 1);
							}  else {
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
			thread.start();
		} else {
			toToast("请检查您的网络");
		}
	}

	/**
	 * Rebuilds layout_zr from player_list in the order 门将, 后卫, 前卫, then everything else. Clearing
	 * the layout first lets message 0 call it again without doubling rows.
	 */
	private void addPlayersToLine() {
			layout_zr.removeAllViews();
			LayoutInflater in = LayoutInflater.from(this);

			ArrayList<Map<String, String>> mjList = new ArrayList<Map<String, String>>();
			ArrayList<Map<String, String>> hwList = new ArrayList<Map<String, String>>();
			ArrayList<Map<String, String>> qwList = new ArrayList<Map<String, String>>();
			ArrayList<Map<String, String>> qfList = new ArrayList<Map<String, String>>();
			// Any pos other than 2, 3 or 4 goes into qfList, which is drawn last.
			for (int m = 0; m < player_list.size(); m++) {
				Map<String, String> map = player_list.get(m);
				int mpos = Integer.valueOf(map.get("pos"));
				if (mpos == 4) {
					mjList.add(map);
				} else if (mpos == 3) {
					hwList.add(map);
				} else if (mpos == 2) {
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
			for (int m = 0; m < tpList.size(); m++) {
				final Map<String, String> map = tpList.get(m);
				View v = in.inflate(R.layout.item_players, null);
				TextView tv_pos = (TextView) v.findViewById(R.id.tv_pos);
				TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
				TextView tv_cname = (TextView) v
						.findViewById(R.id.tv_clubname);
				TextView tv_val = (TextView) v.findViewById(R.id.tv_val);
				TextView tv_point = (TextView) v.findViewById(R.id.tv_point);
				ImageView iv_status = (ImageView) v
						.findViewById(R.id.iv_status);
				LinearLayout layout_itemp = (LinearLayout) v
						.findViewById(R.id.layout_pitem);
				String pname = map.get("name");
				String cname = map.get("clubname");
				String status = map.get("status");
				Float val = Float.valueOf(map.get("val"));
				int point = Integer.valueOf(map.get("rpoint"));
				int pos = Integer.valueOf(map.get("pos"));
				final String playerid = map.get("playerid");
				// Status codes 1 to 4 each pick an icon. Any other status leaves the icon as the
				// layout defines it.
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
				tv_point.setText(point + "");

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
				// Tapping a row opens PlayerItem with the player's id and the from marker tteam.
				layout_itemp.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Bundle b = new Bundle();
						b.putString("from", "tteam");
						System.out.println("Bundle b.putString======================="+map.get("from"));
						b.putString("playerid", playerid);
						mfu.intentPage(PlayerItem.class, b, act);
					}
				});
				layout_zr.addView(v);
			}
	}

	/**
	 * Fills one detail panel from the shared picks. tag 1 fills the buy panel, which is also
	 * tappable to open PlayerItem. Any other tag fills the sell panel.
	 */
	private void addPlayer(int tag) {
		if(tag==1){
			if (ArrList.newPlayerMap != null) {
				Map<String, String> map = ArrList.newPlayerMap;
				String pname = map.get("name");
				String cname = map.get("clubname");
				String status = map.get("status");
				final Float val = Float.valueOf(map.get("val"));
				int point = Integer.valueOf(map.get("rpoint"));
				int pos = Integer.valueOf(map.get("pos"));
				final String playerid = map.get("playerid");
				if (status.equals("1")) {
					mfi.addImg(iv_mrstatus, mfu.dip2px(con, 15),mfu.dip2px(con, 15));
					iv_mrstatus.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_red));
				} else if (status.equals("2")) {
					mfi.addImg(iv_mrstatus, mfu.dip2px(con, 15),mfu.dip2px(con, 15));
					iv_mrstatus.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_shangting));
				} else if (status.equals("3")) {
					mfi.addImg(iv_mrstatus, mfu.dip2px(con, 15),mfu.dip2px(con, 15));
					iv_mrstatus.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_tufa));
				} else if (status.equals("4")) {
					mfi.addImg(iv_mrstatus, mfu.dip2px(con, 15),mfu.dip2px(con, 15));
					iv_mrstatus.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_yisi));
				}
				tv_mrname.setText(pname);
				tv_mrclubname.setText(cname);
				tv_mrval.setText(val + "");
				tv_mrpoint.setText(point + "");
				if (pos == 1) {
					tv_mrpos.setText("前锋");
					tv_mrpos.setBackgroundColor(con.getResources().getColor(R.color.pos_qf));
				} else if (pos == 2) {
					tv_mrpos.setText("前卫");
					tv_mrpos.setBackgroundColor(con.getResources().getColor(R.color.pos_qw));
				} else if (pos == 3) {
					tv_mrpos.setText("后卫");
					tv_mrpos.setBackgroundColor(con.getResources().getColor(R.color.pos_hw));
				} else {
					tv_mrpos.setText("门将");
					tv_mrpos.setBackgroundColor(con.getResources().getColor(R.color.pos_mj));
				}
				layout_mr.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle b = new Bundle();
						b.putString("from", "tteam");
						b.putString("playerid", playerid);
						mfu.intentPage(PlayerItem.class, b, act);
					}
				});

			}

		}else{
			// The sell panel gets no click listener.
			if(ArrList.oldPlayerMap != null) {
				Map<String, String> map = ArrList.oldPlayerMap;
				String pname = map.get("name");
				String cname = map.get("clubname");
				String status = map.get("status");
				final Float val = Float.valueOf(map.get("val"));
				int point = Integer.valueOf(map.get("rpoint"));
				int pos = Integer.valueOf(map.get("pos"));

				if (status.equals("1")) {
					mfi.addImg(iv_mcstatus, mfu.dip2px(con, 15),mfu.dip2px(con, 15));
					iv_mcstatus.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_red));
				} else if (status.equals("2")) {
					mfi.addImg(iv_mcstatus, mfu.dip2px(con, 15),mfu.dip2px(con, 15));
					iv_mcstatus.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_shangting));
				} else if (status.equals("3")) {
					mfi.addImg(iv_mcstatus, mfu.dip2px(con, 15),mfu.dip2px(con, 15));
					iv_mcstatus.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_tufa));
				} else if (status.equals("4")) {
					mfi.addImg(iv_mcstatus, mfu.dip2px(con, 15),mfu.dip2px(con, 15));
					iv_mcstatus.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_yisi));
				}
				tv_mcname.setText(pname);
				tv_mcclubname.setText(cname);
				tv_mcval.setText(val + "");
				tv_mcpoint.setText(point + "");
				if (pos == 1) {
					tv_mcpos.setText("前锋");
					tv_mcpos.setBackgroundColor(con.getResources().getColor(R.color.pos_qf));
				} else if (pos == 2) {
					tv_mcpos.setText("前卫");
					tv_mcpos.setBackgroundColor(con.getResources().getColor(R.color.pos_qw));
				} else if (pos == 3) {
					tv_mcpos.setText("后卫");
					tv_mcpos.setBackgroundColor(con.getResources().getColor(R.color.pos_hw));
				} else {
					tv_mcpos.setText("门将");
					tv_mcpos.setBackgroundColor(con.getResources().getColor(R.color.pos_mj));
				}

			}
		}

	}


	/**
	 * Inflates act_tcn and sizes the images. Each size sends mfi.getScaleSize a design value, a
	 * reference of 640 wide or 1136 tall, and the screen width or height. Listeners go on last.
	 */
	private void initView() {
		setContentView(R.layout.act_tcn);
		btn_back = (ImageView) findViewById(R.id.iv_back);
		mfi.addImg(btn_back, mfi.getScaleSize(101, 640, sw),
				mfi.getScaleSize(61, 1136, sh));
		btn_back.setImageDrawable(getResources().getDrawable(
				R.drawable.b_back));
		TextView tv_tit = (TextView) findViewById(R.id.tv_tit);
		tv_tit.setText("转会");

		btn_time = (ImageView) findViewById(R.id.iv_rbtn);
		mfi.addImg(btn_time, mfi.getScaleSize(104, 640, sw),
				mfi.getScaleSize(61, 1136, sh));
		btn_time.setImageDrawable(getResources().getDrawable(
				R.drawable.btn_time));

		tv_zhcs=(TextView)findViewById(R.id.tv_zhcs);
		tv_tzhcs=(TextView)findViewById(R.id.tv_tzhcs);

		tv_bank = (TextView) findViewById(R.id.tv_bank);

		btn_me = (ImageView) findViewById(R.id.btn_left);
		mfi.addImg(btn_me, mfi.getScaleSize(228, 640, sw),
				mfi.getScaleSize(66, 1136, sh));
		btn_me.setImageDrawable(getResources().getDrawable(R.drawable.btn_me));

		btn_xz = (ImageView) findViewById(R.id.btn_right);
		mfi.addImg(btn_xz, mfi.getScaleSize(228, 640, sw),
				mfi.getScaleSize(66, 1136, sh));
		btn_xz.setImageDrawable(getResources().getDrawable(R.drawable.btn_xz));

		// 替补线布局
		int sbot_w = sw - mfu.dip2px(con, 50)
				- mfi.getScaleSize(228, 640, sw) * 2;
		ImageView s_bot = (ImageView) findViewById(R.id.iv_sbot);
		mfi.addImg(s_bot, sbot_w, mfi.getScaleSize(48, 1136, sh));
		tv_select_qf = (TextView) findViewById(R.id.tv_select_qf);
		tv_select_qw = (TextView) findViewById(R.id.tv_select_qw);
		tv_select_hw = (TextView) findViewById(R.id.tv_select_hw);
		tv_select_mj = (TextView) findViewById(R.id.tv_select_mj);

		layout_zr = (LinearLayout) findViewById(R.id.layout_zr);

		layout_mr = (LinearLayout) findViewById(R.id.layout_mr);
		tv_mrpos = (TextView) findViewById(R.id.tv_mrpos);
		tv_mrname = (TextView) findViewById(R.id.tv_mrname);
		tv_mrclubname = (TextView) findViewById(R.id.tv_mrclubname);
		tv_mrval = (TextView) findViewById(R.id.tv_mrval);
		tv_mrpoint = (TextView) findViewById(R.id.tv_mrpoint);
		iv_mrstatus = (ImageView) findViewById(R.id.iv_mrstatus);
		
		tv_mcpos = (TextView) findViewById(R.id.tv_mcpos);
		tv_mcname = (TextView) findViewById(R.id.tv_mcname);
		tv_mcclubname = (TextView) findViewById(R.id.tv_mcclubname);
		tv_mcval = (TextView) findViewById(R.id.tv_mcval);
		tv_mcpoint = (TextView) findViewById(R.id.tv_mcpoint);
		iv_mcstatus = (ImageView) findViewById(R.id.iv_mcstatus);

		ll_zh = (LinearLayout) findViewById(R.id.ll_zh);
		rl_sale = (RelativeLayout) findViewById(R.id.rl_sale);
		// teamname is never changed from "" in this class, so taps on rl_sale and rl_buy go to
		// TeamCreate.
		rl_sale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (teamname.equals(""))
					mfu.intentPage(TeamCreate.class, null, act);
				else
					mfu.intentPage(Tcn.class, null, act);

			}
		});
		rl_buy = (RelativeLayout) findViewById(R.id.rl_buy);
		rl_buy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				if (teamname.equals(""))
					mfu.intentPage(TeamCreate.class, null, act);
				else
					mfu.intentPage(PlayerList.class, b, act);

			}
		});
		
		iv_qx = (ImageView) findViewById(R.id.iv_qx);
		iv_zh_button = (ImageView) findViewById(R.id.iv_zh_button);
		// Reveals the ll_zh panel.
		iv_zh_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ll_zh.setVisibility(View.VISIBLE);
			}
		});
		iv_zh_gmzhme = (ImageView) findViewById(R.id.iv_zh_gmzhme);
		iv_sub=(ImageView)findViewById(R.id.iv_sub);
		tv_zhme=(TextView)findViewById(R.id.tv_zhme);
		rl_sale = (RelativeLayout) findViewById(R.id.rl_sale);
		rl_buy = (RelativeLayout) findViewById(R.id.rl_buy);
		
		rl_qx = (RelativeLayout) findViewById(R.id.rl_qx);

		// Each side image takes half of what is left after one wide button and 50dp. For example,
		// with a 720 px screen, a 256 px button and 50dp equal to 100 px, bot_w is (720 − 256 −
		// 100) / 2 = 182.
		int bot_w = (sw - mfi.getScaleSize(228, 640, sw) - mfu
				.dip2px(con, 50)) / 2;
		ImageView iv_lbot = (ImageView) findViewById(R.id.b_lbot);
		mfi.addImg(iv_lbot, bot_w, mfi.getScaleSize(49, 1136, sh));

		ImageView iv_rbot = (ImageView) findViewById(R.id.b_rbot);
		mfi.addImg(iv_rbot, bot_w, mfi.getScaleSize(49, 1136, sh));

		btn_sub = (ImageView) findViewById(R.id.iv_sub);
		mfi.addImg(btn_sub, mfi.getScaleSize(228, 640, sw),
				mfi.getScaleSize(66, 1136, sh));
		btn_sub.setImageDrawable(getResources().getDrawable(R.drawable.b_sub));

		// These views share onClick, which tells them apart by identity.
		btn_back.setOnClickListener(this);
		btn_time.setOnClickListener(this);
		
		btn_me.setOnClickListener(this);
		btn_xz.setOnClickListener(this);
		btn_sub.setOnClickListener(this);
		iv_zh_gmzhme.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Restores the squad the same way the back button does, but opens MenuActivity instead of
		// reloading this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(ArrList.newPlayerMap!=null){
				for(int i=0;i<ArrList.cplayers.size();i++){
					if(ArrList.cplayers.get(i).get("playerid").equals(ArrList.newPlayerMap.get("playerid"))){
						ArrList.cplayers.remove(i);
						break;
					}
				}
				ArrList.newPlayerMap=null;
			}
			ArrList.oldPlayerMap=null;
			mfu.intentPage(MenuActivity.class, null, act);
		}
		// Returns false for every key, including back, so the event is not marked as handled.
		return false;
	}

}
