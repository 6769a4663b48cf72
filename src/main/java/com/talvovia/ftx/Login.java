/*
 * Runs the phone-and-password login screen and its password-recovery request, each validated in
 * onClick and sent on a background thread. Each thread maps the server's errorcode onto a message
 * code and posts it to handler, which clears the wait state and either shows a toast or, on
 * success, decides the next screen. That decision uses a '*'-separated list of user ids kept in
 * the "SpFTX" preferences. An id not yet in the list is appended and opens HelpList, while a
 * listed id opens a main screen chosen by screen height.
 */
package com.talvovia.ftx;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvovia.ftx.ui.MainBigActivity;
import com.talvovia.ftx.utils.CommonTools;
import com.talvovia.ftx.utils.MyCheck;

import org.json.JSONObject;

public class Login extends BaseAct implements View.OnClickListener{
	
	private ImageView btn_back,btn_help,btn_tb,btn_sub;
	
	private EditText et_email,et_psw;
	
	/**
	 * Filled only by onClick after validation, then read by the request threads when building
	 * their post strings.
	 */
	private String mailStr="",pswStr="";
	
	/**
	 * Set by the login thread from the response's "data" field just before it posts message 0,
	 * which handleMessage then stores and looks up.
	 */
	private int userid=0;
	
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initHandler();
		findViewById(R.id.rl_jpyc).setOnClickListener(this);
	}
	
	private void initHandler(){
		// Receives the codes posted by reqLogin and reqTakeBack; cleanWait runs first for every
		// code, including codes that only toast or match no case.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				cleanWait();
				switch(msg.what){
				case 0:
					// commit writes synchronously, so the stored userid is in place before the
					// next screen opens.
					SharedPreferences sp=getSharedPreferences("SpFTX", MODE_PRIVATE);
					SharedPreferences.Editor spe=sp.edit();
					spe.putInt("userid", userid);
					spe.commit();
					
					// An empty list means no id was recorded yet: the first login stores the bare
					// id, for example "12", and goes to HelpList.
					String userids=sp.getString("useridstr", "");
					if(userids.equals("")){
						userids=userid+"";
						spe.putString("useridstr", userids);
						spe.commit();

						mfu.intentPage(HelpList.class, null, act);
					}else if(userids.indexOf("*")==-1){
						if(Integer.valueOf(userids)==userid){
							int h=CommonTools.getScreentHeight(Login.this);
							// Screens taller than 2100 pixels get MainBigActivity; all others get
							// MenuActivity.
							if(h>2100){
								mfu.intentPage(MainBigActivity.class, null, act);
							}else{
								mfu.intentPage(MenuActivity.class, null, act);
							}
						}else{
							userids=userids+"*"+userid;
							spe.putString("useridstr", userids);
							spe.commit();
							
							mfu.intentPage(HelpList.class, null, act);
						}
					}else{
						// Example: the list is "12*34". For userid 34, i=0 misses, then i=1
						// matches, so the main screen opens and the loop breaks. For userid 56,
						// i=1 is the last index with no match, so the list becomes "12*34*56" and
						// HelpList opens.
						String[] useridList=userids.split("\\*");
						for(int i=0;i<useridList.length;i++){
							if(Integer.valueOf(useridList[i])==userid){
								int h=CommonTools.getScreentHeight(Login.this);
								if(h>2100){
									mfu.intentPage(MainBigActivity.class, null, act);
								}else{
									mfu.intentPage(MenuActivity.class, null, act);
								}
								break;
							}
							// The append runs only on the last iteration, after every earlier id
							// has failed to match, so a new id is added once.
							if(i==useridList.length-1){
								userids=userids+"*"+userid;
								spe.putString("useridstr", userids);
								spe.commit();
								
								mfu.intentPage(HelpList.class, null, act);
							}
						}
						
					}
					
					break;
				case 1:
					toToast("请输入有效手机号");
					break;
				case 2:
					toToast("密码格式不符合要求");
					break;
				case 3:
					toToast("此手机号尚未记录");
					break;
				case 4:
					toToast("密码输入有误");
					break;
				case 5:
					toToast("您的帐号已被封停");
					break;
				case 6:
					toToast("每台设备最多允许绑定3个帐号");
					break;
				case 7:
					toToast("目前注册的用户数已达上限");
					break;
				case 9:
					toToast("该手机号无效");
					break;
				case 10:
					toToast("操作失败，请确定您的邮箱地址");
					break;
				case 11:
					toToast("密码已通过短信发送至指定手机号");
					break;
				case 404:
					toToast("服务器繁忙，请稍后重试");
					break;
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * Login server codes are renumbered for the handler: 5→1, 6→2, 7→3, 8→4, 99→7, 100→5, 101→6
	 * and 0→0. Any other code, a null response or any exception, including a missing "errorcode"
	 * key, ends as 404.
	 */
	private void reqLogin(){
		if(mfu.isOnLine(act)){
			showWait();
			new Thread(){
				public void run(){
					try{
						String postUrl=con.getResources().getString(R.string.api_baseurl)+"Login.php";
						// The fields are joined with '*' in a fixed order: base string, the
						// literal -1, the phone number, the password and the literal 1.
						String postStr=mfu.getBasePostStr()+"*"+"-1"+"*"+mailStr+"*"+pswStr+"*"+"1";
						String reqStr=mfu.getServerData(postUrl, postStr);
						System.out.println("登录   reqStr"+reqStr);
						if(reqStr!=null){
							JSONObject jsonObj=new JSONObject(reqStr);
							int errorcode=jsonObj.getInt("errorcode");
							Log.i("登录请求", errorcode+"");
							if(errorcode==5){
								mfu.sendMsg(handler, 1);
							}else if(errorcode==6){
								mfu.sendMsg(handler, 2);
							}else if(errorcode==7){
								mfu.sendMsg(handler, 3);
							}else if(errorcode==8){
								mfu.sendMsg(handler, 4);
							}else if(errorcode==99){
								mfu.sendMsg(handler, 7);
							}else if(errorcode==100){
								mfu.sendMsg(handler, 5);
							}else if(errorcode==101){
								mfu.sendMsg(handler, 6);
							}else if(errorcode==0){
								// userid must be assigned before message 0 is sent, because the
								// handler reads it as soon as that message arrives.
								userid=jsonObj.getInt("data");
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
	 * Recovery codes map as 4→1, 5→9, 6→3, 8→10 and 0→11. Failures fall back to 404 in the same
	 * way as in reqLogin.
	 */
	private void reqTakeBack(){
		if(mfu.isOnLine(act)){
			showWait();
			new Thread(){
				public void run(){
					try{
						String postUrl=con.getResources().getString(R.string.api_baseurl)+"SendSMS.php";
						// Unlike the login string, this one carries only the entered phone number
						// or email and the literal 2.
						String postStr=mfu.getBasePostStr()+"*"+mailStr+"*"+2;
						String reqStr=mfu.getServerData(postUrl, postStr);
						if(reqStr!=null){
							JSONObject jsonObj=new JSONObject(reqStr);
							int errorcode=jsonObj.getInt("errorcode");
							if(errorcode==4){
								mfu.sendMsg(handler, 1);
							}else if(errorcode==5){
								mfu.sendMsg(handler, 9);
							}else if(errorcode==6){
								mfu.sendMsg(handler, 3);
							}else if(errorcode==8){
								mfu.sendMsg(handler, 10);
							}else if(errorcode==0){
								mfu.sendMsg(handler, 11);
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
	
	private void alertHelp(){
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog alert=builder.create();
		alert.setCancelable(true);

		// AlertDialog builds its own layout when first shown, so the custom view is set only after
		// show() so that it replaces that layout.
		alert.show();
		View v = LayoutInflater.from(this).inflate(R.layout.alert_help, null);
		
		ImageView btn_iknow=(ImageView)v.findViewById(R.id.iv_iknow);
		mfi.addImg(btn_iknow,mfi.getScaleSize(400, 640, sw),mfi.getScaleSize(75, 1136, sh));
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
		// These checks are separate ifs, not else-ifs, so the id switch below still runs for every
		// click.
		if(v.equals(btn_back)){
			mfu.intentPage(LoginMain.class, null, act);
		}
		if(v.equals(btn_help)){
			alertHelp();
		}
		if(v.equals(btn_tb)){
			mailStr=et_email.getText().toString().trim();
			if(mailStr.equals("")){
				toToast("请输入手机号");
				return;
			}
			// Recovery accepts either a phone number or an email, while login below accepts only a
			// phone number.
			if(!MyCheck.isTel(mailStr)&&!MyCheck.isEmail(mailStr)){
				toToast("请输入有效的手机号/邮箱");
				return;
			}
			reqTakeBack();
		}
		if(v.equals(btn_sub)){
			mailStr=et_email.getText().toString().trim();
			if(mailStr.equals("")){
				toToast("请输入手机号");
				return;
			}
			if(!MyCheck.isTel(mailStr)){
				toToast("请输入有效的手机号");
				return;
			}
			pswStr=et_psw.getText().toString().trim();
			if(pswStr.equals("")){
				toToast("请输入密码");
				return;
			}
			if(!MyCheck.isPsw(pswStr)){
				toToast("密码格式不符合要求");
				return;
			}
			reqLogin();
		}
		// Only the background view registered in onCreate matches here; a tap on it hides the soft
		// keyboard.
		switch (v.getId()) {
		case R.id.rl_jpyc:
			InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;

		default:
			break;
		}
	}
	
	private void initView(){
		this.setContentView(R.layout.activity_login2);
		
		btn_back=(ImageView)findViewById(R.id.iv_back);
		// Widths are passed to getScaleSize with a base of 640 and sw, and heights with a base of
		// 1136 and sh.
		mfi.addImg(btn_back,mfi.getScaleSize(101, 640, sw),mfi.getScaleSize(61, 1136, sh));
		btn_back.setImageDrawable(getResources().getDrawable(R.drawable.b_back));
		TextView tv_tit=(TextView)findViewById(R.id.tv_tit);
		tv_tit.setText("登录");
		
		btn_help=(ImageView)findViewById(R.id.iv_rbtn);
		mfi.addImg(btn_help,mfi.getScaleSize(104, 640, sw),mfi.getScaleSize(61, 1136, sh));
		btn_help.setImageDrawable(getResources().getDrawable(R.drawable.b_help));
		
		LinearLayout layout_input=(LinearLayout)findViewById(R.id.layout_input);
		layout_input.setPadding(mfu.dip2px(con, 20), mfi.getNewSize(sh, 1.7, 2), mfu.dip2px(con, 20), 0);
		
		et_email=(EditText)findViewById(R.id.et_email);
		et_psw=(EditText)findViewById(R.id.et_psw);
		
		btn_tb=(ImageView)findViewById(R.id.btn_back);
		mfi.addImg(btn_tb,mfi.getScaleSize(236, 640, sw),mfi.getScaleSize(67, 1136, sh));
		
		ImageView iv_bigbot=(ImageView)findViewById(R.id.iv_bigbot);
		mfi.addImg(iv_bigbot,mfi.getScaleSize(329, 640, sw),mfi.getScaleSize(49, 1136, sh));
		
		// The two side images split the width left after the submit button's width and 50dp. For
		// example, if sw is 1080, the button width is 384 and the 50dp is 150, then each side gets
		// (1080−384−150)/2 = 273.
		int bot_w=(sw-mfi.getScaleSize(228, 640, sw)-mfu.dip2px(con, 50))/2;
		
		ImageView iv_lbot=(ImageView)findViewById(R.id.b_lbot);
		mfi.addImg(iv_lbot,bot_w,mfi.getScaleSize(49, 1136, sh));
		
		ImageView iv_rbot=(ImageView)findViewById(R.id.b_rbot);
		mfi.addImg(iv_rbot,bot_w,mfi.getScaleSize(49, 1136, sh));
		
		btn_sub=(ImageView)findViewById(R.id.iv_sub);
		mfi.addImg(btn_sub,mfi.getScaleSize(228, 640, sw),mfi.getScaleSize(66, 1136, sh));
		
		btn_back.setOnClickListener(this);
		btn_help.setOnClickListener(this);
		btn_tb.setOnClickListener(this);
		btn_sub.setOnClickListener(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			mfu.intentPage(LoginMain.class, null, act);
        }
		// Returning false for every key, Back included, reports the event as not consumed.
		return false;
	}
}
