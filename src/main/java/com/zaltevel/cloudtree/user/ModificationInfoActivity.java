/*
 * Lets the signed-in user edit their profile: avatar, nickname, signature, sex, birthday and home
 * region. On creation it fills the form from a cached profile JSON when one exists, then refreshes
 * from the server whenever the device is online, caching each new response. Saving runs on a
 * worker thread that signs the fields, uploads them along with any avatar held in the shared
 * Bimp.tempSelectBitmap list, and reports back through messages to a main-thread Handler that
 * drives every dialog and toast. A new avatar comes from the camera or the album, then passes
 * through the system crop screen before it lands in that list. An SMS observer, live from onCreate
 * to onDestroy, copies a code from the newest unread matching message into the code field.
 */
package com.zaltevel.cloudtree.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.BaseBean;
import com.zaltevel.cloudtree.bean.ImageItem;
import com.zaltevel.cloudtree.bean.SoftRegisterBean;
import com.zaltevel.cloudtree.citypick.CityPopupWindow;
import com.zaltevel.cloudtree.photo.AlbumActivity;
import com.zaltevel.cloudtree.photo.Bimp;
import com.zaltevel.cloudtree.session.common.picker.loader.PickerlImageLoadTool;
import com.zaltevel.cloudtree.timepick.TimePopupWindow;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.utils.CacheDataManage;
import com.zaltevel.cloudtree.utils.DateUtil;
import com.zaltevel.cloudtree.utils.FileUtils;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.MeasureUtil;
import com.zaltevel.cloudtree.utils.Methods;
import com.zaltevel.cloudtree.utils.NetWorkManager;
import com.zaltevel.cloudtree.utils.SaveImageUtil;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.Sign;
import com.zaltevel.cloudtree.utils.ToActivity;
import com.zaltevel.cloudtree.utils.TopBar;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;
import com.zaltevel.cloudtree.view.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 修改个人信息
 */
