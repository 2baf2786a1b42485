/*
 * Hosts the community screen: a five-page ViewPager of child fragments, with a tab strip whose
 * labels and underlines follow the selected page. The session id read in onCreate decides whether
 * the attention tab is shown. initView, run from onActivityCreated, wires the tabs, the pager and
 * the publish button. Tapping the first tab while it is already selected opens a full-screen popup
 * of sort labels; choosing one updates that tab's text and passes the matching type id to the
 * first page's fragment. The pager adapter stores each page fragment in a field so the click
 * handlers and onActivityResult can reach them.
 */
package com.zaltevel.cloudtree.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.adapter.PublishSeekHelpAdapter;
import com.zaltevel.cloudtree.community.fragment.CommunityAttentionFragment;
import com.zaltevel.cloudtree.community.fragment.CommunityHotFragment;
import com.zaltevel.cloudtree.community.fragment.CommunityMoodFragment;
import com.zaltevel.cloudtree.community.fragment.CommunityTopicFragment;
import com.zaltevel.cloudtree.community.fragment.CommunityWholeFragment;
import com.zaltevel.cloudtree.community.fragment.PublishDynamicActivity;
import com.zaltevel.cloudtree.dialogeffects.BaseEffects;
import com.zaltevel.cloudtree.dialogeffects.Effectstype;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.utils.LogUtil;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.Utility;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.Arrays;
import java.util.List;

public class CommunityPageFragment extends Fragment {
	private View mView;
	private TextView mMenu_top_title_communitypage;
	private ImageView img_menu_top_right, img_icon;
	private LinearLayout mLt_topbar_communitypage;

	private ViewPager mCommunity_viewpager;

	private TextView mTv_whole, mTv_hot, mTv_topic, mTv_attention, mTv_mood;
	private View mView_whole, mView_hot, mView_topic, mView_attention, mView_mood;
	private View view_line;
	private LinearLayout mLt_whole, mLt_hot, mLt_topic, mLt_attention,
			lt_layer, mLt_mood;

	private CommunityWholeFragment mCommunityWholeFragment;
	private CommunityHotFragment mCommunityHotFragment;
	private CommunityTopicFragment mCommunityTopicFragment;
	private CommunityAttentionFragment mCommunityAttentionFragment;
	private CommunityMoodFragment mCommunityMoodFragment;

	private PopupWindow SelectPop;
	private PublishSeekHelpAdapter publishSeekHelpAdapter;
	private View view_popup;
	/**
	 * Sort and TypeIDs are parallel arrays of eight entries: the label at index i is shown on the
	 * first tab and TypeIDs[i] is sent to the whole fragment, so both arrays must change together.
	 */
	private String[] Sort = { "全部", "亲子咨询", "婚姻家庭", "恋爱情感", "职场发展", "人际关系",
			"人生困惑", "两性关系" };
	private String[] TypeIDs = { "0", "57", "58", "59", "60", "61", "62", "63" };

	/**
	 * Index of the current sort choice, handed to each new list adapter when the dropdown opens;
	 * typeID is only ever assigned TypeIDs[select_pos], and its starting value matches index 0.
	 */
	private int select_pos = 0;
	private String typeID = "0";

	private String SessionId;

	private FragmentManager fragmentManager;

	public CommunityPageFragment() {
	}

	public CommunityPageFragment(FragmentManager fragmentmanage) {
		this.fragmentManager = fragmentmanage;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so no container supplies layout parameters for the root; the
		// view is kept in mView for initView's lookups.
		mView = inflater.inflate(R.layout.communitypage_fragment, null);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initView();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read once per creation, before super.onCreate; initView uses it to show or hide the
		// attention tab, and onPageSelected uses it to pick the tab for position 3.
		SessionId = new SharePreferencesUser(getActivity()).GetSessionId();
		super.onCreate(savedInstanceState);
	}

