/*
 * Lists help topics fetched from the RuleList.php API and opens HelpItem for the tapped one.
 * onCreate builds the views, then the handler, then starts the request, so the handler exists
 * before the worker thread posts to it. The worker fills the shared hList and sends a message
 * code. On the main thread the handler clears the wait indicator and then either attaches
 * MyAdapter over hList or shows a toast. Leaving by the back icon or back key either just finishes
 * or starts a menu chosen by screen height.
 */
package com.talvovia.ftx;

import android.content.Context;
import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvovia.ftx.ui.MainBigActivity;
import com.talvovia.ftx.utils.CommonTools;
import com.talvovia.ftx.utils.MinfoAppDownload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HelpList extends BaseAct implements View.OnClickListener {
	private ImageView btn_back;
	private ListView lv_help;
	/**
	 * Filled only on the request thread and read by MyAdapter after message 0 is handled; each map
	 * holds the keys rulename and intro.
	 */
	private ArrayList<Map<String, String>> hList = new ArrayList<Map<String, String>>();
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initHandler();
		reqHelpList();

	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Runs for every message code, so the wait indicator is removed on success and on
				// each failure.
				cleanWait();
				switch (msg.what) {
				case 0:
					lv_help.setAdapter(new MyAdapter(con));
					break;
				case 404:
					toToast("服务器繁忙，请稍后重试");
					break;
				// Comes from server errorcode 1, meaning there are no entries; it falls through to
				// the empty default.
				case 1:
					toToast("暂无帮助说明，敬请期待");
				default:
					break;
				}
			}
		};
	}

	/**
	 * Offline, it only shows a toast and starts neither a thread nor a wait indicator. Errorcode 0
	 * leads to parsing, 1 to message 1, and any other code, a null reply or any exception to 404.
	 */
	private void reqHelpList() {
		if (mfu.isOnLine(act)) {
			showWait();
			new Thread() {
				@Override
				public void run() {
					try {
						String postUrl = con.getResources().getString(
								R.string.api_baseurl)
								+ "RuleList.php";
						String postStr = mfu.getBasePostStr();
						String reqStr = mfu.getServerData(postUrl, postStr);
						if (reqStr != null) {
							JSONObject jsonObj = new JSONObject(reqStr);
							int errorcode = jsonObj.getInt("errorcode");
							if (errorcode == 1) {
								mfu.sendMsg(handler, 1);
							} else if (errorcode == 0) {
								String data = jsonObj.getString("data");
								JSONArray arr = new JSONArray(data);
								// Cleared before parsing so a repeated request does not append
								// duplicates; an empty data array leaves the list empty and still
								// sends message 0.
								hList.clear();
								for (int i = 0; i < arr.length(); i++) {
									HashMap<String, String> map = new HashMap<String, String>();
									JSONObject zu = (JSONObject) arr.get(i);
									String rulename = zu.getString("rulename");
									String intro = zu.getString("intro");
									map.put("rulename", rulename);
									map.put("intro", intro);
									hList.add(map);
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
		if (v.equals(btn_back)) {			
			// A non-null type extra means a plain return, so the screen only finishes. Otherwise
			// the target depends on getScreentHeight: for example, 2340 is above 2100 and opens
			// MainBigActivity, while 1920 opens MenuActivity. onKeyDown repeats this logic, so
			// both must change together.
			String type = getIntent().getStringExtra("type");
			if (type!=null) {
				finish();
			}else{
				int screenHeight = CommonTools.getScreentHeight(this);
				if (screenHeight>2100) {
					  Intent intent1 = new Intent(HelpList.this,MainBigActivity.class);
					  startActivity(intent1);
				}else{
					Intent intent = new Intent(HelpList.this,MenuActivity.class);
					startActivity(intent);
				}
				finish();
			}
			
		}
	}
	private void initView() {
		setContentView(R.layout.act_help_list);
		// Final because the download icon's click listener below passes it to MinfoAppDownload.
		final RelativeLayout layout_main=(RelativeLayout) findViewById(R.id.layout_main);
		btn_back = (ImageView) findViewById(R.id.iv_back);
		mfi.addImg(btn_back, mfi.getScaleSize(101, 640, sw), mfi.getScaleSize(
				61, 1136, sh));
		btn_back.setImageDrawable(getResources().getDrawable(R.drawable.b_back));
		((TextView) findViewById(R.id.tv_tit)).setText("帮助");
		lv_help = (ListView) findViewById(R.id.lv_help);
		ImageView iv_download=(ImageView) findViewById(R.id.iv_download);
		mfi.addImg(iv_download, mfi.getScaleSize(129, 640, sw),mfi.getScaleSize(40, 1136, sh));
		// The download icon is shown only when ArrList.isUpdate is set, and its click hands
		// ArrList.updateMap to MinfoAppDownload.
		if (ArrList.isUpdate) {
			iv_download.setVisibility(View.VISIBLE);
			iv_download.setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void onClick(View v) {
					HashMap<String, String> updateMap = ArrList.updateMap;
					//下载更新app
					MinfoAppDownload mad=new MinfoAppDownload(con, updateMap);
					mad.toDownloadApp(layout_main, act);
				}
			});
		}else {
			iv_download.setVisibility(View.GONE);
		}
		btn_back.setOnClickListener(this);
	}
	 /**
	  * Mirrors onClick for the back key, and returns false for every key.
	  */
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	        	String type = getIntent().getStringExtra("type");
				if (type!=null) {
					finish();
				}else{
					int screenHeight = CommonTools.getScreentHeight(this);
					if (screenHeight>2100) {
						  Intent intent1 = new Intent(HelpList.this,MainBigActivity.class);
						  startActivity(intent1);
					}else{
						Intent intent = new Intent(HelpList.this,MenuActivity.class);
						startActivity(intent);
					}
					finish();
				}
				
	        }
	        return false;
	    }
	class MyAdapter extends BaseAdapter {
		Context c;

		public MyAdapter(Context context) {
			c = context;
		}

		@Override
		public int getCount() {
			return hList.size();
		}

		@Override
		public Object getItem(int position) {
			return hList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Uses the view holder pattern: a new row is inflated and its three views are cached
			// in an ScHolder tag, while a recycled convertView reuses its tag, so findViewById
			// runs once per row view.
			ScHolder holder = null;
			if (convertView == null) {
				holder = new ScHolder();
				convertView = LayoutInflater.from(c).inflate(R.layout.item_helps,
						null);
				holder.iv_jt = (ImageView) convertView.findViewById(R.id.iv_jt);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.layout_body = (RelativeLayout) convertView
						.findViewById(R.id.layout_body);
				convertView.setTag(holder);
			} else {
				holder = (ScHolder) convertView.getTag();
			}
			final Map<String, String> map = hList.get(position);
			if (map != null) {
			
				holder.tv_name.setText(map.get("rulename"));
				mfi.addImg(holder.iv_jt, mfi.getScaleSize(13, 640,sw), mfi.getScaleSize(25, 1136,sh));
				// The listener is replaced on each bind so a recycled row opens the entry now at
				// this position; the intro value travels under the ruletext key that HelpItem
				// reads.
				holder.layout_body.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					Bundle b = new Bundle();
					b.putString("rulename", map.get("rulename"));
					b.putString("ruletext", map.get("intro"));
					mfu.intentPage(HelpItem.class, b, act);
					}
				});
			}
			return convertView;
		}
	}

	class ScHolder {
		public ImageView iv_jt;
		public TextView tv_name;
		public RelativeLayout layout_body;
	}
}
