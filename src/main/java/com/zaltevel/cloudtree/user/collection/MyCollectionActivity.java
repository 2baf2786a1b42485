/*
 * Shows the user's collections in three tabs (动态, 笔记, 资讯) held in a ViewPager with a sliding tab
 * strip. onCreate sets the layout, then initActivity sets up the top bar, reads the consultant id
 * into the static CounselorId, picks the accent colour, and findView connects the pager, adapter
 * and strip before styling the strip. Each tab's fragment is created on first request and kept in
 * an activity field.
 */
package com.zaltevel.cloudtree.user.collection;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.utils.TopBar;
import com.zaltevel.cloudtree.view.PagerSlidingTabStrip;

public class MyCollectionActivity extends FragmentActivity {
    /**
     * Static, so it holds the value read by the most recently created instance; -1 when the
     * launching intent lacks the extra.
     */
    static public int CounselorId;

    private DisplayMetrics dm;
    private PagerSlidingTabStrip tabs;
    private int colorValue;
    private SocialCollectionFragment socialCollectionFragment;
    private NoteCollectionFragment noteCollectionFragment;
    private ArticleCollectionFragment articleCollectionFragment;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_my_collection);
        initActivity();
    }

    private void initActivity() {
        TopBar.back(this);
        TopBar.setTitle(this, "我的收藏");
        getData();
        // Set before findView because setTabsValue, called at its end, uses this colour resource
        // for the indicator and the selected text.
        colorValue = R.color.background_green;
        findView();
    }

    private void getData() {
        Intent intent = getIntent();
        CounselorId = intent.getIntExtra(CST.CONSULTANT_ID, -1);
    }

    private void findView() {
        // Kept for setTabsValue, which turns dp and sp sizes into pixels with it.
        dm = this.getResources().getDisplayMetrics();

        ViewPager pager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);

        tabs = (PagerSlidingTabStrip) findViewById(
                R.id.id_stickynavlayout_indicator);
        // With three pages, a limit of 3 keeps every page alive once created, so switching tabs
        // does not destroy fragment views.
        pager.setOffscreenPageLimit(3);
        // The adapter is set before the strip is attached, so the strip can read the titles
        // through getPageTitle.
        pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        tabs.setViewPager(pager);
        setTabsValue();
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {

        private final String[] titles = {"动态", "笔记", "资讯"
        };

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // position runs from 0 to 2, because getCount returns the length of titles.
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Fragments are cached in activity fields, so repeated calls for a position return the
            // same instance; a position outside 0 to 2 would return null, but getCount keeps
            // positions in range.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    if (socialCollectionFragment == null) {
                        socialCollectionFragment = new SocialCollectionFragment();
                    }
                    fragment = socialCollectionFragment;
                    break;
                case 1:
                    if (noteCollectionFragment == null) {
                        noteCollectionFragment = new NoteCollectionFragment();
                    }
                    fragment = noteCollectionFragment;
                    break;
                case 2:
                    if (articleCollectionFragment == null) {
                        articleCollectionFragment = new ArticleCollectionFragment();
                    }
                    fragment = articleCollectionFragment;
                    break;
            }
            return fragment;
        }

    }


    private void setTabsValue() {
        // 设置Tab是自动填充满屏幕的
        tabs.setShouldExpand(true);
        // 设置Tab分割线的颜色
        tabs.setDividerColor(MyCollectionActivity.this.getResources().getColor(
                R.color.light_grey_line));
        // 设置Tab底部线的高度
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, dm));
        // 设置Tab Indicator的高度

        tabs.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, dm));

        // 设置Tab标题文字的大小
        tabs.setTextSize((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 16, dm));

        // 设置Tab标题文字的颜色
        tabs.setTextColorResource(R.color.cloudTree_grey_text);
        // 设置Tab Indicator和选中Tab文字的颜色

        tabs.setIndicatorColor(this.getResources().getColor(colorValue));
        tabs.setSelectedTextColor(this.getResources().getColor(colorValue));


        // 取消点击Tab时的背景色
        tabs.setTabBackground(0);
        // The strip's background is set to white after the tab background is removed.
        tabs.setBackgroundColor(this.getResources().getColor(R.color.white));
    }
}
