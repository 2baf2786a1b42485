/*
 * Lists reward records below a sticky header. Position 0 is a reserved row that shows the header
 * layout and a spacer of STICKY_HEIGHT2. Each later row shows an avatar, nickname, amount, time
 * and message, plus a note title for note rewards. Because of the reserved row, a list of size 1
 * has no real records, and that row then shows a hint that depends on network state. When there
 * are fewer than 4 entries, the last row is stretched to the screen height minus STICKY_HEIGHT2.
 * addDate appends more records and refreshes the list.
 */
package com.zaltevel.cloudtree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.RewardRecordBean;
import com.zaltevel.cloudtree.counselorpersonal.CounselorDetailFragment;
import com.zaltevel.cloudtree.session.common.picker.loader.PickerlImageLoadTool;
import com.zaltevel.cloudtree.utils.MeasureUtil;
import com.zaltevel.cloudtree.utils.NetWorkManager;
import com.zaltevel.cloudtree.view.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.LinkedList;
import java.util.List;

public class RewardRecordAdapter extends BaseAdapter {

	private Context mcontext;
	private List<RewardRecordBean.Reward> mList = new LinkedList<RewardRecordBean.Reward>();
	private int ColorValue;
	private DisplayImageOptions options;
	private LayoutInflater inflater;
	private View.OnClickListener mOnClickListener;

	/**
	 * A null list is ignored and triggers no refresh. Otherwise the entries are appended after the
	 * existing ones.
	 */
	public void addDate(List<RewardRecordBean.Reward> list) {
		if (list != null) {
			mList.addAll(list);
			this.notifyDataSetChanged();
		}

	}

	public RewardRecordAdapter(Context context, List<RewardRecordBean.Reward> rewardList, View.OnClickListener onclickListener) {

		// The caller's list is stored directly, so later addDate calls append into that same list
		// object.
		this.mList = rewardList;
		this.mcontext = context;
		options = PickerlImageLoadTool.getDisplayImageOptions(R.drawable.ic_default_head);
		ColorValue = R.color.background_green;
		this.mOnClickListener = onclickListener;

	}