	private void initView() {
		mLt_topbar_communitypage = (LinearLayout) mView
				.findViewById(R.id.lt_topbar_communitypage);
		mMenu_top_title_communitypage = (TextView) mView
				.findViewById(R.id.menu_top_title_communitypage);
		mMenu_top_title_communitypage.setText("社区");
		img_icon = (ImageView) mView.findViewById(R.id.img_icon);

		img_menu_top_right = (ImageView) mView
				.findViewById(R.id.img_menu_top_right_communitypage);
		mCommunity_viewpager = (ViewPager) mView
				.findViewById(R.id.community_viewpager);

		mTv_whole = (TextView) mView.findViewById(R.id.tv_whole);
		mTv_hot = (TextView) mView.findViewById(R.id.tv_hot);
		mTv_topic = (TextView) mView.findViewById(R.id.tv_topic);
		mTv_attention = (TextView) mView.findViewById(R.id.tv_attention);

		mView_whole = mView.findViewById(R.id.view_whole);
		mView_hot = mView.findViewById(R.id.view_hot);
		mView_topic = mView.findViewById(R.id.view_topic);
		mView_attention = mView.findViewById(R.id.view_attention);

		mLt_whole = (LinearLayout) mView.findViewById(R.id.lt_whole);
		mLt_hot = (LinearLayout) mView.findViewById(R.id.lt_hot);
		mLt_topic = (LinearLayout) mView.findViewById(R.id.lt_topic);
		mLt_attention = (LinearLayout) mView.findViewById(R.id.lt_attention);

		mLt_mood = (LinearLayout) mView.findViewById(R.id.lt_mood);
		mTv_mood = (TextView) mView.findViewById(R.id.tv_mood);
		mView_mood = mView.findViewById(R.id.view_mood);

		view_line = mView.findViewById(R.id.view_line);

		// All five tabs share one listener that switches on the view id.
		mLt_whole.setOnClickListener(mOnClickListener);
		mLt_hot.setOnClickListener(mOnClickListener);
		mLt_topic.setOnClickListener(mOnClickListener);
		mLt_attention.setOnClickListener(mOnClickListener);
		mLt_mood.setOnClickListener(mOnClickListener);

		img_menu_top_right.setImageResource(R.drawable.icon_publish);
		img_menu_top_right.setVisibility(View.VISIBLE);
		img_menu_top_right.setOnClickListener(mOnClickListener);

		// The child fragment manager is used because the pages are nested inside this fragment.
		mCommunity_viewpager.setAdapter(new MyPagerAdapter(
				getChildFragmentManager()));
		// With a limit of 1 the pager keeps the neighbours of the current page built, so pages 0
		// and 1 exist right after start.
		mCommunity_viewpager.setOffscreenPageLimit(1);
		mCommunity_viewpager.setCurrentItem(0);
		// The listener is attached after the first setCurrentItem(0), so the starting tab state is
		// not set by onPageSelected; only the later jump to a non-zero indexPage triggers it.
		mCommunity_viewpager.setOnPageChangeListener(mOnPageChangeListener);

		if (!TextUtils.isEmpty(SessionId)) {
			mLt_attention.setVisibility(View.VISIBLE);
			view_line.setVisibility(View.VISIBLE);
		} else {
			mLt_attention.setVisibility(View.GONE);
			view_line.setVisibility(View.GONE);
		}

		// indexPage lets a caller choose the start page before the view is built; it is consumed
		// once and reset to 0, so a later rebuild starts on the first page.
		mCommunity_viewpager.setCurrentItem(indexPage);
		indexPage = 0;
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.LogE("onResume", "onResume");
		// Reapplied on every resume, so the bar colour is set again each time the fragment returns
		// to the foreground.
		mLt_topbar_communitypage.setBackgroundColor(getActivity()
				.getResources().getColor(R.color.background_green));
	}

