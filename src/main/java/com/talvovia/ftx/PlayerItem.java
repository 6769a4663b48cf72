/*
 * Displays one player's profile and lets the user act on that player, depending on which screen
 * opened it. onCreate reads the player id and the caller tag "from" from the intent, builds the
 * views, creates the main-thread handler and starts a background request. Worker threads fill the
 * fields and lists, then send message codes that the handler turns into view updates, toasts or
 * page changes. The bottom button adds, removes or swaps the player in the shared ArrList squad
 * lists, or asks the server to make them captain, and the top-right button toggles shortlist
 * membership.
 */
package com.talvovia.ftx;

import android.app.AlertDialog;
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

import com.talvovia.ftx.event.Event;
import com.talvovia.ftx.ui.ShortListActivity;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 球员详细信息
 *
 */
public class PlayerItem extends BaseAct implements OnClickListener{
	//基础控件
	private ImageView btn_back,btn_cz,btn_val;
	//头部
	private TextView tv_name,tv_cname,tv_point,tv_pos,tv_val;
	private ImageView iv_status;
	//详细信息
	private TextView tv_valnow,tv_choice,tv_valmax,tv_valmin;
	private LinearLayout layout_jqsc,layout_dqzs;
	
	/**
	 * initView replaces from with the intent's "from" extra; the tag picks the bottom button's
	 * role and where back navigation goes.
	 */
	private String from="menu",playerid="0";
	private Handler handler;
	/**
	 * The request thread writes these as received from the server, and the handler and onClick
	 * read them later; val must parse as a float when the player is bought.
	 */
	private String name="",cname="",val="0",val_max="0",val_min="0",choice="0%",clubid="0";
	/**
	 * pos uses 1 for forward, 2 for midfield, 3 for defence and anything else for goalkeeper; the
	 * squad checks in onClick count 4 as goalkeeper.
	 */
	private int tpoint=0,pos=0,status=0,rpoint=0;
	
	/**
	 * Only the single request made in onCreate appends to these lists, and each map keeps the JSON
	 * fields under their own keys.
	 */
	private ArrayList<Map<String,String>> jqsc_list=new ArrayList<Map<String,String>>();//近期赛程
	private ArrayList<Map<String,String>> dqzs_list=new ArrayList<Map<String,String>>();//得球展示
	/**
	 * initView sets canMc only for "cteam" or "tteam", when the player is already in
	 * ArrList.cplayers; player_index then holds that position, and "mteam" also sets it. Otherwise
	 * it stays -1.
	 */
	private boolean canMc=false;
	private int player_index=-1;
	
	/**
	 * Shortlist flag as the server sends it: "0" means not listed and "1" means listed. Until the
	 * data arrives it is empty, so taps on the top-right button do nothing.
	 */
	private String sshort="";
	
