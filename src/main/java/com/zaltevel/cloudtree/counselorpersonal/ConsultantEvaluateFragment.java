/*
 * Shows a counselor's evaluations in a StickyListView. Rows cached in the local counselor.db
 * database are shown first, then the evaluation web service supplies fresh rows, and more pages
 * load when the user pulls up at the end of the list. onActivityCreated runs the setup in order:
 * views, the counselor id from CounselorPersonActivity's static field, the list, then
 * cache-or-network loading. Each page-one response rebuilds listEvaluate with a header row made
 * from the counselor's own fields, redraws the list and rewrites the cache on a background thread.
 * Later pages are appended through the adapter. onLoadMore and the response callback share the
 * page counter p and the canLoadData flag.
 */
package com.zaltevel.cloudtree.counselorpersonal;

import android.annotation.SuppressLint;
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
import com.zaltevel.cloudtree.adapter.ConsultantEvaluateAdapter;
import com.zaltevel.cloudtree.bean.EvaluateBean;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.seekhelp.MyHelpListActivity;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.LogUtil;
import com.zaltevel.cloudtree.utils.NetWorkManager;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.WebServiceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

public class ConsultantEvaluateFragment extends Fragment implements StickyListView.IXListViewListener, View.OnClickListener
{

    /**
     * Within this class it is only ever set to false, when a page-one response carries at least
     * one evaluation.
     */
    public static boolean              EvaluateNoData = false;
    /**
     * Cleared when a request starts and set again at the end of its callback, so onLoadMore
     * ignores pulls while a request is pending.
     */
    private boolean                    canLoadData    = true;
    private View                       view;
    private EvaluateBean               bean;
    private LinearLayout               error_hint;
    private StickyListView             xlistview;
    private ConsultantEvaluateAdapter  consultantEvaluateAdapter;
    private String                     ConsultantId;
    private FinalDb                    counselorDb;
    private SharePreferencesUser       mSharePreferencesUser;
    private String                     SessionId;
    private TextView                   tv_error_hint_evaluate;
    /**
     * Page number appended to the request path; it starts at 1, is raised by onLoadMore and is
     * stepped back when a later page brings no evaluations.
     */
    private int                        p           = 1;
    /**
     * Passed unchanged to WebServiceUtil.getJsonFormNet; this class only ever sets it to false.
     */
    private boolean                    isOpen      = false;
    /**
     * Must be set through setScrollCallBack before onActivityCreated, because initListView hands
     * the list the value held at that moment.
     */
    private CounselorDetailFragment.StickyScrollCallBack scrollListener;
    private List<EvaluateBean.Evaluate> listEvaluate = new ArrayList<EvaluateBean.Evaluate>();

