/*
 * Lets the user pick a reward amount from a grid of preset values or a custom entry, add an
 * optional message, and hand these to RewardPayActivity. start packs the recipient data into
 * Intent extras and stores the callback in a static field. onCreate then reads the extras, binds
 * the views, fills data_list and attaches the grid adapter. A grid click records SelectPosition
 * and redraws the grid, turning the last cell into an input whose watcher keeps mCustoms_price
 * current. onClick checks the selection and the amount, then opens the pay screen.
 */
package com.zaltevel.cloudtree.reward;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.session.common.picker.loader.PickerlImageLoadTool;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.utils.LogUtil;
import com.zaltevel.cloudtree.utils.ManageActivity;
import com.zaltevel.cloudtree.utils.TopBar;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.view.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener only for the confirm button, which initView registers.
 */
public class RewardActivity extends Activity implements View.OnClickListener {

    private String              ucode;                     // 聊的老师ID
    private String              cerificate;                // 证书
    private String              avatars;                   // 头像
    private String              nickname;                  // 昵称
    /**
     * Read with a default of -1. The value 2 hides the certificate views, while 1 and 3 select a
     * hint text and a default message.
     */
    private int                 Reward_type;               // 打赏类型

    /**
     * Never used on this screen; it is only forwarded to RewardPayActivity.start.
     */
    private String              Reward_id;                 // 评论ID 或者 回复ID

    private RoundedImageView    mImg_head;                 // 头像
    private TextView            mTv_name;                  // 用户名字
    private ImageView           mImg_cerificate;           // 证书标识
    private TextView            mTv_cerificate;            // 证书
    private GridView            mGrid_select_money;        // 选择价格
    private EditText            mEt_whisper_content;       // 输入内容
    private LinearLayout        mLt_sure;                  // 确认打赏
    private Button              mBt_sure;                  // 确认

    private GridViewAdapter     sim_adapter;
    private List<Map<String, Object>> data_list = new ArrayList<Map<String, Object>>();
    /**
     * Every entry except the last is an integer string that onClick parses. The last entry's
     * index, money.length - 1 = 5, marks the custom-amount cell in both the adapter and onClick.
     */
    private String[]            money         = { "2", "5", "10", "15", "20", "自定义" };
    private DisplayImageOptions options;                   // 获取携带的图片下载方法

    /**
     * -1 means nothing is chosen yet, and onClick rejects that case. Otherwise it is a grid index
     * from 0 to 5.
     */
    private int                 SelectPosition                = -1;

    /**
     * Null until the user types into the custom cell. After that it holds the field's full current
     * text.
     */
    private String              mCustoms_price;            // 自定义价格

    /**
     * Takes a result flag and a cost string.
     */
    public interface  RewardCallBack{
        public void rewardResult(boolean rewardType, String cost);
    }

    /**
     * Static, so every instance shares one listener, and each call to start replaces the previous
     * one.
     */
    public static RewardCallBack rewardCallBackListener; // 打赏回调

    /**
     * Copies each argument into an extra under its CST key, and getIntentData reads them back
     * under the same keys.
     */
    public static void start( Context context, String ucode, String avatars, String cerificate,
                             String nickname,int reward_type,String reward_id,RewardCallBack rewardCallBack) {
        Intent intent = new Intent();
        intent.putExtra(CST.UCODE, ucode);
        intent.putExtra(CST.USERNICKNAME, nickname);
        intent.putExtra(CST.CONSULTAVATARS, avatars);
        intent.putExtra(CST.CERTIFICATE, cerificate);
        intent.putExtra(CST.JSON_REWARD_TYPE, reward_type);
        intent.putExtra(CST.JSON_REWARD_ID, reward_id);

        rewardCallBackListener = rewardCallBack;

        intent.setClass(context, RewardActivity.class);
        // If this activity is already on top of the task, the existing instance is reused and
        // receives the Intent through onNewIntent instead of being created again.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); // 设置activity默认不弹键盘
        // Must run before initView, because initView reads avatars, nickname, Reward_type and
        // cerificate.
        getIntentData();
        initView();
        getSelectMoneyData();
        setGridView();

        ManageActivity.getInstance().addPayActivity(this);
    }

