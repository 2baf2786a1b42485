/*
 * Shows the community screen for a user who may not be logged in: a title bar, a row of tab
 * buttons and a ViewPager of four list fragments. Tab clicks move the pager, and page changes
 * recolour the tabs through reSet and onPageSelected. Tapping the first tab while it is already
 * showing opens a popup list of categories. Picking one relabels that tab and passes the matching
 * type ID to the first page's fragment. The popup closes through fadeOut, which dismisses the
 * window once its slide-out animation ends.
 */
package com.zaltevel.cloudtree.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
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
import com.zaltevel.cloudtree.community.fragment.CommunityHotFragment;
import com.zaltevel.cloudtree.community.fragment.CommunityMoodFragment;
import com.zaltevel.cloudtree.community.fragment.CommunityTopicFragment;
import com.zaltevel.cloudtree.community.fragment.CommunityWholeFragment;
import com.zaltevel.cloudtree.community.fragment.PublishDynamicActivity;
import com.zaltevel.cloudtree.dialogeffects.BaseEffects;
import com.zaltevel.cloudtree.dialogeffects.Effectstype;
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

/**
 * Fragment that owns the tab row, the pager and the category popup; its views are looked up in
 * initView and so are only usable after onActivityCreated.
 */
public class CommunityPageUnLogFragment extends Fragment {
	
	private View mView;
	// 标题栏
	private LinearLayout mLt_topbar_communitypage;
	private TextView mMenu_top_title_communitypage;
	// 导航栏
	private LinearLayout mLt_whole;
	private LinearLayout mLt_hot;
	private LinearLayout mLt_topic;
	private LinearLayout mLt_attention;
	private LinearLayout mLt_mood;
	private ImageView img_icon;
	private ImageView img_menu_top_right;
	// 导航栏导航Item下方界线
	private View mView_whole;
	private View mView_hot;
	private View mView_topic;
	private View mView_attention;
	private View view_line;
	private View mView_mood;
	// 导航栏导航栏Item文字TextView
	private TextView mTv_whole;
	private TextView mTv_hot;
	private TextView mTv_topic;
	private TextView mTv_attention;
	// viewpaper
	private ViewPager mCommunity_viewpager;
	private TextView mTv_mood;
	private FragmentManager fragmentManager;
	private CommunityWholeFragment mCommunityWholeFragment;
	private CommunityHotFragment mCommunityHotFragment;
	private CommunityTopicFragment mCommunityTopicFragment;
	private CommunityMoodFragment mCommunityMoodFragment;
	/**
	 * Read from the user's stored preferences when the fragment is created.
	 */
	private String SessionId;
	private View view_popup; // 弹出View
	private PopupWindow SelectPop; // 弹出窗口
	private LinearLayout lt_layer;
	private PublishSeekHelpAdapter publishSeekHelpAdapter;
	/**
	 * Category labels for the popup; index i lines up with TypeIDs[i].
	 */
	private String[] Sort = { "全部", "亲子咨询", "婚姻家庭", "恋爱情感", "职场发展", "人际关系", "人生困惑",
			"两性关系" };
	/**
	 * Parallel to Sort, so choosing row 2 sends TypeIDs[2], which is "58", to the first page.
	 */
	private String[] TypeIDs = { "0", "57", "58", "59", "60", "61", "62", "63" };
	/**
	 * Row currently chosen in the popup; passed to the adapter so the list can show it when it
	 * reopens.
	 */
	private int select_pos = 0;
	private String typeID = "0";
	/**
	 * Page to open first, set by the caller before the view is built; initView uses it once and
	 * then resets it to 0.
	 */
	public int indexPage = 0;

	/**
	 * Keeps the given manager in a field, but the pager is built with getChildFragmentManager
	 * instead.
	 */
	public CommunityPageUnLogFragment(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}

