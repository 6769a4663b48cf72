/*
 * Collects an event number and an application reason, checks both locally, then posts them to
 * EventApply.php on a background thread. The server's errorcode is mapped to a message code, and
 * the handler shows the matching toast or, on success, goes to EventList. handler is a static
 * field, so each new instance replaces it in initHandler, and the worker reads whichever handler
 * is current when it sends.
 */
package com.talvovia.ftx;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvovia.ftx.utils.MyCheck;

import org.json.JSONObject;

public class EventApply extends BaseAct implements View.OnClickListener {

	private ImageView btn_back, btn_sub;
	private EditText et_id, et_reason;
	private String idStr = "", reasonStr = "";

	/**
	 * Shared by every instance; the last initHandler call wins.
	 */
	public static Handler handler;
	/**
	 * Holds the most recently started request thread.
	 */
	private Thread threadOne;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
		initHandler();
	}

	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Cleared first so every reply, including codes with no case, ends the wait
				// indicator.
				cleanWait();
				switch (msg.what) {
				case 404:
					Toast.makeText(con, "服务器繁忙，请稍后重试", Toast.LENGTH_SHORT)
							.show();
					break;
				// Success toast, then return to the event list.
				case 0:
					Toast.makeText(con, "申请成功", Toast.LENGTH_SHORT).show();
					mfu.intentPage(EventList.class, null, act);
					break;
				case 1:
					Toast.makeText(con, "您的帐号已被封停", Toast.LENGTH_SHORT).show();
					break;
				case 2: // 赛事编号格式错误
					Toast.makeText(con, "请输入有效的赛事编号", Toast.LENGTH_SHORT)
							.show();
					break;
				case 3: // 暂无该赛事记录
					Toast.makeText(con, "暂无该赛事记录", Toast.LENGTH_SHORT).show();
					break;
				case 4: // 该赛事参与人数已达上限
					Toast.makeText(con, "该赛事参与人数已达上限", Toast.LENGTH_SHORT)
							.show();
					break;
				case 5: // 您已参与该赛事，请勿重复提交
					Toast.makeText(con, "您已参与该赛事，请勿重复提交",
							Toast.LENGTH_SHORT).show();
					break;
				case 6: // 您最多能够参加10个赞助商赛事
					Toast.makeText(con, "您最多能够参加10个赞助商赛事",
							Toast.LENGTH_SHORT).show();
					break;
				case 7: // 申请理由不能超过50个字
					Toast.makeText(con, "申请理由不能超过50个字",
							Toast.LENGTH_SHORT).show();
					break;
				case 8: // 该赛事已被封停
					Toast.makeText(con, "该赛事已被封停", Toast.LENGTH_SHORT).show();
					break;
				case 9: // 请勿重复申请
					Toast.makeText(con, "请勿重复申请", Toast.LENGTH_SHORT).show();
					break;
				}
			};
		};
	}

	// 申请赛事
	private void reqEventApply() {
		// Offline shows a toast and starts no thread or wait indicator.
		if (mfu.isOnLine(act)) {
			showWait();
			threadOne = new Thread() {
				public void run() {
					try {
						int userid = mfu.getUserid();
						String postUrl = con.getResources().getString(
								R.string.api_baseurl)
								+ "EventApply.php";
						// Joined with '*': base string, user id, a fixed 1, event id, reason; id
						// "123" with reason "hi" gives base*userid*1*123*hi.
						String postStr = mfu.getBasePostStr() + "*" + userid
								+ "*" + 1 + "*" + idStr + "*" + reasonStr;
						String reqStr = mfu.getServerData(postUrl, postStr);
						if (reqStr != null) {
							JSONObject jsonObj = new JSONObject(reqStr);
							int errorcode = jsonObj.getInt("errorcode");
							// Several server codes fold together: 9 and 11 both send 2, 14 and 22
							// send 4, 15 and 21 send 5; any unlisted code sends 404.
							if (errorcode == 7) {
								mfu.sendMsg(handler, 1);
							} else if (errorcode == 9) {
								mfu.sendMsg(handler, 2);
							} else if (errorcode == 10) {
								mfu.sendMsg(handler, 3);
							} else if (errorcode == 11) {
								mfu.sendMsg(handler, 2);
							} else if (errorcode == 14 || errorcode == 22) {
								mfu.sendMsg(handler, 4);
							} else if (errorcode == 15 || errorcode == 21) {
								mfu.sendMsg(handler, 5);
							} else if (errorcode == 16) {
								mfu.sendMsg(handler, 6);
							} else if (errorcode == 0) {
								mfu.sendMsg(handler, 0);
							} else if (errorcode == 18) {
								mfu.sendMsg(handler, 7);
							} else if (errorcode == 20) {
								mfu.sendMsg(handler, 8);
							} else if (errorcode == 23) {
								mfu.sendMsg(handler, 9);
							} else {
								mfu.sendMsg(handler, 404);
							}
						} else {
							// A null reply is reported as a busy server.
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
		if (v.equals(btn_back)) {
			mfu.intentPage(EventList.class, null, act);
		}
		if (v.equals(btn_sub)) {
			// Trimmed values are stored in fields that the request thread reads after this
			// returns.
			idStr = et_id.getText().toString().trim();
			reasonStr = et_reason.getText().toString().trim();
			// The id must pass MyCheck.isEventId before the reason length is checked.
			if (!MyCheck.isEventId(idStr)) {
				Toast.makeText(con, "请填写有效的赛事编号", Toast.LENGTH_SHORT).show();
			} else {
				// Counts String length, so 50 Chinese characters pass and 51 are refused; server
				// code 18 shows the same text.
				if (reasonStr.length() > 50) {
					Toast.makeText(con, "申请理由不能超过50个字", Toast.LENGTH_SHORT)
							.show();
				} else {
					reqEventApply();
				}
			}
		}
	}

	private void initView() {
		setContentView(R.layout.act_event_apply);

		btn_back = (ImageView) findViewById(R.id.iv_back);
		mfi.addImg(btn_back, mfi.getScaleSize(101, 640, sw),
				mfi.getScaleSize(61, 1136, sh));
		btn_back.setImageDrawable(getResources().getDrawable(R.drawable.b_back));

		TextView tv_tit = (TextView) findViewById(R.id.tv_tit);
		tv_tit.setText("赛事申请");

		LinearLayout layout_input = (LinearLayout) findViewById(R.id.layout_input);
		// Left and right padding are 20dp; top padding comes from mfi.getNewSize on sh.
		layout_input.setPadding(mfu.dip2px(con, 20.0F),
				mfi.getNewSize(sh, 1.7, 2), mfu.dip2px(con, 20.0F), 0);

		et_id = (EditText) findViewById(R.id.et_id);
		et_reason = (EditText) findViewById(R.id.et_reason);

		// Splits what is left of the screen width after the submit button and 50dp between the two
		// side images; with a 228 px button and 100 px for 50dp on a 640 px screen, each is (640 -
		// 228 - 100) / 2 = 156.
		int bot_w = (sw - mfi.getScaleSize(228, 640, sw) - mfu.dip2px(con, 50.0F)) / 2;
		ImageView iv_lbot = (ImageView) findViewById(R.id.b_lbot);
		mfi.addImg(iv_lbot, bot_w, mfi.getScaleSize(49, 1136, sh));

		ImageView iv_rbot = (ImageView) findViewById(R.id.b_rbot);
		mfi.addImg(iv_rbot, bot_w, mfi.getScaleSize(49, 1136, sh));

		btn_sub = (ImageView) findViewById(R.id.iv_sub);
		mfi.addImg(btn_sub, mfi.getScaleSize(228, 640, sw),
				mfi.getScaleSize(66, 1136, sh));
		btn_sub.setImageDrawable(getResources().getDrawable(R.drawable.b_sub));

		btn_back.setOnClickListener(this);
		btn_sub.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to EventList; false is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mfu.intentPage(EventList.class, null, act);
		}
		return false;
	}

}
