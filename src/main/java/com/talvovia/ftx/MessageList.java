/*
 * Lists the user's messages: onCreate builds the header, creates the handler and starts a worker
 * thread that posts the user id to MessageList.php. On error code 0 the thread rebuilds mList from
 * the reply's data array and posts code 0. The handler then attaches a new MyAdapter that renders
 * one row per map. Tapping a row opens MessageItem with that row's newname and id in a bundle, and
 * the back button finishes the activity.
 */
package com.talvovia.ftx;

import android.content.Context;
import android.graphics.Color;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvovia.ftx.utils.CommonTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息列表
 */
public class MessageList extends BaseAct implements View.OnClickListener {

	private ImageView btn_back;
	/**
	 * Each map holds the keys newname, id, status and time, all put by the parsing loop; the
	 * adapter reads the same list by position.
	 */
	private ArrayList<Map<String, String>> mList=new ArrayList<Map<String,String>>();
	private ListView lv_message;
	private Handler handler; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
		// Created before the request so the worker thread has a handler to post to.
		initHandler();
		reqMessageList();
	}
	private void initHandler() {
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Each result code dismisses the wait indicator first.
				cleanWait();
				switch (msg.what) {
				case 0:
					// A fresh adapter is set on every successful load, so the list view shows the
					// current contents of mList.
					lv_message.setAdapter(new MyAdapter(con));
					break;
				case 1:
					toToast("暂无消息");
					break;
				case 3:
					toToast("暂无规则说明,敬请期待");
					break;
				case 101:
					toToast("暂无规则说明,敬请期待");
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
	//请求我的消息
	void reqMessageList(){
		if(mfu.isOnLine(act)){
			showWait();
			new Thread(){
				public void run() {
					try {
						String postUrl=con.getResources().getString(R.string.api_baseurl)+"MessageList.php";
						// The user id is appended with "*" after the base post string; unlike the
						// detail request, no message id is sent.
						String postStr=mfu.getBasePostStr()+"*"+mfu.getUserid();
						String reqStr=mfu.getServerData(postUrl,postStr);
						Log.i("消息", reqStr);
						System.out.println("reqStr:========="+reqStr);
						if(reqStr!=null){
							JSONObject jsonObj=new JSONObject(reqStr);
							int  errorcode=jsonObj.getInt("errorcode");
							System.out.println("errorcode返回值:"+errorcode);
							if(errorcode==3){
								mfu.sendMsg(handler, 3);
								System.out.println("errorcode===="+errorcode);
							}else if(errorcode==0){
								System.out.println("errorcode===？"+errorcode);
								String data=jsonObj.getString("data");
								JSONArray arr=new JSONArray(data);
								// Cleared before refilling so that a repeated request does not
								// append duplicates.
								mList.clear();
								// Each element must carry newname, id, status and intime; a
								// missing key throws, and the catch posts 404 instead of code 0.
								for (int i = 0; i < arr.length(); i++) {
									HashMap<String, String> map=new HashMap<String,String>();
										JSONObject item=(JSONObject) arr.get(i);
										String newname=item.getString("newname");
										map.put("newname", newname);
										map.put("id", item.getString("id"));
										map.put("status", item.getString("status"));
										// The server's intime is stored under the key time, which
										// the adapter reads.
										map.put("time", item.getString("intime"));
										
										mList.add(map);
									}
								mfu.sendMsg(handler, 0);
							} else{
								mfu.sendMsg(handler, 404);
							}
						}
					} catch (Exception e) {
						mfu.sendMsg(handler, 404);
						e.printStackTrace();
					}
				};
			}.start();
		}else {
			Toast.makeText(con, "请检查您的网络连接", Toast.LENGTH_SHORT).show();
		}
	}


	@Override
	public void onClick(View v) {
		if (v.equals(btn_back)) {
			finish();
		}
	}
	private void initView() {
		setContentView(R.layout.act_message_list);
		RelativeLayout layout=(RelativeLayout) findViewById(R.id.layout_message_main);//顶部图片布局

		//标题栏左侧按钮
		btn_back=(ImageView) findViewById(R.id.iv_back);
		mfi.addImg(btn_back, mfi.getScaleSize(101, 640, sw), mfi.getScaleSize(61, 1136, sh));
		btn_back.setImageDrawable(getResources().getDrawable(R.drawable.b_back));
		TextView tv_tit=(TextView) findViewById(R.id.tv_tit);//头部标题
		tv_tit.setText("消息");

		lv_message=(ListView) findViewById(R.id.lv_message);

		btn_back.setOnClickListener(this);
	}
	class ScHolder{
		public ImageView iv_jr; 
	    public LinearLayout layout_message_body;
	    public ImageView iv_newmessage;
		public TextView tv_message_name,tv_message_text,tv_message_time;
	}
	class MyAdapter extends BaseAdapter{
		Context context;

		public MyAdapter(Context context) {
			this.context=context;
		}
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ScHolder holder;
			// Views are inflated and cached in a ScHolder only for a new row; a recycled row
			// reuses the holder stored in its tag.
			if(convertView==null){
				holder=new ScHolder();
				convertView= LayoutInflater.from(context).inflate(R.layout.item_message, null);
				holder.iv_jr=(ImageView) convertView.findViewById(R.id.iv_jr);//消息前面图标
				holder.tv_message_name=(TextView) convertView.findViewById(R.id.tv_message_name);//消息名称
				holder.tv_message_text=(TextView) convertView.findViewById(R.id.tv_message_text);//消息内容
				holder.layout_message_body=(LinearLayout) convertView.findViewById(R.id.layout_message_body);//点击消息
				holder.iv_newmessage=(ImageView)convertView.findViewById(R.id.iv_newmessage);
				holder.tv_message_time=(TextView)convertView.findViewById(R.id.tv_message_time);

				convertView.setTag(holder);
			}else{
				holder=(ScHolder) convertView.getTag();
			}

			final Map<String, String> map=mList.get(position);
			if(map!=null){
				holder.tv_message_name.setText(map.get("newname"));
				mfi.addImg(holder.iv_jr,mfi.getScaleSize(13, 640, sw), mfi.getScaleSize(25, 1136, sh));//给消息图片赋值
				// 已读消息隐藏新消息标记并置灰
				if(map.get("status").equals("0")){
					holder.iv_newmessage.setVisibility(View.INVISIBLE);
					holder.tv_message_name.setTextColor(Color.GRAY);					
					holder.tv_message_time.setTextColor(Color.GRAY);					

				}else{
					holder.iv_newmessage.setVisibility(View.VISIBLE);
					holder.tv_message_name.setTextColor(Color.BLACK);
					holder.tv_message_time.setTextColor(Color.WHITE);					
				}
				// Appending three zeros multiplies the integer string by 1000, so an intime of
				// 1500000000 reaches CommonTools.getTime as 1500000000000.
				String time=CommonTools.getTime(map.get("time")+"000");
				holder.tv_message_time.setText(time);
				// The listener captures this row's map, so a recycled view gets a new listener
				// pointing at its current message.
				holder.layout_message_body.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						System.out.println(map.get("id"));
						Bundle b=new Bundle();
						b.putString("newname", map.get("newname"));
						b.putString("id", map.get("id"));
						mfu.intentPage(MessageItem.class, b, act);
					}
				});
			}

			return convertView;
		}

	}


}
