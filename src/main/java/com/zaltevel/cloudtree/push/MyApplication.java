/*
 * Boots the app process: it registers the WeChat API, sets up the Umeng push agent, creates the
 * external storage folders, configures the global ImageLoader and starts the NIM SDK with any
 * saved login. In the main process only, it also starts the chat UI kit with user and contact
 * providers. Push clicks are routed by their extra keys to order, article, web, topic or counselor
 * screens, and custom push messages appear as toasts on the UI thread. A started-activity counter
 * clears the app-open preferences once no activity is visible. The static push agent set here is
 * what addAlias and removeAlias use.
 */
package com.zaltevel.cloudtree.push;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.session.cache.FriendDataCache;
import com.zaltevel.cloudtree.session.cache.NimUserInfoCache;
import com.zaltevel.cloudtree.session.contact.ContactProvider;
import com.zaltevel.cloudtree.session.contact.ImageLoaderKit;
import com.zaltevel.cloudtree.session.main.NimUIKit;
import com.zaltevel.cloudtree.session.viewholder.MsgViewHolderTip;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.user.msg.MsgIndexActivity;
import com.zaltevel.cloudtree.utils.DemoCache;
import com.zaltevel.cloudtree.utils.FileUtils;
import com.zaltevel.cloudtree.utils.MeasureUtil;
import com.zaltevel.cloudtree.utils.Preferences;
import com.zaltevel.cloudtree.utils.SharePreferenceUtil;
import com.zaltevel.cloudtree.utils.SystemUtil;
import com.zaltevel.cloudtree.utils.UserPreferences;
import com.zaltevel.cloudtree.webView.WebActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
		
	/**
	 * Built in options(), which also hands it to UserPreferences so other code reads the same
	 * notification settings.
	 */
	private StatusBarNotificationConfig config; 
	/**
	 * Assigned in onCreate; addAlias and removeAlias read it from their worker threads.
	 */
	public static PushAgent mpushAgent;
	/**
	 * Alias type sent with every addAlias and removeAlias call, so the client id is always
	 * registered under this one type.
	 */
	public static String ALIAS_CLIENT_ID="client_id";
	public static IWXAPI api;
	/**
	 * These paths are fixed when the class loads, from the external storage root at that moment.
	 */
	public static String SD_DIR =Environment.getExternalStorageDirectory()+"/CloudTree/";
	public static String SD_DIR_IMG =Environment.getExternalStorageDirectory()+"/CloudTree/img";
	public static String SD_DIR_VOICE =Environment.getExternalStorageDirectory()+"/CloudTree/voiceRecord";
	public static String SD_DIR_CACHE =Environment.getExternalStorageDirectory()+"/CloudTree/imageloader/Cache";
	/**
	 * Count of started but not yet stopped activities; zero means nothing of the app is visible.
	 */
	private int appCount=0;
	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		super.onCreate();
		// Registers WeChat before anything else so the static api is ready as early as possible.
		regWx();
		mpushAgent = PushAgent.getInstance(this);
 
		mpushAgent.setDebugMode(true);
		try {
			// A failure to create a folder is only printed, and startup carries on.
			FileUtils.createSDDir(SD_DIR);
			FileUtils.createSDDir(SD_DIR_IMG);
			FileUtils.createSDDir(SD_DIR_VOICE);
		} catch (IOException e) {
			e.printStackTrace();
		}
		initImageLoader(this);
		DemoCache.setContext(this);
		// Runs in every process and before the main-process check, with a null login info when
		// nothing is saved.
		NIMClient.init(this, getLoginInfo(), options());
		
		// 以下逻辑只在主进程初始化时执行
		if (inMainProcess()) {
			// Needs infoProvider and contactProvider, which are field initializers and so already
			// exist here.
			initUIKit();
			NIMClient.toggleNotification(UserPreferences.getNotificationToggle());
		}
		
		// Each extra key is checked on its own, so a message carrying several keys opens several
		// screens in this order. The id keys must hold decimal integers for Integer.valueOf.
		UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
		    @Override
		    public void dealWithCustomAction(Context context, UMessage msg) {
		     if(!TextUtils.isEmpty(msg.extra.get("order_id")))
		     {
		    	 UserApi.intoOrderDeatil(context, Integer.valueOf(msg.extra.get("order_id")));
		     }
		     if(!TextUtils.isEmpty(msg.extra.get("heart_article"))){
		    	 UserApi.intoArticleDetail(context, Integer.valueOf(msg.extra.get("heart_article")));
		     }
		     if(!TextUtils.isEmpty(msg.extra.get("infor_article"))){
		    	 UserApi.intoArticleDetail(context, Integer.valueOf(msg.extra.get("infor_article")));
		     }
		     //心情小档
		     if(!TextUtils.isEmpty(msg.extra.get("consul_article"))){
		    	 UserApi.intoMentalityNoteDetail(context, Integer.valueOf(msg.extra.get("consul_article")));
		     }
		     if(!TextUtils.isEmpty(msg.extra.get("activity"))){
		    	 // The activity, psy_test and weekly values are passed on as raw strings; only the
		    	 // WebActivity type differs.
		    	 UserApi.intoActivityWeb(context, msg.extra.get("activity"), WebActivity.TYPE_EVENT);
		     }
		     if(!TextUtils.isEmpty(msg.extra.get("psy_test"))){
		    	 UserApi.intoActivityWeb(context, msg.extra.get("psy_test"), WebActivity.TYPE_PSYCHOLOGY);
		     }
		     if(!TextUtils.isEmpty(msg.extra.get("topic"))){
		    	 UserApi.intoTopicContent(context, Integer.valueOf(msg.extra.get("topic")));
		     }
		     if(!TextUtils.isEmpty(msg.extra.get("consultant"))){
		    	 UserApi.intoCounselorPage(context, msg.extra.get("consultant"));
		     }
		     if(!TextUtils.isEmpty(msg.extra.get("weekly"))){
		    	 UserApi.intoActivityWeb(context, msg.extra.get("weekly"), WebActivity.TYPE_WEEKLY);
		     }
		    }
		   };
		   mpushAgent.setNotificationClickHandler(notificationClickHandler);
		   UmengMessageHandler messageHandler = new UmengMessageHandler() {
		    @Override
		    public void dealWithCustomMessage(final Context context, final UMessage msg) {
		     // Posting to the main looper runs the click tracking and the Toast on the UI thread,
		     // whatever thread delivered the message.
		     new Handler(getMainLooper()).post(new Runnable() {
		      @Override
		      public void run() {
		       // The false flag is passed with the message when it is reported as clicked.
		       UTrack.getInstance(getApplicationContext()).trackMsgClick(msg, false);
		       Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
		      }
		     });
		    }  
		    @Override
		    public void dealWithNotificationMessage(Context context, UMessage msg) {
		     //调用super,会展示通知,不调用super,则不展示通知
		     super.dealWithNotificationMessage(context, msg);
		    }
		   };
		   mpushAgent.setMessageHandler(messageHandler);
		
		// Only start and stop change the counter. Example: A starts (1), B starts (2), A stops
		// (1), B stops (0), which clears the app-open preferences.
		registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			
			@Override
			public void onActivityStopped(Activity activity) {
				appCount--;
				if(appCount==0){
					SharePreferenceUtil spu=new SharePreferenceUtil(getApplicationContext());
					spu.getPreferences(CST.APPOPENINFO).edit().clear().commit();
				}
			}
			
			@Override
			public void onActivityStarted(Activity activity) {
				appCount++;
			}
			
			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
			
			@Override
			public void onActivityResumed(Activity activity) {
			}
			
			@Override
			public void onActivityPaused(Activity activity) {
			}
			
			@Override
			public void onActivityDestroyed(Activity activity) {
			}
			
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}
		});

	}
	/**
	 * Must run once before ImageLoader is used; onCreate calls it.
	 */
	public static void initImageLoader(Context context) {
		// Relative folder under the storage that StorageUtils chooses, so this cache is set apart
		// from the SD_DIR paths.
		File cacheDir = StorageUtils.getOwnCacheDirectory(context,"CloudTree/imageloader/Cache");// 获取到缓存的目录地址
		// 创建配置ImageLoader
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
				context);
		config.threadPriority(Thread.NORM_PRIORITY - 2);//设置线程的优先级
		// Keeps only one decoded size of each image in memory.
		config.denyCacheImageMultipleSizesInMemory();
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());//将保存的时候的URI名称用MD5 加密
		config.diskCacheSize(50 * 1024 * 1024); // 50 MiB sd卡(本地)缓存的最大值
		config.memoryCacheSize(2 * 1024 * 1024);// 2 MiB  内存缓存的最大值
		// LIFO lets the most recent requests, such as rows just scrolled into view, load first.
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		config.writeDebugLogs(); // Remove for release app
		try {
			// If the LRU cache can't be created, the error is printed and the config is built
			// without this custom disk cache.
			config.diskCache(new LruDiskCache(cacheDir, new Md5FileNameGenerator(), 50 * 1024 * 1024));//自定义缓存路径
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sets up the process-wide singleton; it must run once before any ImageLoader call.
		ImageLoader.getInstance().init(config.build());// 全局初始化此配置
	}
	//微信注册
	private void regWx() {
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");
	}
	
	
	/**
	 * Starts a new thread per call so the push call stays off the caller's thread; any exception,
	 * including one from a not yet set agent, is only printed.
	 */
	public static void addAlias(final String clientID)
	{
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					mpushAgent.addAlias(clientID, ALIAS_CLIENT_ID);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}).start();
	}
	/**
	 * Mirror of addAlias: unbinds the same id under the same alias type, on its own thread.
	 */
	public static void removeAlias(final String clientID)
	{
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					mpushAgent.removeAlias(clientID, ALIAS_CLIENT_ID);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}).start();
	}
	
	/**
	 * Registers the full user and contact providers plus the tip message view holder with the chat
	 * UI kit.
	 */
	private void initUIKit() {
		// 初始化
		NimUIKit.init(this, infoProvider, contactProvider);
		NimUIKit.registerTipMsgViewHolder(MsgViewHolderTip.class);
	}

	/**
	 * Builds the SDK options passed to NIMClient.init; it also sets the config field as a side
	 * effect.
	 */
	private SDKOptions options() {
		SDKOptions options = new SDKOptions();

		// 新消息通知提醒配置
		config = new StatusBarNotificationConfig();
		// 点击通知需要跳转到的界面
		config.notificationEntrance = MsgIndexActivity.class;
		config.notificationSmallIconId = R.drawable.ic_launcher;

		// 通知铃声的uri字符串
		config.notificationSound = "android.resource://com.zaltevel.ctcounselor/raw/notification";

		config.vibrate = false;
		config.ring = true;
		options.statusBarNotificationConfig = config;
		// Shares this same config object, so changes made through UserPreferences affect the
		// instance given to the SDK.
		UserPreferences.setStatusConfig(config);

		// 配置保存图片，文件，log等数据的目录
		String sdkPath = Environment.getExternalStorageDirectory() + "/"
				+ getPackageName() + "/nim";
		options.sdkStorageRootPath = sdkPath;

		// 配置是否需要预下载附件缩略图
		options.preloadAttach = true;

		// 配置附件缩略图的尺寸大小，表示向服务器请求缩略图文件的大小
		options.thumbnailSize = MeasureUtil.getScreenWidth(this) / 2;

		// 用户信息提供者
		options.userInfoProvider = new UserInfoProvider() {
			@Override
			public UserInfoProvider.UserInfo getUserInfo(String account) {
				return null;
			}

			@Override
			public String getDisplayNameForMessageNotifier(String account,
					String sessionId, SessionTypeEnum sessionType) {
				return null;
			}

			@Override
			public Bitmap getAvatarForMessageNotifier(String account) {
				return null;
			}

			@Override
			public int getDefaultIconResId() {
				return R.drawable.ic_default_head;
			}

			@Override
			public Bitmap getTeamIcon(String tid) {
				return null;
			}
		};
		return options;
	}

	/**
	 * Auto-login needs both a saved account and a saved token; otherwise the cached account is
	 * cleared and null is returned.
	 */
	private LoginInfo getLoginInfo() {
		String account = Preferences.getUserAccount();
		String token = Preferences.getUserToken();

		LoginInfo info;
		if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(token)) {
			// Only the cache gets the lower-cased account: "Alice01" is cached as "alice01", while
			// LoginInfo keeps "Alice01".
			DemoCache.setAccount(account.toLowerCase());
			info = new LoginInfo(account, token);
		} else {
			DemoCache.setAccount("");
			info = null;
		}

		return info;
	}

	// 用户信息提供者
	private UserInfoProvider infoProvider = new UserInfoProvider() {
		@Override
		public UserInfo getUserInfo(String account) {
			UserInfo user = null;
			// Checks the local cache first. On a miss it starts a remote fetch with no callback
			// and returns null now, so a later call finds the user cached.
			if (!TextUtils.isEmpty(account)) {
				// 先去缓存中找
				user = NimUserInfoCache.getInstance().getUserInfo(account);
			}

			if (user == null) {
				// 去云信服务器取
				NimUserInfoCache.getInstance().getUserInfoFromRemote(account,
						null);
				// 没有取到，返回null
			}

			return user;
		}

		@Override
		public int getDefaultIconResId() {
			return R.drawable.ic_default_head;
		}

		@Override
		public Bitmap getTeamIcon(String teamId) {
			// Every team gets the default head image; a drawable that is not a BitmapDrawable
			// gives null.
			Drawable drawable = getResources().getDrawable(
					R.drawable.ic_default_head);
			if (drawable instanceof BitmapDrawable) {
				return ((BitmapDrawable) drawable).getBitmap();
			}

			return null;
		}

		@Override
		public Bitmap getAvatarForMessageNotifier(String account) {
			UserInfo user = getUserInfo(account);
			// Uses the avatar only when a user is found with a non-empty avatar URL and
			// ImageLoaderKit's cache can supply the bitmap.
			return (user != null && !TextUtils.isEmpty(user.getAvatar())) ? ImageLoaderKit
					.getBitmapFromCache(user.getAvatar(),
							R.dimen.avatar_size_default,
							R.dimen.avatar_size_default) : null;
		}

		@Override
		public String getDisplayNameForMessageNotifier(String account,
				String sessionId, SessionTypeEnum sessionType) {
			return null;
		}
	};

	// 联系人相关操作接口
	private ContactProvider contactProvider = new ContactProvider() {
		@Override
		public List<UserInfoProvider.UserInfo> getUserInfoOfMyFriends() {
			List<NimUserInfo> nimUsers = NimUserInfoCache.getInstance()
					.getAllUsersOfMyFriend();
			// The list is presized to the friend count, and cached NimUserInfo entries are added
			// directly as UserInfo.
			List<UserInfoProvider.UserInfo> users = new ArrayList<UserInfoProvider.UserInfo>(
					nimUsers.size());
			if (!nimUsers.isEmpty()) {
				users.addAll(nimUsers);
			}

			return users;
		}

		@Override
		public int getMyFriendsCount() {
			return FriendDataCache.getInstance().getMyFriendCounts();
		}

		@Override
		public String getUserDisplayName(String account) {
			return NimUserInfoCache.getInstance().getUserDisplayName(account);
		}
	};

	/**
	 * 判断当前应用是否在主进程
	 */
	public boolean inMainProcess() {
		// The main process is the one named exactly after the package; secondary processes have
		// other names.
		String packageName = getPackageName();
		String processName = SystemUtil.getProcessName(this);
		return packageName.equals(processName);
	}
}
