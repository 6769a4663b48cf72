/*
 * Shows the signed-in user's team summary and the list of friends they follow, with a mode for
 * removing friends. onCreate builds the views, creates the main-thread handler, then starts two
 * background requests: one for the team summary and one for the friend rows. Each worker reports
 * back by sending a numeric code to the handler, which closes the wait indicator and updates the
 * views. The summary fields are written by a worker thread and read by setTexts on the main
 * thread, while friendsList is replaced only on the main thread. Two adapters share friendsList
 * and the same row layout and differ mainly in whether a delete icon shows.
 */
package com.talvovia.ftx;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendsList extends BaseAct implements OnClickListener {
	/** 邀请好友微信ID */
	private static final String wxAppid = "WX_APP_ID_PLACEHOLDER";
	// 用户id，赛事id，赛事名称，简介
	private String userid = "0", eventid = "0", eventname = "", desc = "";
	/**
	 * kind, from, eventid and desc are only passed along to FriendTeamSee when a row is tapped,
	 * and nothing in this class assigns them, so they keep these defaults.
	 */
	private int kind = 1;
	private ListView lv_friends;
	public Handler handler;
	/**
	 * Rows shown by both adapters, each map holding string values under id, fid, fname and point.
	 * Adapters read this field on every call, so after it changes a new adapter must be set for
	 * the list to redraw.
	 */
	private ArrayList<Map<String, String>> friendsList = new ArrayList<Map<String, String>>();
	private String rid = "0";
	private int from = 1;
	// 后台返回数据
	private String teamname = "", username = "";
	/**
	 * Summary values are filled by userTeam's worker and shown by setTexts. They keep these
	 * defaults until a reply succeeds, so a 404 before any success shows zeros and empty names.
	 */
	private int tlogoid = 1, tpoint = 0, rpoint = 0, money = 0;
	private double tmoney = 0.0;
	private float bank = 0f;
	private int rrank = 0, trank = 0;
	private TextView tv_tname, tv_uname, tv_tpoint, tv_rpoint, tv_money,
			tv_bank, tv_totalrank, tv_roundrank, tv_zhcs, tv_tzhcs,
			tv_teammoney;
	private String userstars = "", stime = "", etime = "";
	private ImageView btn_back, star_one, star_two, star_three, star_four,
			iv_tlogo, delete_friend, btn_del_cancel, iv_yqhy, btn_jl, btn_sx;
	// 综合成绩
	private int zhcs = 0, tzhcs = 0;
	private RelativeLayout layout;
	private Adapter adapter;
	private Button cancle;
	private Button delete;
	private List<String> array = new ArrayList<String>();
	// 用来保存需要删除id
	private List<String> selectid = new ArrayList<String>();
	// 判断是否处于删除模式下
	private boolean isMulChoice = false;
	private TextView txtcount;
	private TextView tv_season;
	private TextView tv_eventname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: the views must exist before the handler can update them, and the handler
		// must exist before the requests start, because their worker threads send codes to it as
		// soon as replies arrive.
		initView();
		initHandler();
		// 进入页面就进行网络请求
		userTeam();
		// This runs in parallel with userTeam, and both send code 0 on success, so case 0 may run
		// twice; each run repeats the same copy to ArrList and the same redraw.
		reqFriendsList();
	}

	// 当返回的线程和UI线程不一致的时候用手动的Handler方法将其封装到主线程UI当中
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		// The handler is created on the main thread during onCreate, so handleMessage runs on the
		// UI thread. Every code first closes the wait indicator, whichever request sent it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 关闭等待圈
				cleanWait();
				// Codes: 0 is success from either request; 1 is UserTeam errorcode 7; 5 is
				// FriendList with a nonzero errorcode; 6 is a completed delete; 13 is a refused
				// delete; 404 covers no reply, any other errorcode, or any exception.
				switch (msg.what) {
				// 服务器繁忙
				case 404:
					// setTexts shows whatever the summary fields hold, which are the defaults if
					// nothing has succeeded yet.
					setTexts();
					// 给出提示信息
					toToast("服务器繁忙，请稍后重试");
					break;
				
				// 服务器返回了数据
				case 0:
					// 拿到数据之后对信息进行保存
					// 1.银行
					ArrList.bank = mfu.getOneFloat(bank);
					// 2.用户名称
					ArrList.username = username;
					// 3.现金
					ArrList.money = money;
					// 4.球队名称
					ArrList.teamname = teamname;
					// 5.当前赛季总成绩
					ArrList.tpoint = tpoint;
					// 6.当前赛季当前轮积分
					ArrList.rpoint = rpoint;
					// 7.综合成绩为
					ArrList.zhcs = zhcs;
					// 上赛季我的总综合成绩
					ArrList.tzhcs = tzhcs;
					// 8.上期开始时间
					ArrList.stime = stime;
					// 9.上期结束时间
					ArrList.etime = etime;
					// 10.上赛季排名
					ArrList.totalrank = trank;
					// 11.球队价值
					ArrList.teammoney = tmoney;
					// 给界面赋值
					setTexts();
					// 设置好友列表的adapter
					lv_friends.setAdapter(new MyAdapter(con));
					
					break;
				// 如果该用户的帐号被封停
				case 1:
					setTexts();
					
					toToast("您的帐号已被封停");
					break;
				case 5:
					// No friends left (e.g. the last one deleted): the list shows none of the old rows.
					friendsList.clear();
					lv_friends.setAdapter(new MyAdapter(con));
					toToast("您还没有关注的人!");
					break;
				// 删除返回
				case 6:
					// A successful delete reloads the whole list from the server instead of
					// removing the row locally.
					refreshListAfterDel();
					toToast("好友已删除！");
					break;
				case 13:
					toToast("该用户不是你的好友！");
					break;
				default:
					break;
				}
			}
		};
	}

	// 刷新listView
	private void refreshListAfterDel() {
		// 发送请求，重新获得list列表
		reqFriendsList();
		// 刷新adapter 让adapter重新获得friendList
		lv_friends.setAdapter(new MyAdapter(con));
		// reqFriendsList returns at once, so the adapter set just above still shows the old rows,
		// including the deleted friend, until the new rows are posted. These two lines leave
		// delete mode by swapping the icons back.
		btn_del_cancel.setVisibility(View.GONE);
		delete_friend.setVisibility(View.VISIBLE);
	}

	// 个人信息接口-----与创建球队接口相同
	private void userTeam() {

		// When offline, only a toast appears: no wait indicator is shown and no code is sent.
		if (mfu.isOnLine(act)) {
			showWait();
			new Thread() {
				@Override
				public void run() {
					try {
						String postUrl = con.getResources().getString(
								R.string.api_baseurl)
								+ "UserTeam.php";
						// The request body is the base post string, '*', then the user id; for
						// base string B and user id 42 it is B*42.
						String postStr = mfu.getBasePostStr() + "*"
								+ mfu.getUserid();

						String reqStr = mfu.getServerData(postUrl, postStr);
						System.out
								.println("关注--------------个人信息================================================"
										+ reqStr);
						if (reqStr != null) {
							// 用JSONobject

							JSONObject jsonObj = new JSONObject(reqStr);
							// A reply that is not valid JSON, or that lacks an integer errorcode,
							// throws and lands in the catch, which sends 404.
							int errorcode = jsonObj.getInt("errorcode");
							// 逻辑判断
							// errorcode ==0
							if (errorcode == 0) {
								String data = jsonObj.getString("data");
								Log.i("我关注的队", data);
								// Keys are read in order and each field is assigned immediately.
								// If a later key is missing or bank is not a number, the earlier
								// fields already hold the new values when 404 is sent.
								JSONObject jso = new JSONObject(data);
								// 队徽
								tlogoid = jso.getInt("logoid");
								// 球队名称
								teamname = jso.getString("teamname");
								// 用户名称
								username = jso.getString("username");
								// 当前轮积分
								rpoint = jso.getInt("roundpoint");
								// 当前总积分
								tpoint = jso.getInt("totalpoint");
								// 现金
								money = jso.getInt("money");
								// 银行
								bank = Float.valueOf(jso.getString("bank"));
								// 球队价值
								tmoney = jso.getDouble("teammoney");
								// 综合成绩
								zhcs = jso.getInt("zhcs");
								// 上赛季的总综合成绩
								tzhcs = jso.getInt("tzhcs");
								// 获得星级
								userstars = jso.getString("stars");
								// 上期开始时间
								stime = jso.getString("stime");
								System.out
										.println("开始时间>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>:"
												+ jso.getString("stime"));
								// 上期结束时间
								etime = jso.getString("etime");
								// 上轮排名
								rrank = jso.getInt("roundrank");
								// 上季度排名
								trank = jso.getInt("totalrank");
								// 用消息类
								mfu.sendMsg(handler, 0);

							} else if (errorcode == 7) {
								// errorcode 7 maps to handler code 1, the blocked-account case.
								mfu.sendMsg(handler, 1);
							} else {
								mfu.sendMsg(handler, 404);
							}
						} else {
							// A null reply from getServerData is treated the same as a server
							// failure.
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
	 * 给指定控件赋值
	 * */
	private void setTexts() {
		// The try guards only the label switch. If etime is empty or not in yyyy-MM-dd HH:mm:ss
		// form, parse throws, the labels stay as laid out, and the rest of the method still runs.
		try {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Formatting and then parsing the current time drops its milliseconds, so the
			// comparison below works at whole seconds, like etime.
			String nowTime = df.format(new Date());

		
			Calendar c1 = Calendar.getInstance();
			Calendar c2 = Calendar.getInstance();
	
			// c1 为上期结束时间
			c1.setTime(df.parse(etime));

			// c2 为手机系统时间
			c2.setTime(df.parse(nowTime));
		
			// compareTo is non-negative when etime is at or after now. For an etime ten minutes
			// ahead, the two header labels switch to the previous-round texts; an etime already
			// past leaves them unchanged.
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
		// 如果球队名称为空
		if (teamname.equals("")) {
			tv_tname.setText("尚未创建球队");
		} else {
			tv_tname.setText(teamname);// 队名
		}
		tv_uname.setText(username);// 名字
		tv_tpoint.setText(tpoint + "");// 当前总成绩
		tv_rpoint.setText(rpoint + "");// 当前积分
		tv_money.setText(money + "K");// 现金余额
		// Bank and team value are read from ArrList rather than from this class's fields, so they
		// show whatever case 0 last stored there.
		tv_bank.setText(mfu.getOneFloat(ArrList.bank) + "M");// 银行
		tv_zhcs.setText(zhcs + "");// 综合成绩

		tv_totalrank.setText(trank + "");// 排名

		tv_roundrank.setText(rrank + "");// 上轮排名
		tv_teammoney.setText(ArrList.teammoney + "M");// 球队价值
		// 星级显示
		if (userstars.equals("0")) {
			// Only the values "0" to "3" change the stars, and each sets star_one to star_three.
			// star_four is touched only by "0", so after the other values it keeps its previous
			// visibility; any other string changes nothing.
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
	

		// 设置队徽
		if (tlogoid == 1) {
			// Logo ids 1 to 20 each select the team_logo drawable with the same number; any other
			// id leaves the image unchanged.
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

	// 在该页面初始化控件
	private void initView() {
		// This must run first, because every findViewById below needs this layout to be set.
		setContentView(R.layout.act_friends_list);
		// 返回按钮
		btn_back = (ImageView) findViewById(R.id.iv_back);
		mfi.addImg(btn_back, mfi.getScaleSize(101,640,sw),mfi.getScaleSize(61,1136,sh));
		btn_back.setImageDrawable(getResources().getDrawable(R.drawable.b_back));
		// ******************个人信息显示******************
		tv_tname = (TextView) findViewById(R.id.tv_teamName);// 队名
		tv_uname = (TextView) findViewById(R.id.tv_name);// 名字
		tv_tpoint = (TextView) findViewById(R.id.tv_tpoint);// 当前总成绩
		tv_rpoint = (TextView) findViewById(R.id.tv_rpoint);// 当前轮积分
		tv_zhcs = (TextView) findViewById(R.id.tv_zhcs);//综合成绩
		tv_tzhcs = (TextView) findViewById(R.id.tv_tzhcs);//上赛季综合成绩
		tv_money = (TextView) findViewById(R.id.tv_money);// 现金余额
		tv_bank = (TextView) findViewById(R.id.tv_bank);// 银行
		tv_totalrank = (TextView) findViewById(R.id.tv_totalrank);// 排名
		tv_teammoney = (TextView) findViewById(R.id.tv_teammoney);// 球队价值
		tv_roundrank = (TextView) findViewById(R.id.tv_roundrank);// 上轮排名
		// listView
		lv_friends = (ListView) findViewById(R.id.lv_friends);
		// 星级
		star_one = (ImageView) findViewById(R.id.star_one);
		star_two = (ImageView) findViewById(R.id.star_two);
		star_three = (ImageView) findViewById(R.id.star_three);
		star_four = (ImageView) findViewById(R.id.star_four);

		// 队徽
		iv_tlogo = (ImageView) findViewById(R.id.iv_tlogo);
		
		// 删除好友
		delete_friend = (ImageView) findViewById(R.id.btn_friend_delete);
		// 取消删除好友
		btn_del_cancel = (ImageView) findViewById(R.id.btn_del_cancel);
		// 邀请好友
		iv_yqhy = (ImageView) findViewById(R.id.btn_left);
		
		// 删除好友
		ListAdapter listAdapter = lv_friends.getAdapter();

		if (listAdapter == null) {
			delete_friend.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					lv_friends.setAdapter(new MyAdapterDel(con));
					toToast("您还没有关注的人");
				}
			});
		} else {
			delete_friend.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					lv_friends.setAdapter(new MyAdapterDel(con));
					delete_friend.setVisibility(View.GONE);
					btn_del_cancel.setVisibility(View.VISIBLE);
				}
			});
		}
		// Delete mode reuses friendsList through MyAdapterDel and swaps the toolbar icons;
		// btn_del_cancel below reverses both without reloading.
		delete_friend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 切换到删除模式
				lv_friends.setAdapter(new MyAdapterDel(con));
				delete_friend.setVisibility(View.GONE);
				btn_del_cancel.setVisibility(View.VISIBLE);
			}
		});
		btn_del_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 退出删除模式
				lv_friends.setAdapter(new MyAdapter(con));
				btn_del_cancel.setVisibility(View.GONE);
				delete_friend.setVisibility(View.VISIBLE);
			}
		});
	
		
		// These clicks are handled by this activity's own onClick.
		btn_back.setOnClickListener(this);
		iv_yqhy.setOnClickListener(this);
	}

	// 发送删除指定好友的请求
	public void reqDeleteFriend(final String fid) {
		// When offline, only a toast appears; no wait indicator is shown and no code reaches the
		// handler.
		if (mfu.isOnLine(act)) {
			showWait();
			new Thread() {
				@Override
				public void run() {
					try {

						String postUrl = con.getResources().getString(
								R.string.api_baseurl)
								+ "FriendDelete.php";
						// 发送请求时拼接上userid 和想要删除的好友userid
						String postStr = mfu.getBasePostStr() + "*"
								+ mfu.getUserid() + "*" + fid;

						// With base string B, user id 42 and fid 7, the body sent is B*42*7.
						String reqStr = mfu.getServerData(postUrl, postStr);
						System.out.println("++++++++++++++++++++" + postStr);
						System.out.println("打印postURL++++++++++" + postUrl);
						System.out.println("reqStr:" + reqStr);
						System.out.println(reqStr == null);
						// 如果返回的数据不为空时
						if (reqStr != null) {
							// 用JSONobject

							JSONObject jsonObj = new JSONObject(reqStr);
							// Only errorcode 0 triggers the reload, through code 6; errorcode 13
							// gets its own toast, and any other value is handled as a server
							// failure.
							int errorcode = jsonObj.getInt("errorcode");
							// 逻辑判断
							// errorcode ==0
							if (errorcode == 0) {
								// 1-删除成功
								mfu.sendMsg(handler, 6);

							} else if (errorcode == 13) {
								// 2-该用户不是你的好友
								mfu.sendMsg(handler, 13);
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

	// 获得关注好友列表
	// 向服务端发送请求来获得一个用户所关注的好友列表
	private void reqFriendsList() {
		if (mfu.isOnLine(act)) {
			showWait();
			new Thread() {
				@Override
				public void run() {
					try {

						String postUrl = con.getResources().getString(
								R.string.api_baseurl)
								+ "FriendList.php";
						String postStr = mfu.getBasePostStr() + "*"
								+ mfu.getUserid();
						System.out.println("请求关注postStr=====================================："
								+ postStr);
						String reqStr = mfu.getServerData(postUrl, postStr);
						System.out.println("关注reqStr=====================================："
								+ reqStr);
						// A null reply sends 404.
						if (reqStr != null) {

							JSONObject jsonObj = new JSONObject(reqStr);
							int errorcode = jsonObj.getInt("errorcode");
							System.out
									.println("关注===================================："
											+ errorcode);
							// Any nonzero errorcode is taken as "no friends" and sends 5, which
							// empties the list.
							if (errorcode == 0) {
								String data = jsonObj.getString("data");
								System.out
										.println("!!!!!!!!!!!!!!!!!!!=======data========!!!!!!!!!!!!!!!!!!!!!"
												+ data);
								JSONArray farr = new JSONArray(data);
								System.out
										.println("!!!!!!!!!!!!!!!!!!!=======farr========!!!!!!!!!!!!!!!!!!!!!"
												+ farr);
								// The rows are gathered here and handed over on the main thread with a
								// new adapter, so the shown list never changes under its adapter; a
								// failed request keeps the previous rows (message 5 empties them).
								final ArrayList<Map<String, String>> got = new ArrayList<Map<String, String>>();
								// Each element must carry id, fid, fname and point. A missing key
								// throws, the partly built list is dropped and 404 is sent, so the
								// previous rows stay.
								for (int i = 0; i < farr.length(); i++) {
									Map<String, String> map = new HashMap<String, String>();
									System.out
											.println("===========map===========" + map);
									// 拿到单个好友
									JSONObject fr = (JSONObject) farr.get(i);
									System.out
											.println("===========!!!----fr-----======" + fr);
									// 名次
									map.put("id", fr.getString("id"));
									System.out.println("!!!!!!!!!!!!!!!!!!!=="
											+ "fr.getString('id')="
											+ "!!!!!!!!!!!!!!!!!!!!!"
											+ fr.getString("id"));
									// id
									map.put("fid", fr.getString("fid"));
									System.out.println("!!!!!!!!!!!!!!!!!!!="
											+ "fr.getString('fid')="
											+ "!!!!!!!!!!!!!!!!!!!!!"
											+ fr.getString("fid"));
									// 姓名
									map.put("fname", fr.getString("fname"));
									System.out.println("!!!!!!!!!!!!!!!!!!!="
											+ "fr.getString('fname')="
											+ "!!!!!!!!!!!!!!!!!!!!!"
											+ fr.getString("fname"));
									// 积分
									map.put("point", fr.getString("point"));
									System.out.println("!!!!!!!!!!!!!!!!!!!="
											+ "fr.getString('point')="
											+ "!!!!!!!!!!!!!!!!!!!!!"
											+ fr.getString("point"));
									got.add(map);

								}
								// This post is queued before code 0 on the same main-thread queue,
								// so friendsList already holds the new rows when case 0 sets its
								// adapter.
								handler.post(new Runnable() {
									public void run() {
										friendsList = got;
										lv_friends.setAdapter(new MyAdapter(con));
									}
								});
								mfu.sendMsg(handler, 0);
								// 5.用户没有关注的人
							} else {
								mfu.sendMsg(handler, 5);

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

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	// 待返回Intent时执行
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 把一个Bitmap转换为byte[] */
	private byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		// PNG is lossless, so the quality argument of 100 does not change the output.
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		// Recycling happens only after compress has written every byte into output, so the
		// returned array is complete.
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (result);
	}

	@Override
	public void onClick(View v) {
		// 返回按钮
		if (v.equals(btn_back)) {
			// finish() closes this screen without setting a result.
			finish();
		}
		
	}

	// 已关注好友条目
	class MyAdapter extends BaseAdapter {
		Context c;

		public MyAdapter(Context context) {
			c = context;

		}

		@Override
		public int getCount() {
			// The count and items come from the outer friendsList at each call, not from a copy,
			// so an empty list gives zero rows.
			return friendsList.size();
		}

		@Override
		public Object getItem(int position) {
			return friendsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are list positions, so the same friend can get a different id after a reload.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ScHolder holder;
			// A new row is inflated once and its sub-views are stored as its tag; a recycled row
			// reuses that holder. Both adapters inflate the same layout and store a ScHolder, so a
			// row from either adapter can be reused here.
			if (convertView == null) {
				holder = new ScHolder();
				convertView = LayoutInflater.from(c).inflate(
						R.layout.item_friends, null);
				holder.tv_friends_uname = (TextView) convertView
						.findViewById(R.id.tv_friends_itemtuname);
				holder.tv_friends_pm = (TextView) convertView
						.findViewById(R.id.tv_friends_itempm);
				holder.tv_friends_point = (TextView) convertView
						.findViewById(R.id.tv_friends_itempoint);
				holder.layout_friends_body = (LinearLayout) convertView
						.findViewById(R.id.layout_friends_body);
				holder.iv_jx_bg = (ImageView) convertView
						.findViewById(R.id.iv_jx_bg);
				// 删除按钮
				holder.btn_delete_icon = (ImageButton) convertView
						.findViewById(R.id.ib_delete_icon);

				convertView.setTag(holder);
			} else {
				holder = (ScHolder) convertView.getTag();
			}
			final Map<String, String> map = friendsList.get(position);

			if (map != null) {
				holder.tv_friends_uname.setText(map.get("fname"));
				holder.tv_friends_pm.setText(map.get("id"));
				holder.tv_friends_point.setText(map.get("point"));

				// Visibility is set on every bind because a recycled row may come from delete mode
				// with the icon showing.
				holder.btn_delete_icon.setVisibility(View.GONE);

				// Positions 0, 1 and 2 show iv_jx_bg, and it is hidden from 3 on. Both branches
				// are needed so a recycled top row does not keep it.
				if (position > 2) {
					holder.iv_jx_bg.setVisibility(View.GONE);
				} else {
					holder.iv_jx_bg.setVisibility(View.VISIBLE);
				}
				// 点击进入该好友球队
				holder.layout_friends_body
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// FriendTeamSee receives the friend's fid as userid and fname as
								// name; eventid, desc, kind and from come from this activity's
								// fields, and type is the fixed 10086.
								Bundle b = new Bundle();
								b.putString("eventid", eventid);
								b.putString("name", map.get("fname"));
								b.putString("jl", desc);
								b.putInt("kind", kind);
								b.putString("userid", map.get("fid"));
								b.putInt("from", from);
								b.putInt("type", 10086);
								Intent intent = new Intent(FriendsList.this,
										FriendTeamSee.class);
								intent.putExtras(b);

								startActivity(intent);

							}
						});
			}
			return convertView;
		}
	}

	// 删除模式下的好友条目
	class MyAdapterDel extends BaseAdapter {
		Context c;

		public MyAdapterDel(Context context) {
			c = context;

		}

		@Override
		public int getCount() {
			// Rows are bound as in MyAdapter, except that the delete icon is shown and wired to a
			// confirm dialog.
			return friendsList.size();
		}

		@Override
		public Object getItem(int position) {
			return friendsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ScHolder holder;
			if (convertView == null) {
				holder = new ScHolder();
				convertView = LayoutInflater.from(c).inflate(
						R.layout.item_friends, null);
				holder.tv_friends_uname = (TextView) convertView
						.findViewById(R.id.tv_friends_itemtuname);
				holder.tv_friends_pm = (TextView) convertView
						.findViewById(R.id.tv_friends_itempm);
				holder.tv_friends_point = (TextView) convertView
						.findViewById(R.id.tv_friends_itempoint);
				holder.layout_friends_body = (LinearLayout) convertView
						.findViewById(R.id.layout_friends_body);
				holder.iv_jx_bg = (ImageView) convertView
						.findViewById(R.id.iv_jx_bg);
				// 删除按钮
				holder.btn_delete_icon = (ImageButton) convertView
						.findViewById(R.id.ib_delete_icon);

				convertView.setTag(holder);
			} else {
				holder = (ScHolder) convertView.getTag();
			}
			final Map<String, String> map = friendsList.get(position);

			if (map != null) {
				holder.tv_friends_pm.setText(map.get("id"));
				holder.tv_friends_uname.setText(map.get("fname"));
				holder.tv_friends_point.setText(map.get("point"));

				holder.btn_delete_icon.setVisibility(View.VISIBLE);
				if (position > 2) {
					holder.iv_jx_bg.setVisibility(View.GONE);
				} else {
					holder.iv_jx_bg.setVisibility(View.VISIBLE);
				}
				// 删除按钮弹出确认框
				holder.btn_delete_icon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener is rebuilt on every bind with that bind's map, so on a
						// recycled row the icon always names and passes the fid of the friend the
						// row currently shows.
						MyDialog dialog = new MyDialog(FriendsList.this,
								"你确定要删除好友" + map.get("fname") + "吗？");
						// 这才是真正显示对话框的方法
						dialog.showDialog(map.get("fid"));
					}
				});
				// 点击进入该好友球队
				holder.layout_friends_body
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Bundle b = new Bundle();
								b.putString("eventid", eventid);
								b.putString("name", map.get("fname"));
								b.putString("jl", desc);
								b.putInt("kind", kind);
								b.putString("userid", map.get("fid"));
								b.putInt("from", from);
								b.putInt("type", 10086);
								Intent intent = new Intent(FriendsList.this,
										FriendTeamSee.class);
								intent.putExtras(b);

								startActivity(intent);

							}
						});
			}
			return convertView;
		}
	}

	/**
	 * Holds a row's sub-views so that getView finds them once per inflated row and not again on
	 * each bind.
	 */
	class ScHolder {
		public TextView tv_tname;
		// 好友名称
		public TextView tv_friends_uname;
		// 删除按钮
		public ImageButton btn_delete_icon;

		// 好友排名
		public TextView tv_friends_pm;

		// 好友积分
		public TextView tv_friends_point;
		public ImageView iv_del;
		// 条目主体
		public LinearLayout layout_friends_body;
		public ImageView iv_jx_bg;
	}

}
