/*
 * Shows a cancelable alert built from the item_dialog_jiaru layout with the given text; the
 * constructor does all the work, so creating the object displays the dialog at once. Both buttons
 * dismiss it, but tv_no is set GONE, which leaves tv_yes as the visible button.
 */
package com.talvovia.ftx.popwindowing;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.talvovia.ftx.R;

public class AlertMyDialog {
	private Context context;
	
	public AlertMyDialog(Context context,String content) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final AlertDialog alert = builder.create();  
		alert.setCancelable(true);
		alert.show();
		
		
		View v=LayoutInflater.from(context).inflate(R.layout.item_dialog_jiaru,null);
		
		TextView tv_content = (TextView) v.findViewById(R.id.tv_content);
		
		TextView tv_yes = (TextView) v.findViewById(R.id.tv_yes);
		
		TextView tv_no = (TextView) v.findViewById(R.id.tv_no);
		
		View v_line = v.findViewById(R.id.v_line);
		
		tv_content.setText(content);
		
		tv_yes.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});
		
		tv_no.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});
		tv_no.setVisibility(View.GONE);
		// Set after show() so the inflated view replaces the default content the AlertDialog
		// installs when first shown; set before show(), it would be overwritten.
		alert.setContentView(v);
	}

}
