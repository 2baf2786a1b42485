/*
 * Shows the user's collected community topics in a pull-to-refresh list and lets them open or like
 * a topic. onCreate reads the session id, and onActivityCreated binds the views and then requests
 * page 1. The network callback merges each page into mList, turns load-more on or off by page
 * size, and builds the adapter on the first success. A failed later page rolls the page number
 * back.
 */
package com.zaltevel.cloudtree.user.collection;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.adapter.CommunityTopicAdapter;
import com.zaltevel.cloudtree.bean.CommunityListBean;
import com.zaltevel.cloudtree.pullrefresh.XListView;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.seekhelp.HelpCenterApi;
import com.zaltevel.cloudtree.user.seekhelp.SeekHelpDetailsActivity;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户收藏社区帖子
 */
public class SocialCollectionFragment extends Fragment implements
		XListView.IXListViewListener {
	private XListView mListView;
	private View mView;
	private CommunityTopicAdapter communityTopicAdapter;
	private List<CommunityListBean.Discuss_List> mList = new ArrayList<CommunityListBean.Discuss_List>();
	private LinearLayout lt_error_hint_attention;
	private TextView tv_error_hint_attention;
	private String SessionId;

	/**
	 * Passed to getJsonFormNet; it is true only for the first request, because refresh and
	 * load-more set it to false.
	 */
	private boolean isOpen = true;
	private int page = 1;
	/**
	 * Checked by onRefresh and onLoadMore, and set back to true at the end of each callback.
	 */
	private boolean canLoadData = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_community_attention, null);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		// initView must come first, because the callback writes to mListView and
		// tv_error_hint_attention.
		startGetData();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SessionId = new SharePreferencesUser(getActivity()).GetSessionId();
	}

	private void initView() {
		mListView = (XListView) mView
				.findViewById(R.id.xlistView_community_attention);
		lt_error_hint_attention = (LinearLayout) mView
				.findViewById(R.id.lt_error_hint_attention);
		tv_error_hint_attention = (TextView) mView
				.findViewById(R.id.tv_error_hint_attention);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setAutoLoadEnable(false);
		mListView.setXListViewListener(this);
	}

	/**
	 * Called once, on the first successful reply; later replies only notify the adapter. The empty
	 * view shows the hint whenever the list has no rows.
	 */
	private void SetView() {
		communityTopicAdapter = new CommunityTopicAdapter(getActivity(), mList,
				mOnClickListener, CST.DYNAMIC_TYPE_NORMAL, false);
		communityTopicAdapter.notifyDataSetChanged();
		mListView.setAdapter(communityTopicAdapter);
		mListView.setEmptyView(lt_error_hint_attention);
	}

	private void startGetData() {

		Map<String, String> map = new HashMap<String, String>();
		// With no session id, the request is sent with an empty parameter map.
		if (!TextUtils.isEmpty(SessionId)) {
			map.put(CST.JSON_SESSIONID, SessionId);
		}

		new WebServiceUtil().getJsonFormNet(getActivity(), map,
				"https://www.treeapp.example/api/my/collect_topic/p/" + page, isOpen, new WebServiceUtil.HttpCallBack() {
					@Override
					public void callback(String json) {
						CommunityListBean communityListBean = new JSONUtil<CommunityListBean>()
								.JsonStrToObject(json, CommunityListBean.class);
						if (communityListBean != null) {
							if (communityListBean.status == 0) {
								// Page 1 replaces the list; later pages append to it.
								if (page == 1 && mList != null) {
									mList.clear();
								}
								if (communityListBean.list != null) {
									mList.addAll(communityListBean.list);
									// A short page ends paging: if PAGE_COUNT is 10 and 4 items
									// arrive, load-more is turned off. A null list turns it off as
									// well.
									if (communityListBean.list.size() < CST.PAGE_COUNT) {
										mListView.setPullLoadEnable(false);
									} else {
										mListView.setPullLoadEnable(true);
									}
								} else {
									mListView.setPullLoadEnable(false);
								}

								if (communityTopicAdapter != null) {
									communityTopicAdapter
											.notifyDataSetChanged();
								} else {
									SetView();
								}
							} else {
								// A non-zero status shows the server's msg in the hint. A reply
								// that cannot be parsed shows the "network connection failed,
								// please try again later" text.
								tv_error_hint_attention
										.setText(communityListBean.msg);
							}
						} else {
							tv_error_hint_attention.setText("网络连接失败,请稍后重试");
						}
						// Rolls back a failed load-more: if page went to 3 and failed, it returns
						// to 2, so the next pull asks for 3 again. Page 1 is never lowered.
						if ((communityListBean == null || communityListBean.status != 0) && page > 1) {
							page--;
						}
						mListView.stopRefresh();
						mListView.stopLoadMore();
						canLoadData = true;
					}
				});
	}

	@Override
	public void onRefresh() {
		if (canLoadData) {
			page = 1;
			isOpen = false;
			startGetData();
		}
	}

	@Override
	public void onLoadMore() {
		if (canLoadData) {
			page++;
			isOpen = false;
			startGetData();
		}
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.lt_item:
				int DynamicId = (Integer) v.getTag(R.id.DynamicId);
				intent = new Intent(getActivity(),
						SeekHelpDetailsActivity.class);
				intent.putExtra(CST.HOLLOWID, DynamicId);
				startActivity(intent);
				break;
			case R.id.img_love_num:
				// Declared final so the like callback below can use it.
				final int position = (Integer) v.getTag(R.id.Position);
				int ArticleId = (Integer) v.getTag(R.id.ArticleId);
				// The like request is sent only when is_zan is 0. On success, the item is marked
				// liked, its zans count rises by one and the list is refreshed; the server's
				// message is shown as a toast either way. An item already liked only gets the "you
				// have already liked this" toast.
				if (mList.get(position).is_zan == 0) {

					HelpCenterApi.ZanHandler(getActivity(), SessionId,
							3, ArticleId + "", true,
							new HelpCenterApi.ZanClickResult() {
								@Override
								public void callZanback(boolean IsSuccess,
										String Content) {
									if (IsSuccess) {
										mList.get(position).is_zan = 1;
										mList.get(position).zans = mList
												.get(position).zans + 1;
										communityTopicAdapter
												.notifyDataSetChanged();
										Validate.Toast(getActivity(), Content);
									} else {

										Validate.Toast(getActivity(), Content);
									}
								}
							});
				} else {
					Validate.Toast(getActivity(), "您已赞过");
				}
				break;

			default:
				break;
			}
		}
	};

}
