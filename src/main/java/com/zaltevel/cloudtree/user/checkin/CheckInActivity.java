/*
 * Lets the logged-in user record a daily mood. On creation it asks the server whether the current
 * day is already checked in. A successful answer shows the recorded-mood panel; anything else
 * shows the mood grid. The grid is filled first from the mood JSON cached in user preferences and
 * then from the network, and a valid network reply replaces that cache. Tapping a cell stores its
 * position in selectPos, which the adapter highlights and the check-in button sends. The session
 * id and the day string are read once in onCreate and reused by every request.
 */
package com.zaltevel.cloudtree.user.checkin;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.BaseBean;
import com.zaltevel.cloudtree.bean.CheckInBean;
import com.zaltevel.cloudtree.session.common.picker.loader.PickerlImageLoadTool;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.untils.cst.CST_url;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.user.checkin.log.CheckLogBean;
import com.zaltevel.cloudtree.utils.DateUtil;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.TopBar;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 每日心情签到
 * mood/get_check tells whether today is checked in (and with which mood); otherwise the moods of
 * mood/get_moods are offered and mood/post_check checks in with the chosen one. A checked-in day
 * is saved as SplashActivity saves it.
 */
public class CheckInActivity extends Activity implements View.OnClickListener {

	/** mood/get_moods 的返回：可选的心情列表 */
	public static class MoodsBean extends BaseBean {
		/**
		 * Moods offered for selection. A null list makes setMoods reject the whole reply, while an
		 * empty list is accepted and leaves the grid empty.
		 */
		public List<CheckLogBean> list;
	}

	/**
	 * Two mutually exclusive panels: lt_checked shows a recorded mood, and lt_check holds the
	 * grid, note box, visibility checkbox and button. showChecked and showMoods each make exactly
	 * one of them visible.
	 */
	private LinearLayout lt_checked, lt_check;
	private ImageView img_mood;
	private TextView tv_mood_title, tv_mood_content;
	private GridView gv_moods;
	private EditText et_check_content;
	private CheckBox cb_open_type;
	private Button bt_check_in;
	private SharePreferencesUser sharePreferencesUser;
	private String SessionId;
	/**
	 * Fixed in onCreate, so a screen left open past midnight still queries and checks in for the
	 * day it was opened.
	 */
	private String today;
	/**
	 * Backing list of the grid, shared by the adapter, the click handler and startCheckIn.
	 * setMoods replaces its contents in place, so the adapter keeps the same reference.
	 */
	private List<CheckLogBean> moodList = new ArrayList<CheckLogBean>();
	private MoodGridAdapter moodAdapter;
	/** 选中的心情位置，-1表示未选 */
	private int selectPos = -1;
	/**
	 * Image options with bg_mood_default as placeholder, used both for the recorded mood image and
	 * for every grid cell.
	 */
	private DisplayImageOptions options;

	/**
	 * The preferences helper, session id and day must be set before getCheckStatus, because its
	 * request and callback read them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_in);
		sharePreferencesUser = new SharePreferencesUser(this);
		SessionId = sharePreferencesUser.GetSessionId();
		today = DateUtil.getCheckInDay();
		options = PickerlImageLoadTool.getDisplayImageOptions(R.drawable.bg_mood_default);
		findView();
		getCheckStatus();
	}

	@Override
	protected void onPause() {
		UserApi.setUmengStaticOnPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		UserApi.setUmengStaticOnResume(this);
		super.onResume();
	}

	private void findView() {
		TopBar.back(this);
		TopBar.setTitle(this, "签到");
		lt_checked = (LinearLayout) findViewById(R.id.lt_checked);
		lt_check = (LinearLayout) findViewById(R.id.lt_check);
		img_mood = (ImageView) findViewById(R.id.img_mood);
		tv_mood_title = (TextView) findViewById(R.id.tv_mood_title);
		tv_mood_content = (TextView) findViewById(R.id.tv_mood_content);
		gv_moods = (GridView) findViewById(R.id.gv_moods);
		et_check_content = (EditText) findViewById(R.id.et_check_content);
		cb_open_type = (CheckBox) findViewById(R.id.cb_open_type);
		bt_check_in = (Button) findViewById(R.id.bt_check_in);
		bt_check_in.setOnClickListener(this);
		moodAdapter = new MoodGridAdapter();
		gv_moods.setAdapter(moodAdapter);
		// Selecting only records the position and redraws the grid; nothing is sent until the
		// check-in button is pressed.
		gv_moods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectPos = position;
				moodAdapter.notifyDataSetChanged();
			}
		});
	}

	/** 查询今天是否已签到 */
	private void getCheckStatus() {
		Map<String, String> map = new HashMap<String, String>();
		map.put(CST.JSON_SESSIONID, SessionId);
		map.put(CST.JSON_CHECK_TIME, today);
		new WebServiceUtil().getJsonFormNet(this, map, CST_url.MOOD_GET_CHECK, true,
				new WebServiceUtil.HttpCallBack() {
					@Override
					public void callback(String json) {
						CheckInBean checkinBean = new JSONUtil<CheckInBean>().JsonStrToObject(json,
								CheckInBean.class);
						// A reply that cannot be parsed (null bean) or carries a non-zero status
						// is treated as not checked in and leads to the mood grid.
						if (checkinBean != null && checkinBean.status == 0) {
							sharePreferencesUser.saveCheckDay(today); // 签到后保存日期
							showChecked(checkinBean);
						} else {
							showMoods();
						}
					}
				});
	}

