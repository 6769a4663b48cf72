/*
 * Drives a football squad transfer screen: it shows the current squad, the incoming and outgoing
 * players picked on other screens, the remaining transfer slots and a projected bank balance.
 * Squad and selections live in static ArrList fields shared with those screens, while money, bank
 * and slot counts are fetched per visit. Each request runs on its own thread, posts a '*'-joined
 * string through mfu, and reports the result as a numeric code to the handler, which does all UI
 * work on the main thread. Buying a slot is reqHuafei, then code 8 opens a confirm dialog, then
 * reqBuyZhcs; submitting is reqTeamChange, then code 6 commits the projected bank and leaves.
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
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeamCg extends BaseAct implements OnClickListener {
	private ImageView btn_back;
	private ImageView btn_time;
	private ImageView btn_me;
	private ImageView btn_xz;
	private ImageView btn_sub;
	private TextView tv_zhcs, tv_tzhcs, tv_bank;
	/**
	 * Price of one transfer slot, written by reqHuafei on a worker thread before it sends code 8.
	 * The dialog shows it times 10 with a K suffix, reqBuyZhcs posts it, and code 10 subtracts it
	 * from ArrList.money.
	 */
	private int zh_huafei = 0;
	/**
	 * Wealth from the UserTeam reply; the confirm dialog compares it with zh_huafei before asking
	 * the server to sell a slot.
	 */
	private float money = 0;
	/**
	 * Bank from the UserTeam reply; this is the value tv_bank shows, while the projected balance
	 * goes to ArrList.tmp_bank.
	 */
	private float bank = 0;
	/**
	 * Slot count from the UserTeam reply, shown in tv_zhcs by setText.
	 */
	private int zhcs = 0;
	private int tzhcs = 0;

	private TextView tv_select_qf, tv_select_qw, tv_select_hw, tv_select_mj;
	private LinearLayout layout_zr, layout_mr;
	private TextView tv_mrpos, tv_mrname, tv_mrclubname, tv_mrval, tv_mrpoint;
	private ImageView iv_mrstatus;
	private TextView tv_mcpos, tv_mcname, tv_mcclubname, tv_mcval, tv_mcpoint;
	private ImageView iv_mcstatus;

	/**
	 * Must exist before any request thread starts, since every thread reports through it; onCreate
	 * calls initHandler before reqTeamInfo and userTeam.
	 */
	private Handler handler;

	/**
	 * Squad without the outgoing player; getAmount counts it and addPlayersToLine draws it, so
	 * both follow whatever getPlayerList last built.
	 */
	private ArrayList<Map<String, String>> player_list = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initHandler();
		// Eleven entries is taken as an already loaded squad, so a return from the player picker
		// keeps the selections. Any other size clears both selections and fetches the squad, whose
		// code 0 rebuilds the list.
		if (ArrList.cplayers.size() != 11) {
			ArrList.newPlayerMap = null;
			ArrList.oldPlayerMap = null;
			reqTeamInfo();
		} else {
			getPlayerList();
		}
		// Loads money, bank and the slot counts; its message 0 runs case 0 again, which is
		// repeatable because getPlayerList starts from an empty list.
		userTeam();
		// Draws at once with the current list, which is still empty while the squad is being
		// fetched; code 0 redraws it later. addPlayer does nothing for a side whose map is null.
		addPlayersToLine();
		addPlayer(1);
		addPlayer(2);
	}

	/**
	 * Fills player_list from ArrList.cplayers, leaving out the player whose playerid matches the
	 * outgoing player. The list is cleared first, so a second call rebuilds it.
	 */
	private void getPlayerList() {
		player_list.clear();
		// Remembers where the outgoing player sits so it can be removed after the loop, which
		// keeps the loop indices valid. Example: 11 players with the outgoing one at index 3 give
		// a 10-entry player_list and a 10-entry cplayers; a second call finds no match, so nothing
		// more is removed.
		int i_index = -1;
		for (int i = 0; i < ArrList.cplayers.size(); i++) {
			Map<String, String> map = ArrList.cplayers.get(i);
			if (ArrList.oldPlayerMap != null) {
				if (!map.get("playerid").equals(ArrList.oldPlayerMap.get("playerid"))) {
					player_list.add(map);
				} else {
					i_index = i;
				}
			} else {
				player_list.add(map);
			}
		}
		// Stays -1 when there is no outgoing player or no match, and then cplayers is left as it
		// is.
		if (i_index >= 0 && i_index < ArrList.cplayers.size()) {
			ArrList.cplayers.remove(i_index);
		}
	}

	private void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Runs for every code, so the spinner shown by whichever request finished is
				// always hidden before the result is handled.
				cleanWait();
				switch (msg.what) {
				case 0:
					// Sent by both reqTeamInfo and userTeam, so on a fresh load this branch can
					// run twice; each run rebuilds the list, labels and rows from scratch.
					getPlayerList();
					setText();
					addPlayersToLine();
					break;
				case 1:
					toToast("您的帐号已被封停");
					break;
				case 2:
					// 已用尽
					toToast("您已用尽转会名额");
					break;
				case 3:
					// 非转会期
					toToast("当前为非转会期，您暂时不能转会");
					break;
				case 4:
					// 阵容不合法
					toToast("队伍阵容不符合要求");
					break;
				case 5:
					// 队伍余额不足
					toToast("队伍余额不足");
					break;
				case 6:
					// Team change accepted: the balance projected by setText becomes the real
					// bank, one slot moves from free to used, both selections are cleared and the
					// team management screen opens.
					ArrList.bank = ArrList.tmp_bank;
					ArrList.tmp_bank = 0;
					ArrList.zhcs--;
					ArrList.tzhcs++;
					ArrList.oldPlayerMap = null;
					ArrList.newPlayerMap = null;
					mfu.intentPage(TeamManage.class, null, act);

					break;
				case 7:
					// 本赛季已全部结算
					toToast("本赛季已全部结算");
					break;
				case 8:
					// zh_huafei has been loaded, so the confirm dialog can show the price.
					alertGmzh();
					break;
				case 9:
					// 财富不足
					Toast.makeText(con, "您的财富不足，请先充值", Toast.LENGTH_SHORT).show();
					break;
				case 10:
					// 成功
					ArrList.money -= zh_huafei;
					ArrList.zhcs++;
					Toast.makeText(con, "购买成功", Toast.LENGTH_SHORT).show();
					break;
				case 11:
					// 最多拥有5个转会名额
					toToast("您最多能拥有5个转会名额");
					break;
				case 404:
					// Shared fallback for a null reply, an exception while parsing, or any error
					// code a request does not map.
					toToast("服务器繁忙，请稍后重试");
					break;
				}
			}
		};
	}

	/**
	 * 购买转会名额
	 */
	private void reqBuyZhcs() {
		// Checked before showWait, so no spinner is left on screen when the device is offline.
		if (mfu.isOnLine(act)) {
			showWait();
			new Thread() {
				@Override
				public void run() {
					try {
						String postUrl = con.getResources().getString(R.string.api_baseurl) + "BuyZhcs.php";
						// Body is the base string, the user id and the slot price, each joined by
						// '*'.
						String postStr = mfu.getBasePostStr() + "*" + mfu.getUserid() + "*" + zh_huafei;
						System.out.println("购买转会名额 postStr============="+postStr);
						String reqStr = mfu.getServerData(postUrl, postStr);

						if (reqStr != null) {
							JSONObject jsonObj = new JSONObject(reqStr);
							int errorcode = jsonObj.getInt("errorcode");
							System.out.println("errorcode==============================:"+errorcode);
							// Server codes map to handler codes: 7 to 1 (account blocked), 90 to 7
							// (season settled), 0 to 10 (bought), 91 to 9 (not enough wealth), 93
							// to 11 (slot cap reached); anything else goes to 404.
							if (errorcode == 7) {
								// 该用户被停用
								mfu.sendMsg(handler, 1);
							} else if (errorcode == 90) {
								// 赛季结算
								mfu.sendMsg(handler, 7);
							} else if (errorcode == 0) {
								// 成功
								mfu.sendMsg(handler, 10);
							} else if (errorcode == 91) {
								// 财富不足
								mfu.sendMsg(handler, 9);
							}else if (errorcode == 93) {
								// 最多拥有5个转会名额
								mfu.sendMsg(handler, 11);
							}else {
								mfu.sendMsg(handler, 404);
							}
						} else {
							mfu.sendMsg(handler, 404);
						}
					} catch (Exception e) {
						// A malformed reply or a missing errorcode lands here as well and is shown
						// as the busy message.
						mfu.sendMsg(handler, 404);
						e.printStackTrace();
					}
				};
			}.start();
		} else {
			Toast.makeText(con, "请检查您的网络连接", Toast.LENGTH_SHORT).show();
		}
	}

	private void alertGmzh() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog ad = builder.create();
		ad.setCancelable(true);
		// Shown before setContentView because an AlertDialog installs its own content when it is
		// first shown, which would replace a view set earlier.
		ad.show();
		ad.setCancelable(true);
		View v = LayoutInflater.from(this).inflate(R.layout.alert_gmzh, null);
		TextView tv_ts = (TextView) v.findViewById(R.id.tv_ts);
		tv_ts.setText("您本次购买转会次数需要花费：" + zh_huafei * 10 + "K");
		ImageView btn_yes = (ImageView) v.findViewById(R.id.btn_qd);
		// Sizes are given for a 640 by 1136 reference screen and scaled to the real width sw and
		// height sh.
		mfi.addImg(btn_yes, mfi.getScaleSize(200, 640, sw), mfi.getScaleSize(43, 1136, sh));
		btn_yes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ad.dismiss();
				// Local check against the money from userTeam. Example: money 50 and price 20
				// leave 30, so the request is sent; price 60 gives -10 and only a toast is shown.
				// The server can still refuse with code 91.
				if (money - zh_huafei >= 0) {
					System.out.println("================!!!!!!!!!!===========!!!!!!!!!!1===============");
					System.out.println("money========"+money);
					System.out.println("zh_huafei====="+zh_huafei);
					System.out.println(money - zh_huafei);
					reqBuyZhcs();
				} else {
					Toast.makeText(con, "您的财富不足，请先充值", Toast.LENGTH_SHORT).show();
				}
			}
		});
		ImageView btn_no = (ImageView) v.findViewById(R.id.btn_qx);
		mfi.addImg(btn_no, mfi.getScaleSize(200, 640, sw), mfi.getScaleSize(43, 1136, sh));
		btn_no.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ad.dismiss();
			}
		});
		ad.setContentView(v);
	}

	/**
	 * 获取购买转会名额花费
	 */
	private void reqHuafei() {
		if (mfu.isOnLine(act)) {
			showWait();
			new Thread() {

				@Override
				public void run() {
					try {
						String postUrl = con.getResources().getString(R.string.api_baseurl) + "GetZhhf.php";
						String postStr = mfu.getBasePostStr() + "*" + mfu.getUserid();
						String reqStr = mfu.getServerData(postUrl, postStr);

						if (reqStr != null) {
							JSONObject jsonObj = new JSONObject(reqStr);
							int errorcode = jsonObj.getInt("errorcode");
							System.out.println("转会费用errorcode=======================:"+errorcode);
							if (errorcode == 7) {
								// 该用户被停用
								mfu.sendMsg(handler, 1);
							} else if (errorcode == 90) {
								// 赛季结算
								mfu.sendMsg(handler, 7);
							} else if (errorcode == 0) {
								// The price comes back as a string and is parsed to an int; text
								// that is not an integer throws and ends as code 404.
								zh_huafei = Integer.valueOf(jsonObj.getString("data"));
								System.out.println("获取  zh_huafei=========："+zh_huafei);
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
				};
			}.start();
		} else {
			toToast("请检查您的网络连接");
		}
	}

	private void reqTeamChange() {
		if (mfu.isOnLine(act)) {
			showWait();
			new Thread() {

				@Override
				public void run() {
					try {
						String postUrl = con.getResources().getString(R.string.api_baseurl) + "ChangeTeam.php";
						// Body fields in order: base string, user id, a literal 1, outgoing
						// playerid and oldval, incoming playerid and val. Both maps must be
						// non-null, which onClick checks before calling.
						String postStr = mfu.getBasePostStr() + "*" + mfu.getUserid() + "*" + 1 + "*"
								+ ArrList.oldPlayerMap.get("playerid") + "*" + ArrList.oldPlayerMap.get("oldval") + "*"
								+ ArrList.newPlayerMap.get("playerid") + "*" + ArrList.newPlayerMap.get("val");
						String reqStr = mfu.getServerData(postUrl, postStr);

						if (reqStr != null) {
							JSONObject jsonObj = new JSONObject(reqStr);
							int errorcode = jsonObj.getInt("errorcode");
							// Server codes 7, 14, 16, 24 and 0 map to handler codes 1, 2, 3, 5 and
							// 6, and both 25 and 26 map to 4; any other code goes to 404.
							if (errorcode == 7) {
								// 该用户被停用
								mfu.sendMsg(handler, 1);
							} else if (errorcode == 14) {
								// 已用尽转会次数
								mfu.sendMsg(handler, 2);
							} else if (errorcode == 16) {
								// 非转会期
								mfu.sendMsg(handler, 3);
							} else if (errorcode == 25 || errorcode == 26) {
								// 阵容不符合要求
								mfu.sendMsg(handler, 4);
							} else if (errorcode == 24) {
								// 队伍余额不足
								mfu.sendMsg(handler, 5);
							} else if (errorcode == 0) {
								// 成功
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
				};
			}.start();
		} else {
			toToast("请检查您的网络");
		}
	}

	private void reqTeamInfo() {
		if (mfu.isOnLine(act)) {
			showWait();
			new Thread() {

				@Override
				public void run() {
					try {
						String postUrl = con.getResources().getString(R.string.api_baseurl) + "GetTeamInfo.php";
						String postStr = mfu.getBasePostStr() + "*" + mfu.getUserid();
						String reqStr = mfu.getServerData(postUrl, postStr);

						if (reqStr != null) {
							JSONObject jsonObj = new JSONObject(reqStr);
							int errorcode = jsonObj.getInt("errorcode");
							if (errorcode == 7) {
								// 该用户被停用
								mfu.sendMsg(handler, 1);
							} else if (errorcode == 0) {
								String data = jsonObj.getString("data");

								String players = new JSONObject(data).getString("players");
								JSONArray arr = new JSONArray(players);
								// Cleared only after a successful reply, so a failed request keeps
								// the old squad.
								ArrList.cplayers.clear();
								for (int i = 0; i < arr.length(); i++) {
									Map<String, String> map = new HashMap<String, String>();
									JSONObject zu = arr.getJSONObject(i);
									map.put("oldval", zu.getString("oldval"));
									map.put("playerid", zu.getString("playerid"));
									map.put("name", zu.getString("name"));
									map.put("pos", zu.getString("pos"));
									map.put("clubid", zu.getString("clubid"));
									map.put("clubname", zu.getString("clubname"));
									map.put("val", zu.getString("val"));
									// The server field point is stored under the key rpoint, which
									// the row and panel builders read.
									map.put("rpoint", zu.getString("point"));
									map.put("status", zu.getString("status"));
									map.put("isleader", zu.getString("isleader"));
									ArrList.cplayers.add(map);
								}
								// Sent once the whole array is copied, so code 0 never sees a
								// half-filled squad.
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
				};
			}.start();
		} else {
			toToast("请检查您的网络");
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(btn_back)) {
			// Undoes the pending transfer: the incoming player is taken out of cplayers if found
			// there, both selections are cleared, and Zh opens with the same extras this screen
			// got.
			if (ArrList.newPlayerMap != null) {
				for (int i = 0; i < ArrList.cplayers.size(); i++) {
					if (ArrList.cplayers.get(i).get("playerid").equals(ArrList.newPlayerMap.get("playerid"))) {
						ArrList.cplayers.remove(i);
						break;
					}
				}
				ArrList.newPlayerMap = null;
			}
			ArrList.oldPlayerMap = null;
			mfu.intentPage(Zh.class, getIntent().getExtras(), act);
		}
		if (v.equals(btn_time)) {
			alertTime();
		}
		if (v.equals(btn_me)) {
			reqHuafei();
		}
		// Opens the player picker tagged with from=tteam; the chosen player comes back through
		// ArrList.newPlayerMap.
		if (v.equals(btn_xz)) {
			Bundle b = new Bundle();
			b.putString("from", "tteam");
			mfu.intentPage(PlayerList_new.class, b, act);
		}
		if (v.equals(btn_sub)) {
			// A transfer needs both an incoming and an outgoing player before anything is sent.
			if (ArrList.newPlayerMap != null && ArrList.oldPlayerMap != null) {
				reqTeamChange();
			} else {
				toToast("请先完成转会操作");
			}
		}
	}

	/**
	 * 获取收入
	 */
	private float getShouru(float oldval, float newval) {
		// Sale income comes from the rise in value. No rise pays the full new value. A rise under
		// 2 loses half of it, first rounded down to an even number of tenths; a rise of 2 or more
		// loses a flat 1.
		float cha_jia = newval - oldval;
		float rval;
		if (cha_jia <= 0) {
			rval = newval;
		} else if (cha_jia < 2) {
			double sxf = 0;
			// Example: oldval 5.0 and newval 6.3 give a rise of 1.3; 13 tenths is odd, so the fee
			// is (1.3 - 0.1) / 2 = 0.6 and income is about 5.7. A rise of 1.4 costs 0.7, and 5 to
			// 8 gives 7.
			if (Math.round(cha_jia * 10) % 2 == 0) {
				sxf = (cha_jia / 2);
			} else {
				sxf = (cha_jia - 0.1) / 2;
			}
			rval = (float) (newval - sxf);
		} else {
			rval = newval - 1;
		}
		// The raw figure goes through mfu.getOneFloat before it is returned.
		return mfu.getOneFloat(rval);
	}

	private void setText() {
		tv_zhcs.setText("" + zhcs);
		tv_tzhcs.setText("" + ArrList.tzhcs);
		float new_player_val = 0;
		if (ArrList.newPlayerMap != null) {
			new_player_val = Float.valueOf(ArrList.newPlayerMap.get("val"));
		}
		float old_player_income = 0;
		if (ArrList.oldPlayerMap != null) {
			old_player_income = getShouru(Float.valueOf(ArrList.oldPlayerMap.get("oldval")),
					Float.valueOf(ArrList.oldPlayerMap.get("val")));
		}
		// Projected balance is the shared bank minus the incoming price plus the outgoing sale
		// income. Example: bank 10, incoming val 7.5 and income 5.7 give 8.2, which code 6
		// commits.
		ArrList.tmp_bank = ArrList.bank - new_player_val + old_player_income;
		// The label shows the fetched bank field, not the projected tmp_bank.
		tv_bank.setText(mfu.getOneFloat(bank) + "M");
		// Position codes are 1 forward, 2 midfielder, 3 defender and 4 goalkeeper, counted over
		// player_list only.
		tv_select_qf.setText(getAmount(1) + "");
		tv_select_qw.setText(getAmount(2) + "");
		tv_select_hw.setText(getAmount(3) + "");
		tv_select_mj.setText(getAmount(4) + "");
	}

	private int getAmount(int playerPos) {
		int amount = 0;
		for (int i = 0; i < player_list.size(); i++) {
			// Parses pos for every entry, so a non-numeric pos throws here.
			int pos = Integer.valueOf(player_list.get(i).get("pos"));
			if (pos == playerPos) {
				amount++;
			}
		}
		return amount;
	}

	void userTeam() {
		if (mfu.isOnLine(act)) {
			showWait();
			new Thread() {

				@Override
				public void run() {
					try {
						String postUrl = con.getResources().getString(R.string.api_baseurl) + "UserTeam.php";
						String postStr = mfu.getBasePostStr() + "*" + mfu.getUserid();
						String reqStr = mfu.getServerData(postUrl, postStr);

						if (reqStr != null) {
							JSONObject jsonObj = new JSONObject(reqStr);
							int errorcode = jsonObj.getInt("errorcode");
							if (errorcode == 0) {
								String data = jsonObj.getString("data");
								JSONObject jso = new JSONObject(data);
								// These fields are written on the worker thread and read on the
								// main thread only after code 0 arrives.
								money = jso.getInt("money");
								bank = Float.valueOf(jso.getString("bank"));
								zhcs = jso.getInt("zhcs");
								System.out.println("转会名额===================:"+zhcs);
								tzhcs = jso.getInt("tzhcs");
								System.out.println("已用名额===================:"+tzhcs);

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
	 * 添加球员
	 */
	private void addPlayersToLine() {
		// Cleared first because this runs from onCreate and again from code 0, and each run would
		// otherwise add a second set of rows.
		layout_zr.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		ArrayList<Map<String, String>> mjList = new ArrayList<Map<String, String>>();
		ArrayList<Map<String, String>> hwList = new ArrayList<Map<String, String>>();
		ArrayList<Map<String, String>> qwList = new ArrayList<Map<String, String>>();
		ArrayList<Map<String, String>> qfList = new ArrayList<Map<String, String>>();
		for (int i = 0; i < player_list.size(); i++) {
			Map<String, String> map = player_list.get(i);
			int pos = Integer.valueOf(map.get("pos"));
			// Rows are grouped goalkeepers, then defenders, then midfielders, then forwards; any
			// pos other than 2, 3 or 4 is drawn as a forward.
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
			Map<String, String> map = tpList.get(i);
			View v = inflater.inflate(R.layout.item_players, null);
			TextView tv_pos = (TextView) v.findViewById(R.id.tv_pos);
			TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
			TextView tv_cname = (TextView) v.findViewById(R.id.tv_clubname);
			TextView tv_val = (TextView) v.findViewById(R.id.tv_val);
			TextView tv_point = (TextView) v.findViewById(R.id.tv_point);
			ImageView iv_status = (ImageView) v.findViewById(R.id.iv_status);
			LinearLayout layout_itemp = (LinearLayout) v.findViewById(R.id.layout_pitem);

			final String pname = map.get("name");
			String cname = map.get("clubname");
			String status = map.get("status");
			Float val = Float.valueOf(map.get("val"));
			int point = Integer.valueOf(map.get("rpoint"));
			int pos = Integer.valueOf(map.get("pos"));
			final String playerid = map.get("playerid");
			// Statuses 1 to 4 size the icon to 15dp and set its image; any other status leaves the
			// icon as the layout defines it.
			if (status.equals("1")) {// 红卡
				mfi.addImg(iv_status, mfu.dip2px(con, 15), mfu.dip2px(con, 15));
				iv_status.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_red));
			} else if (status.equals("2")) {// 伤停
				mfi.addImg(iv_status, mfu.dip2px(con, 15), mfu.dip2px(con, 15));
				iv_status.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_shangting));
			} else if (status.equals("3")) {// 突发
				mfi.addImg(iv_status, mfu.dip2px(con, 15), mfu.dip2px(con, 15));
				iv_status.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_tufa));
			} else if (status.equals("4")) {
				mfi.addImg(iv_status, mfu.dip2px(con, 15), mfu.dip2px(con, 15));
				iv_status.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_yisi));
			}

			tv_name.setText(pname);
			tv_cname.setText(cname);
			tv_val.setText(val + "");
			tv_point.setText(point + "");

			if (pos == 1) {// 前锋
				tv_pos.setText("前锋");
				tv_pos.setBackgroundColor(con.getResources().getColor(R.color.pos_qf));
			} else if (pos == 2) {// 前卫
				tv_pos.setText("前卫");
				tv_pos.setBackgroundColor(con.getResources().getColor(R.color.pos_qw));
			} else if (pos == 3) {// 后卫
				tv_pos.setText("后卫");
				tv_pos.setBackgroundColor(con.getResources().getColor(R.color.pos_hw));
			} else {
				tv_pos.setText("门将");
				tv_pos.setBackgroundColor(con.getResources().getColor(R.color.pos_mj));
			}
			// playerid is final so the listener keeps the id of its own row.
			layout_itemp.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putString("from", "tteam");
					b.putString("playerid", playerid);
					mfu.intentPage(PlayerItem_new.class, b, act);
				}
			});
			layout_zr.addView(v);
		}
	}

	/**
	 * 添加球员到转会
	 * 
	 * @param tag
	 *            1为新球员 2为旧球员
	 */
	private void addPlayer(int tag) {
		// Tag 1 fills the incoming panel and gives it a click that opens the player details; any
		// other tag fills the outgoing panel, which gets no click handler.
		if (tag == 1) {
			if (ArrList.newPlayerMap != null) {
				String pname = ArrList.newPlayerMap.get("name");
				String cname = ArrList.newPlayerMap.get("clubname");
				String status = ArrList.newPlayerMap.get("status");
				Float val = Float.valueOf(ArrList.newPlayerMap.get("val"));
				int point = Integer.valueOf(ArrList.newPlayerMap.get("rpoint"));
				int pos = Integer.valueOf(ArrList.newPlayerMap.get("pos"));
				final String playerid = ArrList.newPlayerMap.get("playerid");
				if (status.equals("1")) {// 红卡
					mfi.addImg(iv_mrstatus, mfu.dip2px(con, 15), mfu.dip2px(con, 15));
					iv_mrstatus.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_red));
				} else if (status.equals("2")) {// 伤停
					mfi.addImg(iv_mrstatus, mfu.dip2px(con, 15), mfu.dip2px(con, 15));
					iv_mrstatus.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_shangting));
				} else if (status.equals("3")) {// 突发
					mfi.addImg(iv_mrstatus, mfu.dip2px(con, 15), mfu.dip2px(con, 15));
					iv_mrstatus.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_tufa));
				} else if (status.equals("4")) {
					mfi.addImg(iv_mrstatus, mfu.dip2px(con, 15), mfu.dip2px(con, 15));
					iv_mrstatus.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_yisi));
				}

				tv_mrname.setText(pname);
				tv_mrclubname.setText(cname);
				tv_mrval.setText(val + "");
				tv_mrpoint.setText(point + "");

				if (pos == 1) {// 前锋
					tv_mrpos.setText("前锋");
					tv_mrpos.setBackgroundColor(con.getResources().getColor(R.color.pos_qf));
				} else if (pos == 2) {// 前卫
					tv_mrpos.setText("前卫");
					tv_mrpos.setBackgroundColor(con.getResources().getColor(R.color.pos_qw));
				} else if (pos == 3) {// 后卫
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
						mfu.intentPage(PlayerItem_new.class, b, act);
					}
				});
			}
		} else {
			// Nothing is drawn when there is no outgoing player, so the panel keeps its layout
			// defaults.
			if (ArrList.oldPlayerMap != null) {
				String pname = ArrList.oldPlayerMap.get("name");
				String cname = ArrList.oldPlayerMap.get("clubname");
				String status = ArrList.oldPlayerMap.get("status");
				Float val = Float.valueOf(ArrList.oldPlayerMap.get("val"));
				int point = Integer.valueOf(ArrList.oldPlayerMap.get("rpoint"));
				int pos = Integer.valueOf(ArrList.oldPlayerMap.get("pos"));

				if (status.equals("1")) {// 红卡
					mfi.addImg(iv_mcstatus, mfu.dip2px(con, 15), mfu.dip2px(con, 15));
					iv_mcstatus.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_red));
				} else if (status.equals("2")) {// 伤停
					mfi.addImg(iv_mcstatus, mfu.dip2px(con, 15), mfu.dip2px(con, 15));
					iv_mcstatus.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_shangting));
				} else if (status.equals("3")) {// 突发
					mfi.addImg(iv_mcstatus, mfu.dip2px(con, 15), mfu.dip2px(con, 15));
					iv_mcstatus.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_tufa));
				} else if (status.equals("4")) {
					mfi.addImg(iv_mcstatus, mfu.dip2px(con, 15), mfu.dip2px(con, 15));
					iv_mcstatus.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_yisi));
				}

				tv_mcname.setText(pname);
				tv_mcclubname.setText(cname);
				tv_mcval.setText(val + "");
				tv_mcpoint.setText(point + "");

				if (pos == 1) {// 前锋
					tv_mcpos.setText("前锋");
					tv_mcpos.setBackgroundColor(con.getResources().getColor(R.color.pos_qf));
				} else if (pos == 2) {// 前卫
					tv_mcpos.setText("前卫");
					tv_mcpos.setBackgroundColor(con.getResources().getColor(R.color.pos_qw));
				} else if (pos == 3) {// 后卫
					tv_mcpos.setText("后卫");
					tv_mcpos.setBackgroundColor(con.getResources().getColor(R.color.pos_hw));
				} else {
					tv_mcpos.setText("门将");
					tv_mcpos.setBackgroundColor(con.getResources().getColor(R.color.pos_mj));
				}
			}
		}
	}

	private void initView() {
		setContentView(R.layout.act_tc);

		btn_back = (ImageView) findViewById(R.id.iv_back);
		mfi.addImg(btn_back, mfi.getScaleSize(101, 640, sw), mfi.getScaleSize(61, 1136, sh));
		btn_back.setImageDrawable(getResources().getDrawable(R.drawable.b_back));

		((TextView) findViewById(R.id.tv_tit)).setText("转会");

		btn_time = (ImageView) findViewById(R.id.iv_rbtn);
		mfi.addImg(btn_time, mfi.getScaleSize(104, 640, sw), mfi.getScaleSize(61, 1136, sh));
		btn_time.setImageDrawable(getResources().getDrawable(R.drawable.btn_time));

		tv_zhcs = (TextView) findViewById(R.id.tv_zhcs);
		tv_tzhcs = (TextView) findViewById(R.id.tv_tzhcs);
		tv_bank = (TextView) findViewById(R.id.tv_bank);

		btn_me = (ImageView) findViewById(R.id.btn_left);
		mfi.addImg(btn_me, mfi.getScaleSize(228, 640, sw), mfi.getScaleSize(66, 1136, sh));
		btn_me.setImageDrawable(getResources().getDrawable(R.drawable.btn_me));

		btn_xz = (ImageView) findViewById(R.id.btn_right);
		mfi.addImg(btn_xz, mfi.getScaleSize(228, 640, sw), mfi.getScaleSize(66, 1136, sh));
		btn_xz.setImageDrawable(getResources().getDrawable(R.drawable.btn_xz));

		// Width left for the middle bar: screen width minus 50dp minus two buttons scaled to 228
		// of 640.
		int sbot_w = sw - mfu.dip2px(con, 50) - mfi.getScaleSize(228, 640, sw) * 2;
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

		// Width for each of the two lower bars: half of what is left after one scaled button and
		// 50dp.
		int bot_w = (sw - mfi.getScaleSize(228, 640, sw) - mfu.dip2px(con, 50)) / 2;
		ImageView iv_lbot = (ImageView) findViewById(R.id.b_lbot);
		mfi.addImg(iv_lbot, bot_w, mfi.getScaleSize(49, 1136, sh));
		ImageView iv_rbot = (ImageView) findViewById(R.id.b_rbot);
		mfi.addImg(iv_rbot, bot_w, mfi.getScaleSize(49, 1136, sh));

		btn_sub = (ImageView) findViewById(R.id.iv_sub);
		mfi.addImg(btn_sub, mfi.getScaleSize(228, 640, sw), mfi.getScaleSize(66, 1136, sh));
		btn_sub.setImageDrawable(getResources().getDrawable(R.drawable.b_sub));

		// All five buttons share onClick, which tells them apart by comparing the view.
		btn_back.setOnClickListener(this);
		btn_time.setOnClickListener(this);
		btn_me.setOnClickListener(this);
		btn_xz.setOnClickListener(this);
		btn_sub.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key gives the same undo as the back button, but goes to MenuActivity instead of Zh.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (ArrList.newPlayerMap != null) {
				for (int i = 0; i < ArrList.cplayers.size(); i++) {
					if (ArrList.cplayers.get(i).get("playerid").equals(ArrList.newPlayerMap.get("playerid"))) {
						ArrList.cplayers.remove(i);
						break;
					}
				}
				ArrList.newPlayerMap = null;
			}
			ArrList.oldPlayerMap = null;
			mfu.intentPage(MenuActivity.class, null, act);
		}
		// Returns false for every key, the back key included.
		return false;
	}
}