	@Override
	public int getCount() {

		return mList == null ? 0 : mList.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		if (convertView == null) {

			viewholder = new ViewHolder();
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.rewardrecord_item, null);
			LinearLayout lt_reward_top = (LinearLayout) convertView.findViewById(R.id.lt_reward);
			LinearLayout lt_reward = (LinearLayout) convertView.findViewById(R.id.rlt_reward_content);
			RoundedImageView rlv_headpic = (RoundedImageView) convertView.findViewById(R.id.rlv_headpic);
			TextView tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
			TextView tv_reward_money = (TextView) convertView.findViewById(R.id.tv_reward_money);
			TextView tv_reward_time = (TextView) convertView.findViewById(R.id.tv_reward_time);
			TextView tv_reward_content = (TextView) convertView.findViewById(R.id.tv_reward_content);
			TextView resultTv = (TextView) convertView.findViewById(R.id.tv_height);
			TextView view_button_height = (TextView) convertView.findViewById(R.id.view_button_height);
			LinearLayout lt_error_hint = (LinearLayout) convertView.findViewById(R.id.lt_error_hint_reward);
			TextView tv_error_hint_reward = (TextView) convertView.findViewById(R.id.tv_error_hint_reward);
			TextView tv_reward_notes = (TextView) convertView.findViewById(R.id.tv_reward_notes);

			viewholder.mLt_reward = lt_reward_top;
			viewholder.mRlt_reward_content = lt_reward;
			viewholder.mRlv_headpic = rlv_headpic;
			viewholder.mTv_nickname = tv_nickname;
			viewholder.mTv_reward_money = tv_reward_money;
			viewholder.mTv_reward_time = tv_reward_time;
			viewholder.mTv_reward_content = tv_reward_content;
			viewholder.resultTv = resultTv;
			viewholder.view_button_height = view_button_height;
			viewholder.mLt_error_hint_reward = lt_error_hint;
			viewholder.tv_error_hint_reward = tv_error_hint_reward;
			viewholder.tv_reward_notes = tv_reward_notes;
			convertView.setTag(viewholder);

		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		// The entry is read even for position 0, because its ucode is set as a tag on the avatar
		// further down.
		RewardRecordBean.Reward reward = mList.get(position);
		// Sets the height of the filler view on the last row. With 3 entries, position 2 gets the
		// screen height minus STICKY_HEIGHT2, and positions 0 and 1 get 0. With 4 or more entries,
		// every row gets 0. The explicit zeros clear a height left over from a recycled row.
		if (mList.size() < 4) {
			if (mList.size() - 1 == position) {
				viewholder.view_button_height.setHeight(MeasureUtil.getScreenHeight(mcontext) - CounselorDetailFragment.STICKY_HEIGHT2);
			} else {
				viewholder.view_button_height.setHeight(0);
			}

		} else {
			viewholder.view_button_height.setHeight(0);
		}

		// Size 1 means only the header entry exists. The hint shows on that row with 50 pixels of
		// top padding, and its text depends on whether NetWorkManager.isOnLine reports a
		// connection.
		if (mList.size() == 1) {
			viewholder.mLt_error_hint_reward.setVisibility(View.VISIBLE);
			viewholder.mLt_error_hint_reward.setPadding(0, 50, 0, 0);
			if (!NetWorkManager.isOnLine(mcontext)) {
				viewholder.tv_error_hint_reward.setText("网络异常，请连接后重试");
			} else {
				viewholder.tv_error_hint_reward.setText("暂无打赏");
			}

		} else {
			viewholder.mLt_error_hint_reward.setVisibility(View.GONE);
		}

		// The header row hides the record content and turns resultTv into a STICKY_HEIGHT2 spacer.
		// Other rows reset that height to 0 and swap the visibility back, since the row view may
		// have been the header before.
		if (position == 0) {
			viewholder.mLt_reward.setVisibility(View.VISIBLE);
			viewholder.mRlt_reward_content.setVisibility(View.GONE);
			viewholder.resultTv.setHeight(CounselorDetailFragment.STICKY_HEIGHT2);
		} else {
			viewholder.resultTv.setHeight(0);
			viewholder.mLt_reward.setVisibility(View.GONE);
			viewholder.mRlt_reward_content.setVisibility(View.VISIBLE);
			PickerlImageLoadTool.disPlayImageView(reward.avatars, viewholder.mRlv_headpic, options);
			viewholder.mTv_nickname.setText(reward.nickname);
			StringBuffer sb_money = new StringBuffer();
			// Reward type 3 shows the note line with its title and uses the note wording for the
			// amount. Other types hide the note line explicitly, because a recycled row may have
			// shown one.
			if (reward.reward_type == 3) {
				viewholder.tv_reward_notes.setVisibility(View.VISIBLE);
				StringBuffer note_sb = new StringBuffer();
				note_sb.append("笔记 :");
				note_sb.append(reward.title);
				viewholder.tv_reward_notes.setText(note_sb.toString());
				sb_money.append("给笔记打赏了");
			} else {
				viewholder.tv_reward_notes.setVisibility(View.GONE);
				sb_money.append("打赏了");
			}
			// The amount sits between a prefix and a unit. A non-note reward of 10 reads "打赏了10元".
			sb_money.append(reward.money);
			sb_money.append("元");
			viewholder.mTv_reward_money.setText(sb_money.toString());
			viewholder.mTv_reward_time.setText(reward.add_time);
			StringBuffer sb = new StringBuffer();
			sb.append("留言 : ");
			sb.append(reward.brief);
			viewholder.mTv_reward_content.setText(sb.toString());
		}
		// Listeners and the UCODE tag are set for every position, header included, so the shared
		// listener sees the current row's ucode on the avatar.
		viewholder.mLt_reward.setOnClickListener(mOnClickListener);
		viewholder.mRlv_headpic.setTag(R.id.UCODE, reward.ucode);
		viewholder.mRlv_headpic.setOnClickListener(mOnClickListener);
		return convertView;
	}

	/**
	 * Holds the views found at inflation, so rebinding a recycled row reuses them instead of
	 * looking them up again.
	 */
	private class ViewHolder {
		private LinearLayout mLt_reward;
		private LinearLayout mRlt_reward_content;
		private RoundedImageView mRlv_headpic;
		private TextView mTv_nickname;
		private TextView mTv_reward_money;
		private TextView mTv_reward_time;
		private TextView mTv_reward_content;
		private TextView resultTv;
		private TextView view_button_height;
		private LinearLayout mLt_error_hint_reward;
		private TextView tv_error_hint_reward;
		private TextView tv_reward_notes;
	}
}
