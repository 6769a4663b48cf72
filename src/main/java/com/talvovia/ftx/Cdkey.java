/*
 * Shows a redemption-code screen: the code box is pre-filled from the launching intent's "cdKey"
 * extra, and the submit button posts the trimmed code to PointCard.php on a background thread. The
 * server's errorcode comes back to the main thread as a message code, where the handler clears the
 * wait indicator and shows a toast. The back button, the right-hand button and the hardware back
 * key each open another screen through mfu.intentPage.
 */
package com.talvovia.ftx;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

public class Cdkey extends BaseAct implements View.OnClickListener{

	private ImageView btn_back,btn_activity,btn_sub;
	private Handler handler;
	private String dhmStr="";
	
	private TextView tv_tel,tv_email,tv_money,tv_name,tv_bank,tv_cdkey;
	private EditText et_dhm;
	
	private String cdKey="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A missing intent falls back to an empty code; otherwise the extra's value is used as it
		// is.
		cdKey= getIntent() == null ? "": getIntent().getStringExtra("cdKey");
		
		initView();
		et_dhm.setText(cdKey);
		initHandler();
	}
	
	
	
	private void initView() {
		setContentView(R.layout.act_cdkey);
		
		btn_back=(ImageView)findViewById(R.id.iv_back);
		mfi.addImg(btn_back, mfi.getScaleSize(101, 640, sw), mfi.getScaleSize(61, 1136, sh));
		btn_back.setImageDrawable(getResources().getDrawable(R.drawable.b_back));
		
		TextView tv_tit=(TextView)findViewById(R.id.tv_tit);
		tv_tit.setText("兑换中心");
		
		btn_activity=(ImageView)findViewById(R.id.iv_rbtn);
		mfi.addImg(btn_activity, mfi.getScaleSize(104, 640, sw), mfi.getScaleSize(61, 1136, sh));
		btn_activity.setImageDrawable(getResources().getDrawable(R.drawable.activity_dh));
		
		// Each bottom image gets half of what is left after the submit button's scaled width and
		// 50dp of margin: with sw 640, a scaled width of 228 and 50dp at 100px, each side gets
		// (640 - 228 - 100) / 2 = 156.
		int bot_w = (sw - mfi.getScaleSize(228, 640, sw) - mfu.dip2px(con, 50)) / 2;
		ImageView iv_lbot = (ImageView) findViewById(R.id.b_lbot);
		mfi.addImg(iv_lbot, bot_w, mfi.getScaleSize(49, 1136, sh));
		ImageView iv_rbot = (ImageView) findViewById(R.id.b_rbot);
		mfi.addImg(iv_rbot, bot_w, mfi.getScaleSize(49, 1136, sh));
		
		
		btn_sub=(ImageView)findViewById(R.id.iv_sub);
		mfi.addImg(btn_sub, mfi.getScaleSize(228, 640, sw), mfi.getScaleSize(66, 1136, sh));
		btn_sub.setImageDrawable(con.getResources().getDrawable(R.drawable.confirm));
		
		
		et_dhm=(EditText)findViewById(R.id.et_dhm);
		
		
		btn_sub.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_activity.setOnClickListener(this);
	}

	
	private void initHandler() {
		// The handler is built on the main thread in onCreate, so messages sent from the worker
		// thread run their toasts on the UI thread.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Every reply, including failures, dismisses the wait indicator that reqCdykey
				// showed.
				cleanWait();
				switch (msg.what) {					
				case 404:
					toToast("服务器繁忙，请稍后重试");
					break;
				case 0:
					toToast("兑换成功！");
					break;
				case 11:
					toToast("兑换码不存在！");
					break;
				case 12:
					toToast("兑换码已使用过！");
					break;
				case 13:
					toToast("兑换码已过期！");
					break;
				}
			}
		};
	}

	
	/**
	 * 兑换码充值请求
	 */
	public void reqCdykey() {
		if (mfu.isOnLine(act)) {	
			   showWait();
				// The worker reads dhmStr, which onClick sets just before calling reqCdykey.
				new Thread() {
					public void run() {
						try {
							String postUrl = con.getResources().getString(R.string.api_baseurl) + "PointCard.php";
							// The request body joins the base post string, user id and code with
							// "*" separators.
							String postStr = mfu.getBasePostStr() + "*" + mfu.getUserid()
									+ "*"+dhmStr;
							String reqStr = mfu.getServerData(postUrl,postStr);
							if (reqStr != null) {
								JSONObject jsonObj = new JSONObject(reqStr);
								int errorcode=jsonObj.getInt("errorcode");
								System.out.println("errorcode======"+errorcode);
								
								// Server codes 11, 12, 13 and 0 pass through as the same message
								// codes; every other value becomes 404.
								if(errorcode==11)
									mfu.sendMsg(handler, 11);
								else if(errorcode==12)
									mfu.sendMsg(handler, 12);
								else if(errorcode==13)
									mfu.sendMsg(handler, 13);
								else if(errorcode==0)
									mfu.sendMsg(handler, 0);
								else
									mfu.sendMsg(handler, 404);
								
							} else {
								mfu.sendMsg(handler, 404);
							}
						} catch (Exception e) {
							// A JSON parse error or a missing "errorcode" key ends here and also
							// reports 404.
							mfu.sendMsg(handler, 404);
							e.printStackTrace();
						}
					}
				}.start();
		} else {
			toToast("请检查您的网络");
		}
	}
	

	
	@Override
	public void onClick(View v) {
		if(v.equals(btn_sub)){
			dhmStr=et_dhm.getText().toString().trim();
			// The input is already trimmed, so a code of only spaces is rejected as empty.
			if(dhmStr.equals("")||dhmStr.length()==0){
				toToast("请填写您的兑换码");
				return;
			}
			reqCdykey();

		}
		
		if (v.equals(btn_back)) {
			mfu.intentPage(UserInfo.class, null, act);
		}
		if (v.equals(btn_activity)) {
			mfu.intentPage(ActivityList.class, null, act);
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mfu.intentPage(MenuActivity.class, null, act);
		}
		// Returning false leaves the back key event unconsumed after the page switch.
		return false;
	}
	
}
