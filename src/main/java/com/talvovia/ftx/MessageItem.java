/*
 * Shows one message in detail: onCreate takes the message id and title from the launching intent,
 * builds the header, creates the handler, then starts a worker thread that posts the id to
 * MessageShow.php. The thread parses the reply, stores the body text and card key in fields, and
 * posts a result code to the handler. On the main thread the handler dismisses the wait indicator
 * and either fills the view or shows a toast. Both the on-screen back button and the hardware back
 * key go to MessageList.
 */
package com.talvovia.ftx;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ta.utdid2.android.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageItem extends BaseAct implements View.OnClickListener {
	/**
	 * Static, so it holds the id of the most recently opened message; onCreate sets it before
	 * reqMessageShow reads it on the worker thread.
	 */
	public static String messageId="";
	private ImageView btn_back;
	/**
	 * Set from the reply's newinfo on the worker thread before code 0 is posted, so
	 * showMessageInfo reads it after it is set.
	 */
	private String messageInfo;
	private Handler handler;
	private String cardkey; 
	private TextView tv_message_name,tv_message_text;
	private ListView lv_message_item;
	private String id;
	class ScHolder{
		public ImageView iv_jr;
		public LinearLayout layout_messageshow_body;
		public TextView tv_message_name,tv_message_text;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		messageId=getIntent().getExtras().getString("id");
		
		initView();
		// The handler must exist before reqMessageShow runs, since the worker thread posts its
		// results to it.
		initHandler();
		reqMessageShow();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(btn_back)) {
			mfu.intentPage(MessageList.class, null, act);
		}
	}

	private void initView() {
		setContentView(R.layout.act_message_item);
		LinearLayout layout=(LinearLayout) findViewById(R.id.layout_messageshow_body);//顶部图片布局

		//标题栏左侧按钮
		btn_back=(ImageView) findViewById(R.id.iv_back);
		mfi.addImg(btn_back, mfi.getScaleSize(101, 640, sw), mfi.getScaleSize(61, 1136, sh));
		btn_back.setImageDrawable(getResources().getDrawable(R.drawable.b_back));
		TextView tv_tit=(TextView) findViewById(R.id.tv_tit);//头部标题
		tv_tit.setText("消息");

		tv_message_name=(TextView) findViewById(R.id.tv_message_name);
		tv_message_text=(TextView) findViewById(R.id.tv_message_text);

		//获取传进来的字符串
		Bundle b=getIntent().getExtras();
		String name=b.getString("newname");
		String text=b.getString("newinfo");
		System.out.println("name========"+name);
		System.out.println("text========"+text);

		// Only the title comes from the intent; the body text is set later from the server reply.
		tv_message_name.setText(name);

		btn_back.setOnClickListener(this);
	}

	private void initHandler() {
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Every code first dismisses the wait indicator that reqMessageShow showed before
				// starting the thread.
				cleanWait();
				switch (msg.what) {
				case 0:
					showMessageInfo();
					break;
				case 1:
					toToast("暂无通知，敬请期待");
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

	private void showMessageInfo(){


		if(!StringUtils.isEmpty(messageInfo)){
			tv_message_text.setText(messageInfo);
			// A card key of "1" leaves the key view untouched; any other value is shown, and
			// tapping it opens Cdkey with that key as the cdKey extra.
			if(!"1".equals(cardkey)){
			    TextView tv_message_cdkey=(TextView) findViewById(R.id.tv_message_cdkey);
			    tv_message_cdkey.setText(cardkey);
			    tv_message_cdkey.setOnClickListener(new  View.OnClickListener() {
					public void onClick(View v) {
						Intent intent=new Intent(MessageItem.this,Cdkey.class);
						intent.putExtra("cdKey", cardkey);
						startActivity(intent);
					}
				});
			
			}
		}else{
			toToast("内容为空！");
		}

	}
	private void reqMessageShow() {
		if(mfu.isOnLine(act)){
			showWait();
			new Thread(){
				public void run() {
					try {
						String postUrl=con.getResources().getString(R.string.api_baseurl)+"MessageShow.php";
				    	// Fields are joined with "*": a base string b, user 7 and message 12 give
				    	// b*7*12.
				    	String postStr=mfu.getBasePostStr()+"*"+mfu.getUserid()+"*"+messageId;
				    	System.out.println("postUrl:=========="+postUrl);
				    	System.out.println("postStr:---------"+postStr);
				    	String reqStr=mfu.getServerData(postUrl,postStr);
				    	System.out.println("reqStr:========="+reqStr);
				    	System.out.println("reqStr:"+reqStr==null);
				    	if(reqStr!=null){
				    		JSONObject jsonObj=new JSONObject(reqStr);
				    		int  errorcode=jsonObj.getInt("errorcode");
				    		System.out.println("errorcode返回值:"+errorcode);
				    		// Error code 3 maps to handler code 3, and 0 maps to code 0 after
				    		// parsing; any other code, a null reply or any exception maps to 404.
				    		if(errorcode==3){
				    			mfu.sendMsg(handler, 3);
				    			System.out.println("errorcode===="+errorcode);
				    		}else if(errorcode==0){
				    			String data=jsonObj.getString("data");
				    			Log.i("消息详情", data);
				    			JSONArray arr=new JSONArray(data);
				    			System.out.println("===到这里了====="+arr);
				    			// Only the first array element is read; an empty array throws, and
				    			// the catch turns that into code 404.
				    			JSONObject item=(JSONObject) arr.get(0);
				    			item.getString("newname");
				    			messageInfo=item.getString("newinfo");
				    			cardkey = item.getString("cardkey");
				    			System.out.println("！！！！到内容显示！！！！！=="+messageInfo);
				    			mfu.sendMsg(handler, 0);
				    		} else{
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
		}else {
			Toast.makeText(con, "请检查您的网络连接", Toast.LENGTH_SHORT).show();
		}
	}

	//手机返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			mfu.intentPage(MessageList.class, null, act);
		}
		return false;
	}


}
