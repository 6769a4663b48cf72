/*
 * Shows a full-screen ad image as a timed step before the main menu. onCreate starts a worker
 * thread that downloads the fixed picURL image into the shared bitmap field and asks the
 * main-thread handler to show it in the iv_gg view. The same thread then uses a two-second
 * animation on that view as a timer whose end opens MenuActivity. reqAdvertisement separately
 * posts the user id to the UserTeam.php API, copies the ad fields from its reply into this
 * activity's fields, and reports the outcome to the same handler by message code.
 */
package com.talvovia.ftx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.talvovia.ftx.utils.MinfoImg;
import com.talvovia.ftx.utils.MinfoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class Guanggao extends BaseAct{
	private Context con;
	private Activity act;
	private MinfoUtils mfu;
	private MinfoImg mfi;
	/**
	 * Written by the download thread and read by the handler on the main thread; stays null when
	 * the download fails, and then the handler sets no image on the view.
	 */
	private Bitmap bitmap = null;
	private LinearLayout ll_layout;
	private ProgressBar progress;// 进度条
	private Button btnFirst;
	private String id = "";			//广告id
	private FrameLayout frameLayout;
	private String imagesurl = "";			// 图片网址
	private String status = "";
	private String times = "";
	private String intime = "";
	private static final String picURL="http://www.promo.example/images/ads/20151231.png";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_gg);
		
		ll_layout=(LinearLayout) findViewById(R.id.ll_layout);

		// The worker thread first has the handler show the current bitmap, which is null on a first
		// start, then has it replaced once the download finishes.
		new Thread(){
			public void run() {
				ImageView mimageView = null;
				mimageView = (ImageView) ll_layout.findViewById(R.id.iv_gg);
				handler.sendEmptyMessage(1);
				
		      try {
		        URL url = new URL(picURL);
		        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		        conn.setDoInput(true);
		        conn.connect();//连接，获取数据
		        InputStream is = conn.getInputStream();//获取输入流
		        // decodeStream returns null rather than throwing when the bytes are not an image,
		        // so bitmap can still be null after this line.
		        bitmap = BitmapFactory.decodeStream(is);

				Message msg = new Message();
				msg.what = 1;
				// 将bitmap发送到主线程中进行处理，显示图片
				
				handler.sendMessage(msg);
		        
		      } catch (MalformedURLException e) {  
				  e.printStackTrace();  
			  }catch (IOException e) {  
				  e.printStackTrace();  
		   }    
					

				
				// 透明度的范围：fromAlpha为起始值，toAlpha为结束值
				AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 1.0f);
				alphaAnimation.setDuration(2000);// 设置动画持续时间
				mimageView.setAnimation(alphaAnimation);

				alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						
						// Reached whether or not the download succeeded, because the catch blocks
						// above fall through to the animation setup; finish keeps the ad screen
						// off the back stack.
						Intent it = new Intent(Guanggao.this,MenuActivity.class);
						startActivity(it);
						finish();
					}
				});
			}
		}.start();
	}
	/**
	 * Works only when mfu reports the device online; otherwise it shows a toast and starts no
	 * thread. Reply errorcode 0 stores the adinfo fields and sends message 0, 7 sends message 1,
	 * and any other code, a null reply or any exception sends 404.
	 */
	void reqAdvertisement() {
		if (mfu.isOnLine(act)) {
			showWait();
			new Thread() {
				@Override
				public void run() {
					try {
						String postUrl = con.getResources().getString(R.string.api_baseurl) + "UserTeam.php";

						String postStr = mfu.getBasePostStr() + "*" + mfu.getUserid();
						String reqStr = mfu.getServerData(postUrl, postStr);
						
						System.out.println("广告========="+reqStr);
						if (reqStr != null) {
							JSONObject jsonObj = new JSONObject(
								reqStr);
							int errorcode = jsonObj.getInt("errorcode");
							
							if(errorcode == 0){	//请求成功
								String adinfo = jsonObj.getString("adinfo");
								JSONObject jso = new JSONObject(adinfo);
								
								id = jso.getString("id");
								status = jso.getString("status");
								times = jso.getString("times");
								intime = jso.getString("intime");
								
								mfu.sendMsg(handler, 0);
							}else if(errorcode == 7){
								mfu.sendMsg(handler, 1);
							}else{
								mfu.sendMsg(handler, 404);
							}
						}else{
							mfu.sendMsg(handler, 404);
						}
					} catch (Exception e) {
						mfu.sendMsg(handler, 404);
						e.printStackTrace();
					}
				}
			}.start();
		}else{
			toToast("请检查您的网络");
		}
	}
	/**
	 * Built by a field initializer when the activity is constructed on the main thread, so
	 * handleMessage runs there and may touch views. Only what == 1 is acted on; codes 0 and 404
	 * pass through the switch with no effect.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				 ImageView mimageView = null;
				mimageView = (ImageView) ll_layout.findViewById(R.id.iv_gg);
				mimageView.setImageBitmap(bitmap);
				break;
			}
		}
	};
}
