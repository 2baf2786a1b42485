/*
 * Lists the reward records of the counselor named by CounselorPersonActivity.CounselorId, as a
 * Fragment holding a StickyListView that loads more pages on pull-up. Each page-one response,
 * including a failed page-one parse, rebuilds rewardList with a header row marked by id -1 and
 * creates a new adapter; later pages are appended through that adapter. The reward button opens
 * RewardActivity with the counselor details supplied through getCounselorInfo, and any reward
 * result reloads page one. The sticky-height methods let the enclosing detail fragment align the
 * list's scroll position.
 */
package com.zaltevel.cloudtree.counselorpersonal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.adapter.RewardRecordAdapter;
import com.zaltevel.cloudtree.bean.RewardRecordBean;
import com.zaltevel.cloudtree.reward.RewardActivity;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.user.seekhelp.MyHelpListActivity;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.LogUtil;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.WebServiceUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RewardRecordActivity extends Fragment implements StickyListView.IXListViewListener,
        View.OnClickListener
{
    private View                      view;
    /**
     * Within this class it is only set to false, when page one brings records.
     */
    public static boolean             RewardNoData = false;
    /**
     * Cleared when a request starts and set again at the end of its callback, so pulls made during
     * a request are ignored.
     */
    private boolean                   canLoadData  = true;
    private LinearLayout              error_hint;
    private int                       p            = 1;
    private StickyListView            xlistview;
    private RewardRecordAdapter       mRewardRecordAdapter;
    /**
     * After any page-one callback, element 0 is a header row whose id is -1, and the records
     * follow it.
     */
    private List<RewardRecordBean.Reward> rewardList = new LinkedList<RewardRecordBean.Reward>();
    private TextView                  tv_error_hint_reward;
    private SharePreferencesUser      mSharePreferenceUser;
    private String                    SessionId;
    private String                    ConsultantId;
    /**
     * Avatars, Cerificate and NickName are filled by getCounselorInfo and passed on to
     * RewardActivity.
     */
    private String                    Avatars;
    private String                    Cerificate;
    public String                     NickName;
	/**
	 * Must be set through setScrollCallBack before onActivityCreated, because initListView hands
	 * the list the value held at that time.
	 */
	private CounselorDetailFragment.StickyScrollCallBack	scrollListener;
    
    public RewardRecordActivity()
    {
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.activity_reward_record, null);
        // The layout is kept in view so findView and initListView can look up its children.
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        initActivity();
    }
    
    private void initActivity()
    {
        mSharePreferenceUser = new SharePreferencesUser(getActivity());
        SessionId = mSharePreferenceUser.GetSessionId();
        findView();
        GetIntentData();
        initListView();
        // No cache is read here; the first page always comes from the network.
        startGetData();
    }
    
    private void GetIntentData()
    {
        getActivity().getIntent();
        // 获取咨询师id
        ConsultantId = CounselorPersonActivity.CounselorId;
        LogUtil.LogE("CounselorId---->", ConsultantId + "");
    }
    
    private void initListView()
    {
        xlistview = (StickyListView) view
                .findViewById(R.id.stickyListView_reward);
        // Load-more starts on and is decided again by each page-one response.
        xlistview.setPullLoadEnable(true);
        xlistview.setAutoLoadEnable(false);
        xlistview.setXListViewListener(this);
        xlistview.setScrollCallBack(scrollListener);
        
    }
    
    private void findView()
    {
        error_hint = (LinearLayout) view.findViewById(R.id.error_hint_reward);
        tv_error_hint_reward = (TextView) view
                .findViewById(R.id.tv_error_hint_reward);
    }
    
    // 设置一个callback用来获取scrollview的高度
    public void setScrollCallBack(CounselorDetailFragment.StickyScrollCallBack scrollListener)
    {
        this.scrollListener = scrollListener;
    }
    
    public int getStickyHeight()
    {
    	// The first row's scroll top is capped at STICKY_HEIGHT1.
    	int scrollHeight = xlistview.getFirstViewScrollTop();
    	if(scrollHeight > CounselorDetailFragment.STICKY_HEIGHT1){
    		scrollHeight = CounselorDetailFragment.STICKY_HEIGHT1;
    	}
    	return scrollHeight;
    }
    
    public void invalidScroll()
    {
    }
    
    /**设置stickyView的高度*/
    public void setStickyH(int stickyH)
    {
    	int current = getStickyHeight();
    	// Differences under 5 are ignored. Otherwise row 0 is placed stickyH above the list top;
    	// with a current height of 10 and stickyH of 30, row 0 moves to an offset of -30.
    	if(Math.abs(stickyH - current) >= 5)
    	{
    		xlistview.setSelectionFromTop(0, -stickyH);
    	}
    }
    private void startGetData()
    {
        canLoadData = false;
        Map<String, String> map = new HashMap<String, String>();
        // Appending an empty string turns a null session id into the text null, so the key is
        // always sent.
        map.put(CST.JSON_SESSIONID, SessionId + "");
        // The counselor id goes in the body under JSON_UCODE, while the page number goes in the
        // request path.
        map.put(CST.JSON_UCODE, ConsultantId);
        WebServiceUtil mWebServiceUtil = new WebServiceUtil();
        mWebServiceUtil.getJsonFormNet(getActivity(), map, "https://www.counsel-app.example/api/"
                + "consultant/reward/p/" + p, false, new WebServiceUtil.HttpCallBack()
        {
            @Override
            public void callback(String json)
            {
                LogUtil.LogE("msg--->", json);
                RewardRecordBean recordBean = new JSONUtil<RewardRecordBean>()
                        .JsonStrToObject(json, RewardRecordBean.class);
                if (recordBean != null)
                {
                    // 判断当前如果是第一页则重新加载数据，否则添加数据
                    if (p == 1)
                    {
                        rewardList.clear();
                        RewardRecordBean.Reward reward = new RewardRecordBean.Reward();
                        // The id -1 marks the header row as distinct from real records.
                        reward.id = -1;
                        // 把头部信息添加到列表
                        rewardList.add(reward);
                        // A null list and an empty list both leave only the header row.
                        if (recordBean.list != null && recordBean.list.size() > 0)
                        {
                            RewardNoData = false;
                            xlistview.setVisibility(View.VISIBLE);
                            // The size check below counts the header as well: the header plus 9
                            // records gives 10 rows and keeps load-more on, while the header plus
                            // 5 gives 6 and turns it off.
                            rewardList.addAll(recordBean.list);
                        }
                        // 如果大于9则证明还有下一次刷新
                        if (rewardList.size() > 9)
                            xlistview.setPullLoadEnable(true);
                        else
                            xlistview.setPullLoadEnable(false);
                        // setView replaces the adapter, so later pages append to the adapter built
                        // here.
                        setView();
                    }
                    else
                    {
                        // On later pages the new records go to the adapter's addDate. A missing
                        // list steps p back so the next pull asks for the same page again: p goes
                        // from 2 to 3, the reply has no list, p returns to 2, and the next pull
                        // requests 3 again.
                        if (recordBean.list != null)
                        {
                            // 获取到的数据不为空则添加到适配器
                            mRewardRecordAdapter.addDate(recordBean.list);
                        }
                        else
                        {
                            // 没有获取到记录则逻辑页码减一
                            p--;
                        }
                    }
                    
                }
                else
                {
                    // A failed parse on the first page resets the list to the header row alone. On
                    // later pages the page counter steps back and the shown records stay.
                    if (p != 1)
                        p--;
                    else
                    {
                        // 设置没有数据时的头部
                        rewardList.clear();
                        RewardRecordBean.Reward reward = new RewardRecordBean.Reward();
                        reward.id = -1;
                        rewardList.add(reward);
                        setView();
                    }
                }
                // Runs for every outcome, ending the load-more footer before canLoadData allows
                // the next pull.
                xlistview.stopLoadMore();
                canLoadData = true;
            }
        });
    }
    
    protected void setView()
    {
        // A new adapter is built each time, with this fragment as the click listener for the
        // reward button and the avatars handled in onClick.
        mRewardRecordAdapter = new RewardRecordAdapter(getActivity(),
                rewardList, this);
        mRewardRecordAdapter.notifyDataSetChanged();
        xlistview.setAdapter(mRewardRecordAdapter);
    }
    
    @Override
    public void onLoadMore()
    {
        // p advances only when no request is pending, so each pull fetches exactly one next page.
        if (canLoadData)
        {
            p++;
            startGetData();
        }
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.lt_reward:
                // RewardActivity opens only when UserApi.isLogin returns true.
                if (UserApi.isLogin(getActivity(), "未登录"))
                {
                    // The counselor details come from getCounselorInfo; if it was never called,
                    // all three values are null.
                    RewardActivity.start(getActivity(),
                            CounselorPersonActivity.CounselorId, Avatars,
                            Cerificate, NickName, 1,
                            CounselorPersonActivity.CounselorId,
                            new RewardActivity.RewardCallBack()
                            {
                                
                                @Override
                                public void rewardResult(boolean reward_status,
                                        String reward_money)
                                {
                                    LogUtil.LogE("reward_money-->",
                                            reward_money);
                                    // 重新获取打赏记录
                                    p = 1;
                                    startGetData();
                                }
                            });
                }
                break;
            case R.id.rlv_headpic:
                // The member code stored under R.id.UCODE is compared with the client id, so
                // MyHelpListActivity learns whether the profile belongs to the user.
                String ucode = (String) v.getTag(R.id.UCODE);
                boolean is_mine = ucode.equals(mSharePreferenceUser
                        .getClientID());
                Intent iIntent = new Intent(getActivity(),
                        MyHelpListActivity.class);
                iIntent.putExtra(CST.MEMBER_ID, ucode);
                iIntent.putExtra(CST.IS_MY_HELP, is_mine);
                startActivity(iIntent);
                break;
            default:
                break;
        }
    }
    
    /**
     * Stores the counselor's certificate, avatar and nickname for the reward screen. Callers pass
     * the certificate first, an order that differs from the one RewardActivity.start takes them
     * in.
     */
    public void getCounselorInfo(String cerificate, String avatars,
            String nickname)
    {
        Cerificate = cerificate;
        Avatars = avatars;
        NickName = nickname;
    }
    
}
