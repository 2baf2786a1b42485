/*
 * Static helpers that send one request each to the server: add or cancel a collect, follow or
 * unfollow a user, like an item, and delete a discussion after a confirm dialog. Each builds a
 * parameter map led by the session id, sends it through WebServiceUtil and parses the reply as
 * BaseBean, where status 0 means success. Results go back through small listener interfaces, and
 * only the collect and like paths pick or show a message themselves.
 */
package com.zaltevel.cloudtree.user.seekhelp;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.BaseBean;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;
import com.zaltevel.cloudtree.view.ModelDialog;

import java.util.HashMap;
import java.util.Map;

public class HelpCenterApi {

	/**
	 * Values for aod in collectHandler; any value other than COLLECT_ADD sends a cancel request.
	 */
	public static final int COLLECT_ADD = 1;
	public static final int COLLECT_DELETE = 2;
	/**
	 * Values for type in AttentionHandler; any value other than ATTENTION_ADD sends an unfollow
	 * request.
	 */
	public static final int ATTENTION_ADD=5;
	public static final int ATTENTION_CANCEL=6;
	/**
	 * Item kinds sent as the type parameter of a collect request.
	 */
	public static final int COLLECT_TYPE_HELP = 1;
	public static final int COLLECT_TYPE_NOTE = 2;
	public static final int COLLECT_TYPE_DYNAMIC = 3;
	public static final int COLLECT_TYPE_ARTICLE = 4;
	/**
	 * id and Type go into the map as strings; collectRet gets true only for a parsed reply with
	 * status 0, and false otherwise.
	 */
	public static void collectHandler(final Context context ,String sid, int id,
			final int Type, final int aod, final boolean open, final CollectResult collectRet) {
		String url;
		if(aod==COLLECT_ADD){
			url = "https://www.seekhelp.example/api/passport/add_collect";
		}else{
			url = "https://www.seekhelp.example/api/passport/cancel_collect";
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put(CST.JSON_SESSIONID,  sid);
		map.put(CST.JSON_ID,  id+"");
		map.put(CST.JSON_TYPE,  Type+"");
		
		WebServiceUtil wbs = new WebServiceUtil();

		wbs.getJsonFormNet(context, map, url, open, new WebServiceUtil.HttpCallBack() {
			
			public void callback(String json) {
				BaseBean model = new JSONUtil<BaseBean>().JsonStrToObject(json,BaseBean.class);
				if(model!=null){
					if(model.status==0)
					{
						collectRet.callback(true);
						// The success toast comes after collectRet has run and depends only on
						// aod.
						if(aod== COLLECT_ADD)
							Validate.Toast(context, "收藏成功");
						else
							Validate.Toast(context, "已经取消收藏");
					}
					else
					{
						collectRet.callback(false);
					}
				}else{
					collectRet.callback(false);
				}
			}
		});
		
	}

	/**
	 * Reports whether a collect or follow request succeeded.
	 */
	public interface CollectResult {

		public void callback(boolean b);

	}
	
	
	/**
	 * follow_id is sent under the JSON_UCODE key; unlike collectHandler, no toast is shown, so the
	 * caller must tell the user the result.
	 */
	public static void AttentionHandler(final Context context ,String Sid,  final int type, final String  follow_id,
			final boolean open, final CollectResult  collectRet) {
		String  url;
		if(type== ATTENTION_ADD){
		    url = "https://www.seekhelp.example/api/main/follow";
		}else{
			url = "https://www.seekhelp.example/api/main/cancel_follow";
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put(CST.JSON_SESSIONID,  Sid);
		map.put(CST.JSON_UCODE,  follow_id);
		
		WebServiceUtil wbs = new WebServiceUtil();

		wbs.getJsonFormNet(context, map, url, open, new WebServiceUtil.HttpCallBack() {
			
			public void callback(String json) {
				BaseBean model = new JSONUtil<BaseBean>().JsonStrToObject(json,BaseBean.class);
				if(model!=null){
					if(model.status==0)
					{
						collectRet.callback(true);
					}
					else
					{
						collectRet.callback(false);
					}
				}else{
					collectRet.callback(false);
				}
			}
		});
		
	}

	
	/**
	 * The like is always sent to one endpoint; type and zan_id tell the server what is being
	 * liked.
	 */
	public static void ZanHandler(final Context context ,String sid, int type, String zan_id,
			final boolean open, final ZanClickResult  zanClickResult) {
		String  url="https://www.seekhelp.example/api/main/zan";
		Map<String, String> map = new HashMap<String, String>();
		map.put(CST.JSON_SESSIONID,  sid);
		map.put(CST.JSON_ZAN_ID,  zan_id);
		map.put(CST.JSON_TYPE,  type+"");
		
		WebServiceUtil wbs = new WebServiceUtil();

		wbs.getJsonFormNet(context, map, url, open, new WebServiceUtil.HttpCallBack() {
			
			public void callback(String json) {
				BaseBean model = new JSONUtil<BaseBean>().JsonStrToObject(json,BaseBean.class);
				if(model!=null){
					if(model.status==0)
					{
						zanClickResult.callZanback(true,"点赞成功");					
					}
					else
					{
						// A rejected like passes on the server's own message, while an unparsable
						// reply gets a fixed failure text.
						zanClickResult.callZanback(false,model.msg);
					}
				}else{
					zanClickResult.callZanback(false,"点赞失败");
				}
			}
		});
		
	}
	
	/**
	 * Receives success plus a message ready to show to the user.
	 */
	public interface ZanClickResult {

		public void callZanback(boolean b,String msg);

	}
	
	/**
	 * context must be an Activity, since it is cast for the dialog; the dialog is shown before its
	 * views are looked up.
	 */
	public static void Delete(final Context context,final int discussID,final DeleteListener deleteListener) {
		final ModelDialog DeleteDialog = new ModelDialog((Activity) context,
				R.layout.dialog_warm_hint, R.style.dialog_tran);
		DeleteDialog.setCancelable(true);
		DeleteDialog.show();
		int colorValue = R.color.background_green;
		Drawable drawable = Validate.SetDrawable(context, colorValue, 10);
		TextView tiptext = (TextView) DeleteDialog.findViewById(R.id.textView1);
		TextView tipContent = (TextView) DeleteDialog.findViewById(R.id.tv_warm_hint_content);
		Button  btnCancel = (Button) DeleteDialog.findViewById(R.id.btn_cancel);
		Button  btnBegin = (Button) DeleteDialog.findViewById(R.id.btn_begin);
		LinearLayout ltCancel = (LinearLayout) DeleteDialog.findViewById(R.id.lt_cancel);
		LinearLayout ltBegin = (LinearLayout) DeleteDialog.findViewById(R.id.lt_begin);
		// Both button areas share one rounded green drawable, and the title takes the same color.
		ltCancel.setBackgroundDrawable(drawable);
	    ltBegin.setBackgroundDrawable(drawable);
		tiptext.setTextColor(context.getResources().getColor(colorValue));
		tipContent.setText("你确定要删除该条动态吗？");
		btnBegin.setText("确定");
		btnBegin.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				// The dialog closes before the request starts; the request carries the loadingHint
				// text set just below.
				DeleteDialog.dismiss();
				Map<String, String> map = new HashMap<String, String>();
				map.put(CST.JSON_SESSIONID,  new SharePreferencesUser(context).GetSessionId());
				map.put(CST.JSON_DISCUSS_ID, discussID+"");
				WebServiceUtil wbs = new WebServiceUtil();
				wbs.loadingHint="正在删除";
				wbs.getJsonFormNet(context, map, "https://www.seekhelp.example/api/my/delete_discuss", true, new WebServiceUtil.HttpCallBack() {

					public void callback(String json) {
						BaseBean basebean = new JSONUtil<BaseBean>().JsonStrToObject(json, BaseBean.class);
						// When the reply cannot be parsed, deleteListener is not called at all;
						// otherwise it gets the raw BaseBean and must check status itself.
						if(basebean!=null){
							deleteListener.DeleteListener(basebean);
						}
					}

				
				});
				
			}
		});
		// Cancel only closes the dialog and sends nothing.
		btnCancel.setOnClickListener(new View.OnClickListener() {

			
			public void onClick(View v) {
				DeleteDialog.dismiss();
			}
		});
	}

	  /**
	   * Receives the parsed delete reply, whatever its status.
	   */
	  public interface  DeleteListener{
		   public void  DeleteListener(BaseBean basebean);
	   }
	
	}