public class ModificationInfoActivity extends Activity implements
        View.OnClickListener {
    private LinearLayout lt_modification_headpic;
    private EditText et_nickName, et_sign, et_code;
    private TextView tv_sex, menu_top_right, tv_birthday, tv_city;
    private SoftRegisterBean registerBean;
    private String SessionId, Password, phoneNnmber, oldPwd;
    private RoundedImageView UserHeadPic;
    /**
     * Profile sex code as sent to the server: 1 shows "男", 2 shows "女", and 0 (or any other value
     * read from the server) shows "保密". Tapping the label cycles it 0 → 1 → 2 → 0.
     */
    private int sex = 0;
    /**
     * Request codes for onActivityResult. The camera result leads to a crop request, and the crop
     * result delivers the avatar bitmap.
     */
    private static final int TAKE_PICTURE = 1;
    private static final int PHOTO_CROP = 2;// 结果
    private Dialog dialog;
    private LinearLayout lt_photograph, lt_photo_album, lt_cancel;
    private BaseBean basebean;
    private SharePreferencesUser sharepreferences;
    private SmsContent content;
    private RegisterActivity.TimeCount time;
    private ImageView img_verifycode_judge;
    private RelativeLayout rlt_mod_password, rlt_mod_phone, rlt_verification,
            rlt_bind_phone;
    private TimePopupWindow pwTime;
    private CityPopupWindow pwCity;
    /**
     * Region ids sent on save. They stay 0 unless the cached or fetched profile, or the city
     * picker, sets them.
     */
    private int Province_Id, City_Id, district_Id;
    private CacheDataManage mCacheDataManage;

    private View view_mod_phone;
    private DisplayImageOptions options;
    private int colorValue;

    /**
     * Mobile number from the loaded profile. While it is empty, the change-password and
     * change-phone rows stay hidden and the change-phone tap refuses to open its screen.
     */
    private String oldPhone = "";
    /**
     * Set just before the album screen opens, so the next onResume knows to take the album pick
     * and send it to cropping.
     */
    private boolean isSelectPic = false;

    //判断联网是否获取数据
    private boolean isOpen = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modification_info);
        // Views, handler and cache manager must all exist before the observer below can write into
        // et_code.
        initActivity();
        // 注册短信变化监听
        content = new SmsContent(new Handler());
        // Watching with notifyForDescendants true fires onChange for changes under any sms
        // sub-URI, not only the root. onDestroy removes the registration.
        this.getContentResolver().registerContentObserver(
                Uri.parse("content://sms/"), true, content);
    }

    private void initActivity() {
        // One set of display options is reused by both the server path and the cache path when
        // they load the avatar URL into the round view.
        options = PickerlImageLoadTool.getDisplayImageOptions(R.drawable.ic_default_head);
        findView();
        // The handler is created here on the main thread, so messages posted from save or
        // animation threads are handled on the main looper.
        dataHandler();
        mCacheDataManage = new CacheDataManage(ModificationInfoActivity.this);
        // Needs mCacheDataManage from the previous line and the views and preferences from
        // findView.
        judgeDisplayData();
    }

    @Override
    protected void onPause() {
        // The shared selection is emptied every time this screen leaves the foreground. That
        // includes launching the crop screen, so the album pick is gone by the time the crop
        // result comes back.
        Bimp.tempSelectBitmap.clear();
        UserApi.setUmengStaticOnPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UserApi.setUmengStaticOnResume(this);
        // The flag is cleared first so later resumes, for example after the crop screen, do not
        // restart cropping.
        if (isSelectPic) {
            isSelectPic = false;
            if (Bimp.tempSelectBitmap.size() > 0) {
                Bimp.tempSelectBitmap.get(0).getBitmap();
                // imgPath now points at the album file, and the crop is started from it. Nothing
                // happens if the album returned no selection.
                imgPath = Bimp.tempSelectBitmap.get(0).imagePath;
                startPhotoZoom(Uri.fromFile(new File(imgPath)));
            }
        }
    }

    private void findView() {
        sharepreferences = new SharePreferencesUser(this);
        // The session id is read once here and sent with both the profile fetch and the save.
        SessionId = sharepreferences.GetSessionId();

        TopBar.back(this);
        TopBar.setTitle(this, "修改资料");

        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        tv_city = (TextView) findViewById(R.id.tv_city);
        colorValue = R.color.background_green;
        lt_modification_headpic = (LinearLayout) findViewById(R.id.lt_modification_headpic);
        et_nickName = (EditText) findViewById(R.id.et_nickname);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        et_sign = (EditText) findViewById(R.id.et_individuality_sign);
        et_code = (EditText) findViewById(R.id.et_code);
        menu_top_right = (TextView) findViewById(R.id.menu_top_right);
        UserHeadPic = (RoundedImageView) findViewById(R.id.img_headpic);
        // The top-bar right item serves as the Save button on this screen only.
        menu_top_right.setVisibility(View.VISIBLE);
        img_verifycode_judge = (ImageView) findViewById(R.id.img_verifycode_judge);
        rlt_mod_password = (RelativeLayout) findViewById(R.id.rlt_mod_password);
        rlt_mod_phone = (RelativeLayout) findViewById(R.id.rlt_mod_phone);
        rlt_bind_phone = (RelativeLayout) findViewById(R.id.rlt_bind_phone);
        menu_top_right.setTextColor(getResources().getColor(R.color.white));
        view_mod_phone = findViewById(R.id.view_mod_phone);

        menu_top_right.setText("保存");

        lt_modification_headpic.setOnClickListener(this);
        menu_top_right.setOnClickListener(this);
        tv_sex.setOnClickListener(this);
        rlt_mod_password.setOnClickListener(this);
        rlt_mod_phone.setOnClickListener(this);
        tv_birthday.setOnClickListener(this);
        tv_city.setOnClickListener(this);
        rlt_bind_phone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_top_right:
                // Saving is blocked offline with a toast, and no thread is started.
                if (NetWorkManager.isOnLine(ModificationInfoActivity.this)) {
                    startSaveInfo();
                } else {
                    Validate.Toast(ModificationInfoActivity.this, "网络异常，请连接后重试");
                }
                break;
            case R.id.lt_modification_headpic:
                Showdialog(ModificationInfoActivity.this);
                break;
            case R.id.tv_sex:
                // The fade-out takes 500 ms and the worker thread sleeps the same 500 ms before
                // posting doChange. The label therefore switches while it is invisible, and the
                // handler then fades it back in over 1000 ms.
                AnimationSet animationset = new AnimationSet(true);
                AlphaAnimation alphavanish = new AlphaAnimation(1.0f, 0.0f);
                alphavanish.setDuration(500);
                animationset.addAnimation(alphavanish);
                tv_sex.startAnimation(animationset);
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(500);
                            Message msg = new Message();
                            msg.what = R.id.doChange;
                            handler.sendMessage(msg);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                break;
            // Only one picker is open at a time. A second tap while the birthday picker is showing
            // closes it and returns instead of reopening it. Each opening builds a new picker
            // starting at 1990-01-01.
            case R.id.tv_birthday:
                // Opening the birthday picker dismisses the city picker but keeps the reference.
                // The next city tap then finds it not showing and builds a new one.
                if (pwCity != null) {
                    pwCity.dismiss();
                }
                if (pwTime != null && pwTime.isShowing()) {
                    pwTime.dismiss();
                    pwTime = null;
                    return;
                }
                popupTimeSelect();
                // The picker opens with 1990-01-01 preselected no matter what birthday is already
                // shown.
                pwTime.showAtLocation(tv_birthday, Gravity.BOTTOM, 0, 0,
                        DateUtil.ConverToDate("1990-01-01"));
                break;
            case R.id.tv_city:
                // This mirrors the birthday case: it dismisses the other picker, toggles this one
                // closed on a second tap, and otherwise builds a new one.
                if (pwTime != null) {
                    pwTime.dismiss();
                }
                if (pwCity != null && pwCity.isShowing()) {
                    pwCity.dismiss();
                    pwCity = null;
                    return;
                }
                popupCitySelect();
                pwCity.showAtLocation(tv_city, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.rlt_mod_password:
                Intent modPasswordIntent = new Intent(this,
                        ModificationPasswordActivity.class);
                // The row that opens this screen is visible only when oldPhone is non-empty, so
                // the number passed along is the loaded mobile.
                modPasswordIntent.putExtra(CST.PHONE_VALUE, oldPhone);
                startActivity(modPasswordIntent);
                break;
            case R.id.rlt_mod_phone:
                // An empty oldPhone means no profile mobile has been loaded. The tap then shows
                // the network toast instead of opening the phone screen.
                if (!TextUtils.isEmpty(oldPhone)) {
                    Intent modPhoneIntent = new Intent(this,
                            ModificationPhoneActiivty.class);
                    modPhoneIntent.putExtra(CST.PHONE_VALUE, oldPhone);
                    startActivity(modPhoneIntent);
                } else {
                    Validate.Toast(ModificationInfoActivity.this, "网络异常，请连接后重试");
                }

                break;
            case R.id.rlt_bind_phone:
                if (NetWorkManager.isOnLine(ModificationInfoActivity.this)) {
                    ToActivity.startActivity(ModificationInfoActivity.this,
                            BindPhoneActivity.class, false);
                } else {
                    Validate.Toast(ModificationInfoActivity.this, "网络异常，请连接后重试");
                }
                break;
        }
    }

    /**
     * 生日选择
     */
    private void popupTimeSelect() {
        pwTime = new TimePopupWindow(ModificationInfoActivity.this,
                TimePopupWindow.Type.YEAR_MONTH_DAY);
        // The current year is the upper bound, so the year range runs from 1920 through this year.
        int endTime = Integer.valueOf(Methods.getCurrentTime("yyyy"));
        pwTime.setRange(1920, endTime);
        // A touch outside the window dismisses the picker and consumes the event. pwTime stays
        // non-null but reports not showing, so the next birthday tap builds a fresh picker.
        pwTime.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    pwTime.dismiss();
                    result = true;
                }
                return result;
            }
        });

        pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // The displayed text is what startSaveInfo later compares with today and what
                // saveUserInfo turns into a timestamp, so it must stay in a form those DateUtil
                // and Methods helpers accept.
                tv_birthday.setText(Methods.getTime(date));
            }
        });

    }

    /**
     * 地区选择
     */
    private void popupCitySelect() {
        // A new picker is built on every opening. Its callback writes both the visible region text
        // and the three ids that saveUserInfo sends.
        pwCity = new CityPopupWindow(this);
        pwCity.setOnCitySelectListener(new CityPopupWindow.OnCitySelectListener() {
            @Override
            public void onCitySelect(String city, int Province_id, int City_id,
                                     int district_id) {
                tv_city.setText(city);

                Province_Id = Province_id;
                City_Id = City_id;
                district_Id = district_id;
            }
        });
    }

    /**
     * 保存资料信息
     */
    private void startSaveInfo() {
        // An empty birthday skips the date check and saves directly. A non-empty one is checked
        // against today first.
        if (!TextUtils.isEmpty(tv_birthday.getText().toString())) {
            // When Methods.DateCompare returns true for (birthday, today), the TimeFail toast is
            // shown and nothing is uploaded.
            if (Methods.DateCompare(tv_birthday.getText().toString(),
                    DateUtil.getCurrentDate())) {
                Message msg = new Message();
                msg.what = R.id.TimeFail;
                handler.sendMessage(msg);
                return;
            }

            // The upload blocks, so it runs off the main thread. doGetting is posted before it
            // starts, so the loading dialog appears while the request is in flight.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message Msg = new Message();
                    Msg.what = R.id.doGetting;
                    handler.sendMessage(Msg);
                    saveUserInfo();
                }
            }).start();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message Msg = new Message();
                    Msg.what = R.id.doGetting;
                    handler.sendMessage(Msg);
                    saveUserInfo();
                }
            }).start();
        }

    }

    /**
     * 保存个人信息
     */
    private void saveUserInfo() {
        // Runs on the worker thread. It reads the current form text at save time, trimmed of
        // surrounding whitespace.
        String nickName = et_nickName.getText().toString().trim();
        String signature = et_sign.getText().toString().trim();

        Map<String, String> map = new HashMap<String, String>();
        map.put(CST.JSON_SESSIONID, SessionId);
        map.put(CST.JSON_NICKNAME, nickName);
        // The code 0, 1 or 2 is sent as its decimal string, for example sex 2 becomes "2".
        map.put(CST.JSON_SEX, sex + "");
        map.put(CST.JSON_SIGN, signature);

        // With no birthday chosen, an empty string is sent. Otherwise the shown date is converted
        // by DateUtil.getStringToTimestamp and sent as a number string.
        if (TextUtils.isEmpty(tv_birthday.getText().toString())) {
            map.put(CST.JSON_BIRTHDAY, "");
        } else {
            map.put(CST.JSON_BIRTHDAY, DateUtil.getStringToTimestamp(tv_birthday
                    .getText().toString()) + "");
        }
        // The three ids are sent even when no region was ever chosen, in which case each is "0".
        map.put(CST.JSON_BIRTHDAY_PROVINCE, Province_Id + "");
        map.put(CST.JSON_BIRTHDAY_CITY, City_Id + "");
        map.put(CST.JSON_BIRTHDAY_DISTRICT, district_Id + "");


        // The timestamp and app id go into the map before signing, so the signature covers them.
        // The sign entry is added only afterwards and so is not part of its own input.
        long currentTimeMillis = System.currentTimeMillis();
        map.put(CST.TIME_STAMP, currentTimeMillis + "");
        map.put(CST.APP_ID, new SharePreferencesUser(getApplicationContext()).getAppID());

        String sign = Sign.getSignCode(this, map, null);

        map.put(CST.SIGN, sign);
        // Sends the signed fields plus every bitmap in the shared selection under the "avatars"
        // field. When the list is empty, only the text fields are uploaded.
        String json = Methods.upload(map, Bimp.tempSelectBitmap,
                "https://www.app-server.example/api/passport/modify_v2", "avatars");
        JSONUtil<BaseBean> jsonUtil = new JSONUtil<BaseBean>();
        // basebean is written here on the worker thread and read by the doFail branch, which shows
        // its msg when parsing succeeded.
        basebean = jsonUtil.JsonStrToObject(json, BaseBean.class);
        // An unparseable or missing response (null bean) and any non-zero status are both treated
        // as failure.
        if (basebean == null || basebean.status != 0) {
            Message msg = new Message();
            msg.what = R.id.doFail;
            handler.sendMessage(msg);
        } else {
            // Only after the server accepts do the local copies of signature and nickname change,
            // and the first selected bitmap become the stored local avatar under CST.HeadUrl and
            // CST.UserHeadName.
            sharepreferences.SaveUserSignature(signature);
            sharepreferences.SaveUserNickName(nickName);
            if (Bimp.tempSelectBitmap.size() > 0) {
                Bitmap bitmap = Bimp.tempSelectBitmap.get(0).getBitmap();
                //保存用户头像
                SaveImageUtil.saveBitmap(CST.HeadUrl, bitmap, CST.UserHeadName);
            }
            Message msg = new Message();
            msg.what = R.id.doSuccess;
            handler.sendMessage(msg);
        }
    }

    /**
     * 界面数据处理
     */
    private void dataHandler() {
        // Every UI reaction to background work passes through this handler, keyed by msg.what ids
        // from R.id.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case R.id.doGetting:
                        Validate.showLoadingDialog(ModificationInfoActivity.this,
                                "请稍等，马上就好！");
                        break;
                    case R.id.doSuccess:
                        Validate.closeLoadingDialog();
                        Validate.Toast(ModificationInfoActivity.this, "修改成功");
                        finish();
                        break;
                    case R.id.doGetFail:
                        Validate.Toast(ModificationInfoActivity.this, "请输入六位数或以上的密码");
                        break;
                    case R.id.doChange:
                        // This is the cycle step. For example, sex 1 sets the label to "女" and the
                        // code to 2, so the label always names the new value, matching the mapping
                        // used when the profile is loaded.
                        if (sex == 1) {
                            tv_sex.setText("女");
                            sex = 2;
                        } else if (sex == 2) {
                            tv_sex.setText("保密");
                            sex = 0;
                        } else if (sex == 0) {
                            tv_sex.setText("男");
                            sex = 1;
                        }
                        // This fades the label back in after the 500 ms fade-out started in
                        // onClick.
                        AnimationSet animationset = new AnimationSet(true);
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0f,
                                1.0f);
                        alphaAnimation.setDuration(1000);
                        animationset.addAnimation(alphaAnimation);
                        tv_sex.startAnimation(animationset);
                        break;
                    case R.id.doFail:
                        Validate.closeLoadingDialog();
                        // When the response parsed, the server's own message is shown. Otherwise
                        // the generic network text is used.
                        ToActivity.showWarnToast(ModificationInfoActivity.this,
                                basebean != null ? basebean.msg : "网络异常，请连接后重试");
                        break;
                    case R.id.TimeFail:
                        Validate.Toast(ModificationInfoActivity.this, "请选择正确的生日");
                        break;
                    case R.id.birthdayNull:
                        Toast.makeText(ModificationInfoActivity.this, "生日不能为空",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case R.id.cityNull:
                        Toast.makeText(ModificationInfoActivity.this, "城市不能为空",
                                Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
    }

    /**
     * Names the capture file after the current time in milliseconds plus ".jpeg", and keeps the
     * full path in imgPath so the TAKE_PICTURE result can find it. mkdirs also creates any missing
     * parent directories.
     */
    public void photo() {
        String SDPATH = Environment.getExternalStorageDirectory()
                + "/CloudTree/img/";
        String fileName = String.valueOf(System.currentTimeMillis()) + ".jpeg";
        File dir = new File(SDPATH);
        dir.mkdirs();
        imgPath = SDPATH + fileName;
        File myCaptureFile = new File(SDPATH, fileName);
        // Passing EXTRA_OUTPUT makes the camera write the full image to the file, not return it in
        // the result intent. That is why imgPath is kept beforehand.
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(SDPATH, fileName)));
        startActivityForResult(intent, TAKE_PICTURE);
    }

    // 得到拍照的结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            // The camera wrote its picture to imgPath, which photo() set before launching. The
            // crop is started from that path only when the camera returns RESULT_OK.
            case TAKE_PICTURE:

                if (resultCode == RESULT_OK) {
                    startPhotoZoom(Uri.fromFile(new File(imgPath)));
                }

                break;
            case PHOTO_CROP:
                // 在这里获取图片
                if (Bimp.tempSelectBitmap.size() < 9 && resultCode == RESULT_OK) {
                    String fileName = String.valueOf(System.currentTimeMillis());
                    // The bitmap comes from the "data" extra, which exists because startPhotoZoom
                    // asks for return-data.
                    Bitmap bitmap = (Bitmap) data.getExtras().getParcelable("data");
                    // A copy is written to disk under a millisecond-based name, and the returned
                    // path is kept with the item.
                    String path = FileUtils.saveBitmap(bitmap, fileName);
                    ImageItem takePhoto = new ImageItem();
                    takePhoto.imagePath = path;
                    takePhoto.setBitmap(bitmap);
                    Bimp.tempSelectBitmap.add(takePhoto);
                    // The preview updates at once. The avatar is uploaded only when the user taps
                    // Save.
                    UserHeadPic.setImageBitmap(bitmap);
                }
                break;
        }
    }

    /**
     * Launches the system crop action on the given image URI and returns through PHOTO_CROP.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // The aspect 1:1 with a 150 × 150 output yields a small square avatar, and return-data
        // true puts it in the result extras rather than in a file.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_CROP);
    }

    /**
     * Builds and shows the camera, album or cancel sheet, and keeps it in the dialog field so the
     * sheet's click listener can dismiss it.
     */
    private Dialog Showdialog(Activity context) {
        View view = context.getLayoutInflater().inflate(
                R.layout.dialog_accessory_select, null);
        dialog = new Dialog(context, R.style.dialog_tran);// 创建Dialog并设置样式主题
        // The content is given the full display width and wraps its height, so it spans the screen
        // horizontally.
        dialog.setContentView(view, new ViewGroup.LayoutParams(context
                .getWindowManager().getDefaultDisplay().getWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();

        initView(view);

        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();

        wl.x = 0;
        // A y offset equal to the device height pushes the sheet to the bottom edge.
        wl.y = MeasureUtil.getDeviceHeight(ModificationInfoActivity.this);

        // The edited attributes take effect only once passed back to the dialog here.
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show(); // 显示对话框

        return dialog;
    }

    /**
     * Binds the three rows of the freshly inflated sheet to the shared listener below. It runs on
     * each opening because each opening inflates a new view.
     */
    private void initView(View view) {
        lt_photograph = (LinearLayout) view.findViewById(R.id.lt_photograph);
        lt_photo_album = (LinearLayout) view.findViewById(R.id.lt_photo_album);
        lt_cancel = (LinearLayout) view.findViewById(R.id.lt_cancel);

        lt_photograph.setOnClickListener(mOnClickListener);
        lt_photo_album.setOnClickListener(mOnClickListener);
        lt_cancel.setOnClickListener(mOnClickListener);
    }

    /**
     * Both the camera and album choices clear the shared selection first, so an earlier pick
     * cannot be uploaded with the new one.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.lt_cancel:
                    dialog.dismiss();
                    break;
                case R.id.lt_photograph:
                    Bimp.tempSelectBitmap.clear();
                    photo();
                    dialog.dismiss();
                    break;
                case R.id.lt_photo_album:
                    Bimp.tempSelectBitmap.clear();
                    // The flag must be set before the album starts, so the onResume that follows
                    // the album's return sends the pick to cropping.
                    isSelectPic = true;
                    Intent intent = new Intent(ModificationInfoActivity.this,
                            AlbumActivity.class);
                    startActivity(intent);
                    ModificationInfoActivity.this.overridePendingTransition(
                            R.anim.activity_translate_in,
                            R.anim.activity_translate_out);
                    dialog.dismiss();
                    break;
            }
        }
    };

    // 获取数据
    private Handler handler;
    /**
     * Holds the image path for the current pick: photo() sets it for the camera file, onResume
     * sets it for the album file, and the TAKE_PICTURE result reads it.
     */
    private String imgPath = "";

    /**
     * 获取个人信息数据
     */
    public void startGetData() {
        // Fetches the profile for the session. The callback parses it and, on status 0, caches the
        // raw JSON and fills every field.
        Map<String, String> map = new HashMap<String, String>();
        map.put(CST.JSON_SESSIONID, SessionId);
        WebServiceUtil wb = new WebServiceUtil();
        wb.getJsonFormNet(this,
                map, "https://www.app-server.example/api/passport/get_info",
                isOpen,
                new WebServiceUtil.HttpCallBack() {
                    @Override
                    public void callback(String json) {
                        JSONUtil<SoftRegisterBean> jsonUtil = new JSONUtil<SoftRegisterBean>();
                        SoftRegisterBean userInfoBean = jsonUtil.JsonStrToObject(
                                json,
                                SoftRegisterBean.class);
                        // A null bean (unparseable response) leaves the form untouched and writes
                        // nothing to the cache.
                        if (userInfoBean != null) {
                            if (userInfoBean.status == 0) {
                                mCacheDataManage
                                        .CacheData(
                                                json,
                                                CST.CACHE_MODIFICATIONINFO);

                                // A non-empty avatar URL is both stored in preferences and loaded
                                // into the view. An empty one shows the default head image.
                                if (!TextUtils.isEmpty(userInfoBean.avatars)) {
                                    sharepreferences
                                            .SaveUserPic(userInfoBean.avatars);
                                    PickerlImageLoadTool.disPlayImageView(userInfoBean.avatars, UserHeadPic, options);
                                } else {
                                    UserHeadPic.setImageDrawable(getResources()
                                            .getDrawable(
                                                    R.drawable.ic_default_head));
                                }
                                et_nickName.setText(userInfoBean.nickname);
                                et_sign.setText(userInfoBean.signature);

                                // These two reloads replace any local edit of sex, and oldPhone
                                // controls the phone rows just below.
                                oldPhone = userInfoBean.mobile;
                                sex = userInfoBean.sex;

                                // Places the cursor after the last character of the loaded
                                // nickname, so typing continues at the end.
                                CharSequence text = et_nickName.getText();
                                if (text instanceof Spannable) {
                                    Spannable spanText = (Spannable) text;
                                    Selection.setSelection(spanText,
                                            text.length());
                                }

                                // Without a mobile number, only the bind-phone row is shown. With
                                // one, the password and change-phone rows and their divider are
                                // shown instead.
                                if (TextUtils.isEmpty(oldPhone)) {
                                    rlt_mod_password.setVisibility(View.GONE);
                                    rlt_mod_phone.setVisibility(View.GONE);
                                    view_mod_phone.setVisibility(View.GONE);
                                    rlt_bind_phone.setVisibility(View.VISIBLE);
                                } else {
                                    rlt_mod_password.setVisibility(View.VISIBLE);
                                    rlt_mod_phone.setVisibility(View.VISIBLE);
                                    view_mod_phone.setVisibility(View.VISIBLE);
                                    rlt_bind_phone.setVisibility(View.GONE);

                                }

                                if (sex == 1) {
                                    tv_sex.setText("男");
                                } else if (sex == 2) {
                                    tv_sex.setText("女");
                                } else {
                                    tv_sex.setText("保密");
                                }

                                // A birthday of 0 means none is set, and the field keeps its
                                // current text.
                                if (Integer.valueOf(userInfoBean.birthday) != 0) {
                                    tv_birthday
                                            .setText(DateUtil
                                                    .times(userInfoBean.birthday));
                                }

                                // The names are joined with no separator and empty parts are
                                // skipped. For example, province "A", city "" and district "C"
                                // give "AC". The ids are copied even when all names are empty.
                                StringBuffer sb = new StringBuffer();
                                if (!TextUtils.isEmpty(userInfoBean.province)) {
                                    sb.append(userInfoBean.province);
                                }
                                if (!TextUtils.isEmpty(userInfoBean.city)) {
                                    sb.append(userInfoBean.city);
                                }
                                if (!TextUtils.isEmpty(userInfoBean.district)) {
                                    sb.append(userInfoBean.district);
                                }
                                tv_city.setText(sb.toString());
                                Province_Id = userInfoBean.province_id;
                                City_Id = userInfoBean.city_id;
                                district_Id = userInfoBean.district_id;
                            } else {
                                // A non-zero status response is cached too. On the next visit,
                                // useCacheData parses it, sees the non-zero status and shows
                                // nothing from it.
                                mCacheDataManage
                                        .CacheData(
                                                json,
                                                CST.CACHE_MODIFICATIONINFO);
                                UserHeadPic.setImageDrawable(getResources()
                                        .getDrawable(
                                                R.drawable.ic_default_head));
                            }

                        }
                    }
                });
    }

    /**
     * Mirrors the status-0 branch of the fetch callback, without writing to the cache. Unparseable
     * or non-zero-status JSON leaves the form as it is.
     */
    private void useCacheData(String json) {
        JSONUtil<SoftRegisterBean> jsonUtil = new JSONUtil<SoftRegisterBean>();
        SoftRegisterBean userInfoBean = jsonUtil.JsonStrToObject(json,
                SoftRegisterBean.class);
        if (userInfoBean == null) {
            return;
        }
        if (userInfoBean.status == 0) {
            if (!TextUtils.isEmpty(userInfoBean.avatars)) {
                sharepreferences.SaveUserPic(userInfoBean.avatars);
                PickerlImageLoadTool.disPlayImageView(userInfoBean.avatars, UserHeadPic, options);
            } else {
                UserHeadPic.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_default_head));
            }
            et_nickName.setText(userInfoBean.nickname);
            et_sign.setText(userInfoBean.signature);

            oldPhone = userInfoBean.mobile;
            sex = userInfoBean.sex;

            CharSequence text = et_nickName.getText();
            if (text instanceof Spannable) {
                Spannable spanText = (Spannable) text;
                Selection.setSelection(spanText, text.length());
            }

            if (TextUtils.isEmpty(oldPhone)) {
                rlt_mod_password.setVisibility(View.GONE);
                rlt_mod_phone.setVisibility(View.GONE);
                view_mod_phone.setVisibility(View.GONE);
                rlt_bind_phone.setVisibility(View.VISIBLE);
            } else {
                rlt_mod_password.setVisibility(View.VISIBLE);
                rlt_mod_phone.setVisibility(View.VISIBLE);
                view_mod_phone.setVisibility(View.VISIBLE);
                rlt_bind_phone.setVisibility(View.GONE);

            }

            if (sex == 1) {
                tv_sex.setText("男");
            } else if (sex == 2) {
                tv_sex.setText("女");
            } else {
                tv_sex.setText("保密");
            }

            if (Integer.valueOf(userInfoBean.birthday) != 0) {
                tv_birthday.setText(DateUtil.times(userInfoBean.birthday));
            }

            // Unlike the fetch path, the region text and ids are applied only when a province name
            // is present. An empty province leaves the region fields and ids untouched.
            if (!TextUtils.isEmpty(userInfoBean.province)) {
                tv_city.setText(userInfoBean.province
                        + (TextUtils.isEmpty(userInfoBean.city) ? "" : userInfoBean.city)
                        + (TextUtils.isEmpty(userInfoBean.district) ? "" : userInfoBean.district));
                Province_Id = userInfoBean.province_id;
                City_Id = userInfoBean.city_id;
                district_Id = userInfoBean.district_id;
            }
        }
    }

    /**
     * With a cached profile, it shows it at once and then refreshes quietly when online. With no
     * cache, it fetches when online, and in both cases fills the avatar and nickname from local
     * storage meanwhile.
     */
    private void judgeDisplayData() {
        String cacheData = mCacheDataManage
                .getCacheData(CST.CACHE_MODIFICATIONINFO);
        if (!TextUtils.isEmpty(cacheData)) {
            useCacheData(cacheData);
            // Cleared before startGetData runs, so the refresh request is made with isOpen false.
            isOpen = false;
            if (NetWorkManager.isOnLine(ModificationInfoActivity.this)) {
                startGetData();
            }
        } else {
            if (NetWorkManager.isOnLine(ModificationInfoActivity.this)) {
                startGetData();

                UserApi.judgeHeadDisplay(ModificationInfoActivity.this,
                        UserHeadPic);
                // The preference-stored nickname is shown until the fetch, if any, replaces it.
                et_nickName.setText(sharepreferences.getUserNickName() + "");
            } else {
                UserApi.judgeHeadDisplay(ModificationInfoActivity.this,
                        UserHeadPic);
                et_nickName.setText(sharepreferences.getUserNickName() + "");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a loading dialog that a save in progress may have left open when the screen is
        // destroyed.
        Validate.closeLoadingDialog();
        // 注销监听
        this.getContentResolver().unregisterContentObserver(content);
    }

    /**
     * 短信变化监听
     */
    public class SmsContent extends ContentObserver {
        private Cursor cursor = null;

        public SmsContent(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // The filter requires read = 0 and the sort is "_id desc". Once the message is marked
            // read below, a later change does not pick it up again.
            cursor = managedQuery(Uri.parse("content://sms/inbox"),
                    new String[]{"_id", "address", "read", "body"},
                    " address=? and read=?",
                    new String[]{CST.VERIFYCODE, "0"}, "_id desc");
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    ContentValues values = new ContentValues();
                    values.put("read", "1");
                    // Moving from before the first row lands on the first row, which is the newest
                    // match because of the descending sort.
                    cursor.moveToNext();
                    int smsbodyColumn = cursor.getColumnIndex("body");
                    String smsBody = cursor.getString(smsbodyColumn);
                    String smsId = cursor.getString(cursor.getColumnIndex("_id"));
                    // The update targets the message by its _id, so only that one message is
                    // flagged read.
                    ModificationInfoActivity.this.getContentResolver().update(
                            Uri.parse("content://sms/inbox"), values, "_id=?",
                            new String[] { smsId });

                    et_code.setText(Methods.getDynamicPassword(smsBody));
                    // managedQuery cursors are tied to the activity. Below API 14 this one is also
                    // closed explicitly.
                    if (Build.VERSION.SDK_INT < 14) {
                        cursor.close();
                    }
                }
            }
        }
    }


}
