package com.talvovia.ftx.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.talvovia.ftx.R;
import com.talvovia.ftx.Wr_roundProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class MinfoAppDownload {
	
    private int progress;
    private boolean isCancel=false;
    private static final int downloading=300;
    private static final int downloadfinish=301;
    
    private Context mCon;
    private String mSavePath;
    
	/**
	 * Must hold the keys url and name. The name also sets the saved file name, which lets
	 * installApk find the file the thread wrote.
	 */
	private HashMap<String, String> mHaspMap;
	
	 private Wr_roundProgressBar wrpb; 
	 
	 private Handler mHandler;
	
	public MinfoAppDownload(Context con,HashMap<String, String> haspmap) {
		mCon=con;
		mHaspMap=haspmap;
	}
	
	public void toDownloadApp(View parentLayout, Activity act){
		 LayoutInflater mLayoutInflater = act
				.getLayoutInflater();
		 View v= mLayoutInflater.inflate(R.layout.pop_download_app, null);
		 final PopupWindow pop = new PopupWindow(v, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		 pop.setAnimationStyle(R.style.minfo_pop_translate);
	
		 pop.showAtLocation(parentLayout, Gravity.BOTTOM, 0, 0);
		 
		 wrpb = (Wr_roundProgressBar) v.findViewById(R.id.wrPb);
		 
		 mHandler=new Handler(){
				public void handleMessage(final Message msg) {
					switch (msg.what) {

					case downloading:
						break;
					case downloadfinish:
						installApk();
						break;
					}
				}
		 };
		 
		startDownloadThread();
	}
	
	  /**
     * 下载线程
     */
    private void startDownloadThread(){
            new Thread(){
            	
                    public void run(){
                            try{
                                    //判断SD卡是否存在
                                    if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                                            String sdpath=Environment.getExternalStorageDirectory()+"/";
                                            mSavePath=sdpath+"download";
                                            URL url=new URL(mHaspMap.get("url"));
                                            //创建连接
                                            HttpURLConnection conn=(HttpURLConnection)url.openConnection();
                                            conn.connect();
                                            //获取文件大小
                                            int length=conn.getContentLength();
                                            //创建输入流
                                            InputStream is=conn.getInputStream();
                                            
                                            File file=new File(mSavePath);
                                            //判断文件目录是否存在
                                            if(!file.exists()){
                                                    file.mkdir();
                                            }
                                            File apkFile=new File(mSavePath,mHaspMap.get("name")+".apk");
                                            // Any earlier file with the same name is deleted and
                                            // created again, so each download starts from an empty
                                            // file.
                                            if(apkFile.exists()){
                                            	apkFile.delete();
                                            } 
                                            apkFile.createNewFile();
                                            FileOutputStream fos=new FileOutputStream(apkFile);
                                            int count=0;
                                            //缓存
                                            byte []buf=new byte[1024];
                                            //写入到文件中
                                            do{
                                                    int numread=is.read(buf);
                                                    count+=numread;
                                                    //计算进度条的当前位置
                                                    progress=(int)(((float)count/length)*100);
                                                    //更新进度条
                                                    wrpb.setProgress(progress);
                                                    
                                                   
                                                   mHandler.sendEmptyMessage(downloading);
                                                    
                                                    // read returns -1 at the end of the stream. That
                                                    // final read is not written, and the finish message
                                                    // is sent before the loop breaks.
                                                    if(numread<=0){
                                                            //下载完成通知安装
                                                    	    mHandler.sendEmptyMessage(downloadfinish);
                                                            break;
                                                    }
                                                    //写入文件
                                                    fos.write(buf,0,numread);
                                            }while(!isCancel);//点击取消就停止下载.
                                            
                                            // After cancellation the loop ends without a
                                            // downloadfinish message, so the partial file is
                                            // closed and never installed.
                                            fos.close();
                                            is.close();
                                    }
                            }catch(Exception e){
                                    e.printStackTrace();
                            }
                    }
            }.start();
    }
    
    /**
     * 下载完成后自动安装
     */
    private void installApk(){
            File apkfile=new File(mSavePath,mHaspMap.get("name")+".apk"); 
            // If the file is missing, the method returns quietly and the process keeps running.
            if(!apkfile.exists()){
                    return;
            }
            //通过Intent安装APK文件
            Intent i=new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.parse("file://"+apkfile.toString()),"application/vnd.android.package-archive");
            mCon.startActivity(i);
            // Ends the app's own process right after the installer activity has been started.
            android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    /**
     * 取消下载
     */
    public void cancelDownload(){
            isCancel=true;
    }
	

}
