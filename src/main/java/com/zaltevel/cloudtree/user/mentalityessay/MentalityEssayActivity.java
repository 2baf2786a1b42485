/*
 * Hosts three article tabs in a ViewPager with a styled sliding tab strip, and routes navigation
 * requests by a mod string. onCreate sets the layout and top bar. findView then wires the pager to
 * an adapter whose getItem creates each tab's fragment on first use and keeps it in an activity
 * field. MentalityMod opens other screens for the mods it knows. For any other mod it hands mod,
 * type and pa back to the caller as a result and finishes.
 */
package com.zaltevel.cloudtree.user.mentalityessay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.zaltevel.cloudtree.ConsultantActivity;
import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.community.fragment.TopicContentActivity;
import com.zaltevel.cloudtree.counselor.FamousCounselorActivity;
import com.zaltevel.cloudtree.counselorpersonal.CounselorPersonActivity;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.user.seekhelp.SeekHelpDetailsActivity;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.TopBar;
import com.zaltevel.cloudtree.view.PagerSlidingTabStrip;
import com.zaltevel.cloudtree.webView.WebActivity;

/**
 * 心理文章页面
 */
public class MentalityEssayActivity extends FragmentActivity {

	private PagerSlidingTabStrip tabs;
	/**
	 * Display metrics used in setTabsValue to convert dp and sp sizes to pixels.
	 */
	private DisplayMetrics dm;
	private ViewPager pager;
	private MentalityHotEssay mMentalityHotEssay;
	private MentalityInfoFragment mMentalityInfoFragment;
	private CounselorColumnFragment mCounselorColumnFragment;
	/**
	 * Holds a color resource id, not a color; it is resolved with getColor wherever a color value
	 * is needed.
	 */
	private int colorValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advisoryinfo);
		initActivity();
	}

	private void initActivity() {
		
		TopBar.back(this);
		TopBar.setTitle(this, "心理文章");
		colorValue = R.color.green_text;
		// The top bar is given the resource id itself.
		TopBar.setbackgroundColor(this, colorValue);
		findView();
	}

	private void findView() {
		dm = getResources().getDisplayMetrics();
		pager = (ViewPager) findViewById(R.id.info_pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabstrip);
		// With only three pages, a limit of 3 keeps every created tab fragment alive as the user
		// swipes.
		pager.setOffscreenPageLimit(3);
		pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		// The strip reads titles and pages from the pager, so the adapter is set first.
		tabs.setViewPager(pager);
		setTabsValue();
	}

	/**
	 * 对PagerSlidingTabStrip的各项属性进行赋值。
	 */
	private void setTabsValue() {
		// 设置Tab是自动填充满屏幕的
		tabs.setShouldExpand(true);
		// 设置Tab的分割线颜色
		tabs.setDividerColor(getResources().getColor(R.color.light_grey_line));
		// 设置Tab底部线的高度
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		// 设置Tab Indicator的高度
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, dm));
		// applyDimension returns pixels and the cast truncates; at a scaled density of 2.0, 16sp
		// becomes 32.
		tabs.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, dm));
		tabs.setTextColorResource(R.color.cloudTree_grey_text);
		tabs.setIndicatorColor(getResources().getColor(colorValue));
		tabs.setSelectedTextColor(getResources().getColor(colorValue));
		tabs.setTabBackground(0);
		tabs.setBackgroundColor(getResources().getColor(R.color.white));
	}

	/**
	 * fragment Adapter
	 * 
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Order fixes the tab index: 0, 1 and 2 match the cases in getItem and the indexes
		 * MentalityMod accepts for switching tabs.
		 */
		private final String[] titles = { "热点资讯", "心灵美文", "咨询师专栏" };

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Stays null only for a position outside 0 to 2, which getCount never yields.
			Fragment fragment = null;

			switch (position) {
			case 0:
				if (mMentalityHotEssay == null) {
					mMentalityHotEssay = new MentalityHotEssay();
				}
				fragment = mMentalityHotEssay;
				break;
			case 1:
				if (mMentalityInfoFragment == null) {
					mMentalityInfoFragment = new MentalityInfoFragment();
				}
				fragment = mMentalityInfoFragment;
				break;
			case 2:
				if (mCounselorColumnFragment == null) {
					mCounselorColumnFragment = new CounselorColumnFragment();
				}
				fragment = mCounselorColumnFragment;
				break;
			default:
				break;
			}
			return fragment;
		}

	}

	@Override
	protected void onPause() {
		// The UserApi hook runs before the superclass call, here and in onResume.
		UserApi.setUmengStaticOnPause(MentalityEssayActivity.this);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		UserApi.setUmengStaticOnResume(MentalityEssayActivity.this);
		super.onResume();
	}

	/**
	 * 跳转点
	 * 
	 * @param mod
	 * @param type
	 *            （1切换页面，2跳转界面）
	 */
	public void MentalityMod(String mod, int type, String pa) {
		// mod must not be null, because equals is called on it before any check.
		if (mod.equals("consultant")) {
			if (type == 1) {
				Intent intent = new Intent(MentalityEssayActivity.this,
						ConsultantActivity.class);
				// Type 1 opens the counselor list with sort 0, type 2 opens the page of the
				// counselor whose id is in pa, and other types do nothing.
				intent.putExtra(CST.CONSULT_SORT, 0);
				startActivity(intent);
			} else if (type == 2) {
				Intent intent = new Intent(MentalityEssayActivity.this,
						CounselorPersonActivity.class);
				intent.putExtra(CST.CONSULTANT_ID, pa);
				startActivity(intent);
			}
		} else if (mod.equals("famous")) {
			// Type and pa are ignored for this mod.
			Intent intent = new Intent(MentalityEssayActivity.this,
					FamousCounselorActivity.class);
			startActivity(intent);
		} else if (mod.equals("toppic")) {
			if (type == 1) {
				Intent intent = new Intent(MentalityEssayActivity.this,
						TopicContentActivity.class);
				// pa must be a decimal integer here and in the article branch, or Integer.valueOf
				// throws NumberFormatException.
				intent.putExtra(CST.TOPIC_ID, Integer.valueOf(pa));
				startActivity(intent);
			} else if (type == 2) {
				Intent detailIntent = new Intent(MentalityEssayActivity.this,
						SeekHelpDetailsActivity.class);
				detailIntent.putExtra(CST.HOLLOWID, Integer.valueOf(pa));
				startActivity(detailIntent);
			}
		} else if (mod.equals("psychtest")) {
			// Both branches build the same intent, so every type opens the URL in pa in the web
			// screen.
			if (type == 1) {
				Intent intent = new Intent(MentalityEssayActivity.this,
						WebActivity.class);
				intent.putExtra(CST.URL_TYPE, WebActivity.TYPE_PSYCHOLOGY);
				intent.putExtra(CST.CTCOUNSELOR_URL, pa);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				Intent intentbelow = new Intent(MentalityEssayActivity.this,
						WebActivity.class);
				intentbelow.putExtra(CST.URL_TYPE, WebActivity.TYPE_PSYCHOLOGY);
				intentbelow.putExtra(CST.CTCOUNSELOR_URL, pa);
				intentbelow.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentbelow);
			}
		} else if (mod.equals("article")) {
			if (type == 1) {
				// Type 1 switches tabs, so pa 2 shows the counselor column; values of 3 or more
				// are ignored.
				if (Integer.valueOf(pa) < 3) {
					pager.setCurrentItem(Integer.valueOf(pa), true);
				}
			} else if (type == 2) {
				Intent intent = new Intent(MentalityEssayActivity.this,
						ArticleDetailsActivity.class);
				intent.putExtra(CST.ARTICLE_ID, Integer.valueOf(pa));
				startActivity(intent);
			}
		} else if (mod.equals("event")) {
			Intent intentbelow = new Intent(MentalityEssayActivity.this,
					WebActivity.class);
			intentbelow.putExtra(CST.URL_TYPE, WebActivity.TYPE_EVENT);
			// The client id is added as a ucode query parameter, so pa ending in /event gives
			// /event?ucode= followed by the id.
			intentbelow.putExtra(CST.CTCOUNSELOR_URL, pa + "?ucode="
					+ new SharePreferencesUser(this).getClientID());
			intentbelow.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentbelow);
		} else {
			// Unknown mods go back to the activity that started this one: the three values are put
			// in the result intent with result code CST.MENTAILTY_MOD, and this screen finishes.
			Intent intentMod = new Intent();
			intentMod.putExtra(CST.MOD, mod);
			intentMod.putExtra(CST.MODTYPE, type);
			intentMod.putExtra(CST.MODPA, pa);
			setResult(CST.MENTAILTY_MOD, intentMod);
			finish();
		}
	}
}
