/*
 * Android screen that shows the user's team figures and the open events, split into four groups by
 * event kind. onCreate builds the views and the handler, then starts two worker threads: one reads
 * UserTeam.php into the user fields, and the other reads EventList.php into four lists by kind.
 * Each posts message 0, and the handler rebuilds every group and refreshes the texts on the main
 * thread. Tapping a kind-2 event's first button opens a confirm dialog. Confirming checks
 * BoardList.php for a ticket, then either refuses or calls BuyTicket.php. The static handler is
 * shared by every worker thread and dialog callback.
 */
package com.talvovia.ftx;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvovia.ftx.popwindowing.JlDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/********************************赛事******************************/
public class EventList extends BaseAct implements OnClickListener {

	// ===============部件变量======================
	private ImageView star_one;// 星1
	private ImageView star_two;// 星2
	private ImageView star_three;// 星3
	private ImageView star_four;// 星4
	private ImageView iv_tlogo;// 队logo
	private TextView tv_tname;// 队名称
	private TextView tv_uname;// 用户名称
	private TextView tv_tpoint;// 总积分
	private TextView tv_rpoint;// 本轮积分
	private TextView tv_money;// 本轮K币
	private TextView tv_bank;// 银行资产
	private TextView tv_zhcs;// 总转会次数
	private TextView tv_tzhcs;// 本轮转会次数
	private TextView tv_totalrank;// 总排名
	private TextView tv_teammoney;// 分队c币
	private TextView tv_roundrank;// 本次排名
	private LinearLayout layout_hj;// kind 2 赛事布局
	private LinearLayout layout_pt;// kind 1 赛事布局
	private LinearLayout layout_gr;// kind 3 赛事布局
	private LinearLayout layout_zzs;// 其他赛事布局
	private ImageView btn_back;// 返回
	private ImageView btn_cj;// 创建
	private ImageView btn_cy;// 申请
	
	/**
	 * Static, and reassigned on each initHandler call, so worker threads and dialog callbacks post
	 * to the handler of the most recently created instance.
	 */
	public static Handler handler;
	private Thread threadOne;
	
	/**
	 * Reassigned at the start of each addEvent call to the list of the group being built; it only
	 * holds meaning during that call.
	 */
	private ArrayList<Map<String, String>> list;

	// =============用户信息===================
	private String teamname = "";// 队名称
	private String username = "";// 用户名称
	private int tlogoid = 1;// 队logo
	private int tpoint = 0;// 总积分
	private int rpoint = 0;// 本轮积分
	private int money = 0;// 本轮k币
	private float bank = 0;// 银行资产
	private int zhcs = 0;// 总转会次数
	private int tzhcs = 0;// 本轮转会次数
	private int rrank = 0;// 本轮排名
	private int trank = 0;// 总排名
	private int tmoney = 0;// 分队c币
	private String stime = "";// 赛事开始时间
	private String etime = "";// 赛事结束时间
	/**
	 * A string from the server; setTexts only reacts to "0" to "3", and any other value leaves the
	 * stars as the layout set them.
	 */
	private String userstars="";
	
