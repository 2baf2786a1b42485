/*
 * Hosts the app's five-tab shell: each bottom tab routes its click to selectPage, which hides
 * every fragment already added, resets all tab labels and icons to grey, then adds or shows the
 * chosen fragment in one container and highlights its tab. Fragments are created on first
 * selection and kept in fields, so hideFragment and selectPage must cover the same set. SetMod
 * turns a module string, a type and a value into a tab switch or a new activity. An online-status
 * observer, registered in onResume and removed in onDestroy, logs the user out on KICKOUT and
 * shows a dialog, and two back presses within two seconds exit.
 */
package com.zaltevel.cloudtree;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltevel.cloudtree.community.fragment.TopicContentActivity;
import com.zaltevel.cloudtree.counselor.FamousCounselorActivity;
import com.zaltevel.cloudtree.counselorpersonal.CounselorPersonActivity;
import com.zaltevel.cloudtree.fragment.CommunityPageFragment;
import com.zaltevel.cloudtree.fragment.CommunityPageUnLogFragment;
import com.zaltevel.cloudtree.fragment.ConsultPageFragment;
import com.zaltevel.cloudtree.fragment.FindPageFragment;
import com.zaltevel.cloudtree.fragment.MainPageFragment;
import com.zaltevel.cloudtree.fragment.MyPageFragment;
import com.zaltevel.cloudtree.push.MyApplication;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.LoginActivity;
import com.zaltevel.cloudtree.user.SettingActivity;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.user.checkin.CheckInActivity;
import com.zaltevel.cloudtree.user.mentalityessay.ArticleDetailsActivity;
import com.zaltevel.cloudtree.user.mentalityessay.MentalityEssayActivity;
import com.zaltevel.cloudtree.user.seekhelp.SeekHelpDetailsActivity;
import com.zaltevel.cloudtree.utils.FileUtils;
import com.zaltevel.cloudtree.utils.LogUtil;
import com.zaltevel.cloudtree.utils.SaveImageUtil;
import com.zaltevel.cloudtree.utils.SharePreferenceUtil;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.ToActivity;
import com.zaltevel.cloudtree.utils.UpdateVersionDownload;
import com.zaltevel.cloudtree.view.ModelDialog;
import com.zaltevel.cloudtree.webView.WebActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.media.player.AudioPlayer;

