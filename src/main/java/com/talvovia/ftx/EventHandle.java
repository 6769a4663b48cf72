/*
 * Shows the join requests for one event and lets the user approve or reject the pending ones.
 * onCreate reads the event id from the launching intent. reqEventReq then fetches the list on a
 * worker thread and posts the result to the static handler, which installs a new adapter on the
 * main thread. A button in a pending row calls reqHandle, which sends the decision; on success the
 * handler asks for the list again without a second wait dialog. Back, by button or key, opens
 * EventItem with the same three extras this screen received.
 */
package com.talvovia.ftx;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventHandle extends BaseAct implements View.OnClickListener{
	private ImageView btn_back;
	private ListView lv_handle;
	/**
	 * Read by MyAdapter for every row and only replaced, on the main thread, when message 0
	 * arrives, so the adapter never sees a half-built list.
	 */
	private ArrayList<Map<String, String>> reqList = new ArrayList<Map<String,String>>();
	private String jl = "";
	/**
	 * Defaults to "0", but initView overwrites it from the intent before any request is built.
	 */
	private String eventid = "0";
	private String eventname = "";
	/**
	 * Static so the worker threads started by reqHandle and reqEventReq can post to it;
	 * initHandler must run before either of them.
	 */
	public static Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: initView sets eventid and lv_handle, and initHandler creates the handler,
		// before reqEventReq starts a thread that uses both.
		initView();
		initHandler();
		reqEventReq(true);
	}
	
	private void initHandler(){
		handler = new Handler(){
			public void handleMessage(Message msg) {
				// Each case clears the wait dialog except 5, which leaves it showing while the
				// list is fetched again; that fetch's own result message then clears it.
				switch (msg.what) {
				case 0: // 获取申请列表完成
					cleanWait();
					// msg.obj is the list built by reqEventReq; a fresh adapter is set rather than
					// notifying the old one.
					reqList = (ArrayList<Map<String, String>>) msg.obj;
					lv_handle.setAdapter(new MyAdapter(con));
					break;
				case 1: // 列表为空
					cleanWait();
					Toast.makeText(con, "暂无申请", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					cleanWait();
					Toast.makeText(con, "您的帐号已被封停", Toast.LENGTH_SHORT).show();
					break;
				case 3: //该赛事已封停
					cleanWait();
					Toast.makeText(con, "该赛事已被封停", Toast.LENGTH_SHORT).show();
					break;
				case 4: //赛事参与人数已达上限，不能同意申请
					cleanWait();
					Toast.makeText(con, "赛事参与人数已达上限", Toast.LENGTH_SHORT).show();
					break;
				case 404: // 连接服务器失败
					cleanWait();
					toToast("服务器繁忙，请稍后重试");
					break;
				case 5: //审批完成后重新获取列表
					reqEventReq(false);
					break;
				}
			};
		};
	}
	
	private void reqHandle(final String requserid, final int handleTag) {
		if (mfu.isOnLine(act)) {
			showWait();
			new Thread() {
				public void run() {
					try {
						String postUrl = con.getResources().getString(R.string.api_baseurl) + "EventHandle.php";
						// Fields are joined with "*": base string, user id, a literal 1,
						// requester, event id and decision tag. For example, user 42 rejecting
						// requester 7 in event 3 with tag 2 gives base*42*1*7*3*2. handleTag is 1
						// from the iv_js button and 2 from iv_jj.
						String postStr = mfu.getBasePostStr() + "*" + mfu.getUserid() + "*" + 1 + "*" + requserid + "*" + eventid + "*" + handleTag;
						String reqStr = mfu.getServerData(postUrl, postStr);
						if (reqStr != null) {
							JSONObject jsonObj = new JSONObject(reqStr);
							// Server codes map to handler messages: 7 to 2, 14 to 3, 15 to 4, 0 to
							// 5, and any other code to 404; a null reply or any exception, such as
							// a missing errorcode key, also gives 404.
							int errorcode = jsonObj.getInt("errorcode");
							if (errorcode == 7) {  // 被封停的用户
								mfu.sendMsg(handler, 2);
							}else if(errorcode == 14){ //该赛事已封停
								mfu.sendMsg(handler, 3);
							}else if(errorcode == 15){ //赛事参与人数已达上限，不能同意申请
								mfu.sendMsg(handler, 4);
							}else if (errorcode == 0) { // 请求数据一切正常
								mfu.sendMsg(handler, 5);
							}else{
								mfu.sendMsg(handler, 404);
							}
						} else {
							mfu.sendMsg(handler, 404);
						}
					} catch (Exception e) {
						mfu.sendMsg(handler, 404);
						e.printStackTrace();
					}
				};
			}.start();
		} else {
			// When offline no thread is started and no wait dialog is shown.
			Toast.makeText(con, "请检查您的网络连接", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	private void reqEventReq(final boolean needAlert) {
		if (mfu.isOnLine(act)) {
			// needAlert is false only for the refresh after a decision, where reqHandle has
			// already shown the wait dialog.
			if(needAlert==true){
				showWait();
			}
			new Thread() {
				public void run() {
					try {
						String postUrl = con.getResources().getString(R.string.api_baseurl) + "EventItemList.php";
						String postStr = mfu.getBasePostStr() + "*" + mfu.getUserid() + "*" + eventid;
						String reqStr = mfu.getServerData(postUrl, postStr);
						if (reqStr != null) {
							JSONObject jsonObj = new JSONObject(reqStr);
							int errorcode = jsonObj.getInt("errorcode");
							if (errorcode == 7) { // 被封停的用户
								mfu.sendMsg(handler, 2);
							}
							else if(errorcode == 11 || errorcode == 12) { //申请列表为空
								mfu.sendMsg(handler, 1);
							} else if (errorcode == 0) { // 请求数据一切正常
								// The list is rebuilt in a copy on this worker thread, and
								// message 0 puts it in place with a new adapter on the main
								// thread.
								ArrayList<Map<String, String>> got = new ArrayList<Map<String,String>>();
								String data = jsonObj.getString("data");
								JSONArray arr = new JSONArray(data);
								Map<String, String> map;
								for(int j=0;j<arr.length();j++){
									map = new HashMap<String, String>();
									JSONObject reqObj = arr.getJSONObject(j);
									map.put("requser", reqObj.getString("requser"));
									map.put("reason", reqObj.getString("reason"));
									map.put("reqtime", reqObj.getString("reqtime"));
									map.put("reqstatus", reqObj.getString("reqstatus")); //申请状态
									map.put("reqname", reqObj.getString("requsername"));
									got.add(map);
									// Only the first element's reqintime is read. The value stored
									// under userid + "maxreq" in "SpFTX" only grows: with 100
									// stored, 150 is written, while 90 leaves it at 100; a missing
									// key counts as 0.
									if(j==0){
										//申请赛事请求最大时间
										int req_max_intime = reqObj.getInt("reqintime");
										SharedPreferences sp = getSharedPreferences("SpFTX", Context.MODE_PRIVATE);
										String var_name = mfu.getUserid() + "maxreq";
										int user_max_reqtime = sp.getInt(var_name, 0);
										if(user_max_reqtime<req_max_intime){
											SharedPreferences.Editor spe = sp.edit();
											spe.putInt(var_name,req_max_intime);
											spe.commit();
										}
									}
								}
								handler.obtainMessage(0, got).sendToTarget();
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
				};
			}.start();
		} else {
			Toast.makeText(con, "请检查您的网络连接", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Binds each reqList entry to one item_event_handle row, using the position as the item id.
	 */
	class MyAdapter extends BaseAdapter {
		Context context;

		public MyAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			return reqList.size();
		}

		public Object getItem(int position) {
			return reqList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ReqHolder holder;
			// Views are recycled, so each branch below sets the visibility of all three status
			// views; otherwise a row would keep the previous binding's state.
			if (convertView == null) {
				holder = new ReqHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_event_handle,
						null);
				holder.iv_jj = (ImageView) convertView.findViewById(R.id.iv_jj);
				holder.iv_js = (ImageView) convertView.findViewById(R.id.iv_js);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
				holder.tv_reason = (TextView) convertView.findViewById(R.id.tv_reason);
				holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
				convertView.setTag(holder);
			} else {
				holder = (ReqHolder) convertView.getTag();
			}
			final Map<String, String> map = reqList.get(position);
			if (map != null) {
				holder.tv_name.setText(map.get("reqname"));
				holder.tv_id.setText(map.get("requser"));
				holder.tv_reason.setText(map.get("reason"));
				// Status "1" shows both buttons; "2" shows the agreed label, and any other value,
				// including a missing key, shows the rejected label.
				if("1".equals(map.get("reqstatus"))){ //申请等待审批
					holder.tv_status.setVisibility(View.GONE); 
					holder.iv_jj.setVisibility(View.VISIBLE);
					holder.iv_js.setVisibility(View.VISIBLE);
					//加载图片
					mfi.addImg(holder.iv_jj, mfi.getScaleSize(228, 640, sw),
							mfi.getScaleSize(66, 1136, sh));
					holder.iv_jj
							.setImageDrawable(con.getResources().getDrawable(R.drawable.btn_jj));
					//加载图片
					mfi.addImg(holder.iv_js, mfi.getScaleSize(228, 640, sw),
							mfi.getScaleSize(66, 1136, sh));
					holder.iv_js
							.setImageDrawable(con.getResources().getDrawable(R.drawable.btn_js));
					//赋于事件
					holder.iv_js.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							reqHandle(map.get("requser"), 1);
						}
					});
					holder.iv_jj.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							reqHandle(map.get("requser"), 2);
						}
					});
				}else{ //同意或拒绝的状态
					// A reused pending row's buttons are hidden, so they cannot act on this request.
					holder.iv_jj.setVisibility(View.GONE);
					holder.iv_js.setVisibility(View.GONE);
					if("2".equals(map.get("reqstatus"))){ //已同意
						holder.tv_status.setVisibility(View.VISIBLE);
						holder.tv_status.setText("已同意");
						holder.tv_status.setTextColor(con.getResources().getColor(R.color.pos_mj));
					}else{ //已拒绝
						holder.tv_status.setVisibility(View.VISIBLE);
						holder.tv_status.setText("已拒绝");
						holder.tv_status.setTextColor(con.getResources().getColor(R.color.pos_qf));
					}
					
				}
			}
			return convertView;
		}

	}

	class ReqHolder {
		public TextView tv_name;
		public TextView tv_id;
		public TextView tv_reason;
		public TextView tv_status;
		public ImageView iv_jj;
		public ImageView iv_js;
	}
	
	public void onClick(View v) {
		// Goes to EventItem with the eventid, name and jl that initView read from the intent.
		if(v.equals(btn_back)){
			Bundle bundle = new Bundle();
			bundle.putString("eventid", eventid);
			bundle.putString("name", eventname);
			bundle.putString("jl", jl);
			mfu.intentPage(EventItem.class, bundle, act);
		}
	}


	private void initView() {
		/*
		 * 设定界面
		 */
		setContentView(R.layout.act_event_handle);
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		eventid = bundle.getString("eventid");
		eventname = bundle.getString("name");
		jl = bundle.getString("jl");
		/*
		 * 执行缩放
		 */
		btn_back = (ImageView) findViewById(R.id.iv_back); //返回按钮
		mfi.addImg(btn_back, mfi.getScaleSize(101, 640, sw),
				mfi.getScaleSize(61, 1136, sh));
		btn_back
				.setImageDrawable(getResources().getDrawable(R.drawable.b_back));
		// 标题
		TextView tv_tit = (TextView) findViewById(R.id.tv_tit);
		tv_tit.setText("赛事审批");
		// 列表
		lv_handle = (ListView) findViewById(R.id.lv_handle);
		//绑定返回事件
		btn_back.setOnClickListener(this);
	}
	
	/**
	 * The back key leads to the same EventItem page as btn_back, with the same extras.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Bundle bundle = new Bundle();
			bundle.putString("eventid", eventid);
			bundle.putString("name", eventname);
			bundle.putString("jl", jl);
			mfu.intentPage(EventItem.class, bundle, act);
		}
		return false;
	}

}
