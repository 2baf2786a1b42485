/*
 * Runs the sign-up screen, where the user enters a mobile number, requests a verification code,
 * sets a password and submits once the agreement box is ticked. findView wires every widget,
 * attaching one shared click listener, a password TextWatcher and a character filter. startGetCode
 * starts the TimeCount countdown before posting the number, and its callback stops the countdown
 * if the server answers with a non-zero status. An SmsContent observer, registered in onCreate and
 * unregistered in onDestroy, fills the code field from the newest unread message sent from
 * CST.VERIFYCODE. When the status is zero, startRegister's callback stores the returned session
 * and profile in SharePreferencesUser and opens MainFragmentActivity.
 */
package com.zaltevel.cloudtree.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.LoginFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.MainFragmentActivity;
import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.SoftRegisterBean;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.LogUtil;
import com.zaltevel.cloudtree.utils.MeasureUtil;
import com.zaltevel.cloudtree.utils.Methods;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.ToActivity;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;
import com.zaltevel.cloudtree.view.InputMethodRelativeLayout;
import com.zaltevel.cloudtree.view.ModelDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册界面
 * 
 */
public class RegisterActivity extends Activity implements
        InputMethodRelativeLayout.OnSizeChangedListenner {
    /**
     * Root layout that reports the soft keyboard showing or hiding through onSizeChange.
     */
    private InputMethodRelativeLayout login_layout;
    /** 下一步 */
    private Button bt_next;
    /** 获取验证码的按钮 */
    private TextView acquire_code;
    /**
     * lt_bottom, lt_register_next and lt_cloudtree are resized or hidden in onSizeChange;
     * lt_treaty is only made visible in findView.
     */
    private LinearLayout lt_bottom, lt_register_next, lt_treaty, lt_cloudtree;
    private RelativeLayout rlt_register_next;
    private LinearLayout lt_eye;
    private ImageView img_eye, img_exit;
    /**
     * Password gets a character filter and a TextWatcher in findView; VerifyCode is also written
     * by SmsContent.
     */
    private EditText phoneNumber, VerifyCode, Password;
    private SharePreferencesUser sharePreference;
    private ModelDialog TipDialog;
    private CheckBox check_whether_agree;
    // 返回码
    private String code;
    /**
     * Built in findView and started by startGetCode; its callbacks drive the look and clickability
     * of acquire_code.
     */
    private TimeCount time;
    private TextView tv_agreement;
    private int colorValue;
    /**
     * 20 dp converted to pixels, used as the left and right margin of lt_bottom in both branches
     * of onSizeChange.
     */
    private int MarginNum;
    // 监听验证码的实体类
    private SmsContent content;
    private Drawable drawable;
    private boolean isSelect;
    /**
     * Holds the last parsed server reply; both request callbacks assign it, so a get-code reply
     * replaces an earlier register reply.
     */
    private SoftRegisterBean registerBean;
    /**
     * True while the password is masked; the eye click flips it together with the input type and
     * the icon.
     */
    private boolean isVisiable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // initActivity must follow setContentView, because findView looks the widgets up in that
        // layout.
        initActivity();
        // The Handler is made on the main thread, so onChange runs there and may write VerifyCode
        // directly; passing true makes changes under child URIs such as the inbox trigger it as
        // well.
        content = new SmsContent(new Handler());
        // 注册内容观察者
        this.getContentResolver().registerContentObserver(
                Uri.parse("content://sms/"), true, content);
    }

    /**
     * 每次初始化主界面数据
     */
    private void initActivity() {
        // Preferences wrapper that startRegister's success callback writes the session, ucode and
        // profile into.
        sharePreference = new SharePreferencesUser(this);
        findView();
    }

    @Override
    protected void onPause() {
        // Hands the pause to UserApi's statistics hook before the framework pause runs.
        UserApi.setUmengStaticOnPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        UserApi.setUmengStaticOnResume(this);
        super.onResume();
    }

    /** 查找控件 */
    private void findView() {
        // 60 000 ms in total with a tick every 1 000 ms; it is created here but only started in
        // startGetCode.
        time = new TimeCount(60000, 1000);
        lt_bottom = (LinearLayout) findViewById(R.id.lt_bottom);
        img_exit = (ImageView) findViewById(R.id.img_exit);
        login_layout = (InputMethodRelativeLayout) findViewById(R.id.login_layout);
        // With this listener set, onSizeChange rearranges the layout whenever the keyboard changes
        // the available height.
        login_layout.setOnSizeChangedListenner(this);
        lt_treaty = (LinearLayout) findViewById(R.id.lt_treaty);
        phoneNumber = (EditText) findViewById(R.id.et_phone);
        VerifyCode = (EditText) findViewById(R.id.et_verification_code);
        Password = (EditText) findViewById(R.id.et_password);
        Password.addTextChangedListener(textWatch);
        acquire_code = (TextView) findViewById(R.id.bt_acquire_code);
        bt_next = (Button) findViewById(R.id.bt_register_next);
        lt_register_next = (LinearLayout) findViewById(R.id.lt_register_next);
        rlt_register_next = (RelativeLayout) findViewById(R.id.rlt_register_next);
        lt_eye = (LinearLayout) findViewById(R.id.lt_eye);
        tv_agreement = (TextView) findViewById(R.id.tv_agreement);
        check_whether_agree = (CheckBox) findViewById(R.id.check_whether_agree);
        img_eye = (ImageView) findViewById(R.id.img_eye);
        lt_cloudtree = (LinearLayout) findViewById(R.id.lt_cloudtree);
        // 设置监听
        bt_next.setOnClickListener(btListener);
        acquire_code.setOnClickListener(btListener);
        img_exit.setOnClickListener(btListener);
        lt_eye.setOnClickListener(btListener);
        tv_agreement.setOnClickListener(btListener);
        // Initial visibility: treaty row and eye button shown, rlt_register_next hidden.
        lt_treaty.setVisibility(View.VISIBLE);
        rlt_register_next.setVisibility(View.GONE);
        lt_eye.setVisibility(View.VISIBLE);
        InputFilter[] filters = new InputFilter[1];
        // 设置密码输入框输入规则UsernameFilterGeneric中判断当前字符是否可以放行
        filters[0] = new MyInputFilter(getResources().getString(
                R.string.register_password));
        Password.setFilters(filters);
        SetHint();
        MarginNum = MeasureUtil.dip2px(this, 20);
    }

    /**
     * Builds the password hint with an AbsoluteSizeSpan of 13 over the whole text; the true flag
     * makes the size dip, so the hint stays 13dp whatever the field's text size is.
     */
    private void SetHint() {
        SpannableString password = new SpannableString("请设置6位或以上密码");
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(13, true);
        password.setSpan(ass, 0, password.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Password.setHint(new SpannableString(password));
        // 10 px left padding for the field's text and hint.
        Password.setPadding(10, 0, 0, 0);
        Password.setHintTextColor(this.getResources().getColor(
                R.color.cloudTree_color_text_hint));
    }

    /** 点击事件监听 */
    View.OnClickListener btListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves five views and dispatches on the clicked view's id.
            switch (v.getId()) {
            // 显示或隐藏密码
            case R.id.lt_eye:
                if (isVisiable) {
                    // 0x0081 below is TYPE_CLASS_TEXT (0x01) plus TYPE_TEXT_VARIATION_PASSWORD
                    // (0x80), which masks the text; 0x0090 carries the visible-password variation
                    // bits instead.
                    Password.setInputType(0x0090);// 0x90 密码可视,
                    isVisiable = false;
                    img_eye.setImageDrawable(getResources().getDrawable(
                            R.drawable.icon_white_invisible));
                } else {
                    Password.setInputType(0x0081);// 0x81 密码隐藏
                    isVisiable = true;
                    img_eye.setImageDrawable(getResources().getDrawable(
                            R.drawable.icon_white_visible));
                }
                // Places the caret after the last character once the input type changes, so for
                // "abc123" the selection goes to 6 and typing continues at the end.
                Editable text = Password.getText();
                if (text instanceof Spannable) {
                    Spannable spanText = text;
                    Selection.setSelection(spanText, text.length());
                }
                break;
            // 打开心理咨询协议
            case R.id.tv_agreement:
                Intent agreeIntent = new Intent(RegisterActivity.this,
                        ConsultantAgreementActivity.class);
                // Passes 1 under CST.JSON_TYPE; ConsultantAgreementActivity decides what that
                // value selects.
                agreeIntent.putExtra(CST.JSON_TYPE, 1);
                startActivity(agreeIntent);
                break;
            // 获取验证码
            case R.id.bt_acquire_code:
                // Clears the old code first so a stale value is not submitted alongside a fresh
                // request.
                VerifyCode.setText("");
                startGetCode();
                break;
            case R.id.bt_register_next:
                // Registration is attempted only while the agreement box is ticked; otherwise the
                // user just gets a toast.
                if (check_whether_agree.isChecked()) {
                    startRegister();
                } else {
                    Validate.Toast(RegisterActivity.this, "未同意云树心理咨询协议");
                }
                break;
            case R.id.img_exit:
                finish();
                // The exit animation is set right after finish so it applies to this activity's
                // closing transition.
                overridePendingTransition(R.anim.out_to_buttom,
                        R.anim.out_from_buttom);
                break;
            default:
                break;
            }
        }
    };
    /** 长度文字监听 控制猫眼显示 */
    TextWatcher textWatch = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        public void afterTextChanged(Editable s) {
            // Reads the field rather than s; the eye icon is shown only while at least one
            // character is present and is removed again when the field is emptied.
            String temp = Password.getText().toString();
            if (temp.length() > 0) {
                img_eye.setVisibility(View.VISIBLE);
            } else {
                img_eye.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Checks run in a fixed order (number present, Validate.isMobileNO, code present, password
     * present, Validate.getPwdStrength above 0), and the first failure shows its own toast without
     * sending anything; a valid number with an empty code yields "请输入验证码".
     */
    private void startRegister() {
        String Number = phoneNumber.getText().toString().trim();
        String Code = VerifyCode.getText().toString().trim();
        String password = Password.getText().toString().trim();
        if (!TextUtils.isEmpty(Number)) {
            if (Validate.isMobileNO(Number)) {
                if (!TextUtils.isEmpty(Code)) {
                    if (!TextUtils.isEmpty(password)) {
                        if (Validate.getPwdStrength(password) > 0) {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put(CST.JSON_MOBILE, Number);
                            map.put(CST.JSON_CODE, Code);
                            map.put(CST.JSON_PASSWORD, password);
                            // 增加渠道号
                            String channel_num = getResources().getString(
                                    R.string.app_channel_num);
                            LogUtil.LogE("channel_num-->", channel_num);
                            // The channel entry is added to the request only when the
                            // app_channel_num resource is non-empty.
                            if (!TextUtils.isEmpty(channel_num)) {
                                map.put(CST.JSON_CHANNELS, channel_num);
                            }
                            WebServiceUtil webServiceUtil = new WebServiceUtil();
                            // Passes true here where startGetCode passes false; WebServiceUtil
                            // alone decides what that flag changes.
                            webServiceUtil.getJsonFormNet(this, map,
                                    "https://www.appserver.example/api/passport/register", true,
                                    new WebServiceUtil.HttpCallBack() {
                                        @Override
                                        public void callback(String json) {
                                            registerBean = new JSONUtil<SoftRegisterBean>()
                                                    .JsonStrToObject(json,
                                                            SoftRegisterBean.class);
                                            // An unparseable reply gives a null bean and the
                                            // callback does nothing, with no toast.
                                            if (registerBean != null) {
                                                // Status 0 means success; any other status shows the
                                                // server's msg and leaves the user on this screen.
                                                if (registerBean.status == 0) {
                                                    // 第一种保存：保存获取用户信息的seeion
                                                    sharePreference
                                                            .SaveSessionId(registerBean.session);
                                                    // 第一种保存：保存获取用户信息的ucode
                                                    sharePreference
                                                            .setClientID(registerBean.ucode);

                                                    // 第二种保存：保存用户手机号码
                                                    sharePreference
                                                            .SaveUserPhone(registerBean.mobile);
                                                    // 第二种保存：保存用户网名
                                                    sharePreference
                                                            .SaveUserNickName(registerBean.nickname);
                                                    // 第二种保存：保存用户等级
                                                    sharePreference
                                                            .setLevel(registerBean.lv);
                                                    // 保存云信登录信息
                                                    if (TextUtils
                                                            .isEmpty(registerBean.yx_accid)
                                                            || TextUtils
                                                                    .isEmpty(registerBean.yx_token)) {
                                                        // 获取云信Accid和Token
                                                        UserApi.getYx_Accid(RegisterActivity.this);
                                                    } else {
                                                        UserApi.saveLoginInfo(
                                                                registerBean.yx_accid,
                                                                registerBean.yx_token);
                                                        UserApi.YXLogin(
                                                                registerBean.yx_accid,
                                                                registerBean.yx_token);
                                                    }

                                                    // Shows the success toast and opens
                                                    // MainFragmentActivity, passing true through to
                                                    // ToActivity.
                                                    ToActivity
                                                            .withStartToast(
                                                                    RegisterActivity.this,
                                                                    "注册成功!",
                                                                    MainFragmentActivity.class,
                                                                    true);

                                                } else {
                                                    Validate.Toast(
                                                            RegisterActivity.this,
                                                            registerBean.msg);
                                                }
                                            }
                                        }
                                    });
                        } else {
                            Validate.Toast(this, "请输入6位或以上密码");
                        }
                    } else {
                        Validate.Toast(this, "请输入密码");
                    }
                } else {
                    Validate.Toast(this, "请输入验证码");
                }
            } else {
                Validate.Toast(this, "请输入正确的手机号");
            }
        } else {
            Validate.Toast(this, "请输入手机号");
        }
    }

    /**
     * Applies the same two phone checks as startRegister; the countdown starts before the request
     * is sent, so the button is locked immediately.
     */
    private void startGetCode() {
        String phoneNnmber = phoneNumber.getText().toString().trim();
        if (!TextUtils.isEmpty(phoneNnmber)) {
            if (Validate.isMobileNO(phoneNnmber)) {
                time.start();
                Map<String, String> map = new HashMap<String, String>();
                map.put(CST.JSON_MOBILE, phoneNnmber);
                // Fixed request values of "1" for type and account type.
                map.put(CST.JSON_TYPE, "1");
                map.put(CST.JSON_ACCOUNT_TYPE, "1");
                WebServiceUtil webServiceUtil = new WebServiceUtil();
                webServiceUtil.getJsonFormNet(this, map,
                        "https://www.appserver.example/api/passport/get_code",
                        false, new WebServiceUtil.HttpCallBack() {
                            @Override
                            public void callback(String json) {
                                registerBean = new JSONUtil<SoftRegisterBean>()
                                        .JsonStrToObject(json,
                                                SoftRegisterBean.class);
                                if (registerBean != null) {
                                    // On a non-zero status, cancel stops further ticks, and since
                                    // cancel does not call onFinish, it is called by hand to
                                    // restore the button before the server message is shown.
                                    if (registerBean.status != 0) {
                                        time.cancel();
                                        time.onFinish();
                                        Validate.Toast(RegisterActivity.this,
                                                registerBean.msg);
                                    }
                                }
                            }
                        });
            } else {
                Validate.Toast(this, "请输入正确的手机号");
            }
        } else {
            Validate.Toast(this, "请输入手机号");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes the activity, so the slide-out animation set next applies
        // to this exit, matching the close button.
        overridePendingTransition(R.anim.out_to_buttom, R.anim.out_from_buttom);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /** 计时器类 */
    class TimeCount extends CountDownTimer {

        /**
         * millisInFuture is the total countdown length and countDownInterval the gap between
         * onTick calls.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @SuppressLint("NewApi")
        @SuppressWarnings("deprecation")
        @Override
        public void onFinish() {
            // Restores the white text and background and re-enables clicks so a new code can be
            // requested.
            acquire_code.setTextColor(getResources().getColor(R.color.white));
            acquire_code
                    .setBackground(getResources().getDrawable(
                            R.drawable.white_rounded_half_bg_alpha));
            // Padding is set again after setBackground, because a new background drawable can
            // change the view's padding.
            acquire_code.setPadding(32, 8, 32, 8);
            acquire_code.setText("重新验证");
            acquire_code.setClickable(true);
        }

        @SuppressLint("NewApi")
        @SuppressWarnings("deprecation")
        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick keeps the button disabled and grey; the label uses integer division, so 45
            // 300 ms remaining shows "45秒后重发".
            acquire_code.setClickable(false);
            acquire_code.setBackground(getResources().getDrawable(
                    R.drawable.grey_rounded_half_bg_alpha));
            acquire_code.setPadding(32, 8, 32, 8);
            acquire_code.setTextColor(getResources().getColor(
                    R.color.cloudTree_color_text_hint));
            acquire_code.setText(millisUntilFinished / 1000 + "秒后重发");
        }

    }

    /** 控制密码输入框输入规则 */
    public class MyInputFilter extends LoginFilter.UsernameFilterGeneric {
        /**
         * Characters the password field accepts, taken from a string resource.
         */
        private String mAllowedDigits;

        public MyInputFilter(String digits) {
            mAllowedDigits = digits;
        }

        @Override
        public boolean isAllowed(char c) {
            // A character passes only if it occurs in mAllowedDigits; with allowed "abc", 'b'
            // gives index 1 and passes while 'z' gives -1 and is dropped.
            return (mAllowedDigits.indexOf(c) != -1);
        }
    }

    /**
     * Content observer that copies an incoming verification code into VerifyCode.
     */
    public class SmsContent extends ContentObserver {
        private Cursor cursor = null;

        public SmsContent(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // 开始查询收件箱信息
            cursor = RegisterActivity.this.managedQuery(
                    Uri.parse("content://sms/inbox"), new String[] { "_id",
                            "address", "read", "body" }, " address=? and read=?",
                    new String[] { CST.VERIFYCODE, "0" }, "_id desc");
            // A null cursor or zero rows means nothing to fill, so the field is left unchanged.
            if (null != cursor && cursor.getCount() > 0) {
                ContentValues values = new ContentValues();
                values.put("read", "1");
                // A fresh cursor sits before the first row, so one moveToNext lands on the newest
                // matching message.
                cursor.moveToNext();
                int smsbodyColumn = cursor.getColumnIndex("body");
                String smsBody = cursor.getString(smsbodyColumn);
                String smsId = cursor.getString(cursor.getColumnIndex("_id"));
                // Marking the message read keeps it out of the read = 0 query on later changes, so
                // the same code is not filled in again.
                RegisterActivity.this.getContentResolver().update(
                        Uri.parse("content://sms/inbox"), values, "_id=?",
                        new String[] { smsId });
                // The message body goes through Methods.getDynamicPassword and the result replaces
                // the code field's text.
                VerifyCode.setText(Methods.getDynamicPassword(smsBody));
                // The cursor came from managedQuery, and this code closes it itself only when
                // SDK_INT is below 14.
                if (Build.VERSION.SDK_INT < 14) {
                    cursor.close();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timer keeps ticks from touching views after destruction; the observer
        // registered in onCreate is removed here as well.
        time.cancel();
        this.getContentResolver().unregisterContentObserver(content);
    }

    /**
     * 软键盘显示或隐藏时调整布局
     * 
     * @param keyboardShown
     *            whether the soft keyboard is shown.
     * @param w
     *            Current width of the view.
     * @param h
     *            Current height of the view.
     */
    @Override
    public void onSizeChange(boolean keyboardShown, int w, int h) {
        // With the keyboard up: 50 px top padding, the lt_cloudtree block hidden, a 10 px top
        // margin on lt_register_next and a smaller weight for lt_bottom.
        if (keyboardShown) {
            login_layout.setPadding(0, 50, 0, 0);
            lt_cloudtree.setVisibility(View.GONE);
            LinearLayout.LayoutParams lt = (LinearLayout.LayoutParams) lt_register_next
                    .getLayoutParams();
            lt.setMargins(0, 10, 0, 0);
            lt_register_next.setLayoutParams(lt);
            // Height 0 with weight 0.4 makes lt_bottom take a weighted share of the parent's
            // leftover height, less than the 0.7 used when the keyboard is hidden.
            LinearLayout.LayoutParams ltParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.4f);
            ltParams.setMargins(MarginNum, 0, MarginNum, 0);
            lt_bottom.setLayoutParams(ltParams);
        } else {
            // With the keyboard hidden, every change from the branch above is undone.
            login_layout.setPadding(0, 0, 0, 0);
            lt_cloudtree.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lt = (LinearLayout.LayoutParams) lt_register_next
                    .getLayoutParams();
            lt.setMargins(0, 0, 0, 0);
            lt_register_next.setLayoutParams(lt);
            LinearLayout.LayoutParams ltParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.7f);
            ltParams.setMargins(MarginNum, 0, MarginNum, 0);
            lt_bottom.setLayoutParams(ltParams);
        }
    }

}
