/*
 * Runs a screen for swapping one player in the user's football squad: it lists the current lineup
 * without the outgoing player, fills panels for the incoming and outgoing players, shows transfer
 * counts and bank, and submits the swap. State is shared with other screens through the static
 * ArrList holder: cplayers is the squad, oldPlayerMap and newPlayerMap are the pending outgoing
 * and incoming players, and bank, tmp_bank, zhcs, tzhcs and money carry balances and counts. Each
 * server call runs on a plain Thread, turns the reply's errorcode into a message code and posts it
 * to the handler, which clears the wait indicator and then updates views or shows a toast on the
 * UI thread. Buying an extra transfer slot takes two round trips: fetch the fee, then confirm in a
 * dialog and post the purchase.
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

/**
 * Activity that is also the click listener for the back, time, buy-slot, add-player and submit
 * buttons; initView must run before any other method because all of them read the bound view
 * fields.
 */
public class TeamChange extends BaseAct implements OnClickListener{

	/**
	 * Built in initHandler; every worker thread reports back through it, so it must exist before
	 * the first request starts.
	 */
	private Handler handler;
	private ImageView btn_back,btn_time,iv_mcstatus,iv_mrstatus,btn_me,
	btn_xz,btn_sub;
	private TextView tv_zhcs,tv_tzhcs,tv_bank,tv_mrpos,tv_mrname,tv_mrclubname,
	tv_mrval,tv_mrpoint,tv_mcname,tv_mcclubname,tv_mcpos,tv_mcval,tv_mcpoint,
	tv_select_qf,tv_select_qw,tv_select_hw,tv_select_mj;
	private LinearLayout layout_zr,layout_mr;
	/**
	 * Transfer-slot fee filled by reqHuafei from the server's data field; it is sent back
	 * unchanged in the purchase request.
	 */
	private int zh_huafei=0;//转会费
	/**
	 * Filled by userTeam on a worker thread; money gates the purchase dialog locally and bank is
	 * what setText displays.
	 */
	private float money=0,bank=0;
	/**
	 * Slot counts from userTeam; zhcs is shown as the slots available and tzhcs as the slots
	 * already used.
	 */
	private int zhcs=0,tzhcs=0;
	/**
	 * Holds the same map objects as ArrList.cplayers, minus the outgoing player, and drives both
	 * the position counts and the lineup rows.
	 */
	private ArrayList<Map<String,String>> player_list=new ArrayList<>();
	
	
	
