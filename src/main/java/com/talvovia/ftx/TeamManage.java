/*
 * Shows the user's football team: the screen is first filled from saved preferences and ArrList
 * values, then two requests run side by side. The user-details callback fills the header fields
 * (points, money, bank, ranks, stars, logo and round times) and refreshes them through setText. A
 * worker thread loads the roster into ArrList.cplayers and signals the main-thread handler, which
 * rebuilds the pitch rows and the line-up list from that shared list. Tapping a player in either
 * view opens PlayerItem. Leaving by the back button or back key posts an OpenIdEvent that each
 * registered subscriber, this activity included, answers by finishing.
 */
package com.talvovia.ftx;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.talvovia.ftx.event.Event;
import com.talvovia.ftx.popwindowing.SharePop;
import com.talvovia.ftx.popwindowing.TimePop;
import com.talvovia.ftx.utils.CommonTools;
import com.talvovia.ftx.utils.HttpHelper;
import com.talvovia.ftx.utils.JsonHelpers;
import com.talvovia.ftx.utils.JsonUtil;
import com.talvovia.ftx.utils.SharedPreferencesUtils;
import com.ypy.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity whose fields hold the last parsed user-details response; the header values stay at
 * their defaults of zero or empty until that response arrives.
 */
public class TeamManage extends BaseAct implements View.OnClickListener{
	/**
	 * One event instance, reused for every post made on exit.
	 */
	Event.OpenIdEvent event = new Event.OpenIdEvent();
	private String teamname="";
	private String username="";
	/**
	 * setLogoImg maps 1 to 20 onto team_logo1 to team_logo20; any other value leaves the current
	 * image.
	 */
	private int tlogoid = 1;//队徽
	private int tpoint =0;//总积分
	private int rpoint = 0;//本轮积分
	private int money = 0;//比赛余额K
	private float bank = 0;//银行M
	private int zhcs = 0;//换人次数
	private int tzhcs  =0;//本轮换人
	private int rrank = 0;//上论排名
	private int trank = 0;//总排名
	private String tmoney="0";//球队身价
	private String stime = "";//赛季结束时间
	private String etime = "";//上轮结束时间
	private String ntime = "";//下轮结束时间
	/**
	 * setText compares this against "0" to "3"; any other text leaves the stars as laid out.
	 */
	private String userstars = "";//经理人任务等级
	
	/**
	 * Team-level isleader value from GetTeamInfo; "1" makes the handler warn that no captain is
	 * marked.
	 */
	private String duizhang;
	/**
	 * isleader from the user-details response; "1" makes the handler show the mark-captain dialog.
	 * It stays null until that response is parsed, and "1".equals(null) is false, so no dialog
	 * shows if the roster arrives first.
	 */
	private String isleader;
	
	private ImageView btn_back;
	private ImageView btn_time;//右侧按钮
	private ImageView btn_fx;//分享按钮
	private ImageView btn_zh;//转会按钮
	private ImageView btn_help;
	private TextView tv_tname;//球队名称
	private TextView tv_uname;//用户名称
	private TextView tv_tpoint;//总积分
	private TextView tv_rpoint;//上轮积分
	private TextView tv_zhcs;//换人次数
	private TextView tv_tzhcs;//总换人次数
	private TextView tv_money;
	private TextView tv_bank;
	private TextView tv_totalrank;//总排名
	private TextView tv_roundrank;//上轮排名
	private TextView tv_teammoney;
	
	private ImageView star_one;
	private ImageView star_two;
	private ImageView star_three;
	private ImageView star_four;
	
	private ImageView iv_tlogo;
	private LinearLayout layout_qf;
	private LinearLayout layout_qw;
	private LinearLayout layout_hw;
	private LinearLayout layout_mj;
	
	private LinearLayout layout_zr;
	
