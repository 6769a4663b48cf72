/*
 * Shows one player's details and, depending on the "from" extra, lets the user pick, swap in,
 * remove or mark as leader that player. onCreate builds the views from the intent extras, creates
 * the handler, then calls reqPlayerItem. That method's worker thread fills the fields and match
 * lists and posts code 0, so handleMessage draws them on the main thread. The same handler also
 * takes the leader request codes (1 to 3), the watch-list add and remove codes (100 to 103), and
 * 404 for any failure. Picks and swaps are written into ArrList's static lists before opening
 * TeamCreate or Zh.
 */
package com.talvovia.ftx.ui;

import android.app.AlertDialog;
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

import com.talvovia.ftx.ArrList;
import com.talvovia.ftx.BaseAct;
import com.talvovia.ftx.R;
import com.talvovia.ftx.TeamCreate;
import com.talvovia.ftx.TeamManage;
import com.talvovia.ftx.Zh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZhPlayerItem extends BaseAct implements OnClickListener{
	
	/**
	 * Created in initHandler, which runs before any request thread starts, so the worker threads
	 * never post to a null handler.
	 */
	private Handler handler;
	/**
	 * Stays "menu" when the extra is missing; only "cteam", "tteam" and "mteam" show the bottom
	 * action button.
	 */
	private String from="menu";
	/**
	 * Filled from the PlayerItem response as strings and copied unchanged into the maps built when
	 * the player is picked.
	 */
	private String playerid="0",name="",cname="",val="0",val_max="0",val_min="0",choice="0%",clubid="0";
	/**
	 * pos is labelled 1 forward, 2 midfielder, 3 defender; any other value, including 4, is shown
	 * as goalkeeper.
	 */
	private int tpoint=0,pos=0,status=0,rpoint=0;
	private TextView tv_name,tv_cname,tv_point,tv_val,tv_pos,tv_valnow,tv_choice,tv_valmax,tv_valmin;
//	tv_val表示本轮积分,在界面上显示的是tv_val文字
	private ImageView iv_status;
	private ImageView btn_back,btn_cz,btn_val;
	private LinearLayout layout_jqsc,layout_dqzs;
	/**
	 * Rows from the "n_match" array (kickoff, matchid, ishome, duishou); the "o_match" list below
	 * also carries points and a result code.
	 */
	private ArrayList<Map<String,String>> jqsc_list=new ArrayList<Map<String,String>>();
	private ArrayList<Map<String,String>> dqzs_list=new ArrayList<Map<String,String>>();
	/**
	 * canMc is true when this player is already in ArrList.cplayers, and player_index is then that
	 * entry's index; player_index stays -1 when no entry matches.
	 */
	private boolean canMc=false;
	private int player_index=-1;
	//这个xx用来判定点击是添加入名单还是移除出名单
	//点击btn_val来执行
	private String sshort="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The views and the from/playerid values must exist before the request runs, because the
		// request reads playerid and its result is drawn into these views.
		initView();
		initHandler();
		reqPlayerItem();
	}

	private void initHandler(){
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Every result code clears the wait indicator, which pairs with the showWait call
				// made before each request thread starts.
				cleanWait();
				switch (msg.what) {
				case 404:
					toToast("服务器繁忙，请稍后重试");
					break;
				case 0:
					// Any other value of short leaves the ic_jiaru icon set in initView.
					if("0".equals(sshort)){
						btn_val.setImageDrawable(getResources().getDrawable(R.drawable.ic_jiaru));
					}else if("1".equals(sshort)){
						btn_val.setImageDrawable(getResources().getDrawable(R.drawable.ic_yichu));
					}
					tv_name.setText(name);
					tv_cname.setText(cname);
					tv_point.setText(tpoint+"");
					tv_val.setText("本轮积分:"+rpoint);
					tv_valnow.setText(val);
					tv_choice.setText(choice);
					tv_valmax.setText(val_max);
					tv_valmin.setText(val_min);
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
					// Only codes 1 to 4 size and fill the status icon; any other status leaves
					// iv_status as the layout defines it.
					if(status==1){
						mfi.addImg(iv_status, mfu.dip2px(con, 20), mfu.dip2px(con, 20));
						iv_status.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_red));
					}else if(status==2){
						mfi.addImg(iv_status, mfu.dip2px(con, 20), mfu.dip2px(con, 20));
						iv_status.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_shangting));
					}else if(status==3){
						mfi.addImg(iv_status, mfu.dip2px(con, 20), mfu.dip2px(con, 20));
						iv_status.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_tufa));
					}else if(status==4){
						mfi.addImg(iv_status, mfu.dip2px(con, 20), mfu.dip2px(con, 20));
						iv_status.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_yisi));
					}
						// Rows are appended to the containers, so they show exactly what the lists
						// hold when code 0 arrives.
						addJqsc();
						addDqzs();
					break;
				case 1:
					toToast("您的帐号已被封停");
					break;
				case 2:
					// Code 2 means the server accepted the leader change, so the team management
					// page is opened.
					mfu.intentPage(TeamManage.class, null, act);
					break;
				case 3:
					toToast("当前为非转会期，您暂时不能标记队长");
					break;
				case 100:
					// Flipping sshort and the icon together makes the next tap on btn_val call
					// deleteShort.
					sshort="1";
					btn_val.setImageDrawable(getResources().getDrawable(R.drawable.ic_yichu));
					showMyDialog("加入考察名单成功");
					break;
				case 101:
					toToast("加入失败");
					break;
				case 102:
					sshort="0";
					btn_val.setImageDrawable(getResources().getDrawable(R.drawable.ic_jiaru));
					showMyDialog("移除考察名单成功");
					break;
				case 103:
					toToast("移除失败");
					break;
				default:
					break;
				}
			}
		};
	}
	
	private void reqSetLeader(){
		if(mfu.isOnLine(act)){
			showWait();
			new Thread(){
				public void run() {
					try{
						String postUrl=con.getResources().getString(R.string.api_baseurl)+"SetLeader.php";
						// Fields are joined with "*" in this order: base string, user id, player
						// id. Errorcode 0 maps to code 2, 7 to 1, 16 to 3, and anything else to
						// 404.
						String postStr=mfu.getBasePostStr()+"*"+mfu.getUserid()+"*"+playerid;
						String reqStr=mfu.getServerData(postUrl, postStr);
						if(reqStr!=null){
							JSONObject backobj=new JSONObject(reqStr);
							int errorcode=backobj.getInt("errorcode");
							if(errorcode==7){
								//用户被封停
								mfu.sendMsg(handler, 1);
							}else if(errorcode==0){
								mfu.sendMsg(handler, 2);
							}else if(errorcode==16){
								//非转会期
								mfu.sendMsg(handler, 3);
							}else{
								//服务器繁忙
								mfu.sendMsg(handler, 404);
							}
						}else{
							mfu.sendMsg(handler, 404);
						}
					}catch(Exception e){
						mfu.sendMsg(handler, 404);
						e.printStackTrace();
					}
				};
			}.start();
		}else{
			toToast("请检查您的网络");
		}
	}
	
	private void reqPlayerItem(){
		if(mfu.isOnLine(act)){
			showWait();
			new Thread(){
				public void run() {
					try{
						String postUrl=con.getResources().getString(R.string.api_baseurl)+"PlayerItem.php";
						// Unlike the other requests, the player id comes before the user id here.
						String postStr=mfu.getBasePostStr()+"*"+playerid+"*"+mfu.getUserid();
						Log.i("请求", postUrl);
						Log.i("请求", postStr);
						String reqStr=mfu.getServerData(postUrl, postStr);
						if(reqStr!=null){
							JSONObject backobj=new JSONObject(reqStr);
							int errorcode=backobj.getInt("errorcode");
							if(errorcode==0){
								String data=backobj.getString("data");
								JSONObject dataObj=new JSONObject(data);
								Log.i("球员信息", data);
								// A missing key throws JSONException, which becomes code 404.
								// Fields assigned before the failing key keep their new values,
								// but nothing is drawn.
								sshort=dataObj.getString("short");
								name=dataObj.getString("name");
								cname=dataObj.getString("clubname");
								pos=dataObj.getInt("pos");
								val=dataObj.getString("val");
								tpoint=dataObj.getInt("tpoint");
								rpoint=dataObj.getInt("rpoint");
								status=dataObj.getInt("status");
								choice=dataObj.getString("choiced");
								val_max=dataObj.getString("maxvalue");
								val_min=dataObj.getString("minvalue");
								clubid=dataObj.getString("clubid");
								
								String n_match=dataObj.getString("n_match");
					    		JSONArray jqscArr=new JSONArray(n_match);
					    		for(int i=0;i<jqscArr.length();i++){
					    			Map<String,String> map=new HashMap<String, String>();
					    			JSONObject matchObj=jqscArr.getJSONObject(i);
					    			map.put("kickoff", matchObj.getString("kickoff"));
					    			map.put("matchid", matchObj.getString("matchid"));
					    			map.put("ishome", matchObj.getString("ishome"));
					    			map.put("duishou", matchObj.getString("duishou"));
					    			jqsc_list.add(map);
					    		}
					    		
					    		String o_match=dataObj.getString("o_match");
					    		JSONArray dqzsArr=new JSONArray(o_match);
					    		for(int i=0;i<dqzsArr.length();i++){
					    			Map<String,String> map=new HashMap<String, String>();
					    			JSONObject matchObj=dqzsArr.getJSONObject(i);
					    			map.put("matchpoint", matchObj.getString("matchpoint"));
					    			map.put("kickoff", matchObj.getString("kickoff"));
					    			map.put("matchid", matchObj.getString("matchid"));
					    			map.put("point", matchObj.getString("point"));
					    			map.put("duishou", matchObj.getString("duishou"));
					    			map.put("ishome", matchObj.getString("ishome"));
					    			map.put("spf", matchObj.getString("spf"));
					    			dqzs_list.add(map);
					    		}
					    		
					    		// Cleared first so the shared list holds only this player's
					    		// "totalval" entries, each kept as a map with one "val" key.
					    		ArrList.val_list.clear();
					    		String totalval=dataObj.getString("totalval");
					    		JSONArray totalArr=new JSONArray(totalval);
					    		for(int i=0;i<totalArr.length();i++){
					    			Map<String,String> map=new HashMap<String, String>();
					    			JSONObject totalObj=totalArr.getJSONObject(i);
					    			map.put("val", totalObj.getString("val"));
					    			ArrList.val_list.add(map);
					    		}
					    		// Posted only after every array has parsed, so handleMessage never
					    		// draws half-filled lists.
					    		mfu.sendMsg(handler, 0);
							}else{
								mfu.sendMsg(handler, 404);
							}
						}else{
							mfu.sendMsg(handler, 404);
						}
					}catch (Exception e) {
						mfu.sendMsg(handler, 404);
						e.printStackTrace();
					}
				};
			}.start();
		}else{
			toToast("请检查您的网络");
		}
	}
	
	private void addDqzs(){
		LayoutInflater inflater=LayoutInflater.from(this);
		for(int i=0;i<dqzs_list.size();i++){
			Map<String,String> map=dqzs_list.get(i);
			// Inflated without a parent, so each row gets the LinearLayout's default layout params
			// when added.
			View v=inflater.inflate(R.layout.item_dqzs, null);
			TextView tv_date=(TextView)v.findViewById(R.id.tv_dqzs_date);
			tv_date.setText(map.get("kickoff"));
			TextView tv_ds=(TextView)v.findViewById(R.id.tv_dqzs_ds);
			tv_ds.setText(map.get("duishou"));
			TextView tv_zk=(TextView)v.findViewById(R.id.tv_dqzs_zk);
			if(map.get("ishome").equals("1")){
				tv_zk.setText("主场");
			}else{
				tv_zk.setText("客场");
			}
			TextView tv_sg=(TextView)v.findViewById(R.id.tv_dqzs_sg);
			String sg_str;
			// spf must be a numeric string: 1 adds a win mark, 2 a draw mark, and any other number
			// a loss mark. For example, matchpoint "2-1" with spf 1 shows "2-1(胜)".
			int sg_tag=Integer.valueOf(map.get("spf"));
			if(sg_tag==1){
				sg_str="(胜)";
			}else if(sg_tag==2){
				sg_str="(平)";
			}else{
				sg_str="(负)";
			}
			tv_sg.setText(map.get("matchpoint")+sg_str);
			TextView tv_df=(TextView)v.findViewById(R.id.tv_dqzs_df);
			tv_df.setText(map.get("point"));
			layout_dqzs.addView(v);
		}
	}
	
	private void addJqsc(){
		LayoutInflater inflater=LayoutInflater.from(this);
		for(int i=0;i<jqsc_list.size();i++){
			Map<String,String> map=jqsc_list.get(i);
			View v=inflater.inflate(R.layout.item_jqsc, null);
			TextView tv_date=(TextView)v.findViewById(R.id.tv_jqsc_date);
			tv_date.setText(map.get("kickoff"));
			TextView tv_ds=(TextView)v.findViewById(R.id.tv_jqsc_ds);
			tv_ds.setText(map.get("duishou"));
			TextView tv_zk=(TextView)v.findViewById(R.id.tv_jqsc_zk);
			if(map.get("ishome").equals("1")){
				tv_zk.setText("主场");
			}else{
				tv_zk.setText("客场");
			}
			layout_jqsc.addView(v);
		}
	}
	
	@Override
	public void onClick(View v) {
		Log.i("from", from);
		// The checks are separate ifs rather than else-ifs, but each compares against a different
		// view, so one click runs one branch.
		if(v.equals(btn_back)){
			finish();
		}
		if(v.equals(btn_cz)){
			// "cteam" edits the squad being built, and "tteam" edits a transfer; any other mode
			// that reaches here is "mteam", the leader flow.
			if(from.equals("cteam")||from.equals("tteam")){
				if(canMc==true){
					if(from.equals("cteam")){
						//从创建队伍进来的
						ArrList.cplayers.remove(player_index);
						mfu.intentPage(TeamCreate.class, null, act);
					}else{
						//从转会队伍进来的，需要将这个人换给人家
						if(ArrList.mcplayers.size()>ArrList.selectIndex){
							ArrList.mcplayers.remove(ArrList.selectIndex);
						}
						ArrList.mcplayers.add(ArrList.selectIndex,ArrList.cplayers.get(player_index));
						//将换进来的人加入换给的那个位置
						mfu.intentPage(Zh.class, null, act);
					}
				}else{
					// The 11-player cap applies only while building a team, not during a transfer.
					if(ArrList.cplayers.size()==11&&from.equals("cteam")){
						toToast("您已选择了11名球员");
						return;
					}
					for(int i=0;i<ArrList.cplayers.size();i++){
						if(playerid.equals(ArrList.cplayers.get(i).get("playerid"))){
							toToast("您已选择过该球员");
							return;
						}
					}
					if(from.equals("cteam")){
						ArrayList<Map<String,String>> mjList=new ArrayList<Map<String,String>>();
						ArrayList<Map<String,String>> hwList=new ArrayList<Map<String,String>>();
						ArrayList<Map<String,String>> qwList=new ArrayList<Map<String,String>>();
						ArrayList<Map<String,String>> qfList=new ArrayList<Map<String,String>>();
						for(int i=0;i<ArrList.cplayers.size();i++){
							Map<String,String> map=ArrList.cplayers.get(i);
							// This local pos hides the field, which is why the limits below read
							// this.pos.
							int pos=Integer.valueOf(map.get("pos"));
							if(pos==4){
								mjList.add(map);
							}else if(pos==3){
								hwList.add(map);
							}else if(pos==2){
								qwList.add(map);
							}else{
								qfList.add(map);
							}
						}
						// Squad limits are checked by equality: 1 goalkeeper, 5 defenders, 5
						// midfielders, 3 forwards.
						if(4==this.pos){
							//自己位置是门将
							if(mjList.size()==1){
								toToast("您已选择过门将");
								return;
							}
						}else if(3==this.pos){
							//自己位置是后卫
							if(hwList.size()==5){
								toToast("您已选择五名后卫");
								return;
							}
						}else if(2==this.pos){
							//自己的位置是前卫
							if(qwList.size()==5){
								toToast("您已选择五名前卫");
								return;
							}
						}else if(1==this.pos){
							//自己的位置是前锋
							if(qfList.size()==3){
								toToast("您已选择三名前锋");
								return;
							}
						}
					}
					// val must parse as a number; it is the price checked against the bank below.
					float now_val=Float.valueOf(val);
					if(from.equals("cteam")){
						// With bank 100 and current picks worth 95.5, a price of 4.5 leaves 0 and
						// is accepted, while 5 leaves -0.5 and is refused.
						if(ArrList.bank-mfu.getPlayersValue(ArrList.cplayers)-now_val>=0){
							Map<String,String> map=new HashMap<String, String>();
							map.put("name", name);
							map.put("clubid", clubid);
							map.put("pos", this.pos+"");
							map.put("clubname", cname);
							map.put("val", val);
							map.put("tpoint", tpoint+"");
							map.put("rpoint", rpoint+"");
							map.put("status", status+"");
							map.put("playerid", playerid);
							ArrList.cplayers.add(map);
							mfu.intentPage(TeamCreate.class, null, act);
						}else{
							toToast("您的银行余额不足");
						}
					}else{
						Map<String,String> map=new HashMap<String, String>();
						map.put("name", name);
						map.put("clubid", clubid);
						map.put("pos", this.pos+"");
						map.put("clubname", cname);
						map.put("val", val);
						map.put("tpoint", tpoint+"");
						map.put("rpoint", rpoint+"");
						map.put("status", status+"");
						map.put("playerid", playerid);
						// Same replace-or-insert rule at selectIndex as for mcplayers, here for
						// the incoming list.
						if(ArrList.mrplayers.size()>ArrList.selectIndex){
							ArrList.mrplayers.remove(ArrList.selectIndex);
						}
						ArrList.mrplayers.add(ArrList.selectIndex, map);
						mfu.intentPage(Zh.class, null, act);
					}
				}
			}else{
				// Reads "isleader" from the entry found in initView, so in "mteam" mode this
				// player must be in ArrList.cplayers.
				if(ArrList.cplayers.get(player_index).get("isleader").equals("1")){
					reqSetLeader();
				}else{
					toToast("该球员已是队长");
				}
			}
		}
		if(v.equals(btn_val)){
			if("1".equals("1")){
			}
		}
	}

	private void initView() {
		setContentView(R.layout.act_player);
		// The intent must carry extras with "playerid", since getExtras is dereferenced directly.
		playerid=getIntent().getExtras().getString("playerid");
		from=getIntent().getExtras().getString("from", from);
		btn_back=(ImageView)findViewById(R.id.iv_back);
		mfi.addImg(btn_back, mfi.getScaleSize(101, 640, sw), mfi.getScaleSize(61, 1136, sh));
		btn_back.setImageDrawable(getResources().getDrawable(R.drawable.b_back));
		TextView tv_tit=(TextView)findViewById(R.id.tv_tit);
		tv_tit.setText("球员");
		
		btn_val=(ImageView)findViewById(R.id.iv_rbtn);
		mfi.addImg(btn_val, mfi.getScaleSize(104, 640, sw), mfi.getScaleSize(61, 1136, sh));
		btn_val.setImageDrawable(getResources().getDrawable(R.drawable.ic_jiaru));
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
		
		tv_name=(TextView)findViewById(R.id.tv_name);
		tv_cname=(TextView)findViewById(R.id.tv_cname);
		tv_point=(TextView)findViewById(R.id.tv_point);
		tv_pos=(TextView)findViewById(R.id.tv_pos);
		tv_val=(TextView)findViewById(R.id.tv_val);
		iv_status=(ImageView)findViewById(R.id.iv_status);
		tv_valnow=(TextView)findViewById(R.id.tv_valnow);
		tv_choice=(TextView)findViewById(R.id.tv_choice);
		tv_valmax=(TextView)findViewById(R.id.tv_valmax);
		tv_valmin=(TextView)findViewById(R.id.tv_valmin);
		
		layout_jqsc=(LinearLayout)findViewById(R.id.layout_jqsc);
		layout_dqzs=(LinearLayout)findViewById(R.id.layout_dqzs);
		
		RelativeLayout layout_btn=(RelativeLayout)findViewById(R.id.layout_btn);
		if(from.equals("cteam")||from.equals("tteam")||from.equals("mteam")){
			layout_btn.setVisibility(View.VISIBLE);
			// Each side image gets half of what the centre button and a 50dp margin leave. For
			// example, terms of 640, 228 and 100 give bot_w = 156.
			int bot_w=(sw-mfi.getScaleSize(228, 640, sw)-mfu.dip2px(con, 50))/2;
			ImageView iv_lbot=(ImageView)findViewById(R.id.b_lbot);
			mfi.addImg(iv_lbot, bot_w, mfi.getScaleSize(49, 1136, sh));
			ImageView iv_rbot=(ImageView)findViewById(R.id.b_rbot);
			mfi.addImg(iv_rbot, bot_w, mfi.getScaleSize(49, 1136, sh));
			btn_cz=(ImageView)findViewById(R.id.iv_sub);
			mfi.addImg(btn_cz, mfi.getScaleSize(228, 640, sw), mfi.getScaleSize(66, 1136, sh));
			if(from.equals("cteam")||from.equals("tteam")){
				// Decides whether the action button removes (btn_mc) or adds (btn_mr) this player,
				// and records the index used later in onClick.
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
			}else{
				// In "mteam" mode only the index is recorded, for the leader check in onClick.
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
		btn_back.setOnClickListener(this);
	}

	
	private void addShort(){
		if(mfu.isOnLine(act)){
			showWait();
			new Thread(){
				public void run() {
					try{
						String postUrl=con.getResources().getString(R.string.api_baseurl)+"ShortAdd.php";
						String postStr=mfu.getBasePostStr()+"*"+mfu.getUserid()+"*"+playerid;
						String reqStr=mfu.getServerData(postUrl, postStr);
						Log.i("增加备选", reqStr);
						if(reqStr!=null){
							JSONObject backobj=new JSONObject(reqStr);
							int errorcode=backobj.getInt("errorcode");
							if(errorcode==0){
								// 100 or 101 from errorcode 0 or nonzero. A null response posts
								// nothing, and the catch only handles thrown exceptions.
								handler.sendEmptyMessage(100);
							}else{
								handler.sendEmptyMessage(101);
							}
						}
					}catch (Exception e) {
						mfu.sendMsg(handler, 404);
						e.printStackTrace();
					}
				};
			}.start();
		}else{
			toToast("请检查您的网络连接");
		}
	}
	
	private void deleteShort(){
		if(mfu.isOnLine(act)){
			showWait();
			new Thread(){
				public void run() {
					try{
						String postUrl=con.getResources().getString(R.string.api_baseurl)+"ShortDelete.php";
						String postStr=mfu.getBasePostStr()+"*"+mfu.getUserid()+"*"+playerid;
						String reqStr=mfu.getServerData(postUrl, postStr);
						Log.i("删除备选", reqStr);
						if(reqStr!=null){
							JSONObject backobj=new JSONObject(reqStr);
							int errorcode=backobj.getInt("errorcode");
							if(errorcode==0){
								// 102 or 103 mirror addShort's codes; 102 flips the button back to
								// add.
								handler.sendEmptyMessage(102);
							}else{
								handler.sendEmptyMessage(103);
							}
						}
					}catch (Exception e) {
						mfu.sendMsg(handler, 404);
						e.printStackTrace();
					}
				};
			}.start();
		}else{
			toToast("请检查您的网络连接");
		}
	}
	
	private void showMyDialog(String content){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog alert = builder.create();
        alert.setCancelable(true);
        // The custom view is set after show(), because AlertDialog installs its own layout when
        // first shown.
        alert.show();
        
        View v = LayoutInflater.from(this).inflate(R.layout.item_dialog_jiaru, null);
        TextView tv_content=(TextView)v.findViewById(R.id.tv_content);
        TextView tv_yes=(TextView)v.findViewById(R.id.tv_yes);
        TextView tv_no=(TextView)v.findViewById(R.id.tv_no);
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
        // Hiding the second button leaves a single confirm that only dismisses the dialog.
        tv_no.setVisibility(View.GONE);
        alert.setContentView(v);
	}
	
}
