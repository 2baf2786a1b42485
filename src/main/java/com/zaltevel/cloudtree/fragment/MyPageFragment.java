/*
 * Builds the "my page" tab: a profile header that switches between logged-in and logged-out
 * layouts, a row of shortcuts (follows, fans, points, posts, check-in) and a fixed settings list.
 * The menu entries and the button background are built once in onCreate, and the local message
 * database and user preferences are opened in onActivityCreated. Every onResume then rebinds the
 * views, attaches a fresh adapter, picks the header layout and fetches profile and message data
 * from the server. That response refreshes the header, stores the messages locally and updates the
 * unread and new-order counters in CST.
 */
package com.zaltevel.cloudtree.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.adapter.ContentAdapter;
import com.zaltevel.cloudtree.model.ContentModel;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.ExpensesActivity;
import com.zaltevel.cloudtree.user.HelpRecordActivity;
import com.zaltevel.cloudtree.user.LoginActivity;
import com.zaltevel.cloudtree.user.ModificationInfoActivity;
import com.zaltevel.cloudtree.user.MyAccountActivity;
import com.zaltevel.cloudtree.user.SettingActivity;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.user.advisory.AdvisoryWholeFragment;
import com.zaltevel.cloudtree.user.checkin.CheckInActivity;
import com.zaltevel.cloudtree.user.collection.MyCollectionActivity;
import com.zaltevel.cloudtree.user.credit.UserCreditActivity;
import com.zaltevel.cloudtree.user.friendgroup.FriendsListActivity;
import com.zaltevel.cloudtree.user.msg.MessageBean;
import com.zaltevel.cloudtree.user.seekhelp.MyHelpListActivity;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.Methods;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.ToActivity;
import com.zaltevel.cloudtree.utils.Utility;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;
import com.zaltevel.cloudtree.view.RoundedImageView;
import com.zaltevel.cloudtree.webView.WebActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

public class MyPageFragment extends Fragment {

	/**
	 * Inflated layout; every findViewById in initView searches this view, so it must be set before
	 * onResume runs.
	 */
	private View mView;

	private LinearLayout lt_topbar_mypage;
	private LinearLayout lt_no_login;

	private TextView mMenu_top_title_mypage;

	private RelativeLayout lt_login;

	private LinearLayout mLt_attention;
	private LinearLayout mLt_integral;
	private FrameLayout mLt_sign;
	private RoundedImageView mImg_my_headpic;
	private TextView mTv_my_name;
	private TextView mTv_my_grade;
	private TextView mTv_my_signature;
	private ImageView mImg_my_more;
	private LinearLayout mLt_dynamic;

	private TextView mTv_attention;
	private TextView mTv_fans;
	private TextView mTv_dynamic;
	private LinearLayout mLt_fans;
	private TextView mTv_integral;
	private Button mBtn_sign;
	/**
	 * Local message store opened in onActivityCreated; updateData saves each received message here
	 * and counts the unread ones.
	 */
	private FinalDb db;

	// 设置内容的list
	private List<ContentModel> contentList;
	private ListView mListview_content;
	// 设置内容的adapter
	private ContentAdapter adapter;

	private SharePreferencesUser sharepreferencesUser;
	/**
	 * Session id read in updateData; updateMsgMaxID reuses this field, so it only holds a value
	 * once updateData has run.
	 */
	private String sid;

	/**
	 * Built once in onCreate and applied to the check-in frame on every initView call.
	 */
	private Drawable drawable;// button背景

	public MyPageFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's layout params from XML are not applied
		// against the container.
		mView = inflater.inflate(R.layout.mypage_fragment, null);

		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The database and preferences are created here, before any onResume, so setLoginView and
		// updateData can rely on both being non-null.
		db = FinalDb.create(getActivity(), "message.db");

		sharepreferencesUser = new SharePreferencesUser(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Order matters: initView binds the views, setView needs the bound ListView, setLoginView
		// needs the header views, and updateData's callback calls notifyDataSetChanged on the
		// adapter that setView creates.
		initView();
		setView();
		setLoginView();
		updateData();
	}