	// ==========================================
	private ArrayList<Map<String, String>> hjList = new ArrayList<Map<String, String>>();// kind 2 赛事
	private ArrayList<Map<String, String>> ptList = new ArrayList<Map<String, String>>();// kind 1 赛事
	private ArrayList<Map<String, String>> grList = new ArrayList<Map<String, String>>();// kind 3 赛事
	private ArrayList<Map<String, String>> zzsList = new ArrayList<Map<String, String>>();// 其他赛事
	/**
	 * Set when a kind-2 register button is tapped and read later by reqBoadrList to build its
	 * request.
	 */
	private String eventid;
	/**
	 * Written by reqBoadrList from the reply; in the 10087 branch "0" allows buying, and any other
	 * value counts as already registered.
	 */
	private String ticket;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first so the handler's view updates find their widgets, and
		// initHandler must run before the requests because their threads post to the static
		// handler.
		initView();
		initHandler();
		// 获取分队信息
		userTeam();
		// 联赛列表
		reqEventList();
	}

	private void reqBaoMing() {
		// Type 1 is the only dialog type whose yes button posts 10086, which starts the ticket
		// check.
		showMyDialog("报名需要100K！", 1);
	}

	/** 获取用户信息、积分信息*/
	private void userTeam() {
		// When offline, only a toast is shown and no wait indicator or message is produced.
		if (mfu.isOnLine(act)) {
			showWait();
			new Thread() {
				public void run() {
					try {
						String postUrl = con.getResources().getString(
								R.string.api_baseurl)
								+ "UserTeam.php";
						// The request body is the base string, "*", and the user id.
						String postStr = mfu.getBasePostStr() + "*"
								+ mfu.getUserid();
						String reqStr = mfu.getServerData(postUrl, postStr);
						if (reqStr != null) {
							JSONObject jsonObj = new JSONObject(reqStr);
							// A reply without errorcode throws here, lands in the catch and posts
							// 404.
							int errorcode = jsonObj.getInt("errorcode");
							
							if (errorcode == 0) {
								String data = jsonObj.getString("data");
								Log.i("个人信息====", data);
								JSONObject jso = new JSONObject(data);
								// These fields are written on the worker thread and read by
								// setTexts on the main thread after message 0 arrives.
								tlogoid=jso.getInt("logoid");
								teamname=jso.getString("teamname");
								username=jso.getString("username");
								rpoint = jso.getInt("roundpoint");// 本轮积分
								tpoint=jso.getInt("totalpoint");
								money = jso.getInt("money");// 本轮k币
								// Bank comes as a string; a non-numeric value throws
								// NumberFormatException, posting 404 while the fields assigned
								// above keep their new values.
								bank=Float.valueOf(jso.getString("bank"));
								tmoney=jso.getInt("teammoney");
								zhcs = jso.getInt("zhcs");// 总转会次数
								tzhcs = jso.getInt("tzhcs");// 本轮转会次数
								userstars=jso.getString("stars");
								stime=jso.getString("stime");
								etime=jso.getString("etime");
								Log.i("stime", stime);
								Log.i("etime", etime);
								// Keeps the first 16 characters, so a "yyyy-MM-dd HH:mm:ss" value
								// loses ":ss". A shorter string throws, so the ranks are not read
								// and 404 is posted.
								stime=stime.substring(0, 16);
								etime=etime.substring(0, 16);
								Log.i("stime", stime);
								Log.i("etime", etime);
								// Read after the trim, so if either time is too short the ranks
								// keep their old values even though the earlier fields were
								// already updated.
								rrank = jso.getInt("roundrank");// 本轮排名
								trank=jso.getInt("totalrank");
								mfu.sendMsg(handler, 0);
							}else if(errorcode==7){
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
				}
			}.start();
		} else {
			toToast("请检查您的网络");
		}
	}

	private void alertJl(String eventid) {
		// Opens JlDialog for the given event id, with "0" as the last argument.
		new JlDialog().showDialog(this, mfi, mfu, sw, sh, eventid,"0");
	}

	// =================动态添加联赛=======================
	private void addEvent(final int kind) {
		LinearLayout layout;
		list=null;
			// Kinds 1 to 3 pick their own layout and list; any other value, including the 4 the
			// handler passes, uses the zzs group.
			if (kind == 1) {
				layout = layout_pt;
				list=ptList;
			} else if (kind == 2) {
				layout = layout_hj;
				list=hjList;
			} else if (kind == 3) {
				layout = layout_gr;
				list=grList;
			} else {
				layout = layout_zzs;
				list=zzsList;
			}
			// Both requests post message 0, so this method runs more than once; clearing first
			// rebuilds the group instead of adding duplicate rows.
			layout.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(this);
			for (int i = 0; i < list.size(); i++) {
				// Final so the row's click listeners keep the map of this row after the loop moves
				// on.
				final Map<String, String> map = list.get(i);
				View v = inflater.inflate(R.layout.item_events, null);
				RelativeLayout layout_itemmain = (RelativeLayout) v
						.findViewById(R.id.layout_eventitem);
				LinearLayout layout_itemhj = (LinearLayout) v
						.findViewById(R.id.layout_itemhj);
				LinearLayout layout_itempt = (LinearLayout) v
						.findViewById(R.id.layout_itempt);
				LinearLayout layout_itemqt = (LinearLayout) v
						.findViewById(R.id.layout_itemqt);
				ImageView iv_logo = (ImageView) v
						.findViewById(R.id.iv_eventlogo);
				ImageView iv_btn = (ImageView) v.findViewById(R.id.iv_eventbtn);
				ImageView iv_btn2 = (ImageView) v.findViewById(R.id.iv_eventbtn2);
				ImageView iv_jt = (ImageView) v.findViewById(R.id.iv_eventjt);
				mfi.addImg(iv_jt, mfi.getScaleSize(13, 640, sw),
						mfi.getScaleSize(25, 1136, sh));
				// Kind 1 rows use the pt section and show only the first button.
				if (kind == 1) {
					layout_itempt.setVisibility(View.VISIBLE);
					layout_itemhj.setVisibility(View.GONE);
					layout_itemqt.setVisibility(View.GONE);
					iv_btn2.setVisibility(View.GONE);
					mfi.addImg(iv_logo, mfi.getScaleSize(70, 640, sw),
							mfi.getScaleSize(105, 1136, sh));
					iv_logo.setImageDrawable(con.getResources().getDrawable(
							R.drawable.event_pt));
					mfi.addImg(iv_btn, mfi.getScaleSize(115, 640, sw),
							mfi.getScaleSize(60, 1136, sh));
					iv_btn.setImageDrawable(con.getResources().getDrawable(
							R.drawable.btn_ckjl));
					TextView tv_itemname = (TextView) v
							.findViewById(R.id.tv_pt_itemname);
					tv_itemname.setText(map.get("name"));
				}else if (kind == 2) {
					// Kind 2 rows show both buttons; the first registers and the second opens
					// JlDialog for this event.
					layout_itemhj.setVisibility(View.VISIBLE);
					layout_itempt.setVisibility(View.GONE);
					layout_itemqt.setVisibility(View.GONE);
					iv_btn2.setVisibility(View.VISIBLE);
					mfi.addImg(iv_logo, mfi.getScaleSize(70, 640, sw),
							mfi.getScaleSize(105, 1136, sh));
					iv_logo.setImageDrawable(con.getResources().getDrawable(
							R.drawable.event_hj));
					mfi.addImg(iv_btn, mfi.getScaleSize(115, 640, sw),
							mfi.getScaleSize(60, 1136, sh));
					iv_btn.setImageDrawable(con.getResources().getDrawable(
							R.drawable.btn_bm));
					mfi.addImg(iv_btn2, mfi.getScaleSize(115, 640, sw),
							mfi.getScaleSize(60, 1136, sh));
					iv_btn2.setImageDrawable(con.getResources().getDrawable(
							R.drawable.btn_ckjl));
					TextView tv_stime = (TextView) v
							.findViewById(R.id.tv_itemstime);
					// All kind-2 rows show the same stime and etime, whichever request wrote them
					// last, already trimmed to 16 characters.
					tv_stime.setText(stime);
					TextView tv_etime = (TextView) v
							.findViewById(R.id.tv_itemetime);
					tv_etime.setText(etime);
					iv_btn2.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							alertJl(map.get("eventid"));
						}
					});
				}  else if (kind == 3) {
					Log.i("个人联赛====", map.toString());
					layout_itemqt.setVisibility(View.VISIBLE);
					layout_itempt.setVisibility(View.GONE);
					layout_itemhj.setVisibility(View.GONE);
					iv_btn2.setVisibility(View.GONE);
					mfi.addImg(iv_logo, mfi.getScaleSize(70, 640, sw),
							mfi.getScaleSize(105, 1136, sh));
					String createuser=map.get("createuser");
					// The user id is turned into a string before comparing, so a user id of 42
					// matches a createuser of "42" and gets ic_create_me; any other creator gets
					// ic_create_other.
					if((mfu.getUserid() + "").equals(createuser)){
						iv_logo.setImageDrawable(con.getResources().getDrawable(
								R.drawable.ic_create_me));
					}else{
						iv_logo.setImageDrawable(con.getResources().getDrawable(
								R.drawable.ic_create_other));
					}
					mfi.addImg(iv_btn, mfi.getScaleSize(115, 640, sw),
							mfi.getScaleSize(60, 1136, sh));
					iv_btn.setImageDrawable(con.getResources().getDrawable(
							R.drawable.btn_ck));
					TextView tv_name = (TextView) v
							.findViewById(R.id.tv_itemname);
					tv_name.setText(map.get("name"));
					TextView tv_id = (TextView) v.findViewById(R.id.tv_itemnum);
					tv_id.setText(map.get("eventid"));
				} else {
					layout_itemqt.setVisibility(View.VISIBLE);
					layout_itempt.setVisibility(View.GONE);
					layout_itemhj.setVisibility(View.GONE);
					iv_btn2.setVisibility(View.GONE);
					mfi.addImg(iv_logo, mfi.getScaleSize(70, 640, sw),
							mfi.getScaleSize(105, 1136, sh));
					iv_logo.setImageDrawable(con.getResources().getDrawable(
							R.drawable.event_qt));
					mfi.addImg(iv_btn, mfi.getScaleSize(115, 640, sw),
							mfi.getScaleSize(60, 1136, sh));
					iv_btn.setImageDrawable(con.getResources().getDrawable(
							R.drawable.btn_ckjl));
					TextView tv_name = (TextView) v
							.findViewById(R.id.tv_itemname);
					tv_name.setText(map.get("name"));
					TextView tv_id = (TextView) v.findViewById(R.id.tv_itemnum);
					tv_id.setText(map.get("eventid"));
				}
				// Kinds 1 and 4 open JlDialog, kind 2 stores the event id and asks for
				// confirmation, and kind 3 opens EventItem with the row's details.
				iv_btn.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if ((kind == 1)||(kind==4)) {
							alertJl(map.get("eventid"));
						} else if (kind == 2) {
							eventid = map.get("eventid");
							reqBaoMing();
						} else {
							Bundle b = new Bundle();
							b.putString("eventid", map.get("eventid"));
							b.putString("name", map.get("name"));
							String jl = map.get("desc");
							// reqEventList puts desc into every map, so jl is not null here; an
							// empty desc is swapped for the fixed placeholder text.
							if (jl.equals("")) {
								jl = "创建者什么都奖励都没有留下";
							}
							b.putString("jl", jl);
							b.putInt("kind", kind);
							mfu.intentPage(EventItem.class, b, act);
						}
					}
				});
				// Tapping anywhere on a row opens BoardList with from set to 1 and both kind and
				// type set to the group number.
				layout_itemmain.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Bundle b = new Bundle();
						b.putString("eventid", map.get("eventid"));
						b.putString("name", map.get("name"));
						String jl=map.get("desc");
						if(jl.equals("")){
							jl="创建者什么都奖励都没有留下";
						}
						b.putString("jl", jl);
						b.putInt("kind", kind);
						b.putInt("from", 1);
						b.putInt("type", kind);
						mfu.intentPage(BoardList.class, b, act);
					}
				});
				// Rows are appended in the order the list holds them, which is the order of the
				// server's events array.
				layout.addView(v);
			}
	}

	private void initHandler() {
		// Created without a looper argument inside onCreate, so it is bound to the main thread and
		// handleMessage may touch views.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Each request calls showWait once, and every message it posts hides the wait
				// indicator first.
				cleanWait();
				switch (msg.what) {
				// Message 0 rebuilds all four groups, then writes the user figures into the
				// header.
				case 0:
					addEvent(1);
					addEvent(2);
					addEvent(3);
					addEvent(4);
					setTexts();
					break;
				case 1:
					toToast("暂无赛事数据");
					break;
				case 2:
					Toast.makeText(con, "您的帐号已被封停", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(con, "本赛季已全部结算", Toast.LENGTH_SHORT).show();
					break;
				case 4:
					Toast.makeText(con, "您已参与本轮，请勿重复申请", Toast.LENGTH_SHORT).show();
					break;
				case 5:
					Toast.makeText(con, "财富值不足，您可以参加活动获取个人财富", Toast.LENGTH_SHORT).show();
					break;
				case 6:
					// Success deducts the 100K fee from ArrList.money and shows the new amount.
					ArrList.money = ArrList.money - 100;
					tv_money.setText(ArrList.money + "K");
					Toast.makeText(con, "您已成功参与本轮", Toast.LENGTH_SHORT).show();
					break;
				case 7:
					toToast("非转会期不能报名参与");
					break;
				case 404:
					toToast("服务器繁忙，请稍后重试");
					break;
				case 10086:
					// Posted by the yes button of the type 1 dialog; it looks up whether the user
					// already holds a ticket for eventid.
					reqBoadrList();//查看是否报名
					break;
				case 10087:
					// "0".equals stays false when ticket is null. With ticket "0" and money under
					// 100, a type 0 dialog whose yes only dismisses is shown; otherwise baoming
					// starts the purchase.
					if ("0".equals(ticket)) {
						if (money < 100) {
							showMyDialog("财富值不足，您可以参加活动获取个人财富", 0);
						} else {
							baoming();
						}
					} else {
						// Type 3 has no follow-up, so either button only closes the dialog.
						showMyDialog("您已报名", 3);
					}
					break;
				default:
					break;
				}
			}
		};
	}

	/** 显示用户信息 */
	private void setTexts() {
		// 按钮文字调整
		try {
			// The current time is formatted and parsed back with the same pattern, so both sides
			// compare at whole-second precision.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String nowTime = df.format(new Date());
			Calendar c1 = Calendar.getInstance();
			Calendar c2 = Calendar.getInstance();
			// If ArrList.etime does not match the pattern, parse throws and the labels stay
			// unchanged, while the rest of setTexts still runs.
			c1.setTime(df.parse(ArrList.etime));
			c2.setTime(df.parse(nowTime));
			int result = c1.compareTo(c2);
			// compareTo is 0 or more when the end time is now or later, and only then are the two
			// labels switched.
			if (result >= 0) {
				TextView tv_while_b = (TextView) findViewById(R.id.tv_while_b);
				TextView tv_while_start = (TextView) findViewById(R.id.tv_while_start);
				tv_while_b.setText("上轮积分");
				tv_while_start.setText("上轮排行");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 预设值
		if(teamname.equals("")){
			tv_tname.setText("尚未创建球队");
		}else{
			tv_tname.setText(teamname);
		}
		
		tv_uname.setText(username);
		tv_tpoint.setText(tpoint+"");
		tv_rpoint.setText(rpoint+"");
		tv_money.setText(money+"K");
		// The bank text comes from ArrList.bank, as in initView.
		tv_bank.setText(mfu.getOneFloat(ArrList.bank)+"M");
		tv_zhcs.setText(zhcs+"");
		tv_totalrank.setText(trank+"");
		tv_roundrank.setText(rrank+"");// 本次排名
		// "0" shows only star_four; "1" shows star_two; "2" shows star_one and star_three; "3"
		// shows the first three. star_four is changed only in the "0" case.
		if(userstars.equals("0")){
			star_one.setVisibility(View.GONE);
			star_two.setVisibility(View.GONE);
			star_three.setVisibility(View.GONE);
			star_four.setVisibility(View.VISIBLE);
		}
		if(userstars.equals("1")){
			star_one.setVisibility(View.GONE);
			star_two.setVisibility(View.VISIBLE);
			star_three.setVisibility(View.GONE);
		}
		if(userstars.equals("2")){
			star_one.setVisibility(View.VISIBLE);
			star_two.setVisibility(View.GONE);
			star_three.setVisibility(View.VISIBLE);
		}
		if(userstars.equals("3")){
			star_one.setVisibility(View.VISIBLE);
			star_two.setVisibility(View.VISIBLE);
			star_three.setVisibility(View.VISIBLE);
		}
		// Ids 1 to 20 map to team_logo1 to team_logo20; any other id keeps the image that is
		// already shown.
		if(tlogoid==1){
			iv_tlogo.setImageResource(R.drawable.team_logo1);
		}
		if(tlogoid==2){
			iv_tlogo.setImageResource(R.drawable.team_logo2);
		}
		if(tlogoid==3){
			iv_tlogo.setImageResource(R.drawable.team_logo3);
		}
		if(tlogoid==4){
			iv_tlogo.setImageResource(R.drawable.team_logo4);
		}
		if(tlogoid==5){
			iv_tlogo.setImageResource(R.drawable.team_logo5);
		}
		if(tlogoid==6){
			iv_tlogo.setImageResource(R.drawable.team_logo6);
		}
		if(tlogoid==7){
			iv_tlogo.setImageResource(R.drawable.team_logo7);
		}
		if(tlogoid==8){
			iv_tlogo.setImageResource(R.drawable.team_logo8);
		}
		if(tlogoid==9){
			iv_tlogo.setImageResource(R.drawable.team_logo9);
		}
		if(tlogoid==10){
			iv_tlogo.setImageResource(R.drawable.team_logo10);
		}
		if(tlogoid==11){
			iv_tlogo.setImageResource(R.drawable.team_logo11);
		}
		if(tlogoid==12){
			iv_tlogo.setImageResource(R.drawable.team_logo12);
		}
		if(tlogoid==13){
			iv_tlogo.setImageResource(R.drawable.team_logo13);
		}
		if(tlogoid==14){
			iv_tlogo.setImageResource(R.drawable.team_logo14);
		}
		if(tlogoid==15){
			iv_tlogo.setImageResource(R.drawable.team_logo15);
		}
		if(tlogoid==16){
			iv_tlogo.setImageResource(R.drawable.team_logo16);
		}
		if(tlogoid==17){
			iv_tlogo.setImageResource(R.drawable.team_logo17);
		}
		if(tlogoid==18){
			iv_tlogo.setImageResource(R.drawable.team_logo18);
		}
		if(tlogoid==19){
			iv_tlogo.setImageResource(R.drawable.team_logo19);
		}
		if(tlogoid==20){
			iv_tlogo.setImageResource(R.drawable.team_logo20);
		}
	}

	/** 获得：赛事列表 */
	private void reqEventList() {
		if (mfu.isOnLine(act)) {
			showWait();
			threadOne = new Thread() {
				public void run() {
					try {
						String postUrl = con.getResources().getString(
								R.string.api_baseurl)
								+ "EventList.php";
						// The body is the base string, the user id, and a trailing "*1".
						String postStr = mfu.getBasePostStr() + "*"
								+ mfu.getUserid()+ "*" + 1;
						String reqStr = mfu.getServerData(postUrl, postStr);
						if (reqStr != null) {
							 JSONObject jsonObj = new JSONObject(reqStr);
							 int errorcode = jsonObj.getInt("errorcode");
							// Errorcode 100 means no events and posts 1.
							if (errorcode == 100) {
								mfu.sendMsg(handler, 1);
							} else if (errorcode == 0) {
								 String data = jsonObj.getString("data");
								 JSONObject eventsObj=new JSONObject(data);
								 stime=eventsObj.getString("stime");
								 etime=eventsObj.getString("etime");
								 Log.i("stime", stime);
									Log.i("etime", etime);
									// Trimmed to 16 characters as in userTeam, overwriting the
									// times that userTeam may have set.
									stime=stime.substring(0, 16);
									etime=etime.substring(0, 16);
									Log.i("stime", stime);
									Log.i("etime", etime);
								 String events=eventsObj.getString("events");
								 JSONArray arr = new JSONArray(events);
								// All four lists are cleared before filling, so a repeated call
								// replaces the old events instead of adding to them.
								ptList.clear();
								hjList.clear();
								grList.clear();
								zzsList.clear();
								for (int i = 0; i < arr.length(); i++) {
									Map<String, String> map = new HashMap<String, String>();
									JSONObject zu = (JSONObject) arr.get(i);
									Log.i("联赛信息====", zu.toString());
									String status = zu.getString("status");
									// Only events with status "1" are kept; the others are dropped
									// without a message.
									if (status.equals("1")) {
										// kind is read as an int to pick the list and as a string
										// for the map; kinds other than 1 to 3 go into zzsList.
										int kind = zu.getInt("kind");
										map.put("eventid", zu.getString("eventid"));
										map.put("kind", zu.getString("kind"));
										map.put("name", zu.getString("name"));
										map.put("status", status);
										map.put("maxusers", zu.getString("maxusers"));
										map.put("desc", zu.getString("desc"));
										if (kind == 1) {
											ptList.add(map);
										}  else if (kind == 2) {
											hjList.add(map);
										} else if (kind == 3) {
											// Only kind-3 maps get createuser, which addEvent uses
											// to choose the creator icon.
											map.put("createuser", zu.getString("createuser"));
											grList.add(map);
										}  else {
											zzsList.add(map);
										}
									}
								}
								// Posted even when no event qualifies, in which case the handler
								// clears all four groups and leaves them empty.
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
			};
			threadOne.start();
		} else {
			Toast.makeText(con, "请检查您的网络连接", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		// Back closes the screen; the create button starts EventCreate directly, and the apply
		// button opens EventApply through mfu.intentPage with no bundle.
		if (v.equals(btn_back)) {
			finish();
		}
		if (v.equals(btn_cj)) {
			startActivity(new Intent(this,EventCreate.class));
		}
		if (v.equals(btn_cy)) {
			mfu.intentPage(EventApply.class, null, act);
		}
	}

	private void initView() {
		/** 基本UI */
		setContentView(R.layout.act_event_list);
		btn_back = (ImageView) findViewById(R.id.iv_back);
		mfi.addImg(btn_back, mfi.getScaleSize(101, 640, sw),
				mfi.getScaleSize(61, 1136, sh));
		btn_back.setImageDrawable(getResources().getDrawable(R.drawable.b_back));
		TextView tv_tit = (TextView) findViewById(R.id.tv_tit);
		tv_tit.setText("赛事");
		tv_tname = (TextView) findViewById(R.id.tv_teamName);
		tv_uname = (TextView) findViewById(R.id.tv_name);
		tv_tpoint = (TextView) findViewById(R.id.tv_tpoint);
		tv_rpoint = (TextView) findViewById(R.id.tv_rpoint);
		tv_zhcs = (TextView) findViewById(R.id.tv_zhcs);
		tv_tzhcs = (TextView) findViewById(R.id.tv_tzhcs);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_bank = (TextView) findViewById(R.id.tv_bank);
		tv_totalrank = (TextView) findViewById(R.id.tv_totalrank);
		tv_teammoney = (TextView) findViewById(R.id.tv_teammoney);
		tv_roundrank = (TextView) findViewById(R.id.tv_roundrank);
		star_one = (ImageView) findViewById(R.id.star_one);
		star_two = (ImageView) findViewById(R.id.star_two);
		star_three = (ImageView) findViewById(R.id.star_three);
		star_four = (ImageView) findViewById(R.id.star_four);
		iv_tlogo = (ImageView) findViewById(R.id.iv_tlogo);
		// The header is pre-filled from ArrList's static values so it shows figures before
		// userTeam replies.
		tv_tname.setText(ArrList.teamname);
		tv_uname.setText(ArrList.username);
		tv_tpoint.setText(ArrList.tpoint+"");
		tv_rpoint.setText(ArrList.rpoint+"");
		tv_money.setText(ArrList.money+"K");
		tv_bank.setText(mfu.getOneFloat(ArrList.bank)+"M");
		tv_totalrank.setText(ArrList.totalrank+"");
		tv_roundrank.setText(ArrList.roundrank+"");// 本次排名
		tv_teammoney.setText(ArrList.teammoney+"M");
		tv_zhcs.setText(ArrList.zhcs+"");
		
		layout_hj = (LinearLayout) findViewById(R.id.layout_hj);
		layout_pt = (LinearLayout) findViewById(R.id.layout_pt);
		layout_gr = (LinearLayout) findViewById(R.id.layout_gr);
		layout_zzs = (LinearLayout) findViewById(R.id.layout_zzs);
		
		btn_cj = (ImageView) findViewById(R.id.btn_left);
		mfi.addImg(btn_cj, mfi.getScaleSize(228, 640, sw),
				mfi.getScaleSize(66, 1136, sh));
		btn_cj.setImageDrawable(getResources().getDrawable(R.drawable.btn_cj));
		btn_cy = (ImageView) findViewById(R.id.btn_right);
		mfi.addImg(btn_cy, mfi.getScaleSize(228, 640, sw),
				mfi.getScaleSize(66, 1136, sh));
		btn_cy.setImageDrawable(getResources().getDrawable(R.drawable.btn_sq));
		
		// The width of the bottom image is the screen width less 50dp and the widths of the two
		// 228-unit buttons.
		int sbot_w = sw - mfu.dip2px(con, 50.0F) - mfi.getScaleSize(228, 640, sw)
				* 2;
		ImageView s_bot = (ImageView) findViewById(R.id.iv_sbot);
		mfi.addImg(s_bot, sbot_w, mfi.getScaleSize(48, 1136, sh));

		// All three buttons share the activity's onClick, which tells them apart by identity.
		btn_back.setOnClickListener(this);
		btn_cj.setOnClickListener(this);
		btn_cy.setOnClickListener(this);
	}

	private void showMyDialog(String content, final int type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// setContentView comes after show() so the custom layout replaces the content the dialog
		// installs when it is first shown.
		final AlertDialog alert = builder.create();
		alert.setCancelable(true);
		alert.show();
		View v = LayoutInflater.from(this).inflate(
				R.layout.item_dialog_jiaru, null);
		TextView tv_content = (TextView) v.findViewById(R.id.tv_content);
		TextView tv_yes = (TextView) v.findViewById(R.id.tv_yes);
		TextView tv_no = (TextView) v.findViewById(R.id.tv_no);
		View v_line = v.findViewById(R.id.v_line);
		v_line.setVisibility(View.VISIBLE);
		tv_content.setText(content);

		tv_yes.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				alert.dismiss();
				// Only type 1 continues, with 10086; the other types just close the dialog.
				if (type == 1) {
					handler.sendEmptyMessage(10086);
				}
			}
		});

		tv_no.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				alert.dismiss();
			}
		});
		alert.setContentView(v);
	}

	/** 报名：赛事 */
	private void baoming() {
		showWait();
		new Thread() {
			public void run() {
				try {
					String postUrl = con.getResources().getString(
							R.string.api_baseurl)
							+ "BuyTicket.php";
					// The purchase body holds only the base string and the user id, with no event
					// id.
					String postStr = mfu.getBasePostStr() + "*" + mfu.getUserid();
					String reqStr = mfu.getServerData(postUrl, postStr);
					if (reqStr != null) {
						JSONObject jsonObj = new JSONObject(reqStr);
						int errorcode = jsonObj.getInt("errorcode");
						// Server codes map to handler messages: 7 to 2, 90 to 3, 91 to 4, 92 to 5,
						// 0 to 6 and 93 to 7; any other code, a null reply or an exception posts
						// 404.
						if (errorcode == 7) {
							mfu.sendMsg(handler, 2);
						} else if (errorcode == 90) {
							mfu.sendMsg(handler, 3);
						} else if (errorcode == 91) {
							mfu.sendMsg(handler, 4);
						} else if (errorcode == 92) {
							mfu.sendMsg(handler, 5);
						} else if (errorcode == 0) {
							mfu.sendMsg(handler, 6);
						} else if (errorcode == 93) {
							mfu.sendMsg(handler, 7);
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
	}

		/** 获得：积分榜*/
		private void reqBoadrList() {
			// Offline, only a toast is shown and 10087 is never reached.
			if (mfu.isOnLine(act)) {
				showWait();
				new Thread() {
					public void run() {
						try {
							// Waits half a second before sending the request.
							sleep(500);
							String postUrl = con.getResources()
									.getString(R.string.api_baseurl)
									+ "BoardList.php";
							// Fields sent in order: base string, eventid, 0, user id and 1.
							String postStr = mfu.getBasePostStr() + "*" + eventid+"*"+0+ "*"+mfu.getUserid()+"*"+1;
							String reqStr = mfu.getServerData(postUrl, postStr);
							this.interrupt();
							Log.i("积分榜******", reqStr);
							if (reqStr != null) {
								JSONObject jsonObj = new JSONObject(reqStr);
								int errorcode = jsonObj.getInt("errorcode");
								if (errorcode == 0) {
									String data = jsonObj.getString("data");
									JSONObject dataObj = new JSONObject(data);
									// Written on the worker thread and read in the 10087 branch
									// after the message is handled on the main thread.
									ticket = dataObj.getString("ticket");
									Log.i("是否报名*****", ticket);
									// Errorcode 0 posts 10087; other codes and a null reply post 404.
									handler.sendEmptyMessage(10087);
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

}