	/**
	 * Posted on EventBus just before several of the moves to Zh.
	 */
	Event.OpenIdEvent event = new Event.OpenIdEvent();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first because it reads the intent extras and binds the views, and the
		// handler must exist before reqPlayerItem starts its thread, which sends to it.
		initView();
		initHandler();
		reqPlayerItem();
	}
	private void initHandler(){
		// The handler is created on the main thread, so its messages run there and may touch
		// views; each case handles one code sent by the worker threads.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Every code first clears the wait indicator that the request methods show.
				cleanWait();
				switch (msg.what) {
				// Code 0 arrives after a parsed player response, once the worker thread has set
				// all fields and lists.
				case 0:
					//考察名单状态
					if("0".equals(sshort)){
						//未
						btn_val.setImageDrawable(getResources().getDrawable(R.drawable.ic_jiaru));
					}else if("1".equals(sshort)){
						//已
						btn_val.setImageDrawable(getResources().getDrawable(R.drawable.ic_yichu));
					}
					
					tv_name.setText(name);
					tv_cname.setText(cname);
					tv_point.setText(tpoint+"");
					tv_val.setText("本轮积分:" + rpoint);
					tv_valnow.setText(val);
					tv_choice.setText(choice);
					tv_valmax.setText(val_max);
					tv_valmin.setText(val_min);
					
					//位置
					if(pos==1){
						tv_pos.setText("前锋");
						tv_pos.setBackgroundColor(con.getResources().getColor(R.color.pos_qf));
					}else if(pos==2){
						tv_pos.setText("前卫");
						tv_pos.setBackgroundColor(con.getResources().getColor(R.color.pos_qw));
					}else if(pos==3){
						tv_pos.setText("后卫");
						tv_pos.setBackgroundColor(con.getResources().getColor(R.color.pos_hw));
					}else{
						tv_pos.setText("门将");
						tv_pos.setBackgroundColor(con.getResources().getColor(R.color.pos_mj));
					}
					
					//状态
					if(status==1){
						mfi.addImg(iv_status, mfu.dip2px(con, 20), mfu.dip2px(con, 20));
						iv_status.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_red));
					}else if(status==2){
						//伤停
						mfi.addImg(iv_status, mfu.dip2px(con, 20), mfu.dip2px(con, 20));
						iv_status.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_shangting));
					}else if(status==3){
						mfi.addImg(iv_status, mfu.dip2px(con, 20), mfu.dip2px(con, 20));
						iv_status.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_tufa));
					}else if(status==4){
						mfi.addImg(iv_status, mfu.dip2px(con, 20), mfu.dip2px(con, 20));
						iv_status.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_yisi));
					}
					
					// Rows are appended to the containers, so handling code 0 a second time would
					// duplicate them.
					addJqsc();
					addDqzs();
					break;
				case 404:
					toToast("服务器繁忙，请稍后重试");
					break;
				case 1:
					toToast("您的帐号已被封停");
					break;
				case 2:
					// Code 2 follows a successful captain request and opens the team management
					// screen.
					mfu.intentPage(TeamManage.class, null, act);
					break;
				case 3:
					toToast("当前为非转会期，您暂时不能标记队长");
					break;
					
				// Codes 100 to 103 answer the shortlist calls. On success, the flag and icon flip
				// so that the next tap does the reverse action.
				case 100:
					sshort = "1";
					btn_val.setImageDrawable(getResources().getDrawable(R.drawable.ic_yichu));
					showMyDialog("加入考察名单成功");
					break;
				case 101:
					toToast("加入失败");
					break;
				case 102:
					sshort = "0";
					btn_val.setImageDrawable(getResources().getDrawable(R.drawable.ic_jiaru));
					showMyDialog("移除考察名单成功");
					break;
				case 103:
					toToast("移除失败");
					break;
				}
			}
		};
	}
	
	/**
	 * Asks the server to make this player captain. Server errorcode 7 becomes code 1, 0 becomes 2
	 * and 16 becomes 3; any other code, a null reply or an exception becomes 404.
	 */
	private void reqSetLeader(){
		if(mfu.isOnLine(act)){
			showWait();
			new Thread(){
				@Override
				public void run() {
					try{
						String postUrl=con.getResources().getString(R.string.api_baseurl)+"SetLeader.php";
						// Fields are joined with "*" in this order: base string, user id, then
						// player id.
						String postStr=mfu.getBasePostStr()+"*"+mfu.getUserid()+"*"+playerid;
						String reqStr=mfu.getServerData(postUrl, postStr);
						if(reqStr!=null){
							JSONObject jsonObj=new JSONObject(reqStr);
							int errorcode=jsonObj.getInt("errorcode");
							if(errorcode==7){
								mfu.sendMsg(handler, 1);
							}else if(errorcode==0){
								mfu.sendMsg(handler, 2);
							}else if(errorcode==16){
								mfu.sendMsg(handler, 3);
							}else{
								mfu.sendMsg(handler, 404);
							}
						}else{
							mfu.sendMsg(handler, 404);
						}
					}catch(Exception e){
						mfu.sendMsg(handler, 404);
						e.printStackTrace();
					}
				}
			}.start();
		}else{
			toToast("请检查您的网络");
		}
	}
	
	/**
	 * 请求球员信息
	 */
	private void reqPlayerItem(){
		if(mfu.isOnLine(act)){
			showWait();
			new Thread(){
				@Override
				public void run() {
					try{
						sleep(500);
						String postUrl=con.getResources().getString(R.string.api_baseurl)+"PlayerItem.php";
						// Unlike the other requests, this one puts the player id before the user
						// id.
						String postStr=mfu.getBasePostStr()+"*"+playerid+"*"+mfu.getUserid();
						String reqStr=mfu.getServerData(postUrl, postStr);
						if(reqStr!=null){
							JSONObject jsonObj=new JSONObject(reqStr);
							int errorcode=jsonObj.getInt("errorcode");
							// Only errorcode 0 is parsed. A missing key or wrong type in data
							// throws into the catch and gives code 404, possibly after some fields
							// were already overwritten.
							if(errorcode==0){
								String data=jsonObj.getString("data");
								JSONObject dataObj = new JSONObject(data);
								Log.i("球员信息",data);
								//动态请求头部信息
								sshort = dataObj.getString("short");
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
								//近期赛程
								String n_match = dataObj.getString("n_match");
								JSONArray jqscArr = new JSONArray(n_match);
								for(int j=0;j<jqscArr.length();j++){
									Map<String,String> map =new HashMap<String,String>();
									JSONObject zu = jqscArr.getJSONObject(j);
									map.put("kickoff", zu.getString("kickoff"));
									map.put("matchid", zu.getString("matchid"));
									map.put("ishome", zu.getString("ishome"));
									map.put("duishou", zu.getString("duishou"));
									jqsc_list.add(map);
								}
								//得球展示
								String o_match = dataObj.getString("o_match");
								JSONArray dqzsArr = new JSONArray(o_match);
								for(int j=0;j<dqzsArr.length();j++){
									Map<String,String> map =new HashMap<String,String>();
									JSONObject zu = dqzsArr.getJSONObject(j);
									map.put("matchpoint", zu.getString("matchpoint"));
									map.put("kickoff", zu.getString("kickoff"));
									map.put("matchid", zu.getString("matchid"));
									map.put("point", zu.getString("point"));
									map.put("duishou", zu.getString("duishou"));
									map.put("ishome", zu.getString("ishome"));
									map.put("spf", zu.getString("spf"));
									dqzs_list.add(map);
								}
								
								// ArrList.val_list is shared state; clearing it before the refill
								// leaves only this player's "val" entries, in server order.
								ArrList.val_list.clear();
								String totalval = dataObj.getString("totalval");
								JSONArray totalvalArr = new JSONArray(totalval);
								for(int j=0;j<totalvalArr.length();j++){
									Map<String,String> map =new HashMap<String,String>();
									JSONObject zu = totalvalArr.getJSONObject(j);
									map.put("val", zu.getString("val"));
									ArrList.val_list.add(map);
								}
								// Code 0 is sent only after every field and list is filled, so the
								// handler reads a complete set.
								mfu.sendMsg(handler, 0);
							}else{
								mfu.sendMsg(handler, 404);
							}
						}else{
							mfu.sendMsg(handler, 404);
						}
					}catch(Exception e){
						mfu.sendMsg(handler, 404);
						e.printStackTrace();
					}
				}
			}.start();
		}else{
			toToast("请检查您的网络");
		}
	}
	
	/**
	 * 添加得球展示
	 */
	private void addDqzs(){
		//动态添加得球展示
		LayoutInflater inflater=LayoutInflater.from(this);
		// Inflates one row per past match and appends it to layout_dqzs.
		for(int i=0;i<dqzs_list.size();i++){
			Map<String,String> map=dqzs_list.get(i);
			View v=inflater.inflate(R.layout.item_dqzs, null);
			TextView tv_date=(TextView) v.findViewById(R.id.tv_dqzs_date);
			tv_date.setText(map.get("kickoff"));
			TextView tv_ds=(TextView) v.findViewById(R.id.tv_dqzs_ds);
			tv_ds.setText(map.get("duishou"));
			TextView tv_zk=(TextView) v.findViewById(R.id.tv_dqzs_zk);
			// Any ishome value other than "1" shows the away label.
			if(map.get("ishome").equals("1")){
				tv_zk.setText("主场");
			}else{
				tv_zk.setText("客场");
			}
			TextView tv_sg=(TextView) v.findViewById(R.id.tv_dqzs_sg);
			// spf 1 appends the win mark, 2 the draw mark and anything else the loss mark. For
			// example, matchpoint "2:1" with spf 1 shows "2:1(胜)". A non-numeric spf throws
			// NumberFormatException.
			int sg_tag = Integer.valueOf(map.get("spf"));
			String sg_str = "";
			if(sg_tag == 1){
				sg_str = "(胜)";
			}else if(sg_tag == 2){
				sg_str = "(平)";
			}else{
				sg_str = "(负)";
			}
			tv_sg.setText(map.get("matchpoint") + sg_str);
			TextView tv_df=(TextView) v.findViewById(R.id.tv_dqzs_df);
			tv_df.setText(map.get("point"));
			
			layout_dqzs.addView(v);
		}
	}
	
	/**
	 * 添加近期赛程
	 */
	private void addJqsc(){
		//动态添加近期赛程
		LayoutInflater inflater=LayoutInflater.from(this);
		// Builds upcoming-match rows the same way as addDqzs, but each row shows only date,
		// opponent and home or away.
		for(int i=0;i<jqsc_list.size();i++){
			Map<String,String> map=jqsc_list.get(i);
			View v=inflater.inflate(R.layout.item_jqsc, null);
			TextView tv_date=(TextView) v.findViewById(R.id.tv_jqsc_date);
			tv_date.setText(map.get("kickoff"));
			TextView tv_ds=(TextView) v.findViewById(R.id.tv_jqsc_ds);
			tv_ds.setText(map.get("duishou"));
			TextView tv_zk=(TextView) v.findViewById(R.id.tv_jqsc_zk);
			if(map.get("ishome").equals("1")){
				tv_zk.setText("主场");
			}else{
				tv_zk.setText("客场");
			}
			layout_jqsc.addView(v);
		}
	}
	
	@Override
	public void onClick(View v){
		Log.i("from", from);
		// Routes back navigation. A "type" extra equal to "10086" just closes the page; otherwise
		// "from" picks the destination, and an unknown tag posts the event and opens Zh.
		if(v.equals(btn_back)){
			Bundle b = getIntent().getExtras();
			String type = b.getString("type");
			
			if("10086".equals(type)){
				finish();
			}else if(from.equals("menu")){
				Bundle b2 = new Bundle();
				b2.putString("from", from);
				mfu.intentPage(PlayerList.class, b2, act);
			}else if(from.equals("cteam")){
				mfu.intentPage(TeamCreate.class, null, act);
			}else if(from.equals("mteam")){
				mfu.intentPage(TeamManage.class, null, act);
			}else if(from.equals("teamother")){
				// "teamother" passes the intent's own extras onward, so that screen receives the
				// same player id and tag.
				Bundle b2 = getIntent().getExtras();
				mfu.intentPage(TeamOhter.class, b2, act);
			}else if(from.equals("shortlist")){
				mfu.intentPage(ShortListActivity.class, null, act);
			}else{
				EventBus.getDefault().post(event);
				mfu.intentPage(Zh.class, null, act);
			}
		}
		
		if(v.equals(btn_cz)){
			
			// Buying, selling and swapping happen only for these three tags; "mteam" goes to the
			// captain branch further down.
			if(from.equals("cteam") || from.equals("tteam") || from.equals("shortlist")){
				if(!canMc){
					// The limit of 11 applies only when building a new team; "shortlist" is
					// checked only by the position limits.
					if(ArrList.cplayers.size()==11 && from.equals("cteam")){
						toToast("您已选择了11名球员");
						return;
					}
					
					// Refuses a player whose id is already in cplayers.
					for(int i=0;i<ArrList.cplayers.size();i++){
						if(playerid.equals(ArrList.cplayers.get(i).get("playerid"))){
							toToast("您已选择过该球员");
							return;
						}
					}
					
					if(from.equals("cteam") || from.equals("shortlist")){
						ArrayList<Map<String,String>> mjList=new ArrayList<Map<String,String>>();//门将
						ArrayList<Map<String,String>> hwList=new ArrayList<Map<String,String>>();//后卫
						ArrayList<Map<String,String>> qwList=new ArrayList<Map<String,String>>();//前卫
						ArrayList<Map<String,String>> qfList=new ArrayList<Map<String,String>>();//前锋
						// Counts the current picks per position. The pos declared inside the loop
						// is local and shadows the field, so the checks after the loop use this
						// player's own pos field. Any pos other than 2, 3 or 4 counts as a
						// forward.
						for(int i=0;i<ArrList.cplayers.size();i++){
							Map<String,String> map=ArrList.cplayers.get(i);
							int pos=Integer.valueOf(map.get("pos"));
							//门将
							if(pos==4){
								mjList.add(map);
							}
							//后卫
							else if(pos==3){
								hwList.add(map);
							}
							//前卫
							else if(pos==2){
								qwList.add(map);
							}
							//前锋
							else{
								qfList.add(map);
							}
						}
						// Limits are one goalkeeper, five defenders, five midfielders and three
						// forwards. For example, with five defenders chosen, another defender is
						// refused while a midfielder is still allowed.
						if(4==pos && mjList.size()==1){
							toToast("您已选择过门将");
							return;
						}
						if(3==pos && hwList.size()==5){
							toToast("您已选择五名后卫");
							return;
						}
						if(2==pos && qwList.size()==5){
							toToast("您已选择五名前卫");
							return;
						}
						if(1==pos && qfList.size()==3){
							toToast("您已选择三名前锋");
							return;
						}
					}
					float now_val = Float.valueOf(val);
					if(from.equals("cteam") || from.equals("shortlist")){
						// Buying needs the bank to cover the squad value from mfu.getPlayersValue
						// plus this player. For example, bank 100, squad 95.5 and a 4.5 player
						// leave 0, which is allowed; a 5 player is refused.
						if(ArrList.bank - mfu.getPlayersValue(ArrList.cplayers) - now_val >= 0){
							// The map uses the same keys that the position and duplicate checks
							// read, so later visits can evaluate this player.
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
							
						}else{
							toToast("您的银行余额不足");
						}
					}else{
						// The "tteam" path skips the limit and bank checks, and the player takes
						// the slot at ArrList.selectIndex in mrplayers.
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
						
						// Removing first turns the insert into a replacement; for example, with
						// size 3 and index 1 the size stays 3. When selectIndex equals the size,
						// the player is simply appended.
						if(ArrList.mrplayers.size()>ArrList.selectIndex){
							ArrList.mrplayers.remove(ArrList.selectIndex);
						}
						ArrList.mrplayers.add(ArrList.selectIndex, map);
						EventBus.getDefault().post(event);
						mfu.intentPage(Zh.class, null, act);
					}
				}else{
					if(from.equals("cteam")){
						// For "cteam", selling removes the player by the index found in initView.
						ArrList.cplayers.remove(player_index);
						mfu.intentPage(TeamCreate.class, null, act);
					}else{
						// For "tteam", the squad entry goes into mcplayers at selectIndex,
						// replacing any entry there, and the event is posted before Zh opens.
						if(ArrList.mcplayers.size()>ArrList.selectIndex){
							ArrList.mcplayers.remove(ArrList.selectIndex);
						}
						ArrList.mcplayers.add(ArrList.selectIndex, ArrList.cplayers.get(player_index));
						EventBus.getDefault().post(event);
						mfu.intentPage(Zh.class, null, act);
					}
				}	
			}else{
				// The captain branch reads "isleader" from the entry that initView found, so the
				// player must be in cplayers; otherwise player_index is -1.
				if(ArrList.cplayers.get(player_index).get("isleader").equals("1")){
					reqSetLeader();
				}else{
					toToast("该球员已是队长");
				}
			}
		}
		
		if(v.equals(btn_val)){
			"1".equals("1");
		}
	}

	
	private void initView(){
		setContentView(R.layout.act_player);
		Bundle b=getIntent().getExtras();
		// The intent must carry extras with "playerid" and "from"; the many equals calls on from
		// below need a non-null tag.
		playerid=b.getString("playerid");
		from=b.getString("from");
		//header
		btn_back=(ImageView) findViewById(R.id.iv_back);
		// Each size is a design value, with 640 paired with the screen width sw and 1136 with the
		// height sh.
		mfi.addImg(btn_back, mfi.getScaleSize(101, 640, sw), mfi.getScaleSize(61, 1136, sh));
		btn_back.setImageDrawable(getResources().getDrawable(R.drawable.b_back));
		((TextView)findViewById(R.id.tv_tit)).setText("球员");
		btn_val=(ImageView) findViewById(R.id.iv_rbtn);
		mfi.addImg(btn_val, mfi.getScaleSize(104, 640, sw), mfi.getScaleSize(61, 1136, sh));
		btn_val.setImageDrawable(getResources().getDrawable(R.drawable.ic_jiaru));
		// The top-right button has its own listener instead of onClick, and it calls the add or
		// remove request according to sshort.
		btn_val.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i("sshort", sshort);
				if("0".equals(sshort)){
					addShort();
				}else if("1".equals(sshort)){
					deleteShort();
				}
			}
		});
		
		//球员信息
		tv_name=(TextView) findViewById(R.id.tv_name);
		tv_cname=(TextView) findViewById(R.id.tv_cname);
		tv_point=(TextView) findViewById(R.id.tv_point);
		tv_pos=(TextView) findViewById(R.id.tv_pos);
		tv_val=(TextView) findViewById(R.id.tv_val);
		iv_status=(ImageView) findViewById(R.id.iv_status);
		
		//详细信息
		tv_valnow=(TextView) findViewById(R.id.tv_valnow);
		tv_choice=(TextView) findViewById(R.id.tv_choice);
		tv_valmax=(TextView) findViewById(R.id.tv_valmax);
		tv_valmin=(TextView) findViewById(R.id.tv_valmin);
		
		layout_jqsc=(LinearLayout) findViewById(R.id.layout_jqsc);
		layout_dqzs=(LinearLayout) findViewById(R.id.layout_dqzs);
		
		RelativeLayout layout_btn=(RelativeLayout) findViewById(R.id.layout_btn);
		// The bottom bar appears only for these four tags; for any other tag btn_cz stays null, so
		// onClick never takes its branch.
		if(from.equals("cteam") || from.equals("tteam") || from.equals("mteam") || from.equals("shortlist")){
			layout_btn.setVisibility(View.VISIBLE);
			//bottom
			int bot_w=(sw-mfi.getScaleSize(228, 640, sw)-mfu.dip2px(con,50))/2;
			ImageView iv_lbot=(ImageView) findViewById(R.id.b_lbot);
			mfi.addImg(iv_lbot, bot_w, mfi.getScaleSize(49, 1136, sh));
			ImageView iv_rbot=(ImageView) findViewById(R.id.b_rbot);
			mfi.addImg(iv_rbot, bot_w, mfi.getScaleSize(49, 1136, sh));
			//center
			btn_cz=(ImageView) findViewById(R.id.iv_sub);
			mfi.addImg(btn_cz, mfi.getScaleSize(228, 640, sw), mfi.getScaleSize(66, 1136, sh));
			// When building a team, a player already in cplayers gets the sell image and canMc;
			// any other player gets the buy image.
			if(from.equals("cteam") || from.equals("tteam")){
				for(int i=0;i<ArrList.cplayers.size();i++){
					if(playerid.equals(ArrList.cplayers.get(i).get("playerid"))){
						canMc=true;
						player_index=i;
						break;
					}
				}
				if(canMc){
					btn_cz.setImageDrawable(getResources().getDrawable(R.drawable.btn_mc));
				}else{
					btn_cz.setImageDrawable(getResources().getDrawable(R.drawable.btn_mr));
				}
			}else if(from.equals("shortlist")){
				// "shortlist" always shows the buy image, because canMc is never set for it.
				btn_cz.setImageDrawable(getResources().getDrawable(R.drawable.btn_mr));
			}else{
				// For "mteam", the index is found for the captain request and the captain image is
				// shown.
				for(int i=0;i<ArrList.cplayers.size();i++){
					if(playerid.equals(ArrList.cplayers.get(i).get("playerid"))){
						player_index=i;
						break;
					}
				}
				btn_cz.setImageDrawable(getResources().getDrawable(R.drawable.btn_dz));
			}
			btn_cz.setOnClickListener(this);
		}else{
			layout_btn.setVisibility(View.GONE);
		}
		
		//事件
		btn_back.setOnClickListener(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// Uses the same routing as the back button but does not post the event before opening Zh;
		// it returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Bundle b = getIntent().getExtras();
			String type = b.getString("type");
			
			if("10086".equals(type)){
				finish();
			}else if(from.equals("menu")){
				Bundle b2 = new Bundle();
				b2.putString("from", from);
				mfu.intentPage(PlayerList.class, b2, act);
			}else if(from.equals("cteam")){
				mfu.intentPage(TeamCreate.class, null, act);
			}else if(from.equals("mteam")){
				mfu.intentPage(TeamManage.class, null, act);
			}else if(from.equals("teamother")){
				Bundle b2 = getIntent().getExtras();
				mfu.intentPage(TeamOhter.class, b2, act);
			}else if(from.equals("shortlist")){
				mfu.intentPage(ShortListActivity.class, null, act);
			}else{
				mfu.intentPage(Zh.class, null, act);
			}
		}
		return false;
	}
	
	/**
	 * Adds the player to the shortlist. Errorcode 0 sends 100, any other errorcode sends 101, and
	 * an exception sends 404.
	 */
	private void addShort(){
		if(mfu.isOnLine(act)){
			showWait();
			new Thread(){
				@Override
				public void run() {
					try{
						String postUrl=con.getResources().getString(R.string.api_baseurl)+"ShortAdd.php";
						String postStr=mfu.getBasePostStr()+"*"+mfu.getUserid()+"*"+playerid;
						String reqStr=mfu.getServerData(postUrl, postStr);
						Log.i("增加备选",reqStr);
						if(reqStr!=null){
							JSONObject jsonObj=new JSONObject(reqStr);
							int errorcode=jsonObj.getInt("errorcode");
							if(errorcode==0){
								handler.sendEmptyMessage(100);
							}else{
								handler.sendEmptyMessage(101);
							}
						}
					}catch(Exception e){
						mfu.sendMsg(handler, 404);
						e.printStackTrace();
					}
				}
			}.start();
		}else{
			toToast("请检查您的网络连接");
		}
	}
	
	/**
	 * Removes the player from the shortlist with the same request format; errorcode 0 sends 102,
	 * any other sends 103, and an exception sends 404.
	 */
	private void deleteShort(){
		if(mfu.isOnLine(act)){
			showWait();
			new Thread(){
				@Override
				public void run() {
					try{
						String postUrl=con.getResources().getString(R.string.api_baseurl)+"ShortDelete.php";
						String postStr=mfu.getBasePostStr()+"*"+mfu.getUserid()+"*"+playerid;
						String reqStr=mfu.getServerData(postUrl, postStr);
						Log.i("删除备选",reqStr);
						if(reqStr!=null){
							JSONObject jsonObj=new JSONObject(reqStr);
							int errorcode=jsonObj.getInt("errorcode");
							if(errorcode==0){
								handler.sendEmptyMessage(102);
							}else{
								handler.sendEmptyMessage(103);
							}
						}
					}catch(Exception e){
						mfu.sendMsg(handler, 404);
						e.printStackTrace();
					}
				}
			}.start();
		}else{
			toToast("请检查您的网络连接");
		}
	}
	
	/**
	 * Shows content in a custom layout that is set on the dialog after show(). Both buttons only
	 * dismiss the dialog, and hiding tv_no leaves a single confirm button.
	 */
	private void showMyDialog(String content){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// messageDialog弹出窗口实例

		final AlertDialog alert = builder.create();
		alert.setCancelable(true);
		alert.show();
		View v = LayoutInflater.from(this).inflate(
				R.layout.item_dialog_jiaru, null);
		final TextView tv_content = (TextView) v.findViewById(R.id.tv_content);
		final TextView tv_yes = (TextView) v.findViewById(R.id.tv_yes);
		final TextView tv_no = (TextView) v.findViewById(R.id.tv_no);
		tv_content.setText(content);
		tv_yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});

		tv_no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});
		tv_no.setVisibility(View.GONE);

		alert.setContentView(v);
	}
	
}
