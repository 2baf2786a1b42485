/*
 * Shows a list of consultation orders, one row per order, with the avatar, nickname, order number,
 * certificate, consult type and price, plus a status icon, status text and up to two action
 * buttons. Rows reuse their inflated views through a ViewHolder kept as the row's tag. getView
 * stores the order id, row position and member code as tags on the buttons. The shared click
 * listeners read those tags and call AdvisoryApi. On success they write a new order_status into
 * the list, refresh the list and set the text on the status TextView remembered for that position.
 * The evaluate button opens PublishEvaluateActivity instead of calling the API.
 */
package com.zaltevel.cloudtree.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.MyAdvisoryinfoBean;
import com.zaltevel.cloudtree.counselor.PublishEvaluateActivity;
import com.zaltevel.cloudtree.session.common.picker.loader.PickerlImageLoadTool;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.advisory.AdvisoryApi;
import com.zaltevel.cloudtree.utils.LogUtil;
import com.zaltevel.cloudtree.utils.Validate;
import com.zaltevel.cloudtree.view.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class AdvisoryWholeAdapter extends BaseAdapter {

	/**
	 * Backing orders, indexed by adapter position. getCount treats null as an empty list. The
	 * action callbacks index it with the tag_position value.
	 */
	private List<MyAdvisoryinfoBean.Order> mlist;
	private Context mcontext;
	private View.OnClickListener onClickCancel;
	private View.OnClickListener onClickAccept;
	private View.OnClickListener onClickReject;
	private View.OnClickListener onClickEvaluate;
	/**
	 * Listener supplied by the caller and attached to both the avatar and the nickname of every
	 * row. Each of those views carries the order's ucode under avatars_Id for it to read.
	 */
	private View.OnClickListener mOncliClickListener;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	/**
	 * Status TextView last bound for each adapter position, padded with nulls in getView. The
	 * action callbacks use it to change the visible status text straight after a successful API
	 * call.
	 */
	private List<TextView> listTvStatus = new ArrayList<TextView>();
	/**
	 * Order currently being bound; each getView call overwrites it.
	 */
	private MyAdvisoryinfoBean.Order order;

	public AdvisoryWholeAdapter(Context context,
			List<MyAdvisoryinfoBean.Order> list,
			View.OnClickListener mOnClickListener) {
		mlist = list;

		mcontext = context;

		mOncliClickListener = mOnClickListener;
		onClickCancel = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both tags are set in getView; the trade number is order.id and the position is
				// the row's adapter position.
				int tradeNo = (Integer) v.getTag(R.id.tag_trade_no);
				final int position = (Integer) v.getTag(R.id.tag_position);

				AdvisoryApi.cancel(mcontext, tradeNo,
						new AdvisoryApi.AdvisoryCallBack() {
							@Override
							public void callback(boolean isSuccess, String msg) {
								if (isSuccess) {

									// Status 6 is the value updateOrderStauts renders as
									// cancelled. The refresh redraws the rows, and the direct
									// setText updates the remembered status view for this
									// position.
									mlist.get(position).order_status = 6;
									notifyDataSetChanged();
									listTvStatus.get(position).setText("已取消");
									
									LogUtil.LogE(
											"Advisory",
											"cancel tradeNo:  "
													+ tradeNo);
									Validate.Toast(
											mcontext,
											"操作成功");
								} else {
									Validate.Toast(
											mcontext, msg);
								}
							}
						});
			}
		};
		onClickAccept = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int tradeNo = (Integer) v.getTag(R.id.tag_trade_no);
				final int position = (Integer) v.getTag(R.id.tag_position);
				AdvisoryApi.accept(mcontext, tradeNo,
						new AdvisoryApi.AdvisoryCallBack() {
							@Override
							public void callback(boolean isSuccess, String msg) {
								if (isSuccess) {

									// Status 2 is rendered as accepted. No toast is shown on
									// success here, unlike cancel.
									mlist.get(position).order_status = 2;
									notifyDataSetChanged();
									
									listTvStatus.get(position).setText("已接受");
									LogUtil.LogE(
											"Advisory",
											"Accept tradeNo:  "
													+ tradeNo);

								} else {
									Validate.Toast(
											mcontext, msg);
								}
							}
						});
			}
		};
		onClickReject = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int tradeNo = (Integer) v.getTag(R.id.tag_trade_no);
				final int position = (Integer) v.getTag(R.id.tag_position);
				AdvisoryApi.reject(mcontext, tradeNo,
						new AdvisoryApi.AdvisoryCallBack() {
							@Override
							public void callback(boolean isSuccess, String msg) {
								if (isSuccess) {

									// Status 3 is rendered as rejected.
									mlist.get(position).order_status = 3;
									notifyDataSetChanged();
									listTvStatus.get(position).setText("已拒绝");
									LogUtil.LogE(
											"Advisory",
											"Accept tradeNo:  "
													+ tradeNo);
									
								} else {
									Validate.Toast(
											mcontext, msg);
								}
							}
						});
			}
		};
		onClickEvaluate = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int tradeNo = (Integer) v.getTag(R.id.tag_trade_no);
				// getView stores order.ucode under tag_member_id, and it is passed on as the
				// counselor id.
				String member_id = (String) v.getTag(R.id.tag_member_id);
				Intent intent = new Intent();
				intent.putExtra(CST.COUNSELOR_ID, member_id);
				intent.putExtra(CST.COUNSEL_TRADE_NO, tradeNo);
				// CLEAR_TOP means that if PublishEvaluateActivity is already in the task, the
				// activities above it are removed.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(mcontext, PublishEvaluateActivity.class);
				mcontext.startActivity(intent);

			}
		};
		SetImageOptions();
		// These default-head options replace the ones SetImageOptions just built, and they are the
		// options getView passes to every avatar load.
		options = PickerlImageLoadTool.getDisplayImageOptions(R.drawable.ic_default_head);

	}

	private void SetImageOptions() {
		options = new DisplayImageOptions.Builder().cacheOnDisc(true)
		.considerExifParams(true).build();
	}
	/**
	 * Appends to the end, so the positions of existing rows, and the position tags already set on
	 * their buttons, stay the same.
	 */
	public void addData(List<MyAdvisoryinfoBean.Order> ConsultList) {
		mlist.addAll(ConsultList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mlist == null ? 0 : mlist.size();
	}

	/**
	 * Returns the position itself rather than the order; getItemId returns 0 for every row.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Binds one order row: it finds or reuses the views, records the status view for this
	 * position, sets text and tags, and lets updateOrderStauts pick the icon, colour and buttons.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 order = mlist.get(position);

		RoundedImageView img_user_headpic;
		ImageView img_state;
		TextView btn_opt_left;
		TextView btn_opt_right;
		TextView tv_money;
		TextView tv_consult_way;
		TextView tv_consult_state;
		TextView tvAuthentication;
		TextView tvTime;
		LinearLayout ConsultInformation;
		TextView imgUserName;
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with a null parent, and the holder is stored as the view's tag so recycled
			// rows can skip findViewById.
			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.adapter_whole_adavisory, null);

			img_state = (ImageView) convertView.findViewById(R.id.img_state);
			btn_opt_left = (TextView) convertView
					.findViewById(R.id.btn_opt_left);
			btn_opt_right = (TextView) convertView
					.findViewById(R.id.btn_opt_right);
			tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			tv_consult_way = (TextView) convertView
					.findViewById(R.id.tv_consult_way);
			tv_consult_state = (TextView) convertView
					.findViewById(R.id.tv_consult_state);
			tvAuthentication = (TextView) convertView
					.findViewById(R.id.tv_authentication);
			img_user_headpic = (RoundedImageView) convertView
					.findViewById(R.id.img_user_headpic);
			tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			ConsultInformation = (LinearLayout) convertView
					.findViewById(R.id.lt_consult_information);
			imgUserName = (TextView) convertView.findViewById(R.id.img_user_name);
			holder.img_money = (TextView) convertView.findViewById(R.id.img_money);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.lt_consult_information = ConsultInformation;
			holder.btn_opt_left = btn_opt_left;
			holder.tvTime = tvTime;
			holder.imgUserName = imgUserName;
			holder.tvAuthentication = tvAuthentication;
			holder.userHeadPic = img_user_headpic;
			holder.tvConsultState = tv_consult_state;
			holder.tvMoney = tv_money;
			holder.tvConsultWay = tv_consult_way;
			holder.btn_opt_right = btn_opt_right;
			holder.imgState = img_state;
			convertView.setTag(holder);
		} else {
			// On reuse, img_money and tv_price are reached only through the holder, which is how
			// the price block below uses them.
			holder = (ViewHolder) convertView.getTag();
			img_state = holder.imgState;
			btn_opt_right = holder.btn_opt_right;
			btn_opt_left = holder.btn_opt_left;
			tv_consult_way = holder.tvConsultWay;
			tv_consult_state = holder.tvConsultState;
			tvAuthentication = holder.tvAuthentication;
			tvTime = holder.tvTime;
			ConsultInformation = holder.lt_consult_information;
			imgUserName = holder.imgUserName;
			img_user_headpic = holder.userHeadPic;
			tv_money = holder.tvMoney;
		}
		// Pads with nulls so set(position) never goes out of range. For example, on an empty list
		// a first call for position 3 adds nulls until the size is 4, then fills index 3.
		while (listTvStatus.size() <= position) {
			listTvStatus.add(null);
		}
		listTvStatus.set(position, tv_consult_state);
		PickerlImageLoadTool.disPlayImageView(order.avatars, img_user_headpic, options);
		
		img_user_headpic.setTag(R.id.avatars_Id, order.ucode);
		img_user_headpic.setOnClickListener(mOncliClickListener);
		
		// These tags describe the order for AdvisoryApi.btnOrderInfo, which receives this layout
		// below.
		ConsultInformation.setTag(R.id.Listid, order.id);
		ConsultInformation.setTag(R.id.CERT_STATUS, order.identity_status);
		ConsultInformation.setTag(R.id.CUR_STATUS, order.cur_status);
		ConsultInformation.setTag(R.id.tag_member_id, order.ucode);
		ConsultInformation.setTag(R.id.Certificate, order.certificate);
		ConsultInformation.setTag(R.id.AVATARS, order.avatars);

		holder.tvTime.setText("订单号  " + order.order_no);
		holder.imgUserName.setText(order.nickname);
		imgUserName.setTag(R.id.avatars_Id, order.ucode);
		imgUserName.setOnClickListener(mOncliClickListener);

		holder.tvAuthentication.setText(order.certificate);

		AdvisoryApi.btnOrderInfo(mcontext, ConsultInformation);

		// The click listeners read these tags. tag_position must match the order's index in mlist,
		// because the callbacks write order_status back through it.
		btn_opt_left.setTag(R.id.tag_trade_no, order.id);
		btn_opt_right.setTag(R.id.tag_trade_no, order.id);

		btn_opt_left.setTag(R.id.tag_position, position);
		btn_opt_right.setTag(R.id.tag_position, position);

		btn_opt_left.setTag(R.id.tag_member_id, order.ucode);
		btn_opt_right.setTag(R.id.tag_member_id, order.ucode);

		// 购买服务的价格
		btn_opt_left.setTag(R.id.PRICE, order.price);
		btn_opt_right.setTag(R.id.PRICE, order.price);
		btn_opt_left.setTag(R.id.PRICE2, order.price2);
		btn_opt_right.setTag(R.id.PRICE2, order.price2);
		// 身份认证状态
		btn_opt_left.setTag(R.id.CERT_STATUS, order.identity_status);
		btn_opt_left.setTag(R.id.CUR_STATUS, order.cur_status);
		btn_opt_right.setTag(R.id.NickName, order.nickname);
		btn_opt_right.setTag(R.id.CERT_STATUS, order.identity_status);
		btn_opt_right.setTag(R.id.CUR_STATUS, order.cur_status);
		btn_opt_right.setTag(R.id.AVATARS, order.avatars);
		btn_opt_right.setTag(R.id.Certificate, order.certificate);
		tv_consult_way.setText(AdvisoryApi.getOrderTtpe(order.type));
		// order.position chooses which side's text and buttons appear: 1 gets cancel, re-call and
		// the "被…" wording, any other value gets accept/reject and the "已…" wording.
		updateOrderStauts(img_state, tv_consult_state, btn_opt_left,
				btn_opt_right, order.position, order.member_type,
				order.order_status, order.is_evaluate);
		// Type 3 shows the price2 text. When price2 is "面议" (negotiable), the currency and price
		// labels are hidden. Any other type shows order.price times 60, for example price 2 shows
		// "120".
		if (order.type ==3) {
			if (order.price2.equals("面议")) {
				holder.tvMoney.setText(order.price2);
				holder.img_money.setVisibility(View.GONE);
				holder.tv_price.setVisibility(View.GONE);
			}else {
				holder.img_money.setVisibility(View.VISIBLE);
				holder.tv_price.setVisibility(View.VISIBLE);
				holder.tvMoney.setText(order.price2);
			}
		} else {
			holder.tvMoney.setText(new StringBuilder().append(order.price * 60).toString());
		}
		 

		return convertView;
	}

	/**
	 * Maps status 1 to 6 (initiated, accepted, rejected, completed, not completed, cancelled) to
	 * an icon, text, colour and button set. The default branch changes nothing, so a recycled row
	 * with any other status keeps what it showed before.
	 */
	private void updateOrderStauts(ImageView imgStatus, TextView tvStatus,
			TextView btnLeft, TextView btnRight, int poistion, int member_type,
			int order_status, int is_evaluate) {
		switch (order_status) {
		case 1:
			imgStatus.setImageResource(R.drawable.ic_order_status_call);
			tvStatus.setText("已发起");
			tvStatus.setTextColor(mcontext.getResources().getColor(R.color.cloudTree_color_orange_text));
			// Position 1 gets only a cancel button on the right. The other side gets accept on the
			// left and reject on the right.
			if (poistion == 1) {
				btnLeft.setVisibility(View.INVISIBLE);
				btnRight.setVisibility(View.VISIBLE);
				btnRight.setText("取消");
				btnRight.setOnClickListener(onClickCancel);
			} else {
				btnLeft.setText("接受");
				btnRight.setText("拒绝");
				btnLeft.setVisibility(View.VISIBLE);
				btnRight.setVisibility(View.VISIBLE);
				btnLeft.setOnClickListener(onClickAccept);
				btnRight.setOnClickListener(onClickReject);
			}
			break;
		case 2:
			imgStatus.setImageResource(R.drawable.ic_order_status_accept);
			tvStatus.setTextColor(mcontext.getResources().getColor(R.color.cloudTree_color_orange_text));
			if (poistion == 1) {
				tvStatus.setText("被接受");
				// Both member_type branches set the same cancel button.
				if (member_type == 1) {
					btnLeft.setVisibility(View.INVISIBLE);
					btnRight.setVisibility(View.VISIBLE);
					btnRight.setText("取消");
					btnRight.setOnClickListener(onClickCancel);
				} else {
					btnLeft.setVisibility(View.INVISIBLE);
					btnRight.setVisibility(View.VISIBLE);
					btnRight.setText("取消");
					btnRight.setOnClickListener(onClickCancel);
				}
			} else {
				tvStatus.setText("已接受");
				btnLeft.setVisibility(View.INVISIBLE);
				btnRight.setVisibility(View.INVISIBLE);
			}

			break;
		case 3:
			imgStatus.setImageResource(R.drawable.ic_order_status_reject);
			tvStatus.setTextColor(mcontext.getResources().getColor(R.color.cloudTree_color_red_text));
			if (poistion == 1) {
				tvStatus.setText("被拒绝");
				btnLeft.setVisibility(View.INVISIBLE);
				btnRight.setVisibility(View.VISIBLE);
				btnRight.setText("重新约");
				// AdvisoryApi.btnReCall sets up the re-call button using the tags placed on it in
				// getView.
				AdvisoryApi.btnReCall(mcontext, btnRight);
			} else {
				tvStatus.setText("已拒绝");
				btnLeft.setVisibility(View.INVISIBLE);
				btnRight.setVisibility(View.INVISIBLE);
			}
			break;
		case 4:
			imgStatus.setImageResource(R.drawable.ic_order_status_complete);
			tvStatus.setText("已完成");
			tvStatus.setTextColor(mcontext.getResources().getColor(R.color.cloudTree_color_green_text));
			if (poistion == 1) {
				// An evaluate button appears only when is_evaluate is 0. Otherwise it is hidden
				// but keeps its listener, and both position branches behave the same.
				if (is_evaluate == 0) {
					btnLeft.setVisibility(View.INVISIBLE);
					btnRight.setText("去评价");
					btnRight.setVisibility(View.VISIBLE);
					btnRight.setOnClickListener(onClickEvaluate);
				} else {
					btnLeft.setVisibility(View.INVISIBLE);
					btnRight.setText("去评价");
					btnRight.setVisibility(View.INVISIBLE);
					btnRight.setOnClickListener(onClickEvaluate);
				}
			} else {
				if (is_evaluate == 0) {
					btnLeft.setVisibility(View.INVISIBLE);
					btnRight.setText("去评价");
					btnRight.setVisibility(View.VISIBLE);
					btnRight.setOnClickListener(onClickEvaluate);
				} else {
					btnLeft.setVisibility(View.INVISIBLE);
					btnRight.setText("去评价");
					btnRight.setVisibility(View.INVISIBLE);
					btnRight.setOnClickListener(onClickEvaluate);
				}
			}
			break;
		case 5:
			imgStatus.setImageResource(R.drawable.ic_order_status_undo);
			tvStatus.setText("未完成");
			tvStatus.setTextColor(mcontext.getResources().getColor(R.color.cloudTree_color_orange_text));
			if (poistion == 1) {
				btnLeft.setVisibility(View.INVISIBLE);
				btnRight.setText("重新约");
				btnRight.setVisibility(View.VISIBLE);
				AdvisoryApi.btnReCall(mcontext, btnRight);
			} else {
				btnLeft.setVisibility(View.INVISIBLE);
				btnRight.setVisibility(View.INVISIBLE);
			}
			break;
		// Neither side shows any buttons once the order is cancelled; only the status wording
		// differs by position.
		case 6:
			imgStatus.setImageResource(R.drawable.ic_order_status_cancel);
			tvStatus.setTextColor(mcontext.getResources().getColor(R.color.cloudTree_color_orange_text));
			if (poistion == 1) {
				tvStatus.setText("已取消");
				btnLeft.setVisibility(View.INVISIBLE);
				btnRight.setVisibility(View.INVISIBLE);
			} else {
				tvStatus.setText("被取消");
				btnLeft.setVisibility(View.INVISIBLE);
				btnRight.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Views found once per inflated row, stored as the row's tag and reused when a row is
	 * recycled.
	 */
	private final class ViewHolder {
		private RoundedImageView userHeadPic;
		private TextView tvMoney;
		private TextView tvConsultState;
		private TextView tvConsultWay;
		private TextView tvAuthentication;
		private TextView tvTime;
		private TextView tvTitle;
		private ImageView imgState;
		private TextView btn_opt_left;
		private TextView btn_opt_right;
		private LinearLayout lt_consult_information;
		private TextView imgUserName;
		private TextView img_money;
		private TextView tv_price;
	}

}
