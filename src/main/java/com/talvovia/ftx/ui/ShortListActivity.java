/*
 * Fetches the current user's player list from ShortList.php on a background thread and shows it in
 * a ListView whose rows open a player page. onCreate injects views, then initViews sizes the title
 * and wires the back button, then initData starts the request. The worker thread fills the shared
 * list and posts one of three codes (0, 100 or 404) to handler, which runs on the main thread.
 * Only code 0 attaches MyAdapter, so the list is read by the UI only after the worker has stopped
 * adding to it.
 */
package com.talvovia.ftx.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.talvovia.ftx.BaseAct;
import com.talvovia.ftx.PlayerItem;
import com.talvovia.ftx.R;
import com.talvovia.ftx.utils.CommonTools;
import com.talvovia.ftx.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 考察名单
 * 
 */
public class ShortListActivity extends BaseAct{
	
	@ViewInject(R.id.iv_back) 			private ImageView btn_back;
	@ViewInject(R.id.iv_title)			private ImageView iv_title;
	@ViewInject(R.id.lv_list)			private ListView lv_list; //球员列表
	
	private ArrayList<Map<String, String>> list = new ArrayList<Map<String,String>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_short_list);
		ViewUtils.inject(this);
		initViews();
		initData();
	}
	
	/**
	 * 初始化组件
	 */
	private void initViews() {
		// Title height is a fixed ratio of screen width, multiplied before dividing so integer
		// division loses little: a 1080-pixel-wide screen gives 1080*10/43 = 251.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonTools.getScreenWidth(ShortListActivity.this)*10/43);
		iv_title.setLayoutParams(params);
		
		//返回按钮
		mfi.addImg(btn_back, mfi.getScaleSize(101, 640, sw), mfi.getScaleSize(61, 1136, sh));
		btn_back.setImageDrawable(getResources().getDrawable(R.drawable.b_back));
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView tv_tit = (TextView) findViewById(R.id.tv_tit);
		tv_tit.setText("考察名单");
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		// When offline only a toast appears; no thread starts and no adapter is ever set.
		if(mfu.isOnLine(act)){
			// Each path below ends in a handler message whose case calls cleanWait, so the wait
			// indicator is dismissed on success, empty data and error alike.
			showWait();
			new Thread(){
				public void run() {
					try {
						String postUrl = con.getResources().getString(R.string.api_baseurl)+"ShortList.php";
						// The post body is the base string and the user id joined by "*".
						String postStr = mfu.getBasePostStr()+"*"+mfu.getUserid();
						String reqStr = mfu.getServerData(postUrl, postStr);
						Log.i("考察名单", reqStr);
						if(reqStr!=null){
							JSONObject jsonObj = new JSONObject(reqStr);
							// getInt throws if errorcode is missing, and the catch below turns
							// that into code 404.
							int errorcode = jsonObj.getInt("errorcode");
							if(errorcode==0){
								String data = jsonObj.getString("data");
								// A data string of 30 characters or fewer is treated as an empty
								// list and reported with code 100, the same as errorcode 100.
								if(data.length()>30){
									JSONArray playerArr = new JSONArray(data);
									// Every element must carry all eight keys; a missing key
									// throws, the catch sends 404, and any players already added
									// stay in list without an adapter being attached.
									for (int i = 0; i < playerArr.length(); i++) {
										Map<String, String> playerMap = new HashMap<String, String>();
										JSONObject playerObj = playerArr.getJSONObject(i);
										playerMap.put("playerid", playerObj.getString("playerid")); //球员id
										playerMap.put("name", playerObj.getString("name"));			//球员姓名
										playerMap.put("pos", playerObj.getString("pos"));			//球员位置
										playerMap.put("clubid", playerObj.getString("clubid"));		//所属球队id
										playerMap.put("clubname", playerObj.getString("clubname"));	//所属球队名称
										playerMap.put("val", playerObj.getString("val"));			//球员值
										playerMap.put("tpoint", playerObj.getString("tpoint"));		//球员总积分
										playerMap.put("status", playerObj.getString("status"));		//球员状态
										list.add(playerMap);
									}
									mfu.sendMsg(handler, 0);
								}else{
									mfu.sendMsg(handler, 100);
								}
							}else if(errorcode==100){
								//暂无数据
								mfu.sendMsg(handler, 100);
							}else{
								mfu.sendMsg(handler, 404);
							}
						}else{
							mfu.sendMsg(handler, 404);
						}
					} catch (Exception e) {
						// 数据异常
						mfu.sendMsg(handler, 404);
						e.printStackTrace();
					}
				};
			}.start();
		}else{
			toToast("请检查您的网络连接");
		}
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity, so
	 * handleMessage runs on the main thread and may touch views.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: //正常显示名单
				cleanWait();
				// The adapter keeps a reference to this same list rather than a copy.
				lv_list.setAdapter(new MyAdapter(ShortListActivity.this, list));
				break;
			case 100: //暂无数据
				cleanWait();
				ToastUtil.showToast(ShortListActivity.this, "暂无备选球员");
				break;
			case 404: //数据异常
				ToastUtil.showToast(ShortListActivity.this, "数据异常，请稍后再试");
				cleanWait();
				break;
			}
		};
	};
	
	/**
	 * 适配器
	 */
	class MyAdapter extends BaseAdapter {
		private ArrayList<Map<String, String>> list;
		private Context context;

		/**
		 * The list is stored by reference, so getCount and getView read the activity's list
		 * directly.
		 */
		public MyAdapter(Context context, ArrayList<Map<String, String>> list) {
			this.context = context;
			this.list = list;
		}
		
		@Override
		public int getCount() {
			// A null list is shown as zero rows instead of throwing.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and their child views cached in a ViewHolder stored as the
			// tag; recycled rows fetch the holder back instead of calling findViewById again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_players, null);
				holder.tv_pos = (TextView) convertView.findViewById(R.id.tv_pos);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_cname = (TextView) convertView.findViewById(R.id.tv_clubname);
				holder.tv_val = (TextView) convertView.findViewById(R.id.tv_val);
				holder.tv_point = (TextView) convertView.findViewById(R.id.tv_point);
				holder.iv_status = (ImageView) convertView.findViewById(R.id.iv_status);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// map is final so the click listener created below can capture this position's player.
			final Map<String, String> map = list.get(position);
			try {
				if(map!=null){
					String pname = map.get("name");		//球员姓名
					String cname = map.get("clubname");	//球队名称
					String status = map.get("status");	//球员状态
					// A value here that fails to parse throws, ends the try early, and skips the
					// remaining setters and the click listener for this bind.
					Float val = Float.valueOf(map.get("val"));		//球员值
					int point = Integer.valueOf(map.get("tpoint")); //球员总积分
					int pos = Integer.valueOf(map.get("pos"));	//球员所在位置
					
					// Status "1" to "4" each pick an icon; any other value hides it.
					if(status.equals("1")){
						// Visibility is set again on each bind because a recycled row may still be
						// GONE from an earlier player.
						holder.iv_status.setVisibility(View.VISIBLE);
						// The icon gets the same dip2px(con, 15) value for both dimensions.
						mfi.addImg(holder.iv_status, mfu.dip2px(con, 15), mfu.dip2px(con, 15));
						holder.iv_status.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_red));
					}else if(status.equals("2")){
						holder.iv_status.setVisibility(View.VISIBLE);
						mfi.addImg(holder.iv_status, mfu.dip2px(con, 15), mfu.dip2px(con, 15));
						holder.iv_status.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_shangting));
					}else if(status.equals("3")){
						holder.iv_status.setVisibility(View.VISIBLE);
						mfi.addImg(holder.iv_status, mfu.dip2px(con, 15), mfu.dip2px(con, 15));
						holder.iv_status.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_tufa));
					}else if(status.equals("4")){
						holder.iv_status.setVisibility(View.VISIBLE);
						mfi.addImg(holder.iv_status, mfu.dip2px(con, 15), mfu.dip2px(con, 15));
						holder.iv_status.setImageDrawable(con.getResources().getDrawable(R.drawable.player_status_yisi));
					}else{
						holder.iv_status.setVisibility(View.GONE);
					}
					
					holder.tv_name.setText(pname);
					holder.tv_cname.setText(cname);
					holder.tv_val.setText(val+"");
					holder.tv_point.setText(point+"");
					
					// Positions 1, 2 and 3 get their own label and color; every other number,
					// including 0, falls to the goalkeeper label.
					if(pos==1){
						holder.tv_pos.setText("前锋");
						holder.tv_pos.setBackgroundColor(con.getResources().getColor(R.color.pos_qf));
					}else if(pos==2){
						holder.tv_pos.setText("前卫");
						holder.tv_pos.setBackgroundColor(con.getResources().getColor(R.color.pos_qw));
					}else if(pos==3){
						holder.tv_pos.setText("后卫");
						holder.tv_pos.setBackgroundColor(con.getResources().getColor(R.color.pos_hw));
					}else{
						holder.tv_pos.setText("门将");
						holder.tv_pos.setBackgroundColor(con.getResources().getColor(R.color.pos_mj));
					}
				}
				
				//列表点击跳转事件
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Opens PlayerItem with "from" set to "shortlist" and the playerid of the
						// map captured for this bind, so a recycled row opens the player it
						// currently shows.
						Bundle b = new Bundle();
						b.putString("from", "shortlist");
						b.putString("playerid", map.get("playerid"));
						mfu.intentPage(PlayerItem.class, b, act);
					}
				});
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		/**
		 * Caches the six child views of one inflated row so getView can rebind them without
		 * lookups.
		 */
		class ViewHolder {
			// 球员位置
			public TextView tv_pos;
			// 球员姓名
			public TextView tv_name;
			// 俱乐部名称
			public TextView tv_cname;
			// 球员值
			public TextView tv_val;
			// 球员总积分
			public TextView tv_point;
			// 球员状态
			public ImageView iv_status;
		}
	}

}
