/*
 * Lets the user replace their phone number in two steps. sendYZM checks the typed number, then
 * setYzm asks the SendSMS endpoint for a code on a background thread. The submit button then runs
 * changePhone, which posts the saved number, the current user id and the typed code to
 * EditUserInfo. Both workers report through the one handler, which runs on the main thread and
 * reads the type field to tell code replies from change replies. A code reply of 0 starts the
 * 60-second TimeCount and sets isYzmOk, which the submit button requires.
 */
package com.talvovia.ftx.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.talvovia.ftx.BaseAct;
import com.talvovia.ftx.R;
import com.talvovia.ftx.utils.MyCheck;

import org.json.JSONObject;

public class ChangePhoneActivity extends BaseAct {
	private ImageView btn_back, btn_sub;
	@ViewInject(R.id.et_phone)
	private EditText et_phone;
	@ViewInject(R.id.et_yzm)
	private EditText et_yzm;
	@ViewInject(R.id.btn_yzm)
	private Button btn_yzm;
	private TimeCount time;
	private String phoneStr;
	/**
	 * Set true only by a code-request reply of 0, so the submit button does nothing until a code
	 * has been sent.
	 */
	private boolean isYzmOk = false;
	/**
	 * Chooses which branch of the handler reads replies: 0 for code requests, 1 once changePhone
	 * runs; setYzm sets it back to 0.
	 */
	private int type=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_phone);
		ViewUtils.inject(this);
		initViews();
	}

	private void initViews() {
		// 60000 ms in total with 1000 ms ticks, so the code button counts down in whole seconds
		// and is enabled again after one minute.
		time = new TimeCount(60000, 1000);
		// 返回
		btn_back = (ImageView) findViewById(R.id.iv_back);
		mfi.addImg(btn_back, mfi.getScaleSize(101, 640, sw), mfi.getScaleSize(61, 1136, sh));
		btn_back.setImageDrawable(getResources().getDrawable(R.drawable.b_back));
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView)findViewById(R.id.tv_tit)).setText("修改手机号");

		// 按钮框
		int bot_w = (sw - mfi.getScaleSize(228, 640, sw) - mfu.dip2px(con, 50.0F)) / 2;
		ImageView iv_lbot = ((ImageView) findViewById(R.id.b_lbot));
		mfi.addImg(iv_lbot, bot_w, mfi.getScaleSize(49, 1136, sh));
		ImageView iv_rbot = ((ImageView) findViewById(R.id.b_rbot));
		mfi.addImg(iv_rbot, bot_w, mfi.getScaleSize(49, 1136, sh));

		// 按钮
		btn_sub = (ImageView) findViewById(R.id.iv_sub);
		mfi.addImg(btn_sub, mfi.getScaleSize(228, 640, sw), mfi.getScaleSize(66, 1136, sh));
		btn_sub.setImageDrawable(con.getResources().getDrawable(R.drawable.b_sub));
		btn_sub.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Appending "" turns the Editable into a String. Submitting needs a non-empty code
				// and an earlier successful code request.
				String yzm = et_yzm.getText() + "";
				if (!TextUtils.isEmpty(yzm) && isYzmOk ) {
					changePhone();
				}
			}
		});
	}
	/**
	 * 获取验证码
	 * 
	 * @param view
	 */
	@OnClick(R.id.btn_yzm)
	public void sendYZM(View view) {
		// phoneStr holds the phone number. changePhone submits this value, not whatever the field
		// contains at submit time.
		phoneStr = et_phone.getText().toString().trim();
		if (phoneStr.equals("")) {
			toToast("请输入手机号");
			return;
		}
		if (!MyCheck.isTel(phoneStr)) {
			toToast("请输入有效的手机号");
			return;
		}
		setYzm();
	}

	private void setYzm() {
		type = 0;
		new Thread() {
			public void run() {
				try {
					String postUrl = con.getResources().getString(R.string.api_baseurl) + "SendSMS.php";
					// The fields are joined with "*": the base fields, the number saved by
					// sendYZM, then the literal 3.
					String postStr = mfu.getBasePostStr() + "*" + phoneStr + "*" + 3;
					String reqStr = mfu.getServerData(postUrl, postStr);
					// A null body and any exception, including JSONException for a missing
					// errorcode, both reach the handler as 404, which its default branch shows as
					// server busy.
					if (reqStr != null) {
						JSONObject jo = new JSONObject(reqStr);
						int errorcode = jo.getInt("errorcode");
						mfu.sendMsg(handler, errorcode);
					} else {
						mfu.sendMsg(handler, 404);
					}
				} catch (Exception e) {
					mfu.sendMsg(handler, 404);
					e.printStackTrace();
				}
			};
		}.start();
	}

	private void changePhone() {
		// This is set before the thread starts, so the handler uses its change-reply branch when
		// this reply arrives.
		type = 1;
		// When offline nothing is posted, but type stays 1 until the next code request.
		if (mfu.isOnLine(act)) {
			showWait();
			new Thread() {
				@Override
				public void run() {
					try {
						String postUrl = con.getResources().getString(R.string.api_baseurl) + "EditUserInfo.php";
						String postStr = mfu.getBasePostStr() + "*" + mfu.getUserid() + "*" + 3 + "*" + phoneStr + "*"
								+ et_yzm.getText();
						String reqStr = mfu.getServerData(postUrl, postStr);
						Log.i("修改手机号",reqStr);
						if (reqStr != null) {
							JSONObject jo;
							jo = new JSONObject(reqStr);
							int errorcode = jo.getInt("errorcode");
							System.out.println("errorcode=============="+errorcode);
							// Server codes are turned into the small numbers the handler switches
							// on. 0 stays 0, which the handler treats as success, and any unlisted
							// code becomes 404.
							if (errorcode == 7) {
								mfu.sendMsg(handler, 1);
							}else if(errorcode == 15){
								mfu.sendMsg(handler, 2);
							}
							else if(errorcode == 21){
								mfu.sendMsg(handler, 3);
							}
							else if(errorcode == 16){
								mfu.sendMsg(handler, 4);
							}
							else if(errorcode == 17){
								mfu.sendMsg(handler, 5);
							}
							else if(errorcode == 19){
								mfu.sendMsg(handler, 6);
							}
							else if(errorcode == 20){
								mfu.sendMsg(handler, 7);
							}
							else if(errorcode == 0){
								mfu.sendMsg(handler, 0);
							}
							else if(errorcode == 24){
								mfu.sendMsg(handler, 8);
							}else{
								mfu.sendMsg(handler, 404);
							}
							
						} else {
							mfu.sendMsg(handler, 404);
						}

					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(404);
					}

				}
			}.start();
		} else {
			toToast("请检查您的网络");
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// This runs for every reply, including code requests, which never showed a wait
			// dialog.
			cleanWait();
			if(type==0){
				switch (msg.what) {
				case 0:// 验证码已发送
					isYzmOk = true;
					time.start();
					Toast.makeText(con, "验证码已通过短信发送至指定手机号", Toast.LENGTH_SHORT).show();
					break;
				case 6:
					Toast.makeText(con, "请输出正确的手机号", Toast.LENGTH_SHORT).show();
					break;
				case 8:// 申请的验证码超过3次
					Toast.makeText(con, "每小时最多发送3次验证码", Toast.LENGTH_SHORT).show();
					break;
				case 99:// 注册用户数已达上限
					toToast("目前注册的用户数已达上限");
					break;
				case 11:// 已被注册
					toToast("该手机号已被注册");
					break;
				default:// 失败
					Toast.makeText(con, "服务器繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
					break;
				}
			}else{
				switch (msg.what) {
				case 0:// 修改成功
					// Result code 1 tells the calling screen that the number changed before finish
					// closes this one.
					ChangePhoneActivity.this.setResult(1);
	                finish();
					break;
				case 11:
					toToast("该手机号已被注册");
					break;
				case 21:
					toToast("请填写有效的手机号");
					break;
				default:// 失败
					Toast.makeText(con, "服务器繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
					break;
				}
			}
			
		}
	};

	/*
	 * 定义一个倒计时的内部类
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
			// Disabling the button on every tick keeps it locked for the whole countdown. Integer
			// division shows 42999 ms left as 42 seconds.
			btn_yzm.setClickable(false);
			btn_yzm.setText(millisUntilFinished / 1000 + "秒后可重新发送");
		}
	}
}
