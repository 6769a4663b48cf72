/*
 * Shows one event's creator and member list, fetched from the server, and lets the creator remove
 * members, disband the event or share it. Each network call runs on a new background thread and
 * reports a result code through the static handler, which runs on the main thread and updates
 * views, shows toasts or starts a refresh. onCreate has to build the views before injection and
 * create the handler before the first request, because the request thread sends to that handler.
 * The fields eventid, cid, cname, teamname and userList are written by request threads and read by
 * the handler.
 */
package com.talvovia.ftx;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.talvovia.ftx.popwindowing.AlertMyDialog;
import com.talvovia.ftx.popwindowing.JlDialog;
import com.talvovia.ftx.ui.ShareFriendsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventItem extends BaseAct implements View.OnClickListener {

	private ArrayList<Map<String, String>> userList = new ArrayList<Map<String, String>>();
	private TextView tv_cid;
	private TextView tv_cname;
	private TextView tv_name;
	private TextView tv_id;
	private LinearLayout layout_cyz;
	private RelativeLayout layout_btn;

	/**
	 * Static, so each new instance replaces it in initHandler, and result messages reach the
	 * handler created last.
	 */
	public static Handler handler;
	private ImageView btn_back;
	private ImageView btn_jl;
	private ImageView btn_js;
	private ImageView btn_sp;
	private String jl = "";
	private String eventid = "0";
	private String eventname = "";
	/**
	 * Stays "-1" until reqEventItem finds the entry whose iscreater is "1"; every creator check
	 * compares it with mfu.getUserid().
	 */
	private String cid = "-1";
	private String cname = "";
	private String teamname = "";
	
	@ViewInject(R.id.tv_share_friend)
	private TextView tv_share_friend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// Runs after initView has called setContentView, so the annotated tv_share_friend can be
		// found in the layout.
		ViewUtils.inject(this);
		initHandler();
		reqEventItem(true);
	}

	/** 解散赛事 */
	private void reqDelEvent() {
		if (mfu.isOnLine(act)) {
			showWait();
			new Thread() {
				public void run() {
					try {
						String postUrl = con.getResources().getString(
								R.string.api_baseurl)
								+ "EventDelete.php";
						// The request body joins the base post string, user id, event id and a
						// literal 1 with "*".
						String postStr = mfu.getBasePostStr() + "*" + mfu.getUserid()
								+ "*" + eventid + "*" + 1;
						String reqStr = mfu.getServerData(postUrl, postStr);
						if (reqStr != null) {
							JSONObject jsonObj = new JSONObject(reqStr);
							int errorcode = jsonObj.getInt("errorcode");
							// Result codes map to handler messages: 0 to 4 (disbanded), 7 to 2
							// (account banned), 14 to 5 (event still has users). Any other code, a
							// null reply or an exception sends 404.
							if (errorcode == 0) {
								mfu.sendMsg(handler, 4);
							} else if (errorcode == 7) {
								mfu.sendMsg(handler, 2);
							} else if (errorcode == 14) {
								mfu.sendMsg(handler, 5);
							} else
								mfu.sendMsg(handler, 404);
						} else
							mfu.sendMsg(handler, 404);
					} catch (Exception e) {
						mfu.sendMsg(handler, 404);
						e.printStackTrace();
					}
				}
			}.start();
		} else
			Toast.makeText(con, "请检查您的网络连接", Toast.LENGTH_SHORT).show();
	}

	/** 删成员 */
	private void reqDelUser(final String delUserId) {
		if (mfu.isOnLine(act)) {
			showWait();
			new Thread() {
				public void run() {
					try {
						String postUrl = con.getResources().getString(
								R.string.api_baseurl)
								+ "EventDeleteUser.php";
						String postStr = mfu.getBasePostStr() + "*"
								+ mfu.getUserid() + "*" + eventid + "*" + delUserId
								+ "*" + 1;
						String reqStr = mfu.getServerData(postUrl, postStr);
						if (reqStr != null) {
							JSONObject jsonObj = new JSONObject(reqStr);
							int errorcode = jsonObj.getInt("errorcode");
							// Code 17 (member already has points) maps to message 1, 0 to message
							// 3 (refresh), 7 to message 2 (banned), and anything else to 404.
							if (errorcode == 17) {
								mfu.sendMsg(handler, 1);
							} else if (errorcode == 0) {
								mfu.sendMsg(handler, 3);
							} else if (errorcode == 7) {
								mfu.sendMsg(handler, 2);
							} else
								mfu.sendMsg(handler, 404);
						} else
							mfu.sendMsg(handler, 404);
					} catch (Exception e) {
						mfu.sendMsg(handler, 404);
						e.printStackTrace();
					}
				}
			}.start();
		} else
			Toast.makeText(con, "请检查您的网络连接", Toast.LENGTH_SHORT).show();
	}

	private void alertJl(String jlStr) {
		LogUtils.i("kind:" + getIntent().getExtras().getInt("kind"));
		// Only a user's own league (kind 3) opens this screen; EventHandle and ShareFriendsActivity
		// reopen it without "kind", hence the default. An empty reward text gets a fallback message.
		if (3 == getIntent().getExtras().getInt("kind", 3)) {
			if (jlStr.equals("")) {
				jlStr = "创建者什么都奖励都没有留下";
			}
			// For kind 3 the reward text is shown as plain text. Any other kind opens JlDialog for
			// this event instead.
			new AlertMyDialog(this, jlStr);
		} else {
			JlDialog jd = new JlDialog();
			jd.showDialog(this, mfi, mfu, sw, sh, eventid, "0");
		}
	}

	private void addUser() {
		// The share link appears only when the current user is the event creator.
		if(cid.equals(mfu.getUserid()+"")){
			tv_share_friend.setVisibility(View.VISIBLE);
		}
		// Clears earlier rows so that a refresh after a deletion rebuilds the list instead of
		// adding duplicates.
		layout_cyz.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < userList.size(); i++) {
			final Map<String, String> map = userList.get(i);
			View v = inflater.inflate(R.layout.item_event, null);
			TextView tv_jname = (TextView) v.findViewById(R.id.tv_jname);
			TextView tv_jid = (TextView) v.findViewById(R.id.tv_jid);
			ImageView btn_sc = (ImageView) v.findViewById(R.id.iv_sc);
			mfi.addImg(btn_sc, mfi.getScaleSize(115, 640, sw),
					mfi.getScaleSize(60, 1136, sh));
			tv_jname.setText(map.get("name"));
			tv_jid.setText(map.get("teamname"));
			// Only the creator gets a working delete button on each row. Everyone else has the
			// button removed from the layout.
			if (Integer.valueOf(cid) == mfu.getUserid()) {
				btn_sc.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// map is captured per row, so each button deletes the user id of its own
						// entry.
						reqDelUser(map.get("userid"));
					}
				});
			} else
				btn_sc.setVisibility(View.GONE);
			layout_cyz.addView(v);
		}
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 404 is the shared failure message for server errors, unhandled error codes, null
				// replies and exceptions.
				case 404:
					cleanWait();
					toToast("服务器繁忙，请稍后重试");
					break;
				case 0:
					cleanWait();
					tv_cname.setText(cname);
					tv_cid.setText(teamname);
					// Hides layout_btn from anyone who is not the creator.
					if (Integer.valueOf(cid) != mfu.getUserid()) {
						layout_btn.setVisibility(View.GONE);
					}
					addUser();
					break;
				case 1:
					cleanWait();
					Toast.makeText(con, "用户已有积分，不能删除", Toast.LENGTH_SHORT)
							.show();
					break;
				case 2:
					cleanWait();
					Toast.makeText(con, "您的帐号已被停封", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					// Calls no cleanWait here. The wait shown by reqDelUser stays up until the
					// refresh reaches case 0, which is also why the refresh passes false and skips
					// a second showWait.
					reqEventItem(false);
					break;
				case 4:
					cleanWait();
					Toast.makeText(con, "解散成功", Toast.LENGTH_SHORT).show();
					// After a disband the screen goes back to the event list, because this event
					// no longer exists.
					mfu.intentPage(EventList.class, null, act);
					break;
				case 5:
					cleanWait();
					Toast.makeText(con, "赛事有其它用户，不能解散", Toast.LENGTH_SHORT)
							.show();
					break;
				}
			}
		};
	}

	/** 拉赛事 */
	private void reqEventItem(final boolean needAlert) {
		if (mfu.isOnLine(act)) {
			// needAlert is false only for the refresh after a deletion, where a wait indicator is
			// already showing.
			if (needAlert)
				showWait();
			new Thread() {
				public void run() {
					try {
						String postUrl = con.getResources().getString(
								R.string.api_baseurl)
								+ "EventUser.php";
						String postStr = mfu.getBasePostStr() + "*"
								+ mfu.getUserid() + "*" + eventid;
						String reqStr = mfu.getServerData(postUrl, postStr);
						Log.i("赛事", reqStr);
						if (reqStr != null) {
							JSONObject jsonObj = new JSONObject(reqStr);
							if (jsonObj.getInt("errorcode") == 0) {
								// The list is emptied and refilled on the background thread, and
								// message 0 is sent only after the loop ends, so addUser reads a
								// complete list.
								userList.clear();
								String data = jsonObj.getString("data");
								JSONArray arr = new JSONArray(data);
								for (int i = 0; i < arr.length(); i++) {
									HashMap<String, String> map = new HashMap<String, String>();
									JSONObject userObj = (JSONObject) arr
											.get(i);
									map.put("userid",
											userObj.getString("userid"));
									map.put("iscreater",
											userObj.getString("iscreater"));
									map.put("jointime",
											userObj.getString("jointime"));
									map.put("name", userObj.getString("username"));
									map.put("teamname",
											userObj.getString("teamname"));
									// The entry whose iscreater is "1" is the creator and fills
									// cname, cid and teamname. Every other entry becomes a list row.
									if (!userObj.getString("iscreater").equals(
											"1")) {
										userList.add(map);
									} else {
										cname = userObj.getString("username");
										cid = userObj.getString("userid");
										teamname = userObj.getString("teamname");
									}
								}
								// Sent even when no creator entry arrives. In that case cname, cid
								// and teamname keep their earlier values.
								mfu.sendMsg(handler, 0);
							} else
								mfu.sendMsg(handler, 404);
						} else
							mfu.sendMsg(handler, 404);
					} catch (Exception e) {
						mfu.sendMsg(handler, 404);
						e.printStackTrace();
					}
				}
			}.start();
		} else
			Toast.makeText(con, "请检查您的网络连接", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		// Separate ifs, but a view matches at most one of these buttons.
		if (v.equals(btn_back)) {
			mfu.intentPage(EventList.class, null, act);
		}
		if (v.equals(btn_jl)) {
			alertJl(jl);
		}
		if (v.equals(btn_sp)) {
			Bundle b = new Bundle();
			b.putString("eventid", eventid);
			b.putString("name", eventname);
			b.putString("jl", jl);
			// Passes the event id, name and reward text on to EventHandle.
			mfu.intentPage(EventHandle.class, b, act);
		}
		if (v.equals(btn_js)) {
			reqDelEvent();
		}
	}

	private void initView() {
		setContentView(R.layout.act_event_item);
		Bundle b = getIntent().getExtras();
		// The extras must hold eventid, name and jl. getExtras() returns null if the intent was
		// started with no extras.
		eventid = b.getString("eventid");
		eventname = b.getString("name");
		jl = b.getString("jl");

		btn_back = (ImageView) findViewById(R.id.iv_back);
		mfi.addImg(btn_back, mfi.getScaleSize(101, 640, sw),
				mfi.getScaleSize(61, 1136, sh));
		btn_back.setImageDrawable(getResources().getDrawable(R.drawable.b_back));
		TextView tv_tit = (TextView) findViewById(R.id.tv_tit);
		tv_tit.setText("赛事");
		btn_jl = (ImageView) findViewById(R.id.iv_rbtn);
		mfi.addImg(btn_jl, mfi.getScaleSize(104, 640, sw),
				mfi.getScaleSize(61, 1136, sh));
		btn_jl.setImageDrawable(getResources().getDrawable(R.drawable.btn_jl));
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_id = (TextView) findViewById(R.id.tv_id);
		tv_name.setText(eventname);
		tv_id.setText("编号：" + eventid);
		tv_cname = (TextView) findViewById(R.id.tv_cname);
		tv_cid = (TextView) findViewById(R.id.tv_cid);
		layout_cyz = (LinearLayout) findViewById(R.id.layout_cyz);
		layout_btn = (RelativeLayout) findViewById(R.id.layout_btn);
		btn_js = (ImageView) findViewById(R.id.btn_left);
		mfi.addImg(btn_js, mfi.getScaleSize(228, 640, sw),
				mfi.getScaleSize(66, 1136, sh));
		btn_js.setImageDrawable(getResources()
				.getDrawable(R.drawable.btn_jiesan));
		btn_sp = (ImageView) findViewById(R.id.btn_right);
		mfi.addImg(btn_sp, mfi.getScaleSize(228, 640, sw),
				mfi.getScaleSize(66, 1136, sh));
		btn_sp.setImageDrawable(getResources().getDrawable(R.drawable.btn_sp));

		// The bottom strip gets the width left over after a 50 dp margin and the two scaled
		// 228-unit buttons, so the strip and buttons together fill the screen width.
		int sbot_w = sw - mfu.dip2px(con, 50.0F)
				- mfi.getScaleSize(228, 640, sw) * 2;
		ImageView s_bot = (ImageView) findViewById(R.id.iv_sbot);
		mfi.addImg(s_bot, sbot_w, mfi.getScaleSize(48, 1136, sh));
		btn_back.setOnClickListener(this);
		btn_js.setOnClickListener(this);
		btn_sp.setOnClickListener(this);
		btn_jl.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back always goes to EventList explicitly. Returning false reports the key as not
			// handled.
			mfu.intentPage(EventList.class, null, act);
			break;
		}
		return false;
	}
	
	@OnClick(R.id.tv_share_friend)
	private void shareFriend(View view){
		Bundle b = new Bundle();
		// Type "2", together with the event name and id, is what this screen sends to
		// ShareFriendsActivity.
		b.putString("type", "2");
		b.putString("eventname", eventname);
		b.putString("eventid", eventid);
		Intent intent = new Intent(this,ShareFriendsActivity.class);
		intent.putExtras(b);
		startActivity(intent);
	}
}