	/**
	 * Created in onCreate on the main thread, so handleMessage runs there; the roster thread
	 * reports through message codes instead of touching views itself.
	 */
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(this);
		initView();
		initHandler();
		EventBus.getDefault().register(this);
		// Uses the same star-joined post string as GetTeamInfo; the reply goes to callback.
		String postStr = mfu.getBasePostStr()+"*"+mfu.getUserid();
		HttpHelper.getInstance().getUserDatiles(postStr, callback);
		reqTeamInfo();
	}
	
	
	/**
	 * Any OpenIdEvent, including the one this screen posts on exit, closes it.
	 */
	public void onEvent(Event.OpenIdEvent event) {
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	private void initHandler(){
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// cleanWait runs for every code, so each message from the roster thread also ends
				// the wait indicator started in reqTeamInfo.
				cleanWait();
				switch (msg.what) {
				// 0 means the roster was parsed. Both player views are rebuilt from
				// ArrList.cplayers before setText refreshes the header, and the captain dialog
				// comes last.
				case 0:	
					if("1".equals(duizhang)){
						toToast("您尚未标记队长，请尽快标记");
					}
					addPlayersToQc();
					addPlayersToLine();
					setText();
					if("1".equals(isleader)){
						showBiao();
					}
					break;
				// 1 is sent for server errorcode 7 and shows the banned-account toast.
				case 1:
					toToast("您的帐号已被封停");
					break;
				// 404 covers any other errorcode, a null reply or an exception in the thread.
				case 404:
					toToast("服务器繁忙，请稍后重试");
					break;
				default:
					break;
				}
			};
		};
	}
	
	/**
	 * Plain prompt asking the user to mark a captain; its only button just dismisses it.
	 */
	private void showBiao(){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);   
		alertDialog.setTitle("请标记队长");  
		alertDialog.setPositiveButton("确定",new DialogInterface.OnClickListener() {  
		    @Override  
		    public void onClick(DialogInterface dialog, int which) {  
		    	dialog.dismiss();
		    }  
		});  
		alertDialog.create().show();
	}
	
	/**
	 * Loads the roster off the main thread. When offline, only a network toast shows and no wait
	 * indicator starts. When online, each outcome in the thread sends code 0, 1 or 404 to handler,
	 * which clears the indicator.
	 */
	private void reqTeamInfo(){
		if(mfu.isOnLine(act)){
			showWait();
			new Thread(){
				@Override
				public void run() {
					try {
						String postUrl = con.getResources().getString(R.string.api_baseurl) + "GetTeamInfo.php";
						String postStr = mfu.getBasePostStr() + "*" + mfu.getUserid();
						String reqStr = mfu.getServerData(postUrl, postStr);
						if(reqStr != null){
							JSONObject jsonObj = new JSONObject(reqStr);
							int errorcode = jsonObj.getInt("errorcode");
							// errorcode 7 maps to handler code 1 and leaves the roster list
							// untouched.
							if(errorcode == 7){
								mfu.sendMsg(handler, 1);
								return;
							}else if(errorcode == 0){
								String data = jsonObj.getString("data");
								JSONObject obj = new JSONObject(data);
								Log.i("球队******",data);
								// Team-level isleader, separate from each player's isleader read
								// in the loop below.
								duizhang = obj.getString("isleader");
								String players = obj.getString("players");
								JSONArray arr = new JSONArray(players);
								// Cleared first so the list holds only this response's players.
								// Every field is read with getString, so a missing key throws and
								// the catch sends 404, after the list may already have been partly
								// refilled.
								ArrList.cplayers.clear();
								for(int i=0;i<arr.length();i++){
									Map<String,String> map = new HashMap<String,String>();
									JSONObject zu = arr.getJSONObject(i);
									map.put("oldval", zu.getString("oldval"));
									map.put("playerid", zu.getString("playerid"));
									map.put("name", zu.getString("name"));
									map.put("pos", zu.getString("pos"));
									map.put("clubid", zu.getString("clubid"));
									map.put("clubname", zu.getString("clubname"));
									map.put("val", zu.getString("val"));
									// The server key point is stored under rpoint, the key both
									// row builders read.
									map.put("rpoint", zu.getString("point"));
									map.put("status", zu.getString("status"));
									map.put("isleader", zu.getString("isleader"));
									ArrList.cplayers.add(map);
								}
								mfu.sendMsg(handler, 0);
								return;
							}else{
								mfu.sendMsg(handler, 404);
							}
						}else{
							mfu.sendMsg(handler, 404);
						}
					} catch (Exception e) {
						mfu.sendMsg(handler, 404);
						e.printStackTrace();
					}
				};
			}.start();
		}else{
			toToast("请检查您的网络");
		}
	}
	
	
	
	
	/**
	 * Shows the rules dialog with a custom layout; its button dismisses it.
	 */
	private void alertGuiZe(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog alert = builder.create();
		alert.setCancelable(true);
		// show() runs before setContentView, so the custom view replaces the layout AlertDialog
		// installs when it is first shown.
		alert.show();
		View v = LayoutInflater.from(this).inflate(R.layout.alert_guize, null);
		RelativeLayout layout_mian = (RelativeLayout)v.findViewById(R.id.layout_main);
		ViewGroup.LayoutParams lp = layout_mian.getLayoutParams();
		// Sets the height on the existing params object of layout_main to two thirds of sh, using
		// integer math: 900 gives 600.
		lp.height = sh * 2/3;
		
		ImageView btn_iknow = (ImageView)v.findViewById(R.id.iv_iknow);
		mfi.addImg(btn_iknow, mfi.getScaleSize(400, 640, sw),mfi.getScaleSize(75, 1136, sh));
		btn_iknow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});
		
		alert.setContentView(v);
	}
	
	@Override
	public void onClick(View v) {
		if(v.equals(btn_back)){
			// The post also reaches this activity's own onEvent, which finishes it as well.
			EventBus.getDefault().post(event);
			finish();			
		}
		if(v.equals(btn_time)){
			// etime and ntime are empty strings until the user-details callback fills them.
			TimePop pop = new TimePop(this,etime,ntime);
			pop.showPop(v);
		}
		if(v.equals(btn_fx)){
			SharePop pop = new SharePop(this);
			// The link is api_baseurl plus ShareTeam.php, with the user id appended after the
			// asterisk; stime is passed to SharePop along with it.
			String url = con.getResources().getString(R.string.api_baseurl) + "ShareTeam.php?minfo=7000000002*" + mfu.getUserid();
			pop.showPop(v,stime,url);
		}
		if(v.equals(btn_zh)){
			mfu.intentPage(Zh.class, null, act);
		}
		if(v.equals(btn_help)){
			alertGuiZe();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			EventBus.getDefault().post(this.event);
			finish();
		}
		return false;
	}

	/**
	 * Copies the fields into the header views. It is called from initView while the fields still
	 * hold defaults, from handler code 0, and from the user-details callback.
	 */
	private void setText(){
		try {
			// The current time is formatted and parsed back with the same pattern, so both sides
			// compare to the whole second. If etime is equal to or later than now, the two labels
			// switch to last-round wording. An empty or unparsable etime throws; the catch logs
			// it, the labels keep their layout text, and the rest of the method still runs.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
			String nowTime = df.format(new Date());// new Date()为获取当前系统时间
			Calendar c1=Calendar.getInstance();
		    Calendar c2=Calendar.getInstance();
		    c1.setTime(df.parse(etime));
		    c2.setTime(df.parse(nowTime));
		    int result=c1.compareTo(c2);
		    if (result>=0){
		    	TextView tv_while_b =(TextView)findViewById(R.id.tv_while_b); 
		    	TextView tv_while_start =(TextView)findViewById(R.id.tv_while_start);
		    	tv_while_b.setText("上轮积分");
		    	tv_while_start.setText("上轮排行");
		    }
		} catch ( Exception e) {    
			e.printStackTrace();
		}
		
		// An empty team name shows the no-team placeholder instead.
		if(teamname.equals("")){
			tv_tname.setText("尚未创建球队");
		}else{
			tv_tname.setText(teamname);
		}
		tv_uname.setText(username);
		tv_tpoint.setText(tpoint+"");
		tv_rpoint.setText(rpoint+"");
		tv_money.setText(money+"K");
		tv_bank.setText(mfu.getOneFloat(bank)+"M");
		tv_zhcs.setText(zhcs+"");
		tv_totalrank.setText(trank+"");
		tv_roundrank.setText(rrank+"");
		
		// Checked value by value: "0" hides stars one to three; "1" shows only star_two; "2" shows
		// star_one and star_three; "3" shows all three. star_four is never changed here.
		if(userstars.equals("0")){
			star_one.setVisibility(View.INVISIBLE);
			star_two.setVisibility(View.INVISIBLE);
			star_three.setVisibility(View.INVISIBLE);
		}
		if(userstars.equals("1")){
			star_one.setVisibility(View.INVISIBLE);
			star_two.setVisibility(View.VISIBLE);
			star_three.setVisibility(View.INVISIBLE);
		}
		if(userstars.equals("2")){
			star_one.setVisibility(View.VISIBLE);
			star_two.setVisibility(View.INVISIBLE);
			star_three.setVisibility(View.VISIBLE);
		}
		if(userstars.equals("3")){
			star_one.setVisibility(View.VISIBLE);
			star_two.setVisibility(View.VISIBLE);
			star_three.setVisibility(View.VISIBLE);
		}
		// The logo is refreshed last, so the badge follows the current tlogoid.
		setLogoImg();
	}
	/**
	 * Independent checks, so at most one matches: tlogoid 1 to 20 selects the drawable with the
	 * same number, and any other value leaves the ImageView unchanged.
	 */
	private void setLogoImg(){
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
	
	/**
	 * Builds the pitch view by placing one item per player in the row for that player's pos.
	 */
	private void addPlayersToQc(){
		// Rows are cleared first so a second successful fetch does not duplicate items.
		layout_qf.removeAllViews();
		layout_qw.removeAllViews();
		layout_hw.removeAllViews();
		layout_mj.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		for(int i=0;i<ArrList.cplayers.size();i++){
			Map<String,String> map = ArrList.cplayers.get(i);
			View v = inflater.inflate(R.layout.item_team_qc, null);
			LinearLayout layout_item = (LinearLayout)v.findViewById(R.id.layout_item);
			TextView tv_name = (TextView)v.findViewById(R.id.tv_name);
			TextView tv_point = (TextView)v.findViewById(R.id.tv_point);
			ImageView iv_qy = (ImageView)v.findViewById(R.id.iv_qy);
			
			String pname = map.get("name");
			String point = map.get("rpoint");
			// pos, clubid and isleader must hold integer strings for Integer.valueOf to succeed.
			final int pos = Integer.valueOf(map.get("pos"));
			int clubid = Integer.valueOf(map.get("clubid"));
			final String playerid = map.get("playerid");
			int isleader = Integer.valueOf(map.get("isleader"));
			
			tv_name.setText(pname);
			
			// A player with isleader 2 shows double points, so rpoint "7" displays 14; other
			// players show the raw string.
			if(isleader==2){
				tv_point.setText(Integer.valueOf(map.get("rpoint")) * 2 + "");
			}else{
				tv_point.setText(point);
			}
			
			mfi.addImg(iv_qy, mfi.getScaleSize(55, 640, sw),mfi.getScaleSize(50, 1136, sh));
			iv_qy.setImageDrawable(con.getResources().getDrawable(mfu.getClubimg(clubid, 1)));
			// pos 1, 2 and 3 go to the qf, qw and hw rows; every other value goes to the mj row.
			if(pos == 1){
				tv_name.setBackgroundColor(con.getResources().getColor(R.color.pos_qf));
				layout_qf.addView(v);
			}else if(pos ==2){
				tv_name.setBackgroundColor(con.getResources().getColor(R.color.pos_qw));
				layout_qw.addView(v);
			}else if(pos ==3){
				tv_name.setBackgroundColor(con.getResources().getColor(R.color.pos_hw));
				layout_hw.addView(v);
			}else{
				tv_name.setBackgroundColor(con.getResources().getColor(R.color.pos_mj));
				layout_mj.addView(v);
			}
			// Applied after the position color so that it overrides it.
			if(isleader == 2){
				tv_name.setBackgroundColor(con.getResources().getColor(R.color.pos_dz));
			}
			// playerid is final so this listener can capture it; each item opens PlayerItem for
			// its own player, with from set to mteam.
			layout_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putString("from", "mteam");
					b.putString("playerid", playerid);
					mfu.intentPage(PlayerItem.class, b, act);
				}
			});
		}
	}
	
	/**
	 * Builds the list view. Players are grouped with pos 4 first, then 3, then 2, then every other
	 * value, each group in server order. For example, server order pos 1, 4, 3, 1 comes out as 4,
	 * 3, 1, 1.
	 */
	private void addPlayersToLine(){
		// Cleared first so a repeated fetch replaces the rows rather than adding to them.
		layout_zr.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		ArrayList<Map<String,String>> mjList = new ArrayList<Map<String,String>>();//门将
		ArrayList<Map<String,String>> hwList = new ArrayList<Map<String,String>>();//后卫
		ArrayList<Map<String,String>> qwList = new ArrayList<Map<String,String>>();//前卫
		ArrayList<Map<String,String>> qfList = new ArrayList<Map<String,String>>();//前锋
		
		for(int i=0;i<ArrList.cplayers.size();i++){
			Map<String,String> map = ArrList.cplayers.get(i);
			int pos = Integer.valueOf(map.get("pos"));
			if(pos == 4){
				mjList.add(map);
			}else if(pos==3){
				hwList.add(map);
			}else if(pos ==2){
				qwList.add(map);
			}else{
				qfList.add(map);
			}
		}
		
		ArrayList<Map<String,String>> tpList = new ArrayList<Map<String,String>>();
		tpList.addAll(mjList);
		tpList.addAll(hwList);
		tpList.addAll(qwList);
		tpList.addAll(qfList);
		
		for(int i=0;i<tpList.size();i++){
			Map<String, String> map = tpList.get(i);
			View v = inflater.inflate(R.layout.item_players, null);
			TextView tv_pos = (TextView)v.findViewById(R.id.tv_pos);
			TextView tv_name = (TextView)v.findViewById(R.id.tv_name);
			TextView tv_cname = (TextView)v.findViewById(R.id.tv_clubname);
			TextView tv_val = (TextView)v.findViewById(R.id.tv_val);
			TextView tv_point = (TextView)v.findViewById(R.id.tv_point);
			ImageView iv_status = (ImageView)v.findViewById(R.id.iv_status);
			LinearLayout layout_itemp = (LinearLayout)v.findViewById(R.id.layout_pitem);
			
			String pname = map.get("name");
			String cname = map.get("clubname");
			String status = map.get("status");
			// val must parse as a float and is shown through Float's toString, so "12" displays as
			// 12.0.
			Float val = Float.valueOf(map.get("val"));
			int point=Integer.valueOf(map.get("rpoint"));
			int pos = Integer.valueOf(map.get("pos"));
			final String playerid = map.get("playerid");
			int isleader = Integer.valueOf(map.get("isleader"));
			
			// Status 1 to 4 each get a 15 dp icon; any other status leaves iv_status as inflated.
			if(status.equals("1")){
				mfi.addImg(iv_status, mfu.dip2px(con, 15), mfu.dip2px(con, 15));
				iv_status.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_red));
			}else if(status.equals("2")){
				mfi.addImg(iv_status, mfu.dip2px(con, 15), mfu.dip2px(con, 15));
				iv_status.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_shangting));
			}else if(status.equals("3")){
				mfi.addImg(iv_status, mfu.dip2px(con, 15), mfu.dip2px(con, 15));
				iv_status.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_tufa));
			}else if(status.equals("4")){
				mfi.addImg(iv_status, mfu.dip2px(con, 15), mfu.dip2px(con, 15));
				iv_status.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_yisi));
			}
			
			tv_name.setText(pname);
			tv_cname.setText(cname);
			tv_val.setText(val + "");
			// Same doubling rule as the pitch view: isleader 2 shows point times two.
			if(isleader == 2){
				tv_point.setText((point * 2) + "");
			}else{
				tv_point.setText(point + "");
			}
			
			// The label and color follow pos; any value other than 1 to 3 gets the last label and
			// the mj color.
			if(pos == 1){
				tv_pos.setText("前锋");
				tv_pos.setBackgroundColor(con.getResources().getColor(R.color.pos_qf));
			}else if(pos ==2){
				tv_pos.setText("前卫");
				tv_pos.setBackgroundColor(con.getResources().getColor(R.color.pos_qw));
			}else if(pos ==3){
				tv_pos.setText("后卫");
				tv_pos.setBackgroundColor(con.getResources().getColor(R.color.pos_hw));
			}else{
				tv_pos.setText("门将");
				tv_pos.setBackgroundColor(con.getResources().getColor(R.color.pos_mj));
			}
			if(isleader == 2){
				// Applied after the position color so that it overrides it, as on the pitch view.
				tv_pos.setBackgroundColor(con.getResources().getColor(R.color.pos_dz));
			}
			
			layout_itemp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putString("from", "mteam");
					b.putString("playerid", playerid);
					mfu.intentPage(PlayerItem.class, b, act);
				}
			});
			
			// Rows are added in the grouped order built above.
			layout_zr.addView(v);
		}
	}
	
	
	
	
	
	/**
	 * Binds and sizes the views, shows cached values, then wires the click handlers.
	 */
	private void initView(){
		setContentView(R.layout.act_team_manage);
		btn_back = (ImageView)findViewById(R.id.iv_back);
		mfi.addImg(btn_back,mfi.getScaleSize(101, 640, sw), mfi.getScaleSize(61, 1136, sh));
		btn_back.setImageDrawable(getResources().getDrawable(R.drawable.b_back));
		((TextView)findViewById(R.id.tv_tit)).setText("球队");

		btn_time = (ImageView)findViewById(R.id.iv_rbtn);
		mfi.addImg(btn_time,mfi.getScaleSize(104, 640, sw), mfi.getScaleSize(61, 1136, sh));
		btn_time.setImageDrawable(getResources().getDrawable(R.drawable.btn_time));
		
		btn_help = (ImageView)findViewById(R.id.iv_team_guize);
		
		tv_tname = (TextView)findViewById(R.id.tv_teamName);
		tv_uname = (TextView)findViewById(R.id.tv_name);
		tv_tpoint = (TextView)findViewById(R.id.tv_tpoint);
		tv_rpoint = (TextView)findViewById(R.id.tv_rpoint);
		tv_zhcs = (TextView)findViewById(R.id.tv_zhcs);
		tv_tzhcs = (TextView)findViewById(R.id.tv_tzhcs);
		tv_money = (TextView)findViewById(R.id.tv_money); 
		tv_bank = (TextView)findViewById(R.id.tv_bank);
		tv_totalrank = (TextView)findViewById(R.id.tv_totalrank);
		tv_teammoney = (TextView)findViewById(R.id.tv_teammoney);
		tv_roundrank = (TextView)findViewById(R.id.tv_roundrank);
		
		star_one = (ImageView)findViewById(R.id.star_one);
		star_two = (ImageView)findViewById(R.id.star_two);
		star_three = (ImageView)findViewById(R.id.star_three);
		star_four = (ImageView)findViewById(R.id.star_four);
		
		iv_tlogo = (ImageView)findViewById(R.id.iv_tlogo);

		
		// The name fields are first set from preferences and then overwritten a few lines below by
		// the ArrList values.
		String tname =SharedPreferencesUtils.getInstance(TeamManage.this).getData("teamName", "");
		String uname =SharedPreferencesUtils.getInstance(TeamManage.this).getData("username", "");
		tv_tname.setText(tname);
		tv_uname.setText(uname);
		
		Log.i("球员", tname);
		// The loginid preference, default "1", is parsed as the logo number and must hold an
		// integer string.
		String id =SharedPreferencesUtils.getInstance(TeamManage.this).getData("loginid", "1");
		tlogoid = Integer.parseInt(id);
		
		setLogoImg();
		
		tv_tname.setText(ArrList.teamname);
		tv_uname.setText(ArrList.username);
		tv_tpoint.setText(ArrList.tpoint+"");
		tv_rpoint.setText(ArrList.rpoint+"");
		tv_money.setText(ArrList.money+"K");
		tv_bank.setText(mfu.getOneFloat(ArrList.bank)+"M");
		tv_totalrank.setText(ArrList.totalrank+"");
		tv_roundrank.setText(ArrList.roundrank+"");
		tv_teammoney.setText(ArrList.teammoney+"M");
		tv_zhcs.setText(ArrList.zhcs+"");
		
		
		ImageView iv_qc = (ImageView)findViewById(R.id.iv_qc);
		// The pitch height is 75 percent of the screen width, and each of the four rows gets a
		// quarter of it: a width of 1080 gives 810, and rows of 202 after integer division.
		int h = CommonTools.getScreenWidth(this) * 75/100;
		RelativeLayout.LayoutParams qc_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,h);
		iv_qc.setLayoutParams(qc_params);
		layout_qf = (LinearLayout)findViewById(R.id.layout_qf);
		layout_qw = (LinearLayout)findViewById(R.id.layout_qw);
		layout_hw = (LinearLayout)findViewById(R.id.layout_hw);
		layout_mj = (LinearLayout)findViewById(R.id.layout_mj);
		// One params object is shared by all four rows.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,h/4);
		layout_qf.setLayoutParams(params);
		layout_qw.setLayoutParams(params);
		layout_hw.setLayoutParams(params);
		layout_mj.setLayoutParams(params);
		
		
		
		btn_fx = (ImageView)findViewById(R.id.iv_sub);
		mfi.addImg(btn_fx, mfi.getScaleSize(228, 640, sw),mfi.getScaleSize(66, 1136, sh));
		btn_fx.setImageDrawable(getResources().getDrawable(R.drawable.share));
		
		btn_zh = (ImageView)findViewById(R.id.iv_zh);

		// Subtracts the share button's scaled width and 50 dp, then halves the rest, giving the
		// two bottom images equal widths.
		int bot_w = (sw -mfi.getScaleSize(228, 640, sw) - mfu.dip2px(con, 50))/2;
		ImageView iv_lbot = (ImageView)findViewById(R.id.b_lbot);
		mfi.addImg(iv_lbot, bot_w, mfi.getScaleSize(49, 1136, sh));
		ImageView iv_rbot = (ImageView)findViewById(R.id.b_rbot);
		mfi.addImg(iv_rbot, bot_w, mfi.getScaleSize(49, 1136, sh));
		
		layout_zr = (LinearLayout)findViewById(R.id.layout_zr);
		
		// setText here overwrites the name, points, money, bank, ranks and zhcs just set from
		// ArrList with the field defaults, 0 or the no-team placeholder, until the callback fills
		// them. tv_teammoney is not touched by setText and keeps its ArrList value.
		setText();
		
		btn_back.setOnClickListener(this);
		btn_time.setOnClickListener(this);
		btn_fx.setOnClickListener(this);
		btn_zh.setOnClickListener(this);
		btn_help.setOnClickListener(this);
	}   

	
	/**
	 * Encodes the bitmap as PNG in memory. Recycling waits until compress has written the bytes,
	 * and the byte array is taken before the stream is closed.
	 */
	private byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle){
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	/**
	 * Holds the last user-details data parsed in callback.
	 */
	private Map<String,Object> jsonmap;
	/**
	 * Handles the user-details reply: it fills the header fields and refreshes the header, or
	 * shows a toast.
	 */
	private RequestCallBack callback = new RequestCallBack(){
		@Override
		public void onFailure(HttpException error, String msg) {
			Log.e("个人信息====", msg);
			toToast("系统繁忙，请稍后再试");
		}
		@Override
		public void onSuccess(ResponseInfo responseInfo) {
			Log.i("个人信息====", responseInfo.result+"");
			String str = responseInfo.result+"";
			// An empty reply and every non-zero errorcode end in a toast; 7 is the banned case, as
			// in handler.
			if (!TextUtils.isEmpty(str)) {
				String errorcode = JsonHelpers.getStateCode(str, "errorcode");
				
				if ("0".equals(errorcode)) {
					String data = JsonHelpers.getStateCode(str, "data");
					
					// Only the listed keys are extracted from data.
					jsonmap = JsonUtil.jsonStringToMap(data, new String[] {
						"logoid","teammoney", "username", "money", "teamname", "totalpoint",
						"bank", "roundrank","totalrank","roundpoint","teammoney",
						"ntime","tzhcs", "zhcs","stars","stime","etime","isleader"},
						null);
					
					// Set directly here because setText never writes tv_teammoney.
					tv_teammoney.setText(jsonmap.get("teammoney")+"M");
					
					// Concatenating with "" turns a missing key into the text null, so every key
					// parsed as a number here must be present and numeric for parsing to succeed;
					// bank is parsed as a float.
					tlogoid = Integer.parseInt(""+jsonmap.get("logoid"));
					teamname = ""+jsonmap.get("teamname");
					username = ""+jsonmap.get("username");
					rpoint = Integer.parseInt(""+jsonmap.get("roundpoint"));
					tpoint = Integer.parseInt(""+jsonmap.get("totalpoint"));
					money = Integer.parseInt(""+jsonmap.get("money"));
					bank = Float.valueOf(""+jsonmap.get("bank"));
					tmoney = ""+jsonmap.get("teammoney");
					zhcs = Integer.parseInt(""+jsonmap.get("zhcs"));
					tzhcs = Integer.parseInt(""+jsonmap.get("tzhcs"));
					
					stime = ""+jsonmap.get("stime");
					etime = ""+jsonmap.get("etime");
					ntime = ""+jsonmap.get("ntime");

					rrank = Integer.parseInt(""+jsonmap.get("roundrank"));
					trank =Integer.parseInt(""+jsonmap.get("totalrank"));
					userstars = ""+jsonmap.get("stars");
					isleader = ""+jsonmap.get("isleader");
					
					// Refreshes the header from the fields just set; setText itself ends by
					// calling setLogoImg.
					setText();
					setLogoImg();
				}else if ("7".equals(errorcode)) {
					toToast("您的帐号已被封停");
				}else if("404".equals(errorcode )) {
					toToast("系统繁忙，请稍后再试");
				}else {
					toToast("系统繁忙，请稍后再试");
				}
			}else {
				toToast("系统繁忙，请稍后再试");
			}
		}
	};
	

	
	
}
