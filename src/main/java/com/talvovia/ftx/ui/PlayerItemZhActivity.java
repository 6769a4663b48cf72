/*
 * Shows one player's detail page: it reads the player id and the calling screen from the intent
 * extras, fetches the player's data on a background thread, and fills the views when the worker
 * posts code 0 to the shared Handler. All network work (loading, shortlist add or remove, captain
 * request) follows the same pattern: showWait, a worker thread, then a message code that
 * handleMessage turns into UI changes after cleanWait. The bottom button only appears for the
 * three team sources. Its action either requests the captain or writes the player into the shared
 * ArrList slot and opens Zh.
 */
package com.talvovia.ftx.ui;

import android.annotation.SuppressLint;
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
import com.talvovia.ftx.TeamManage;
import com.talvovia.ftx.Zh;
import com.talvovia.ftx.event.Event;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayerItemZhActivity extends BaseAct implements OnClickListener {
	private ImageView btn_back,iv_status;
	private ImageView btn_cz,btn_val;
	/**
	 * Defaults hold until reqPlayerItem overwrites them from the response. from and playerid are
	 * replaced in initView from the intent extras.
	 */
	private String from="menu",playerid="0",name="",cname="",val="0",val_max="0",val_min="0",choice="0%",clubid="0";
	/**
	 * pos selects the position label, status selects the status icon, tpoint is the total shown
	 * as-is, and rpoint is shown after the "本轮积分:" prefix.
	 */
	private int tpoint=0,pos=0,status=0,rpoint=0;
	private LinearLayout layout_jqsc,layout_dqzs;
	private TextView tv_name,tv_cname,tv_point,tv_valnow,tv_choice,tv_val,tv_pos,tv_valmax,tv_valmin;
	private Handler handler;
	private ArrayList<Map<String, String>> jqsc_list=new ArrayList<Map<String, String>>();
	private ArrayList<Map<String, String>> dqzs_list=new ArrayList<Map<String, String>>();
	/**
	 * Set only when playerid is found in ArrList.cplayers for the cteam or tteam sources. It picks
	 * the bottom button's image. onClick does not read it.
	 */
	private boolean canMc=false;
	/**
	 * Index of this player in ArrList.cplayers. It stays -1 when the id is not in that list or the
	 * source is not a team screen.
	 */
	private int player_index=-1;
	/**
	 * Shortlist flag from the server. "0" means not listed (add icon, a tap calls addShort). "1"
	 * means listed (remove icon, a tap calls deleteShort). Any other value leaves the tap doing
	 * nothing.
	 */
	private String sshort="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: initView reads playerid, which the request body needs, and the
		// handler must exist before the worker thread can post to it.
		super.onCreate(savedInstanceState);
		initView();
		initHandler();
		reqPlayerItem();
	}

	private void initHandler() {
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Every reply code closes the wait indicator first, including the failure codes,
				// so each request's showWait is paired here.
				cleanWait();
				switch (msg.what) {
				// 404 is the shared failure code, sent for a null reply, an unexpected errorcode
				// or any exception while parsing.
				case 404:
					toToast("服务器繁忙，请稍后重试");
					break;
				// Code 0 arrives only after the worker has written every field, so these reads see
				// the loaded values.
				case 0:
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
					// Positions 1, 2 and 3 get their own label and color. Any other value,
					// including 0, falls to the last branch.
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
					// Status 1 to 4 sizes the icon to 20 dp square and sets its image. Other
					// values leave iv_status as the layout defines it.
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
					// Both methods append rows to their containers without clearing them first.
					addJqsc();
					addDqzs();
					break;
				case 1:
					toToast("您的帐号已被封停");
					break;
				// Code 2 means SetLeader returned errorcode 0. Code 1 comes from errorcode 7 and
				// code 3 from errorcode 16.
				case 2:
					mfu.intentPage(TeamManage.class, null, act);
					break;
				case 3:
					toToast("当前为非转会期，您暂时不能标记队长");
					break;
				case 100:
					// The flag is flipped here, on the main thread, only after the server
					// confirms. A failed add or remove keeps the old icon and behavior.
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
			}};
	}
	private void reqSetLeader() {
		if(mfu.isOnLine(act)){
			showWait();
			new Thread(){@Override
			public void run() {
				try {
					String postUrl=con.getResources().getString(R.string.api_baseurl)+"SetLeader.php";
					//传入参数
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
				} catch (Exception e) {
					mfu.sendMsg(handler, 404);
					e.printStackTrace();
				}
			}}.start();
		}else{
			toToast("请检查您的网络");
		}
	}
	private void reqPlayerItem() {
		if(mfu.isOnLine(act)){
			showWait();
			new Thread(){@Override
			public void run() {
				try {
					String postUrl=con.getResources().getString(R.string.api_baseurl)+"PlayerItem.php";
					//传入参数
					String postStr=mfu.getBasePostStr()+"*"+playerid+"*"+mfu.getUserid();
					Log.i("请求", postUrl);
					Log.i("请求", postStr);
					String reqStr=mfu.getServerData(postUrl, postStr);
					if(reqStr!=null){
						JSONObject jsonObj=new JSONObject(reqStr);
						int errorcode=jsonObj.getInt("errorcode");
						if(errorcode==0){
							// The payload's "data" value and its nested match lists are read as
							// strings and parsed again. A missing key throws and is reported as
							// 404.
							String data=jsonObj.getString("data");
							JSONObject dataObj=new JSONObject(data);
							Log.i("球员信息", data);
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
							// n_match entries become jqsc_list rows, and o_match entries become
							// dqzs_list rows with the extra result fields.
							String n_match=dataObj.getString("n_match");
							JSONArray jqscArr=new JSONArray(n_match);
							for(int j=0;j<jqscArr.length();j++){
								Map<String, String> map=new HashMap<String, String>();
								JSONObject zu=jqscArr.getJSONObject(j);
								map.put("kickoff", zu.getString("kickoff"));
								map.put("matchid", zu.getString("matchid"));
								map.put("ishome", zu.getString("ishome"));
								map.put("duishou", zu.getString("duishou"));
								jqsc_list.add(map);
							}
							String o_match=dataObj.getString("o_match");
							JSONArray dqzsArr=new JSONArray(o_match);
							for(int j=0;j<dqzsArr.length();j++){
								Map<String, String> map=new HashMap<String, String>();
								JSONObject zu=dqzsArr.getJSONObject(j);
								map.put("matchpoint", zu.getString("matchpoint"));
								map.put("kickoff", zu.getString("kickoff"));
								map.put("matchid", zu.getString("matchid"));
								map.put("point", zu.getString("point"));
								map.put("duishou", zu.getString("duishou"));
								map.put("ishome", zu.getString("ishome"));
								map.put("spf", zu.getString("spf"));
								dqzs_list.add(map);
							}
							// ArrList.val_list is static and shared, so it is emptied before being
							// refilled with one map per totalval entry.
							ArrList.val_list.clear();
							String totalval=dataObj.getString("totalval");
							JSONArray totalvalArr=new JSONArray(totalval);
							for(int j=0;j<totalvalArr.length();j++){
								Map<String, String> map=new HashMap<String, String>();
								map.put("val", totalvalArr.getJSONObject(j).getString("val"));
								ArrList.val_list.add(map);
							}
							mfu.sendMsg(handler, 0);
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
			}}.start();
		}else{
			toToast("请检查您的网络");
		}
	}
	/**
	 * Builds one item_dqzs row per dqzs_list entry. The home/away text comes from ishome ("1" is
	 * home). The result column joins matchpoint with a suffix chosen from spf.
	 */
	@SuppressLint("ResourceAsColor")
	private void addDqzs() {
		LayoutInflater inflater=LayoutInflater.from(this);
		for(int i=0;i<dqzs_list.size();i++){
			Map<String, String> map=dqzs_list.get(i);
			View v=inflater.inflate(R.layout.item_dqzs, null);
			TextView tv_date=(TextView) v.findViewById(R.id.tv_dqzs_date);
			tv_date.setText(map.get("kickoff"));
			TextView tv_ds=(TextView) v.findViewById(R.id.tv_dqzs_ds);
			tv_ds.setText(map.get("duishou"));
			TextView tv_zk=(TextView) v.findViewById(R.id.tv_dqzs_zk);
			if(map.get("ishome").equals("1")){
				tv_zk.setText("主场");
			}else{
				tv_zk.setText("客场");
			}
			TextView tv_sg=(TextView) v.findViewById(R.id.tv_dqzs_sg);
			int sg_tag=Integer.valueOf(map.get("spf"));
			String sg_str;
			// spf 1 and 2 get their own suffixes, and every other number gets the third. For
			// example, matchpoint "6" with spf "1" displays as "6(胜)".
			if(sg_tag==1){
				sg_str="(胜)";
			}else if(sg_tag==2){
				sg_str="(平)";
			}else{
				sg_str="(负)";
			}
			tv_sg.setText(map.get("matchpoint")+sg_str);
			TextView tv_df=(TextView) v.findViewById(R.id.tv_dqzs_df);
			tv_df.setText(map.get("point"));
			
			layout_dqzs.addView(v);
		}
		
	}
	/**
	 * Builds one item_jqsc row per jqsc_list entry, showing the kickoff, the opponent and home or
	 * away, where "1" in ishome means home.
	 */
	@SuppressLint("ResourceAsColor")
	private void addJqsc() {
		LayoutInflater inflater=LayoutInflater.from(this);
		for(int i=0;i<jqsc_list.size();i++){
			Map<String, String> map=jqsc_list.get(i);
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
	public void onClick(View v) {
		if(v.equals(btn_back)){
			finish();
		}
		// btn_cz is assigned only for the team sources. Otherwise it stays null and this check
		// never matches. From mteam it is the set-captain button.
		if(v.equals(btn_cz)&&from.equals("mteam")){
			reqSetLeader();
		}else if(v.equals(btn_cz)){
			// The slot at selectIndex is replaced. If mcplayers has 3 entries and selectIndex is
			// 1, entry 1 is removed and this player is inserted at 1, so the size stays 3. If the
			// list has exactly selectIndex entries, nothing is removed and the player is appended.
			if(ArrList.mcplayers.size()>ArrList.selectIndex){
				ArrList.mcplayers.remove(ArrList.selectIndex);
			}
			ArrList.mcplayers.add(ArrList.selectIndex, ArrList.cplayers.get(player_index));
			// The OpenIdEvent is posted before moving to Zh, so subscribers learn of the changed
			// mcplayers.
			EventBus.getDefault().post(new Event.OpenIdEvent());
			mfu.intentPage(Zh.class, null, act);
		}
	}

	private void initView() {
		setContentView(R.layout.act_player);
		// The extras must carry "playerid" and "from". from is compared with equals throughout
		// without a null check.
		Bundle b=this.getIntent().getExtras();
		playerid=b.getString("playerid");
		from=b.getString("from");
		btn_back=(ImageView) findViewById(R.id.iv_back);
		mfi.addImg(btn_back, mfi.getScaleSize(101, 640, sw), mfi.getScaleSize(61, 1136, sh));
		btn_back.setImageDrawable(getResources().getDrawable(R.drawable.b_back));
		TextView tv_tit=(TextView) findViewById(R.id.tv_tit);
		tv_tit.setText("球员");
		btn_val=(ImageView) findViewById(R.id.iv_rbtn);
		mfi.addImg(btn_val, mfi.getScaleSize(104, 640, sw), mfi.getScaleSize(61, 1136, sh));
		btn_val.setImageDrawable(getResources().getDrawable(R.drawable.ic_jiaru));
		btn_val.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Log.i("sshort", sshort);
				if("0".equals(sshort)){
					addShort();
				}else if("1".equals(sshort)){
					deleteShort();
				}
			}});
		tv_name=(TextView) findViewById(R.id.tv_name);
		tv_cname=(TextView) findViewById(R.id.tv_cname);
		tv_point=(TextView) findViewById(R.id.tv_point);
		tv_pos=(TextView) findViewById(R.id.tv_pos);
		tv_val=(TextView) findViewById(R.id.tv_val);
		iv_status=(ImageView) findViewById(R.id.iv_status);
		tv_valnow=(TextView) findViewById(R.id.tv_valnow);
		tv_choice=(TextView) findViewById(R.id.tv_choice);
		tv_valmax=(TextView) findViewById(R.id.tv_valmax);
		tv_valmin=(TextView) findViewById(R.id.tv_valmin);
		layout_jqsc=(LinearLayout) findViewById(R.id.layout_jqsc);
		layout_dqzs=(LinearLayout) findViewById(R.id.layout_dqzs);
		RelativeLayout layout_btn=(RelativeLayout) findViewById(R.id.layout_btn);
		// Only these three sources show the bottom button bar. Every other source hides it, and
		// btn_cz is never assigned.
		if(from.equals("cteam")||from.equals("tteam")||from.equals("mteam")){
			layout_btn.setVisibility(View.VISIBLE);
			// Each side image gets half of what is left after the 228-unit button width (the same
			// size btn_cz uses) and 50 dp are subtracted from sw.
			int bot_w=(sw-mfi.getScaleSize(228, 640, sw)-mfu.dip2px(con, 50))/2;
			ImageView iv_lbot =(ImageView) findViewById(R.id.b_lbot);
			mfi.addImg(iv_lbot, bot_w, mfi.getScaleSize(49, 1136, sh));
			ImageView iv_rbot =(ImageView) findViewById(R.id.b_rbot);
			mfi.addImg(iv_rbot, bot_w, mfi.getScaleSize(49, 1136, sh));
			btn_cz=(ImageView) findViewById(R.id.iv_sub);
			mfi.addImg(btn_cz, mfi.getScaleSize(228, 640, sw), mfi.getScaleSize(66, 1136, sh));
			// For cteam and tteam, the image depends on whether the player is already in
			// ArrList.cplayers. mteam always shows the captain image but still records
			// player_index.
			if(from.equals("cteam")||from.equals("tteam")){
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
				for(int i=0;i<ArrList.cplayers.size();i++){
					if(playerid.equals(ArrList.cplayers.get(i).get("playerid"))){
						player_index=i;
						break;
					}
				}		
				btn_cz.setImageDrawable(getResources().getDrawable(R.drawable.btn_dz));
			}
			// The activity itself handles this click. onClick tells the back button and this
			// button apart by comparing views.
			btn_cz.setOnClickListener(this);
		}else{
			layout_btn.setVisibility(View.GONE);
		}
		btn_back.setOnClickListener(this);
		
					
	}
	
	private void addShort() {
		if(mfu.isOnLine(act)){
			showWait();
			new Thread(){@Override
			public void run() {
				try {
					String postUrl=con.getResources().getString(R.string.api_baseurl)+"ShortAdd.php";
					//传入参数
					String postStr=mfu.getBasePostStr()+"*"+mfu.getUserid()+"*"+playerid;
					String reqStr=mfu.getServerData(postUrl, postStr);
					Log.i("增加备选", reqStr);
					if(reqStr!=null){
						JSONObject jsonObj=new JSONObject(reqStr);
						int s_errorcode=jsonObj.getInt("errorcode");
						// errorcode 0 maps to 100 and anything else to 101. Exceptions map to 404.
						if(s_errorcode==0){
							handler.sendEmptyMessage(100);
						}else{
							handler.sendEmptyMessage(101);
						}
					}
				} catch (Exception e) {
					mfu.sendMsg(handler, 404);
					e.printStackTrace();
				}
			}}.start();
		}else{
			toToast("请检查您的网络连接");
		}
	}
	private void deleteShort() {
		if(mfu.isOnLine(act)){
			showWait();
			new Thread(){@Override
			public void run() {
				try {
					String postUrl=con.getResources().getString(R.string.api_baseurl)+"ShortDelete.php";
					//传入参数
					String postStr=mfu.getBasePostStr()+"*"+mfu.getUserid()+"*"+playerid;
					String reqStr=mfu.getServerData(postUrl, postStr);
					Log.i("删除备选", reqStr);
					if(reqStr!=null){
						JSONObject jsonObj=new JSONObject(reqStr);
						int d_errorcode=jsonObj.getInt("errorcode");
						// errorcode 0 maps to 102 and anything else to 103. The handler flips
						// sshort back to "0" only on 102.
						if(d_errorcode==0){
							handler.sendEmptyMessage(102);
						}else{
							handler.sendEmptyMessage(103);
						}
					}
				} catch (Exception e) {
					mfu.sendMsg(handler, 404);
					e.printStackTrace();
				}
			}}.start();
		}else{
			toToast("请检查您的网络连接");
		}
	}
	
	/**
	 * Shows a one-button confirmation dialog with the given text. Both buttons would dismiss it,
	 * but the second is hidden.
	 */
	private void showMyDialog(String content) {
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		final AlertDialog alert=builder.create();
		alert.setCancelable(true);
		// setContentView is called after show() so the custom layout replaces the content the
		// AlertDialog installs when first shown.
		alert.show();
		
		View v=LayoutInflater.from(this).inflate(R.layout.item_dialog_jiaru, null);
		TextView tv_content=(TextView) v.findViewById(R.id.tv_content);
		TextView tv_yes=(TextView) v.findViewById(R.id.tv_yes);
		TextView tv_no=(TextView) v.findViewById(R.id.tv_no);
		tv_content.setText(content);
		tv_yes.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				alert.dismiss();
			}});
		tv_no.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				alert.dismiss();
			}});
		tv_no.setVisibility(View.GONE);
		alert.setContentView(v);
	}

}