	/**
	 * A roster of exactly 11 is taken as already loaded and only re-filtered; any other size drops
	 * the pending swap and refetches the roster. userTeam runs in both cases, and the drawing
	 * calls below show whatever player_list holds now, so after a refetch they draw an empty
	 * lineup until handler message 0 redraws it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initView();
		initHandler();
		if(ArrList.cplayers.size()!=11){
			ArrList.newPlayerMap=null;
			ArrList.oldPlayerMap=null;			
			reqTeamInfo();			
		}else{
			getPlayerList();
		}					
		userTeam();
		addPlayersToLine();
		addPlayer(1);
		addPlayer(2);
	}
	
	//获取上场球员列表和换进，换出球员
	private void getPlayerList(){		
		// Cleared first because the handler calls this again each time message 0 arrives, which
		// both userTeam and reqTeamInfo send.
		player_list.clear();
		// Stays -1 when no player matches the outgoing one, so nothing is removed from the squad.
		int i_index=-1;
		for(int i=0;i<ArrList.cplayers.size();i++){
			Map<String, String> map=ArrList.cplayers.get(i);			
			// With no outgoing player chosen, every squad entry is copied; otherwise the entry
			// sharing its playerid is skipped and its index kept, and with several matches only
			// the last index survives.
			if(ArrList.oldPlayerMap!=null){
				if(!map.get("playerid").equals(ArrList.oldPlayerMap.get("playerid"))){
					player_list.add(map);
				}else{
					i_index=i;
				}
			}else{
				player_list.add(map);
			}		
		}	
		// The outgoing player is dropped from the shared squad as well, not only from the
		// displayed list, so calling this again finds no match and leaves both lists unchanged.
		if(i_index>=0 && i_index<ArrList.cplayers.size()){
			ArrList.cplayers.remove(i_index);
		}
	}
	
	private void initHandler(){
		handler=new Handler(){
			public void handleMessage(final Message msg){
				cleanWait();
				switch (msg.what) {
				// Sent on success by both userTeam and reqTeamInfo, so the lineup, counts and bank
				// are rebuilt from whichever data has arrived.
				case 0:
					getPlayerList();
					setText();
					addPlayersToLine();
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
				// The swap is committed on the client: the bank previewed by setText becomes the
				// real bank, one available slot moves to used, and the pending pair is cleared
				// before leaving for TeamManage.
				case 6://换人成功
					ArrList.bank=ArrList.tmp_bank;
					ArrList.tmp_bank=0;
					ArrList.zhcs--;
					ArrList.tzhcs++;
					ArrList.oldPlayerMap=null;
					ArrList.newPlayerMap=null;
					mfu.intentPage(TeamManage.class, null, act);
					break;
				case 7:
					toToast("本赛季已全部结算");
					break;												
				// The fee is already stored in zh_huafei by the worker thread, so the dialog can
				// show it.
				case 8://获取转会费成功
					alertGmzh();//弹出购买转会框
					break;								
				case 9:
					Toast.makeText(con, "您的财富不足，请先充值", Toast.LENGTH_SHORT).show();
					break;				
				// Deducts the fee from the shared ArrList.money and adds one slot to ArrList.zhcs.
				case 10:					
					ArrList.money-=zh_huafei;
					ArrList.zhcs++;										
					Toast.makeText(con, "购买成功", Toast.LENGTH_SHORT).show();
					break;						
				case 11:
					toToast("您最多能拥有5个转会名额");
					break;
				case 404:
					toToast("服务器繁忙，请稍后重试");
					break;
				}
			}
		};
	}
	
	//请求购买转会次数
	private void reqBuyZhcs(){
		// Offline, nothing is posted and only a toast appears, so the wait indicator is never
		// shown and needs no clearing.
		if(mfu.isOnLine(act)){
			showWait();
			new Thread(){
				public void run(){
					try {					
						String postUrl=con.getResources().getString(R.string.api_baseurl)+"BuyZhcs.php";
						// Fields are joined with '*': the base string, the user id, then the fee
						// from reqHuafei.
						String postStr=mfu.getBasePostStr()+"*"+mfu.getUserid()+"*"+zh_huafei;
						System.out.println("购买转会名额 postStr============="+postStr);
						String reqStr=mfu.getServerData(postUrl, postStr);
						// A null reply, an unknown errorcode or any parse exception all end as
						// message 404, the generic busy toast.
						if(reqStr!=null){
							JSONObject jsonObj=new JSONObject(reqStr);
							int errorcode=jsonObj.getInt("errorcode");
							System.out.println("errorcode==============================:"+errorcode);
							if(errorcode==7){//已封停
								mfu.sendMsg(handler, 1);
							}else if(errorcode==90){//赛季已结束
								mfu.sendMsg(handler, 7);
							}else if(errorcode==0){//购买成功
								mfu.sendMsg(handler, 10);
							}else if(errorcode==91){//财富不足
								mfu.sendMsg(handler, 9);
							}else if(errorcode==93){//购买名额过多
								mfu.sendMsg(handler, 11);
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
				}
			}.start();
		}else{
			Toast.makeText(con, "请检查您的网络连接", Toast.LENGTH_SHORT).show();
		}		
	}
	
	//购买转会弹窗
	private void alertGmzh(){
		// Built in a fixed order: create, show, then inflate the custom layout and attach it with
		// setContentView at the end, so the custom view replaces the dialog's content after it is
		// shown.
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		final AlertDialog ad = builder.create();
        ad.setCancelable(true);
		ad.show();
        ad.setCancelable(true);
        View v = LayoutInflater.from(this).inflate(R.layout.alert_gmzh, null); 
        TextView tv_ts=(TextView) v.findViewById(R.id.tv_ts);
        tv_ts.setText("您本次购买转会次数需要花费："+zh_huafei+"K");
        ImageView btn_yes=(ImageView) v.findViewById(R.id.btn_qd);
        // Both buttons are sized as 200 by 43 against the 640 by 1136 reference values that the
        // other buttons on this screen use.
        mfi.addImg(btn_yes, mfi.getScaleSize(200, 640, sw), mfi.getScaleSize(43, 1136, sh));
        btn_yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.dismiss();
				// Checked against the local money loaded by userTeam; the server can still refuse
				// with errorcode 91, which arrives as message 9 and the same toast.
				if(money-zh_huafei>=0){
					System.out.println("================!!!!!!!!!!===========!!!!!!!!!!1===============");
					System.out.println("money========"+money);
					System.out.println("zh_huafei====="+zh_huafei);
					System.out.println((money-zh_huafei));
					reqBuyZhcs();
				}else{
					Toast.makeText(con, "您的财富不足，请先充值", Toast.LENGTH_SHORT).show();
				}
			}
		});
        ImageView btn_no=(ImageView) v.findViewById(R.id.btn_qx);
        mfi.addImg(btn_no, mfi.getScaleSize(200, 640, sw), mfi.getScaleSize(43, 1136, sh));
        btn_no.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View view) {
				ad.dismiss();					
			}
		});
        ad.setContentView(v);
	}
	
	//获取转会费用
	private void reqHuafei(){
		// First step of the slot purchase: message 8 is sent only after zh_huafei has been set.
		if(mfu.isOnLine(act)){
			showWait();
			new Thread(){
				public void run(){
					try {									
						String postUrl=con.getResources().getString(R.string.api_baseurl)+"GetZhhf.php";
						String postStr=mfu.getBasePostStr()+"*"+mfu.getUserid();
						String reqStr=mfu.getServerData(postUrl, postStr);
						if(reqStr!=null){
							JSONObject jsonObj=new JSONObject(reqStr);
							int errorcode=jsonObj.getInt("errorcode");
							System.out.println("转会费用errorcode=======================:"+errorcode);
							if(errorcode==7){//已封停
								mfu.sendMsg(handler, 1);
							}else if(errorcode==90){//赛季已结束
								mfu.sendMsg(handler, 7);
							}else if(errorcode==0){//获取成功
								// Integer.valueOf throws on a non-numeric data field, and the
								// catch turns that into message 404 instead of opening the dialog.
								zh_huafei=Integer.valueOf(jsonObj.getString("data"));
								System.out.println("获取  zh_huafei=========："+zh_huafei);
								mfu.sendMsg(handler, 8);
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
				}
			}.start();
		}else{
			toToast("请检查您的网络连接");
		}		
	}
	
	
	//请求转会
	private void reqTeamChange(){
		// Callers must have set both pending maps; onClick checks this before calling, because the
		// post string reads them on the worker thread.
		if(mfu.isOnLine(act)){
			showWait();
			new Thread(){
				public void run(){
					try {									
						String postUrl=con.getResources().getString(R.string.api_baseurl)+"ChangeTeam.php";
						// Fields joined with '*': base string, user id, a constant 1, the outgoing
						// player's id and oldval, then the incoming player's id and val.
						String postStr=mfu.getBasePostStr()+"*"+mfu.getUserid()+"*"+1+
								"*"+ArrList.oldPlayerMap.get("playerid")+"*"
								+ArrList.oldPlayerMap.get("oldval")+"*"
								+ArrList.newPlayerMap.get("playerid")+"*"
								+ArrList.newPlayerMap.get("val");
						String reqStr=mfu.getServerData(postUrl, postStr);
						if(reqStr!=null){
							JSONObject jsonObj=new JSONObject(reqStr);
							int errorcode=jsonObj.getInt("errorcode");
							if(errorcode==7){//已封停
								mfu.sendMsg(handler, 1);
							}else if(errorcode==14){//已用尽转会名额
								mfu.sendMsg(handler, 2);
							}else if(errorcode==16){//不在转会期
								mfu.sendMsg(handler, 3);
							}else if(errorcode==25 || errorcode==26){//队伍阵容不符合要求
								mfu.sendMsg(handler, 4);
							}else if(errorcode==24){//余额不足
								mfu.sendMsg(handler, 5);
							}else if(errorcode==0){//换人成功
								mfu.sendMsg(handler, 6);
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
				}
			}.start();
		}else{
			toToast("请检查您的网络");
		}		
	}
	
	
	//请求球队信息
	private void reqTeamInfo(){
		if(mfu.isOnLine(act)){
			showWait();
			new Thread(){
				public void run(){
					try {
						String postUrl=con.getResources().getString(R.string.api_baseurl)+"GetTeamInfo.php";
						String postStr=mfu.getBasePostStr()+"*"+mfu.getUserid();
						String reqStr=mfu.getServerData(postUrl, postStr);
						// Replaces ArrList.cplayers with the server roster; if a field is missing
						// partway through, the catch sends 404 and the squad keeps only the
						// players parsed so far.
						if(reqStr!=null){
							JSONObject jsonObj=new JSONObject(reqStr);
							int errorcode=jsonObj.getInt("errorcode");
							if(errorcode==7){//已封停
								mfu.sendMsg(handler, 1);
							}else if(errorcode==0){//获取成功
								String data=jsonObj.getString("data");
								JSONObject json=new JSONObject(data);
								String players=json.getString("players");
								JSONArray arr=new JSONArray(players);
								// Cleared only after the reply parsed and the errorcode is 0, so a
								// failed request leaves the previous squad in place.
								ArrList.cplayers.clear();
								for(int i=0;i<arr.length();i++){
									Map<String, String> map=new HashMap<String, String>();
									JSONObject json_player=arr.getJSONObject(i);
									map.put("oldval",json_player.getString("oldval"));
									map.put("playerid",json_player.getString("playerid"));									
									map.put("name", json_player.getString("name"));
									map.put("pos",json_player.getString("pos"));
									map.put("clubid",json_player.getString("clubid"));
									map.put("clubname",json_player.getString("clubname"));
									map.put("val",json_player.getString("val"));
									// The server's point field is stored under rpoint, the key the
									// row and panel builders read.
									map.put("rpoint", json_player.getString("point"));									
									map.put("status", json_player.getString("status"));
									map.put("isleader", json_player.getString("isleader"));
									ArrList.cplayers.add(map);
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
				}
			}.start();
		}else{
			toToast("请检查您的网络");
		}
	}
	
	@Override
	public void onClick(View v) {
		// Leaving by the back button undoes the pending swap: the incoming player is removed from
		// the squad by its first matching playerid and both pending maps are cleared. onKeyDown
		// repeats these steps for the hardware back key.
		if(v.equals(btn_back)){
			if(ArrList.newPlayerMap!=null){
				for(int i=0;i<ArrList.cplayers.size();i++){					
					if(ArrList.cplayers.get(i).get("playerid").equals(ArrList.newPlayerMap.get("playerid"))){
						ArrList.cplayers.remove(i);
						break;
					}
				}
				ArrList.newPlayerMap=null;
			}
			ArrList.oldPlayerMap=null;
			mfu.intentPage(MenuActivity.class, null, act);
		}
		if(v.equals(btn_time)){//时间
			alertTime();
		}
		if(v.equals(btn_me)){//购买转会名额
			reqHuafei();
		}
		// Opens the player picker with from set to tteam.
		if(v.equals(btn_xz)){//新增
			Bundle b=new Bundle();
			b.putString("from", "tteam");
			mfu.intentPage(PlayerList.class, b, act);			
		}
		// Submits only when both an outgoing and an incoming player are set; otherwise a toast
		// asks the user to finish the swap.
		if(v.equals(btn_sub)){
			if(ArrList.newPlayerMap!=null && ArrList.oldPlayerMap!=null){
				reqTeamChange();//提交
			}else{
				toToast("请先完成转会操作");
			}			
		}
	}
	
	//计算换出球员的收入
	private float getShouru(float oldval,float newval){
		float rval;
		float cha_jia=newval-oldval;
		if(cha_jia<=0){//不变或下跌，无手续费
			rval=newval;
		}else if(cha_jia<2){//涨价扣手续费
			double sxf;
			// Math.round(10*cha_jia) gives the rise in tenths, which absorbs float error: 0.4
			// gives 4, which is even, so the fee is exactly 0.2.
			if((Math.round(10*cha_jia)%2)==0){
				sxf=cha_jia/2;
			}else{
				sxf=(cha_jia-0.1)/2;
			}
			rval=(float) (newval-sxf);
		}else{//涨停收入-1
			// Rises of 2.0 or more all pay a flat 1.0, so 8.0 to 10.5 yields 9.5.
			rval=newval-(float) 1.0;
		}
		return mfu.getOneFloat(rval);
	}
	
	private void setText(){
		// Shows the zhcs field from userTeam, while the used count beside it reads the shared
		// ArrList.tzhcs.
		tv_zhcs.setText(zhcs+"");
		tv_tzhcs.setText(ArrList.tzhcs+"");
		float new_player_val=0,old_player_income=0;
		if(ArrList.newPlayerMap!=null){
			new_player_val=Float.valueOf(ArrList.newPlayerMap.get("val"));
		}
		if(ArrList.oldPlayerMap!=null){
			old_player_income=getShouru(Float.valueOf(ArrList.oldPlayerMap.get("oldval")),
					Float.valueOf(ArrList.oldPlayerMap.get("val")));
		}
		// Previews the bank after the swap: remove the incoming player's value and add the
		// outgoing player's income. Bank 5.0, incoming val 8.0, outgoing oldval 7.0 and val 7.5
		// give income 7.3 and about 4.3 here; handler message 6 copies it into ArrList.bank on
		// success.
		ArrList.tmp_bank=ArrList.bank-new_player_val+old_player_income;
		tv_bank.setText(mfu.getOneFloat(bank)+"M");
		// Position codes 1 to 4 are forward, midfielder, defender and goalkeeper, matching the
		// labels in addPlayersToLine.
		tv_select_qf.setText(getAmount(1)+"");
		tv_select_qw.setText(getAmount(2)+"");
		tv_select_hw.setText(getAmount(3)+"");
		tv_select_mj.setText(getAmount(4)+"");		
	}
	
	/**
	 * Counts the players in player_list with the given position code; it returns 0 for an empty
	 * list and throws if a pos value is not numeric.
	 */
	private int getAmount(int player_pos){
		int amount=0;
		for(int i=0;i<player_list.size();i++){
			int pos=Integer.valueOf(player_list.get(i).get("pos"));
			if(pos==player_pos)amount++;
		}
		return amount;
	}
	
