/*
 * Builds a counselor profile screen: a header with avatar, name, certificate, level, city, sex,
 * like and follow controls above a tab strip and a ViewPager of five child fragments. Header data
 * is first drawn from a local FinalDb cache and then, when online, refreshed from the network and
 * written back to that cache on a background thread. One StickyScrollCallBack is handed to every
 * child page; pages report their scroll offset through it, which moves the sticky header and fades
 * in the top bar. When a page drag starts, the current page's sticky height is copied to the other
 * pages so the header lines up on the page being swiped to.
 */
package com.zaltevel.cloudtree.counselorpersonal;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.ConsultantHomeBean;
import com.zaltevel.cloudtree.counselor.AnswerProblemFragment;
import com.zaltevel.cloudtree.counselor.CounselorInfoFragment;
import com.zaltevel.cloudtree.counselor.MentalityNoteActivity;
import com.zaltevel.cloudtree.fasthelp.FastHelpActivity;
import com.zaltevel.cloudtree.photo.zoom.ViewPictureActivity;
import com.zaltevel.cloudtree.session.common.picker.loader.PickerlImageLoadTool;
import com.zaltevel.cloudtree.share.ShareDialog;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.user.seekhelp.HelpCenterApi;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.NetWorkManager;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;
import com.zaltevel.cloudtree.view.PagerSlidingTabStrip;
import com.zaltevel.cloudtree.view.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.media.UMImage;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

/**
 * The lint check is suppressed because a constructor other than the no-argument one is declared
 * below.
 */
@SuppressLint("ValidFragment")
public class CounselorDetailFragment extends Fragment implements View.OnClickListener {
	private RewardRecordActivity mRewardRecordActivity;
	/**
	 * Index of the page that was showing when the last drag began; it picks which page's sticky
	 * height is copied to the rest.
	 */
	private int downSelect = 0;
	/**
	 * Last translation applied to stickyView, kept so repeated equal offsets skip setTranslationY.
	 */
	private int lastProcessStickyTranslateY = 0;
	private DisplayImageOptions options;
	private MentalityNoteActivity noteFragment;
	private AnswerProblemFragment answerproblemFragment;
	private CounselorInfoFragment counselorInfoFragment;
	private ConsultantEvaluateFragment consultantEvaluateFragment;
	private DisplayMetrics dm;
	private PagerSlidingTabStrip tabLayout;
	private LinearLayout ltTopbar, prefix_layout;
	private LinearLayout lt_cosult,lt_letter,mLt_attention;
	private ImageView top_img_bg,img_menu_top_right, mImg_attention, mImg_local, mImg_thumb_up, mImg_sex;
	/**
	 * Static, so every new instance of this fragment overwrites both heights measured in initView.
	 */
	public static int STICKY_HEIGHT1;
	public static int STICKY_HEIGHT2;
	private TextView tv_nickname, tv_attention,tv_cerification, tv_consult, mTv_local, mTv_thumb_up_num, mTv_level, mTv_sex;
	private ViewPager viewpager;
	private FragmentManager fragmentManager;
	private int colorValue;
	private RoundedImageView head_roundimage;
	private Drawable Leveldrawable;
	private int TOPBAR_HEIGHT;
	private float MULTIPLE=0;
	/**
	 * Status bar height in pixels from initBarHeight, or 0 if the reflective lookup failed.
	 */
	private int notifyBarHeight = 0;
	private String headimg,counselorName,counselorCertificate;
	private FinalDb counselorDb;
	private ConsultantHomeBean consultantHomebean;
	/**
	 * Follow and like state taken from the server bean, then flipped by the click callbacks after
	 * a successful request.
	 */
	private boolean isfollow,isZan;
	/**
	 * Like count from the last loaded bean; a successful like shows Zans+1 but leaves this field
	 * unchanged.
	 */
	private int Zans;
	private StickyScrollCallBack scrollListener;
	private LinearLayout navLayout;
	private int navBottomPos;
	private int titleHeight;
	public CounselorDetailFragment() {
	}