    private void initView() {
        mImg_head = (RoundedImageView) findViewById(R.id.img_head);
        mTv_name = (TextView) findViewById(R.id.tv_name);
        mImg_cerificate = (ImageView) findViewById(R.id.img_cerificate);
        mTv_cerificate = (TextView) findViewById(R.id.tv_cerificate);
        mGrid_select_money = (GridView) findViewById(R.id.grid_select_money);
        mEt_whisper_content = (EditText) findViewById(R.id.et_whisper_content);
        mLt_sure = (LinearLayout) findViewById(R.id.lt_sure);
        mBt_sure = (Button) findViewById(R.id.bt_sure);

        mGrid_select_money.setVisibility(View.VISIBLE);
        mGrid_select_money.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 取消GrideView选中后的背景图
        TopBar.back(this);
        TopBar.setTitle(this, "打赏");

        options = PickerlImageLoadTool.getDisplayImageOptions(R.drawable.ic_default_head); // 默认聊天头像
        PickerlImageLoadTool.disPlayImageView(avatars, mImg_head, options);
        mTv_name.setText(nickname);

        mBt_sure.setOnClickListener(this);

        // Any value other than 2, including the -1 default, shows the certificate views and fills
        // in their text.
        if (Reward_type == 2) {// 隐藏证书
            mTv_cerificate.setVisibility(View.GONE);
            mImg_cerificate.setVisibility(View.GONE);
        } else {
            mTv_cerificate.setVisibility(View.VISIBLE);
            mImg_cerificate.setVisibility(View.VISIBLE);
            mTv_cerificate.setText(cerificate);
        }

        // Only types 1 and 3 get a hint. onClick uses these same texts as the message when the
        // field is left empty.
        if (Reward_type == 1) {// 图文
            mEt_whisper_content.setHint("很不错，感谢老师的开导");
        } else if (Reward_type == 3) { // 回复打赏
            mEt_whisper_content.setHint("您写得太棒了!");
        }

    }

    private void getIntentData() {
        ucode = getIntent().getStringExtra(CST.UCODE);
        cerificate = getIntent().getStringExtra(CST.CERTIFICATE);
        avatars = getIntent().getStringExtra(CST.CONSULTAVATARS);
        nickname = getIntent().getStringExtra(CST.USERNICKNAME);
        Reward_type = getIntent().getIntExtra(CST.JSON_REWARD_TYPE,-1);
        Reward_id = getIntent().getStringExtra(CST.JSON_REWARD_ID);
    }

    /**
     * Appends to data_list rather than replacing it, so it builds the six cell maps once per call.
     * For example, "2" becomes "2元", and the last label is kept without the suffix.
     */
    public List<Map<String, Object>> getSelectMoneyData() {
        for (int i = 0; i < money.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            if (i == money.length - 1) {
                map.put("text", money[i]);
            } else {
                map.put("text", money[i] + "元");
            }
            data_list.add(map);
        }
        return data_list;
    }