	/**
	 * Loads money, bank and slot counts into this screen's fields and then sends message 0, which
	 * refreshes the text and the lineup. It has package access, unlike the other request methods.
	 */
	void userTeam(){
		if(mfu.isOnLine(act)){
			showWait();
			new Thread(){
				public void run(){
					try {
						String postUrl=con.getResources().getString(R.string.api_baseurl)+"UserTeam.php";
						String postStr=mfu.getBasePostStr()+"*"+mfu.getUserid();
						String reqStr=mfu.getServerData(postUrl, postStr);
						if(reqStr!=null){
							JSONObject jsonObj=new JSONObject(reqStr);
							int errorcode=jsonObj.getInt("errorcode");
							if(errorcode==0){
								String data=jsonObj.getString("data");								
								JSONObject json=new JSONObject(data);
								// money is read as an int and widened into the float field.
								money=json.getInt("money");
								bank=Float.valueOf(json.getString("bank"));
								zhcs=json.getInt("zhcs");
								System.out.println("转会名额===================:"+zhcs);
								tzhcs=json.getInt("tzhcs");
								System.out.println("已用名额===================:"+tzhcs);
								mfu.sendMsg(handler, 0);
							}else if(errorcode==7){//已封停
								mfu.sendMsg(handler, 1);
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
				}
			}.start();
		}else{
			toToast("请检查您的网络");
		}
	}
	
	private void addPlayersToLine(){
		// Old rows are removed first, so the handler can call this again without rows piling up.
		layout_zr.removeAllViews();
		LayoutInflater inflater=LayoutInflater.from(this);
		ArrayList<Map<String, String>> MJList=new ArrayList<>();
		ArrayList<Map<String, String>> HWList=new ArrayList<>();
		ArrayList<Map<String, String>> QWList=new ArrayList<>();
		ArrayList<Map<String, String>> QFList=new ArrayList<>();
		for(int i=0;i<player_list.size();i++){
			Map<String, String> map=player_list.get(i);
			int pos=Integer.valueOf(map.get("pos"));
			// Rows are grouped so that goalkeepers come first, then defenders, midfielders and
			// forwards; any code other than 2, 3 or 4 goes to the forward group.
			if(pos==4){
				MJList.add(map);
			}else if(pos==3){
				HWList.add(map);
			}else if(pos==2){
				QWList.add(map);
			}else{
				QFList.add(map);
			}
		}
		ArrayList<Map<String, String>> tpList=new ArrayList<>();
		tpList.addAll(MJList);
		tpList.addAll(HWList);
		tpList.addAll(QWList);
		tpList.addAll(QFList);
		for(int i=0;i<tpList.size();i++){
			final Map<String, String> map=tpList.get(i);
			View v=inflater.inflate(R.layout.item_players, null);
			TextView tv_pos=(TextView) v.findViewById(R.id.tv_pos);
			TextView tv_name=(TextView) v.findViewById(R.id.tv_name);
			TextView tv_cname=(TextView) v.findViewById(R.id.tv_clubname);
			TextView tv_val=(TextView) v.findViewById(R.id.tv_val);
			TextView tv_point=(TextView) v.findViewById(R.id.tv_point);
			ImageView iv_status=(ImageView) v.findViewById(R.id.iv_status);
			LinearLayout layout_itemp=(LinearLayout) v.findViewById(R.id.layout_pitem);
			String pname=map.get("name");	
			String cname=map.get("clubname");
			String status=map.get("status");
			Float val=Float.valueOf(map.get("val"));
			int point=Integer.valueOf(map.get("rpoint"));
			int pos=Integer.valueOf(map.get("pos"));
			final String playerid=map.get("playerid");
			// Status codes 1 to 4 each set a 15dp icon; any other status leaves the icon as the
			// layout defines it.
			if(status.equals("1")){//红牌
				mfi.addImg(iv_status, mfu.dip2px(con, 15), mfu.dip2px(con, 15));
				iv_status.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_red));
			}else if(status.equals("2")){//伤停
				mfi.addImg(iv_status, mfu.dip2px(con, 15), mfu.dip2px(con, 15));
				iv_status.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_shangting));
			}else if(status.equals("3")){//突发
				mfi.addImg(iv_status, mfu.dip2px(con, 15), mfu.dip2px(con, 15));
				iv_status.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_tufa));
			}else if(status.equals("4")){
				mfi.addImg(iv_status, mfu.dip2px(con, 15), mfu.dip2px(con, 15));
				iv_status.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_yisi));
			}			
			tv_name.setText(pname);
			tv_cname.setText(cname);
			tv_val.setText(val+"");
			tv_point.setText(point+"");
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
			// Tapping a row opens PlayerItem with from set to tteam and that row's playerid.
			layout_itemp.setOnClickListener(new OnClickListener() {					
				@Override
				public void onClick(View v) {
					Bundle b=new Bundle();
					b.putString("from", "tteam");
					b.putString("playerid", playerid);//mc
					mfu.intentPage(PlayerItem.class, b, act);
				}
			});
			layout_zr.addView(v);
		}
	}
	
	@SuppressWarnings("deprecation")
	private void addPlayer(int tag){
		if(tag==1){
			if(ArrList.newPlayerMap!=null){
				String pname=ArrList.newPlayerMap.get("name");	
				String cname=ArrList.newPlayerMap.get("clubname");
				String status=ArrList.newPlayerMap.get("status");
				Float val=Float.valueOf(ArrList.newPlayerMap.get("val"));
				int point=Integer.valueOf(ArrList.newPlayerMap.get("rpoint"));
				int pos=Integer.valueOf(ArrList.newPlayerMap.get("pos"));
				final String playerid=ArrList.newPlayerMap.get("playerid");								
				if(status.equals("1")){//红牌
					mfi.addImg(iv_mrstatus, mfu.dip2px(con, 15), mfu.dip2px(con, 15));
					iv_mrstatus.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_red));
				}else if(status.equals("2")){//伤停
					mfi.addImg(iv_mrstatus, mfu.dip2px(con, 15), mfu.dip2px(con, 15));
					iv_mrstatus.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_shangting));
				}else if(status.equals("3")){//突发
					mfi.addImg(iv_mrstatus, mfu.dip2px(con, 15), mfu.dip2px(con, 15));
					iv_mrstatus.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_tufa));
				}else if(status.equals("4")){
					mfi.addImg(iv_mrstatus, mfu.dip2px(con, 15), mfu.dip2px(con, 15));
					iv_mrstatus.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_yisi));
				}	
				tv_mrname.setText(pname);
				tv_mrclubname.setText(cname);
				tv_mrval.setText(val+"");
				tv_mrpoint.setText(point+"");
				if(pos==1){
					tv_mrpos.setText("前锋");
					tv_mrpos.setBackgroundColor(con.getResources().getColor(R.color.pos_qf));
				}else if(pos==2){
					tv_mrpos.setText("前卫");
					tv_mrpos.setBackgroundColor(con.getResources().getColor(R.color.pos_qw));
				}else if(pos==3){
					tv_mrpos.setText("后卫");
					tv_mrpos.setBackgroundColor(con.getResources().getColor(R.color.pos_hw));
				}else{
					tv_mrpos.setText("门将");
					tv_mrpos.setBackgroundColor(con.getResources().getColor(R.color.pos_mj));
				}
				layout_mr.setOnClickListener(new OnClickListener() {				
					@Override
					public void onClick(View v) {
						Bundle b=new Bundle();
						b.putString("from", "tteam");
						b.putString("playerid", playerid);//mr
						mfu.intentPage(PlayerItem.class, b, act);
					}
				});
			}
			
		}else{
			// The outgoing panel shows val, the current price, rather than oldval or the income
			// that getShouru computes.
			if(ArrList.oldPlayerMap!=null){
				String pname=ArrList.oldPlayerMap.get("name");	
				String cname=ArrList.oldPlayerMap.get("clubname");
				String status=ArrList.oldPlayerMap.get("status");
				Float val=Float.valueOf(ArrList.oldPlayerMap.get("val"));
				int point=Integer.valueOf(ArrList.oldPlayerMap.get("rpoint"));
				int pos=Integer.valueOf(ArrList.oldPlayerMap.get("pos"));
				
				if(status.equals("1")){//红牌
					mfi.addImg(iv_mcstatus, mfu.dip2px(con, 15), mfu.dip2px(con, 15));
					iv_mcstatus.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_red));
				}else if(status.equals("2")){//伤停
					mfi.addImg(iv_mcstatus, mfu.dip2px(con, 15), mfu.dip2px(con, 15));
					iv_mcstatus.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_shangting));
				}else if(status.equals("3")){//突发
					mfi.addImg(iv_mcstatus, mfu.dip2px(con, 15), mfu.dip2px(con, 15));
					iv_mcstatus.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_tufa));
				}else if(status.equals("4")){
					mfi.addImg(iv_mcstatus, mfu.dip2px(con, 15), mfu.dip2px(con, 15));
					iv_mcstatus.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_yisi));
				}	
				tv_mcname.setText(pname);
				tv_mcclubname.setText(cname);
				tv_mcval.setText(val+"");
				tv_mcpoint.setText(point+"");
				if(pos==1){
					tv_mcpos.setText("前锋");
					tv_mcpos.setBackgroundColor(con.getResources().getColor(R.color.pos_qf));
				}else if(pos==2){
					tv_mcpos.setText("前卫");
					tv_mcpos.setBackgroundColor(con.getResources().getColor(R.color.pos_qw));
				}else if(pos==3){
					tv_mcpos.setText("后卫");
					tv_mcpos.setBackgroundColor(con.getResources().getColor(R.color.pos_hw));
				}else{
					tv_mcpos.setText("门将");
					tv_mcpos.setBackgroundColor(con.getResources().getColor(R.color.pos_mj));
				}
			}
		}
	}
	
	private void initView(){
		setContentView(R.layout.act_team_change);
		btn_back=(ImageView) findViewById(R.id.iv_back);
		// Each call passes a size together with a 640 width or 1136 height reference and the
		// screen size sw or sh to mfi.getScaleSize, so proportions follow the screen.
		mfi.addImg(btn_back, mfi.getScaleSize(101, 640, sw), mfi.getScaleSize(61, 1136, sh));
		btn_back.setImageDrawable(getResources().getDrawable(R.drawable.b_back));
		((TextView)findViewById(R.id.tv_tit)).setText("转会");
		btn_time=(ImageView) findViewById(R.id.iv_rbtn);
		mfi.addImg(btn_time, mfi.getScaleSize(104, 640, sw), mfi.getScaleSize(61, 1136, sh));
		btn_time.setImageDrawable(getResources().getDrawable(R.drawable.btn_time));
		tv_zhcs=(TextView) findViewById(R.id.tv_zhcs);
		tv_tzhcs=(TextView) findViewById(R.id.tv_tzhcs);
		tv_bank=(TextView) findViewById(R.id.tv_bank);
		btn_me=(ImageView) findViewById(R.id.btn_left);		
		mfi.addImg(btn_me, mfi.getScaleSize(228, 640, sw), mfi.getScaleSize(66, 1136, sh));
		btn_me.setImageDrawable(getResources().getDrawable(R.drawable.btn_me));
		btn_xz=(ImageView) findViewById(R.id.btn_right);
		mfi.addImg(btn_xz, mfi.getScaleSize(228, 640, sw), mfi.getScaleSize(66, 1136, sh));
		btn_xz.setImageDrawable(getResources().getDrawable(R.drawable.btn_xz));
		// The bar between the two 228-wide buttons takes the screen width minus 50dp minus both
		// buttons.
		int sbot_w=sw-mfu.dip2px(con,50)
				-(mfi.getScaleSize(228, 640, sw))*2;
		ImageView s_bot=(ImageView) findViewById(R.id.iv_sbot);
		mfi.addImg(s_bot, sbot_w, mfi.getScaleSize(48, 1136, sh));
		tv_select_qf=(TextView) findViewById(R.id.tv_select_qf);
		tv_select_qw=(TextView) findViewById(R.id.tv_select_qw);
		tv_select_hw=(TextView) findViewById(R.id.tv_select_hw);
		tv_select_mj=(TextView) findViewById(R.id.tv_select_mj);
		layout_zr=(LinearLayout) findViewById(R.id.layout_zr);
		layout_mr=(LinearLayout) findViewById(R.id.layout_mr);
		tv_mrpos=(TextView) findViewById(R.id.tv_mrpos);
		tv_mrname=(TextView) findViewById(R.id.tv_mrname);
		tv_mrclubname=(TextView) findViewById(R.id.tv_mrclubname);
		tv_mrval=(TextView) findViewById(R.id.tv_mrval);
		tv_mrpoint=(TextView) findViewById(R.id.tv_mrpoint);
		iv_mrstatus=(ImageView) findViewById(R.id.iv_mrstatus);
		tv_mcpos=(TextView) findViewById(R.id.tv_mcpos);
		tv_mcname=(TextView) findViewById(R.id.tv_mcname);
		tv_mcclubname=(TextView) findViewById(R.id.tv_mcclubname);
		tv_mcval=(TextView) findViewById(R.id.tv_mcval);
		tv_mcpoint=(TextView) findViewById(R.id.tv_mcpoint);
		iv_mcstatus=(ImageView) findViewById(R.id.iv_mcstatus);
		// The two images beside the submit button share what is left after one 228-wide button and
		// 50dp, half each.
		int bot_w=(sw-mfi.getScaleSize(228, 640, sw)
				-mfu.dip2px(con,50))/2;
		ImageView iv_lbot=(ImageView) findViewById(R.id.b_lbot);
		mfi.addImg(iv_lbot, bot_w, mfi.getScaleSize(49, 1136, sh));
		ImageView iv_rbot=(ImageView) findViewById(R.id.b_rbot);
		mfi.addImg(iv_rbot, bot_w, mfi.getScaleSize(49, 1136, sh));
		btn_sub=(ImageView) findViewById(R.id.iv_sub);
		mfi.addImg(btn_sub, mfi.getScaleSize(228, 640, sw), mfi.getScaleSize(66, 1136, sh));
		btn_sub.setImageDrawable(getResources().getDrawable(R.drawable.b_sub));
		// Listeners are attached only after every view is bound and sized, and all five go to the
		// shared onClick.
		btn_back.setOnClickListener(this);
		btn_time.setOnClickListener(this);
		btn_me.setOnClickListener(this);
		btn_xz.setOnClickListener(this);
		btn_sub.setOnClickListener(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // The hardware back key runs the same cleanup and navigation as btn_back. The method
		 // returns false for every key, leaving each event unconsumed, and never calls the
		 // superclass.
		 if ( keyCode == KeyEvent.KEYCODE_BACK ) { 
			 if(ArrList.newPlayerMap!=null){
					for(int i=0;i<ArrList.cplayers.size();i++){					
						if(ArrList.cplayers.get(i).get("playerid").equals(ArrList.newPlayerMap.get("playerid"))){
							ArrList.cplayers.remove(i);
							break;
						}
					}
					ArrList.newPlayerMap=null;
				}
				ArrList.oldPlayerMap=null;
				mfu.intentPage(MenuActivity.class, null, act); 
			 	}
		return false; 
		}
}
