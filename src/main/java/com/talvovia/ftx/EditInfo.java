/*
 * Edits one profile field, chosen by the int extra "tag": 1 changes the nickname, 2 changes the
 * phone number, and any other value shows a form for the old, new and confirmation passwords.
 * initView reads tag, sets the title, hints and input types, and hides the two extra rows unless
 * the password form is shown. On submit, onClick validates input with MyCheck, stores it in fields
 * and calls reqEditInfo. reqEditInfo posts to EditUserInfo.php on a worker thread and maps the
 * server's errorcode to a local message code. The handler turns that code into a toast, and on
 * code 0 returns to UserInfo. reqUserInfo, which reads the nickname from GetUserInfo.php, reports
 * through the same handler.
 */
package com.talvovia.ftx;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvovia.ftx.utils.MyCheck;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EditInfo extends BaseAct implements View.OnClickListener {
	private ImageView btn_back, btn_help, btn_sub;
	private EditText et_one, et_two, et_three;
	private Button btn_yzm;
	/**
	 * Starts at 1 but is replaced in initView by the intent's "tag" extra before any click can
	 * read it.
	 */
	private int tag=1;
	/**
	 * Set on the UI thread in onClick, then read by the worker thread in reqEditInfo, which starts
	 * afterwards.
	 */
	private String nameStr="",telStr="",oldpswStr,newpswStr,conpswStr,et_one_name;
	private TimeCount time;
	private Handler handler;
	/**
	 * Filled only by reqUserInfo, with the single key "name".
	 */
	private Map<String,String> map;
	
	private LinearLayout layout_newpsw,layout_twopsw;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initHandler();
		// Tapping this area hides the soft keyboard (see the switch at the end of onClick).
		findViewById(R.id.rl_jpyc).setOnClickListener(this);
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				cleanWait();
				switch (msg.what) {
				case 404:
					toToast("服务器繁忙，请稍后重试");
					break;
				case 0:
					// Code 0 means success for both requests, so either one leads back to the
					// UserInfo screen.
					mfu.intentPage(UserInfo.class, null, act);
					break;
				case 1:
					toToast("您的帐号已被封停");
					break;
				case 2:
					toToast("昵称格式不符合要求");
					break;
				case 3:
					toToast("请填写有效的手机号");
					break;
				case 4:
					toToast("旧密码格式不符合要求");
					break;
				case 5:
					toToast("新密码格式不符合要求");
					break;
				case 6:
					toToast("两次输入密码不一致");
					break;
				case 7:
					toToast("旧密码有误");
					break;
				case 8:
					toToast("昵称不能包含敏感词");
					break;
				case 100:
					// Codes 100 to 103 produce their toasts directly through Toast rather than
					// toToast.
					Toast.makeText(con, "请输出正确的手机号", Toast.LENGTH_SHORT).show();
					break;
				case 101:
					Toast.makeText(con, "每小时最多发送3次验证码", Toast.LENGTH_SHORT).show();
					break;
				case 102:
					Toast.makeText(con, "验证码已通过短信发送至指定手机号", Toast.LENGTH_SHORT).show();
					break;
				case 103:
					Toast.makeText(con, "此手机号已注册", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
	}
	
	
	
	/**
	 * 修改名字或者密码
	 */
	private void reqEditInfo() {
		if (mfu.isOnLine(act)) {
			showWait();
			new Thread() {
				public void run() {
					try {
						String postUrl = con.getResources().getString(R.string.api_baseurl)+"EditUserInfo.php";
						
						String postStr;
						// The operation number sent to the server does not match tag: nickname is
						// 1, phone is 3 and password is 2.
						if(tag==1){
							postStr = mfu.getBasePostStr() + "*" + mfu.getUserid()
									+ "*" + 1
									+ "*"+nameStr;
							System.out.println("修改名字请求=======!!!："+postStr);
						}else if(tag==2){
							postStr = mfu.getBasePostStr() + "*" + mfu.getUserid()
									+ "*" + 3
									+ "*"+telStr;
						}else{
							// The password request carries old, new and confirmation values in
							// that order.
							postStr = mfu.getBasePostStr() + "*" + mfu.getUserid()
									+ "*" + 2
									+ "*"+oldpswStr
									+ "*"+newpswStr
									+ "*"+conpswStr;
						}
							
						String reqStr = mfu.getServerData(postUrl,postStr);
						System.out.println("名字修改===================="+reqStr);
						if (reqStr != null) {
							JSONObject jsonObj = new JSONObject(reqStr);
							int errorcode=jsonObj.getInt("errorcode");
							System.out.println("errorcode=============="+errorcode);
							// Server codes are renumbered into handler codes, for example server
							// 15 becomes 2, which shows the nickname-format toast; unlisted codes
							// become 404.
							if(errorcode==7)
								mfu.sendMsg(handler, 1);
							else if(errorcode==15)
								mfu.sendMsg(handler, 2);
							else if(errorcode==21)
								mfu.sendMsg(handler, 3);
							else if(errorcode==16)
								mfu.sendMsg(handler, 4);
							else if(errorcode==17)
								mfu.sendMsg(handler, 5);
							else if(errorcode==19)
								mfu.sendMsg(handler, 6);
							else if(errorcode==20)
								mfu.sendMsg(handler, 7);
							else if(errorcode==24)
								mfu.sendMsg(handler, 8);
							else if(errorcode==0)
								mfu.sendMsg(handler, 0);
							else
								mfu.sendMsg(handler, 404);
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
	
	
	
	/**
	 * 获取用户个人信息请求
	 */
	private void reqUserInfo() {
		if (mfu.isOnLine(act)) {
			showWait();
			new Thread() {
				public void run() {
					try {
						String postUrl = con.getResources().getString(R.string.api_baseurl)+"GetUserInfo.php";
						System.out.println("postUrl========"+postUrl);
						String postStr = mfu.getBasePostStr() + "*" + mfu.getUserid();
						System.out.println("postStr========"+postStr);
						String reqStr = mfu.getServerData(postUrl,postStr);
						System.out.println("获取个人信息请求==========="+reqStr);
						if (reqStr != null) {
							JSONObject jsonObj = new JSONObject(reqStr);
							int errorcode=jsonObj.getInt("errorcode");
							if(errorcode==7)
								mfu.sendMsg(handler, 1);
							else if(errorcode==0){
								// "data" is read as a string and parsed again as its own JSON
								// object; only its "name" is kept.
								String data=jsonObj.getString("data");
								map=new HashMap<String, String>();
								JSONObject obj=new JSONObject(data);
								map.put("name", obj.getString("name"));
								et_one_name=obj.getString("name");
								mfu.sendMsg(handler, 0);
							}else
								mfu.sendMsg(handler, 404);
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
	
	
	/**
	 * 帮助
	 * */
	private void alertHelp() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog is shown before setContentView, so its own layout is in place before the
		// inflated help view replaces it.
		final AlertDialog alert = builder.create();
		alert.setCancelable(true);
		alert.show();

		View v = LayoutInflater.from(this).inflate(R.layout.alert_help2, null);
		ImageView btn_iknow = (ImageView) v.findViewById(R.id.iv_iknow);
		mfi.addImg(btn_iknow, mfi.getScaleSize(400, 640, sw), mfi.getScaleSize(75, 1136, sh));

		// The button closes the dialog; setCancelable(true) also lets the back key or an outside
		// tap close it.
		btn_iknow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alert.dismiss();
			}
		});
		alert.setContentView(v);
	}

@Override
public void onClick(View v) {
	// Separate if checks are used, and each view matches at most one; the rl_jpyc tap is handled
	// by the switch below.
	if (v.equals(btn_back))
		mfu.intentPage(UserInfo.class, null, act);
	if (v.equals(btn_help))
		alertHelp();
	if (v.equals(btn_sub)) {
		// Submit sends a request only when tag is 1, 2 or 3, and each branch stops at the first
		// failed check with a toast.
		if(tag==1){
			nameStr=et_one.getText().toString().trim();
			if(nameStr.equals("")||nameStr.length()==0){
				toToast("请填写昵称");
				return;
			}
			// A nickname that fails this check never reaches the server, though the server has its
			// own format code (15).
			if(!MyCheck.isNiCheng(nameStr)){
				toToast("昵称格式不符合要求");
				return;
			}
				reqEditInfo();
		}else if(tag==2){
			telStr=et_one.getText().toString().trim();
			if(telStr.equals("")||telStr.length()==0){
				toToast("请填写手机号");
				return;
			}
			if(!MyCheck.isTel(telStr)){
				toToast("请填写有效的手机号");
				return;
			}	
				reqEditInfo();
		}else if(tag==3){
			oldpswStr=et_one.getText().toString().trim();
			newpswStr=et_two.getText().toString().trim();
			conpswStr=et_three.getText().toString().trim();
			if(oldpswStr.equals("")||oldpswStr.length()==0){
				toToast("请填写旧密码");
				return;
			}
			if(!MyCheck.isPsw(oldpswStr)){
				toToast("旧密码格式不符合要求");
				return;
			}
			if(newpswStr.equals("")||newpswStr.length()==0){
				toToast("请填写新密码");
				return;
			}
			if(!MyCheck.isPsw(newpswStr)){
				toToast("新密码格式不符合要求");
				return;
			}
			if(conpswStr.equals("")||conpswStr.length()==0){
				toToast("请填写确认密码");
				return;
			}
			// The confirmation is compared with the trimmed new password; the server can also
			// report a mismatch (code 19).
			if(!conpswStr.equals(newpswStr)){
				toToast("两次输入密码不一致");
				return;
			}
			reqEditInfo();
		}
	}
	switch (v.getId()) {
	case R.id.rl_jpyc:
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		break;
	}
}

	private void initView() {
		setContentView(R.layout.act_editinfo);
		// getExtras() must carry a bundle here; Bundle.getInt returns 0 for a missing key, which
		// selects the password title and form.
		tag=getIntent().getExtras().getInt("tag");
		// 60000 ms at 1000 ms steps gives about sixty onTick calls before onFinish.
		time = new TimeCount(60000, 1000);
		
		btn_back = (ImageView) findViewById(R.id.iv_back);
		mfi.addImg(btn_back, mfi.getScaleSize(101, 640, sw), mfi.getScaleSize(61, 1136, sh));
		btn_back.setImageDrawable(getResources().getDrawable(R.drawable.b_back));

		TextView tv_tit = (TextView) findViewById(R.id.tv_tit);
		if(tag==1){
			tv_tit.setText("修改昵称");
		}else if(tag==2){
			tv_tit.setText("修改手机号");
		}else{
			tv_tit.setText("修改密码");
		}
		
		btn_help = (ImageView) findViewById(R.id.iv_rbtn);
		mfi.addImg(btn_help, mfi.getScaleSize(104, 640, sw), mfi.getScaleSize(61, 1136, sh));
		btn_help.setImageDrawable(getResources().getDrawable(R.drawable.b_help));
		
		LinearLayout layout_input = (LinearLayout) findViewById(R.id.layout_input);
		// Side padding is 20dp; the top padding is scaled from the screen height.
		layout_input.setPadding(mfu.dip2px(con, 20), mfi.getNewSize(sh,1.7,2), mfu.dip2px(con, 20), 0);
		
		layout_newpsw=(LinearLayout) findViewById(R.id.layout_newpsw); 
		layout_twopsw=(LinearLayout) findViewById(R.id.layout_twopsw); 
		et_one=(EditText)findViewById(R.id.et_one);
		//非修改密码时隐藏新密码和确认密码输入框
		if(tag==1){
			layout_newpsw.setVisibility(View.GONE);
			layout_twopsw.setVisibility(View.GONE);		
			et_one.setHint("请输入昵称...");			
		}else if(tag==2){
			layout_newpsw.setVisibility(View.GONE);
			layout_twopsw.setVisibility(View.GONE);	
			et_one.setHint("请输入手机号...");
			et_one.setInputType(InputType.TYPE_CLASS_NUMBER);
		}else{
			et_one.setHint("请输入旧密码...");
			et_one.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			// et_two and et_three are looked up only for the password form, which is the only
			// submit branch that reads them.
			et_two=(EditText)findViewById(R.id.et_two);
			et_three=(EditText)findViewById(R.id.et_three);
		}
		

		
		// Same split as the other screens: each bottom image takes half of the width left after
		// the submit button and 50dp.
		int bot_w = (sw - mfi.getScaleSize(228, 640, sw) - mfu.dip2px(con, 50)) / 2;
		ImageView iv_lbot = (ImageView) findViewById(R.id.b_lbot);
		mfi.addImg(iv_lbot, bot_w, mfi.getScaleSize(49, 1136, sh));
		ImageView iv_rbot = (ImageView) findViewById(R.id.b_rbot);
		mfi.addImg(iv_rbot, bot_w, mfi.getScaleSize(49, 1136, sh));
		
		btn_sub = (ImageView) findViewById(R.id.iv_sub);
		mfi.addImg(btn_sub, mfi.getScaleSize(228, 640, sw), mfi.getScaleSize(66, 1136, sh));
		btn_sub.setImageDrawable(con.getResources().getDrawable(R.drawable.b_sub));
		
		btn_back.setOnClickListener(this);
		btn_help.setOnClickListener(this);
		btn_sub.setOnClickListener(this);
	}

	/**
	 * While counting down, btn_yzm stays unclickable and shows the remaining seconds; at the end
	 * it becomes clickable again with a retry label.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btn_yzm.setText("重新获取验证码");
			btn_yzm.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btn_yzm.setClickable(false);
			// Integer division truncates, so 45800 ms remaining shows 45.
			btn_yzm.setText(millisUntilFinished / 1000 + "秒后可重新发送");

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The hardware back key goes to UserInfo, the same as the on-screen back button.
			mfu.intentPage(UserInfo.class, null, act);
		}
		return false;
	}


}
