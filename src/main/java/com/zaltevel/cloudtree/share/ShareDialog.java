/*
 * Shows a full-width share sheet and passes the chosen target to ShareUtil, along with the title,
 * text, URL and image given at construction. openDialog inflates the layout, configures and shows
 * the dialog, then wires every button to one shared click listener. Each click dismisses the
 * dialog first and then calls the matching ShareUtil method. Weibo uses picSina when a caller has
 * set it; otherwise it falls back to the common image.
 */
package com.zaltevel.cloudtree.share;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.utils.LogUtil;
import com.umeng.socialize.media.UMImage;

public class ShareDialog
{
	private Dialog dialog;
	private String title;
	private String content;
	private String url;
	private UMImage pic;
	/**
	 * Optional Weibo-only image that callers assign directly before a button is clicked; null
	 * means the common image is sent to Weibo.
	 */
	public UMImage picSina;
	private Activity mContext;
	/**
	 * Created once per dialog; its constructor registers the QQ, Qzone and WeChat handlers on the
	 * shared controller.
	 */
	private ShareUtil shareUtil;

	public ShareDialog(Activity context, String tit, String con, String ur, UMImage p)
	{
		mContext = context;
		title = tit;
		content = con;
		url = ur;
		pic = p;
		shareUtil = new ShareUtil(mContext);
	}

	/**
	 * 打开对话框
	 */
	public void openDialog()
	{
		View view = mContext.getLayoutInflater().inflate(R.layout.dialog_share, null);
		dialog = new Dialog(mContext, R.style.Theme_dialog);
		// The width is the full display width in pixels, so the sheet spans the screen; the height
		// wraps the layout.
		dialog.setContentView(view, new ViewGroup.LayoutParams(mContext.getWindowManager().getDefaultDisplay().getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle); // 添加动画
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Offsetting by the whole display height pushes the window as low as the window manager
		// allows, so the sheet sits at the bottom.
		wl.y = mContext.getWindowManager().getDefaultDisplay().getHeight();
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);// 触摸窗口外时关闭窗口
		dialog.show();// 显示对话框
		// Each openDialog call builds a new Dialog and overwrites the field, so the dismiss in
		// onClick always targets the most recently opened sheet.
		findDialogView(dialog);
	}

	/**
	 * 找到对话框上所有的view并设置监听
	 * 
	 * @param v
	 */
	private void findDialogView(Dialog v)
	{
		LinearLayout btnWxGroup = (LinearLayout) v.findViewById(R.id.btn_share_wxGroup);
		LinearLayout btnWx = (LinearLayout) v.findViewById(R.id.btn_share_wx);
		LinearLayout btnSina = (LinearLayout) v.findViewById(R.id.btn_share_sina);
		LinearLayout btnQQ = (LinearLayout) v.findViewById(R.id.btn_share_qq);
		LinearLayout btnQQZone = (LinearLayout) v.findViewById(R.id.btn_share_qqzone);
		Button btnCancel = (Button) v.findViewById(R.id.btn_share_cancel);

		/* 朋友圈 */
		btnWxGroup.setOnClickListener(onClick);
		/* 微信 */
		btnWx.setOnClickListener(onClick);
		/* 微博 */
		btnSina.setOnClickListener(onClick);
		/* QQ */
		btnQQ.setOnClickListener(onClick);
		/* QQ空间 */
		btnQQZone.setOnClickListener(onClick);
		/* 取消 */
		btnCancel.setOnClickListener(onClick);
	}

	/**
	 * 监听
	 */
	View.OnClickListener onClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Dismissing before the switch closes the sheet for every click, even for an id that
			// matches no case.
			dialog.dismiss();
			switch (v.getId())
			{
				case R.id.btn_share_wxGroup:
				{
					shareUtil.shareToWxGroup(title, content, url, pic);
					break;
				}
				case R.id.btn_share_wx:
				{
					shareUtil.shareToWxSession(title, content, url, pic);
					break;
				}
				case R.id.btn_share_sina:
				{
					if (null != picSina)
					{
						LogUtil.LogE("picSina--->", "" + picSina);
						shareUtil.shareToSina(title, content, url, picSina);
					}
					else
					{
						shareUtil.shareToSina(title, content, url, pic);
					}
					break;
				}
				case R.id.btn_share_qq:
				{
					shareUtil.shareToQQ(title, content, url, pic);
					break;
				}
				case R.id.btn_share_qqzone:
				{
					shareUtil.shareToQZone(title, content, url, pic);
					break;
				}
				case R.id.btn_share_cancel:
				{
					dialog.dismiss();
					break;
				}
			}
		}
	};

}