	public CounselorDetailFragment(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initView runs before initBarHeight, so notifyBarHeight is still 0 while the views are
		// set up.
		View view = inflater.inflate(R.layout.counselor_detail, container, false);
		initView(view);
		initBarHeight();
		return view;
	}
	
	/**
	 * Opens the cache, binds and styles the header views, measures the sticky heights, shows
	 * cached or network data, then builds the pager and its drag listener.
	 */
	private void initView(View view) {
		// Local database that caches ConsultantHomeBean rows keyed by consult_id;
		// judgeDisplayData, SaveData and consultIdWhere all work on it.
		counselorDb = FinalDb.create(getActivity(),"consult.db");
		dm = getResources().getDisplayMetrics();
		// 初始化图片下载信息
		options = PickerlImageLoadTool.getDisplayImageOptions(R.drawable.ic_default_head);
		img_menu_top_right = (ImageView) view.findViewById(R.id.img_menu_top_right);
		img_menu_top_right.setVisibility(View.VISIBLE);
		img_menu_top_right.setImageResource(R.drawable.icon_share_white);
		img_menu_top_right.setOnClickListener(mOnclickListener);
		tv_attention = (TextView) view.findViewById(R.id.tv_attention);
		viewpager = (ViewPager) view.findViewById(R.id.viewpager);
		lt_letter = (LinearLayout) view.findViewById(R.id.lt_letter);
		lt_cosult = (LinearLayout) view.findViewById(R.id.lt_cosult);
		tv_consult = (TextView)	 view.findViewById(R.id.tv_consult);
		mImg_sex = (ImageView)	 view.findViewById(R.id.img_sex);
		mTv_sex = (TextView)	 view.findViewById(R.id.tv_sex);
		mTv_local = (TextView)	 view.findViewById(R.id.tv_local);
		mImg_thumb_up = (ImageView)	 view.findViewById(R.id.img_thumb_up);
		mTv_thumb_up_num = (TextView)	 view.findViewById(R.id.tv_thumb_up_num);
		mTv_level = (TextView)	 view.findViewById(R.id.tv_level);
		mLt_attention = (LinearLayout)	 view.findViewById(R.id.lt_attention);
		mImg_attention = (ImageView)	 view.findViewById(R.id.img_attention);
		top_img_bg = (ImageView) view.findViewById(R.id.top_img_bg);
		
		// Builds the level badge background from the red color resource.
		Leveldrawable = Validate.SetDrawable(getActivity(),R.color.cloudTree_color_red,20);
		mTv_level.setBackgroundDrawable(Leveldrawable);
		
		ltTopbar = (LinearLayout) view.findViewById(R.id.lt_topbar);
		prefix_layout = (LinearLayout) view.findViewById(R.id.prefix_layout);

		ImageView back = (ImageView) view.findViewById(R.id.menu_top_left);
		tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
		tv_cerification = (TextView) view.findViewById(R.id.tv_cerification);
		head_roundimage = (RoundedImageView) view.findViewById(R.id.head_roundimage);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(mOnclickListener);
		mImg_thumb_up.setOnClickListener(mOnclickListener);
		mLt_attention.setOnClickListener(mOnclickListener);
		lt_letter.setOnClickListener(mOnclickListener);
		lt_cosult.setOnClickListener(mOnclickListener);
		head_roundimage.setOnClickListener(mOnclickListener);
		// measure(0, 0) passes UNSPECIFIED specs, so getMeasuredHeight gives a natural height
		// before the view is laid out.
		ltTopbar.measure(0, 0);
		colorValue = R.color.background_green;
		ltTopbar.setBackgroundColor(getActivity().getResources().getColor(colorValue));
		// The top bar starts fully transparent; onScrollChanged raises this alpha as content
		// scrolls up.
		ltTopbar.getBackground().setAlpha(0);
		tabLayout = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
		// Must come after dm and colorValue are set above, since setTabsValue reads both.
		setTabsValue();
		String imgUrl = "drawable://"+R.drawable.consultant_top_bg_img;
		ImageLoader.getInstance().displayImage(imgUrl, top_img_bg);
		stickyView = (LinearLayout) view.findViewById(R.id.sticky_view);
		stickyView.measure(0, 0);
		
		TOPBAR_HEIGHT = ltTopbar.getMeasuredHeight();
		STICKY_HEIGHT2 = stickyView.getMeasuredHeight();
		// Height of the sticky view's first child not covered by the top bar; for example a 300 px
		// child under a 50 px bar gives 250.
		STICKY_HEIGHT1 = stickyView.getChildAt(0).getMeasuredHeight() - TOPBAR_HEIGHT;
		Log.e("LeiTest", "height1="+STICKY_HEIGHT1+" height2="+STICKY_HEIGHT2);
		// 以上是测试确定悬浮的高度
		
		mRewardRecordActivity = new RewardRecordActivity();
		// Runs after mRewardRecordActivity is created, because setView passes counselor info to
		// that page.
		judgeDisplayData();
		// Shared by all five pages, so whichever page scrolls drives the sticky header and top
		// bar.
		scrollListener = new StickyScrollCallBack() {
			@Override
			public int getCurrentViewpagerItem() {
				return viewpager.getCurrentItem();
			}
			@Override
			public void onScrollChanged(int l) {
				processStickyTranslateY(l);
				// A negative l means content scrolled up; alpha is |l|/1.17 capped at 255. For
				// example l = -117 gives 100 and l = -300 gives 256, clamped to 255, so the bar is
				// opaque from about 299 px. Zero or positive l gives 0.
				int alpha = 0;
				if(l<0){
					int ScrollY = Math.abs(l);
					alpha =  (int) (ScrollY/1.17);
					if (alpha > 255) {
						alpha = 255;
					}
				}else{
					alpha = 0;
				}
				ltTopbar.getBackground().setAlpha(alpha);
			}
		};
				
		//传递显示的Fragment
		counselorInfoFragment = new CounselorInfoFragment();
		noteFragment = new MentalityNoteActivity();
		consultantEvaluateFragment = new ConsultantEvaluateFragment();
		answerproblemFragment = new AnswerProblemFragment();
		
		counselorInfoFragment.setScrollCallBack(scrollListener);
		noteFragment.setScrollCallBack(scrollListener);
		consultantEvaluateFragment.setScrollCallBack(scrollListener);
		answerproblemFragment.setScrollCallBack(scrollListener);
		mRewardRecordActivity.setScrollCallBack(scrollListener);
		
		// Order of addFragment fixes page indices: 0 info, 1 answers, 2 notes, 3 evaluations, 4
		// rewards. The drag listener and the setCurrentItem calls below depend on these indices.
		ViewPagerFragmentAdapter adapter = new ViewPagerFragmentAdapter(
				getChildFragmentManager());
		adapter.addFragment(counselorInfoFragment);
		adapter.addFragment(answerproblemFragment);
		adapter.addFragment(noteFragment);
		adapter.addFragment(consultantEvaluateFragment);
		adapter.addFragment(mRewardRecordActivity);
		
		// A limit of 4 keeps all five pages alive, so setStickyH and invalidScroll reach pages
		// that are not on screen.
		viewpager.setOffscreenPageLimit(4); // 默认进行预加载
		viewpager.setAdapter(adapter);		
		
		ViewPagerStateListener viewpagerStateListener = new ViewPagerStateListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				// State 1 is ViewPager.SCROLL_STATE_DRAGGING. Every page's scroll is stopped
				// first, then the dragged-from page's sticky height is copied to the other four
				// pages.
				if (state == 1) {
					downSelect = viewpager.getCurrentItem();
					counselorInfoFragment.invalidScroll();
					noteFragment.invalidScroll();
					consultantEvaluateFragment.invalidScroll();
					answerproblemFragment.invalidScroll();
					mRewardRecordActivity.invalidScroll();
					// Page 0 always propagates its height; pages 1 to 3 propagate only when their
					// static no-data flag is false.
					if (downSelect == 0) {
						int tempH1 = counselorInfoFragment.getStickyHeight();
						noteFragment.setStickyH(tempH1);
						consultantEvaluateFragment.setStickyH(tempH1);
						answerproblemFragment.setStickyH(tempH1);
						mRewardRecordActivity.setStickyH(tempH1);
					} else if(downSelect == 1){
						int tempH4 = answerproblemFragment.getStickyHeight();
						if(!AnswerProblemFragment.problemNoData){
							counselorInfoFragment.setStickyH(tempH4);
							noteFragment.setStickyH(tempH4);
							consultantEvaluateFragment.setStickyH(tempH4);
							mRewardRecordActivity.setStickyH(tempH4);
						}
					} else if (downSelect == 2) {
						int tempH2 = noteFragment.getStickyHeight();
						if(!MentalityNoteActivity.noteNoData){
							counselorInfoFragment.setStickyH(tempH2);
							consultantEvaluateFragment.setStickyH(tempH2);
							answerproblemFragment.setStickyH(tempH2);
							mRewardRecordActivity.setStickyH(tempH2);
						}
					} else if (downSelect == 3) {
						int tempH3 = consultantEvaluateFragment.getStickyHeight();
						if(!ConsultantEvaluateFragment.EvaluateNoData){
							counselorInfoFragment.setStickyH(tempH3);
							noteFragment.setStickyH(tempH3);
							answerproblemFragment.setStickyH(tempH3);
							mRewardRecordActivity.setStickyH(tempH3);
						}
					} else {
						int tempH5 = mRewardRecordActivity.getStickyHeight();
						if(!RewardRecordActivity.RewardNoData){
							counselorInfoFragment.setStickyH(tempH5);
							noteFragment.setStickyH(tempH5);
							answerproblemFragment.setStickyH(tempH5);
							consultantEvaluateFragment.setStickyH(tempH5);
						}
					}
				}
			}
		};
		tabLayout.setViewPagerStateListener(viewpagerStateListener);
		tabLayout.setViewPager(viewpager);
		// isNote is checked second, so if both flags are set the pager ends on page 2.
		if (CounselorPersonActivity.isEvaluate){
			viewpager.setCurrentItem(3);
		}
		if (CounselorPersonActivity.isNote){
			viewpager.setCurrentItem(2);
		}
	}
	
	/**
	 * 获得状态栏高度
	 */
	private void initBarHeight() {
		int statusBarHeight=0;
		try {
			@SuppressWarnings("rawtypes")
			Class c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Field field = c.getField("status_bar_height");
			// The field holds a resource id; it is turned into an int via toString and then
			// resolved to pixels.
			int x = Integer.parseInt(field.get(o).toString());
			statusBarHeight = getActivity().getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		notifyBarHeight=statusBarHeight;
	}
	
	/**
	 * Child pages call onScrollChanged with their offset and use getCurrentViewpagerItem to tell
	 * whether they are the visible page.
	 */
	public interface StickyScrollCallBack {
		void onScrollChanged(int l);
		int getCurrentViewpagerItem();
	}
	
	private LinearLayout stickyView;
	@SuppressLint("NewApi")
	private void processStickyTranslateY(int translationY) {
		if (translationY != Integer.MIN_VALUE
				&& translationY != lastProcessStickyTranslateY) {
			lastProcessStickyTranslateY = translationY;
			stickyView.setTranslationY(translationY);
		}
	}
	
	/**
	 * Passed to PagerSlidingTabStrip, which forwards the pager's scroll-state changes here.
	 */
	public interface ViewPagerStateListener {
		void onPageScrollStateChanged(int state);
	}
	
	@Override
	public void onClick(View v) {
		v.getId();
	}
	
	/**
	 * The handler actually attached to the header views; it dispatches on view id.
	 */
	View.OnClickListener mOnclickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.menu_top_left:
					UserApi.backActivity(getActivity(), CounselorPersonActivity.is_back);
					break;
				case R.id.img_menu_top_right:
					 // Shares the avatar when headimg is non-empty, otherwise a fixed logo image.
					 // The link is built from CounselorPersonActivity.CounselorId.
					 UMImage umImage;
					if(!Validate.IsEmpty(headimg))
						umImage = new UMImage(getActivity(),headimg);
					else
						umImage = new UMImage(getActivity(),"http://img.share-host.example/img/logo64-64.png");
					new ShareDialog(getActivity(), 
							counselorName,
							counselorCertificate,
							"http://www.counsel-site.example/wap/index/consultant.html?ucode="+CounselorPersonActivity.CounselorId, umImage).openDialog();
					break;
				case R.id.img_thumb_up://点赞功能
		 			// Each of the like, follow and letter actions continues only when
		 			// UserApi.isLogin returns true.
		 			if(UserApi.isLogin(getActivity(),"未登录")){
						// There is no unlike: a second tap only shows a toast. On success the
						// count shown is Zans+1, e.g. 12 becomes "13"; on failure the server
						// message is shown.
						if(!isZan){
							HelpCenterApi.ZanHandler(getActivity(), 
									CounselorPersonActivity.SessionId, 1,
									CounselorPersonActivity.CounselorId,
									true, new HelpCenterApi.ZanClickResult() {
										@Override
										public void callZanback(boolean ret, String result) {
											if(ret){
												isZan = true;
												mImg_thumb_up.setImageResource(R.drawable.icon_good_click_white);
												mTv_thumb_up_num.setText(new StringBuilder(String.valueOf(Zans+1)).toString());
										}else{
											Validate.Toast(getActivity(), result);
										}
									}
								});
						}else{
							isZan = true;
							Validate.Toast(getActivity(), "您已点赞");
						}
					}
				break;
				case R.id.lt_attention://关注功能
					if(UserApi.isLogin(getActivity(),"未登录")){
						// Action code 5 asks to follow and 6 to unfollow; on failure isfollow is
						// set back to its prior value.
						if(!isfollow){
							HelpCenterApi.AttentionHandler(getActivity(), 
									CounselorPersonActivity.SessionId, 5,
									CounselorPersonActivity.CounselorId,
									true, new HelpCenterApi.CollectResult() {
										@Override
										public void callback(boolean ret) {
											if(ret){
												isfollow = true;
												mImg_attention.setImageResource(R.drawable.icon_attentioned_white);
												Validate.Toast(getActivity(), "已关注");
												tv_attention.setText("已关注");
											}else{
												isfollow = false;
												Validate.Toast(getActivity(), "关注失败");
										}
									}
								});
						}
						else{
							HelpCenterApi.AttentionHandler(getActivity(), 
									CounselorPersonActivity.SessionId, 6,
									CounselorPersonActivity.CounselorId,
									true, new HelpCenterApi.CollectResult() {
										@Override
										public void callback(boolean ret) {
											if(ret){
												isfollow = false;
												mImg_attention.setImageResource(R.drawable.icon_attention_white);
												Validate.Toast(getActivity(), "已取消关注");
												tv_attention.setText("关注");
											}else{
												isfollow = true;
												Validate.Toast(getActivity(), "取消关注失败");
										}
									}
								});
						}
					}
				break;
				// headpathUrl is null until setView has seen a non-empty avatar.
				case R.id.head_roundimage:
					Intent intentViewPicture = new Intent(getActivity(),ViewPictureActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString(CST.PIC_PATH, headpathUrl);
					intentViewPicture.putExtras(bundle);
					startActivity(intentViewPicture);
				break;
				case R.id.lt_letter:
					if(UserApi.isLogin(getActivity(),"未登录")){
						Intent intent = new Intent(getActivity(), FastHelpActivity.class);
						intent.putExtra(CST.CONSULTANTID, CounselorPersonActivity.CounselorId);
						intent.putExtra("isCounselor", true);
						getActivity().startActivity(intent);
					}
					break;
				case R.id.lt_cosult:	
					
					// consultantHomebean is null when neither the cache nor the network supplied
					// one; then only a network error toast is shown.
					if(consultantHomebean!=null){
						int state = consultantHomebean.cur_status;
						int price = consultantHomebean.price;
						int cert_status = consultantHomebean.identity_status;
						String price2 = consultantHomebean.price2;
						String Nickname = consultantHomebean.nickname;
						String avatars = consultantHomebean.avatars;
						String certificate = consultantHomebean.certificate;
					UserApi.ConsultWaySelect(getActivity(),state,
							CounselorPersonActivity.CounselorId,price,price2,cert_status,avatars,certificate,Nickname);
					}
					else {
						Validate.Toast(getActivity(), "网络异常，请连接后重试 !");
					}
					break;
			}
		}
	};
	
	/* 网络请求咨询师数据 */
	private void StartGetData() {
		Map<String, String> map = new HashMap<String, String>();
		if(!TextUtils.isEmpty(CounselorPersonActivity.SessionId))
		map.put(CST.JSON_SESSIONID, CounselorPersonActivity.SessionId);
		WebServiceUtil web = new WebServiceUtil();
		// 开始请求
		web.getJsonFormNet(
				getActivity(),
				map,
				"https://www.counsel-site.example/api/consultant/home/ucode/"+CounselorPersonActivity.CounselorId, false, new WebServiceUtil.HttpCallBack() {
					@Override
					public void callback(String json) {
						JSONUtil<ConsultantHomeBean> jutils = new JSONUtil<ConsultantHomeBean>();
						consultantHomebean = jutils.JsonStrToObject(json, ConsultantHomeBean.class);
						if (consultantHomebean != null) {
							if(consultantHomebean.status==0){
								setView(consultantHomebean);
								if(consultantHomebean.is_follow == 1){
									isfollow = true;
								}else	isfollow = false;	
								if(consultantHomebean.is_zan == 1){
									isZan = true;
								}else	isZan = false;
								SaveData();
							}
						}
					}
				});
	}
	
	/**
	 * Writes consultantHomebean on a new thread: it updates the row matching consult_id if one
	 * exists, otherwise it saves a new row. consult_id is set first so the row can be found by
	 * consultIdWhere later.
	 */
	private void SaveData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<ConsultantHomeBean> counselorList = counselorDb.findAllByWhere(ConsultantHomeBean.class, consultIdWhere());
				if(counselorList.size()!=0){
					// The existence check above runs outside the lock; only the id assignment and
					// the write are synchronized on counselorDb.
					synchronized (counselorDb) {
						consultantHomebean.consult_id = CounselorPersonActivity.CounselorId;
						counselorDb.update(consultantHomebean,consultIdWhere()); 
					}
				}else{
					synchronized (counselorDb) {
						consultantHomebean.consult_id = CounselorPersonActivity.CounselorId;
						counselorDb.save(consultantHomebean);
					}
				}
			}
		}).start();
	}

	/**
	 * Builds the row filter for the current counselor with the id quoted by sqlEscapeString; for
	 * example id 42 gives consult_id = '42'.
	 */
	private static String consultIdWhere() {
		return "consult_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(CounselorPersonActivity.CounselorId));
	}

	private String  headpathUrl;
	
	/**
	 * Fills the header from a bean, whether cached or fresh, and passes certificate, avatar and
	 * name to the reward page.
	 */
	private void setView(ConsultantHomeBean consultantHomeBean) {   
		headimg = consultantHomeBean.avatars;
		counselorName = consultantHomeBean.nickname;
		counselorCertificate = consultantHomeBean.certificate;
		mRewardRecordActivity.getCounselorInfo(counselorCertificate,headimg,counselorName);//传递打赏所需信息
		Zans = consultantHomeBean.zans;
		tv_nickname.setText(consultantHomeBean.nickname);
		tv_cerification.setText(consultantHomeBean.certificate);
		// With an empty avatar, headpathUrl and the round image keep their previous values.
		if(!TextUtils.isEmpty(consultantHomeBean.avatars)){
			headpathUrl = consultantHomeBean.avatars;
		PickerlImageLoadTool.disPlayImageView(consultantHomeBean.avatars, head_roundimage, options);
		}
		// Only cur_status 0 and 1 set the button text; any other value leaves the layout's text.
		if(consultantHomeBean.cur_status == 0){
			tv_consult.setText("咨询");
		}else if(consultantHomeBean.cur_status == 1){
			tv_consult.setText("预约");
		}
		mTv_local.setText(consultantHomeBean.city);
		mTv_thumb_up_num.setText(new StringBuilder(String.valueOf(consultantHomeBean.zans)).toString());
		mTv_level.setText(new StringBuilder(String.valueOf(consultantHomeBean.lv)).toString());
		if(consultantHomeBean.is_zan == 1){
			mImg_thumb_up.setImageResource(R.drawable.icon_good_click_white);
		}else 	mImg_thumb_up.setImageResource(R.drawable.icon_good);
		if(consultantHomeBean.is_follow == 1){
			mImg_attention.setImageResource(R.drawable.icon_attentioned_white);
			tv_attention.setText("已关注");
		}else{
			mImg_attention.setImageResource(R.drawable.icon_attention_white);
			tv_attention.setText("关注");
		}
		//性别
		switch (consultantHomeBean.sex) {
		case 0:
			mImg_sex.setImageResource(R.drawable.icon_unknown);
			mTv_sex.setText("未知");
			break;
		case 1:
			mImg_sex.setImageResource(R.drawable.icon_man);
			mTv_sex.setText("男");
			break;
		case 2:
			mImg_sex.setImageResource(R.drawable.icon_woman);
			mTv_sex.setText("女");
			break;
		}
	}
	
	/**
	 * Shows the cached bean at once if there is one, then refreshes from the network when online.
	 * With no cache and no network the header keeps its layout defaults and consultantHomebean
	 * stays null.
	 */
	private void judgeDisplayData() {
		List<ConsultantHomeBean> cacheList = counselorDb.findAllByWhere(ConsultantHomeBean.class, consultIdWhere());
		if(cacheList.size()!=0){
			consultantHomebean = cacheList.get(0);
			setView(cacheList.get(0));
			if(NetWorkManager.isOnLine(getActivity()))
				StartGetData();
		}else{
			if(NetWorkManager.isOnLine(getActivity()))
				StartGetData();	
		}
	}
	
	/**
	 * Tab sizes go through applyDimension with dm, so 1 dp, 4 dp and 15 sp become pixels for this
	 * screen. Indicator and selected text use the same green as the top bar.
	 */
	private void setTabsValue() {
		// 设置Tab的分割线是透明的
		tabLayout.setDividerColor(Color.TRANSPARENT);
		// 设置Tab底部线的高度
		tabLayout.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		// 设置Tab Indicator的高度
		tabLayout.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, dm));
		// 设置Tab标题文字的大小
		tabLayout.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 15, dm));
		// 设置Tab Indicator的颜色
		tabLayout.setIndicatorColor(getResources().getColor(colorValue));
		// 设置选中Tab文字的颜色
		tabLayout.setSelectedTextColor(getResources().getColor(colorValue));
		// 取消点击Tab时的背景色
		tabLayout.setTabBackground(0);
		// 设置整个背景颜色
		tabLayout.setBackgroundColor(getResources().getColor(R.color.white));
		// 设置每一个Item左右两边的内边距
		tabLayout.setTabPaddingLeftRight(16);
	}
}
