/*
 * Shows the signed-in user's account: an animated balance, a total, and a paged list of bill
 * entries fetched from the server by session id, inside a pull-to-refresh scroll view. The account
 * layout is inflated into XScrollView once at creation. Every fetch, whether from onResume, a pull
 * to refresh or a load-more, goes through startGetData, whose callback updates the header, merges
 * the page into list and rebuilds the adapter. The gesture handlers and that callback share page,
 * isMore, isOpen and canLoadData, and canLoadData keeps a second request from starting while one
 * is running.
 */
package com.zaltevel.cloudtree.user;

import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.adapter.MyAccountAdapter;
import com.zaltevel.cloudtree.bean.MyAccountBean;
import com.zaltevel.cloudtree.counselor.MyCouponActivity;
import com.zaltevel.cloudtree.pullrefresh.XScrollView;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.Methods;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.TopBar;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;
import com.zaltevel.cloudtree.view.ErrorHint;
import com.zaltevel.cloudtree.view.FontFitTextView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MyAccountActivity extends Activity implements XScrollView.IXScrollViewListener {

    /** 是否重刷 **/
    public static boolean isReflesh = true;

    private TextView tvBanlanceUnit, tvTotalCost, tvBalance;
    private LinearLayout ll_btn_coupon;
    private RelativeLayout lt_balances;

    private Handler mHandler;

    private String SessionId;

    /** 获取到的网络数据集合 **/
    private List<MyAccountBean.Bill> list = new LinkedList<MyAccountBean.Bill>();

    /** 字符串转换数据 **/
    private MyAccountBean bean;

    // 页码数
    private int page = 1;

    /**
     * isMore tells the callback whether to append or replace. isOpen is passed with each request;
     * it is true for the first fetch and false after any pull. canLoadData stays false from the
     * start of a request until its callback ends.
     */
    private boolean isMore = false, isOpen = true, canLoadData = true;

    // 适配器展示数据
    private MyAccountAdapter myAccountAdapter;

    // 充值按钮
    private TextView tvPay;

    // 操作主要的视图
    private ListView mListView;

    private XScrollView mScrollView;

    // 颜色值
    private int colorValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seek_help_square);
        initActivity();
        android.util.DisplayMetrics dm = new android.util.DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

    }

    @Override
    protected void onResume() {
        super.onResume();
        UserApi.setUmengStaticOnResume(this);
        if (isReflesh) {
            isReflesh = false;
            startGetData();
        }
    }

    @Override
    protected void onPause() {
        UserApi.setUmengStaticOnPause(this);
        super.onPause();
    }

    /**
     * initScrollView must run first, because findView colours lt_balances, which exists only once
     * the account layout has been inflated there.
     */
    private void initActivity() {
        initScrollView();
        findView();
    }

    private void findView() {
        SessionId = new SharePreferencesUser(this).GetSessionId();
        TopBar.back(this);
        TopBar.setTitle(this, "我的账户");
        colorValue = R.color.background_green;
        TopBar.setbackgroundColor(this, colorValue);
        tvPay = (TextView) findViewById(R.id.menu_top_right);
        tvPay.setText("充值");
        tvPay.setVisibility(View.VISIBLE);
        tvPay.setOnClickListener(mOnClickListener);
        lt_balances.setBackgroundColor(getResources().getColor(colorValue));
    }

    /**
     * 设置主要视图
     */
    private void initScrollView() {
        mHandler = new Handler();
        mScrollView = (XScrollView) findViewById(R.id.tree_hole_xscrollview);
        mScrollView.setBackgroundColor(getResources().getColor(R.color.white));

        // 设置刷新选项
        mScrollView.setPullRefreshEnable(true);
        // Load-more starts off and is switched on only after a response that carries a bill list.
        mScrollView.setPullLoadEnable(false);
        mScrollView.setAutoLoadEnable(false);
        mScrollView.setIXScrollViewListener(this);
        mScrollView.setRefreshTime(Validate.getTime());

        // 初始化View
        View content = LayoutInflater.from(this).inflate(R.layout.activity_my_account, null);
        if (content != null) {
            mListView = (ListView) content.findViewById(R.id.account_content_list);
            lt_balances = (RelativeLayout) content.findViewById(R.id.lt_balances);
            ll_btn_coupon = (LinearLayout) content.findViewById(R.id.ll_btn_coupon);
            tvBalance = (TextView) content.findViewById(R.id.tvBalance);
            tvBanlanceUnit = (TextView) content.findViewById(R.id.tvBalance_unit);
            tvTotalCost = (TextView) content.findViewById(R.id.tvTotalCost);
            ll_btn_coupon.setOnClickListener(mOnClickListener);

        }
        mScrollView.setView(content);

    }

    /**
     * 设置数据
     */
    private void SetView() {
        // Runs after each response that carries a bill list and builds a fresh adapter over the
        // shared list, so the rows show the whole accumulated list, not just the latest page.
        mListView.setFocusable(false);
        mListView.setFocusableInTouchMode(false);
        myAccountAdapter = new MyAccountAdapter(this, list, mOnClickListener,colorValue);
        myAccountAdapter.notifyDataSetChanged();
        mListView.setAdapter(myAccountAdapter);
        Validate.measureHeight(mListView);
        // 作一次延时处理
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                FontFitTextView.getTextSize(new FontFitTextView.textSizeListener() {

                    @Override
                    public float gettextSize(float textSize) {
                        if (textSize != 0) {
                            if (list.size() > 0) {
                                list.get(0).size = textSize;
                                myAccountAdapter.notifyDataSetChanged();
                            }
                        }
                        return 0;
                    }
                });

            }
        }, 100);

    }

    @Override
    public void onRefresh() {
        if (canLoadData) {
            isOpen = false;
            isMore = false;
            page = 1;
            startGetData();
        }
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request, and the callback steps it back if the response
        // does not parse: page 2 becomes 3, then returns to 2.
        if (canLoadData) {
            isOpen = false;
            isMore = true;
            page++;
            startGetData();
        }
    }

    /**
     * 获取账单数据
     */
    public void startGetData() {

        // Set again only at the end of the callback, so pulls made while this request is pending
        // are ignored.
        canLoadData = false;

        Map<String, String> map = new HashMap<String, String>();
        map.put(CST.JSON_SESSIONID, SessionId);

        // The page number ends the path, so page 3 requests .../my_bill/p/3; the session id
        // travels in the parameter map.
        new WebServiceUtil().getJsonFormNet(this, map, "https://www.app-service.example/api/passport/my_bill/p/" + page, isOpen,
                new WebServiceUtil.HttpCallBack() {

                    @Override
                    public void callback(String json) {
                        bean = new JSONUtil<MyAccountBean>().JsonStrToObject(json, MyAccountBean.class);
                        if (bean != null) {
                            // The balance counts up from 0 to the returned price over 500 ms on
                            // every parsed response, load-more pages included.
                            autoIncrement(tvBalance, 0, bean.price, 500);
                            tvBanlanceUnit.setVisibility(View.VISIBLE);
                            tvTotalCost.setText(bean.all_price);
                            if (bean.bill != null) {
                                mListView.setVisibility(View.VISIBLE);
                                ErrorHint.dismissErrorHint(MyAccountActivity.this);
                                if (!isMore) {
                                    getData(true);
                                } else {
                                    getData(false);
                                }

                                mScrollView.setPullLoadEnable(true);

                                // A page shorter than CST.PAGE_COUNT is treated as the last:
                                // load-more is turned off again and a toast says all records are
                                // loaded.
                                if (bean.bill.size() < CST.PAGE_COUNT) {
                                    Validate.Toast(MyAccountActivity.this, "已经加载全部记录");
                                    mScrollView.setPullLoadEnable(false);
                                }
                                SetView();
                            } else {
                                // A response without a bill list ends paging; the empty hint
                                // replaces the list only on a first page or refresh, so rows
                                // already shown stay after a load-more.
                                mScrollView.setPullLoadEnable(false);
                                if (!isMore) {
                                    ErrorHint.showErrorHint(MyAccountActivity.this, 0, "暂无清单");
                                    mListView.setVisibility(View.GONE);
                                }
                            }
                        } else if (isMore) {
                            page--;
                        }
                        // Both stop calls run whichever gesture started the request, and the gate
                        // reopens even when parsing failed.
                        mScrollView.stopRefresh();
                        mScrollView.stopLoadMore();
                        canLoadData = true;

                    }
                });
    }

    /**
     * 获取数据
     * 
     * @param isReflesh
     *            true:刷新 false:加载更多
     */
    private void getData(boolean isReflesh) {
        // The parameter hides the static isReflesh field and only chooses between clearing list
        // and appending to it. list is the same object the adapter is given, so it is changed in
        // place.
        if (isReflesh) {
            if (list != null) {
                list.clear();
            }
        }
        if (bean.bill != null) {
            list.addAll(bean.bill);
        }

    }

    /**
     * 数据增长
     */
    public static void autoIncrement(final TextView target, final float start, final float end, final long duration) {
        // The value is recomputed from the animated fraction as start + fraction × (end − start)
        // and written with the pattern ####0.00#, which keeps two or three decimals, so 12.5 shows
        // as 12.50.
        ValueAnimator va = ValueAnimator.ofFloat(start, end);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            private FloatEvaluator evalutor = new FloatEvaluator();
            private DecimalFormat format = new DecimalFormat("####0.00#");

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                float value = evalutor.evaluate(fraction, start, end);
                target.setText(format.format(value));
            }
        });
        va.setDuration(duration);
        va.start();
    }

    /**
     * 按钮控制层
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // One listener serves the recharge button, the coupon row and the bill rows, told
            // apart by view id; the adapter is given this listener, so row clicks arrive here too.
            switch (v.getId()) {
                case R.id.menu_top_right:// 充值
                    Methods.startActivity(MyAccountActivity.this, ExpensesActivity.class, false);
                    break;
                case R.id.ll_btn_coupon:// 优惠券
                    Intent couponIntent = new Intent(MyAccountActivity.this, MyCouponActivity.class);
                    startActivity(couponIntent);
                    break;
                case R.id.rlt_orders_details:
                    // Bill rows carry their type and sn in view tags, which are passed on as
                    // extras to the detail screen.
                    int type = (Integer) v.getTag(R.id.tag_orders_type);
                    String sn = (String) v.getTag(R.id.tag_orders_sn);
                    Intent intent = new Intent(MyAccountActivity.this, AccountDetailActivity.class);
                    intent.putExtra(CST.ORDERS_TYPE, type);
                    intent.putExtra(CST.ORDERS_SN, sn);
                    startActivity(intent);
                    break;
            }
        }
    };
}