@SuppressLint({ "NewApi", "ShowToast" })
public class MainFragmentActivity extends FragmentActivity implements
		OnClickListener {

	private LinearLayout mLt_main, mLt_consult, mLt_community, mLt_find, mLt_my;
	private ImageView mImg_main_page, mImg_consult_page, mImg_community_page,
			mImg_find_page, mImg_my_page;
	private TextView mTv_main_page, mTv_consult_page, mTv_community_page,
			mTv_find_page, mTv_my_page;
	private FrameLayout mFlt_layout;
	private MainPageFragment mainPageFragment;
	public CommunityPageFragment communityPageFragment;
	private CommunityPageUnLogFragment communityPageUnLogFragment;
	private ConsultPageFragment consultPageFragment;
	private FindPageFragment findPageFragment;
	private MyPageFragment myPageFragment;
	// Window in milliseconds: a second back press less than 2000 ms after the first finishes the
	// activity.
	private static final long DIFF_DEFAULT_BACK_TIME = 2000;// 默认退出时间
	// Starting at -1 makes the first press always fall outside the window, since the current time
	// minus -1 is far above 2000.
	private long mBackTime = -1;
	// Read once in initView; selectPage re-reads it for the community tab because login state can
	// change after creation.
	private String SessionId;
	private SharePreferencesUser sharePreference;
	private ModelDialog informDialog;
	private Button btn_exit, btn_load; // 退出 再次登录
	// Stays false after one KICKOUT dialog so repeated kick-out events do not stack dialogs;
	// either dialog button sets it back to true.
	private boolean isFiestOpen = true; // 第一次打开在别处登陆
	private AudioPlayer currentAudioPlayer;
	// Built once and reused, so the same instance that was registered is the one passed when
	// unregistering.
	private Observer<StatusCode> userStatusObserver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fragment_main);
		// Must be set before initView, which reads the session id from it.
		sharePreference = new SharePreferencesUser(this);
		initView();
		String clientId = new SharePreferencesUser(this).getClientID();
		MyApplication.addAlias(clientId);

		UpdateVersionDownload.CkeckVersion(this, false);
		// The main page is shown first, so its fragment is the first one added.
		selectPage(0);

		// The avatar is downloaded only when the local file is missing and a stored picture
		// address is non-empty.
		if (!FileUtils.fileIsExists(CST.HeadUrl + CST.UserHeadName + ".JPEG")) {
			String avatars = sharePreference.getUserPic();
			if (!TextUtils.isEmpty(avatars)) {
				// 下载头像图片并保存到本地
				SaveImageUtil.SaveImagefromNet(avatars, CST.UserHeadName,
						CST.HeadUrl);
			}
		}
	}

	/**
	 * 是否注册登录状态
	 */
	private void registerUserStatus(boolean status) {
		// The first call builds the observer and then registers or unregisters by status; later
		// calls with true return early, so repeated onResume calls add it only once, while a call
		// with false (onDestroy) always unregisters.
		if (userStatusObserver == null) {
			userStatusObserver = new Observer<StatusCode>() {

					@Override
					public void onEvent(StatusCode statusCode) {
						LogUtil.LogE("arg0.name()--->", statusCode.name());
						// The user is logged out on every KICKOUT event; only the dialog is gated
						// by isFiestOpen.
						if (statusCode.name().equals("KICKOUT")) {
							UserApi.OnLogOut(MainFragmentActivity.this);
							if (isFiestOpen) {
								onlineInformDialog();
								isFiestOpen = false;
							}
						}
					}
				};
		} else if (status) {
			return; // 已注册过,避免每次 onResume 重复添加
		}
		NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(
				userStatusObserver, status);
	}

	/**
	 * 弹出提示在别处登陆的对话框
	 */
	private void onlineInformDialog() {
		// A new dialog is built on each call; the back key can cancel it but touching outside
		// cannot.
		informDialog = new ModelDialog(MainFragmentActivity.this,
				R.layout.upline_inform_dialog, R.style.dialog_tran);
		informDialog.setCancelable(true);
		informDialog.setCanceledOnTouchOutside(false);
		informDialog.show();
		btn_exit = (Button) informDialog.findViewById(R.id.btn_exit);
		btn_load = (Button) informDialog.findViewById(R.id.btn_again_load);
		btn_exit.setOnClickListener(mOnClickListener);
		btn_load.setOnClickListener(mOnClickListener);
	}

	/**
	 * 弹出对话框点击
	 */
	OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Both buttons dismiss the dialog and reset isFiestOpen, so a later kick-out shows the
			// dialog again.
			case R.id.btn_again_load:
				Intent intent = new Intent(MainFragmentActivity.this,
						LoginActivity.class);
				startActivity(intent);
				informDialog.dismiss();
				isFiestOpen = true;
				break;
			case R.id.btn_exit:
				informDialog.dismiss();
				isFiestOpen = true;
				// The my-page fragment exists only if that tab was opened, hence the null check
				// before switching it to its login view.
				if (myPageFragment != null) {
					myPageFragment.setLoginView();
				}
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// SettingActivity.isExit is a static flag consumed here: the activity jumps to the main
		// tab once and clears it so later resumes do not repeat the jump.
		if (SettingActivity.isExit) {
			selectPage(0);
			SettingActivity.isExit = false;
		}
		// 注册用户在线状态监听
		registerUserStatus(true);
		// Passed false while this activity is in the foreground; onBackPressed passes true just
		// before finishing.
		UserApi.enableMsgNotification(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销用户在线状态监听
		registerUserStatus(false);
	}

	/**
	 * 初始化控件资源
	 */
	private void initView() {
		SessionId = sharePreference.GetSessionId();
		mLt_main = (LinearLayout) findViewById(R.id.lt_main);
		mImg_main_page = (ImageView) findViewById(R.id.img_main_page);
		mTv_main_page = (TextView) findViewById(R.id.tv_main_page);
		mLt_consult = (LinearLayout) findViewById(R.id.lt_consult);
		mImg_consult_page = (ImageView) findViewById(R.id.img_consult_page);
		mTv_consult_page = (TextView) findViewById(R.id.tv_consult_page);
		mLt_community = (LinearLayout) findViewById(R.id.lt_community);
		mImg_community_page = (ImageView) findViewById(R.id.img_community_page);
		mTv_community_page = (TextView) findViewById(R.id.tv_community_page);
		mLt_find = (LinearLayout) findViewById(R.id.lt_find);
		mImg_find_page = (ImageView) findViewById(R.id.img_find_page);
		mTv_find_page = (TextView) findViewById(R.id.tv_find_page);
		mLt_my = (LinearLayout) findViewById(R.id.lt_my);
		mImg_my_page = (ImageView) findViewById(R.id.img_my_page);
		mTv_my_page = (TextView) findViewById(R.id.tv_my_page);
		// All five tab layouts share this activity's onClick, which maps their ids to page
		// indices.
		mLt_main.setOnClickListener(this);
		mLt_consult.setOnClickListener(this);
		mLt_community.setOnClickListener(this);
		mLt_find.setOnClickListener(this);
		mLt_my.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Index mapping: 0 main, 1 consult, 2 community, 3 find, 4 my; the same indices are used
		// by selectPage and SetMod.
		switch (view.getId()) {
		case R.id.lt_consult:
			selectPage(1);
			break;
		case R.id.lt_main:
			selectPage(0);
			break;
		case R.id.lt_community:
			selectPage(2);
			break;
		case R.id.lt_find:
			selectPage(3);
			break;
		case R.id.lt_my:
			selectPage(4);
			break;
		default:
			break;
		}
	}

	/**
	 * dafault为未选中状态
	 */
	private void reSetDefault() {
		// Called before the chosen tab is highlighted, so exactly one tab ends up green.
		mTv_main_page.setTextColor(getResources().getColor(
				R.color.cloudTree_grey_text));
		mTv_consult_page.setTextColor(getResources().getColor(
				R.color.cloudTree_grey_text));
		mTv_community_page.setTextColor(getResources().getColor(
				R.color.cloudTree_grey_text));
		mTv_find_page.setTextColor(getResources().getColor(
				R.color.cloudTree_grey_text));
		mTv_my_page.setTextColor(getResources().getColor(
				R.color.cloudTree_grey_text));
		mImg_main_page.setImageResource(R.drawable.icon_mainpage);
		mImg_consult_page.setImageResource(R.drawable.icon_consultpage);
		mImg_community_page.setImageResource(R.drawable.icon_communitypage);
		mImg_find_page.setImageResource(R.drawable.icon_findpage);
		mImg_my_page.setImageResource(R.drawable.icon_mypage);
	}

	/**
	 * fragment切换
	 */
	public void selectPage(int page) {
		// All changes go into one transaction: hide everything, then add or show one fragment,
		// then commit.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// Hiding first keeps previously added fragments from overlapping the newly shown one in
		// the shared container.
		hideFragment(transaction);
		reSetDefault();
		switch (page) {
		// On first selection the fragment is created and added; on later selections the kept
		// instance is only shown, so its state survives tab switches.
		case 0:
			if (mainPageFragment == null) {
				mainPageFragment = new MainPageFragment();
				transaction.add(R.id.flt_contain, mainPageFragment);
			} else {
				transaction.show(mainPageFragment);
			}
			mTv_main_page.setTextColor(getResources().getColor(
					R.color.background_green));
			mImg_main_page.setImageResource(R.drawable.icon_mianpage_click);
			break;
		case 1:
			if (consultPageFragment == null) {
				consultPageFragment = new ConsultPageFragment();
				transaction.add(R.id.flt_contain, consultPageFragment);
			} else {
				transaction.show(consultPageFragment);
			}
			mTv_consult_page.setTextColor(getResources().getColor(
					R.color.background_green));
			mImg_consult_page
					.setImageResource(R.drawable.icon_consultpage_click);
			break;
		case 2:
			// The session is re-read so the community tab follows the current login state. Both
			// community fragments can exist at once: opened logged out, the unlogged one is added;
			// opened again after login, the logged-in one is added and the other stays hidden.
			SessionId = new SharePreferencesUser(this).GetSessionId();
			if (!TextUtils.isEmpty(SessionId)) {
				if (communityPageFragment == null) {
					communityPageFragment = new CommunityPageFragment(
							getSupportFragmentManager());
					transaction.add(R.id.flt_contain, communityPageFragment);
				} else {
					transaction.show(communityPageFragment);
				}
			} else {
				if (communityPageUnLogFragment == null) {
					communityPageUnLogFragment = new CommunityPageUnLogFragment(
							getSupportFragmentManager());
					transaction
							.add(R.id.flt_contain, communityPageUnLogFragment);
				} else {
					transaction.show(communityPageUnLogFragment);
				}
			}
			mTv_community_page.setTextColor(getResources().getColor(
					R.color.background_green));
			mImg_community_page
					.setImageResource(R.drawable.icon_communitypage_click);
			break;
		case 3:
			if (findPageFragment == null) {
				findPageFragment = new FindPageFragment();
				transaction.add(R.id.flt_contain, findPageFragment);
			} else {
				transaction.show(findPageFragment);
			}
			mTv_find_page.setTextColor(getResources().getColor(
					R.color.background_green));
			mImg_find_page.setImageResource(R.drawable.icon_findpage_click);
			break;
		case 4:
			if (myPageFragment == null) {
				myPageFragment = new MyPageFragment();
				transaction.add(R.id.flt_contain, myPageFragment);
			} else {
				transaction.show(myPageFragment);
			}
			mTv_my_page.setTextColor(getResources().getColor(
					R.color.background_green));
			mImg_my_page.setImageResource(R.drawable.icon_mypage_click);
			break;
		// An unknown index hides all fragments and greys all tabs without showing anything; the
		// transaction is still committed.
		default:
			break;
		}
		// The fragment fields above are assigned synchronously even though the commit is applied
		// later, which SetMod relies on when it sets indexPage right after selectPage(2).
		transaction.commit();
	}

	/**
	 * 隐藏已添加的fragment,防止出现fragment重叠问题
	 */
	private void hideFragment(FragmentTransaction transaction) {
		// Every fragment field must be listed here; a new tab fragment left out would stay visible
		// under the others.
		if (mainPageFragment != null) {
			transaction.hide(mainPageFragment);
		}
		if (communityPageFragment != null) {
			transaction.hide(communityPageFragment);
		}
		if (consultPageFragment != null) {
			transaction.hide(consultPageFragment);
		}
		if (communityPageUnLogFragment != null) {
			transaction.hide(communityPageUnLogFragment);
		}
		if (findPageFragment != null) {
			transaction.hide(findPageFragment);
		}
		if (myPageFragment != null) {
			transaction.hide(myPageFragment);
		}
	}

	// mod must be non-null; a mod matching no branch does nothing. value is passed on as an id or
	// address depending on the branch.
	public void SetMod(String mod, int type, String value) {
		// endsWith, not equals, so any mod ending in consult selects the consult tab; consultant
		// does not end in consult and falls through to the next branch.
		if (mod.endsWith("consult")) {
			if (type == 1) {
				selectPage(1);
			}
		} else if (mod.equals("consultant")) {
			if (type == 1) {
				Intent intent = new Intent(MainFragmentActivity.this,
						ConsultantActivity.class);
				intent.putExtra(CST.CONSULT_SORT, 0);
				startActivity(intent);
			} else if (type == 2) {
				Intent intent = new Intent(MainFragmentActivity.this,
						CounselorPersonActivity.class);
				intent.putExtra(CST.CONSULTANT_ID, value);
				startActivity(intent);
			}
		} else if (mod.equals("famous")) {
			Intent intent = new Intent(MainFragmentActivity.this,
					FamousCounselorActivity.class);
			startActivity(intent);
		} else if (mod.equals("forum")) {// 社区
			selectPage(2);
		} else if (mod.equals("toppic")) {
			if (type == 1) {// 话题
				Intent intent = new Intent(MainFragmentActivity.this,
						TopicContentActivity.class);
				// value must be a decimal integer here, otherwise Integer.valueOf throws
				// NumberFormatException; the same holds for the tree-hole and article ids below.
				intent.putExtra(CST.TOPIC_ID, Integer.valueOf(value));
				startActivity(intent);
			} else if (type == 2) {// 树洞
				Intent detailIntent = new Intent(MainFragmentActivity.this,
						SeekHelpDetailsActivity.class);
				detailIntent.putExtra(CST.HOLLOWID, Integer.valueOf(value));
				startActivity(detailIntent);
			}
		} else if (mod.equals("mood")) {
			// selectPage(2) has already created whichever community fragment matches the session,
			// and the same session check picks which of the two gets its indexPage set.
			if (type == 1) {// 社区心情
				selectPage(2);
				if (!TextUtils.isEmpty(new SharePreferencesUser(this)
						.GetSessionId())) {
					communityPageFragment.indexPage = 4;
				} else {
					communityPageUnLogFragment.indexPage = 3;
				}
			} else if (type == 2) {// 签到页面
				ToActivity.startActivity(this, CheckInActivity.class, false);
			}
		} else if (mod.equals("discover")) {
			selectPage(3);
		} else if (mod.equals("psychtest")) {// 心理测试
			if (type == 1) {
				Intent intent = new Intent(MainFragmentActivity.this,
						WebActivity.class);
				intent.putExtra(CST.URL_TYPE, WebActivity.TYPE_PSYCHOLOGY);
				intent.putExtra(CST.CTCOUNSELOR_URL, value);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				Intent intent = new Intent(MainFragmentActivity.this,
						WebActivity.class);
				intent.putExtra(CST.URL_TYPE, WebActivity.TYPE_PSYCHOLOGY);
				intent.putExtra(CST.CTCOUNSELOR_URL, value);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		} else if (mod.equals("event")) {
			Intent intentbelow = new Intent(MainFragmentActivity.this,
					WebActivity.class);
			intentbelow.putExtra(CST.URL_TYPE, WebActivity.TYPE_EVENT);
			// The client id is appended as a ucode query parameter, which assumes value carries no
			// query string of its own.
			intentbelow.putExtra(CST.CTCOUNSELOR_URL,
					value + "?ucode=" + new SharePreferencesUser(this).getClientID());
			intentbelow.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentbelow);
		} else if (mod.equals("article")) {
			if (type == 1) {// 认知文章
				Intent intent = new Intent(MainFragmentActivity.this,
						MentalityEssayActivity.class);
				startActivity(intent);
			} else if (type == 2) {
				Intent intent = new Intent(MainFragmentActivity.this,
						ArticleDetailsActivity.class);
				intent.putExtra(CST.ARTICLE_ID, Integer.valueOf(value));
				startActivity(intent);
			}
		} else if (mod.equals("my")) {
			selectPage(4);
		} else if (mod.equals("weekly")) {
			Intent intent = new Intent(MainFragmentActivity.this,
					WebActivity.class);
			intent.putExtra(CST.URL_TYPE, WebActivity.TYPE_WEEKLY);
			intent.putExtra(CST.CTCOUNSELOR_URL, value);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	@Override
	public void onBackPressed() {
		long nowTime = System.currentTimeMillis();
		// Trace: a press at 10000 ms shows the toast and stores 10000; a press at 11500 (1500 <
		// 2000) exits; a press at 12500 instead shows the toast again and restarts the window.
		if ((nowTime - mBackTime) >= DIFF_DEFAULT_BACK_TIME) {
			mBackTime = nowTime;
			Toast.makeText(getApplicationContext(), R.string.exit_app_str, 0)
					.show();
		} else {
			// Before finishing, message notifications are turned back on and the app-open
			// preferences are cleared.
			UserApi.enableMsgNotification(true);
			// 清空preferences文件
			SharePreferenceUtil sp = new SharePreferenceUtil(this);
			sp.getPreferences(CST.APPOPENINFO).edit().clear().commit();
			finish();
		}
	}
}
