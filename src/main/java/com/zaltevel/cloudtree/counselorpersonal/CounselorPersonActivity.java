/*
 * Opens a counselor's personal page. It copies the counselor id and display flags from the
 * launching intent into static fields, then adds CounselorDetailFragment once. The evaluation and
 * reward fragments read CounselorId from here rather than from arguments, so onCreate must set it
 * before the fragment is added.
 */
package com.zaltevel.cloudtree.counselorpersonal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.utils.LogUtil;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;

/**
 * 该文件用于咨询师个人主页中主节点
 */
public class CounselorPersonActivity extends FragmentActivity {

    /**
     * These fields are static, so a second instance of this activity replaces the values that
     * every open fragment reads.
     */
    public static String              CounselorId;                // 咨询师ID
    public static boolean             isEvaluate = false;         // 是否跳转到评价列表
    public static boolean             isNote = false;             // 是否跳转到笔记
    public static boolean             is_back = true;
    public static String              SessionId;                  // Session

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature must run before setContentView, because Android rejects window
        // features once content is set.
        setContentView(R.layout.activity_main_counselor);
        SharePreferencesUser mSharePreferencesUser = new SharePreferencesUser(this);
        SessionId = mSharePreferencesUser.GetSessionId();
        getConselorId();
        
		// On recreation the fragment manager restores the existing fragment, so adding one here as
		// well would stack a second copy.
		if (savedInstanceState == null)
        {
			
            getSupportFragmentManager()
            		.beginTransaction()
            		.add(R.id.container, new CounselorDetailFragment(getSupportFragmentManager()))
                    .commit();
        }
    }
    
    /**
     * 取Intent的数据
     */
    private void getConselorId() {
        Intent intent = getIntent();
        CounselorId = intent.getStringExtra(CST.CONSULTANT_ID);
        LogUtil.LogE("CounselorId", CounselorId + "");
        isEvaluate = intent.getBooleanExtra(CST.IS_Evaluate, false);
        isNote = intent.getBooleanExtra(CST.IS_Notes, false);
        // Defaults to true when the extra is absent; onBackPressed passes it to
        // UserApi.backActivity.
        is_back = intent.getBooleanExtra(CST.IS_BACK, true);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume, so a session id that changed while this screen was in the
        // background replaces the stored one.
        SessionId = new SharePreferencesUser(this).GetSessionId();
    }
    @Override
    public void onBackPressed()
    {
    	super.onBackPressed();
    	UserApi.backActivity(this, is_back);
    }
}
