/*
 * Runs the transfer screen, where pending sales and purchases are paired by row and then
 * submitted. Club data and the roster load on worker threads. Each outcome comes back to the main
 * thread as a numeric code that handleMessage switches on to refresh text, recompute the bank,
 * show a toast or open a dialog. Row i pairs ArrList.mcplayers.get(i), the player sold, with
 * ArrList.mrplayers.get(i), the player bought, and these static lists outlive the activity until
 * back or a successful submit clears them. Buying an extra slot chains reqHuafei, then alertGmzh,
 * then reqBuyZhcs, then userTeam.
 */
package com.talvovia.ftx;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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

import com.lidroid.xutils.util.LogUtils;
import com.talvovia.ftx.event.Event.OpenIdEvent;
import com.talvovia.ftx.popwindowing.AlertMyDialog;
import com.talvovia.ftx.popwindowing.TimePop;
import com.talvovia.ftx.utils.JsonHelpers;
import com.ypy.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Zh extends BaseAct implements OnClickListener {
	private ImageView btn_back;
	private ImageView btn_time;
	private ImageView btn_xz;
	private ImageView btn_sub;
	private TextView tv_zhcs;
	private TextView tv_kyzh;
	private TextView tv_bank;
	private TextView tv_tzhcs;
	/**
	 * Created in initHandler, so it must exist before any request thread starts and reports a code
	 * through it.
	 */
	private Handler handler;
	private LinearLayout zh_line;
	private ImageView iv_zh_button;
	/** 球队名称 */
	private String teamname = "";
	/** 用户余额 */
	private int money = 0;
	/** 银行 */
	private float bank = 0;
	/** 转会次数 */
	private int zhcs = 0;
	/** 转会成功后返回的队长标记状态 */
	private String duizhang;

	private int zh_huafei = 0;

	private ImageView iv_zh_gmzhme;

	/**
	 * Number of transfer rows on screen; zhcs minus this is shown as the remaining transfers.
	 */
	private int have_add = 0;

	/**
	 * Bank after the pending transfers, recomputed by countPrice from bank and both lists.
	 */
	private double new_bank = 0;
	
	/**
	 * Lets the low-balance dialog in countPrice appear only once for each activity instance.
	 */
	private boolean isfirst = true;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView needs the views before addZhLine builds rows, and initHandler must run before
		// the two requests start. The first setText runs with zhcs still 0, so it pads nothing
		// until code 0 brings the server value.
		super.onCreate(savedInstanceState);
		initView();
		initHandler();
		userTeam();
		reqTeamInfo();
		setText();
		// After registration, an OpenIdEvent posted on the bus reaches onEvent and closes this
		// screen.
		EventBus.getDefault().register(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	public void onEvent(OpenIdEvent eventParam){
		finish();
	}
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Every code hides the wait indicator first, including codes with no case, such as
				// the 27 sent after the roster loads.
				cleanWait();
				switch (msg.what) {
				case 0:
					// The worker thread has already written teamname, money, bank and zhcs before
					// sending code 0. Here they are only read on the main thread.
					ArrList.teamname = teamname;
					setText();
					countPrice();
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
					// duizhang is set by reqTeamChange from the reply data before it sends code 6.
					if ("1".equals(duizhang)) {
						toToast("您尚未标记队长，请尽快标记");
					}
					// Clearing both lists means the next visit starts with no pending pairs.
					ArrList.mcplayers.clear();
					ArrList.mrplayers.clear();
					mfu.intentPage(MenuActivity.class, null, act);
					break;
				case 7:
					toToast("本赛季已全部结算");
					break;
				case 8:// 获取转会花费成功
					alertGmzh();
					break;
				case 9:
					Toast.makeText(con, "您的财富不足，请先充值", Toast.LENGTH_SHORT).show();
					break;
				case 10:// 购买转会名额成功后，刷新俱乐部信息
					userTeam();
					break;
				case 11:
					toToast("您最多能拥有5个转会名额");
					break;
				case 25:
					toToast("队伍阵容不符合要求");
					break;
				case 26:
					toToast("同一俱乐部已超过三人");
					break;
				case 404:
					toToast("服务器繁忙，请稍后重试");
					break;
				default:
					break;
				}
			};
		};
	}

	private void initView() {
		setContentView(R.layout.act_zhuanhui);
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
		zh_line = (LinearLayout) findViewById(R.id.zh_line);
		// Taking the larger list size gives every stored entry of either list a row when the
		// screen is rebuilt.
		int have_mc = ArrList.mcplayers.size();
		int have_mr = ArrList.mrplayers.size();
		if (have_mc > have_mr) {
			have_add = have_mc;
		} else {
			have_add = have_mr;
		}
		addZhLine();
		tv_kyzh = (TextView) findViewById(R.id.tv_kyzh);
		iv_zh_button = (ImageView) findViewById(R.id.iv_zh_button);
		iv_zh_gmzhme = (ImageView) findViewById(R.id.iv_zh_gmzhme);
		// The two side images share equally the width left beside the scaled submit button.
		int bot_w = (sw - mfi.getScaleSize(228, 640, sw) - mfu.dip2px(con, 50)) / 2;
		ImageView iv_lbot = (ImageView) findViewById(R.id.b_lbot);
		mfi.addImg(iv_lbot, bot_w, mfi.getScaleSize(49, 1136, sh));
		ImageView iv_rbot = (ImageView) findViewById(R.id.b_rbot);
		mfi.addImg(iv_rbot, bot_w, mfi.getScaleSize(49, 1136, sh));
		btn_sub = (ImageView) findViewById(R.id.iv_sub);
		mfi.addImg(btn_sub, mfi.getScaleSize(228, 640, sw), mfi.getScaleSize(66, 1136, sh));
		btn_sub.setImageDrawable(getResources().getDrawable(R.drawable.b_sub));
		btn_back.setOnClickListener(this);
		btn_time.setOnClickListener(this);
		btn_sub.setOnClickListener(this);
		iv_zh_gmzhme.setOnClickListener(this);
		iv_zh_button.setOnClickListener(this);
		TextView tv_rule = (TextView) findViewById(R.id.tv_rule);
		tv_rule.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertTeamHelp();
			}
		});
	}

	private void setText() {
		tv_zhcs.setText(zhcs + "");
		tv_tzhcs.setText(ArrList.tzhcs + "");
		tv_bank.setText(mfu.getOneFloat(bank) + "M");
		// Example: zhcs 3 with have_add 1 shows 2 remaining.
		tv_kyzh.setText("可用转会次数" + (zhcs - have_add) + "次");
		// When both lists are empty, each is padded with zhcs null slots. This keeps index i valid
		// in both, and reqTeamChange and countPrice skip the null entries.
		if (ArrList.mrplayers.size() == 0 && ArrList.mcplayers.size() == 0) {
			for (int i = 0; i < zhcs; i++) {
				ArrList.mrplayers.add(null);
				ArrList.mcplayers.add(null);
			}
		}

	}

	/**
	 * 俱乐部数据
	 */
	void userTeam() {
		// The reply is parsed off the main thread, and errorcode 7 maps to code 1, the
		// suspended-account toast. Any other error, a null reply or an exception maps to 404.
		if (mfu.isOnLine(act)) {
			showWait();
			new Thread() {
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
								teamname = jso.getString("teamname");
								money = jso.getInt("money");
								// The server sends bank as a string, so it is parsed with
								// Float.valueOf rather than read as a number.
								bank = Float.valueOf(jso.getString("bank"));
								zhcs = jso.getInt("zhcs");
								mfu.sendMsg(handler, 0);
							} else {
								if (errorcode == 7) {
									mfu.sendMsg(handler, 1);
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
			}.start();
		} else {
			toToast("请检查您的网络");
		}

	}

	/**
	 * 已有球队阵容以及球员信息
	 */
	private void reqTeamInfo() {
		if (mfu.isOnLine(act)) {
			showWait();
			new Thread() {
				public void run() {
					try {
						String postUrl = con.getResources().getString(R.string.api_baseurl) + "GetTeamInfo.php";
						String postStr = mfu.getBasePostStr() + "*" + mfu.getUserid();
						Log.i("我的id：userid", mfu.getUserid() + "");
						String reqStr = mfu.getServerData(postUrl, postStr);
						if (reqStr != null) {
							JSONObject jsonObj = new JSONObject(reqStr);
							int errorcode = jsonObj.getInt("errorcode");
							if (errorcode == 7) {
								mfu.sendMsg(handler, 1);
							} else if (errorcode == 0) {
								String data = jsonObj.getString("data");
								JSONObject jsonObject = new JSONObject(data);
								String players = jsonObject.getString("players");
								JSONArray arr = new JSONArray(players);
								// Clearing first means a repeated call replaces the roster instead
								// of appending to it.
								ArrList.cplayers.clear();
								for (int i = 0; i < arr.length(); i++) {
									Map<String, String> map = new HashMap<String, String>();
									JSONObject zu = arr.getJSONObject(i);
									Log.i("球队球员", zu.toString());
									map.put("oldval", zu.getString("oldval"));
									map.put("playerid", zu.getString("playerid"));
									map.put("name", zu.getString("name"));
									map.put("pos", zu.getString("pos"));
									map.put("clubid", zu.getString("clubid"));
									map.put("clubname", zu.getString("clubname"));
									map.put("val", zu.getString("val"));
									// The server field "point" is stored under the key "rpoint".
									map.put("rpoint", zu.getString("point"));
									map.put("status", zu.getString("status"));
									map.put("isleader", zu.getString("isleader"));
									ArrList.cplayers.add(map);
								}
								mfu.sendMsg(handler, 27);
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

	/*** 转会球队变更 */
	private void reqTeamChange() {
		if (mfu.isOnLine(act)) {
			new Thread() {
				@Override
				public void run() {
					try {
						String mcId = "";
						String mrId = "";
						// Ids are joined in row order, so the two strings stay paired position by
						// position. A row whose sale slot is null is left out of both strings.
						// Example: rows selling 5 and 9 give "5,9".
						for (int i = 0; i < ArrList.mcplayers.size(); i++) {
							if (ArrList.mcplayers.get(i) != null) {
								mcId += ArrList.mcplayers.get(i).get("playerid") + ",";
								mrId += ArrList.mrplayers.get(i).get("playerid") + ",";
							}
						}
						// Drops the trailing comma left by the loop.
						mcId = mcId.substring(0, mcId.length() - 1);
						mrId = mrId.substring(0, mrId.length() - 1);
						String mzh = "1";
						String postUrl = con.getResources().getString(R.string.api_baseurl) + "TeamChange.php";
						// Fields are joined with "*" in a fixed order: base string, user id, the
						// constant "1", the sold ids, then the bought ids.
						String postStr = mfu.getBasePostStr() + "*" + mfu.getUserid() + "*" + mzh + "*" + mcId + "*" + mrId;
						Log.i("转会数据",postStr);
						String reqStr = mfu.getServerData(postUrl, postStr);
						Log.i("转会结果",reqStr);
						if (reqStr != null) {
							JSONObject jsonObj = new JSONObject(reqStr);
							int errorcode = jsonObj.getInt("errorcode");
							// Server codes 14, 16 and 24 are translated to handler codes 2, 3 and
							// 5. Codes 25 and 26 keep their own numbers.
							if (errorcode == 7) {
								mfu.sendMsg(handler, 1);
							} else if (errorcode == 14) {
								// 转会名额为0
								mfu.sendMsg(handler, 2);
							} else if (errorcode == 16) {
								// 非转会期
								mfu.sendMsg(handler, 3);
							} else if (errorcode == 25) {
								mfu.sendMsg(handler, 25);
							} else if (errorcode == 26) {
								mfu.sendMsg(handler, 26);
							} else if (errorcode == 24) {
								// 队伍余额不足
								mfu.sendMsg(handler, 5);
							} else if (errorcode == 0) {
								String data = jsonObj.getString("data");
								// Must be stored before code 6 is sent, because that case reads
								// it.
								duizhang = JsonHelpers.getStateCode(data, "isleader");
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
			// The submit button showed the wait before calling this.
			cleanWait();
			toToast("请检查您的网络");
		}
	}

	/** 弹出框 */
	private void alertGmzh() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog is shown first and gets its content only at the end through setContentView,
		// which replaces the builder's default layout.
		final AlertDialog ad = builder.create();
		ad.setCancelable(true);
		ad.show();
		ad.setCancelable(true);
		View v = LayoutInflater.from(this).inflate(R.layout.alert_gmzh, null);
		TextView tv_ts = (TextView) v.findViewById(R.id.tv_ts);
		tv_ts.setText("您本次购买转会次数需要花费：" + zh_huafei + "K");
		ImageView btn_yes = (ImageView) v.findViewById(R.id.btn_qd);
		mfi.addImg(btn_yes, mfi.getScaleSize(200, 640, sw), mfi.getScaleSize(43, 1136, sh));
		btn_yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 购买转会名额
				ad.dismiss();
				// Checks the cached money locally before any request. Example: money 100 and a fee
				// of 30 go ahead, while money 20 only shows the recharge toast.
				if ((money - zh_huafei) >= 0) {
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

	private void reqBuyZhcs() {
		if (mfu.isOnLine(act)) {
			showWait();
			new Thread() {
				public void run() {
					try {
						String postUrl = con.getResources().getString(R.string.api_baseurl) + "BuyZhcs.php";
						// Sends the fee last worked out by reqHuafei, so a price must have been
						// fetched first.
						String postStr = mfu.getBasePostStr() + "*" + mfu.getUserid() + "*" + zh_huafei;
						System.out.println("购买转会名额 postStr============="+postStr);
						String reqStr = mfu.getServerData(postUrl, postStr);
						if (reqStr != null) {
							JSONObject jsonObj = new JSONObject(reqStr);
							int errorcode = jsonObj.getInt("errorcode");
							System.out.println("errorcode==============================:"+errorcode);
							if (errorcode == 7) {
								// 账号被封停
								mfu.sendMsg(handler, 1);
							} else if (errorcode == 90) {
								// 本赛季全部结束
								mfu.sendMsg(handler, 7);
							} else if (errorcode == 0) {
								// 购买成功
								mfu.sendMsg(handler, 10);
							} else if (errorcode == 91) {
								// 您的财富不足，请先充值
								mfu.sendMsg(handler, 9);
							} else if (errorcode == 93) {
								// 次数已达五次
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

	/** 购买转会名额需要的花费 */
	private void reqHuafei() {
		if (mfu.isOnLine(act)) {
			showWait();
			new Thread() {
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
								// 账号被封停
								mfu.sendMsg(handler, 1);
							} else if (errorcode == 90) {
								// 本赛季全部结束
								mfu.sendMsg(handler, 7);
							} else if (errorcode == 0) {
								// 成功
								zh_huafei = 10 * Integer.valueOf(jsonObj.getString("data"));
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

	/**
	 * Rebuilds every row from scratch, so each index captured by a listener always matches its
	 * current position.
	 */
	private void addZhLine() {
		Log.i("have_add====", have_add + "");
		// 先清空所有
		zh_line.removeAllViews();
		// 开始添加控件
		for (int i = 0; i < have_add; i++) {
			LayoutInflater inflater = LayoutInflater.from(this);
			View v1 = inflater.inflate(R.layout.item_zhuanhui, null);
			RelativeLayout mc_line = (RelativeLayout) v1.findViewById(R.id.zh_item_mc);
			RelativeLayout mr_line = (RelativeLayout) v1.findViewById(R.id.zh_item_mr);
			ImageView btn_qx = (ImageView) v1.findViewById(R.id.iv_qx);
			setRemoveRowListener(btn_qx, i);
			TextView tv_mc = (TextView) v1.findViewById(R.id.tv_mc);
			// A list shorter than i shows the placeholder text. A null entry keeps the placeholder
			// as inflated.
			if (ArrList.mcplayers.size() - i > 0) {
				Map<String, String> map = ArrList.mcplayers.get(i);
				TextView tv_pos = (TextView) v1.findViewById(R.id.tv_pos);// 位置
				TextView tv_name = (TextView) v1.findViewById(R.id.tv_name);// 名字
				TextView tv_cname = (TextView) v1.findViewById(R.id.tv_clubname);// 俱乐部名字
				TextView tv_val = (TextView) v1.findViewById(R.id.tv_val);// 身价
				ImageView iv_status = (ImageView) v1.findViewById(R.id.iv_status);
				if (map != null) {
					tv_mc.setVisibility(View.GONE);
					String pname = map.get("name");
					String cname = map.get("clubname");
					String status = map.get("status");
					Float val = Float.valueOf(map.get("val"));
					int pos = Integer.valueOf(map.get("pos"));
					// Only status 1 to 4 sizes and sets an icon; any other value leaves iv_status
					// as inflated.
					if (status.equals("1")) {
						mfi.addImg(iv_status, mfu.dip2px(con, 15), mfu.dip2px(con, 15));
						iv_status.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_red));
					} else if (status.equals("2")) {
						mfi.addImg(iv_status, mfu.dip2px(con, 15), mfu.dip2px(con, 15));
						iv_status.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_shangting));
					} else if (status.equals("3")) {
						mfi.addImg(iv_status, mfu.dip2px(con, 15), mfu.dip2px(con, 15));
						iv_status.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_tufa));
					} else if (status.equals("4")) {
						mfi.addImg(iv_status, mfu.dip2px(con, 15), mfu.dip2px(con, 15));
						iv_status.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_yisi));
					}
					tv_name.setText(pname);
					tv_cname.setText(cname);
					tv_val.setText(val + "");
					// Position 1, 2 or 3 picks its own label and colour, and any other value falls
					// through to the goalkeeper label.
					if (pos == 1) {
						tv_pos.setText("前锋");
						tv_pos.setBackgroundColor(con.getResources().getColor(R.color.pos_qf));
					} else if (pos == 2) {
						tv_pos.setText("前卫");
						tv_pos.setBackgroundColor(con.getResources().getColor(R.color.pos_qw));
					} else if (pos == 3) {
						tv_pos.setText("后卫");
						tv_pos.setBackgroundColor(con.getResources().getColor(R.color.pos_hw));
					} else {
						tv_pos.setText("门将");
						tv_pos.setBackgroundColor(con.getResources().getColor(R.color.pos_mj));
					}
				}
			} else {
				tv_mc.setVisibility(View.VISIBLE);
			}
			TextView tv_mr = (TextView) v1.findViewById(R.id.tv_mr);
			// Mirrors the sale side, using the purchase list and the second set of views.
			if (ArrList.mrplayers.size() - i > 0) {
				Map<String, String> map = ArrList.mrplayers.get(i);
				TextView tv_pos = (TextView) v1.findViewById(R.id.tv_pos2);// 位置
				TextView tv_name = (TextView) v1.findViewById(R.id.tv_name2);// 名字
				TextView tv_cname = (TextView) v1.findViewById(R.id.tv_clubname2);// 俱乐部名字
				TextView tv_val = (TextView) v1.findViewById(R.id.tv_val2);// 身价
				ImageView iv_status = (ImageView) v1.findViewById(R.id.iv_status2);
				if (map != null) {
					tv_mr.setVisibility(View.GONE);
					String pname = map.get("name");
					String cname = map.get("clubname");
					String status = map.get("status");
					Float val = Float.valueOf(map.get("val"));
					int pos = Integer.valueOf(map.get("pos"));
					if (status.equals("1")) {
						mfi.addImg(iv_status, mfu.dip2px(con, 15), mfu.dip2px(con, 15));
						iv_status.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_red));
					} else if (status.equals("2")) {
						mfi.addImg(iv_status, mfu.dip2px(con, 15), mfu.dip2px(con, 15));
						iv_status.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_shangting));
					} else if (status.equals("3")) {
						mfi.addImg(iv_status, mfu.dip2px(con, 15), mfu.dip2px(con, 15));
						iv_status.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_tufa));
					} else if (status.equals("4")) {
						mfi.addImg(iv_status, mfu.dip2px(con, 15), mfu.dip2px(con, 15));
						iv_status.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_yisi));
					}
					tv_name.setText(pname);
					tv_cname.setText(cname);
					tv_val.setText(val + "");
					if (pos == 1) {
						tv_pos.setText("前锋");
						tv_pos.setBackgroundColor(con.getResources().getColor(R.color.pos_qf));
					} else if (pos == 2) {
						tv_pos.setText("前卫");
						tv_pos.setBackgroundColor(con.getResources().getColor(R.color.pos_qw));
					} else if (pos == 3) {
						tv_pos.setText("后卫");
						tv_pos.setBackgroundColor(con.getResources().getColor(R.color.pos_hw));
					} else {
						tv_pos.setText("门将");
						tv_pos.setBackgroundColor(con.getResources().getColor(R.color.pos_mj));
					}
				}
			} else {
				tv_mr.setVisibility(View.VISIBLE);
			}
			final int index = i;
			// Both halves of the row record the row in ArrList.selectIndex before another screen
			// fills that slot. The sale half opens ZhuanHui and the purchase half opens
			// PlayerList, both with from set to "tteam".
			mc_line.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putString("from", "tteam");
					Intent intent = new Intent(Zh.this, ZhuanHui.class);
					intent.putExtras(b);
					startActivity(intent);
					ArrList.selectIndex = index;
				}
			});
			mr_line.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putString("from", "tteam");
					ArrList.selectIndex = index;
					mfu.intentPage(PlayerList.class, b, act);
				}
			});
			TextView tv_now = (TextView) v1.findViewById(R.id.tv_now);
			tv_now.setText("第" + (i + 1) + "次转会");
			zh_line.addView(v1);
		}
	}

	@Override
	public void onClick(View v) {
		// These checks are separate ifs rather than else-ifs, so each click runs every test
		// against the clicked view.
		if (v.equals(btn_back)) {
			// 先清空所有2个LIST
			ArrList.mcplayers.clear();
			ArrList.mrplayers.clear();
			finish();
		}
		if (v.equals(btn_time)) {
			TimePop pop = new TimePop(this, ArrList.etime, ArrList.ntime);
			pop.showPop(v);
		}
		if (v.equals(iv_zh_gmzhme)) {
			// 获取购买转会需要支出的金额
			reqHuafei();
		}
		if (v.equals(btn_xz)) {
			Bundle b = new Bundle();
			b.putString("from", "tteam");
			mfu.intentPage(PlayerList.class, b, act);
		}
		if (v.equals(btn_sub)) {
			// The wait indicator is shown here, and the handler or the offline branch of
			// reqTeamChange hides it.
			showWait();
			reqTeamChange();
		}
		if (v.equals(iv_zh_button)) {
			// Adds a row while slots remain. Otherwise it starts the purchase chain. Example: zhcs
			// 2 and have_add 2 go to reqHuafei.
			if (have_add < zhcs) {
				have_add++;
				tv_kyzh.setText("可用转会次数" + (zhcs - have_add) + "次");
				addZhLine();
			} else {
				// 获取购买转会需要支出的金额
				reqHuafei();
			}
		}
	}

	private void setRemoveRowListener(View view, final int index) {
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The count drops only while it lies between 0 and zhcs.
				if (have_add <= zhcs && have_add > -1) {
					have_add--;
				}
				tv_kyzh.setText("可用转会次数" + (zhcs - have_add) + "次");
				// Removing at index shifts the later pairs up one place, and addZhLine then
				// renumbers the rows. The purchase is removed only together with its sale.
				if (index < ArrList.mcplayers.size()) {
					// 删除卖出球员
					ArrList.mcplayers.remove(index);
					if (index < ArrList.mrplayers.size()) {
						// 同时删除对应的买入球员
						ArrList.mrplayers.remove(index);
					}
				}
				Log.i("index", index + "");
				addZhLine();
			}
		});
	}

	/**
	 * Recomputes the bank shown after the pending transfers. Each sold player adds its current
	 * val, minus a fee of half its rise over oldval, cut to one decimal and capped at 1. A drop
	 * or no change costs nothing. Example: bank 50, sold val 12.5 with oldval 11.0 gives a rise
	 * of 1.5, a fee of 0.75 cut to 0.7, so 50 - 0.7 + 12.5 = 61.8. Each bought player's val is
	 * then subtracted.
	 */
	private void countPrice() {
		new_bank = bank;
		double sxf = 0;
		for (int i = 0; i < ArrList.mcplayers.size(); i++) {
			if (ArrList.mcplayers.get(i) != null) {
				String str_val = ArrList.mcplayers.get(i).get("val");
				String str_oldval = ArrList.mcplayers.get(i).get("oldval");
				double f_var = Double.parseDouble(str_val);
				double f_oldvar = Double.parseDouble(str_oldval);
				Log.i("计算f_var", f_var + "");
				Log.i("计算f_oldvar", f_oldvar + "");
				double cha_jia = f_var - f_oldvar;
				Log.i("计算差值：", cha_jia + "");
				if (cha_jia <= 0) {
					sxf = 0;
				} else if (cha_jia >= 2) {
					sxf = 1;
				} else if (cha_jia > 0 && cha_jia < 2) {
					sxf = (f_var - f_oldvar) / 2;
					Log.i("计算卖出结果", sxf + "");
					// Cuts to one decimal by slicing the string one character past the point, so
					// the value is truncated, not rounded.
					int index = (sxf + "").indexOf(".");
					sxf = Double.parseDouble((sxf + "").substring(0, index + 2));
				}
				Log.i("计算最后差价", sxf + "");
				new_bank = new_bank - sxf + f_var;
			}
		}

		for (int i = 0; i < ArrList.mrplayers.size(); i++) {
			if (ArrList.mrplayers.get(i) != null) {
				String str_val = ArrList.mrplayers.get(i).get("val");
				double f_var = Double.parseDouble(str_val);
				LogUtils.d("卖出剩余1：" + new_bank);
				LogUtils.d("卖入价格：" + f_var);
				// A string longer than 7 characters is cut to its first 6 and parsed again.
				// Example: 1234.567 becomes 1234.5.
				if ((new_bank + "").length() > 7) {
					new_bank = Double.parseDouble((new_bank + "").substring(0, 6));
					LogUtils.d("卖出剩余2：" + new_bank);
				}
				new_bank -= f_var;
				LogUtils.d("最后价格：" + new_bank);
			}
		}

		// The index of the point is taken from the final value, and the display uses the same
		// one-decimal slicing. Example: 49.35 shows as "49.3M".
		int index = (new_bank + "").indexOf(".");
		if (new_bank < 0&&isfirst) {
			isfirst = false;
			new AlertMyDialog(this, "您的余额不足以购买新的球员");
		}
		tv_bank.setText((new_bank + "").substring(0, index + 2) + "M");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key clears both lists the same way the back image does, and every key returns
		// false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 是否点击返回键,如果点击了
			ArrList.mcplayers.clear();
			ArrList.mrplayers.clear();
			finish();
		}
		return false;
	}
}
