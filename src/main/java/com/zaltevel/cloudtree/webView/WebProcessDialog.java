/*
 * A ProgressDialog whose content is replaced by the dialog_progress layout. Static show and close
 * share the last shown dialog through the field d.
 */
package com.zaltevel.cloudtree.webView;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.zaltevel.cloudtree.R;

public class WebProcessDialog extends ProgressDialog {
	
	public WebProcessDialog(Context context) {
		super(context);
	}

	public WebProcessDialog(Context context, int theme) {
        super(context, theme);
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.dialog_progress);
	}
	
	static WebProcessDialog d;
	public static WebProcessDialog show(Context ctx) {
		// Each show overwrites d, so close dismisses only the most recently shown dialog.
		d = new WebProcessDialog(ctx);
		d.show();
		return d;
	}
	
    public static  WebProcessDialog close(Context ctx) {
    	try {
    		// ctx is not read here, and any exception thrown by dismiss is swallowed.
    		if(d != null)d.dismiss();
		} catch (Exception e) {}
    	return d;
    }
}