	/**
	 * Greys all five labels, hides all five underlines and puts img_icon back to its unselected
	 * drawable, giving onPageSelected a blank state to highlight from.
	 */
	private void reSet() {
		mTv_whole.setTextColor(getActivity().getResources().getColor(
				R.color.cloudTree_grey_text));
		mTv_hot.setTextColor(getActivity().getResources().getColor(
				R.color.cloudTree_grey_text));
		mTv_topic.setTextColor(getActivity().getResources().getColor(
				R.color.cloudTree_grey_text));
		mTv_attention.setTextColor(getActivity().getResources().getColor(
				R.color.cloudTree_grey_text));
		mTv_mood.setTextColor(getActivity().getResources().getColor(
				R.color.cloudTree_grey_text));
		img_icon.setImageResource(R.drawable.icon_pulldown_more);

		mView_whole.setVisibility(View.GONE);
		mView_hot.setVisibility(View.GONE);
		mView_topic.setVisibility(View.GONE);
		mView_attention.setVisibility(View.GONE);
		mView_mood.setVisibility(View.GONE);
	}

	ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			reSet();
			switch (arg0) {
			case 0:
				mTv_whole.setTextColor(getActivity().getResources().getColor(
						R.color.background_green));
				img_icon.setImageResource(R.drawable.icon_pulldown_mored);
				mView_whole.setVisibility(View.VISIBLE);
				break;
			case 1:
				mTv_hot.setTextColor(getActivity().getResources().getColor(
						R.color.background_green));
				mView_hot.setVisibility(View.VISIBLE);
				break;
			case 2:
				mTv_topic.setTextColor(getActivity().getResources().getColor(
						R.color.background_green));
				mView_topic.setVisibility(View.VISIBLE);
				break;
			case 3:
				// With no session the attention tab is hidden, so this branch highlights the mood
				// tab for position 3 instead.
				if (!TextUtils.isEmpty(SessionId)) {
					mTv_attention.setTextColor(getActivity().getResources()
							.getColor(R.color.background_green));
					mView_attention.setVisibility(View.VISIBLE);
				} else {
					mTv_mood.setTextColor(getActivity().getResources()
							.getColor(R.color.background_green));
					mView_mood.setVisibility(View.VISIBLE);
				}
				break;
			case 4:
				mTv_mood.setTextColor(getActivity().getResources().getColor(
						R.color.background_green));
				mView_mood.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};
	public int indexPage = 0;

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.lt_whole:
				// A tap on the already-selected first tab opens the sort dropdown instead of
				// paging. This is the only path to ShowSortDialog, and page 0 has then been
				// instantiated, so mCommunityWholeFragment is set when the selection handler uses
				// it.
				if (mCommunity_viewpager.getCurrentItem() == 0) {
					ShowSortDialog(getActivity(), Sort);
				} else {
					mCommunity_viewpager.setCurrentItem(0, true);
				}
				break;
			case R.id.lt_hot:
				mCommunity_viewpager.setCurrentItem(1, true);
				break;
			case R.id.lt_topic:
				mCommunity_viewpager.setCurrentItem(2, true);
				break;
			case R.id.lt_attention:
				mCommunity_viewpager.setCurrentItem(3, true);
				break;
			case R.id.lt_mood:
				mCommunity_viewpager.setCurrentItem(4, true);
				break;
			case R.id.img_menu_top_right_communitypage:
				// isLogin receives the text to use when the user is not logged in; the publish
				// screen starts only on a true result, with request code 1, which onActivityResult
				// matches.
				if (UserApi.isLogin(getActivity(), "未登录")) {
					Intent dynamicIntent = new Intent(getActivity(),
							PublishDynamicActivity.class);
					startActivityForResult(dynamicIntent, 1);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 from the publish button is handled; other codes and non-success
		// results leave the pages unchanged.
		switch (requestCode) {
		case 1:
			if (resultCode == CST.PublishSuccess) {
				// This acts on the whole and hot fragments the pager has already instantiated.
				// Publishing sets flags on them rather than reloading, so each page acts on its
				// next refresh.
				if (mCommunityWholeFragment != null) {
					mCommunityWholeFragment.isTypeSelect = true;
				}
				if (mCommunityHotFragment != null) {
					mCommunityHotFragment.isScrollTop = true;
				}
			}
			break;
		}
	}

