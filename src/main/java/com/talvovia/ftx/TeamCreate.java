/*
 * Runs the team-building screen: the user names a team and collects 11 players, either picked on
 * another screen or filled in by the server, then submits the squad. The selection lives in the
 * shared static list ArrList.cplayers. addPlayersToQc, addPlayersToLine and setText redraw the
 * screen from that list, and they run again after every change to it. The two requests run on
 * plain threads and post only a numeric code to handler, which shows the result on the UI thread.
 * The typed team name is kept under the preference key "teamnameChange" when the screen is left
 * with back, and it is cleared once the team is created.
 */
package com.talvovia.ftx;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.talvovia.ftx.event.Event;
import com.talvovia.ftx.popwindowing.TimePop;
import com.talvovia.ftx.utils.CommonTools;
import com.talvovia.ftx.utils.HttpHelper;
import com.talvovia.ftx.utils.JsonHelpers;
import com.talvovia.ftx.utils.JsonUtil;
import com.talvovia.ftx.utils.MyCheck;
import com.talvovia.ftx.utils.SharedPreferencesUtils;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeamCreate extends BaseAct implements View.OnClickListener{

	/**
	 * Click targets routed through onClick. Each is compared by identity there, so adding a button
	 * means adding its own branch.
	 */
	private ImageView btn_back,btn_yj,btn_xz,btn_sub,btn_help,btn_clean,btn_time;
	private LinearLayout layout_qf,layout_qw,layout_hw,layout_mj,layout_zr;
	private EditText et_tname;
	/**
	 * Trimmed team name captured when submit is pressed. reqTeamCreate reads this copy, not the
	 * EditText, so the value sent is the one that passed validation.
	 */
	private String tnameStr="";
	private TextView tv_select_qf,tv_select_qw,tv_select_hw,tv_select_mj,tv_bank;

	/**
	 * Receives the result codes that the worker threads in reqTeamCreate and reqYj send through
	 * mfu.sendMsg. It exists so that toasts and view changes happen on the UI thread.
	 */
	private Handler handler;
	private ImageView iv_qc;
	
	/**
	 * A single event instance, reused each time the screen is left with the back button or back
	 * key.
	 */
	Event.OpenIdEvent event = new Event.OpenIdEvent();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before anything touches the fields, because it sets the layout and
		// looks up every view. It also draws whatever selection ArrList.cplayers already holds.
		super.onCreate(savedInstanceState);
		initView();
		initHandler();
		EventBus.getDefault().register(this);
		// Fields of the request body are joined with "*": the base string, then the user id. The
		// answer only fills stime, etime and ntime.
		String postStr = mfu.getBasePostStr()+"*"+mfu.getUserid();
		HttpHelper.getInstance().getUserDatiles(postStr, callback);
	}
	/**
	 * Finishes this screen whenever an OpenIdEvent is posted. This screen posts one itself when
	 * leaving, and because it is registered it receives that event too.
	 */
	public void onEvent(Event.OpenIdEvent event){
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters so the bus holds no reference to the finished activity.
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Placeholder times used until the user-details request succeeds. etime and ntime are what the
	 * time popup is given.
	 */
	private String stime="2016-1-1 00:00:00";
	private String etime="2016-1-1 00:00:00";
	private String ntime="2016-1-1 00:00:00";
	
	/**
	 * Handles the user-details reply. Only errorcode "0" changes state; every other code, and an
	 * empty body, ends in a toast.
	 */
	private RequestCallBack callback = new RequestCallBack() {

        @Override
        public void onFailure(HttpException error, String msg) {
        	Log.e("个人信息====", msg);
        	toToast("系统繁忙，请稍后再试");
        }

		@Override
		public void onSuccess(ResponseInfo responseInfo) {
			Log.i("个人信息====", responseInfo.result+"");
			String str=responseInfo.result+"";
			 if(!TextUtils.isEmpty(str)){
				 	String errorcode=JsonHelpers.getStateCode(str,"errorcode");
		        	if("0".equals(errorcode)){
						String data=JsonHelpers.getStateCode(str,"data");
						// The key list tells JsonUtil which fields of "data" to pull into the map.
						// Of those, only the three time values are read here.
						Map<String, Object> jsonmap=JsonUtil.jsonStringToMap(data,new String[]{
								"logoid","teammoney","username","money","teamname",
								"totalpoint","bank","roundrank","totalrank","roundpoint",
								"teammoney","ntime","tzhcs","zhcs","stars","stime","etime"},null);
						// If the map has no entry for a key, the string concatenation stores the
						// literal text "null" rather than null.
						stime=jsonmap.get("stime")+"";
						etime=jsonmap.get("etime")+"";
						ntime=jsonmap.get("ntime")+"";
		        	}else if("7".equals(errorcode)){
						toToast("您的帐号已被封停");
					}else if("404".equals(errorcode)){
						toToast("系统繁忙，请稍后再试");
					}else{
						toToast("系统繁忙，请稍后再试");
					}
		     }else{
		    	 toToast("系统繁忙，请稍后再试");
		     } 
		}
    };
	private void initHandler(){
		// Message codes 0 to 11 and 404 are assigned by the two worker threads below. Each branch
		// either shows a toast or redraws the screen.
		handler=new Handler(){
			public void handleMessage(Message msg) {
				// Runs for every message, so the wait indicator opened by showWait always closes,
				// whatever the outcome.
				cleanWait();
				switch(msg.what){
				case 0://创建球队
					// Clears the saved draft name, so the next visit starts with an empty name
					// field.
					SharedPreferencesUtils.getInstance(TeamCreate.this).saveData("teamnameChange", "");
					// The bank is reduced by the value of the selection before the list is
					// cleared. Reversing these two lines would subtract the value of an empty
					// list.
					ArrList.bank=mfu.getOneFloat(ArrList.bank - mfu.getPlayersValue(ArrList.cplayers));
					ArrList.cplayers.clear();
					mfu.intentPage(TeamManage.class, null, act);
					break;
				case 1://阵容错误
					toToast("阵容不符合要求");
					break;
				case 2://选择不到球员
					toToast("没有能够选择的球员");
					break;
				case 3://选择相同球员
					toToast("您选择的球员存在重复记录");
					break;
				// reqYj has already replaced ArrList.cplayers before it sends code 4, so all three
				// views redraw from the new selection.
				case 4:// 展示球员
					addPlayersToLine();
					addPlayersToQc();
					setText();
					
					break;
				case 5:
					toToast("您的帐号已被封停");
					break;
				case 6:
					toToast("队伍名称格式不符合要求");
					break;
				case 7:
					toToast("队伍名称格式不允许包含敏感词");
					break;
				case 8:
					toToast("队伍人数不足11人");
					break;
				case 9:
					toToast("当前时间为非转会期，您暂时不能创建球队");
					break;
				case 10:
					toToast("队伍阵容不符合要求");
					break;
				case 11:
					toToast("您的银行余额不足");
					break;
				case 404:
					toToast("服务器繁忙，请稍后重试");
					break;
				}
			};
		};
	}
	// 创建球队
	private void reqTeamCreate(){
		if(mfu.isOnLine(act)){
			showWait();
			Thread t=new Thread(){
				public void run() {
					try {
						String urlPath=con.getResources().getString(R.string.api_baseurl)+"CreateTeam.php";
						JSONArray player_array = new JSONArray();
						for(int i=0;i<ArrList.cplayers.size();i++){
							JSONObject player = new JSONObject();
							player.put("playerid",ArrList.cplayers.get(i).get("playerid"));
							player.put("val", ArrList.cplayers.get(i).get("val"));
							// Each player entry is marked with isleader "1".
							player.put("isleader", "1");
							player_array.put(player);
						}
						// The body is "*"-joined: base string, user id, the constant 1, the team
						// name, and the player array's JSON text. For example, two players become
						// something like [{"playerid":"5","val":"8.5","isleader":"1"},...].
						String postStr=mfu.getBasePostStr()
								 +"*"+mfu.getUserid()
								 +"*"+ 1
								 +"*"+ tnameStr 
								 +"*"+ player_array;
						String reqStr=mfu.getServerData(urlPath, postStr);
						if(reqStr!=null){
							JSONObject jsonObj=new JSONObject(reqStr);
							int code=jsonObj.getInt("errorcode");
							if(code==7){
								mfu.sendMsg(handler, 5);
							}else if(code==9){
								mfu.sendMsg(handler, 6);
							}else if(code==10){
								mfu.sendMsg(handler, 7);
							}else if(code==11){
								mfu.sendMsg(handler, 8);
							}else if(code==13){
								mfu.sendMsg(handler, 9);
							}else if(code==20||code==21){
								mfu.sendMsg(handler, 10);
							}else if(code==22){
								mfu.sendMsg(handler, 11);
							}else if(code==0){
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
				};
			};
			t.start();
		}else{
			toToast("请检查您的网络");
		}
	}
	//一键选人
	private void reqYj(){
		if(mfu.isOnLine(act)){
			showWait();
			Thread t=new Thread(){
				public void run() {
					try {
						String urlPath=con.getResources().getString(R.string.api_baseurl)+"ChoicePlayer.php";
						// Ids are joined with commas. For example, players 12 and 34 give "12,34",
						// and an empty selection sends "0" instead of an empty string.
						String ids="";
						if(ArrList.cplayers.size()>0){
							for(int i=0;i<ArrList.cplayers.size();i++){
								if(i==0){
									ids=ArrList.cplayers.get(i).get("playerid");
								}else{
									ids+=","+ArrList.cplayers.get(i).get("playerid");
								}
							}
						}else{
							ids="0";
						}
						String postStr=mfu.getBasePostStr()+"*"+ids;
						String reqStr=mfu.getServerData(urlPath, postStr);
						if(reqStr!=null){
							JSONObject jsonObj=new JSONObject(reqStr);
							int code=jsonObj.getInt("errorcode");
							if(code==10){
								mfu.sendMsg(handler, 1);
							}else if(code==100||code==13){
								mfu.sendMsg(handler, 2);
							}else if(code==12){
								mfu.sendMsg(handler, 3);
							}else if(code==0){
								// The server's list replaces the whole local selection, including
								// the players that were sent as ids.
								ArrList.cplayers.clear();
								String data=jsonObj.getString("data");
								JSONArray arr=new JSONArray(data);
								for(int i=0;i<arr.length();i++){
									// Each returned player is stored as a map of strings with the
									// same keys the display methods read: pos, clubid, val,
									// rpoint, status and so on.
									Map<String,String> map=new HashMap<String,String>();
									JSONObject zu=arr.getJSONObject(i);
									map.put("playerid", zu.getString("playerid"));
									map.put("name", zu.getString("name"));
									map.put("pos", zu.getString("pos"));
									map.put("clubid", zu.getString("clubid"));
									map.put("clubname", zu.getString("clubname"));
									map.put("val", zu.getString("val"));
									map.put("tpoint", zu.getString("tpoint"));
									map.put("rpoint", zu.getString("rpoint"));
									map.put("status", zu.getString("status"));
									ArrList.cplayers.add(map);
								}
								mfu.sendMsg(handler, 4);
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
			};
			t.start();
		}else{
			toToast("请检查您的网络");
		}
		
	}
	
	@Override
	public void onClick(View v) {
		if(v.equals(btn_back)){
			// Keeps a non-empty draft name so initView can restore it on the next visit. An empty
			// field leaves the earlier saved value in place.
			if (!TextUtils.isEmpty("" + et_tname.getText())) {
				SharedPreferencesUtils.getInstance(this).saveData("teamnameChange", "" + et_tname.getText());
			}
			EventBus.getDefault().post(event);
			finish();
		}
		if (v.equals(btn_time)) {
			TimePop pop = new TimePop(this,etime,ntime);
			pop.showPop(v);
		}
		if(v.equals(btn_yj)){
			// The server fill is requested only while fewer than 11 players are chosen.
			if(ArrList.cplayers.size()<11){
				reqYj();
			}else{
				toToast("您已选择了11名球员");
			}
		}
		if(v.equals(btn_xz)){
			Bundle b=new Bundle();
			// "from" = "cteam" tells the player screens they were opened from team creation. The
			// same extra is passed when a player row is tapped.
			b.putString("from", "cteam");
			mfu.intentPage(PlayerList.class, b, act);
		}
		if(v.equals(btn_sub)){
			// Validation runs in this order: a non-empty trimmed name, then MyCheck.isTeamName,
			// then exactly 11 players. Only after all three pass is the request sent.
			tnameStr = et_tname.getText().toString().trim();
			if(tnameStr.equals("")){
				toToast("请拟订球队名称");
				return;
			}
			if (!MyCheck.isTeamName(tnameStr)) {
				toToast("球队名称不符合要求");
				return;
			}
			if(ArrList.cplayers.size()!=11){
				toToast("您必须选择满11名球员");
				return;
			}
			reqTeamCreate();
		}
		if(v.equals(btn_help)){
			alertTeamHelp();
		}
		if(v.equals(btn_clean)){
			alertClean();
		}
	}
	/**
	 * Shows a yes/no dialog. Confirming empties ArrList.cplayers and redraws the pitch, the list
	 * and the counters; cancelling only closes the dialog.
	 */
	private void alertClean() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog alert = builder.create();
		alert.setCancelable(true);
		alert.show();
		View v = LayoutInflater.from(this).inflate(R.layout.alert_xunwen, null);
		TextView tv_xw = (TextView) v.findViewById(R.id.tv_xw);
		tv_xw.setText("您确定要一键清空全部已选球员吗？");
		ImageView btn_yes = (ImageView) v.findViewById(R.id.btn_qd);
		// Both dialog buttons get the same scaled size, 200 by 55 in the layout's reference units.
		mfi.addImg(btn_yes, mfi.getScaleSize(200, 640, sw), mfi.getScaleSize(55, 1136, sh));
		btn_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrList.cplayers.clear();
				addPlayersToQc();
				addPlayersToLine();
				setText();
				alert.dismiss();
			}
		});
		ImageView btn_no = (ImageView) v.findViewById(R.id.btn_qx);
		mfi.addImg(btn_no, mfi.getScaleSize(200, 640, sw), mfi.getScaleSize(55, 1136, sh));
		btn_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});
		alert.setContentView(v);
		
	}
	/**
	 * Refreshes the per-position counts for positions 1 to 4 and the remaining budget. The budget
	 * is ArrList.bank minus the value of the current selection, with an "M" suffix. ArrList.bank
	 * itself only drops when creation succeeds.
	 */
	private void setText() {
		tv_select_qf.setText(""+ArrList.getAmount(1));
		tv_select_qw.setText(""+ArrList.getAmount(2));
		tv_select_hw.setText(""+ArrList.getAmount(3));
		tv_select_mj.setText(""+ArrList.getAmount(4));
		tv_bank.setText(mfu.getOneFloat((ArrList.bank - mfu.getPlayersValue(ArrList.cplayers)))+"M");
	}
	// 展示球场球员
	private void addPlayersToQc(){
		// Rows are emptied first, because this runs after every change and would otherwise stack
		// duplicate cells.
		layout_qf.removeAllViews();
		layout_qw.removeAllViews();
		layout_hw.removeAllViews();
		layout_mj.removeAllViews();
		final LayoutInflater inflater=LayoutInflater.from(this);
		for(int i=0;i<ArrList.cplayers.size();i++){
			Map<String,String> map=ArrList.cplayers.get(i);
			View v=inflater.inflate(R.layout.item_team_qc, null);
			LinearLayout layout_item=(LinearLayout) v.findViewById(R.id.layout_item);
			TextView tv_name=(TextView) v.findViewById(R.id.tv_name);
			TextView tv_point=(TextView) v.findViewById(R.id.tv_point);
			ImageView iv_qy=(ImageView) v.findViewById(R.id.iv_qy);
			
			String pname=map.get("name");
			String point=map.get("rpoint");
			int pos=Integer.valueOf(map.get("pos"));
			int clubid=Integer.valueOf(map.get("clubid"));
			// final so the click listener created in this iteration keeps its own player's id.
			final String playerid=map.get("playerid");
			
			tv_name.setText(pname);
			tv_point.setText(point);
			mfi.addImg(iv_qy, mfi.getScaleSize(55, 640, sw), mfi.getScaleSize(50, 1136, sh));
			iv_qy.setImageDrawable(con.getResources().getDrawable(mfu.getClubimg(clubid,1)));
			
			if(pos==1){
				tv_name.setBackgroundColor(con.getResources().getColor(R.color.pos_qf));
				layout_qf.addView(v);
			}else if(pos==2){
				tv_name.setBackgroundColor(con.getResources().getColor(R.color.pos_qw));
				layout_qw.addView(v);
			}else if(pos==3){
				tv_name.setBackgroundColor(con.getResources().getColor(R.color.pos_hw));
				layout_hw.addView(v);
			}else{
				tv_name.setBackgroundColor(con.getResources().getColor(R.color.pos_mj));
				layout_mj.addView(v);
			}
			
			layout_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b=new Bundle();
					b.putString("from", "cteam");
					b.putString("playerid", playerid);
					mfu.intentPage(PlayerItem.class, b, act);
				}
			});
		}
	}
	// 展示首发球员
	private void addPlayersToLine(){
		layout_zr.removeAllViews();
		LayoutInflater inflater=LayoutInflater.from(this);
		
		ArrayList<Map<String,String>> mjList = new ArrayList<Map<String,String>>();
		ArrayList<Map<String,String>> hwList = new ArrayList<Map<String,String>>();
		ArrayList<Map<String,String>> qwList = new ArrayList<Map<String,String>>();
		ArrayList<Map<String,String>> qfList = new ArrayList<Map<String,String>>();
		for (int i = 0; i < ArrList.cplayers.size(); i++) {
			Map<String,String> map=ArrList.cplayers.get(i);
			int pos = Integer.valueOf(map.get("pos"));
			if (pos==4) {
				mjList.add(map);
			}else if (pos==3) {
				hwList.add(map);
			}else if (pos==2) {
				qwList.add(map);
			}else{
				// Anything not 2, 3 or 4 is grouped with position 1, so it is listed last.
				qfList.add(map);
			}
		}
		ArrayList<Map<String,String>> tpList = new ArrayList<Map<String,String>>();
		tpList.addAll(mjList);
		tpList.addAll(hwList);
		tpList.addAll(qwList);
		tpList.addAll(qfList);
		for (int i = 0; i < tpList.size(); i++) {
			Map<String,String> map=tpList.get(i);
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
			int point;
			// An empty rpoint shows as 0 instead of failing to parse. An empty pos likewise
			// becomes 0, which falls through to the 门将 label below.
			if (TextUtils.isEmpty(map.get("rpoint"))) {
				point=0;
			}else{
				point=Integer.valueOf(map.get("rpoint"));
			}
			int pos;
			if (TextUtils.isEmpty(map.get("pos"))) {
				pos=0;
			}else{
				pos=Integer.valueOf(map.get("pos"));
			}

			final String playerid=map.get("playerid");
			
			// Status values 1 to 4 each size and set their own icon. Any other status leaves
			// iv_status as the layout defines it.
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
			
			layout_itemp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b=new Bundle();
					b.putString("from", "cteam");
					b.putString("playerid", playerid);
					mfu.intentPage(PlayerItem.class, b, act);
				}
			});
			
			layout_zr.addView(v);
		}
	}
	
	// 控件初始化
	private void initView(){
		setContentView(R.layout.act_team_create);
		
		btn_back=(ImageView) findViewById(R.id.iv_back);
		mfi.addImg(btn_back, mfi.getScaleSize(101, 640, sw), mfi.getScaleSize(61, 1136, sh));
		btn_back.setImageDrawable(getResources().getDrawable(R.drawable.b_back));
		
		TextView tv_tit=(TextView) findViewById(R.id.tv_tit);
		tv_tit.setText("球队");
		
		btn_time = (ImageView) findViewById(R.id.iv_rbtn);
		mfi.addImg(btn_time, mfi.getScaleSize(104, 640, sw), mfi.getScaleSize(61, 1136, sh));
		btn_time.setImageDrawable(getResources().getDrawable(R.drawable.btn_time));
		
		et_tname=(EditText) findViewById(R.id.et_tname);
		
		String name = SharedPreferencesUtils.getInstance(this).getData("teamnameChange","");
		et_tname.setText(name);
		
		iv_qc=(ImageView) findViewById(R.id.iv_qc);
		// The pitch image is 75% of the screen width tall. For example, a width of 1080 gives h =
		// 810, and each of the four rows below gets h/4 = 202 (integer division).
		int h = CommonTools.getScreenWidth(this) * 75 / 100;
		RelativeLayout.LayoutParams qc_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, h);
		iv_qc.setLayoutParams(qc_params);
		
		btn_clean=(ImageView) findViewById(R.id.iv_clean);
		mfi.addImg(btn_clean, mfi.getScaleSize(228, 640, sw), mfi.getScaleSize(66, 1136, sh));
		btn_help=(ImageView) findViewById(R.id.iv_team_help);
		mfi.addImg(btn_help, mfi.getScaleSize(228, 640, sw), mfi.getScaleSize(66, 1136, sh));
		
		layout_qf=(LinearLayout) findViewById(R.id.layout_qf);
		layout_qw=(LinearLayout) findViewById(R.id.layout_qw);
		layout_hw=(LinearLayout) findViewById(R.id.layout_hw);
		layout_mj=(LinearLayout) findViewById(R.id.layout_mj);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h/4);
		layout_qf.setLayoutParams(params);
		layout_qw.setLayoutParams(params);
		layout_hw.setLayoutParams(params);
		layout_mj.setLayoutParams(params);
		
		btn_yj=(ImageView) findViewById(R.id.btn_left);
		mfi.addImg(btn_yj, mfi.getScaleSize(228, 640, sw), mfi.getScaleSize(66, 1136, sh));
		btn_yj.setImageDrawable(getResources().getDrawable(R.drawable.btn_yj));
		btn_xz=(ImageView) findViewById(R.id.btn_right);
		mfi.addImg(btn_xz, mfi.getScaleSize(228, 640, sw), mfi.getScaleSize(66, 1136, sh));
		btn_xz.setImageDrawable(getResources().getDrawable(R.drawable.btn_xz));
		
		// Fills the space left after a 50dp margin and two 228-unit buttons.
		int sbot_w=sw-mfu.dip2px(con, 50)-mfi.getScaleSize(228, 640, sw)*2;
		ImageView s_bot=(ImageView) findViewById(R.id.iv_sbot);
		mfi.addImg(s_bot, sbot_w, mfi.getScaleSize(48, 1136, sh));
		
		tv_select_qf=(TextView) findViewById(R.id.tv_select_qf);
		tv_select_qw=(TextView) findViewById(R.id.tv_select_qw);
		tv_select_hw=(TextView) findViewById(R.id.tv_select_hw);
		tv_select_mj=(TextView) findViewById(R.id.tv_select_mj);
		tv_bank=(TextView) findViewById(R.id.tv_bank);
		
		layout_zr=(LinearLayout) findViewById(R.id.layout_zr);
		
		
		// These calls run here, not only after requests, because ArrList.cplayers is static and
		// may already hold players chosen on an earlier visit or on PlayerList.
		addPlayersToLine();
		addPlayersToQc();
		setText();
		
		// Width of each side piece: half of what remains after one 228-unit button and a 50dp
		// margin.
		int bot_w=(sw-mfi.getScaleSize(228, 640, sw)-mfu.dip2px(con, 50))/2;
		ImageView iv_lbot=(ImageView) findViewById(R.id.b_lbot);
		mfi.addImg(iv_lbot, bot_w, mfi.getScaleSize(49, 1136, sh));
		ImageView iv_rbot=(ImageView) findViewById(R.id.b_rbot);
		mfi.addImg(iv_rbot, bot_w, mfi.getScaleSize(49, 1136, sh));
		
		btn_sub=(ImageView) findViewById(R.id.iv_sub);
		mfi.addImg(btn_sub, mfi.getScaleSize(228, 640, sw), mfi.getScaleSize(66, 1136, sh));
		btn_sub.setImageDrawable(getResources().getDrawable(R.drawable.b_sub));
		
		
		btn_back.setOnClickListener(this);
		btn_yj.setOnClickListener(this);
		btn_xz.setOnClickListener(this);
		btn_sub.setOnClickListener(this);
		btn_time.setOnClickListener(this);
		btn_help.setOnClickListener(this);
		btn_clean.setOnClickListener(this);
		
	}
	
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!TextUtils.isEmpty("" + et_tname.getText())) {
				SharedPreferencesUtils.getInstance(this).saveData("teamnameChange", "" + et_tname.getText());
			}
			EventBus.getDefault().post(this.event);
			finish();
		}

		return false;
	}
	
}