	/** 显示心情列表：先用缓存，再从网络刷新 */
	private void showMoods() {
		lt_checked.setVisibility(View.GONE);
		lt_check.setVisibility(View.VISIBLE);
		// The cached JSON is parsed first so a previous mood list shows at once; an empty or
		// invalid cache leaves moodList as it was.
		setMoods(sharePreferencesUser.getMoodsJson());
		Map<String, String> map = new HashMap<String, String>();
		map.put(CST.JSON_SESSIONID, SessionId);
		// The flag passed here is true only when the cache produced no moods.
		new WebServiceUtil().getJsonFormNet(this, map, CST_url.GET_MOODS, moodList.isEmpty(),
				new WebServiceUtil.HttpCallBack() {
					@Override
					public void callback(String json) {
						// Only a reply that setMoods accepts is written back, so an error reply
						// never overwrites a good cache.
						if (setMoods(json)) {
							sharePreferencesUser.setMoods(json);
						}
					}
				});
	}

	/**
	 * Parses a mood-list reply into moodList and returns whether it was used. It rejects empty
	 * text, unparsable JSON, a non-zero status and a missing list, and in those cases leaves the
	 * current list and selection untouched.
	 */
	private boolean setMoods(String json) {
		if (TextUtils.isEmpty(json)) {
			return false;
		}
		MoodsBean moodsBean = new JSONUtil<MoodsBean>().JsonStrToObject(json, MoodsBean.class);
		if (moodsBean == null || moodsBean.status != 0 || moodsBean.list == null) {
			return false;
		}
		moodList.clear();
		moodList.addAll(moodsBean.list);
		// Positions refer to the old list, so the selection is cleared; otherwise a refresh could
		// point the button at a different mood.
		selectPos = -1;
		moodAdapter.notifyDataSetChanged();
		return true;
	}

	/** 显示今天签到的心情 */
	private void showChecked(CheckInBean checkinBean) {
		lt_check.setVisibility(View.GONE);
		lt_checked.setVisibility(View.VISIBLE);
		PickerlImageLoadTool.disPlayImageView(checkinBean.pic, img_mood, options);
		tv_mood_title.setText(checkinBean.title);
		tv_mood_content.setText(checkinBean.content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_check_in:
			// The range check also guards against an index beyond a list that changed after the
			// selection.
			if (selectPos < 0 || selectPos >= moodList.size()) {
				Validate.Toast(this, "请选择今天的心情");
			} else {
				startCheckIn(moodList.get(selectPos));
			}
			break;
		default:
			break;
		}
	}

	private void startCheckIn(CheckLogBean mood) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(CST.JSON_SESSIONID, SessionId);
		map.put(CST.JSON_CHECK_TIME, today);
		map.put("mood_id", mood.mood_id);
		// The note is trimmed, so a note of only spaces is sent with nothing in it.
		map.put(CST.JSON_CONTENT, et_check_content.getText().toString().trim());
		// A ticked box sends "1" and an unticked one sends "0".
		map.put(CST.JSON_OPEN_TYPE, cb_open_type.isChecked() ? "1" : "0");
		WebServiceUtil webServiceUtil = new WebServiceUtil();
		webServiceUtil.loadingHint = "正在签到";
		webServiceUtil.getJsonFormNet(this, map, CST_url.CHECK_IN, true,
				new WebServiceUtil.HttpCallBack() {
					@Override
					public void callback(String json) {
						CheckInBean checkinBean = new JSONUtil<CheckInBean>().JsonStrToObject(json,
								CheckInBean.class);
						// Three outcomes: status 0 saves the day and switches to the recorded
						// panel with the returned mood; another status shows the server's msg; an
						// unparsable reply shows a generic failure toast.
						if (checkinBean != null) {
							if (checkinBean.status == 0) {
								sharePreferencesUser.saveCheckDay(today);
								Validate.Toast(CheckInActivity.this, "签到成功");
								showChecked(checkinBean);
							} else {
								Validate.Toast(CheckInActivity.this, checkinBean.msg);
							}
						} else {
							Validate.Toast(CheckInActivity.this, "签到失败,请稍后再试 !");
						}
					}
				});
	}

	/** 心情选择 */
	private class MoodGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return moodList.size();
		}

		@Override
		public Object getItem(int position) {
			return moodList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id; the grid listener uses only the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are reused when the grid scrolls, so every field, including the background
			// below, is set on each call. Without that, a recycled cell would keep the previous
			// cell's highlight.
			if (convertView == null) {
				convertView = LayoutInflater.from(CheckInActivity.this).inflate(
						R.layout.adapter_checkin_mood, parent, false);
			}
			CheckLogBean mood = moodList.get(position);
			ImageView img = (ImageView) convertView.findViewById(R.id.img_mood_item);
			TextView tv = (TextView) convertView.findViewById(R.id.tv_mood_item);
			PickerlImageLoadTool.disPlayImageView(mood.pic, img, options);
			tv.setText(mood.title);
			// The chosen mood is marked with the theme colour.
			convertView.setBackgroundColor(getResources().getColor(
					position == selectPos ? R.color.background_green : R.color.transparent));
			return convertView;
		}
	}
}
