/*
 * Loads home data for CounselorPersonActivity.CounselorId and shows each non-empty field as a
 * title/content row inside a single list row. setScrollCallBack must be called before
 * onCreateView, because the callback is handed to the list there. getStickyHeight and setStickyH
 * let the parent read and align the header offset.
 */
package com.zaltevel.cloudtree.counselor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.ConsultantHomeBean;
import com.zaltevel.cloudtree.counselorpersonal.CounselorDetailFragment;
import com.zaltevel.cloudtree.counselorpersonal.CounselorPersonActivity;
import com.zaltevel.cloudtree.counselorpersonal.StickyListView;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.untils.cst.CST_url;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.WebServiceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 咨询师基本信息
 * The first page of the counselor home (CounselorDetailFragment): name, sex, place, education,
 * major, qualification, organisation, fields, languages and the introduction of
 * CounselorPersonActivity.CounselorId, in a StickyListView below the shared sticky header.
 */
public class CounselorInfoFragment extends Fragment {

	private View view;
	private StickyListView xlistview;
	private LinearLayout lt_info_rows;
	private CounselorDetailFragment.StickyScrollCallBack scrollListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_counselor_info, container, false);
		// The whole information is one list row, so the list can scroll it under the sticky header.
		final View infoView = inflater.inflate(R.layout.adapter_counselor_info, null);
		lt_info_rows = (LinearLayout) infoView.findViewById(R.id.lt_info_rows);
		// Top padding of STICKY_HEIGHT2 keeps the first rows clear of the header. A minimum height
		// of one screen lets the list scroll even when few rows are shown.
		infoView.setPadding(0, CounselorDetailFragment.STICKY_HEIGHT2, 0, 0);
		infoView.setMinimumHeight(getResources().getDisplayMetrics().heightPixels);
		xlistview = (StickyListView) view.findViewById(R.id.stickyListView);
		xlistview.setPullLoadEnable(false);
		xlistview.setScrollCallBack(scrollListener);
		xlistview.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				// There is exactly one row, always the same infoView, so it is never rebuilt on
				// scroll.
				return 1;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return infoView;
			}
		});
		StartGetData();
		return view;
	}

	// 设置一个callback用来获取scrollview的高度
	public void setScrollCallBack(CounselorDetailFragment.StickyScrollCallBack scrollListener) {
		this.scrollListener = scrollListener;
	}

	public int getStickyHeight() {
		// Before the view exists nothing is scrolled, so 0 is returned.
		if (xlistview == null) {
			return 0;
		}
		int scrollHeight = xlistview.getFirstViewScrollTop();
		// Scrolling past STICKY_HEIGHT1 still reports STICKY_HEIGHT1, so callers see at most that
		// value.
		if (scrollHeight > CounselorDetailFragment.STICKY_HEIGHT1) {
			scrollHeight = CounselorDetailFragment.STICKY_HEIGHT1;
		}
		return scrollHeight;
	}

	public void invalidScroll() {
	}

	/** 设置stickyView的高度 */
	public void setStickyH(int stickyH) {
		// Differences under 5px are ignored. Otherwise the only row is placed stickyH pixels above
		// the top, so stickyH 120 scrolls it up 120px.
		if (xlistview != null && Math.abs(stickyH - getStickyHeight()) >= 5) {
			xlistview.setSelectionFromTop(0, -stickyH);
		}
	}

	/** 获取咨询师详细信息 */
	private void StartGetData() {
		Map<String, String> map = new HashMap<String, String>();
		String SessionId = new SharePreferencesUser(getActivity()).GetSessionId();
		// The session id is sent only when one is stored, so an empty id is never sent.
		if (!TextUtils.isEmpty(SessionId)) {
			map.put(CST.JSON_SESSIONID, SessionId);
		}
		new WebServiceUtil().getJsonFormNet(getActivity(), map,
				CST_url.CONSULTANT_HOME + CounselorPersonActivity.CounselorId, false,
				new WebServiceUtil.HttpCallBack() {
					@Override
					public void callback(String json) {
						ConsultantHomeBean bean = new JSONUtil<ConsultantHomeBean>().JsonStrToObject(
								json, ConsultantHomeBean.class);
						// Rows are built only for a parsed bean with status 0 while the fragment
						// is still attached, because addRow uses getActivity.
						if (bean != null && bean.status == 0 && isAdded()) {
							setView(bean);
						}
					}
				});
	}

	private void setView(ConsultantHomeBean bean) {
		// Clearing first means a second load replaces the rows instead of adding a copy.
		lt_info_rows.removeAllViews();
		addRow("姓名", bean.real_name);
		// Sex 1 shows 男, 2 shows 女, and any other value shows 未知.
		addRow("性别", bean.sex == 1 ? "男" : bean.sex == 2 ? "女" : "未知");
		addRow("所在地", bean.city);
		addRow("学历", bean.learning);
		addRow("专业", bean.specialty);
		addRow("资质", bean.certificate);
		addRow("机构", bean.org);
		addRow("擅长方向", bean.good_cat);
		addRow("咨询语言", bean.language);
		if (!TextUtils.isEmpty(bean.brief)) {
			// The introduction is rendered from HTML, so tags in brief become styled text.
			addRow("个人简介", Html.fromHtml(bean.brief));
		}
	}

	/** 空的项目不显示 */
	private void addRow(String title, CharSequence content) {
		if (TextUtils.isEmpty(content)) {
			return;
		}
		// Inflating against the container without attaching gives the row the container's layout
		// params before addView.
		View row = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_counselor_info_row,
				lt_info_rows, false);
		((TextView) row.findViewById(R.id.tv_info_title)).setText(title);
		((TextView) row.findViewById(R.id.tv_info_content)).setText(content);
		lt_info_rows.addView(row);
	}
}
