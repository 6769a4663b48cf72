/*
 * Shows the signed-in user's consumption record as a list. onCreate builds the views and the
 * handler before reqOrderList starts the background request, because the worker thread reports
 * back through that handler. The worker fills the shared orderList from the server's JSON and then
 * sends message 0, whose handling attaches MyAdapter; the adapter reads orderList to draw one text
 * line per order. Server errors, a null reply and parse failures all end as message 404, and every
 * message first clears the wait indicator.
 */
package com.talvovia.ftx;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReConsum extends BaseAct implements View.OnClickListener {
	private RelativeLayout rl_name, rl_dhm, rl_teamlogo, rl_money, rl_tel, rl_psw;
	private TextView tv_name, tv_money, tv_cdkey, tv_email, tv_bank, tv_tel, tv_xfjl;
	private Handler handler;
	private ImageView btn_back;
	private ListView lv_reconsum;

	/**
	 * Filled by the worker thread and read by MyAdapter; each entry holds the keys Changemoney,
	 * Type and Intime as strings.
	 */
	private ArrayList<Map<String, String>> orderList = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initHandler();
		reqOrderList();
	}

	private void initView() {
		setContentView(R.layout.act_reconsum_list);
		btn_back = (ImageView) findViewById(R.id.iv_back);
		mfi.addImg(btn_back, mfi.getScaleSize(101, 640, sw), mfi.getScaleSize(61, 1136, sh));
		btn_back.setImageDrawable(getResources().getDrawable(R.drawable.b_back));
		TextView tv_tit = (TextView) findViewById(R.id.tv_tit);
		tv_tit.setText("消费记录");

		lv_reconsum = (ListView) findViewById(R.id.lv_reconsum);

		btn_back.setOnClickListener(this);
	}

	private void initHandler() {
		// Created on the main thread in onCreate, so handleMessage runs there and may touch views
		// even though the messages come from the worker thread.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				cleanWait();
				switch (msg.what) {
				case 0:
					// A new adapter is set on each success, so the list shows the freshly filled
					// orderList.
					lv_reconsum.setAdapter(new MyAdapter(con));
					break;
				case 100:
					toToast("暂无记录");
					break;
				case 404:
					Toast.makeText(con, "服务器繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
	}

	private void reqOrderList() {
		// An offline device gets only a toast; showWait is not called, so there is nothing for
		// cleanWait to clear.
		if (mfu.isOnLine(act)) {
			showWait();
			new Thread() {
				@Override
				public void run() {
					try {
						String postUrl = con.getResources().getString(R.string.api_baseurl) + "OrderList.php";
						System.out.println("postUrl========" + postUrl);
						// The request body is the base post string followed by the user id,
						// separated by "*".
						String postStr = mfu.getBasePostStr() + "*" + mfu.getUserid();
						System.out.println("postStr========" + postStr);
						String reqStr = mfu.getServerData(postUrl, postStr);
						System.out.println("消费记录===========" + reqStr);
						if (reqStr != null) {
							JSONObject jsonObj = new JSONObject(reqStr);
							int errorcode = jsonObj.getInt("errorcode");
							if (errorcode == 100) {
								mfu.sendMsg(handler, 100);
							} else if (errorcode == 0) {
								// The data field arrives as a string and is parsed twice: first
								// into an object, then its order_list string into an array.
								String data = jsonObj.getString("data");
								String record_list = new JSONObject(data).getString("order_list");

								System.out.println("record_list===========:" + record_list);

								// Cleared before refilling, so a repeated request does not
								// duplicate rows.
								orderList.clear();
								JSONArray arr = new JSONArray(record_list);
								System.out.println("arr===================" + arr);
								for (int i = 0; i < arr.length(); i++) {
									HashMap<String, String> map = new HashMap<String, String>();
									JSONObject order = (JSONObject) arr.get(i);
									// The server keys are lowercase; they are stored under
									// capitalised keys, and getView reads them back by those.
									map.put("Changemoney", order.getString("changemoney"));
									map.put("Type", order.getString("type"));
									map.put("Intime", order.getString("intime"));
									orderList.add(map);
								}
								mfu.sendMsg(handler, 0);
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
			}.start();
		} else {
			Toast.makeText(con, "请检查您的网络连接", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	class RcHolder {
		public TextView tv_xfjl;
	}

	class MyAdapter extends BaseAdapter {

		Context ctx;

		public MyAdapter(Context context) {
			ctx = context;
		}

		@Override
		public int getCount() {
			return orderList.size();
		}

		@Override
		public Object getItem(int position) {
			return orderList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RcHolder holder;
			// A row is inflated only when the list has none to recycle, and its TextView is cached
			// in an RcHolder tag so later calls skip findViewById.
			if (convertView == null) {
				holder = new RcHolder();
				convertView = LayoutInflater.from(ctx).inflate(R.layout.item_reconsum, null);
				holder.tv_xfjl = (TextView) convertView.findViewById(R.id.tv_xfjl);

				convertView.setTag(holder);
			} else {
				holder = (RcHolder) convertView.getTag();
			}

			Map<String, String> map = orderList.get(position);
			if (map != null) {
				String changemoney = map.get("Changemoney");
				// Type is parsed as an int to pick the label, and Intime as a long that Date
				// treats as milliseconds since the epoch.
				int type = Integer.parseInt(map.get("Type"));
				long intime = Long.parseLong(map.get("Intime"));
				System.out.println("日期===================================" + intime);
				Date date2 = new Date(Long.parseLong(map.get("Intime")));
				// The pattern ends in a space and each case appends "日", so for type 3 with
				// changemoney "50" the row reads the date, then "日  转会花费  50k"; a type other than
				// 1 to 5 sets no text.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd ");
				String dateStr = sdf.format(date2);

				switch (type) {
				case 1:
					holder.tv_xfjl.setText(dateStr + "日  " + "奖励(收入)  " + changemoney + "k");
					break;
				case 2:
					holder.tv_xfjl.setText(dateStr + "日  " + "充值  " + changemoney + "k");
					break;
				case 3:
					holder.tv_xfjl.setText(dateStr + "日  " + "转会花费  " + changemoney + "k");
					break;
				case 4:
					holder.tv_xfjl.setText(dateStr + "日  " + "门票花费  " + changemoney + "k");
					break;
				case 5:
					holder.tv_xfjl.setText(dateStr + "日  " + "兑换  " + changemoney + "k");
					break;
				}
			}

			return convertView;
		}

	}
}
