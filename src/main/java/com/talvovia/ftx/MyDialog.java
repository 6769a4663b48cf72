/*
 * Builds and shows a cancelable confirm dialog with the given message. Its positive button
 * dismisses the dialog and then calls reqDeleteFriend with the fid given to showDialog, but only
 * when the context is a FriendsList; with any other context it just closes.
 */
package com.talvovia.ftx;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 删除好友确认框：确定后调用FriendsList.reqDeleteFriend
 */
public class MyDialog {
	private Context context;
	private String message;

	public MyDialog(Context context, String message) {
		this.context = context;
		this.message = message;
	}

	/**
	 * 显示确认框
	 * 
	 * @param fid 要删除的好友userid
	 */
	public void showDialog(final String fid) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		// The back key closes the dialog without calling either button listener.
		builder.setCancelable(true);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (context instanceof FriendsList) {
					((FriendsList) context).reqDeleteFriend(fid);
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