    public ConsultantEvaluateFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.activity_evaluate, null);
        // The inflated layout is kept in view so findView and initListView can look up its
        // children during onActivityCreated.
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
        // Opens the local database that holds cached evaluation rows, found again by their
        // consult_id.
        counselorDb = FinalDb.create(getActivity(), "counselor.db");
        mSharePreferencesUser = new SharePreferencesUser(getActivity());
        SessionId = mSharePreferencesUser.GetSessionId();
        findView();
        GetIntentData();
        initListView();
        // judgeDisplayData needs the database, the counselor id and the list view, so it runs
        // last.
        judgeDisplayData();
    }

    private void GetIntentData()
    {
        getActivity().getIntent();
        //获取咨询师id
        ConsultantId = CounselorPersonActivity.CounselorId;
        // CounselorId is a static field filled by CounselorPersonActivity from its intent, so this
        // reads whatever that activity stored last; appending an empty string logs a null id as
        // the text null.
        LogUtil.LogE("CounselorId---->", ConsultantId + "");
    }

    private void initListView()
    {
        xlistview = (StickyListView) view.findViewById(R.id.stickyListView);
        // Load-more starts enabled; each response or cache load then decides it again from the
        // number of rows.
        xlistview.setPullLoadEnable(true);
        xlistview.setAutoLoadEnable(false);
        xlistview.setXListViewListener(this);
        xlistview.setScrollCallBack(scrollListener);

    }

    @SuppressLint("ResourceAsColor")
    private void findView()
    {
        error_hint = (LinearLayout) view.findViewById(R.id.error_hint_evaluate);
        tv_error_hint_evaluate = (TextView) view.findViewById(R.id.tv_error_hint_evaluate);
    }
    /**
     * 取接口数据
     */
    private void startGetData()
    {
        // Set before the request so a second pull cannot start a parallel fetch of the next page.
        canLoadData = false;
        Map<String, String> map = new HashMap<String, String>();
        // The session id is sent only when it is non-empty; otherwise the map goes out without it.
        if (!TextUtils.isEmpty(SessionId))
        {
            map.put(CST.JSON_SESSIONID, SessionId);
        }
        new WebServiceUtil().getJsonFormNet(getActivity(), map, 
        		"https://www.counsel-app.example/api/consultant/evaluate_list/ucode/" + ConsultantId + "/p/" + p,
        		isOpen, new WebServiceUtil.HttpCallBack()
        {
            @Override
            public void callback(String json)
            {
                // A null bean means the JSON could not be turned into an EvaluateBean; in that
                // case only a later page changes the list state, by disabling load-more.
                bean = new JSONUtil<EvaluateBean>().JsonStrToObject(json, EvaluateBean.class);
                if (bean != null)// 有数据返回
                {
                    // 判断当前如果是第一页则重新加载数据，否则添加数据
                    if (p == 1)
                    {
                        // Page one replaces everything, including rows that judgeDisplayData put
                        // there from the cache.
                        listEvaluate.clear();
                        // 把头部信息加进来
                        EvaluateBean.Evaluate ev = new EvaluateBean.Evaluate();
                        ev.nickname = bean.nickname;
                        ev.avatars = bean.avatars;
                        ev.score = bean.score;
                        // The header row reuses the content field to carry the counselor's
                        // certificate text.
                        ev.content = bean.certificate;
                        ev.consult_id = ConsultantId;
                        listEvaluate.add(ev);
                        if (bean.evaluate != null)// 有评价
                        {
                            if (bean.evaluate.size() > 0)
                            {
                                EvaluateNoData = false;
                                xlistview.setVisibility(View.VISIBLE);
                                // The size check below counts the header as well: 9 evaluations
                                // give 10 rows and keep load-more on, while 8 give 9 rows and
                                // switch it off.
                                listEvaluate.addAll(bean.evaluate);
                            }
                            // 如果大于9则证明还有下一次刷新
                            if (listEvaluate.size() > 9)
                                xlistview.setPullLoadEnable(true);
                            else
                                xlistview.setPullLoadEnable(false);
                            
                        }
                        else
                        {
                            // A missing evaluate array leaves only the header row, with nothing
                            // more to page through.
                            xlistview.setPullLoadEnable(false);
                        }
                        // setView builds a fresh adapter on listEvaluate; addDate on later pages
                        // goes to the adapter from the latest setView call.
                        setView();
                     // 保存列表第一页数据
                        SaveData();
                    }
                    else
                    {
                        // On later pages the new evaluations go to the adapter's addDate. A
                        // missing array steps p back so the next pull asks for the same page
                        // again: p goes from 2 to 3, the reply lacks evaluate, p returns to 2, and
                        // the next pull requests page 3 once more.
                        if (bean.evaluate != null)
                        {
                            // 获取到的数据不为空则添加到适配器
                            consultantEvaluateAdapter.addDate(bean.evaluate);
                        }
                        else
                        {
                            // 没有获取到评论则逻辑页码减一
                            p--;
                        }
                    }
                }
                else
                {
                    // A failed parse on a later page stops further pulls; on page one the list
                    // keeps whatever it showed before.
                    if (p != 1)
                        xlistview.setPullLoadEnable(false);
                }
                // Runs for every outcome, ending the load-more footer before the flag below allows
                // the next request.
                onLoad();
                canLoadData = true;
            }
        });
    }
    
    private void setView()
    {
        // A new adapter is built each time, with this fragment as the click listener for rows such
        // as the avatar handled in onClick.
        consultantEvaluateAdapter = new ConsultantEvaluateAdapter(getActivity(),
                listEvaluate, this);
        consultantEvaluateAdapter.notifyDataSetChanged();
        xlistview.setAdapter(consultantEvaluateAdapter);
    }
    
    // 设置一个callback用来获取scrollview的高度
    public void setScrollCallBack(CounselorDetailFragment.StickyScrollCallBack scrollListener)
    {
        this.scrollListener = scrollListener;
    }
    
    public int getStickyHeight()
    {
        // A scroll top above STICKY_HEIGHT1 is reported as STICKY_HEIGHT1, so callers get at most
        // that cap.
        int scrollHeight = xlistview.getFirstViewScrollTop();
        if (scrollHeight > CounselorDetailFragment.STICKY_HEIGHT1)
        {
            scrollHeight = CounselorDetailFragment.STICKY_HEIGHT1;
        }
        return scrollHeight;
    }
    
    public void invalidScroll()
    {
    }

    /** 设置stickyView的高度 */
    public void setStickyH(int stickyH)
    {
        int current = getStickyHeight();
        // Differences under 5 are ignored. With the current height at 40, a request of 42 does
        // nothing, while a request of 60 moves row 0 so its top sits 60 above the list top.
        if (Math.abs(stickyH - current) >= 5)
        {
            xlistview.setSelectionFromTop(0, -stickyH);
        }
    }

    private void onLoad()
    {
        xlistview.stopLoadMore();
    }

    // 滚动底部刷新
    @Override
    public void onLoadMore()
    {
        // Ignored while a request is in flight, so p advances by one page per completed response.
        if (canLoadData)
        {
            isOpen = false;
            p++;
            startGetData();
        }
    }

    /** 按咨询师id查询缓存的条件，引号经过转义 */
    private String consultIdWhere()
    {
        // Each double quote in the id is doubled so the value stays inside the quoted literal: an
        // id a"b gives consult_id = "a""b". String.valueOf turns a null id into the text null.
        return "consult_id = \"" + String.valueOf(ConsultantId).replace("\"", "\"\"") + "\"";
    }
    
    private void SaveData()
    {
        // The database work runs off the main thread, and it reads the bean field when the thread
        // runs, not when SaveData is called.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // 判断数据库中是否存在这条数据，如果存在则更新
                List<EvaluateBean.Evaluate> evaluateList = counselorDb.findAllByWhere(EvaluateBean.Evaluate.class,
                        consultIdWhere());
                // Old rows for this counselor are removed first, so the latest first page and its
                // header row replace that counselor's cache.
                if (evaluateList.size() > 0)
                {
                    counselorDb.deleteByWhere(EvaluateBean.Evaluate.class, consultIdWhere());
                }
                EvaluateBean.Evaluate ev = new EvaluateBean.Evaluate();
                ev.nickname = bean.nickname;
                ev.avatars = bean.avatars;
                ev.score = bean.score;
                ev.content = bean.certificate;
                ev.consult_id = ConsultantId;
                counselorDb.save(ev);
                // 保存评论内容第一页数据
                if (bean.evaluate != null)
                {
                    int size = bean.evaluate.size();
                    for (int i = 0; i < size; i++)
                    {
                        // Each evaluation is tagged with the counselor id so that consultIdWhere
                        // finds it on the next start.
                        bean.evaluate.get(i).consult_id = ConsultantId;
                        counselorDb.save(bean.evaluate.get(i));
                    }
                }
            }
        }).start();
    }

    /** 使用缓存数据 */
    private void useCacheData(List<EvaluateBean.Evaluate> mlist)
    {
        // The cached rows include the saved header row, so the count compared with CST.PAGE_COUNT
        // is the header plus the evaluations.
        if (mlist.size() < CST.PAGE_COUNT)
        {
            xlistview.setPullLoadEnable(false);
        }
        else
        {
            xlistview.setPullLoadEnable(true);
        }
        // Rows are appended to listEvaluate; a later page-one response clears them again.
        listEvaluate.addAll(mlist);
        setView();
    }
    
    /** 首先显示缓存的数据 */
    private void judgeDisplayData()
    {
        // Cached rows are shown first; when the device is online, a fresh page one then replaces
        // them.
        List<EvaluateBean.Evaluate> EvaluateList = counselorDb.findAllByWhere(EvaluateBean.Evaluate.class, consultIdWhere());
        if (EvaluateList.size() != 0) //有缓存数据
        {
            useCacheData(EvaluateList);
            isOpen = false;
            if(NetWorkManager.isOnLine(getActivity()))
                startGetData();
        }
        else //没缓存数据
        {
            // With no cache, the network result alone fills the list; when offline, a single
            // placeholder row is shown instead.
            if (NetWorkManager.isOnLine(getActivity()))
                startGetData();
            else 
            {
                // 没有缓存数据，并且无网络，则显示没有评价
                EvaluateBean.Evaluate ev = new EvaluateBean.Evaluate();
                ev.type = 1;
                ev.score = 0;
                ev.consult_id = ConsultantId;
                listEvaluate.add(ev);
                //没有加载更多
                xlistview.setPullLoadEnable(false);
                setView();
            }
        }
    }

    /**
     * 控件点击事件
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.img_user_head:
            	// The member code comes from the view tag stored under R.id.UCODE, and IS_MY_HELP
            	// tells the next screen whether that member is the signed-in client.
            	String Member_Id = (String) v.getTag(R.id.UCODE);
                boolean is_Mine = Member_Id.equals(mSharePreferencesUser
                        .getClientID());
                Intent nIntent = new Intent(getActivity(),
                        MyHelpListActivity.class);
                nIntent.putExtra(CST.MEMBER_ID, Member_Id);
                nIntent.putExtra(CST.IS_MY_HELP, is_Mine);
                startActivity(nIntent);
                break;
            default:
                break;
        }
    }
}