	// 弹出排序下拉框
	private void ShowSortDialog(final Activity context, final String[] option) {
		view_popup = context.getLayoutInflater().inflate(
				R.layout.popupwindow_list, null);
		final LinearLayout lt_select = (LinearLayout) view_popup
				.findViewById(R.id.lt_select);
		lt_layer = (LinearLayout) view_popup.findViewById(R.id.lt_layer);
		// A full-screen, focusable popup anchored below the first tab, so the list and layer cover
		// the screen and touches reach the popup first.
		SelectPop = new PopupWindow(view_popup, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);

		// Both entrance animations run for 600 ms; start uses the duration as given because it is
		// not -1.
		start(Effectstype.SlideFromTop, lt_select, 600);
		start(Effectstype.Emerge, lt_layer, 600);

		SelectPop.setOutsideTouchable(true);
		SelectPop.setFocusable(true);
		initdialog(view_popup, option);
		SelectPop.showAsDropDown(mLt_whole);

		// Every touch on the popup's root is consumed by returning true; on finger-up the list and
		// layer fade out, and the popup is dismissed only when that animation ends.
		view_popup.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				int i = (int) arg1.getY();
				if (arg1.getAction() == MotionEvent.ACTION_UP) {
					fadeOut(lt_select, lt_layer);
				}
				return true;
			}
		});

	}

	private void initdialog(View view, String[] option) {

		final ListView mlistView = (ListView) view
				.findViewById(R.id.lv_select);
		// Arrays.asList wraps the option array in a fixed-size list; the adapter also receives
		// select_pos and the shared row listener.
		List<String> list = Arrays.asList(option);
		publishSeekHelpAdapter = new PublishSeekHelpAdapter(getActivity(),
				list, select_pos, onClickListener);
		publishSeekHelpAdapter.notifyDataSetChanged();
		mlistView.setAdapter(publishSeekHelpAdapter);

		new Utility().setListViewHeightBasedOnChildren(mlistView);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rlt_seekhelp_select:
				// Rows carry their index under the R.id.Position tag, and the length check keeps
				// indexing into Sort and TypeIDs in range. Example: row 2 sets the first tab's
				// text to Sort[2], select_pos to 2 and typeID to "58", which is passed to the
				// whole fragment's setType.
				int selected = (Integer) v.getTag(R.id.Position);
				if (selected < Sort.length) {

					mTv_whole.setText(Sort[selected]);
					select_pos = selected;
					typeID = TypeIDs[select_pos];
					mCommunityWholeFragment.setType(typeID);
				}
				// The popup closes whether or not the index was in range.
				fadeOut(view_popup, lt_layer);

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Supplies five pages whose fragments are created lazily and cached in the outer fields.
	 */
	private class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			LogUtil.LogE("arg0---->", arg0 + "");
			// FragmentPagerAdapter calls this only when the fragment manager holds no fragment for
			// the position; the cached field avoids building a second instance for the same page.
			switch (arg0) {
			case 0:
				if (mCommunityWholeFragment == null) {
					mCommunityWholeFragment = new CommunityWholeFragment();
				}
				return mCommunityWholeFragment;
			case 1:
				if (mCommunityHotFragment == null) {
					mCommunityHotFragment = new CommunityHotFragment();
				}
				return mCommunityHotFragment;
			case 2:
				if (mCommunityTopicFragment == null) {
					mCommunityTopicFragment = new CommunityTopicFragment();
				}
				return mCommunityTopicFragment;
			case 3:
				if (mCommunityAttentionFragment == null) {
					mCommunityAttentionFragment = new CommunityAttentionFragment();
				}
				return mCommunityAttentionFragment;
			case 4:
				if (mCommunityMoodFragment == null) {
					mCommunityMoodFragment = new CommunityMoodFragment();
				}
				return mCommunityMoodFragment;
			default:
				return null;
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// super returns either a fragment the fragment manager already holds under its tag or
			// a new one from getItem. The field is overwritten here so it points at the instance
			// actually shown, for example after the pages are restored.
			Object item = super.instantiateItem(container, position);
			switch (position) {
			case 0:
				mCommunityWholeFragment = (CommunityWholeFragment) item;
				break;
			case 1:
				mCommunityHotFragment = (CommunityHotFragment) item;
				break;
			case 2:
				mCommunityTopicFragment = (CommunityTopicFragment) item;
				break;
			case 3:
				mCommunityAttentionFragment = (CommunityAttentionFragment) item;
				break;
			case 4:
				mCommunityMoodFragment = (CommunityMoodFragment) item;
				break;
			default:
				break;
			}
			return item;
		}

		@Override
		public int getCount() {
			// Fixed at five even when the attention tab is hidden, so position 3 can still be
			// reached by swiping.
			return 5;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// pages are kept alive rather than destroyed
		}
	}

	private void start(Effectstype type, View view, int duration) {
		// A value of -1 keeps the effect's own default duration; any other value is used as its
		// absolute value, so -600 and 600 both give 600 ms.
		int mDuration = duration;
		BaseEffects animator = type.getAnimator();
		if (mDuration != -1) {
			animator.setDuration(Math.abs(mDuration));
		}
		animator.start(view);
	}

	private void fadeOut(View view, View layer) {

		// The eleven keyframes are spread evenly over 400 ms, 40 ms apart. The view climbs 100 px
		// per step to -900 px at 360 ms, then jumps 1100 px to -2000 px in the last 40 ms, while
		// alpha falls linearly from 1 to 0.
		ObjectAnimator anim = ObjectAnimator
				.ofFloat(
						view,
						"translationY",
						new float[] { 0, -100.0f, -200.0f, -300.0f, -400.0f,
								-500.0f, -600.0f, -700.0f, -800.0f, -900.0f,
								-2000.0f }).setDuration(400L);
		ObjectAnimator animAlpha = ObjectAnimator
				.ofFloat(view, "alpha", new float[] { 1, 0.0f })
				.setDuration(400L);
		AnimatorSet animSet = new AnimatorSet();
		animSet.setInterpolator(new LinearInterpolator());
		animSet.playTogether(new Animator[] { anim, animAlpha });
		animSet.start();

		// The layer fades on its own animator with the same 400 ms, so it ends together with the
		// view.
		ObjectAnimator layerAlpha = ObjectAnimator
				.ofFloat(layer, "alpha", new float[] { 1, 0.0f })
				.setDuration(400L);
		layerAlpha.start();

		// The listener is added after start, yet the end callback still fires because the
		// animation runs over later frames; dismissing there removes the popup once the view and
		// layer have faded out.
		anim.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				SelectPop.dismiss();
			}

		});
	}
}
