/*
 * Runs the event-creation screen. On creation it builds the views, installs a handler and starts a
 * background request for the season's rounds. Rounds that load fill a list, and the round picker
 * opens a dialog built from that list. Submitting validates the form and posts the new event on
 * another thread. Both worker threads only post numeric codes to the shared static handler, which
 * shows toasts and, on success, opens the share screen with the event details.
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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvovia.ftx.ui.ShareFriendsActivity;
import com.talvovia.ftx.utils.MyCheck;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventCreate extends BaseAct implements OnClickListener {

	/**
	 * Static and replaced on every initHandler call; both worker threads post their result codes
	 * to whichever handler is current.
	 */
	public static Handler handler;
	private ImageView btn_back,btn_sub,btn_sround;//返回
	private EditText et_name,et_reason;
	private TextView tv_sround;
	/**
	 * rid stays empty until a round row is tapped, and onClick refuses to submit while it is
	 * empty; nameStr and jlStr are captured at submit time and reused by the success case to fill
	 * the share bundle.
	 */
	private String nameStr = "",jlStr = "",rid = "";
	/**
	 * Written by the reqRound thread and read by alertRound on the UI thread; the picker only
	 * becomes clickable after message 2, which is sent once the list is filled.
	 */
	private ArrayList<Map<String, String>> rList = new ArrayList<Map<String, String>>();
	private Thread threadOne;
	/**
	 * Overwritten with the server's eventid before message 9 is sent, so the success case forwards
	 * the real id.
	 */
	private String eventid = "1";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: the views must exist before the handler can use btn_sround, and the
		// handler must exist before reqRound's thread posts to it.
		super.onCreate(savedInstanceState);
		initView();
		initHandler();
		reqRound();
	}
	/**
	 * Builds a cancellable dialog with one row per loaded round; tapping a row stores its id in
	 * rid, copies its label to tv_sround and closes the dialog.
	 */
	private void alertRound(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog alert = builder.create();
		alert.setCancelable(true);
		alert.show();
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.alert_clubs, null);
		
		RelativeLayout layout_mian = (RelativeLayout) v.findViewById(R.id.layout_main);
		ViewGroup.LayoutParams lp = layout_mian.getLayoutParams();
		// Integer arithmetic on sw and sh, multiplied before dividing, e.g. sw 720 gives width 540
		// and sh 1280 gives height 853.
		lp.width = sw*3/4;
		lp.height = sh*2/3;
		
		LinearLayout layout_total = (LinearLayout) v.findViewById(R.id.layout_total);
		// With an empty rList the dialog shows only the cancel button.
		for (int i = 0; i < rList.size(); i++) {
			// Declared final so each row's listener keeps its own round entry.
			final Map<String, String> map = rList.get(i);
			View v2 = inflater.inflate(R.layout.item_clubs, null);
			LinearLayout item = (LinearLayout) v2.findViewById(R.id.layout_item);
			TextView tv_clubname = (TextView) v2.findViewById(R.id.tv_clubname);
			tv_clubname.setText("第"+map.get("roundnum")+"轮");
			item.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					rid = map.get("id");
					tv_sround.setText("第"+map.get("roundnum")+"轮");
					alert.dismiss();
				}
			});
			layout_total.addView(v2);
		}
		
		ImageView btn_qx = (ImageView) v.findViewById(R.id.btn_qx);
		mfi.addImg(btn_qx, mfi.getScaleSize(400, 640, sw), mfi.getScaleSize(75, 1136, sh));
		btn_qx.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});
		// The inflated layout replaces the content of the already shown dialog.
		alert.setContentView(v);
		
	}

	private void initHandler() {

		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Runs for every code, so any result closes the wait indicator opened by showWait.
				cleanWait();
				switch (msg.what) {
				// Sent by reqRound when the server reports errorcode 6; the user is sent to
				// EventList instead of staying on the form.
				case 1:
					Toast.makeText(con, "本赛季轮次已全部结算，无法创建赛事", Toast.LENGTH_SHORT).show();
					mfu.intentPage(EventList.class, null, act);
					break;
				case 3:
					Toast.makeText(con, "您的帐号已被封停", Toast.LENGTH_SHORT).show();
					break;
				case 4:
					Toast.makeText(con, "名称格式不符合要求", Toast.LENGTH_SHORT).show();
					break;
				case 5:
					Toast.makeText(con, "赛事名称包含敏感词", Toast.LENGTH_SHORT).show();
					break;
				
				case 6:
					Toast.makeText(con, "赛事奖励说明包含敏感词", Toast.LENGTH_SHORT).show();
					break;
				case 7:
					Toast.makeText(con, "您最多能够创建3个赛事", Toast.LENGTH_SHORT).show();	
					break;
				case 8:
					Toast.makeText(con, "本赛季允许创建的赛事数已达上限", Toast.LENGTH_SHORT).show();	
					break;
				// Bundles name, id, reward text and type "1" for ShareFriendsActivity, then
				// finishes so going back does not return to the filled form.
				case 9:
					Toast.makeText(con, "创建成功", Toast.LENGTH_SHORT).show();
					Bundle b = new Bundle();
					b.putString("eventname", nameStr);
					b.putString("eventid", eventid);
					b.putString("jl", jlStr);
					b.putString("type", "1");
					Intent intent = new Intent(EventCreate.this,ShareFriendsActivity.class);
					intent.putExtras(b);
					startActivity(intent);
					finish();
					break;
				case 404:
					Toast.makeText(con, "服务器繁忙，请稍后重试",Toast.LENGTH_SHORT).show();
					break;
				// The round button gets its listener only here, after rounds load; until then
				// tapping it does nothing.
				case 2:
					btn_sround.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							alertRound();
						}
					});
					break;
				default:
					break;
				}
			}
		};
	}




	/**
	 * Offline, it only shows a toast and never opens the wait indicator. Otherwise errorcode 6
	 * maps to message 1, 0 to parsing the rounds and message 2, and any other code, a null reply
	 * or an exception to 404.
	 */
	private void reqRound(){
		if (mfu.isOnLine(act)) {
			showWait();
			new Thread() {
				public void run() {
					try {
						String postUrl = con.getResources().getString(
								R.string.api_baseurl)+"GetRound.php";
						// Fields are joined with "*" in the order the server expects.
						String postStr = mfu.getBasePostStr() +"*"+"1";
						String reqStr = mfu.getServerData(postUrl, postStr);
						if (reqStr != null) {
							JSONObject jsonObj = new JSONObject(reqStr);
							int errorcode = jsonObj.getInt("errorcode");
							if (errorcode == 6) {//本赛季轮次已全部结算，无法创建赛事
								mfu.sendMsg(handler,1);
							} else if (errorcode == 0) {
								String data = jsonObj.getString("data");
								JSONArray arr = new JSONArray(data);
								// Each element must carry id and roundnum; a missing key throws,
								// leaving rList partly filled and sending 404.
								for (int i = 0; i < arr.length(); i++) {
									
									HashMap<String, String> map = new HashMap<String, String>();
									JSONObject zu = (JSONObject) arr.get(i);
									map.put("id", zu.getString("id"));
									map.put("roundnum", zu.getString("roundnum"));
									rList.add(map);
								}
								mfu.sendMsg(handler,2);
							} else {
								mfu.sendMsg(handler,404);
							}
						} else {
							mfu.sendMsg(handler,404);
						}
					} catch (Exception e) {
						mfu.sendMsg(handler,404);
						e.printStackTrace();
					}
				}
			}.start();

		} else {

			Toast.makeText(con, "请检查您的网络连接", Toast.LENGTH_SHORT).show();

		}
	}
	/**
	 * Maps server errorcodes 7, 9, 10, 11, 18 and 100 to handler messages 3 through 8, stores
	 * eventid and sends 9 on 0, and sends 404 for anything else.
	 */
	private void reqEventCreate() {

		if (mfu.isOnLine(act)) {

			showWait();
			threadOne = new Thread() {
				public void run() {
					try {
						String postUrl = con.getResources().getString(
								R.string.api_baseurl)+"EventAdd.php";
						String postStr = mfu.getBasePostStr() +"*"
								+ mfu.getUserid() + "*"+"1"+"*"+ nameStr + "*" + jlStr+"*"+rid;
						String reqStr = mfu.getServerData(postUrl, postStr);
						Log.i("创建赛事：", reqStr);
						if (reqStr != null) {
							JSONObject jsonObj = new JSONObject(reqStr);
							int errorcode = jsonObj.getInt("errorcode");
							if (errorcode == 7) {//帐号被封停
								mfu.sendMsg(handler,3);
							}else if(errorcode == 9){//姓名 格式不符合要求
								mfu.sendMsg(handler,4);
							}else if(errorcode == 10){//赛事名称包含敏感词
								mfu.sendMsg(handler,5);
							}else if(errorcode == 11){//赛事奖励说明包含敏感词
								mfu.sendMsg(handler,6);
							}else if(errorcode == 18){//最多能够创建3个赛事
								mfu.sendMsg(handler,7);
							}else if(errorcode == 100){//本赛季允许创建的赛事数已达上限
								mfu.sendMsg(handler,8);
							} else if (errorcode == 0) {
								eventid = jsonObj.getString("eventid");
								mfu.sendMsg(handler,9);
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
		// Back just finishes; the submit checks run in a fixed order and stop at the first
		// failure.
		if(v.equals(btn_back)){
			finish();
		}
		if(v.equals(btn_sub)){
			// Both inputs are trimmed, so a name of only spaces counts as empty.
			nameStr = et_name.getText().toString().trim();
			jlStr = et_reason.getText().toString().trim();
			
			if(nameStr.equals("")||nameStr.length()==0){
				toToast("请填写赛事名称");
			}else{
				if(!MyCheck.isEventName(nameStr)){
					Toast.makeText(con, "赛事名称格式不符合要求", Toast.LENGTH_SHORT).show();
				}else{
					// The reward text may be empty; only more than 50 characters is rejected, e.g.
					// 51 characters shows the too-long toast.
					if(jlStr.length()>50){
						Toast.makeText(con, "赛事奖励说明过长", Toast.LENGTH_SHORT).show();
					}else{
						if(rid.equals("")){
							Toast.makeText(con, "请先选择开始轮次", Toast.LENGTH_SHORT).show();
						}else{
							reqEventCreate();
						}
					}
				}
			}
		}
	}

	private void initView(){
		setContentView(R.layout.act_event_create);
		btn_back = (ImageView) findViewById(R.id.iv_back);
		mfi.addImg(btn_back, mfi.getScaleSize(101, 640, sw), mfi.getScaleSize(61, 1136, sh));
		btn_back.setImageDrawable(getResources().getDrawable(R.drawable.b_back));
		TextView tv_tit = (TextView) findViewById(R.id.tv_tit);
		tv_tit.setText("赛事创建");
		
		LinearLayout layout_input = (LinearLayout) findViewById(R.id.layout_input);
		layout_input.setPadding(mfu.dip2px(con, 20), mfi.getNewSize(sh,1.7,2), mfu.dip2px(con, 20), 0);
		et_name = (EditText) findViewById(R.id.et_name);
		et_reason = (EditText) findViewById(R.id.et_reason);
		tv_sround = (TextView) findViewById(R.id.tv_sround);
		btn_sround = (ImageView) findViewById(R.id.iv_sround);
		// Each side image gets half the width left after subtracting the submit button's scaled
		// width (the same getScaleSize(228, 640, sw) used for btn_sub) and 50 dip, e.g. (720 − 256
		// − 100) / 2 = 182.
		int bot_w = (sw-mfi.getScaleSize(228, 640, sw)-mfu.dip2px(con, 50))/2;
		
		ImageView iv_lbot = (ImageView) findViewById(R.id.b_lbot);
		mfi.addImg(iv_lbot, bot_w, mfi.getScaleSize(49, 1136, sh));
		ImageView iv_rbot = (ImageView) findViewById(R.id.b_rbot);
		mfi.addImg(iv_rbot, bot_w, mfi.getScaleSize(49, 1136, sh));
	
		
		btn_sub = (ImageView) findViewById(R.id.iv_sub);
		mfi.addImg(btn_sub, mfi.getScaleSize(228, 640, sw), mfi.getScaleSize(66, 1136, sh));
		btn_sub.setImageDrawable(getResources().getDrawable(R.drawable.b_sub));
		
		
		// Only back and submit are wired here; the round button is wired by handler message 2.
		btn_back.setOnClickListener(this);
		btn_sub.setOnClickListener(this);
		
	}


	

}
