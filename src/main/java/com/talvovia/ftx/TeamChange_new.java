/*
 * Runs a one-for-one player transfer screen. It shows the squad without the player being sold,
 * panels for the player bought and the player sold, and the team's bank and transfer-slot counts.
 * It also sends the transfer, slot-price and slot-purchase requests. Shared state lives in static
 * ArrList fields (cplayers for the squad, oldPlayerMap for the sell pick, newPlayerMap for the buy
 * pick), so it outlives this activity. Each request runs on a new thread, stores its result in
 * fields or ArrList, then posts a code to handler, which updates views on the main thread. Buying
 * a slot is chained: the price reply opens a dialog, and its confirm sends the purchase.
 */
package com.talvovia.ftx;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for the five header and footer buttons in initView; squad
 * rows and the buy panel use their own listeners.
 */
public class TeamChange_new extends BaseAct implements OnClickListener {
	/**
	 * Set by reqHuafei before the purchase dialog opens. The dialog shows it times 10, while the
	 * local money check, reqBuyZhcs and message 10 all use it unchanged.
	 */
	private int zh_huafei = 0;// 购买转会次数的花费
	/**
	 * Written by the userTeam worker thread and shown by setText; the projected balance after the
	 * swap goes to ArrList.tmp_bank instead.
	 */
	private float bank = 0f;// 队伍余额
	/**
	 * Filled by userTeam and shown by setText; a successful transfer or slot purchase changes
	 * ArrList.zhcs rather than this field.
	 */
	private int zhcs = 0;// 队伍转会次数
	private int tzhcs = 0;// 队伍已使用转会次数
	/**
	 * Rebuilt by getPlayerList from ArrList.cplayers. It feeds both the position counts and the
	 * squad rows, so it must be refreshed before either is drawn.
	 */
	private ArrayList<Map<String, String>> player_list = new ArrayList<Map<String, String>>();// 除去卖出球员后的阵容

	/**
	 * Created in initHandler on the main thread, so worker threads can post result codes to it and
	 * every view change happens in handleMessage.
	 */
	private Handler handler;

	private ImageView btn_back, btn_time, btn_me, btn_xz, btn_sub;
	private TextView tv_zhcs, tv_tzhcs, tv_bank;
	private TextView tv_select_qf, tv_select_qw, tv_select_hw, tv_select_mj;
	private LinearLayout layout_zr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initHandler();

		// A squad of any size other than 11 counts as not loaded: both picks are dropped and the
		// squad is fetched again. Once getPlayerList has removed a sold player, cplayers holds 10,
		// so a later onCreate with nothing added takes this reload branch.
		if (ArrList.cplayers.size() != 11) {
			ArrList.newPlayerMap = null;
			ArrList.oldPlayerMap = null;
			reqTeamInfo();
		} else {
			getPlayerList();
		}
		// Loads bank and the slot counts; its message 0 runs case 0 again, which is repeatable
		// because getPlayerList starts from an empty list.
		userTeam();
		// Draws player_list as it stands. In the reload branch the list is still empty here, so
		// the rows appear later through message 0.
		addPlayersToLine();

