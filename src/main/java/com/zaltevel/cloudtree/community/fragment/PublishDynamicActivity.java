/*
 * Builds the screen for writing and publishing a community post, or a comment on a given topic,
 * with text, inline face images, up to three photos and one voice clip. onCreate reads the topic
 * id from the launching intent, which decides whether category and privacy pickers are shown and
 * which fields upload sends. Photos live in the static Bimp.tempSelectBitmap list, which the
 * camera result, the album and gallery screens and onResume all read or change. Tapping publish
 * starts one DataThread that compresses the photos, posts a signed parameter map, and reports back
 * through a Handler that closes the screen with CST.PublishSuccess on status 0.
 */
package com.zaltevel.cloudtree.community.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.adapter.DynamicImgsAdapter;
import com.zaltevel.cloudtree.adapter.FaceGVAdapter;
import com.zaltevel.cloudtree.adapter.FaceVPAdapter;
import com.zaltevel.cloudtree.adapter.PublishSeekHelpAdapter;
import com.zaltevel.cloudtree.adapter.SelectTopicAdapter;
import com.zaltevel.cloudtree.bean.CommunityTopicBean;
import com.zaltevel.cloudtree.bean.ImageItem;
import com.zaltevel.cloudtree.bean.MyAccountBean;
import com.zaltevel.cloudtree.photo.AlbumActivity;
import com.zaltevel.cloudtree.photo.Bimp;
import com.zaltevel.cloudtree.photo.GalleryActivity;
import com.zaltevel.cloudtree.photo.PublicWay;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.utils.FaceString;
import com.zaltevel.cloudtree.utils.FileUtils;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.LogUtil;
import com.zaltevel.cloudtree.utils.MeasureUtil;
import com.zaltevel.cloudtree.utils.PublishTopicString;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.Sign;
import com.zaltevel.cloudtree.utils.StringUtils;
import com.zaltevel.cloudtree.utils.TopBar;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.utils.WebServiceUtil;
import com.zaltevel.cloudtree.utils.audio.AudioPlayer;
import com.zaltevel.cloudtree.utils.audio.RecordHelper;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PublishDynamicActivity extends Activity implements View.OnClickListener {
	private Button bt_play_audio; // 音频按钮 
	private ImageView img_trumpet, mImg_error_hint; // 音频效果图
	private LinearLayout mError_hint;
	private TextView tv_audio_time, mTv_error_hint; 
	private TextView menu_top_right; // 发表
	private EditText mEt_publish_dynamic;
	private ListView mLv_counselor;
	private LinearLayout include_voice, mLt_select_pic, mLt_select_voice, mLt_select_face, mLt_search, mLt_select_sort; // 语音布局,选择图片，选择语音,触发键盘,顶部选择分类
	private RelativeLayout rlt_sort_label; // 主题、分享分类
	private TextView mTv_label; // 分类标签
	private LinearLayout chat_face_container;
	private ImageView image_face;
	private EditText mEt_input;
	private TextView mTv_select_pic, mTv_select_voice, mTv_select_topic, mTv__select_sort, mTv_select_face, mTv_permission; // 发表标签设置、选择语音、选择照片、选择话题、选择心情、隐私权限
	private Drawable drawable;
	private GridView gv_imgs;
	private String imgPath = "";
	private List<String> imgsPath = new ArrayList<String>();
	private Dialog dialog, topicdialog, sortdialog;
	private List<CommunityTopicBean.Topic> mList = new ArrayList<CommunityTopicBean.Topic>(); // 话题列表
	private SelectTopicAdapter topicAdapter; // 话题列表适配器
	private final static int TAKE_PICTURE = 1;
	private AudioPlayer Audioplayer;
	private String audioPath = "";
	/**
	 * True means the next playVoice call must build a new AudioPlayer; playVoice sets it to false
	 * once a player is started.
	 */
	private boolean flag = true;
	private String SessionId;
	private PublishSeekHelpAdapter adapter; // 求助分类
	private Handler handler;
	private DataThread dTask;
	private int page = 1;
	/**
	 * -1 means a plain post; any other value comes from the intent or a picked topic, and makes
	 * upload send topic fields instead of the chosen category and privacy.
	 */
	private int topicId = -1; // 话题id
	/**
	 * sort_pos 5 points at "人生困惑" in Sort, matching the default typeID "62", which is TypeIDs[5];
	 * privacySet_pos indexes PrivacySet and is sent as the open type.
	 */
	private int sort_pos = 5, privacySet_pos = 0; // 记录点击分类的pos , privacySet_pos是记录个人隐私设控制，默认为0 所有人可见
	private String[] Sort = { "亲子咨询", "婚姻家庭", "恋爱情感", "职场发展", "人际关系", "人生困惑", "两性关系" }; // 求助的分类
	/**
	 * Parallel to Sort: the same index gives the category's id, so a change to one array needs the
	 * same change to the other.
	 */
	private String[] TypeIDs = { "57", "58", "59", "60", "61", "62", "63" };
	private String[] PrivacySet = { "所有人可见", "仅认证咨询师可见", "仅自己可见" }; // 隐私设置
	/**
	 * Must be set before ShowSortDialog, because initdialog and SelectListener both read it to
	 * choose between Sort and PrivacySet.
	 */
	private int type; // type = 0分类 , type = 1隐私设置
	private List list; // 缓存分类要显示的数据
	private LinearLayout lt_cancel, lt_voice, lt_photograph, lt_photo_album, lt_photograph_del; // 取消/取消语音/拍照/相册/当前无选择图片
	private LinearLayout mLt_publish; // 发表
	private String typeID = "62"; // 默认分类为"人生困惑"

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_dynamic);
		initActivity();
		// Runs after initActivity because it changes the visibility of views that findView looks
		// up.
		getIntentData();
	}
	
	private void getIntentData() {
		Intent intent = getIntent();
		intent.getStringExtra(CST.TOPIC_TITLE); // 话题标题
		topicId = intent.getIntExtra(CST.TOPIC_ID, -1);
		// In topic-comment mode the category row and picker are hidden, since upload then sends
		// category "0" and ignores typeID.
		if (topicId != -1) {	
			rlt_sort_label.setVisibility(View.GONE);
			mLt_select_sort.setVisibility(View.GONE);
			TopBar.setTitle(this, "评论话题");
		} else {
			rlt_sort_label.setVisibility(View.VISIBLE);
			mLt_select_sort.setVisibility(View.VISIBLE);
			TopBar.setTitle(this, "发布动态");
		}
	}
	
	private void initActivity() {
		// The list is static and shared with the album and gallery screens, so it is emptied here
		// so that no photos carry over from an earlier use of this screen.
		Bimp.tempSelectBitmap.clear(); // 清空列表
		// Must come before initFace, because InitViewPager pages through staticFacesList.
		initStaticFaces();
		SessionId = new SharePreferencesUser(this).GetSessionId();
		findView();
		initFace();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebinds the grid each time the screen returns, since the camera result, AlbumActivity or
		// GalleryActivity may have changed the shared photo list meanwhile.
		gv_imgs.setAdapter(new DynamicImgsAdapter(PublishDynamicActivity.this, Bimp.tempSelectBitmap));
	}
	
	private void findView() {
		gv_imgs = (GridView) findViewById(R.id.gv_imgs);
		bt_play_audio = (Button) findViewById(R.id.bt_play_audio);
		img_trumpet = (ImageView) findViewById(R.id.img_trumpet);
		tv_audio_time = (TextView) findViewById(R.id.tv_audio_time);
		include_voice = (LinearLayout) findViewById(R.id.include_voice);
		menu_top_right = (TextView) findViewById(R.id.menu_top_right);
		mEt_publish_dynamic = (EditText) findViewById(R.id.et_publish_dynamic);
		mTv_label = (TextView) findViewById(R.id.tv_label);
		mLt_select_pic = (LinearLayout) findViewById(R.id.lt_select_pic);
		mTv_select_pic = (TextView) findViewById(R.id.tv_select_pic);
		mLt_select_voice = (LinearLayout) findViewById(R.id.lt_select_voice);
		mTv_select_voice = (TextView) findViewById(R.id.tv_select_voice);
		mTv_select_topic = (TextView) findViewById(R.id.tv_select_topic);
		mLt_select_sort = (LinearLayout) findViewById(R.id.lt_select_sort);
		mTv__select_sort = (TextView) findViewById(R.id.tv__select_sort);
		mLt_select_face = (LinearLayout) findViewById(R.id.lt_select_face);
		mTv_select_face = (TextView) findViewById(R.id.tv_select_face);
		mTv_permission = (TextView) findViewById(R.id.tv_permission);
		rlt_sort_label = (RelativeLayout) findViewById(R.id.rlt_sort_label);

		menu_top_right.setText("发布");
		menu_top_right.setVisibility(View.VISIBLE);
		TopBar.back(this);
		menu_top_right.setOnClickListener(this);
		mLt_select_pic.setOnClickListener(this);
		mLt_select_voice.setOnClickListener(this);
		mLt_select_face.setOnClickListener(this);
		mLt_select_sort.setOnClickListener(this);
		mTv_permission.setOnClickListener(this);

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) gv_imgs.getLayoutParams();
		// The photo grid is two thirds of the screen width, e.g. 720 px on a 1080 px wide screen.
		lp.width = MeasureUtil.getScreenWidth(this) * 2 / 3;
		gv_imgs.setLayoutParams(lp);

		gv_imgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens the gallery only when photos exist, passing the tapped index as a string
				// extra.
				if (Bimp.tempSelectBitmap.size() > 0) {
					Intent intent = new Intent();
					intent.putExtra("position", position + "");
					intent.setClass(PublishDynamicActivity.this, GalleryActivity.class);
					startActivity(intent);
				}
			}
		});
		
		mEt_publish_dynamic.setOnClickListener(this);// 输入框
		mEt_publish_dynamic.addTextChangedListener(textWatch);
	}

	/** 文本改变监听器 */
	TextWatcher textWatch = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String content = mEt_publish_dynamic.getText().toString();
			// EditContent, not the raw text, is what upload sends, so it is rebuilt from
			// StringUtils.getContent on every edit.
			EditContent = StringUtils.getContent(PublishDynamicActivity.this, content, mEt_publish_dynamic);
		}
	};

	private void initFace() {
		chat_face_container = (LinearLayout) findViewById(R.id.chat_face_container);
		mViewPager = (ViewPager) findViewById(R.id.face_viewpager);
		mViewPager.setOnPageChangeListener(new PageChange());
		mDotsLayout = (LinearLayout) findViewById(R.id.face_dots_container);
		InitViewPager();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.menu_top_left:
			topicdialog.dismiss();
			break;
		case R.id.menu_top_right:
			// Empty text is refused here; startGetData also ignores taps while an earlier
			// DataThread is still alive.
			if (!TextUtils.isEmpty(mEt_publish_dynamic.getText().toString())) {
				startGetData();
			} else {
				Validate.Toast(this, "请输入内容");
			}
			break;
		case R.id.et_publish_dynamic:
			// Closes the face panel so that the keyboard and the panel are not both open.
			if (chat_face_container.getVisibility() == View.VISIBLE) {
				chat_face_container.setVisibility(View.GONE);
			}
			mEt_publish_dynamic.setFocusable(true);
			mEt_publish_dynamic.setFocusableInTouchMode(true);
			mEt_publish_dynamic.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) mEt_publish_dynamic.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(mEt_publish_dynamic, 0);
			break;
		case R.id.tv_permission:
			type = 1;
			ShowSortDialog(this, PrivacySet);
			break;
		case R.id.lt_select_pic:
			Showdialog(this);
			break;
		case R.id.lt_select_voice:
			RecordHelper record = new RecordHelper();
			record.showRecordDialog(this, audioPath, new RecordHelper.RecordCallBack() {
				@Override
				public void callback(String path) {
					LogUtil.LogE("RECORD PATH", path);
					// An empty path from the record dialog hides the voice bar; a non-empty one
					// shows it and wires the play button to SelectListener.
					audioPath = path;
					if (!TextUtils.isEmpty(audioPath)) {
						include_voice.setVisibility(View.VISIBLE);
						bt_play_audio.setOnClickListener(SelectListener);
					} else {
						include_voice.setVisibility(View.GONE);
						audioPath = "";
					}
				}
			});
			break;
		case R.id.lt_select_sort:
			type = 0;
			ShowSortDialog(this, Sort);
			break;
		case R.id.lt_select_face:
			// The keyboard is hidden first so that the face panel can take its place; a second tap
			// closes the panel again.
			hideSoftInputView();
			if (chat_face_container.getVisibility() == View.GONE) {
				chat_face_container.setVisibility(View.VISIBLE);
			} else {
				chat_face_container.setVisibility(View.GONE);
			}
			break;
		case R.id.lt_topic: // 点击选择话题
			// Reads position, title and topic id from tags on the clicked row, and keeps the topic
			// id so that upload sends the topic fields.
			int pos = (Integer) view.getTag(R.id.Position);
			String title = (String) view.getTag(R.id.Title);
			topicId = (Integer) view.getTag(R.id.TopicId);
			StringBuffer sb = new StringBuffer();
			sb.append("#");
			sb.append(title);
			sb.append("#");
			sb.append(EditContent);
			// Puts the topic in front of the current content, e.g. title "abc" and EditContent
			// "hi" give "#abc#hi", which PublishTopicString then formats before the cursor moves
			// to the end.
			String tmp = sb.toString();
			mEt_publish_dynamic.setTextKeepState(PublishTopicString.getTopicString(this, mEt_publish_dynamic, tmp, -1));
			topicdialog.dismiss();
			EditCursorToEnd(mEt_publish_dynamic);
			break;
		}
	}

	/**
	 * Shows the photo source sheet at full screen width; setting y to the device height pushes the
	 * window to the bottom of the screen, and a tap outside closes it.
	 */
	private Dialog Showdialog(Activity context) {
		View view = context.getLayoutInflater().inflate(R.layout.dialog_accessory_select, null);
		dialog = new Dialog(context, R.style.dialog_tran);
		dialog.setContentView(view, new ViewGroup.LayoutParams(context.getWindowManager().getDefaultDisplay().getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		initView(view);
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		window.setWindowAnimations(R.style.main_menu_animstyle); // 设置窗口弹出动画
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = MeasureUtil.getDeviceHeight(this);
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true); // 设置点击Dialog外部任意区域关闭Dialog
		dialog.show();
		return dialog;
	}

	private void initView(View view) {
		lt_photograph_del = (LinearLayout) view.findViewById(R.id.lt_photograph_del);
		
		// The row for having no photo is hidden once any photo is selected.
		if (Bimp.tempSelectBitmap.size() > 0) {
			lt_photograph_del.setVisibility(View.GONE);
		}
		
		lt_voice = (LinearLayout) view.findViewById(R.id.lt_voice);
		lt_photograph = (LinearLayout) view.findViewById(R.id.lt_photograph);
		lt_photo_album = (LinearLayout) view.findViewById(R.id.lt_photo_album);
		lt_cancel = (LinearLayout) view.findViewById(R.id.lt_cancel);

		lt_voice.setOnClickListener(SelectListener);
		lt_photograph.setOnClickListener(SelectListener);
		lt_photo_album.setOnClickListener(SelectListener);
		lt_cancel.setOnClickListener(SelectListener);
		lt_photograph_del.setOnClickListener(SelectListener);
	}

	public void photo() {
		// The target path is kept in imgPath before the camera starts, so that onActivityResult
		// can add it to the photo list; the file name is the current time in milliseconds plus
		// ".jpeg".
		String SDPATH = Environment.getExternalStorageDirectory() + "/CloudTree/img/";
		String fileName = String.valueOf(System.currentTimeMillis()) + ".jpeg";
		File dir = new File(SDPATH);
		dir.mkdirs();
		imgPath = SDPATH + fileName;
		File imgFiles = new File(SDPATH, fileName);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(SDPATH, fileName)));
		startActivityForResult(intent, TAKE_PICTURE);
	}

	View.OnClickListener SelectListener = new View.OnClickListener() {
		public void onClick(View v) {
			// One listener serves the photo sheet, the sort and privacy dialog, its list rows and
			// the voice play button, told apart by view id.
			switch (v.getId()) {
			case R.id.lt_cancel: // 取消
				dialog.dismiss();
				break;
			case R.id.menu_top_left: // 选择分类左上角取消
				sortdialog.dismiss();
				break;
			case R.id.bt_play_audio:
				if (!TextUtils.isEmpty(audioPath)) {
					playVoice(audioPath, tv_audio_time, img_trumpet);
					AnimationDrawable animationDrawable = (AnimationDrawable) img_trumpet.getDrawable();
					animationDrawable.start();
				}
				break;
			case R.id.lt_photograph: // 拍照
				photo();
				dialog.dismiss();
				break;
			case R.id.lt_photo_album: // 相册
				PublicWay.num = 3;
				Intent intent = new Intent(PublishDynamicActivity.this, AlbumActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
				dialog.dismiss();
				break;
			case R.id.rlt_seekhelp_select: // 选择分类
				// The row's Position tag indexes whichever array type chose; for a category, e.g.
				// 2, the label shows Sort[2] "恋爱情感" and typeID becomes TypeIDs[2] "59".
				int select = (Integer) v.getTag(R.id.Position);
				if (type == 0) {
					mTv_label.setText(Sort[select]);
					sort_pos = select;
					typeID = TypeIDs[sort_pos]; // 获得点击的ID
				} else if (type == 1) {
					mTv_permission.setText(PrivacySet[select]);
					privacySet_pos = select;
				}
				sortdialog.dismiss();
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			// -1 is Activity.RESULT_OK, so a cancelled camera adds nothing; with three photos
			// already held the oldest is dropped first, e.g. [a, b, c] plus d gives [b, c, d].
			if (Bimp.tempSelectBitmap.size() < 9 && resultCode == -1) {
				if (Bimp.tempSelectBitmap.size() == 3) {
					Bimp.tempSelectBitmap.remove(0);
				}
				
				ImageItem takePhoto = new ImageItem();
				takePhoto.imagePath = imgPath;
				Bimp.tempSelectBitmap.add(takePhoto);
			}
			break;
		}
	}

	private void startGetData() {
		// Allows only one upload at a time: a tap while the worker is alive does nothing.
		if (dTask != null && dTask.isAlive()) {
			return;
		}
		// Built here on the UI thread, so messages sent from DataThread are handled on the main
		// thread, where the dialogs and finish can run.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case R.id.doGetting:
					Validate.showLoadingDialog(PublishDynamicActivity.this, "正在发布...");
					break;
				case R.id.doSuccess:
					Validate.closeLoadingDialog();
					Validate.Toast(PublishDynamicActivity.this, "发布成功");
					// Tells the calling screen that a post was made before this screen closes.
					setResult(CST.PublishSuccess);
					finish();
					break;
				case R.id.doGetFail:
					Validate.closeLoadingDialog();
					break;
				case R.id.doNotOnline:
					Validate.closeLoadingDialog();
					break;
				}
				super.handleMessage(msg);
			};
		};

		if (WebServiceUtil.isOnLine(PublishDynamicActivity.this)) {
			Message msg = new Message();
			msg.what = R.id.doGetting;
			handler.sendMessage(msg);
			dTask = new DataThread();
			dTask.running = true;
			dTask.start();
		} else {
			Validate.Toast(PublishDynamicActivity.this, getResources().getString(R.string.checkNetwork));
			Message msg = new Message();
			msg.what = R.id.doNotOnline;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Runs its loop body once, since running is cleared at the start; it compresses every selected
	 * photo, uploads, and maps the reply to doSuccess only when it parses with status 0.
	 */
	class DataThread extends Thread implements Runnable {
		boolean running = true;

		@Override
		public void run() {
			Looper.prepare();
			while (running) {
				running = false;

				// Cleared first so that a second publish does not send the compressed paths of an
				// earlier try twice.
				imgsPath.clear();
				if (Bimp.tempSelectBitmap.size() > 0) {
					for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
						// Each photo's original path passes through the shared imgPath field, and
						// compressImg's result is what gets uploaded.
						imgPath = Bimp.tempSelectBitmap.get(i).imagePath;
						imgsPath.add(FileUtils.compressImg(imgPath));
					}
				}

				String json = upload();
				MyAccountBean bean = new JSONUtil<MyAccountBean>().JsonStrToObject(json, MyAccountBean.class);
				// A reply that does not parse, or a null reply from upload when the text is empty,
				// counts as a failure, which only closes the loading dialog.
				if (bean != null) {
					if (bean.status == 0) {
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
	 * The processed post text from the TextWatcher; this is the content field sent to the server.
	 */
	private String EditContent = "";

	/**
	 * Returns the raw server reply, or null when the edit box is empty, in which case nothing is
	 * sent.
	 */
	private String upload() {
		String s = null;
		String content = mEt_publish_dynamic.getText().toString();
		if (!TextUtils.isEmpty(content)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put(CST.JSON_SESSIONID, new SharePreferencesUser(this).GetSessionId());
			map.put(CST.JSON_CONTENT, EditContent);
			// Topic comments always send category "0" and open type "0"; plain posts send the
			// picked typeID and privacySet_pos, from 0 to 2.
			if (topicId != -1) {
				map.put(CST.JSON_CAT_ID, "0"); // 分类ID
				map.put(CST.JSON_OPEN_TYPE, "0");
				map.put(CST.JOSN_TOPIC_ID, topicId + "");
			} else {
				map.put(CST.JSON_CAT_ID, typeID); // 分类ID
				map.put(CST.JSON_OPEN_TYPE, privacySet_pos + "");
			}
			long millis_time = System.currentTimeMillis();
			map.put(CST.TIME_STAMP, String.valueOf(millis_time));
			map.put(CST.APP_ID, new SharePreferencesUser(getApplicationContext()).getAppID());
			
			// The signature is computed over the map before SIGN is added, so every field must be
			// in place by now; a field added after this line would not be covered.
			String sign = Sign.getSignCode(PublishDynamicActivity.this, map, null);
			map.put(CST.SIGN, sign);
			// Sends the signed fields together with the compressed photo paths and the recorded
			// audio path, which is empty when no clip exists.
			s = WebServiceUtil.upload(map, imgsPath, audioPath, "https://www.publisher.example/api/community/add_discuss");
		} else {
			Validate.Toast(this, "请填写动态内容");
		}
		return s;
	}

	/** 开始播放,并回调显示时间 */
	private void playVoice(String url, TextView audio_time, ImageView img_view) {
		// CST.VoiceUrl is shared state naming the clip last started. Tapping the same clip while
		// this activity has a player pauses it and creates no new player, because flag is still
		// false. A different clip, or no player yet in this activity, stops and resets any old
		// player, then starts a fresh one.
		if (!CST.VoiceUrl.equals(url) || Audioplayer == null) {
			if (Audioplayer != null) {
				Audioplayer.stop();
				Audioplayer.mediaPlayer.reset();
			}
			flag = true;
		} else {
			Audioplayer.pause();
		}
		if (flag) {
			Audioplayer = new AudioPlayer(url, audio_time, img_view);
			flag = false;
			CST.VoiceUrl = url;
			Audioplayer.play();
		}
	}

	class PageChange implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int pos) {
			// Clears every dot and then selects the one for the new page; this relies on
			// InitViewPager adding exactly one dot per page.
			for (int i = 0; i < mDotsLayout.getChildCount(); i++) {
				mDotsLayout.getChildAt(i).setSelected(false);
			}
			mDotsLayout.getChildAt(pos).setSelected(true);
		}

	}

	/**
	 * Passes this activity as the click listener, so a topic row click comes back to onClick under
	 * lt_topic.
	 */
	private void SetView() {
		topicAdapter = new SelectTopicAdapter(PublishDynamicActivity.this, mList, this);
		topicAdapter.notifyDataSetChanged();
		mLv_counselor.setAdapter(topicAdapter);
	}

	private void SetHint() {
		SpannableString Search = new SpannableString("请输入#话题名称#");
		// Sets the hint to 13 dip; the true argument makes the size density-independent instead of
		// pixels.
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(13, true);
		Search.setSpan(ass, 0, Search.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableString ss = new SpannableString(Search);
		mEt_input.setHint(ss);
		mEt_input.setHintTextColor(getResources().getColor(R.color.hint_color));
	}

	/** 停止播放 */
	public void stopAudioplayer() {
		if (Audioplayer != null) {
			// Clearing CST.VoiceUrl makes the next playVoice call see a different clip and build a
			// fresh player.
			CST.VoiceUrl = "";
			Audioplayer.stop();
			Audioplayer.mediaPlayer.reset();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops playback so that a clip does not keep playing after the screen is gone.
		stopAudioplayer();
	}

	/**
	 * The same dialog serves category and privacy; type must be set before calling it, and it sits
	 * at the bottom with full width and full height.
	 */
	private Dialog ShowSortDialog(Activity context, String[] option) {
		View view = context.getLayoutInflater().inflate(R.layout.dialog_publish_seekhelp, null);
		sortdialog = new Dialog(context, R.style.dialog_theme);
		sortdialog.setContentView(view, new ViewGroup.LayoutParams(context.getWindowManager().getDefaultDisplay().getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
		Window window = sortdialog.getWindow();
		initdialog(view, option); // 初始化dialog
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		window.setWindowAnimations(R.style.dialog_appear_animstyle); // 设置窗口弹出动画
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = context.getWindowManager().getDefaultDisplay().getHeight();
		sortdialog.onWindowAttributesChanged(wl);
		sortdialog.setCanceledOnTouchOutside(true); // 设置点击Dialog外部任意区域关闭Dialog
		sortdialog.show();
		return sortdialog;
	}

	private void initdialog(View view, String[] option) {
		TextView menu_right = (TextView) view.findViewById(R.id.menu_top_right);
		ImageView menu_left = (ImageView) view.findViewById(R.id.menu_top_left);
		TextView title = (TextView) view.findViewById(R.id.menu_top_title);
		menu_left.setVisibility(View.VISIBLE);
		menu_right.setVisibility(View.GONE);
		title.setVisibility(View.VISIBLE); // 分类
		menu_left.setOnClickListener(SelectListener); // 左上角取消
		int select_pos;
		// select_pos is the current choice for the adapter to mark, so reopening the dialog shows
		// the last pick.
		if (type == 0) { // type = 0 分类 ， type =1 隐私设置
			select_pos = sort_pos;
			title.setText("分类");
		} else {
			select_pos = privacySet_pos;
			title.setText("隐私设置");
		}

		ListView mlistView = (ListView) view.findViewById(R.id.lv_select_sort);
		list = Arrays.asList(option); // 转换为LIST
		// SelectListener is handed to the adapter; its rlt_seekhelp_select case reads the Position
		// tag of the clicked view.
		adapter = new PublishSeekHelpAdapter(this, list, select_pos, SelectListener);
		adapter.notifyDataSetChanged();
		mlistView.setAdapter(adapter);
	}
	
	/** 隐藏软键盘 */
	public void hideSoftInputView() {
		InputMethodManager manager = ((InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE));
		// Hides the keyboard only when the window's soft input mode is not SOFT_INPUT_STATE_HIDDEN
		// and a view has focus to supply a window token.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	// ---------------------------------------------------------------表情操作-------------------------------------------------------

	private ViewPager mViewPager = null;
	private LinearLayout mDotsLayout = null;
	/**
	 * Six columns by four rows gives 24 cells per face page, of which 23 hold faces and the last
	 * holds the delete icon.
	 */
	private int columns = 6;
	private int rows = 4;
	private List<View> views = new ArrayList<View>();
	private List<String> staticFacesList;

	private void initStaticFaces() {
		try {
			staticFacesList = new ArrayList<String>();
			// Face names come from the face/png asset folder; the delete image is removed here so
			// that it is added only once, at the end of each page, and an exception leaves the
			// list as far as it was filled.
			String[] faces = getAssets().list("face/png");
			// 将Assets中的表情名称转为字符串一一添加进staticFacesList
			for (int i = 0; i < faces.length; i++) {
				staticFacesList.add(faces[i]);
			}
			// 去掉删除图片
			staticFacesList.remove("emotion_del_normal.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 初始化表情页及dots */
	private void InitViewPager() {
		for (int i = 0; i < getPagerCount(); i++) {
			views.add(viewPagerItem(i));
			// Each page gets one 16 by 16 pixel dot, so the dot count always equals the page
			// count.
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(16, 16);
			mDotsLayout.addView(dotsItem(i), params);
		}

		FaceVPAdapter mVpAdapter = new FaceVPAdapter(views);
		mViewPager.setAdapter(mVpAdapter);
		mDotsLayout.getChildAt(0).setSelected(true);
	}

	/** 根据staticFacesList获取表情页 数 */
	private int getPagerCount() {
		int count = staticFacesList.size();
		// Rounds up to whole pages of 23 faces, e.g. 50 faces give 50 / 23 = 2 with a remainder of
		// 4, so 3 pages.
		return count % (columns * rows - 1) == 0 ? count / (columns * rows - 1) : count / (columns * rows - 1) + 1;
	}

	/** 获取表情布局 */
	private View viewPagerItem(int position) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 获取系统服务
		View layout = inflater.inflate(R.layout.face_gridview, null);// 创建表情布局
		GridView gridview = (GridView) layout.findViewById(R.id.chart_face_gv);
		/** 游标，当前表情页的表情 */
		List<String> subList = new ArrayList<String>();
		// Takes the page's slice of faces, clamped to the list end, e.g. with 50 faces page 2
		// takes indexes 46 to 49, then the delete icon is added.
		subList.addAll(staticFacesList.subList(position * (columns * rows - 1),
				(columns * rows - 1) * (position + 1) > staticFacesList.size() ? staticFacesList.size() : (columns * rows - 1) * (position + 1)));
		/** 末尾添加删除图标 */
		subList.add("emotion_del_normal.png");
		FaceGVAdapter mGvAdapter = new FaceGVAdapter(subList, this);
		gridview.setAdapter(mGvAdapter);
		gridview.setNumColumns(columns);
		// 单击表情执行的操作
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// The face name is read from the second child of the clicked cell, and a name
					// containing "emotion_del_normal" acts as backspace instead of insert.
					LinearLayout linearLayout = (LinearLayout) view;
					TextView textview = (TextView) linearLayout.getChildAt(1);
					String png = textview.getText().toString();
					if (!png.contains("emotion_del_normal")) {// 如果不是删除图标
						insert((getFace(png)));
					} else {
						delete();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return gridview;
	}

	/** dots图标 */
	private ImageView dotsItem(int position) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dot_image, null);
		ImageView icon = (ImageView) layout.findViewById(R.id.face_dot);
		// The dot's id is its page index.
		icon.setId(position);
		return icon;
	}

	/**
	 * 转换为Face
	 */
	private SpannableStringBuilder getFace(String png) {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		try {
			String tempText = "";
			// 查看FACE表情文字

			int indexFace = Integer.valueOf(png.substring(png.length() - 7, png.length() - 4));

			// The index comes from the three characters before the last four of the name, e.g. a
			// name ending in "012.png" gives 12, and an index outside FaceString.faceString lands
			// in the catch and returns whatever was built so far.
			tempText = FaceString.faceString[indexFace];
			sb.append(tempText);
			InputStream is = getAssets().open(png);
			try {
				// The image span covers only the token just appended, so the text keeps the face
				// token while the box shows the picture.
				sb.setSpan(new ImageSpan(PublishDynamicActivity.this, BitmapFactory.decodeStream(is)), sb.length() - tempText.length(),
						sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb;
	}

	/** 向输入框里添加表情 */
	private void insert(CharSequence text) {
		/** 获取当前光标的位置 */
		int iCursorStart = Selection.getSelectionStart((mEt_publish_dynamic.getText()));
		int iCursorEnd = Selection.getSelectionEnd((mEt_publish_dynamic.getText()));
		if (iCursorStart != iCursorEnd) {
			/** 如果选中了的话,要先将选中的字符删除掉，然后添加表情，这时EditText的光标位置 就处于iCursorStart了 */
			mEt_publish_dynamic.getText().replace(iCursorStart, iCursorEnd, "");
		}
		/** 获取当前光标的位置 */
		int iCursor = Selection.getSelectionEnd((mEt_publish_dynamic.getText()));
		/** 在EditText光标所在的位置插入指定的表情 */
		mEt_publish_dynamic.getText().insert(iCursor, text);
	}

	/** 删除图标执行事件 */
	private void delete() {
		if (mEt_publish_dynamic.getText().length() != 0) {
			int iCursorEnd = Selection.getSelectionEnd((mEt_publish_dynamic.getText()));
			int iCursorStart = Selection.getSelectionStart((mEt_publish_dynamic.getText()));
			// A cursor at 0 with no selection has nothing before it, so nothing is deleted.
			if (iCursorEnd > 0) {
				if (iCursorEnd == iCursorStart) {
					// A face token before the cursor is removed whole, e.g. "ab[啦啦]" with the
					// cursor at 6 loses 4 characters and leaves "ab"; otherwise one character is
					// removed.
					if (isDeletePng(iCursorEnd)) {
						String st = "[啦啦]";
						((mEt_publish_dynamic.getText())).delete(iCursorEnd - st.length(), iCursorEnd);
					} else {
						((mEt_publish_dynamic.getText())).delete(iCursorEnd - 1, iCursorEnd);
					}
				} else {
					((mEt_publish_dynamic.getText())).delete(iCursorStart, iCursorEnd);
				}
			}
		}
	}

	/**
	 * Reports whether the text just before the cursor ends in a complete 4-character face token
	 * of the form [啦啦], as getFace inserts from FaceString. When fewer than 4 characters precede
	 * the cursor, it returns false.
	 */
	private boolean isDeletePng(int cursor) {
		String st = "[啦啦]";
		String content = mEt_publish_dynamic.getText().toString().substring(0, cursor);
		if (content.length() >= st.length()) {
			String checkStr = content.substring(content.length() - st.length(), content.length());
			// Matches a bracket, exactly two CJK ideographs or word characters, and a closing
			// bracket, so "[ab]" matches too, while "[a]" and "[abc]" do not.
			String regex = "\\[[\u4E00-\u9FA5\\w]{2}\\]";
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(checkStr);
			return m.matches();
		}
		return false;
	}

	private void EditCursorToEnd(EditText et) {
		CharSequence text = et.getText();
		// The cursor is moved only when the text supports spans, which is always the case for an
		// EditText's Editable.
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}
}
