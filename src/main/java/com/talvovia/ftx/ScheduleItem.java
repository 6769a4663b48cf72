/*
 * Shows one match's detail screen: score header, goal timeline and player lists that can be
 * switched between the home and away team. Match identity, names, ids and score come from the
 * launching Intent, and initView reads them into fields before anything else runs. reqScheduleItem
 * then fetches goals and four player lists on a worker thread, fills the shared lists, and posts a
 * message to the Handler. On success the Handler builds the goal rows and the player rows on the
 * UI thread. The team buttons change tag and rebuild only the player section from the lists
 * already held.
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
import android.widget.TextView;
import android.widget.Toast;

import com.talvovia.ftx.popwindowing.TimePop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleItem extends BaseAct implements View.OnClickListener{
	
	private ImageView btn_back,btn_time,btn_zhudui,btn_kedui;
	private TextView tv_time,tv_hname,tv_point,tv_aname;
	private Handler handler;
	/**
	 * point keeps "VS" unless the Intent says the match has a non-zero status, in which case it
	 * holds the score text sent by the caller.
	 */
	private String match_id="",match_time="",home_name="",away_name="",point="VS";
	/**
	 * home_id decides which side each goal is drawn on in addGoals; away_id is stored but never
	 * compared.
	 */
	private int home_id = 0,away_id = 0, status = 0;
	/**
	 * layout_sf takes starting players and layout_tb substitutes, for whichever team tag selects;
	 * layout_goals takes one row per goal.
	 */
	private LinearLayout layout_goals,layout_sf,layout_tb;
	
	/**
	 * Goals from the response, each map holding teamid, minute, isown, playername and assistname
	 * as strings.
	 */
	private ArrayList<Map<String, String>> gList = new ArrayList<Map<String, String>>();
	/**
	 * zf/zt are home starters and substitutes, kf/kt are away starters and substitutes; the worker
	 * thread fills them before it sends message 0.
	 */
	private ArrayList<Map<String, String>> zfList = new ArrayList<Map<String, String>>();
	private ArrayList<Map<String, String>> ztList = new ArrayList<Map<String, String>>();
	private ArrayList<Map<String, String>> kfList = new ArrayList<Map<String, String>>();
	private ArrayList<Map<String, String>> ktList = new ArrayList<Map<String, String>>();
	
	private ImageView iv_hlogo,iv_alogo;
	
	/**
	 * Selected team for the player section: 1 means home, 2 means away; it starts on home to match
	 * the button images set in initView.
	 */
	private int tag = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: initView sets match_id and home_id, and the Handler must exist before the
		// worker thread can post to it.
		initView();
		initHandler();
		reqScheduleItem();
	}
	
	private void initHandler(){
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Runs for every message, so the wait indicator shown before the request is
				// cleared on both success and failure.
				cleanWait();
				switch(msg.what){
				// 0 is posted only after all five lists have been filled, so both builders read
				// complete data.
				case 0:
					addGoals();
					addPlayers();
					break;
				// 404 covers every failure path of the request: no response, a non-zero errorcode,
				// or any exception while parsing.
				case 404:
					toToast("服务器繁忙，请稍后重试");
					break;
				}
			}
		};
	}
	
	private void reqScheduleItem(){
		// When offline, only a toast asking the user to check the connection is shown; no wait
		// indicator or thread is started.
		if(mfu.isOnLine(act)){
			showWait();
			new Thread(){
				public void run(){
					try{
						String postUrl = con.getResources().getString(R.string.api_baseurl)+"ScheduleItem.php";
						// The request body is the base post string, then "*", then the match id
						// taken from the Intent.
						String postStr = mfu.getBasePostStr()+"*"+match_id;
						String reqStr = mfu.getServerData(postUrl, postStr);
						if(reqStr!=null){
							JSONObject jsonObj = new JSONObject(reqStr);
							int errorNum = jsonObj.getInt("errorcode");
							if(errorNum==0){
								//赛绩数据
								String dataStr = jsonObj.getString("data");
								JSONObject data = new JSONObject(dataStr);
								String goals = data.getString("goals");
								// Every goal field is read with getString, so a missing key throws
								// and the whole request ends as a 404.
								JSONArray g_list = new JSONArray(goals);
								for (int j = 0; j < g_list.length(); j++) {
									Map<String, String> map = new HashMap<String, String>();
									JSONObject item = g_list.getJSONObject(j);
									map.put("teamid", item.getString("teamid"));
									map.put("minute", item.getString("minute"));
									map.put("isown", item.getString("isown"));
									map.put("playername", item.getString("playername"));
									map.put("assistname", item.getString("assistname"));
									gList.add(map);
								}
								//主队首发
								String home_start_players = data.getString("home_start_players");
								JSONArray home_slist = new JSONArray(home_start_players);
								for (int j = 0; j < home_slist.length(); j++) {
									Map<String, String> map = new HashMap<String, String>();
									JSONObject item = home_slist.getJSONObject(j);
									map.put("name", item.getString("name"));
									map.put("pos", item.getString("pos"));
									map.put("point", item.getString("point"));
									zfList.add(map);
								}
								//主队替补
								String home_nstart_players = data.getString("home_nstart_players");
								JSONArray home_tlist = new JSONArray(home_nstart_players);
								for (int j = 0; j < home_tlist.length(); j++) {
									Map<String, String> map = new HashMap<String, String>();
									JSONObject item = home_tlist.getJSONObject(j);
									map.put("name", item.getString("name"));
									map.put("pos", item.getString("pos"));
									map.put("point", item.getString("point"));
									ztList.add(map);
								}
								//客队首发
								String away_start_players = data.getString("away_start_players");
								JSONArray away_slist = new JSONArray(away_start_players);
								for (int j = 0; j < away_slist.length(); j++) {
									Map<String, String> map = new HashMap<String, String>();
									JSONObject item = away_slist.getJSONObject(j);
									map.put("name", item.getString("name"));
									map.put("pos", item.getString("pos"));
									map.put("point", item.getString("point"));
									kfList.add(map);
								}
								//客队替补
								String away_nstart_players = data.getString("away_nstart_players");
								JSONArray away_tlist = new JSONArray(away_nstart_players);
								for (int j = 0; j < away_tlist.length(); j++) {
									Map<String, String> map = new HashMap<String, String>();
									JSONObject item = away_tlist.getJSONObject(j);
									map.put("name", item.getString("name"));
									map.put("pos", item.getString("pos"));
									map.put("point", item.getString("point"));
									ktList.add(map);
								}
								// Lists can be half filled if parsing fails partway, but then only
								// 404 is posted and nothing from them is drawn.
								mfu.sendMsg(handler, 0);
							}else{
								mfu.sendMsg(handler, 404);
							}
						}else{
							mfu.sendMsg(handler, 404);
						}
					}catch(Exception e){
						// The catch also covers network and parse errors, so the UI always gets
						// exactly one message per request.
						mfu.sendMsg(handler, 404);
						e.printStackTrace();
					}
				}
			}.start();
		}else{
			Toast.makeText(con, "请检查您的网络连接", Toast.LENGTH_SHORT).show();
		}
	}
	
	//添加球员,客队相同
	private void addPlayers(){
		layout_sf.removeAllViews();
		layout_tb.removeAllViews();
		// tag 1 draws zfList and ztList; any other value draws kfList and ktList.
		if(tag==1){
			for (int i = 0; i < zfList.size(); i++) {
				Map<String, String> map = zfList.get(i);
				View v = LayoutInflater.from(con).inflate(
						R.layout.item_schedule_player, null);
				// pos must parse as an integer: 1 gives forward, 2 midfielder, 3 defender, each
				// with its own colour, and every other value, such as 0 or 5, falls through to
				// goalkeeper.
				int pos = Integer.valueOf(map.get("pos"));
				TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
				TextView tv_pos = (TextView) v.findViewById(R.id.tv_pos);
				TextView tv_point = (TextView) v.findViewById(R.id.tv_point);
				if (pos == 1) {
					tv_pos.setBackgroundColor(con.getResources().getColor(
							R.color.pos_qf));
					tv_pos.setText("前锋");
				} else if (pos == 2) {
					tv_pos.setBackgroundColor(con.getResources().getColor(
							R.color.pos_qw));
					tv_pos.setText("前卫");
				} else if (pos == 3) {
					tv_pos.setBackgroundColor(con.getResources().getColor(
							R.color.pos_hw));
					tv_pos.setText("后卫");
				} else {
					tv_pos.setBackgroundColor(con.getResources().getColor(
							R.color.pos_mj));
					tv_pos.setText("门将");
				}
				tv_name.setText(map.get("name"));
				tv_point.setText(map.get("point"));
				// Starters go into layout_sf and substitutes into layout_tb, for both teams.
				layout_sf.addView(v);
			}
			for (int i = 0; i < ztList.size(); i++) {
				Map<String, String> map = ztList.get(i);
				View v = LayoutInflater.from(con).inflate(
						R.layout.item_schedule_player, null);
				int pos = Integer.valueOf(map.get("pos"));
				TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
				TextView tv_pos = (TextView) v.findViewById(R.id.tv_pos);
				TextView tv_point = (TextView) v.findViewById(R.id.tv_point);
				if (pos == 1) {
					tv_pos.setBackgroundColor(con.getResources().getColor(
							R.color.pos_qf));
					tv_pos.setText("前锋");
				} else if (pos == 2) {
					tv_pos.setBackgroundColor(con.getResources().getColor(
							R.color.pos_qw));
					tv_pos.setText("前卫");
				} else if (pos == 3) {
					tv_pos.setBackgroundColor(con.getResources().getColor(
							R.color.pos_hw));
					tv_pos.setText("后卫");
				} else {
					tv_pos.setBackgroundColor(con.getResources().getColor(
							R.color.pos_mj));
					tv_pos.setText("门将");
				}
				tv_name.setText(map.get("name"));
				tv_point.setText(map.get("point"));
				layout_tb.addView(v);
			}
		}else{
			for (int i = 0; i < kfList.size(); i++) {
				Map<String, String> map = kfList.get(i);
				View v = LayoutInflater.from(con).inflate(
						R.layout.item_schedule_player, null);
				int pos = Integer.valueOf(map.get("pos"));
				TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
				TextView tv_pos = (TextView) v.findViewById(R.id.tv_pos);
				TextView tv_point = (TextView) v.findViewById(R.id.tv_point);
				if (pos == 1) {
					tv_pos.setBackgroundColor(con.getResources().getColor(
							R.color.pos_qf));
					tv_pos.setText("前锋");
				} else if (pos == 2) {
					tv_pos.setBackgroundColor(con.getResources().getColor(
							R.color.pos_qw));
					tv_pos.setText("前卫");
				} else if (pos == 3) {
					tv_pos.setBackgroundColor(con.getResources().getColor(
							R.color.pos_hw));
					tv_pos.setText("后卫");
				} else {
					tv_pos.setBackgroundColor(con.getResources().getColor(
							R.color.pos_mj));
					tv_pos.setText("门将");
				}
				tv_name.setText(map.get("name"));
				tv_point.setText(map.get("point"));
				layout_sf.addView(v);
			}
			for (int i = 0; i < ktList.size(); i++) {
				Map<String, String> map = ktList.get(i);
				View v = LayoutInflater.from(con).inflate(
						R.layout.item_schedule_player, null);
				int pos = Integer.valueOf(map.get("pos"));
				TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
				TextView tv_pos = (TextView) v.findViewById(R.id.tv_pos);
				TextView tv_point = (TextView) v.findViewById(R.id.tv_point);
				if (pos == 1) {
					tv_pos.setBackgroundColor(con.getResources().getColor(
							R.color.pos_qf));
					tv_pos.setText("前锋");
				} else if (pos == 2) {
					tv_pos.setBackgroundColor(con.getResources().getColor(
							R.color.pos_qw));
					tv_pos.setText("前卫");
				} else if (pos == 3) {
					tv_pos.setBackgroundColor(con.getResources().getColor(
							R.color.pos_hw));
					tv_pos.setText("后卫");
				} else {
					tv_pos.setBackgroundColor(con.getResources().getColor(
							R.color.pos_mj));
					tv_pos.setText("门将");
				}
				tv_name.setText(map.get("name"));
				tv_point.setText(map.get("point"));
				layout_tb.addView(v);
			}
		}
	}
	
	/**
	 * Called once per successful request; unlike addPlayers it does not clear layout_goals first.
	 */
	private void addGoals(){
		for (int i = 0; i < gList.size(); i++) {
			Map<String, String> map = gList.get(i);
			View v = LayoutInflater.from(con).inflate(R.layout.item_schedule_goal,null);
			int teamid = Integer.valueOf(map.get("teamid"));
			//主队进球
			if (teamid == home_id) {
				TextView tv_jname = (TextView) v.findViewById(R.id.tv_hjname);
				TextView tv_zname = (TextView) v.findViewById(R.id.tv_hzname);
				TextView tv_min = (TextView) v.findViewById(R.id.tv_hmin);

				// An empty assistname hides the assist view with GONE, so it takes no space;
				// otherwise the name gets the "(助)" assist mark.
				if (!map.get("assistname").equals("")) {
					tv_zname.setText(map.get("assistname") + "(助)");
				} else {
					tv_zname.setVisibility(View.GONE);
				}
				// Only the exact string "true" marks an own goal with "(乌)"; any other value shows
				// the plain scorer name.
				if (map.get("isown").equals("true")) {
					tv_jname.setText(map.get("playername") + "(乌)");
				} else {
					tv_jname.setText(map.get("playername"));
				}
				tv_min.setText(map.get("minute"));
			}
			//客队进球
			else {
				TextView tv_jname = (TextView) v.findViewById(R.id.tv_ajname);
				TextView tv_zname = (TextView) v.findViewById(R.id.tv_azname);
				TextView tv_min = (TextView) v.findViewById(R.id.tv_amin);

				if (!map.get("assistname").equals("")) {
					tv_zname.setText(map.get("assistname") + "(助)");
				} else {
					tv_zname.setVisibility(View.GONE);
				}
				if (map.get("isown").equals("true")) {
					tv_jname.setText(map.get("playername") + "(乌)");
				} else {
					tv_jname.setText(map.get("playername"));
				}
				tv_min.setText(map.get("minute"));
			}
			ImageView iv_ball = (ImageView) v.findViewById(R.id.iv_ball);
			// Every row sizes its ball icon with the same fixed pair 48 of 640 and 95 of 1136, on
			// whichever side the goal was scored.
			mfi.addImg(iv_ball, mfi.getScaleSize(48, 640, sw), mfi.getScaleSize(95, 1136, sh));
			layout_goals.addView(v);
		}
	}

	@Override
	public void onClick(View v) {
		// The checks are separate ifs, but each clicked view matches at most one button, so one
		// branch runs per click.
		if(v.equals(btn_back)){
			mfu.intentPage(ScheduleList.class, null, act);
		}
		if(v.equals(btn_time)){
			// The time popup gets the two lists from ArrList and is anchored to the clicked
			// button.
			TimePop pop = new TimePop(this,ArrList.etime,ArrList.ntime);
			pop.showPop(v);
		}
		if(v.equals(btn_zhudui)){
			// Clicking the team already shown does nothing, so the player rows are not rebuilt for
			// no change.
			if(tag!=1){
				tag = 1;
				addPlayers();
				
				// The same ids as in initView are looked up again; only the images change, marking
				// home as selected here and away as selected below.
				btn_kedui = (ImageView)findViewById(R.id.btn_right);
				mfi.addImg(btn_kedui, mfi.getScaleSize(228, 640, sw), mfi.getScaleSize(66, 1136, sh));
				btn_kedui.setImageDrawable(getResources().getDrawable(R.drawable.btn_kedui));
				
				btn_zhudui = (ImageView)findViewById(R.id.btn_left);
				mfi.addImg(btn_zhudui, mfi.getScaleSize(228, 640, sw), mfi.getScaleSize(66, 1136, sh));
				btn_zhudui.setImageDrawable(getResources().getDrawable(R.drawable.btn_zhudui_select));
			}
		}
		if(v.equals(btn_kedui)){
			if(tag!=2){
				tag = 2;
				addPlayers();

				btn_kedui = (ImageView)findViewById(R.id.btn_right);
				mfi.addImg(btn_kedui, mfi.getScaleSize(228, 640, sw), mfi.getScaleSize(66, 1136, sh));
				btn_kedui.setImageDrawable(getResources().getDrawable(R.drawable.btn_kedui_select));
				
				btn_zhudui = (ImageView)findViewById(R.id.btn_left);
				mfi.addImg(btn_zhudui, mfi.getScaleSize(228, 640, sw), mfi.getScaleSize(66, 1136, sh));
				btn_zhudui.setImageDrawable(getResources().getDrawable(R.drawable.btn_zhudui));
			}
		}
	}

	/**
	 * Must run before reqScheduleItem, because match_id, home_id and the layouts it fills are set
	 * here.
	 */
	private void initView() {
		setContentView(R.layout.act_schedule_item);
		Bundle b = this.getIntent().getExtras();
		match_id = b.getString("matchid");
		match_time = b.getString("time");
		home_name = b.getString("homename");
		away_name = b.getString("awayname");
		// status, homeid and awayid arrive as strings and are parsed with Integer.valueOf, so each
		// must hold digits.
		status = Integer.valueOf(b.getString("status"));
		if(status!=0){
			point = b.getString("point");
		}
		home_id = Integer.valueOf(b.getString("homeid"));
		away_id = Integer.valueOf(b.getString("awayid"));
		
		btn_back = (ImageView)findViewById(R.id.iv_back);
		mfi.addImg(btn_back, mfi.getScaleSize(101, 640, sw), mfi.getScaleSize(61, 1136, sh));
		btn_back.setImageDrawable(getResources().getDrawable(R.drawable.b_back));
		TextView tv_tit = (TextView)findViewById(R.id.tv_tit);
		tv_tit.setText("赛程");
		
		btn_time = (ImageView)findViewById(R.id.iv_rbtn);
		mfi.addImg(btn_time, mfi.getScaleSize(104, 640, sw), mfi.getScaleSize(61, 1136, sh));
		btn_time.setImageDrawable(getResources().getDrawable(R.drawable.btn_time));
		
		tv_time = (TextView)findViewById(R.id.tv_time);
		tv_hname = (TextView)findViewById(R.id.tv_hname);
		tv_point = (TextView)findViewById(R.id.tv_point);
		tv_aname = (TextView)findViewById(R.id.tv_aname);
		tv_time.setText(match_time);
		tv_hname.setText(home_name);
		tv_point.setText(point);
		tv_aname.setText(away_name);
		
		layout_goals = (LinearLayout)findViewById(R.id.layout_goals);
		layout_sf = (LinearLayout)findViewById(R.id.layout_sf);
		layout_tb = (LinearLayout)findViewById(R.id.layout_tb);
		
		btn_zhudui = (ImageView)findViewById(R.id.btn_left);
		mfi.addImg(btn_zhudui, mfi.getScaleSize(228, 640, sw), mfi.getScaleSize(66, 1136, sh));
		btn_zhudui.setImageDrawable(getResources().getDrawable(R.drawable.btn_zhudui_select));
		
		btn_kedui = (ImageView)findViewById(R.id.btn_right);
		mfi.addImg(btn_kedui, mfi.getScaleSize(228, 640, sw), mfi.getScaleSize(66, 1136, sh));
		btn_kedui.setImageDrawable(getResources().getDrawable(R.drawable.btn_kedui));
		
		// The bottom strip gets the width left after subtracting 50dp in pixels and twice the
		// width given to each team button.
		int sbot_w = sw-mfu.dip2px(con, 50.0F)-mfi.getScaleSize(228, 640,sw)*2;
		ImageView s_bot = (ImageView)findViewById(R.id.iv_sbot);
		mfi.addImg(s_bot, sbot_w, mfi.getScaleSize(48, 1136, sh));
		
		// Each of the four buttons routes to onClick, which tells them apart by comparing the
		// clicked view.
		btn_back.setOnClickListener(this);
		btn_time.setOnClickListener(this);
		btn_zhudui.setOnClickListener(this);
		btn_kedui.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hardware back goes to the same list page as the on-screen back button.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			mfu.intentPage(ScheduleList.class, null, act);
		}
		// false is returned for every key, including back, so no key is reported as handled.
		return false;
	}

}
