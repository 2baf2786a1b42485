/*
 * Lets the user compose a help request with title, content, category, visibility, an optional
 * photo and an optional voice recording, then posts it to the server. Clicks on the screen and on
 * the photo-source sheet all go to onClick. The category and privacy pickers share one list
 * dialog, and the field type tells that dialog and mOnClickListener which choice is being edited.
 * The chosen photo lives in the shared Bimp.tempSelectBitmap list, which is filled by the camera
 * result or the album screen and read back in onResume and by the upload thread. Publishing
 * creates a main-thread Handler, then starts DataThread, which compresses the image, signs and
 * uploads the form, and reports back through handler messages.
 */
package com.zaltevel.cloudtree.user.seekhelp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.adapter.PublishSeekHelpAdapter;
import com.zaltevel.cloudtree.bean.ImageItem;
import com.zaltevel.cloudtree.bean.MyAccountBean;
import com.zaltevel.cloudtree.photo.AlbumActivity;
import com.zaltevel.cloudtree.photo.Bimp;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.utils.FileUtils;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.LogUtil;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.Sign;
import com.zaltevel.cloudtree.utils.ToActivity;
import com.zaltevel.cloudtree.utils.TopBar;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;
import com.zaltevel.cloudtree.utils.audio.RecordHelper;
import com.zaltevel.cloudtree.utils.audio.RecordHelper.RecordCallBack;
import com.zaltevel.cloudtree.view.CustomButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
*@Description: 发布求助
*/
public class PublishSeekHelpActivity extends Activity implements OnClickListener {
    /**
     * Request code passed to startActivityForResult in photo and matched again in
     * onActivityResult.
     */
    private static final int TAKE_PICTURE = 1;
    private ImageView img_back, img_accessory_photo, img_accessory_voice, img_background;
    private LinearLayout lt_voice, lt_photograph, lt_photo_album, lt_cancel, lt_publish, lt_photograph_del;
    private TextView tv_seekhelp_square, tv_type_sort, tv_privacy_set_select;
    private EditText et_title, et_content;
    /**
     * colorValue holds a color resource id, not a color value. type is 0 while the category list
     * is open and 1 for the privacy list; onClick sets it before ShowSortDialog.
     */
    private int colorValue, type;
    /**
     * Category labels. Index i pairs with TypeIDs[i], so both arrays must keep the same length and
     * order.
     */
    private String[] Sort = {"亲子咨询", "婚姻家庭", "恋爱情感", "职场发展", "人际关系", "人生困惑", "两性关系"};
    private String[] TypeIDs = {"57", "58", "59", "60", "61", "62", "63"};
    /**
     * The chosen index itself is sent as the open type, so the first entry sends "0" and the third
     * sends "2".
     */
    private String[] PrivacySet = {"所有人可见", "仅认证咨询师可见", "仅自己可见"};
    /**
     * Current selections. Both start at 0 to match the labels that initActivity shows first.
     */
    private int sort_pos = 0, privacySet_pos = 0;
    private Handler handler;
    private DataThread dTask;
    /**
     * typeID starts as the first category's id, so a post with no category change still carries
     * one. An empty audioPath means no recording.
     */
    private String typeID = TypeIDs[0], audioPath = "", imgPath = "";;
    /**
     * DataThread clears this list and adds exactly one path on each run.
     */
    private List<String> imgsPath = new ArrayList<String>();
    private Drawable drawable;
    private RelativeLayout rlt_sort, rlt_pivacy_set;
    private Dialog dialog, sortdialog;
    private List list;
    private PublishSeekHelpAdapter adapter;
    public static Bitmap bimap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_seekhelp);
        initActivity();
    }

    private void initActivity() {
        TopBar.back(this);
        TopBar.setTitle(this, "发布求助");
        colorValue = R.color.background_green;
        TopBar.setbackgroundColor(this, colorValue);
        findView();
        // These starting labels must agree with sort_pos and privacySet_pos being 0, because the
        // list dialogs preselect by those indexes.
        tv_type_sort.setText(Sort[0]);
        tv_privacy_set_select.setText(PrivacySet[0]);
    }

    @Override
    protected void onPause() {
        UserApi.setUmengStaticOnPause(this);
        // The shared selection is emptied whenever this screen leaves the foreground. Only items
        // added while it is away, such as the camera file added in onActivityResult before
        // onResume runs, are still there when it returns.
        Bimp.tempSelectBitmap.clear();
        super.onPause();
    }

    @Override
    protected void onResume() {
        UserApi.setUmengStaticOnResume(this);
        // Only the first selected item is shown, and it is also the only one uploaded.
        // lt_photograph_del stays null until Showdialog has built its view once, hence the null
        // check.
        if (Bimp.tempSelectBitmap.size() > 0) {
            if (lt_photograph_del != null) {
                lt_photograph_del.setVisibility(View.VISIBLE);
            }
            Bitmap bitmap = Bimp.tempSelectBitmap.get(0).getBitmap();
            img_accessory_photo.setImageBitmap(bitmap);
        } else {
            img_accessory_photo.setImageDrawable(getResources().getDrawable(R.drawable.ic_camera));
        }
        super.onResume();
    }

    private void findView() {
        drawable = Validate.SetDrawable(this, colorValue, 10);
        // The top bar's right-hand text is reused as a link to the help square.
        tv_seekhelp_square = (TextView) findViewById(R.id.menu_top_right);
        et_title = (EditText) findViewById(R.id.et_title);
        et_content = (EditText) findViewById(R.id.et_content);
        img_accessory_photo = (ImageView) findViewById(R.id.img_accessory_photo);
        img_accessory_voice = (ImageView) findViewById(R.id.img_accessory_voice);
        CustomButton lt_publish = (CustomButton) findViewById(R.id.lt_publish);
        tv_type_sort = (TextView) findViewById(R.id.tv_type_sort);
        tv_privacy_set_select = (TextView) findViewById(R.id.tv_privacy_set_select);
        rlt_sort = (RelativeLayout) findViewById(R.id.rlt_sort);
        rlt_pivacy_set = (RelativeLayout) findViewById(R.id.rlt_pivacy_set);
        lt_publish.setOnClickListener(this);
        tv_seekhelp_square.setText("求助广场");
        tv_seekhelp_square.setVisibility(View.VISIBLE);
        tv_seekhelp_square.setOnClickListener(this);
        img_accessory_photo.setOnClickListener(this);
        img_accessory_voice.setOnClickListener(this);
        rlt_pivacy_set.setOnClickListener(this);
        rlt_sort.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
        // lt_cancel and the photo ids further down belong to the sheet built by Showdialog.
        // initView routes their clicks here, so dialog already exists whenever they fire.
        case R.id.lt_cancel:
            dialog.dismiss();
            break;
        case R.id.menu_top_right:
            // 进入求助广场
            intent = new Intent(PublishSeekHelpActivity.this, HelpCenterActivity.class);
            startActivity(intent);
            finish();
            break;
        case R.id.img_accessory_photo:
            // 调起选择拍照还是相册的对话框
            Showdialog(this);
            break;
        case R.id.img_accessory_voice:
            // 调语音录制
            RecordHelper record = new RecordHelper();
            // The helper receives the current recording path and calls back with the new one. An
            // empty result puts the record icon back.
            record.showRecordDialog(this, audioPath, new RecordCallBack() {

                @Override
                public void callback(String path) {
                    LogUtil.LogE("RECORD PATH", path);
                    audioPath = path;
                    if (!TextUtils.isEmpty(audioPath)) {
                        img_accessory_voice.setImageDrawable(getResources().getDrawable(R.drawable.ic_audio_play));
                    } else {
                        img_accessory_voice.setImageDrawable(getResources().getDrawable(R.drawable.ic_record));
                    }
                }
            });
            break;
        case R.id.rlt_sort:
            // 分类dialog
            type = 0;
            ShowSortDialog(this, Sort);
            break;
        case R.id.rlt_pivacy_set:
            // 隐私dialog
            type = 1;
            ShowSortDialog(this, PrivacySet);
            break;
        case R.id.lt_publish:
            // 发布
            if (TextUtils.isEmpty(et_content.getText().toString())) {
                Validate.Toast(PublishSeekHelpActivity.this, "求助内容不能为空");
            } else {
                startGetData();
            }
            break;
        case R.id.lt_photograph:
            // A new capture drops any earlier selection, so at most one photo is kept.
            Bimp.tempSelectBitmap.clear();
            photo();
            dialog.dismiss();

            break;
        case R.id.lt_photo_album:
            Bimp.tempSelectBitmap.clear();
            intent = new Intent(PublishSeekHelpActivity.this, AlbumActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
            dialog.dismiss();
            break;

        // Clearing imgPath as well as the selection means the next upload starts from an empty
        // path rather than the last camera file.
        case R.id.lt_photograph_del:
            lt_photograph_del.setVisibility(View.GONE);
            Bimp.tempSelectBitmap.clear();
            img_accessory_photo.setImageDrawable(getResources().getDrawable(R.drawable.ic_camera));
            imgPath = "";
            dialog.dismiss();
            break;
        }
    }

    /**
     * Runs on DataThread, because the upload blocks until the server answers. It collects session
     * id, title, content, privacy index, category id, a millisecond timestamp and the app id, adds
     * a signature over them, and returns the raw response text.
     */
    private String upload() {
        Map<String, String> map = new HashMap<String, String>();
        map.put(CST.JSON_SESSIONID, new SharePreferencesUser(this).GetSessionId());
        map.put(CST.JSON_TITLE, et_title.getText().toString());
        map.put(CST.JSON_CONTENT, et_content.getText().toString());
        // Concatenating with an empty string turns the index into text, for example 2 becomes "2".
        map.put(CST.JSON_OPEN_TYPE, privacySet_pos + "");
        map.put(CST.JSON_CAT_ID, typeID);
        long currentTimeMillis = System.currentTimeMillis();
        map.put(CST.TIME_STAMP, currentTimeMillis + "");
        map.put(CST.APP_ID, new SharePreferencesUser(getApplicationContext()).getAppID());
        // The signature covers only the entries already in the map, so any new field must be put
        // in before this line.
        String sign = Sign.getSignCode(this, map, null);
        map.put(CST.SIGN, sign);
        return WebServiceUtil.upload(map, imgsPath, audioPath, "https://www.seekhelp.example/api/hollow/post");
        }

    /**
     * 选择拍照或者相册
     */
    private Dialog Showdialog(final Activity context) {
        // Inflates the photo-source sheet at the full display size, wires its rows through
        // initView, then slides it in from the bottom. Each call replaces the dialog field.
        View view = context.getLayoutInflater().inflate(R.layout.dialog_accessory_select, null);
        dialog = new Dialog(context, R.style.Theme_dialog);
        dialog.setContentView(view, new LayoutParams(context.getWindowManager().getDefaultDisplay().getWidth(), context
                .getWindowManager().getDefaultDisplay().getHeight()));
        Window window = dialog.getWindow();

        initView(view);

        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

        // 获取对话框显示窗口的attribute，一边设置对话框显示位置
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // The y offset is the full display height. onWindowAttributesChanged then reapplies the
        // adjusted attributes to the window.
        wl.y = context.getWindowManager().getDefaultDisplay().getHeight();

        // 设置对话框
        dialog.onWindowAttributesChanged(wl);
        // 设置点击外围解散
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        return dialog;
    }

    /**
     * Runs each time Showdialog inflates a new sheet, so the row fields always point at the latest
     * sheet's views. The delete row is shown only while a photo is selected.
     */
    private void initView(View view) {
        lt_photograph_del = (LinearLayout) view.findViewById(R.id.lt_photograph_del);
        if (Bimp.tempSelectBitmap.size() > 0) {
            lt_photograph_del.setVisibility(View.VISIBLE);
        }
        lt_voice = (LinearLayout) view.findViewById(R.id.lt_voice);
        lt_photograph = (LinearLayout) view.findViewById(R.id.lt_photograph);
        lt_photo_album = (LinearLayout) view.findViewById(R.id.lt_photo_album);
        lt_cancel = (LinearLayout) view.findViewById(R.id.lt_cancel);
        lt_voice.setOnClickListener(this);
        lt_photograph.setOnClickListener(this);
        lt_photo_album.setOnClickListener(this);
        lt_cancel.setOnClickListener(this);
        lt_photograph_del.setOnClickListener(this);
    }

    /**
     * 发布求助
     */
    private void startGetData() {
        // Created here on the main thread, because startGetData is called from onClick. As a
        // result, messages sent from DataThread run handleMessage on the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case R.id.doGetting:
                    Validate.showLoadingDialog(PublishSeekHelpActivity.this, "正在发布...");
                    break;
                case R.id.doSuccess:
                    Validate.closeLoadingDialog();
                    // On success the loading dialog closes, a toast is shown and the user goes on
                    // to MyHelpListActivity. Both failure cases only close the loading dialog.
                    ToActivity.withStartToast(PublishSeekHelpActivity.this, "发布成功", MyHelpListActivity.class, true);
                    break;
                case R.id.doGetFail:
                    Validate.closeLoadingDialog();
                    break;
                case R.id.doNotOnline:
                    Validate.closeLoadingDialog();
                    break;
                }
            }
        };

        // When offline, no thread starts. The doNotOnline message only closes a loading dialog
        // that was never shown.
        boolean flag = WebServiceUtil.isOnLine(PublishSeekHelpActivity.this);
        if (!flag) {
            Validate.Toast(PublishSeekHelpActivity.this, getResources().getString(R.string.checkNetwork));
            Message msg = new Message();
            msg.what = R.id.doNotOnline;
            handler.sendMessage(msg);
        } else {
            Message msg = new Message();
            msg.what = R.id.doGetting;
            handler.sendMessage(msg);

            // 开启线程获取数据
            dTask = new DataThread();
            dTask.running = true;
            dTask.start();
        }
    }

    /**
     * Looper.prepare gives this worker thread a message queue, but Looper.loop is never called, so
     * the thread ends as soon as run returns.
     */
    class DataThread extends Thread implements Runnable {
        boolean running = true;

        @Override
        public void run() {
            Looper.prepare();
            // The body runs once: running is cleared first, so the loop exits after a single pass.
            while (running) {
                running = false;
                // A selected item's path overrides imgPath. With no selection, whatever imgPath
                // already holds is used, and that is empty after a delete.
                if (Bimp.tempSelectBitmap.size() > 0) {
                    imgPath = Bimp.tempSelectBitmap.get(0).imagePath;
                }
                // The compressed file's path replaces imgPath and is the single entry placed in
                // the upload list.
                imgPath = FileUtils.compressImg(imgPath);
                imgsPath.clear();
                imgsPath.add(imgPath);
                String json = upload();
                // Status 0 means success. A nonzero status and an unparseable response, where the
                // result is null, both end in doGetFail.
                MyAccountBean obj = new JSONUtil<MyAccountBean>().JsonStrToObject(json, MyAccountBean.class);
                if (obj != null) {
                    if (obj.status == 0) {
                        Message msg = new Message();
                        msg.what = R.id.doSuccess;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = R.id.doGetFail;
                        handler.sendMessage(msg);
                    }
                } else {
                    Message msg = new Message();
                    msg.what = R.id.doGetFail;
                    handler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * 拍照
     */
    public void photo() {
        // The camera file goes under a fixed folder on external storage and is named after the
        // current millisecond time with a .jpeg suffix. mkdirs creates any missing folders.
        String SDPATH = Environment.getExternalStorageDirectory() + "/CloudTree/img/";
        String fileName = String.valueOf(System.currentTimeMillis()) + ".jpeg";
        File dir = new File(SDPATH);
        dir.mkdirs();
        // imgPath is set before the camera starts, so onActivityResult can record this same path
        // once the capture returns.
        imgPath = SDPATH + fileName;

        File file = new File(SDPATH, fileName);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT, the camera writes the full image to this file instead of returning it
        // in the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile((new File(SDPATH, fileName))));
        startActivityForResult(intent, TAKE_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case TAKE_PICTURE:
            // The file is recorded only when the camera reports RESULT_OK and fewer than 9 items
            // are already selected.
            if (Bimp.tempSelectBitmap.size() < 9 && resultCode == RESULT_OK) {
                ImageItem takePhoto = new ImageItem();
                takePhoto.imagePath = imgPath;
                Bimp.tempSelectBitmap.add(takePhoto);
            }
            break;
        }
    }

    /**
     * 分类dialog
     */
    private Dialog ShowSortDialog(final Activity context, String[] option) {
        // Builds the list dialog at the display width and full height. The single sortdialog field
        // is reused for both pickers, and each call replaces it.
        View view = context.getLayoutInflater().inflate(R.layout.dialog_publish_seekhelp, null);
        sortdialog = new Dialog(context, R.style.dialog_theme);
        sortdialog.setContentView(view,
                new LayoutParams(context.getWindowManager().getDefaultDisplay().getWidth(), LayoutParams.MATCH_PARENT));
        Window window = sortdialog.getWindow();

        initdialog(view, option);

        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        window.setWindowAnimations(R.style.dialog_appear_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = context.getWindowManager().getDefaultDisplay().getHeight();
        // 设置对话框
        sortdialog.onWindowAttributesChanged(wl);
        // 设置点击外围解散
        sortdialog.setCanceledOnTouchOutside(true);
        sortdialog.show();
        return sortdialog;
    }

    /**
     * Colors the dialog's own top bar with colorValue, shows only the back arrow and title, and
     * chooses the title and the preselected row from type.
     */
    private void initdialog(View view, String[] option) {
        // 上标题栏的初始化及设置
        TextView menu_right = (TextView) view.findViewById(R.id.menu_top_right);
        ImageView menu_left = (ImageView) view.findViewById(R.id.menu_top_left);
        FrameLayout menu_top = (FrameLayout) view.findViewById(R.id.flt_topbar);
        TextView title = (TextView) view.findViewById(R.id.menu_top_title);
        menu_top.setBackgroundColor(getResources().getColor(colorValue));
        menu_left.setVisibility(View.VISIBLE);
        menu_right.setVisibility(View.GONE);
        title.setVisibility(View.VISIBLE);
        menu_left.setOnClickListener(mOnClickListener);
        int select_pos;
        if (type == 0) {
            select_pos = sort_pos;
            title.setText("分类");
        } else {
            select_pos = privacySet_pos;
            title.setText("隐私设置");
        }
        // 下列表的初始化及设置
        ListView mlistView = (ListView) view.findViewById(R.id.lv_select_sort);
        // Arrays.asList gives a fixed-size list backed by the option array.
        list = Arrays.asList(option);
        // The adapter receives mOnClickListener, so row clicks arrive there with their index
        // stored under the R.id.Position tag.
        adapter = new PublishSeekHelpAdapter(this, list, select_pos, mOnClickListener);
        adapter.notifyDataSetChanged();
        mlistView.setAdapter(adapter);
    }

    /**
     * Handles the list dialog: the back arrow dismisses it, and a row click records the choice for
     * the picker named by type.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.menu_top_left:
                sortdialog.dismiss();
                break;
            case R.id.rlt_seekhelp_select:
                // For categories the label, index and id all come from the same index. Picking row
                // 2, for example, shows "恋爱情感" and sets typeID to "59". For privacy, only the
                // label and index change.
                int select = (Integer) v.getTag(R.id.Position);
                if (type == 0) {
                    tv_type_sort.setText(Sort[select]);
                    sort_pos = select;
                    typeID = TypeIDs[sort_pos];
                } else if (type == 1) {
                    tv_privacy_set_select.setText(PrivacySet[select]);
                    privacySet_pos = select;
                }
                sortdialog.dismiss();
            default:
                break;
            }
        }
    };
}