    private void setGridView() {
        sim_adapter = new GridViewAdapter();
        mGrid_select_money.setAdapter(sim_adapter);
        mGrid_select_money.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // notifyDataSetChanged redraws every cell, so the previously selected cell goes
                // back to its unselected look.
                SelectPosition = position;
                sim_adapter.notifyDataSetChanged();
                LogUtil.LogE("SelectPosition->", SelectPosition + "");
            }
        });
    }

    private class GridViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count follows data_list, giving one cell per entry in money.
            return data_list == null ? 0 : data_list.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The holder is stored as the view's tag, so recycled cells skip the inflate and
            // findViewById calls.
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(RewardActivity.this).inflate(R.layout.layout_reward_select_money_item, null);

                holder.vTv_money = (TextView) convertView.findViewById(R.id.tv_money);
                holder.mEt_money = (EditText) convertView.findViewById(R.id.et_money);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.vTv_money.setText(String.valueOf(data_list.get(position).get("text")));

            // There are three outcomes. The selected custom cell swaps its label for an editable
            // field. A selected preset cell gets a green background and white text. Every other
            // cell gets the label and the white background back.
            if (SelectPosition == position) {

                if (SelectPosition == money.length - 1) {

                    holder.vTv_money.setVisibility(View.GONE);
                    holder.mEt_money.setVisibility(View.VISIBLE);

                    holder.mEt_money.setFocusable(true);
                    holder.mEt_money.setFocusableInTouchMode(true);
                    holder.mEt_money.requestFocus();
                    // This is the link that carries typed text into mCustoms_price, which onClick
                    // then reads.
                    holder.mEt_money.addTextChangedListener(textWatcher);

                    InputMethodManager inputManager = (InputMethodManager) holder.mEt_money.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);

                    // The keyboard opens programmatically, because onCreate set the window to keep
                    // the soft input hidden by default.
                    inputManager.showSoftInput(holder.mEt_money, 0);

                    holder.mEt_money.setBackgroundDrawable(getResources().getDrawable(R.drawable.whiterounded_half_bg));

                } else {
                    holder.vTv_money.setBackgroundDrawable(getResources().getDrawable(R.drawable.greenrounded_half_bg));
                    holder.vTv_money.setTextColor(getResources().getColor(R.color.white));
                }

            } else {
                // Visibility is reset here because a recycled convertView may come from the custom
                // cell, which still has its field showing.
                holder.vTv_money.setVisibility(View.VISIBLE);
                holder.mEt_money.setVisibility(View.GONE);

                holder.vTv_money.setBackgroundDrawable(getResources().getDrawable(R.drawable.whiterounded_half_bg));
                holder.vTv_money.setTextColor(getResources().getColor(R.color.text_drak));
            }
            return convertView;
        }
    }

    class ViewHolder {
        private TextView vTv_money;
        private EditText mEt_money;
    }

    /** 自定义打赏TextWatcher */
    TextWatcher     textWatcher = new TextWatcher() {

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    }

                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {
                                        // Stores the whole text after every edit. Clearing the
                                        // field leaves an empty string, which onClick treats the
                                        // same as no input.
                                        mCustoms_price = s.toString();
                                    }
                                };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_sure: 
                // The message is trimmed. If it is empty, types 1 and 3 fall back to their hint
                // text, and other types pass the empty string on.
                String whisper_content = mEt_whisper_content.getText().toString().trim();
                if(TextUtils.isEmpty(whisper_content)){
                    if (Reward_type == 1) {
                        whisper_content = "很不错，感谢老师的开导";
                    } else if (Reward_type == 3) { // 回复打赏
                        whisper_content = "您写得太棒了!";
                    }
                }
                int reward_money = 0;
                // Without a selection, a toast asks the user to pick an amount, and the method
                // returns without opening the pay screen.
                if (SelectPosition != -1) {
               
                    if (SelectPosition == money.length - 1) {
                        // For the custom cell, the typed text is parsed as an integer, so typing 8
                        // gives reward_money = 8. An empty or untouched field shows a toast and
                        // stops.
                        if (!TextUtils.isEmpty(mCustoms_price)) {
                            reward_money = Integer.valueOf(mCustoms_price);
                        } else {
                            Validate.Toast(this, "请输入自定义价格");
                            return;
                        }

                    } else {
                        // For a preset, the parsed value comes straight from money. For example,
                        // position 2 yields "10", which gives 10.
                        reward_money = Integer.valueOf(money[SelectPosition]);
                    }

                    // Passes the recipient code, the integer amount, the type, the id and the
                    // final message to RewardPayActivity.
                    RewardPayActivity.start(this, ucode, reward_money, Reward_type, Reward_id,whisper_content);
                } else {
                    Validate.Toast(this, "请选择打赏金额");
                    return;
                
            }
                
                break; 

        }
    }

}