		// Fills the buy panel (1) and the sell panel (2); each does nothing while its ArrList map
		// is null.
		addPlayer(1);
		addPlayer(2);
	}

	// 取得新球员列表
	private void getPlayerList() {
		// Cleared first so the method can run again, as message 0 does, without duplicating
		// entries.
		player_list.clear();
		int i_index = -1;
		for (int i = 0; i < ArrList.cplayers.size(); i++) {
			Map<String, String> map = ArrList.cplayers.get(i);
			// Entries whose playerid matches the sell pick are left out of player_list, and only
			// the index of the last match is kept. With no sell pick, every entry is copied.
			if (ArrList.oldPlayerMap != null) {
				if (!map.get("playerid").equals(
						ArrList.oldPlayerMap.get("playerid"))) {
					player_list.add(map);
				} else {
					i_index = i;
				}
			} else {
				player_list.add(map);
			}
		}
		// The removal waits until after the loop so the indexes being walked stay valid. Example:
		// 11 entries with the sold player at index 3 give a player_list of 10, and cplayers then
		// drops index 3. A second call finds no match and leaves i_index at -1.
		if (i_index >= 0 && i_index < ArrList.cplayers.size()) {
			ArrList.cplayers.remove(i_index);// 旧球员不在新球队阵型里
		}
	}

	private void initHandler() {
		// cleanWait runs before the switch, so every reply, success or error, closes the wait
		// indicator the request opened.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				cleanWait();
				switch (msg.what) {
				// Sent by both reqTeamInfo and userTeam. Rebuilding the list before setText and
				// addPlayersToLine keeps the counts and rows in step with cplayers.
				case 0:
					getPlayerList();
					setText();
					addPlayersToLine();
					break;
				case 1:// 账号已被封停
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
				// Commits the balance that setText projected into ArrList.tmp_bank, so message 0
				// must have run for the current picks. It then moves one slot from free to used
				// and clears both picks before opening TeamManage.
				case 6:// 转会成功
					ArrList.bank = ArrList.tmp_bank;//剩余团队余额
					ArrList.tmp_bank = 0;
					ArrList.zhcs -= 1;
					ArrList.tzhcs += 1;
					ArrList.oldPlayerMap = null;
					ArrList.newPlayerMap = null;
					mfu.intentPage(TeamManage.class, null, act);
					break;
				case 7:// 本赛季已结算
					toToast("本赛季已全部结算");
					break;
				case 8:
					// Reached only from reqHuafei, after zh_huafei holds the price.
					alertGmzh();
					break;
				case 9:// 资金不足
					Toast.makeText(con, "您的财富不足，请先充值", Toast.LENGTH_SHORT)
							.show();
					break;
				case 10:
					// Mirrors the server's charge locally, using the same zh_huafei that was sent,
					// and adds one slot. Example: money 50 with price 3 leaves 47.
					ArrList.money = ArrList.money - zh_huafei;
					ArrList.zhcs += 1;
					Toast.makeText(con, "购买成功",
							Toast.LENGTH_SHORT).show();
					break;
				case 11:// 超出限购次数
					toToast("您最多能拥有5个转会名额");
					break;
				// Generic failure: unknown server codes, a null reply and any exception in a
				// worker thread all end here.
				case 404:
					toToast("服务器繁忙，请稍后重试");
					break;
				}
			}

		};
	}

	// 购买转会次数
	private void reqBuyZhcs() {
		// When offline, nothing is sent and no wait is shown, only a toast.
		if (mfu.isOnLine(act)) {
			showWait();
			new Thread() {
				public void run() {
					try {
						String postUrl = con.getResources().getString(
								R.string.api_baseurl)
								+ "BuyZhcs.php";
						// The fields after the base string, joined by '*', are the user id and
						// then the price fetched by reqHuafei.
						String postStr = mfu.getBasePostStr() + "*"
								+ mfu.getUserid() + "*" + zh_huafei;
						String reqStr = mfu.getServerData(postUrl, postStr);
						if (reqStr != null) {
							JSONObject jsonObj = new JSONObject(reqStr);
							int errorcode = jsonObj.getInt("errorcode");
							// Server codes map to messages: 7 banned, 90 season settled, 0 bought,
							// 91 funds short, 93 slot limit, anything else 404.
							if (errorcode == 7) {
								mfu.sendMsg(handler, 1);
							} else if (errorcode == 90) {
								mfu.sendMsg(handler, 7);
							} else if (errorcode == 0) {
								mfu.sendMsg(handler, 10);
							} else if (errorcode == 91) {// 资金不足
								mfu.sendMsg(handler, 9);
							} else if (errorcode == 93) {// 超出限购次数
								mfu.sendMsg(handler, 11);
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
			Toast.makeText(con, "请检查您的网络连接", Toast.LENGTH_SHORT).show();
		}
	}

	// 购买转会次数对话框
	private void alertGmzh() {
		Builder builder = new Builder(this);
		final AlertDialog ad = builder.create();
		ad.setCancelable(true);
		ad.show();
		ad.setCancelable(true);
		View v = LayoutInflater.from(this).inflate(R.layout.alert_gmzh, null);
		TextView tv_ts = (TextView) v.findViewById(R.id.tv_ts);
		// Example: a price of 3 is shown as 30K.
		tv_ts.setText("您本次购买转会次数需要花费：" + (zh_huafei * 10) + "K");// 次数*10K
		ImageView btn_yes = (ImageView) v.findViewById(R.id.btn_qd);
		mfi.addImg(btn_yes, mfi.getScaleSize(200, 640, sw),
				mfi.getScaleSize(43, 1136, sh));
		btn_yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.dismiss();
				// This local check keeps a purchase the client already knows it cannot pay for
				// from being sent. Money exactly equal to the price passes, since the test is >=
				// 0.
				if (ArrList.money - zh_huafei >= 0) {
					reqBuyZhcs();
				} else {
					Toast.makeText(con, "您的财富不足，请先充值", Toast.LENGTH_SHORT)
							.show();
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
		// The content view is set after show() because an AlertDialog installs its own layout when
		// first shown, which would replace a view set earlier.
		ad.setContentView(v);
	}

	// 获取转会话费
	private void reqHuafei() {
		if (mfu.isOnLine(act)) {
			showWait();
			new Thread() {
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
							if (errorcode == 7) {
								mfu.sendMsg(handler, 1);
							} else if (errorcode == 90) {
								mfu.sendMsg(handler, 7);
							} else if (errorcode == 0) {
								// The price arrives as a string in data and is stored before
								// message 8 is sent, so the dialog reads it. A non-numeric value
								// throws into the catch and gives message 404.
								zh_huafei = Integer.valueOf(jsonObj
										.getString("data"));
								mfu.sendMsg(handler, 8);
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
			toToast("请检查您的网络连接");
		}
	}

	// 转会
	private void reqTeamChange() {
		if (mfu.isOnLine(act)) {
			showWait();
			new Thread() {
				public void run() {
					try {
						String postUrl = con.getResources().getString(
								R.string.api_baseurl)
								+ "ChangeTeam.php";
						// Needs both picks to be non-null, which onClick checks before calling.
						// The payload is the user id, a fixed 1, the sold player's playerid and
						// oldval, then the bought player's playerid and val.
						String postStr = mfu.getBasePostStr() + "*"
								+ mfu.getUserid() + "*" + "1"
								+ "*"
								+ ArrList.oldPlayerMap.get("playerid") + "*"
								+ ArrList.oldPlayerMap.get("oldval") + "*"
								+ ArrList.newPlayerMap.get("playerid") + "*"
								+ ArrList.newPlayerMap.get("val");
						String reqStr = mfu.getServerData(postUrl, postStr);
						if (reqStr != null) {
							JSONObject jsonObj = new JSONObject(reqStr);
							int errorcode = jsonObj.getInt("errorcode");
							// Codes map to messages: 7 banned, 14 no slots left, 16 outside the
							// transfer window, 25 or 26 squad rule broken, 24 bank short, 0 done,
							// others 404.
							if (errorcode == 7) {
								mfu.sendMsg(handler, 1);
							} else if (errorcode == 14) {
								mfu.sendMsg(handler, 2);
							} else if (errorcode == 16) {
								mfu.sendMsg(handler, 3);
							} else if (errorcode == 25 || errorcode == 26) {
								mfu.sendMsg(handler, 4);
							} else if (errorcode == 24) {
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
			}.start();
		} else {
			toToast("请检查您的网络");
		}
	}

	// 取得球队信息
	private void reqTeamInfo() {
		if (mfu.isOnLine(act)) {
			showWait();
			new Thread() {
				public void run() {
					try {
						String postUrl = con.getResources().getString(
								R.string.api_baseurl)
								+ "GetTeamInfo.php";
						String postStr = mfu.getBasePostStr() + "*"
								+ mfu.getUserid();
						String reqStr = mfu.getServerData(postUrl, postStr);
						if (reqStr != null) {
							JSONObject jsonObj = new JSONObject(reqStr);
							int errorcode = jsonObj.getInt("errorcode");
							if (errorcode == 7) {
								mfu.sendMsg(handler, 1);
							} else if (errorcode == 0) {
								// data is itself a JSON string, so it is parsed again to reach the
								// players array.
								String data = jsonObj.getString("data");
								JSONObject jsonObj_data = new JSONObject(data);
								String players = jsonObj_data
										.getString("players");
								JSONArray arr = new JSONArray(players);
								// cplayers is cleared before parsing. If an entry fails partway,
								// the list keeps the entries parsed so far and message 404 is sent
								// instead of 0.
								ArrList.cplayers.clear();
								for (int i = 0; i < arr.length(); i++) {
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
									// The server's point field is stored under rpoint, the key the
									// row and panel builders read.
									map.put("rpoint", zu.getString("point"));
									map.put("status", zu.getString("status"));
									map.put("isleader",
											zu.getString("isleader"));
									ArrList.cplayers.add(map);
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

	@Override
	public void onClick(View v) {
		// Going back undoes the selection. The first cplayers entry whose id matches the buy pick
		// is removed, then both picks are cleared before Tcn opens.
		if (v.equals(btn_back)) {
			if (ArrList.newPlayerMap != null) {
				for (int i = 0; i < ArrList.cplayers.size(); i++) {
					if (ArrList.cplayers
							.get(i)
							.get("playerid")
							.equals(ArrList.newPlayerMap.get("playerid"))) {
						ArrList.cplayers.remove(i);
						break;
					}
				}
				ArrList.newPlayerMap = null;
			}

			ArrList.oldPlayerMap = null;
			mfu.intentPage(Tcn.class, null, act);
		}
		if (v.equals(btn_time)) {
			alertTime();
		}
		if (v.equals(btn_me)) {
			reqHuafei();
		}
		// Opens PlayerList tagged from=tteam to choose a player.
		if (v.equals(btn_xz)) {
			Bundle b = new Bundle();
			b.putString("from", "tteam");
			mfu.intentPage(PlayerList.class, b, act);
		}
		if (v.equals(btn_sub)) {// 确定转会
			// A transfer needs both a buy pick and a sell pick; otherwise a toast asks the user to
			// finish the swap first.
			if (ArrList.newPlayerMap != null && ArrList.oldPlayerMap != null) {
				reqTeamChange();
			} else {
				toToast("请先完成转会操作");
			}
		}
	}

	// 计算卖出后实收转会费
	private float getShouru(float oldval, float newval) {
		// Income from selling at newval against oldval. With no gain, newval is paid in full. A
		// gain under 2 loses half the gain, after an odd last tenth is dropped. A gain of 2 or
		// more loses a flat 1. Examples: 5.0 to 4.5 pays 4.5; 5.0 to 6.3 pays about 5.7; 5.0 to
		// 8.0 pays 7.0.
		float cha_jia = newval - oldval;
		float rval = 0f;
		if (cha_jia <= 0) {
			rval = newval;
		} else if (cha_jia < 2f) {
			double sxf = 0;// 税费
			// Tests whether the gain is an even number of tenths, e.g. 1.0 gives 10 % 2 == 0; the
			// tenths are rounded first, as a float gain is seldom exact.
			if (Math.round(cha_jia * 10) % 2 == 0) {
				sxf = cha_jia / 2f;
			} else {
				// Dropping 0.1 makes the gain an even number of tenths, so half of it is a whole
				// tenth. Example: a gain of 1.3 gives a tax of 0.6, the same as a gain of 1.2.
				sxf = ((cha_jia - 0.1) / 2.0);
			}
			rval = (float) (newval - sxf);
		} else {
			// From a gain of 2 the tax is fixed at 1. At 1.9 it is 0.9, so the step at 2 is one
			// tenth.
			rval = newval - 1f;
		}
		return mfu.getOneFloat(rval);
	}

	// 设置数据
	private void setText() {
		// The free-slot count comes from this class's zhcs field, and the used count from
		// ArrList.tzhcs.
		tv_zhcs.setText(zhcs + "");
		tv_tzhcs.setText(ArrList.tzhcs + "");

		float new_player_val = 0;// 新球员身价
		if(ArrList.newPlayerMap!=null){
			new_player_val = Float.valueOf(ArrList.newPlayerMap.get("val"));
		}

		float old_player_income = 0;// 卖出后实收转会费
		if(ArrList.oldPlayerMap!=null){
			old_player_income = getShouru(Float.valueOf(ArrList.oldPlayerMap
					.get("oldval")), Float.valueOf(ArrList.oldPlayerMap
					.get("val")));
		}

		// Projected balance after the swap, kept for message 6 to commit; a missing pick counts as
		// 0. Example: bank 10, a new player worth 6.0 and sale income of 5.7 give 9.7.
		ArrList.tmp_bank = ArrList.bank - new_player_val + old_player_income;

		// This label shows the balance from userTeam, not the projection above.
		tv_bank.setText(mfu.getOneFloat(bank) + "M");

		// Counts forwards (1), midfielders (2), defenders (3) and goalkeepers (4) from
		// player_list, so the sold player is not counted.
		tv_select_qf.setText(getAmount(1) + "");
		tv_select_qw.setText(getAmount(2) + "");
		tv_select_hw.setText(getAmount(3) + "");
		tv_select_mj.setText(getAmount(4) + "");
	}

	// pos位置球员数量
	private int getAmount(int pos) {
		int amount = 0;
		for (int i = 0; i < player_list.size(); i++) {
			Map<String, String> map = player_list.get(i);
			// pos must parse as an integer, or Integer.valueOf throws.
			int pp = Integer.valueOf(map.get("pos"));
			if (pp == pos) {
				amount += 1;
			}
		}
		return amount;
	}

	// 球队信息
	void userTeam() {
		// Can run alongside reqTeamInfo, and both post message 0. The counts and bank hold server
		// values only after this reply; a rebuild triggered by the squad reply alone shows them at
		// 0.
		if (mfu.isOnLine(act)) {
			showWait();
			new Thread() {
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
								// bank arrives as a string, zhcs and tzhcs as integers. All three
								// are written on this worker thread before message 0 lets setText
								// read them.
								bank = Float.valueOf(jso.getString("bank"));
								zhcs = jso.getInt("zhcs");
								System.out.println("转会名额===================:" + zhcs);
								tzhcs = jso.getInt("tzhcs");
								System.out.println("已用名额===================:" + tzhcs);
								mfu.sendMsg(handler, 0);
							} else if (errorcode == 7) {
								mfu.sendMsg(handler, 1);// 账号封停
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

	private TextView tv_mrpos, tv_mrname, tv_mrclubname, tv_mrval, tv_mrpoint;// 买入的新球员
	/**
	 * Status icon for the bought player; it is sized and set only for statuses 1 to 4.
	 */
	private ImageView iv_mrstatus;
	/**
	 * Clicking it opens the bought player's details, but the listener is set only while
	 * newPlayerMap is non-null.
	 */
	private LinearLayout layout_mr;

	private TextView tv_mcpos, tv_mcname, tv_mcclubname, tv_mcval, tv_mcpoint;// 卖出的旧球员
	/**
	 * Status icon for the sold player, handled like the buy panel's.
	 */
	private ImageView iv_mcstatus;

	private void addPlayersToLine() {// 阵型下球员
		// Rows are removed first, so the repeated calls from onCreate and message 0 do not stack
		// duplicates.
		layout_zr.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		ArrayList<Map<String, String>> mjList = new ArrayList<Map<String, String>>();// 门将
		ArrayList<Map<String, String>> hwList = new ArrayList<Map<String, String>>();// 后卫
		ArrayList<Map<String, String>> qwList = new ArrayList<Map<String, String>>();// 前卫
		ArrayList<Map<String, String>> qfList = new ArrayList<Map<String, String>>();// 前锋

		// Grouped so goalkeepers (4) come first, then defenders (3), midfielders (2), and every
		// other pos value last with the forwards.
		for (int n = 0; n < player_list.size(); n++) {
			Map<String, String> map = player_list.get(n);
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
		// Concatenating the groups keeps each group's original order from player_list.
		ArrayList<Map<String, String>> tpList = new ArrayList<Map<String, String>>();// 所有球员
		tpList.addAll(mjList);
		tpList.addAll(hwList);
		tpList.addAll(qwList);
		tpList.addAll(qfList);

		for (int i = 0; i < tpList.size(); i++) {
			final Map<String, String> map = tpList.get(i);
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
			Float val = Float.valueOf(map.get("val"));
			int point = Integer.valueOf(map.get("rpoint"));
			int pos = Integer.valueOf(map.get("pos"));
			final String playerid = map.get("playerid");

			// Statuses other than 1 to 4 leave the icon as it was inflated.
			if (status.equals("1")) {// 红牌
				mfi.addImg(iv_status, mfu.dip2px(con, 15),
						mfu.dip2px(con, 15));
				iv_status.setImageDrawable(con.getResources().getDrawable(
						R.drawable.player_status_red));
			} else if (status.equals("2")) {// 伤停
				mfi.addImg(iv_status, mfu.dip2px(con, 15),
						mfu.dip2px(con, 15));
				iv_status.setImageDrawable(con.getResources().getDrawable(
						R.drawable.player_status_shangting));
			} else if (status.equals("3")) {
				mfi.addImg(iv_status, mfu.dip2px(con, 15),
						mfu.dip2px(con, 15));
				iv_status.setImageDrawable(con.getResources().getDrawable(
						R.drawable.player_status_tufa));
			} else if (status.equals("4")) {// 疑似
				mfi.addImg(iv_status, mfu.dip2px(con, 15),
						mfu.dip2px(con, 15));
				iv_status.setImageDrawable(con.getResources().getDrawable(
						R.drawable.player_status_yisi));
			}
			tv_name.setText(pname);
			tv_cname.setText(cname);
			tv_val.setText(val + "");
			tv_point.setText(point + "");
			// Any pos other than 1, 2 or 3 is labelled and coloured as goalkeeper.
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
			// Each row opens PlayerItem with from=tteam and its own playerid, which is captured in
			// a final local for the listener.
			layout_itemp.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putString("from", "tteam");
					b.putString("playerid", playerid);
					mfu.intentPage(PlayerItem.class, b, act);
				}
			});

			layout_zr.addView(v);
		}

	}

	// 添加转会前后的球员信息
	private void addPlayer(int type) {
		// type 1 fills the buy panel from newPlayerMap, and any other value fills the sell panel
		// from oldPlayerMap. A panel whose map is null keeps its layout defaults.
		if (type == 1) {
			if (ArrList.newPlayerMap != null) {
				String pname = ArrList.newPlayerMap.get("name");
				String cname = ArrList.newPlayerMap.get("clubname");
				String status = ArrList.newPlayerMap.get("status");
				Float val = Float.valueOf(ArrList.newPlayerMap.get("val"));
				int point = Integer.valueOf(ArrList.newPlayerMap.get("rpoint"));
				int pos = Integer.valueOf(ArrList.newPlayerMap.get("pos"));
				final String playerid = ArrList.newPlayerMap.get("playerid");

				if (status.equals("1")) {// 红牌
					mfi.addImg(iv_mrstatus, mfu.dip2px(con, 15),
							mfu.dip2px(con, 15));
					iv_mrstatus.setImageDrawable(con.getResources().getDrawable(
							R.drawable.player_status_red));
				} else if (status.equals("2")) {// 伤停
					mfi.addImg(iv_mrstatus, mfu.dip2px(con, 15),
							mfu.dip2px(con, 15));
					iv_mrstatus.setImageDrawable(con.getResources().getDrawable(
							R.drawable.player_status_shangting));
				} else if (status.equals("3")) {// 突发
					mfi.addImg(iv_mrstatus, mfu.dip2px(con, 15),
							mfu.dip2px(con, 15));
					iv_mrstatus.setImageDrawable(con.getResources().getDrawable(
							R.drawable.player_status_tufa));
				} else if (status.equals("4")) {// 疑似
					mfi.addImg(iv_mrstatus, mfu.dip2px(con, 15),
							mfu.dip2px(con, 15));
					iv_mrstatus.setImageDrawable(con.getResources().getDrawable(
							R.drawable.player_status_yisi));
				}
				tv_mrname.setText(pname);
				tv_mrclubname.setText(cname);
				tv_mrval.setText(val + "");
				tv_mrpoint.setText(point + "");
				if (pos == 1) {
					tv_mrpos.setText("前锋");
					tv_mrpos.setBackgroundColor(con.getResources().getColor(
							R.color.pos_qf));
				} else if (pos == 2) {
					tv_mrpos.setText("前卫");
					tv_mrpos.setBackgroundColor(con.getResources().getColor(
							R.color.pos_qw));
				} else if (pos == 3) {
					tv_mrpos.setText("后卫");
					tv_mrpos.setBackgroundColor(con.getResources().getColor(
							R.color.pos_hw));
				} else {
					tv_mrpos.setText("门将");
					tv_mrpos.setBackgroundColor(con.getResources().getColor(
							R.color.pos_mj));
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
		} else {
			// The sell panel gets the same fields as the buy panel but no click listener.
			if (ArrList.oldPlayerMap != null) {
				String pname = ArrList.oldPlayerMap.get("name");
				String cname = ArrList.oldPlayerMap.get("clubname");
				String status = ArrList.oldPlayerMap.get("status");
				Float val = Float.valueOf(ArrList.oldPlayerMap.get("val"));
				int point = Integer.valueOf(ArrList.oldPlayerMap.get("rpoint"));
				int pos = Integer.valueOf(ArrList.oldPlayerMap.get("pos"));

				if (status.equals("1")) {// 红牌
					mfi.addImg(iv_mcstatus, mfu.dip2px(con, 15),
							mfu.dip2px(con, 15));
					iv_mcstatus.setImageDrawable(con.getResources().getDrawable(
							R.drawable.player_status_red));
				} else if (status.equals("2")) {// 伤停
					mfi.addImg(iv_mcstatus, mfu.dip2px(con, 15),
							mfu.dip2px(con, 15));
					iv_mcstatus.setImageDrawable(con.getResources().getDrawable(
							R.drawable.player_status_shangting));
				} else if (status.equals("3")) {// 突发
					mfi.addImg(iv_mcstatus, mfu.dip2px(con, 15),
							mfu.dip2px(con, 15));
					iv_mcstatus.setImageDrawable(con.getResources().getDrawable(
							R.drawable.player_status_tufa));
				} else if (status.equals("4")) {// 疑似
					mfi.addImg(iv_mcstatus, mfu.dip2px(con, 15),
							mfu.dip2px(con, 15));
					iv_mcstatus.setImageDrawable(con.getResources().getDrawable(
							R.drawable.player_status_yisi));
				}

				tv_mcname.setText(pname);
				tv_mcclubname.setText(cname);
				tv_mcval.setText(val + "");
				tv_mcpoint.setText(point + "");
				if (pos == 1) {
					tv_mcpos.setText("前锋");
					tv_mcpos.setBackgroundColor(con.getResources().getColor(
							R.color.pos_qf));
				} else if (pos == 2) {
					tv_mcpos.setText("前卫");
					tv_mcpos.setBackgroundColor(con.getResources().getColor(
							R.color.pos_qw));
				} else if (pos == 3) {
					tv_mcpos.setText("后卫");
					tv_mcpos.setBackgroundColor(con.getResources().getColor(
							R.color.pos_hw));
				} else {
					tv_mcpos.setText("门将");
					tv_mcpos.setBackgroundColor(con.getResources().getColor(
							R.color.pos_mj));
				}
			}
		}

	}

	private void initView() {
		// The layout must be set before any findViewById call below.
		setContentView(R.layout.act_team_change_new);
		btn_back = (ImageView) findViewById(R.id.iv_back);
		// Sizes are given against a 640 by 1136 reference and passed with the screen width sw or
		// the screen height sh.
		mfi.addImg(btn_back, mfi.getScaleSize(101, 640, sw),
				mfi.getScaleSize(61, 1136, sh));
		btn_back.setImageDrawable(getResources().getDrawable(R.drawable.b_back));

		TextView tv_tit = (TextView) findViewById(R.id.tv_tit);
		tv_tit.setText("转会");
		btn_time = (ImageView) findViewById(R.id.iv_rbtn);
		mfi.addImg(btn_time, mfi.getScaleSize(104, 640, sw),
				mfi.getScaleSize(61, 1136, sh));
		btn_time.setImageDrawable(getResources().getDrawable(R.drawable.btn_time));

		tv_zhcs = (TextView) findViewById(R.id.tv_zhcs);
		tv_tzhcs = (TextView) findViewById(R.id.tv_tzhcs);
		tv_bank = (TextView) findViewById(R.id.tv_bank);

		btn_me = (ImageView) findViewById(R.id.btn_left);
		mfi.addImg(btn_me, mfi.getScaleSize(228, 640, sw),
				mfi.getScaleSize(66, 1136, sh));
		btn_me.setImageDrawable(getResources().getDrawable(R.drawable.btn_me));

		btn_xz = (ImageView) findViewById(R.id.btn_right);
		mfi.addImg(btn_xz, mfi.getScaleSize(228, 640, sw),
				mfi.getScaleSize(66, 1136, sh));
		btn_xz.setImageDrawable(getResources().getDrawable(R.drawable.btn_xz));

		// Width left for the bottom strip after two 228-wide buttons and a 50dp margin.
		int sbot_w = sw - mfu.dip2px(con, 50) - mfi.getScaleSize(228, 640, sw)
				* 2;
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

		// The two side images each take half of the width left beside the single submit button and
		// the 50dp margin.
		int bot_w = (sw - mfi.getScaleSize(228, 640, sw) - mfu.dip2px(con, 50)) / 2;
		ImageView iv_lbot = (ImageView) findViewById(R.id.b_lbot);
		mfi.addImg(iv_lbot, bot_w, mfi.getScaleSize(49, 1136, sh));
		ImageView iv_rbot = (ImageView) findViewById(R.id.b_rbot);
		mfi.addImg(iv_rbot, bot_w, mfi.getScaleSize(49, 1136, sh));

		btn_sub = (ImageView) findViewById(R.id.iv_sub);
		mfi.addImg(btn_sub, mfi.getScaleSize(228, 640, sw),
				mfi.getScaleSize(66, 1136, sh));
		btn_sub.setImageDrawable(getResources().getDrawable(R.drawable.b_sub));

		// All five buttons are routed to onClick, which tells them apart by identity.
		btn_back.setOnClickListener(this);
		btn_time.setOnClickListener(this);
		btn_me.setOnClickListener(this);
		btn_xz.setOnClickListener(this);
		btn_sub.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key undoes the selection the same way btn_back does, but goes to
		// MenuActivity instead of Tcn.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (ArrList.newPlayerMap != null) {
				for (int i = 0; i < ArrList.cplayers.size(); i++) {
					if (ArrList.cplayers
							.get(i)
							.get("playerid")
							.equals(ArrList.newPlayerMap.get("playerid"))) {
						ArrList.cplayers.remove(i);
						break;
					}
				}
				ArrList.newPlayerMap = null;
			}

			ArrList.oldPlayerMap = null;
			mfu.intentPage(MenuActivity.class, null, act);
		}
		// false is returned for every key, including back after navigating, so this method never
		// reports an event as consumed.
		return false;
	}
}