	private void setView() {
		// 设置listview高度
		adapter = new ContentAdapter(getActivity(), contentList, ItemClickListener);
		mListview_content.setAdapter(adapter);
		Utility untility = new Utility();
		// A ListView placed inside another scrolling layout would otherwise measure to a single
		// row, so its height is set from the total height of its children.
		untility.setListViewHeightBasedOnChildren(mListview_content);
	}

	/**
	 * Routes clicks from the adapter's rows. lt_pay needs a login. lt_select rows carry their menu
	 * title in the R.id.slidemenu tag and are dispatched by matching that text.
	 */
	View.OnClickListener ItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.lt_pay:
				if (UserApi.isLogin(getActivity(), "您还未登录。")) {
					Methods.startActivity(getActivity(), ExpensesActivity.class,
							false);
				}
				break;
			case R.id.lt_select:
				Intent webIntent;
				String name = (String) v.getTag(R.id.slidemenu);
				int position = (Integer) v.getTag(R.id.MenuPosition);

				// Settings is the only entry that opens without a login check. The other titles
				// must match the strings in initListData exactly, or the click does nothing.
				if (name.equals("设置")) {
					Methods.startActivity(getActivity(),
							SettingActivity.class, false);
				} else {
					if (UserApi.isLogin(getActivity(), "您还未登录。")) {
						if (name.equals("我的咨询")) {
							Methods.startActivity(getActivity(),
									AdvisoryWholeFragment.class, false);
						} else if (name.equals("我的收藏")) {
							Methods.startActivity(getActivity(),
									MyCollectionActivity.class, false);
						} else if (name.equals("我的账户")) {
							// A static flag is set on the target class before launch so the
							// account screen knows to reload.
							MyAccountActivity.isReflesh = true;
							Methods.startActivity(getActivity(),
									MyAccountActivity.class, false);
						} else if (name.equals("我的活动")) {
							webIntent = new Intent(getActivity(),
									WebActivity.class);
							webIntent.putExtra(CST.URL_TYPE,
									WebActivity.TYPE_MY_EVENT);
							// The user's client id is appended as the ucode query parameter, so
							// the web page shows only this user's events.
							webIntent
									.putExtra(
											CST.CTCOUNSELOR_URL,
											"http://www.service-site.example/event/my_event.html?ucode="
													+ sharepreferencesUser
															.getClientID());
							webIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(webIntent);
						} else if (name.equals("我的求助")) {
							Methods.startActivity(getActivity(),
									HelpRecordActivity.class, false);
						}
					}
				}
				break;
			}
		}
	};
	
	private void updateData() {
		// The session id is the only request parameter, and it is kept in the field so
		// updateMsgMaxID can send the same id.
		sid = sharepreferencesUser.GetSessionId();
		Map<String, String> map = new HashMap<String, String>();
		map.put(CST.JSON_SESSIONID, sid);
		WebServiceUtil wbs = new WebServiceUtil();
		wbs.getJsonFormNet(getActivity(), map,
				"https://www.service-site.example/api/my/index", false,
				new WebServiceUtil.HttpCallBack() {

					@Override
					public void callback(String json) {
						JSONUtil<MessageBean> JSONUtil = new JSONUtil<MessageBean>();
						MessageBean bean = JSONUtil.JsonStrToObject(json,
								MessageBean.class);
						// A null bean, for example from unparseable JSON, leaves the header and
						// counters unchanged.
						if (bean != null) {
							mTv_my_grade.setText(bean.lv);
							mTv_my_signature.setText(bean.signature);
							// The signature is written back to preferences, so setLoginView shows
							// it on the next resume even before this request returns.
							sharepreferencesUser
									.SaveUserSignature(bean.signature);

							List<MessageBean.Msg> msgs = bean.msgs;
							if (msgs != null) {
								if(msgs.size() > 0){
									if(msgs.get(0) != null){
										// The first message's id is reported to the server with
										// type 1, marking it as the newest id the client has
										// received.
										updateMsgMaxID(msgs.get(0).msg_id, 1);
									}
								}
								adapter.notifyDataSetChanged();
								for (int i = 0; i < msgs.size(); i++) {
									// Each message in the response is saved as its own row. The
									// unread count below is then taken over the whole table, not
									// just this batch.
									db.save(msgs.get(i));
								}
								// Counts stored messages with read_status 0 for the current client
								// id. For example, 3 earlier unread rows plus 2 new unread ones
								// set MESSAGE_NUM to 5.
								List<MessageBean.Msg> msgsDB = db.findAllByWhere(
										MessageBean.Msg.class, "read_status = 0 AND ucode = \""
												+ sharepreferencesUser.getClientID() + "\"");
								if(msgsDB != null){
									CST.MESSAGE_NUM = msgsDB.size();
								}
								// new_orders is copied only inside the msgs null check, so a
								// response without msgs leaves CONSULTNUM at its old value.
								CST.CONSULTNUM = bean.new_orders;
							}
						}
					}
				});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initListData();
		drawable = Validate.SetDrawable(getActivity(), R.color.background_green,
				10);
	}

	/**
	 * Runs on every resume: it looks up all views again, reapplies the green top bar and the
	 * check-in background, and reattaches the click listeners.
	 */
	private void initView() {
		mImg_my_headpic = (RoundedImageView) mView
				.findViewById(R.id.img_my_headpic);
		lt_topbar_mypage = (LinearLayout) mView
				.findViewById(R.id.lt_topbar_mypage);
		lt_topbar_mypage.setBackgroundColor(getActivity().getResources()
				.getColor(R.color.background_green));
		lt_no_login = (LinearLayout) mView.findViewById(R.id.lt_no_login);
		lt_login = (RelativeLayout) mView.findViewById(R.id.lt_login);
		mTv_my_name = (TextView) mView.findViewById(R.id.tv_my_name);
		mTv_my_grade = (TextView) mView.findViewById(R.id.tv_my_grade);
		mTv_my_signature = (TextView) mView.findViewById(R.id.tv_my_signature);
		mImg_my_more = (ImageView) mView.findViewById(R.id.img_my_more);
		mLt_dynamic = (LinearLayout) mView.findViewById(R.id.lt_dynamic);
		mTv_dynamic = (TextView) mView.findViewById(R.id.tv_dynamic);
		// 我的关注
		mLt_attention = (LinearLayout) mView.findViewById(R.id.lt_attention);
		mTv_attention = (TextView) mView.findViewById(R.id.tv_attention);
		// 我的粉丝
		mLt_fans = (LinearLayout) mView.findViewById(R.id.lt_fans);
		mTv_fans = (TextView) mView.findViewById(R.id.tv_fans);
		// 我的积分
		mLt_integral = (LinearLayout) mView.findViewById(R.id.lt_integral);
		mTv_integral = (TextView) mView.findViewById(R.id.tv_integral);
		// 每日签到
		mLt_sign = (FrameLayout) mView.findViewById(R.id.lt_sign);
		mBtn_sign = (Button) mView.findViewById(R.id.btn_sign);
		// 设置内容
		mListview_content = (ListView) mView
				.findViewById(R.id.listview_content);
		
		mLt_sign.setBackgroundDrawable(drawable);
		
		lt_no_login.setOnClickListener(onMenuNoLogin);
		lt_login.setOnClickListener(onMenuClick);
		mLt_attention.setOnClickListener(onMenuClick);
		mLt_fans.setOnClickListener(onMenuClick);
		mLt_integral.setOnClickListener(onMenuClick);
		mLt_dynamic.setOnClickListener(onMenuClick);
		mBtn_sign.setOnClickListener(onMenuClick);
	}

	// 判断登陆状态
	public void setLoginView() {
		// An empty message is passed because this check only chooses which header layout to show.
		if (UserApi.isLogin(getActivity(), "")) {
			lt_login.setVisibility(View.VISIBLE);
			lt_no_login.setVisibility(View.GONE);
			UserApi.judgeHeadDisplay(getActivity(), mImg_my_headpic);
			// Name, signature and level come from preferences; updateData later overwrites level
			// and signature with server values.
			mTv_my_name.setText(sharepreferencesUser.getUserNickName());
			mTv_my_signature.setText(sharepreferencesUser.getUserSignature());
			mTv_my_grade.setText(sharepreferencesUser.getLevel());

		} else {
			lt_no_login.setVisibility(View.VISIBLE);
			lt_login.setVisibility(View.GONE);
		}

	}

	// 未登陆 的Item
	View.OnClickListener onMenuNoLogin = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.lt_no_login:
				System.out.println("lt_no_login");
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_up,
						R.anim.out_to_buttom);
				break;
			}
		}
	};

	/**
	 * Every shortcut requires a login. When the check fails, none of the switch cases run.
	 */
	View.OnClickListener onMenuClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (UserApi.isLogin(getActivity(), "请您先登录")) {
				switch (v.getId()) {
				case R.id.lt_login:
					ToActivity.startActivity(getActivity(),
							ModificationInfoActivity.class, false);
					break;
				case R.id.lt_attention: // 关注
					Intent iAttention = new Intent();
					iAttention.setClass(getActivity(),
							FriendsListActivity.class);
					// FriendsListActivity takes GROUP_TYPE 0 for followed users and 1 for fans.
					iAttention.putExtra("GROUP_TYPE", 0);
					iAttention.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(iAttention);
					break;
				case R.id.lt_fans:
					Intent iFans = new Intent();
					iFans.setClass(getActivity(), FriendsListActivity.class);
					iFans.putExtra("GROUP_TYPE", 1);
					iFans.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(iFans);
					break;
				case R.id.lt_integral:
					ToActivity.startActivity(getActivity(),
							UserCreditActivity.class, false);
					break;
				case R.id.lt_dynamic:
					Intent myHelpIntent = new Intent(getActivity(),
							MyHelpListActivity.class);
					// IS_MY_HELP set to true makes the help list show only this user's requests.
					myHelpIntent.putExtra(CST.IS_MY_HELP, true);
					startActivity(myHelpIntent);
					break;
				case R.id.btn_sign:
					ToActivity.startActivity(getActivity(),
							CheckInActivity.class, false);
					break;
				}
			}
		}
	};

	// 初始化设置内容列表
	private void initListData() {
		// Entry order here sets the row order in the list. The titles double as the keys
		// ItemClickListener matches on.
		contentList = new ArrayList<ContentModel>();

		contentList.add(new ContentModel(R.drawable.ic_my_consult, "我的咨询"));
		contentList.add(new ContentModel(R.drawable.icon_my_quickhelp, "我的求助"));
		contentList.add(new ContentModel(R.drawable.ic_my_account, "我的账户"));
		contentList.add(new ContentModel(R.drawable.ic_my_activity, "我的活动"));
		contentList.add(new ContentModel(R.drawable.ic_my_collection, "我的收藏"));
		contentList.add(new ContentModel(R.drawable.ic_setting, "设置"));
	}
	
	/**
	 * Sends the session id, the newest message id and the type as a string to the sync endpoint.
	 * The callback is empty, so the reply changes nothing on screen.
	 */
	private void updateMsgMaxID(String id, int type) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(CST.JSON_SESSIONID, sid);
		map.put(CST.JSON_MAX_ID, id);
		map.put(CST.JSON_TYPE, type + "");
		WebServiceUtil wbs = new WebServiceUtil();
		wbs.getJsonFormNet(getActivity(), map,
				"https://www.service-site.example/api/passport/sync_id", false,
				new WebServiceUtil.HttpCallBack() {

					@Override
					public void callback(String json) {

					}
				});
	}
}
