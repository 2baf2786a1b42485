/*
 * Binds a list of Comment records to one list view in which the first row shows the post itself
 * (title, author, HTML body, optional picture, reward block) and each later row shows a comment
 * with its nested replies. A single click listener from the caller is attached to many child
 * views, and rows tag those views with ids, names, types and positions so the listener can tell
 * which row and action fired. The reward grid is built from a shared reward list, trimmed to 16
 * entries unless load-more is set. addData, addRewardNum and isMore change state, then call
 * notifyDataSetChanged so every visible row is rebound.
 */
package com.zaltevel.cloudtree.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.IndexBean.Comment;
import com.zaltevel.cloudtree.bean.IndexBean.RewardList;
import com.zaltevel.cloudtree.session.common.picker.loader.PickerlImageLoadTool;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.seekhelp.MyHelpListActivity;
import com.zaltevel.cloudtree.utils.FileUtils;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.view.MyGridView;
import com.zaltevel.cloudtree.view.MyListView;
import com.zaltevel.cloudtree.view.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class NoteDetailsAdapter extends BaseAdapter{
	/**
	 * Index 0 is the post, later indexes are comments; addData edits this same list object in
	 * place, so the caller's list changes too.
	 */
	private List<Comment> mList;
	private Context  mcontext;
	private LayoutInflater inflater;
	private View.OnClickListener mOncliClickListener;
	// 图片加载工具
	private DisplayImageOptions options;
	private DisplayImageOptions optionsHead;
	private String Member_id;
	/**
	 * Full list of reward givers; rows display at most 16 of them unless loadMore is true.
	 */
	private List<RewardList> rList;
	/**
	 * Count shown in the reward text; it is set separately and is not derived from rList's size.
	 */
	private int rewardNum;
	private boolean loadMore;
	/**
	 * Replaced on every getView call, so it only refers to the adapter of the most recently bound
	 * row.
	 */
	private RewardManAdapter rAdapter;

	public NoteDetailsAdapter(Context context, List<Comment> mlist, View.OnClickListener onClick, String ucode, List<RewardList> rlist, int reward_num, boolean load_more) {
		mList = mlist;
		mcontext = context;
		mOncliClickListener = onClick;
		Member_id = ucode;
		inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = PickerlImageLoadTool.getDisplayImageOptions(R.drawable.ic_default_bg);
		optionsHead = PickerlImageLoadTool.getDisplayImageOptions(R.drawable.ic_default_head);
		rList = rlist;
		rewardNum = reward_num;
		loadMore = load_more;
	}
	
	public void addData(List<Comment> NewList){
		// removeAll on the list itself empties it before the new items are appended.
		mList.removeAll(mList);
		mList.addAll(NewList);
		notifyDataSetChanged();
	}
	
	public void addRewardNum(int reward_num){
		rewardNum = reward_num;
		notifyDataSetChanged();
	}
	
	public void isMore(boolean load_more){
		loadMore = load_more;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list yields zero rows.
		return ((mList == null) ? 0 : mList.size());
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the Comment, and getItemId is always 0, so listeners must
		// index mList themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Recycled rows keep their ViewHolder in the view's tag, so the findViewById lookups run
		// only when a row is first inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_notes_details, null);
			holder.tv_Title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_Nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
			holder.tv_NoteTime = (TextView) convertView.findViewById(R.id.tv_note_time);
			holder.img_Bg = (ImageView) convertView.findViewById(R.id.img_bg);
			holder.tv_Brief = (TextView) convertView.findViewById(R.id.tv_brief);
			holder.tv_Hits = (TextView) convertView.findViewById(R.id.tv_hits);
			holder.tv_Comments = (TextView) convertView.findViewById(R.id.tv_comments);
			holder.lt_Consult_Evaluate = (LinearLayout) convertView.findViewById(R.id.lt_evaluate);
			holder.notes_Details = (LinearLayout) convertView.findViewById(R.id.lt_item_click);
			holder.img_HeadPic = (RoundedImageView) convertView.findViewById(R.id.img_head_pic);
			holder.View_Line = convertView.findViewById(R.id.view_line);
			holder.tv_UserNickName = (TextView) convertView.findViewById(R.id.tv_user_nickname);
			holder.tv_Time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_Content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.rltEvaluate = (RelativeLayout) convertView.findViewById(R.id.rlt_evaluate);
			holder.ltNoEvaluate = (LinearLayout) convertView.findViewById(R.id.lt_no_evaluate);
			holder.imgHead = (RoundedImageView) convertView.findViewById(R.id.img_head);
			holder.mReplyListView = (MyListView) convertView.findViewById(R.id.lv_reply);
			holder.tvReply = (TextView) convertView.findViewById(R.id.tv_reply);
			holder.mll_reward = (LinearLayout) convertView.findViewById(R.id.ll_reward);
			holder.mGv_reward_man = (MyGridView) convertView.findViewById(R.id.gv_reward_man);
			holder.mImg_reward = (ImageView) convertView.findViewById(R.id.img_reward);
			holder.mTv_reward_num = (TextView) convertView.findViewById(R.id.tv_reward_num);
			holder.mTv_load_more = (TextView) convertView.findViewById(R.id.tv_load_more);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Row 0 is the post header. Its avatar goes into imgHead, while comment rows use
		// img_HeadPic.
		if (position == 0) {
			holder.tv_Title.setVisibility(View.VISIBLE);
			PickerlImageLoadTool.disPlayImageView(mList.get(position).avatars,
                   holder.imgHead, optionsHead);
			holder.lt_Consult_Evaluate.setVisibility(View.GONE);
			holder.notes_Details.setVisibility(View.VISIBLE);
			holder.mll_reward.setVisibility(View.VISIBLE);
			holder.View_Line.setVisibility(View.GONE);
			holder.rltEvaluate.setVisibility(View.GONE);
			holder.tv_Title.setText(mList.get(position).title);
			holder.tv_Nickname.setText(mList.get(position).nickname);
			holder.tv_NoteTime.setText("发表于 "+ mList.get(position).add_time);
			String content = mList.get(position).html_content;
			// html_content is rendered as HTML, not plain text.
			holder.tv_Brief.setText(Html.fromHtml(content));
			// The picture view is hidden when pic is null or empty.
			if (!TextUtils.isEmpty(mList.get(position).pic)) {
				holder.img_Bg.setVisibility(View.VISIBLE);
				PickerlImageLoadTool.disPlayImageView(mList.get(position).pic,
					   holder.img_Bg, options);
			 }else {
				holder.img_Bg.setVisibility(View.GONE);
			 }
		} else {
			// Row 1 also shows the evaluate header and divider above the first comment. Since rows
			// are recycled, every branch sets each of these visibilities explicitly, so a reused
			// header row leaves no state behind.
			if(position == 1){
				holder.lt_Consult_Evaluate.setVisibility(View.VISIBLE);
				holder.notes_Details.setVisibility(View.GONE);
				holder.mll_reward.setVisibility(View.GONE);
				holder.View_Line.setVisibility(View.VISIBLE);
				holder.rltEvaluate.setVisibility(View.VISIBLE);
			}else{
				holder.lt_Consult_Evaluate.setVisibility(View.GONE);
				holder.notes_Details.setVisibility(View.GONE);
				holder.mll_reward.setVisibility(View.GONE);
				holder.View_Line.setVisibility(View.GONE);
				holder.rltEvaluate.setVisibility(View.VISIBLE);
			}
			holder.tv_Content.setText(mList.get(position).content);
			holder.tv_Time.setText(mList.get(position).add_time);
			holder.tv_UserNickName.setText(mList.get(position).nickname);
			// The listener reads these tags to learn which comment (id, author name, type, row
			// position) the reply button belongs to.
			holder.tvReply.setTag(R.id.Parent_Id, mList.get(position).id);
			holder.tvReply.setTag(R.id.Reply_name, mList.get(position).nickname);
			holder.tvReply.setTag(R.id.Reply_type, mList.get(position).type);
			holder.tvReply.setTag(R.id.Position, position);
			holder.tvReply.setOnClickListener(mOncliClickListener);
			if (mList.get(position).type == 3) {
				boolean head_exist = FileUtils.fileIsExists(mList.get(position).avatars);
				if (head_exist) {
					ImageLoader.getInstance().displayImage("file://"+mList.get(position).avatars, holder.img_HeadPic);
				} else {
					holder.img_HeadPic.setImageResource(R.drawable.ic_default_head);
				}
			} else {
				PickerlImageLoadTool.disPlayImageView(mList.get(position).avatars,
						   holder.img_HeadPic, optionsHead);
			}
			holder.img_HeadPic.setTag(R.id.avatars_Id, mList.get(position).ucode);
			holder.img_HeadPic.setTag(R.id.avatars_type, mList.get(position).type);
			holder.img_HeadPic.setOnClickListener(mOncliClickListener);
			// Each reply is stamped with its parent row's position so a click on it can find the
			// parent comment; a fresh ReplyListAdapter is set on each bind.
			if (mList.get(position).comment != null) {
				if (mList.get(position).comment.size() > 0) {
					holder.mReplyListView.setVisibility(View.VISIBLE);
					int Size = mList.get(position).comment.size();
					for (int i = 0; i < Size; i++) {
						// 设置留言的位置
						mList.get(position).comment.get(i).parent_position = position;
					}
					holder.mReplyListView.setAdapter(new ReplyListAdapter(
							mcontext, mList.get(position).comment, mOncliClickListener, Member_id));
				} else {
					holder.mReplyListView.setVisibility(View.GONE);
				}
			} else {
				holder.mReplyListView.setVisibility(View.GONE);
			}
		}
		// Runs after the position branches and overrides them: with fewer than two entries only
		// the post exists, so row 0 also shows the no-comment placeholder, the evaluate header and
		// the divider.
		if(mList.size() < 2){
			holder.ltNoEvaluate.setVisibility(View.VISIBLE);
			holder.lt_Consult_Evaluate.setVisibility(View.VISIBLE);
			holder.View_Line.setVisibility(View.VISIBLE);
		}else{
			holder.ltNoEvaluate.setVisibility(View.GONE);
		}
	
		// Example: with 20 rewards and loadMore false, the first 16 are shown and load-more is
		// visible; with loadMore true, all 20 are shown and load-more is hidden; with 16 or fewer,
		// all are shown and it is hidden.
		List<RewardList> reList = new ArrayList<RewardList>();
		if(rList != null && rList.size() > 0){
			if(rList.size() > 16){
				holder.mTv_load_more.setVisibility(View.VISIBLE);
				for(int i=0; i<16; i++){
					reList.add(rList.get(i));
				}
			}else{
				reList.addAll(rList);
				holder.mTv_load_more.setVisibility(View.GONE);
			}
			
			if(loadMore){
				reList.clear();
				reList.addAll(rList);
				holder.mTv_load_more.setVisibility(View.GONE);
			}
			
			rAdapter = new RewardManAdapter(mcontext, reList);
			holder.mGv_reward_man.setAdapter(rAdapter);
			rAdapter.notifyDataSetChanged();
			// The grid's position indexes rList directly, which works because reList is always a
			// prefix of rList. isMyHelp is true when the tapped giver's ucode equals the stored
			// client id.
			holder.mGv_reward_man.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String ucode = rList.get(position).ucode;
					boolean isMyHelp = ucode.equals(new SharePreferencesUser(mcontext).getClientID());
					Intent mIntent = new Intent(mcontext, MyHelpListActivity.class);
					mIntent.putExtra(CST.MEMBER_ID, ucode);
					mIntent.putExtra(CST.IS_MY_HELP, isMyHelp);
					mcontext.startActivity(mIntent);
				}
			});
		}
		
		// These listeners and tags are set on every row, whatever its position, so the shared
		// listener can read the row position from the reward image.
		holder.mTv_load_more.setOnClickListener(mOncliClickListener);
		holder.mTv_reward_num.setText("已有"+rewardNum+"人打赏");
		holder.mImg_reward.setTag(R.id.Position, position);
		holder.mImg_reward.setOnClickListener(mOncliClickListener);
		holder.img_Bg.setOnClickListener(mOncliClickListener);
		// The picture URL rides on the image view's tag for the click handler; it may be null or
		// empty for rows without a picture.
		holder.img_Bg.setTag(R.id.Picture_url, mList.get(position).pic);
		holder.lt_Consult_Evaluate.setOnClickListener(mOncliClickListener);
		return convertView;
	}

	// 申明列表内的组件
	private final class ViewHolder {
		private LinearLayout lt_Consult_Evaluate;
		private LinearLayout notes_Details;
		private View View_Line;
		private TextView tv_Title;
		private TextView tv_Nickname;
		private TextView tv_NoteTime;
		private TextView tv_Brief;
		private TextView tv_Hits;
		private TextView tv_Comments;
		private TextView tv_UserNickName;
		private TextView tv_Time;
		private TextView tv_Content;
		private RelativeLayout rltEvaluate;
		private LinearLayout ltNoEvaluate;
		private RoundedImageView img_HeadPic;
		private RoundedImageView imgHead;
		private ImageView img_Bg;
		private MyListView mReplyListView;
		private TextView tvReply;
		private LinearLayout mll_reward;
		private MyGridView mGv_reward_man;
		private TextView mTv_load_more;
		private ImageView mImg_reward;
		private TextView mTv_reward_num;
	}
}
