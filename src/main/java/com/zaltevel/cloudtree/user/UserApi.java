/*
 * Static helpers behind the app's user features: login-state checks, agreement text, version
 * checks, payment hand-off, opening detail screens with Intent extras, confirm dialogs for
 * deleting notes and removing collections, cache clearing, and login and logout. Each network call
 * goes through WebServiceUtil.getJsonFormNet, whose callback parses the JSON into a bean with
 * JSONUtil; a null bean gets either a fallback or nothing, and status 0 counts as success. "Logged
 * in" means a non-empty session id stored in SharePreferencesUser; startLogin writes it and
 * OnLogOut clears it. startLogin uses the context stored by inti, so inti must run first. Both
 * login paths save the NIM account and token through saveLoginInfo and then call YXLogin.
 */
package com.zaltevel.cloudtree.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.SplashActivity;
import com.zaltevel.cloudtree.bean.BaseBean;
import com.zaltevel.cloudtree.bean.CheckVersionBean;
import com.zaltevel.cloudtree.bean.SoftRegisterBean;
import com.zaltevel.cloudtree.bean.YxAccidBean;
import com.zaltevel.cloudtree.community.fragment.TopicContentActivity;
import com.zaltevel.cloudtree.counselor.ConsultWayActivity;
import com.zaltevel.cloudtree.counselor.ListDetailsActivity;
import com.zaltevel.cloudtree.counselor.MentalityNoteDetailsActivity;
import com.zaltevel.cloudtree.counselorpersonal.CounselorPersonActivity;
import com.zaltevel.cloudtree.pay.alipay.AliPay;
import com.zaltevel.cloudtree.pay.alipay.AliPay.AliPayCallBack;
import com.zaltevel.cloudtree.push.MyApplication;
import com.zaltevel.cloudtree.session.cache.DataCacheManager;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.mentalityessay.ArticleDetailsActivity;
import com.zaltevel.cloudtree.user.seekhelp.HelpCenterApi;
import com.zaltevel.cloudtree.utils.DataCleanManager;
import com.zaltevel.cloudtree.utils.DemoCache;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.LogUtil;
import com.zaltevel.cloudtree.utils.Methods;
import com.zaltevel.cloudtree.utils.NetWorkManager;
import com.zaltevel.cloudtree.utils.Preferences;
import com.zaltevel.cloudtree.utils.SaveImageUtil;
import com.zaltevel.cloudtree.utils.SharePreferenceUtil;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.ToActivity;
import com.zaltevel.cloudtree.utils.UserPreferences;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;
import com.zaltevel.cloudtree.utils.WebServiceUtil.HttpCallBack;
import com.zaltevel.cloudtree.view.ErrorHint;
import com.zaltevel.cloudtree.view.ModelDialog;
import com.zaltevel.cloudtree.webView.WebActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class UserApi {
	/**
	 * Held weakly so this static field does not keep an Activity alive; get() can return null once
	 * the context is collected.
	 */
	private static WeakReference<Context> mContextRef;
	/**
	 * Static, so the value read in GetAgreement's callback is whatever the latest call set; a type
	 * other than 1 or 2 leaves it unchanged, and initially that is the empty string.
	 */
	private static String	accessPath=	"";
	
	/**
	 * Must be called before startLogin, which reads mContextRef and passes a null context on if it
	 * is unset or collected.
	 */
	public static void inti(Context context){
		mContextRef=new WeakReference<Context>(context);
	}

	/**
	 * Returns true only for a non-empty stored session id. When logged out, a non-empty text only
	 * decides whether LoginActivity opens; the text itself is never shown. The animation call
	 * casts context to Activity, so a non-Activity context fails on that path.
	 */
	public static boolean isLogin(Context context, String text) {
		boolean isLogin = false;
		SharePreferencesUser sharePreference = new SharePreferencesUser(context);
		String SessionId = sharePreference.GetSessionId();
		// TextUtils.isEmpty already treats null as empty, so the null test adds nothing to the
		// outcome.
		if (SessionId != null && !TextUtils.isEmpty(SessionId)) {
			isLogin = true;
		} else {
			if (!TextUtils.isEmpty(text)){
				Intent intent = new Intent(context, LoginActivity.class);
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(R.anim.in_from_up, R.anim.out_to_buttom);
			}
		}
		return isLogin;
	}
	
	/**
	 * Same session check as isLogin, but when logged out it shows text as a warning toast instead
	 * of opening the login screen.
	 */
	public static boolean isLoginTip(Context context, String text) {
        boolean isLogin = false;
        SharePreferencesUser sharePreference= new SharePreferencesUser(context);
        String SessionId = sharePreference.GetSessionId();
        if (SessionId != null && !TextUtils.isEmpty(SessionId)) {
            isLogin = true;
        } else {
            if (!TextUtils.isEmpty(text)){
            	ErrorHint.showWarnToast(context, text, R.drawable.ic_no_data);
            }
        }
        return isLogin;
    }
	
	/**
	 * type 1 and type 2 pick different endpoints, and both fall back to the bundled agreement.txt
	 * asset. Any other type leaves CST_URL null.
	 */
	public static void GetAgreement(final Context context,int type, final TextView tv){
		String CST_URL = null;
		Map<String, String> map = new HashMap<String,String>();
		if (type == 1){
			CST_URL = "https://www.service.example/api/passport/agreement";
			accessPath="agreement.txt";
		}
		else if(type == 2){
			CST_URL = "https://www.service.example/api/about/agreement";
			accessPath="agreement.txt";
		}
		new WebServiceUtil().getJsonFormNet(context, map, CST_URL, true,new HttpCallBack() {
			
			@Override
			public void callback(String json) {
				SoftRegisterBean agreementBean=new JSONUtil<SoftRegisterBean>().JsonStrToObject(json, SoftRegisterBean.class);
				if (agreementBean != null){
					// Status 0 renders the server's content as HTML. Any other status, or a
					// response that does not parse, shows the asset text instead, so the TextView
					// is always filled.
					if (agreementBean.status==0){
						tv.setText(Html.fromHtml(agreementBean.content));
					}else {
						tv.setText(Methods.AssetsRead(context, accessPath));
					}
				}else {
					tv.setText(Methods.AssetsRead(context, accessPath));
				}
			}
		});
	}	
	
	public static void CkeckVersion(final Context context){
		// The version is fixed in code and sent in the URL path, for example
		// .../release/v/V2.2.2/type/1. It must be changed by hand with each release or the check
		// compares against a stale value.
		String appVersion = "V2.2.2";
		WebServiceUtil wbs = new WebServiceUtil();
		wbs.loadingHint = "正在检测新版本";
		wbs.getJsonFormNet(context, null, "https://www.service.example/api/about/release/v/"+appVersion+"/type/1", true, new HttpCallBack() {
			
			@Override
			public void callback(String json) {
				LogUtil.LogE("json--->", json+"");
				CheckVersionBean versionbean=new JSONUtil<CheckVersionBean>().JsonStrToObject(json, CheckVersionBean.class);
				// An empty download_url means no update and shows a toast; the toast cast needs an
				// Activity context. A non-empty URL is opened with ACTION_VIEW. A null bean does
				// nothing.
				if(versionbean!=null && TextUtils.isEmpty(versionbean.download_url)){
					ToActivity.showWarnToast((Activity)context, "已经是最新版本");
				}else if(versionbean!=null){
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(versionbean.download_url)));
				}
			}
		});
	}
	
	/**
	 * Fixed subject and body strings are sent with every order; fee is passed through as a string,
	 * and the result arrives through acb.
	 */
	public static void aliPay(final Context context,String out_trade_no,String fee,AliPayCallBack acb){
		AliPay aliPay = new AliPay(context);
		aliPay.pay(out_trade_no, "咨询话费", "用来心理咨询", fee, acb);
	}
	
	/**
	 * Opens the result screen carrying the fee and pay type, then finishes the calling Activity so
	 * the payment screen is not left on the back stack.
	 */
	public static void paySuccess(Activity context,String total_fee,String payType) {
		Intent intent= new Intent();
		intent.setClass(context, ExpensesResultActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(CST.TOTAL_FEE, total_fee);
		intent.putExtra(CST.TOTAL_FEE_TYPE, payType);
		context.startActivity(intent);
		context.finish();
	}
	
	/**
	 * 跳转到订单详细
	 * @param context
	 * @param OrderId
	 */
	public static void intoOrderDeatil(final Context context, int OrderId){
		LogUtil.LogE("isRunningForeground--->", Validate.isRunningForeground(context)+"");
		// Outside the foreground, the APPOPENINFO preferences are wiped so AppisOpen returns
		// false. backActivity then restarts through SplashActivity instead of just finishing.
		if (!Validate.isRunningForeground(context)) {
			new SharePreferenceUtil(context).getPreferences(CST.APPOPENINFO).edit().clear().commit();
		}
		Intent mIntent=new Intent(context, ListDetailsActivity.class);
		// FLAG_ACTIVITY_NEW_TASK is required when startActivity is called on a non-Activity
		// context. IS_PUSH marks the open as coming from a push.
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mIntent.putExtra(CST.LISTID, OrderId);
		mIntent.putExtra(CST.IS_PUSH, true);
		context.startActivity(mIntent);
	}
	
	/**
	 * 跳转到文章详细
	 * @param context
	 * @param ArticleId
	 */
	public static void intoArticleDetail(final Context context, int ArticleId){
		// Same foreground check as intoOrderDeatil, so the back behaviour matches.
		if (!Validate.isRunningForeground(context)) {
			new SharePreferenceUtil(context).getPreferences(CST.APPOPENINFO).edit().clear().commit();
		}
		Intent intent=new Intent(context, ArticleDetailsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(CST.ARTICLE_ID, ArticleId);
		intent.putExtra(CST.IS_BACK, false);
		context.startActivity(intent);
	}
	
	/**
	 * 心理笔记
	 * @param context
	 * @param NoteId
	 */
	public static void intoMentalityNoteDetail(Context context,int NoteId){
		
		// Unlike the order and article variants, this does not clear APPOPENINFO when the app is
		// in the background.
		Intent itemIntent = new Intent(context, MentalityNoteDetailsActivity.class);
		itemIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		itemIntent.putExtra(CST.DIARY_ID, NoteId);
		itemIntent.putExtra(CST.IS_BACK, false);
		context.startActivity(itemIntent);
	}
	
	/**
	 * 跳转到网页
	 * @param context
	 * @param Url
	 * @param UrlType
	 */
	public static void intoActivityWeb(final Context context, String Url,int UrlType){
		// Passes the URL and its type with IS_BACK false; NEW_TASK allows a non-Activity caller.
		Intent WebIntent=new Intent(context, WebActivity.class);
		WebIntent.putExtra(CST.URL_TYPE, UrlType);
		WebIntent.putExtra(CST.CTCOUNSELOR_URL, Url);
		WebIntent.putExtra(CST.IS_BACK, false);
		WebIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(WebIntent);
	}

	/**
	 * 跳转到话题详情
	 * @param context 上下文
	 * @param topic_id 话题ID
	 */
	public static void intoTopicContent(final Context context, int topic_id){
		// Same pattern as the other launchers: NEW_TASK so a non-Activity context works, and
		// IS_BACK false.
		Intent topic_intent=new Intent(context, TopicContentActivity.class);
		topic_intent.putExtra(CST.TOPIC_ID, topic_id);
		topic_intent.putExtra(CST.IS_BACK, false);
		topic_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(topic_intent);
	}
	
	/**
	 * 跳转到咨询师个人中心----他人看
	 * @param context
	 * @param CounselorId
	 */
	public static void intoCounselorPage(final Context context,String CounselorId){
		// The counselor id is passed as a String extra, unlike the int ids used by the other
		// launchers.
		Intent personCenterIntent = new Intent(context, CounselorPersonActivity.class);
		personCenterIntent.putExtra(CST.CONSULTANT_ID, CounselorId);
		personCenterIntent.putExtra(CST.IS_BACK, false);
		personCenterIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(personCenterIntent);
	}
	
	public static void judgeHeadDisplay(Context context,ImageView mImageView){
		// Lookup order is the cached JPEG under CST.HeadUrl, then the stored avatar URL, then the
		// default drawable.
		File f = new File(CST.HeadUrl + CST.UserHeadName+".JPEG");
		if (f.exists()) {
			Bitmap bm = BitmapFactory.decodeFile(CST.HeadUrl + CST.UserHeadName+".JPEG");
			mImageView.setImageBitmap(bm);
		} else {
			String avatars = new SharePreferencesUser(context).getUserPic();
			if(TextUtils.isEmpty(avatars)) {
				mImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_default_head));
			} else {
				// Shows the remote avatar and also saves it to the same file path, so later calls
				// take the local-file branch.
				ImageLoader.getInstance().displayImage(avatars, mImageView);
				SaveImageUtil.SaveImagefromNet(avatars,CST.UserHeadName, CST.HeadUrl);
			}
		}
	}
	
    /**
     * 友盟统计
     *
     * @param context
     */
    public static void setUmengStaticOnResume(Context context) {
    	MobclickAgent.onResume(context);
	}

    public static void setUmengStaticOnPause(Context context) {
    	MobclickAgent.onPause(context);
	}
    
    /**
     * Receives the parsed delete response. It is called only when the JSON parses, never on
     * failure.
     */
    public interface DeleteNoteListener{
    	void DeleteNoteResult(BaseBean basebean);
    }
    
    /**
     * Receives the boolean result from HelpCenterApi.collectHandler.
     */
    public interface  CacheCollectListener{
    	void CacheCollectResult(boolean result);
    }
    
    /**
     * Shows a confirm dialog; context must be an Activity because of the cast. Only the confirm
     * button sends the delete request with the session id and diaryId; cancel just dismisses.
     * deleteNoteListener must be non-null, because it is called without a check.
     */
    public static void DeleteNotes(final Context context,final int diaryId,String tip,final DeleteNoteListener deleteNoteListener){
    	final ModelDialog DeleteDialog = new ModelDialog((Activity) context, R.layout.dialog_warm_hint,R.style.dialog_tran);
    	DeleteDialog.setCancelable(true);
    	DeleteDialog.show();
    	// One green colour is used for both button backgrounds and the title text.
    	int colorValue=R.color.background_green;
    	Drawable drawable = Validate.SetDrawable(context, colorValue, 10);
    	TextView tiptext=(TextView) DeleteDialog.findViewById(R.id.textView1);
    	TextView tipContent=(TextView) DeleteDialog.findViewById(R.id.tv_warm_hint_content);
    	Button btnCancel=(Button) DeleteDialog.findViewById(R.id.btn_cancel);
    	Button btnBegin=(Button) DeleteDialog.findViewById(R.id.btn_begin);
    	LinearLayout ltCancel=(LinearLayout) DeleteDialog.findViewById(R.id.lt_cancel);
    	LinearLayout ltBegin=(LinearLayout) DeleteDialog.findViewById(R.id.lt_begin);
    	ltCancel.setBackgroundDrawable(drawable);
    	ltBegin.setBackgroundDrawable(drawable);
    	tiptext.setTextColor(context.getResources().getColor(colorValue));
    	tipContent.setText(tip);
    	btnBegin.setText("确定");
    	btnBegin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismissed before the request starts, so the dialog is gone whatever the outcome.
				DeleteDialog.dismiss();
				String sessionId = new SharePreferencesUser(context).GetSessionId();
				Map<String, String> map = new HashMap<String,String>();
				map.put(CST.JSON_SESSIONID, sessionId);
				map.put(CST.JSON_HOLLOW_ID, diaryId+"");
				new WebServiceUtil().getJsonFormNet(context, map, "https://www.service.example/api/hollow/delete_hollow", true, new HttpCallBack() {
					
					@Override
					public void callback(String json) {
						BaseBean basebean=new JSONUtil<BaseBean>().JsonStrToObject(json, BaseBean.class);
						if (basebean!=null) {
							deleteNoteListener.DeleteNoteResult(basebean);
						}
					}
				});
			}
		});
    	btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DeleteDialog.dismiss();
			}
		});
    	
    }
    
    /**
     * Same dialog layout as DeleteNotes. Confirm calls collectHandler with COLLECT_DELETE for this
     * diaryId and type and forwards its boolean to cacheCollectListener, which must be non-null.
     */
    public static void CacheCollect(final Context context,final int diaryId,String tip, final int type,final CacheCollectListener cacheCollectListener){
    	final ModelDialog CacheDialog = new ModelDialog((Activity) context, R.layout.dialog_warm_hint,R.style.dialog_tran);
    	CacheDialog.setCancelable(true);
    	CacheDialog.show();
    	int colorValue=R.color.background_green;
    	Drawable drawable = Validate.SetDrawable(context, colorValue, 10);
    	TextView tiptext=(TextView) CacheDialog.findViewById(R.id.textView1);
    	TextView tipContent=(TextView) CacheDialog.findViewById(R.id.tv_warm_hint_content);
    	Button btnCancel=(Button) CacheDialog.findViewById(R.id.btn_cancel);
    	Button btnBegin=(Button) CacheDialog.findViewById(R.id.btn_begin);
    	LinearLayout ltCancel=(LinearLayout) CacheDialog.findViewById(R.id.lt_cancel);
    	LinearLayout ltBegin=(LinearLayout) CacheDialog.findViewById(R.id.lt_begin);
    	ltCancel.setBackgroundDrawable(drawable);
    	ltBegin.setBackgroundDrawable(drawable);
    	tiptext.setTextColor(context.getResources().getColor(colorValue));
    	tipContent.setText(tip);
    	btnBegin.setText("确定");
    	btnBegin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CacheDialog.dismiss();
				String sessionId = new SharePreferencesUser(context).GetSessionId();
				HelpCenterApi.collectHandler(context, sessionId, diaryId, type, HelpCenterApi.COLLECT_DELETE, true, new HelpCenterApi.CollectResult() {
					@Override
					public void callback(boolean result) {
						cacheCollectListener.CacheCollectResult(result);
					}
				});
			}
		});
    	btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CacheDialog.dismiss();
			}
		});
    }
    /**
	 * 清除缓存
	 * @param context
	 */
	public static void CleanCache(Context context) {
		// Removes the four SD directories, the four named databases and the CACHEDATA preferences.
		// The session and profile are kept, unlike in OnLogOut.
		DataCleanManager.cleanCustomCache(MyApplication.SD_DIR);
		DataCleanManager.cleanCustomCache(MyApplication.SD_DIR_IMG);
		DataCleanManager.cleanCustomCache(MyApplication.SD_DIR_VOICE);
		DataCleanManager.cleanCustomCache(MyApplication.SD_DIR_CACHE);
		//清除所有数据库表
		DataCleanManager.cleanDatabaseByName(context, "counselor.db");
		DataCleanManager.cleanDatabaseByName(context, "Detail.db");
		DataCleanManager.cleanDatabaseByName(context, "info.db");
		DataCleanManager.cleanDatabaseByName(context, "consult.db");
		new SharePreferenceUtil(context).getPreferences(CST.CACHEDATA).edit().clear().commit();
	}
	
	public static void ConsultWaySelect(final Context context, int State,
			String ConsultId, float price, String price2,int cert_status,String avatars,String Certificate,String NickName) {
		// Network is checked before login. If offline, a toast is shown and the login screen never
		// opens. If online but logged out, isLogin opens LoginActivity because its text is
		// non-empty.
		if (NetWorkManager.isOnLine(context)) {
			if (isLogin(context, "您尚未登录,请登录后重试")) {
				Intent ConsultIntent=new Intent(context, ConsultWayActivity.class);
				ConsultIntent.putExtra(CST.CONSULTSTATE,State);
				ConsultIntent.putExtra(CST.CONSULTANTID, ConsultId);
				ConsultIntent.putExtra(CST.CONSULTPRICE, price);
				ConsultIntent.putExtra(CST.CONSULTPRICE2, price2);
				ConsultIntent.putExtra(CST.CERT_STATUS, cert_status);
				ConsultIntent.putExtra(CST.USERNICKNAME, NickName);
				ConsultIntent.putExtra(CST.CONSULTAVATARS, avatars);
				ConsultIntent.putExtra(CST.CERTIFICATE, Certificate);
				context.startActivity(ConsultIntent);
			}
		}else {
			Validate.Toast(context, "网络异常，请连接后重试 !");
		}
	}
	
	 /**
     * 开始登录
     */
    public static void startLogin(String nickName, String openid, String unionid, String headimgurl,int sex) {
    	 // Null when inti was never called or the context was collected; the success path then
    	 // fails at the Activity cast.
    	 final Context mContext = mContextRef != null ? mContextRef.get() : null;
    	 Map<String, String> map = new HashMap<String, String>();
         map.put(CST.JSON_SEX, sex+"");
         map.put(CST.JSON_NICKNAME, nickName);
         map.put(CST.JSON_OPENID, openid);
         map.put(CST.JSON_UNIONID, unionid);
         map.put(CST.JSON_HEADIMGURL, headimgurl);
         new WebServiceUtil().getJsonFormNet(mContext, map, "https://www.service.example/api/passport/wx_login", true,new HttpCallBack() {
			
			@Override
			public void callback(String json) {
				SoftRegisterBean registerBean = new JSONUtil<SoftRegisterBean>().JsonStrToObject(json, SoftRegisterBean.class);
     		   // Status 0 stores the unread counters in CST statics, the session and profile, and
     		   // the avatar file. NIM login runs only when both accid and token are non-empty,
     		   // then the inti Activity is finished. Status 1 shows the server message; other
     		   // statuses and unparsable replies do nothing.
     		   if(registerBean!=null){
  					if(registerBean.status==0){
  						SharePreferencesUser sharePreference= new SharePreferencesUser(mContext);
  						CST.MESSAGE_NUM = registerBean.new_msgs;
  						CST.CONSULTNUM = registerBean.new_orders;
  						sharePreference.SaveSessionId(registerBean.session);
  						sharePreference.SaveUserPic(registerBean.avatars);
  						sharePreference.SaveUserNickName(registerBean.nickname);
  						sharePreference.SaveUserPhone(registerBean.mobile);
  						sharePreference.setClientID(registerBean.ucode);
  						sharePreference.setLevel(registerBean.lv);
  						//保存头像
  						SaveImageUtil.SaveImagefromNet(registerBean.avatars, CST.UserHeadName,CST.HeadUrl);
  						//保存登录信息
  						if(!TextUtils.isEmpty(registerBean.yx_accid) && !TextUtils.isEmpty(registerBean.yx_token)) {
  							saveLoginInfo(registerBean.yx_accid, registerBean.yx_token);
  							YXLogin(registerBean.yx_accid, registerBean.yx_token);
  						}
  						((Activity)mContext).finish();
  					}else if(registerBean.status==1){
  						Validate.Toast(mContext, registerBean.msg);
  					}
  			   }
			}
		});
    }
    
    /**
     * 云信登录
     */
	public static void YXLogin(String yx_accid, String yx_token) {
		// Asynchronous login. Only success updates DemoCache, the notification toggle and the data
		// cache; failure and exception are only logged.
		LogUtil.LogE("ACCOUNT--->", yx_accid + "");
		// 登录
		final String account = yx_accid;
        final String token = yx_token;
        LoginInfo loginInfo = new LoginInfo(account, token);

        RequestCallback<LoginInfo> callback = 
                new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                LogUtil.LogE("LoginSuccess--->", "登录成功");
                DemoCache.setAccount(account);
                // 初始化消息提醒
                NIMClient.toggleNotification(UserPreferences.getNotificationToggle());
                // 构建缓存
                DataCacheManager.buildDataCacheAsync();
            }

            @Override
            public void onFailed(int code) {
            	LogUtil.LogE("LoginSuccess--->", code+"");
            }

            @Override
            public void onException(Throwable exception) {
            	LogUtil.LogE("LoginSuccess--->", "onException");
            }
        };

        NIMClient.getService(AuthService.class).login(loginInfo)
                .setCallback(callback);

	}
	
	 /**
	  * Persists the NIM credentials; both login paths call this just before YXLogin.
	  */
	 public static void saveLoginInfo(final String account, final String token) {
	        Preferences.saveUserAccount(account);
	        Preferences.saveUserToken(token);
	    }

	/**
     * 消息通知设置
     * 
     * @param flag
     */
    public static void enableMsgNotification(boolean flag) {
        // true passes MSG_CHATTING_ACCOUNT_NONE, so no conversation counts as open and
        // notifications can show. false passes "all", which marks every conversation as being
        // viewed.
        if (flag) {
            NIMClient.getService(MsgService.class).setChattingAccount(
                    MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
        } else {
            NIMClient.getService(MsgService.class).setChattingAccount("all", SessionTypeEnum.None);
        }
    }
    
    /**
     * is_back true, or an app marked as open, just finishes. Otherwise the app restarts at
     * SplashActivity with CLEAR_TOP before this Activity finishes; context must be an Activity.
     */
    public static void backActivity(Context context,boolean is_back) {
        if (is_back){
		    ((Activity)context).finish();
        }else if(AppisOpen(context)){
		    ((Activity)context).finish();
		}else {
			// 已经点击过通知栏，应用已经停止，从新打开应用
			Intent mIntent = new Intent(context,SplashActivity.class);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(mIntent);
			((Activity)context).finish();
			((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}	
	}
    
    private static boolean AppisOpen(Context context) {
		// Defaults to false, so preferences cleared by intoOrderDeatil or intoArticleDetail read
		// as "not open".
		boolean Isopen=new SharePreferenceUtil(context).getPreferences(CST.APPOPENINFO).getBoolean(CST.APPISOPEN, false);
		return Isopen;
	}
    
    public static void getYx_Accid(final Context context) {
    	String SessionId;
    	SharePreferencesUser sharePregerence = new SharePreferencesUser(context);
    	String Ucode = sharePregerence.getClientID();
    	SessionId = sharePregerence.GetSessionId();
    	Map<String, String> map = new HashMap<String, String>();
    	map.put(CST.JSON_SESSIONID, SessionId);
    	map.put(CST.JSON_UCODE, Ucode);
    	// Asks for the NIM credentials with the stored session id and client id. On status 0 it
    	// saves them and logs in, the same tail as startLogin.
    	new WebServiceUtil().getJsonFormNet(context, map, "https://www.service.example/api/main/get_yxid", false, new HttpCallBack() {
			
			@Override
			public void callback(String json) {
				YxAccidBean yxaccidBean = new JSONUtil<YxAccidBean>().JsonStrToObject(json,YxAccidBean.class);
				if (yxaccidBean != null) {
					if (yxaccidBean.status == 0) {
						saveLoginInfo(yxaccidBean.yx_accid, yxaccidBean.yx_token);
						YXLogin(yxaccidBean.yx_accid, yxaccidBean.yx_token);
					}
				}

			}
		});
    }
    
    
    public static void OnLogOut(Context context) {
    	// Must run first, because Logout reads the session id that the next lines clear. In the
    	// other order the server would get a null session.
    	Logout(context);
    	SharePreferencesUser sharePreferencesUsers = new SharePreferencesUser(context);
    	sharePreferencesUsers.SaveSessionId(null);
    	sharePreferencesUsers.SaveUserNickName("");
    	sharePreferencesUsers.SaveUserPic("");
    	sharePreferencesUsers.SaveUserPhone("");
    	sharePreferencesUsers.SaveUserSignature("");
    	sharePreferencesUsers.saveCheckDay("");
    	Preferences.saveUserAccount("");
        Preferences.saveUserToken("");
        // Ends the NIM session after its stored account and token are blanked.
        NIMClient.getService(AuthService.class).logout();
    	new SharePreferenceUtil(context).getPreferences(CST.CACHEDATA).edit().clear().commit();
    	//删除个人头像文件
    	DataCleanManager.cleanCustomCache(CST.HeadUrl);
    	//移除推送别名
    	String clientId = sharePreferencesUsers.getClientID();
    	MyApplication.removeAlias(clientId);
    	sharePreferencesUsers.setClientID("guest");
    	//清空消息数与咨询数
    	CST.MESSAGE_NUM = 0;
    	CST.CONSULTNUM = 0;
    }
    
    private static void Logout(Context context) {
		Map<String, String> map = new HashMap<String, String>();
        SharePreferencesUser sharePreference = new SharePreferencesUser(context);
        String SessionId = sharePreference.GetSessionId();
        map.put(CST.JSON_SESSIONID, SessionId);

        // The reply is only logged. Local logout in OnLogOut goes ahead whether or not this
        // request succeeds.
        new WebServiceUtil().getJsonFormNet(context, map, "https://www.service.example/api/passport/logout", false, new HttpCallBack() {
			
			@Override
			public void callback(String json) {
				LogUtil.LogE("JSON-->",json);
			}
		});
	
	}
}