	/**
	 * No-argument form, which lets the system recreate the fragment.
	 */
	public CommunityPageUnLogFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root is stored so initView can find the child views after onCreateView returns.
		mView = inflater.inflate(R.layout.communitypage_fragment, null);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are bound here, after onCreateView has set mView.
		initView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		SharePreferencesUser sharePreferencesUser = new SharePreferencesUser(
				getActivity());
		// The session ID is read before super.onCreate; getActivity already returns the host here
		// because the fragment is attached.
		SessionId = sharePreferencesUser.GetSessionId();
		super.onCreate(savedInstanceState);
	}

	/**
	 * Binds every view, wires one shared click listener to the tabs and the publish icon, and sets
	 * up the pager; it must run before any listener or onResume touches these fields.
	 */
	private void initView() {
		// 标题栏
		mLt_topbar_communitypage = (LinearLayout) mView
				.findViewById(R.id.lt_topbar_communitypage);
		mMenu_top_title_communitypage = (TextView) mView
				.findViewById(R.id.menu_top_title_communitypage);
		// 设置标题栏
		mMenu_top_title_communitypage.setText("社区");
		img_icon = (ImageView) mView.findViewById(R.id.img_icon);
		img_menu_top_right = (ImageView) mView
				.findViewById(R.id.img_menu_top_right_communitypage);
		mCommunity_viewpager = (ViewPager) mView
				.findViewById(R.id.community_viewpager);
		// 导航Item文字
		mTv_whole = (TextView) mView.findViewById(R.id.tv_whole);
		mTv_hot = (TextView) mView.findViewById(R.id.tv_hot);
		mTv_topic = (TextView) mView.findViewById(R.id.tv_topic);
		mTv_attention = (TextView) mView.findViewById(R.id.tv_attention);
		// 导航Item下方线条
		mView_whole = mView.findViewById(R.id.view_whole);
		mView_hot = mView.findViewById(R.id.view_hot);
		mView_topic = mView.findViewById(R.id.view_topic);
		mView_attention = mView.findViewById(R.id.view_attention);
		// 导航Item
		mLt_whole = (LinearLayout) mView.findViewById(R.id.lt_whole);
		mLt_hot = (LinearLayout) mView.findViewById(R.id.lt_hot);
		mLt_topic = (LinearLayout) mView.findViewById(R.id.lt_topic);
		mLt_attention = (LinearLayout) mView.findViewById(R.id.lt_attention);
		mLt_mood = (LinearLayout) mView.findViewById(R.id.lt_mood);
		// 导航Item论坛
		mTv_mood = (TextView) mView.findViewById(R.id.tv_mood);
		// 论坛下方线条
		mView_mood = mView.findViewById(R.id.view_mood);
		//线条
		view_line = mView.findViewById(R.id.view_line);
		// 导航设立点击监听
		mLt_whole.setOnClickListener(mOnClickListener);
		mLt_hot.setOnClickListener(mOnClickListener);
		mLt_topic.setOnClickListener(mOnClickListener);
		mLt_attention.setOnClickListener(mOnClickListener);
		mLt_mood.setOnClickListener(mOnClickListener);
		img_menu_top_right.setImageResource(R.drawable.icon_publish);
		img_menu_top_right.setVisibility(View.VISIBLE);
		img_menu_top_right.setOnClickListener(mOnClickListener);
		// Child fragment manager, so the pages are nested inside this fragment.
		mCommunity_viewpager
				.setAdapter(new UnLoginPagerAdapter(getChildFragmentManager()));
		// Keeps one page on each side of the current one alive.
		mCommunity_viewpager.setOffscreenPageLimit(1);
		mCommunity_viewpager.setCurrentItem(0);
		mCommunity_viewpager.setOnPageChangeListener(mOnPageChangeListener);
		// The attention tab and its divider are hidden, so only four tabs map onto the four pages.
		mLt_attention.setVisibility(View.GONE);
		view_line.setVisibility(View.GONE);
		// Applies the page the caller asked for; for example indexPage 2 opens on the topic page,
		// and the reset means a later rebuild starts on page 0.
		mCommunity_viewpager.setCurrentItem(indexPage);
		indexPage = 0;
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.LogE("onResume", "onResume");
		// The title bar colour is reapplied on every resume.
		mLt_topbar_communitypage.setBackgroundColor(getActivity()
				.getResources().getColor(R.color.background_green));
	}

	/**
	 * Keeps the tab row in step with the pager, whether the page changed by swipe or by a tab
	 * click.
	 */
	ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Greys out every tab first, so only the selected one is left highlighted.
			reSet();
			switch (arg0) {
			case 0:
				mTv_whole.setTextColor(getActivity().getResources().getColor(
						R.color.background_green));
				// Only the first tab swaps its arrow icon, marking it as the one that opens the
				// category list.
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
				mTv_mood.setTextColor(getActivity().getResources().getColor(
						R.color.background_green));
				mView_mood.setVisibility(View.VISIBLE);
				break;
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.lt_whole:
				// A click on the first tab while page 0 is already showing opens the category
				// popup; from any other page it only switches back.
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
			case R.id.lt_mood:
				mCommunity_viewpager.setCurrentItem(3, true);
				break;
			case R.id.img_menu_top_right_communitypage:
				// The publish screen opens only when isLogin returns true.
				if (UserApi.isLogin(getActivity(), "未登录")) {
					Intent dynamicIntent = new Intent(getActivity(),
							PublishDynamicActivity.class);
					startActivity(dynamicIntent);
				}
				break;
			}

		}
	};

	/**
	 * Puts all four visible tabs back to grey text with no underline, and sets the first tab's
	 * plain arrow icon.
	 */
	private void reSet() {
		mTv_whole.setTextColor(getActivity().getResources().getColor(
				R.color.cloudTree_grey_text));
		mTv_hot.setTextColor(getActivity().getResources().getColor(
				R.color.cloudTree_grey_text));
		mTv_topic.setTextColor(getActivity().getResources().getColor(
				R.color.cloudTree_grey_text));
		mTv_mood.setTextColor(getActivity().getResources().getColor(
				R.color.cloudTree_grey_text));
		img_icon.setImageResource(R.drawable.icon_pulldown_more);
		mView_whole.setVisibility(View.GONE);
		mView_hot.setVisibility(View.GONE);
		mView_topic.setVisibility(View.GONE);
		mView_mood.setVisibility(View.GONE);
	}

	/**
	 * Builds a full-screen focusable popup under the first tab, plays two 600 ms entry effects and
	 * fills its list from option.
	 */
	private void ShowSortDialog(Activity context, final String[] option) {

		view_popup = context.getLayoutInflater().inflate(
				R.layout.popupwindow_list, null);
		final LinearLayout lt_select = (LinearLayout) view_popup
				.findViewById(R.id.lt_select);
		lt_layer = (LinearLayout) view_popup.findViewById(R.id.lt_layer);

		SelectPop = new PopupWindow(view_popup, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		start(Effectstype.SlideFromTop, lt_select, 600);
		start(Effectstype.Emerge, lt_layer, 600);
		SelectPop.setOutsideTouchable(true);
		SelectPop.setFocusable(true);
		initdialog(view_popup, option);
		// Anchored below the first tab, so the list drops down from the tab row.
		SelectPop.showAsDropDown(mLt_whole);

		// A finger lift anywhere on the popup's root view starts the fade-out, which closes the
		// window.
		view_popup.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					fadeOut(lt_select, lt_layer);
				}
				// Returning true consumes every touch on the root view.
				return true;
			}
		});

	}

	private void initdialog(View view, String[] option) {
		ListView mlistView = (ListView) view.findViewById(R.id.lv_select);

		List<String> list = Arrays.asList(option);

		// The adapter gets the current row to mark and onClickListener for row taps; each row
		// holds its index as a tag under R.id.Position.
		publishSeekHelpAdapter = new PublishSeekHelpAdapter(getActivity(),
				list, select_pos, onClickListener);
		publishSeekHelpAdapter.notifyDataSetChanged();
		mlistView.setAdapter(publishSeekHelpAdapter);
		// Sizes the ListView to the total height of its rows, so the whole list lays out inside
		// the popup.
		new Utility().setListViewHeightBasedOnChildren(mlistView);
	}

	/**
	 * Handles a tap on a category row: updates the label, the chosen row and the type ID, then
	 * closes the popup.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rlt_seekhelp_select:
				int select = (Integer) v.getTag(R.id.Position);
				// Guards the index so that both Sort and TypeIDs lookups stay in range.
				if (select < Sort.length) {
					mTv_whole.setText(Sort[select]);
					select_pos = select;
					typeID = TypeIDs[select_pos];
					// Sends the new type ID to the first page's fragment, which is the instance
					// kept by the pager adapter.
					mCommunityWholeFragment.setType(typeID);
				}

				fadeOut(view_popup, lt_layer);
				break;
			}
		}
	};

	/**
	 * Runs an entry effect on a view; -1 keeps the effect's own duration, and any other value is
	 * made positive, so -600 still plays for 600 ms.
	 */
	private void start(Effectstype type, View view, int duration) {
		BaseEffects animator = type.getAnimator();
		if (duration != -1) {
			animator.setDuration(Math.abs(duration));
		}
		animator.start(view);
	}

	/**
	 * Slides view up by steps to -2000 px while fading it from 1 to 0 over 400 ms, and fades layer
	 * alongside it.
	 */
	private void fadeOut(final View view, final View layer) {
		ObjectAnimator anim = ObjectAnimator.ofFloat(view,
				"translationY", 0, -100, -200, -300, -400, -500, -600, -700,
				-800, -900, -2000).setDuration(400);

		ObjectAnimator animAlpha = ObjectAnimator.ofFloat(view, "alpha", 1, 0)
				.setDuration(400);
		AnimatorSet animSet = new AnimatorSet();
		// A linear interpolator gives an even speed through the stepped translation keyframes.
		animSet.setInterpolator(new LinearInterpolator());
		animSet.playTogether(anim, animAlpha);
		animSet.start();

		ObjectAnimator animlayer = ObjectAnimator
				.ofFloat(layer, "alpha", 1, 0).setDuration(400);
		animlayer.start();

		// The listener is added after start but before any frame runs, so dismissing the popup
		// still waits until the slide has ended.
		anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				SelectPop.dismiss();
			}

		});

	}

	/**
	 * Pager adapter for the four pages; each page fragment is created once and cached in its
	 * field.
	 */
	private class UnLoginPagerAdapter extends FragmentPagerAdapter {

		public UnLoginPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Positions 0 to 3 are the whole, hot, topic and mood pages; any other position returns
		 * null.
		 */
		public Fragment getItem(int pos) {
			Fragment fragment = null;
			switch (pos) {
			case 0:
				if (mCommunityWholeFragment == null) {
					mCommunityWholeFragment = new CommunityWholeFragment();
				}
				fragment = mCommunityWholeFragment;
				break;
			case 1:
				if (mCommunityHotFragment == null) {
					mCommunityHotFragment = new CommunityHotFragment();
				}
				fragment = mCommunityHotFragment;
				break;
			case 2:
				if (mCommunityTopicFragment == null) {
					mCommunityTopicFragment = new CommunityTopicFragment();
				}
				fragment = mCommunityTopicFragment;
				break;
			case 3:
				if (mCommunityMoodFragment == null) {
					mCommunityMoodFragment = new CommunityMoodFragment();
				}
				fragment = mCommunityMoodFragment;
				break;
			}
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The superclass can hand back a fragment that the manager already holds without
			// calling getItem, so the field for page 0 is pointed at the instance that is really
			// shown.
			Object item = super.instantiateItem(container, position);
			if (position == 0) {
				mCommunityWholeFragment = (CommunityWholeFragment) item;
			}
			return item;
		}

		@Override
		public int getCount() {
			// Must match the four cases in getItem and in onPageSelected.
			return 4;
		}

		/**
		 * The empty body skips the superclass's detach, so pages that leave the offscreen range
		 * stay attached.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

		}
	}
}
