/*
 * Splash screen that runs an update and account check, syncs an ad image, then hands off or closes
 * on timers. onCreate must run initVars before initHandler before initView, because initView posts
 * through handler and uses mfi. reqServer's thread calls Update.php and then Init.php, setting
 * isLogin and the static ArrList update fields and posting result codes; the ad callback stores
 * adPath and version in SharedPreferences and either downloads a new image through task or
 * schedules 10086, which finishes the activity after 3 seconds. Independently, 10087 fires 2
 * seconds after initView and opens AdInfoActivity with whatever isLogin holds at that moment.
 */
package com.talvovia.ftx.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.talvovia.ftx.ArrList;
import com.talvovia.ftx.BaseAct;
import com.talvovia.ftx.R;
import com.talvovia.ftx.base.BaseApplication;
import com.talvovia.ftx.utils.HttpHelper;
import com.talvovia.ftx.utils.JsonHelpers;
import com.talvovia.ftx.utils.MinfoImg;
import com.talvovia.ftx.utils.MinfoUtils;
import com.talvovia.ftx.utils.SharedPreferencesUtils;
import com.talvovia.ftx.utils.UpdateUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * 闪屏
 *
 */
public class StartActivity extends BaseAct {
	/**
	 * con and act are both this activity, set in initVars.
	 */
	private Context con;
	private MinfoUtils mfu;
	private Activity act;
	private MinfoImg mfi;
	private Handler handler;
	/**
	 * threadThree is the check thread started in reqServer; handler codes 3, 4 and 404 interrupt
	 * it.
	 */
	private Thread threadOne, threadThree;
	private ImageView iv_ball;
	/**
	 * Screen height from mfi, used for the layout's top padding.
	 */
	private int sh;
	/**
	 * Written by the check thread when Init.php returns 0 and read when 10087 is handled, so a
	 * result arriving after that 2-second message is not passed on.
	 */
	private boolean isLogin = false;
	/**
	 * Set by the first back press and cleared by a timer 2 seconds later; a second press while it
	 * is true kills the process.
	 */
	private boolean isExit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVars();
		initHandler();
		initView();
		reqServer();
		HttpHelper.getInstance().adInfo(mfu.getBasePostStr(), callBack);
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1: // 小球下落动画
					threadOne.interrupt();
					// Moves the ball down by dip2px(con, 120) over 1000 ms, and setFillAfter keeps
					// it at the end position.
					TranslateAnimation animation = new TranslateAnimation(0,
							0, 0, mfu.dip2px(con, 120));
					animation.setDuration(1000);
					iv_ball.startAnimation(animation);
					animation.setFillAfter(true);
					break;
				case 3: // 服务器访问完成
					threadThree.interrupt();
					break;
				case 404: // 异常
					threadThree.interrupt();
					Toast.makeText(con, "服务器繁忙，请稍后重试", Toast.LENGTH_SHORT)
							.show();
					break;
				case 4:
					threadThree.interrupt();
					Toast.makeText(con, "您的帐号已被封停", Toast.LENGTH_SHORT).show();
					break;
				// 10086 closes the splash; it is posted with a 3-second delay either after the
				// image download attempt or when the cached version matches.
				case 10086: {
					finish();
				}
				break;
				// Passes isLogin to AdInfoActivity; this case has no break and falls into default,
				// which only breaks.
				case 10087: {
					Intent intent = new Intent(StartActivity.this,
							AdInfoActivity.class);
					Bundle b = new Bundle();
					b.putBoolean("isLogin", isLogin);
					intent.putExtras(b);
					startActivity(intent);
				}
				default:
					break;
				}
			};
		};
	}

	/**
	 * 获取最新版本广告页
	 */
	private RequestCallBack callBack = new RequestCallBack() {
		// Failure does nothing, so neither an image sync nor the 3-second close is scheduled from
		// this callback.
		@Override
		public void onFailure(HttpException arg0, String arg1) {

		}

		@Override
		public void onSuccess(ResponseInfo responseInfo) {
			LogUtils.i("广告页====" + responseInfo.result);
			// Only errorcode "0" is acted on; any other code leaves both the saved preferences and
			// the timers untouched.
			if (responseInfo.result != null) {
				String str = responseInfo.result + "";

				String errorcode = JsonHelpers.getStateCode(str, "errorcode");
				if ("0".equals(errorcode)) {
					String data = JsonHelpers.getStateCode(str, "data");
					// The path is the text after the first "url" with its first character and last
					// two removed: "<url>img.jpg</url>" splits to ">img.jpg</", which becomes
					// "img.jpg".
					String[] subUrl = data.split("url");
					String adPath = subUrl[1].substring(1, subUrl[1].length()
							- 2);

					String[] subVersion = data.split("<version>");
					// The text up to the next tag is the version, so "12</version>" gives "12".
					String version = subVersion[1].substring(0, subVersion[1].indexOf("<"));

					LogUtils.d("adpath====" + adPath + "version:" + version);
					SharedPreferencesUtils.getInstance(getApplicationContext())
							.saveData("adPath", adPath);

					// The default "0" means that on a first run any server version other than "0"
					// triggers a download.
					String savedVersion = SharedPreferencesUtils.getInstance(
							getApplicationContext()).getData("version", "0");
					if (!savedVersion.equals(version)) {
						// 同步 服务器图片
						SharedPreferencesUtils.getInstance(
								getApplicationContext()).saveData("version",
								version);
						// The new version is saved before the download; task resets it to "0" if
						// the download fails.
						new task(adPath).execute();
					} else {
						// 延迟3秒关闭启动页
						Message m = new Message();
						m.what = 10086;
						handler.sendMessageDelayed(m, 3000);
					}
				}
			}
		}
	};

	/**
	 * 初始化控件
	 */
	private void initView() {
		setContentView(R.layout.activity_start);
		sh = mfi.getScreenHeight();

		RelativeLayout main = (RelativeLayout) findViewById(R.id.mainLayout);
		// Top padding is a fixed fraction of screen height: sh = 1920 gives 11520 / 23.3 = 494.4,
		// cast to 494.
		main.setPadding(0, (int) (sh * 6 / (23.3)), 0, 0);
		// This handoff is scheduled regardless of whether the network requests have finished.
		handler.sendEmptyMessageDelayed(10087, 2000);
	}

	/**
	 * 请求服务器
	 */
	private void reqServer() {
		// Offline, only a toast appears and threadThree is never created.
		if (mfu.isOnLine(act)) {
			threadThree = new Thread() {
				public void run() {
					try {
						// 更新
						String postUrl = con.getResources().getString(
								R.string.api_baseurl)
								+ "Update.php";
						String postStr = mfu.getBasePostStr();
						String reqStr = mfu.getServerData(postUrl, postStr);
						System.out.println("登录状态监测=================" + reqStr);
						if (reqStr != null) {
							// 更新
							JSONObject jsonObj = new JSONObject(reqStr);
							int errorcode = jsonObj.getInt("errorcode");
							// errorcode 0 reads update info; 4 skips it but still runs Init below;
							// any other code sends 404 and skips Init.
							if (errorcode == 0) {
								String appXml = jsonObj.getString("data");
								// 获取更新信息
								HashMap<String, String> updateInfo = new HashMap<String, String>();
								DocumentBuilderFactory factory = DocumentBuilderFactory
										.newInstance();
								DocumentBuilder builder = factory
										.newDocumentBuilder();
								// 禁止解析外部实体
								builder.setEntityResolver(new EntityResolver() {
									@Override
									public InputSource resolveEntity(String publicId, String systemId) {
										return new InputSource(new StringReader(""));
									}
								});
								Document doc = builder
										.parse(new ByteArrayInputStream(appXml
												.getBytes()));
								Element root = doc.getDocumentElement();
								NodeList childNodes = root.getChildNodes();
								// Only direct element children named version, name or url are
								// kept; an empty one has no first child, throws, and the catch
								// sends 404.
								for (int j = 0; j < childNodes.getLength(); j++) {
									Node childNode = childNodes.item(j);
									if (childNode.getNodeType() == Node.ELEMENT_NODE) {
										Element childElement = (Element) childNode;
										if ("version".equals(childElement
												.getNodeName())) {
											updateInfo.put("version",
													childElement
															.getFirstChild()
															.getNodeValue());
										} else if ("name"
												.equals(childElement
														.getNodeName())) {
											updateInfo.put("name",
													childElement
															.getFirstChild()
															.getNodeValue());
										} else if ("url".equals(childElement
												.getNodeName())) {
											updateInfo.put(
													"url",
													childElement.getFirstChild()
															.getNodeValue());
										}
									}
								}

								// A missing or non-numeric version throws here, so Init below is
								// skipped and 404 is sent.
								int serverVer = Integer.valueOf(updateInfo
										.get("version"));
								// If the package lookup fails, the installed version counts as 1.
								int thisVer = 1;
								try {
									thisVer = con.getPackageManager()
											.getPackageInfo(
													"com.talvovia.ftx",
													0).versionCode;
								} catch (Exception e) {
									e.printStackTrace();
								}

								// 服务器版本较新时记录更新信息
								if (thisVer < serverVer) {
									// Only these static ArrList fields record the newer version;
									// nothing in this class reads them.
									ArrList.isUpdate = true;
									ArrList.updateMap = updateInfo;
								}
							} else if (errorcode != 4) {
								mfu.sendMsg(handler, 404);
							}

							// 账号信息
							if (errorcode == 0 || errorcode == 4) {
								// The user id is saved to preferences as a string before Init.php
								// is called with it.
								int userid = mfu.getUserid();
								SharedPreferencesUtils.getInstance(
										StartActivity.this).saveData("userid",
										userid + "");
								String postUrl2 = con.getResources().getString(
										R.string.api_baseurl)
										+ "Init.php";
								String postStr2 = mfu.getBasePostStr() + "*"
										+ userid;
								String reqStr2 = mfu.getServerData(postUrl2,
										postStr2);
								if (reqStr2 != null) {
									JSONObject jsonObj2 = new JSONObject(
											reqStr2);
									int init_errorcode = jsonObj2
											.getInt("errorcode");
									// Errors 100 to 103 are reported with code 3, the same as a
									// normal finish, so no message appears for them.
									if (init_errorcode >= 100
											&& init_errorcode <= 103) {
										// 其他错误
										mfu.sendMsg(handler, 3);
									} else if (init_errorcode == 200) {
										// 当前用户已被封停
										mfu.sendMsg(handler, 4);
									} else if (init_errorcode == 0) {
										// 用户注册成功
										isLogin = true;
										mfu.sendMsg(handler, 3);
									} else {
										mfu.sendMsg(handler, 404);
									}
								} else {
									mfu.sendMsg(handler, 404);
								}
							}
						} else {
							mfu.sendMsg(handler, 404);
						}
					} catch (Exception e) {
						mfu.sendMsg(handler, 404);
						e.printStackTrace();
					}
				}
			};
			threadThree.start();
		} else {
			Toast.makeText(con, "请检查您的网络", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Background download of the ad image at path, written over BASE_PATH + "minfoFtx.jpg",
	 * followed by the delayed close either way.
	 */
	public class task extends AsyncTask<Void, Float, Void> {
		private String path = "";

		public task(String path) {
			this.path = path;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				UpdateUtils update = new UpdateUtils(path);
				// The whole image is read into memory before anything is written to the file.
				byte[] data = update.readImage();
				FileOutputStream outStream = new FileOutputStream(new File(
						BaseApplication.BASE_PATH + "minfoFtx.jpg"));
				outStream.write(data);
				outStream.close();
				Message m = new Message();
				m.what = 10086;
				// The handler was created on the main thread, so posting from this background
				// thread is allowed.
				handler.sendMessageDelayed(m, 3000);
			} catch (Exception e) {
				e.printStackTrace();
				// The splash still closes, and the version is forgotten so that the next start
				// fetches the image again.
				SharedPreferencesUtils.getInstance(getApplicationContext()).saveData("version", "0");
				handler.sendEmptyMessageDelayed(10086, 3000);
			}
			return null;
		}
	}

	/**
	 * 初始化变量
	 */
	private void initVars() {
		con = this;
		mfu = new MinfoUtils(con);
		act = this;
		mfi = new MinfoImg(con);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back presses are handled only by this method; it returns false for every key and never
		// calls super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isExit) {
				android.os.Process.killProcess(android.os.Process.myPid());
			} else {
				isExit = true;
				Toast.makeText(con, "2秒内再按一次退出", Toast.LENGTH_SHORT).show();
				// A new Timer is created on each first press and clears isExit after 2000 ms.
				Timer tExit = new Timer();
				tExit.schedule(new TimerTask() {
					@Override
					public void run() {
						isExit = false;
					}
				}, 2000);
			}
		}
		return false;
	}
}
