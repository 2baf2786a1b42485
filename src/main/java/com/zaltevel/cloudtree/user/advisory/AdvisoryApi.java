/*
 * Static helpers for consultation orders: they turn order codes and prices into display text, send
 * order status changes, and attach click handlers to list rows. Cancel, accept and reject each
 * pass one status code (6, 2 or 3) to a single request method. That method sends the code with the
 * stored session id and picks its loading hint from getOrderHint using the same code. The click
 * handlers read every value from tags set on the clicked view, so those tags must already be set
 * with the types they cast to.
 */
package com.zaltevel.cloudtree.user.advisory;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zaltevel.cloudtree.R;
import com.zaltevel.cloudtree.bean.BaseBean;
import com.zaltevel.cloudtree.counselor.ListDetailsActivity;
import com.zaltevel.cloudtree.untils.cst.CST;
import com.zaltevel.cloudtree.user.UserApi;
import com.zaltevel.cloudtree.utils.JSONUtil;
import com.zaltevel.cloudtree.utils.SharePreferencesUser;
import com.zaltevel.cloudtree.utils.WebServiceUtil;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class AdvisoryApi {
	/**
	 * isOk is true only when the parsed reply has status 0, and msg carries the server's message
	 * either way.
	 */
	public interface AdvisoryCallBack {
		public void callback(boolean isOk, String msg);
	}

	/**
	 * 订单类型
	 * 
	 * @param ordertype
	 * @return
	 */
	public static String getOrderTtpe(int ordertype) {
		// Only codes 0, 1 and 3 are mapped, so 2 and any other value give an empty string.
		String type = "";
		switch (ordertype) {
		case 0:
			type = "立即电话咨询";
			break;
		case 1:
			type = "预约电话咨询";
			break;
		case 3:
			type = "双方见面咨询";
			break;
		}
		return type;
	}

	/**
	 * 内容描述
	 * 
	 * @param poistion
	 * @param status
	 * @return
	 */
	public static String getOrderDescription(int poistion, int status) {
		// poistion 1 picks the wording for an order the user started, and any other value picks
		// the counselor-initiated wording; a status outside 0, 1 and 3 gives an empty string.
		String description = "";
		switch (status) {
		case 0:
			if (poistion == 1) {
				description = "您发起的立即电话咨询";
			} else {
				description = "咨询师向您发起的立即咨询";
			}
			break;
		case 1:
			if (poistion == 1) {
				description = "您发起的预约电话咨询";
			} else {
				description = "咨询师向您发起的预约电话咨询";
			}
			break;
		case 3:
			if (poistion == 1) {
				description = "您发起的预约见面咨询";
			} else {
				description = "咨询师向您发起的双方见面咨询";
			}
			break;
		}
		return description;
	}

	/**
	 * 金额
	 * 
	 * @param price
	 * @return
	 */
	public static String getPrice(float price) {
		// The pattern always shows at least two decimals and at most three, so a price of 1.5
		// becomes 90 after scaling and prints as "90.00元 / 小时".
		DecimalFormat df = new DecimalFormat("####0.00#");
		String strPrice = "";
		float f = price * 60.0F;// 换算为每小时价格
		strPrice += String.valueOf(df.format(f));
		strPrice += "元 / 小时";
		return strPrice;
	}

	/**
	 * 预付金额
	 * 
	 * @param money
	 * @return
	 */
	public static String getReserveMoney(float money) {
		// Same pattern with no scaling: 30 prints as "30.00元" and 12.345 as "12.345元".
		DecimalFormat df = new DecimalFormat("####0.00#");
		String strPrice = "";
		strPrice += String.valueOf(df.format(money));
		strPrice += "元";
		return strPrice;
	}

	/**
	 * 取消订单
	 */
	public static void cancel(Context context, int tradeNo, AdvisoryCallBack callBack) {
		// The status codes sent here and in accept and reject (6, 2, 3) must match the cases in
		// getOrderHint, or the loading hint is empty.
		resq(context, tradeNo, 6, callBack);
	}

	/**
	 * 接受
	 */
	public static void accept(Context context, int tradeNo, AdvisoryCallBack callBack) {
		resq(context, tradeNo, 2, callBack);
	}

	/**
	 * 拒绝
	 */
	public static void reject(Context context, int tradeNo, AdvisoryCallBack callBack) {
		resq(context, tradeNo, 3, callBack);
	}

	/**
	 * 网络请求
	 */
	private static void resq(final Context context, int tradeNo, int order, final AdvisoryCallBack callBack) {
		CST.CONSULTNUM--;// 点击此按钮之前咨询数量先自减一
		Map<String, String> map = new HashMap<String, String>();
		map.put(CST.JSON_SESSIONID, new SharePreferencesUser(context).GetSessionId());
		map.put(CST.JSON_ID, "" + tradeNo);
		map.put(CST.JSON_ORDER_STATUS, "" + order);
		WebServiceUtil wbs = new WebServiceUtil();
		// The hint is set before the request so the loading indicator names the action in
		// progress.
		wbs.loadingHint = getOrderHint(order);
		wbs.getJsonFormNet(context, map, "https://www.consult.example/api/order/change", true,
				new WebServiceUtil.HttpCallBack() {
			@Override
			public void callback(String json) {
				JSONUtil<BaseBean> jsonTool = new JSONUtil<BaseBean>();
				BaseBean bean = jsonTool.JsonStrToObject(json, BaseBean.class);
				// If the reply does not parse, the caller's callback is never invoked.
				if (bean != null) {
					if (bean.status == 0) {
						callBack.callback(true, bean.msg);
					} else {
						callBack.callback(false, bean.msg);
					}
				}
			}
		});
	}

	/**
	 * 处理直接点击查看咨询师详情，跳转到列表详情页
	 * 
	 * @param ConsultCommentView
	 */
	public static void btnOrderInfo(final Context context, View ConsultCommentView) {
		// Values are read at click time from the view's tags, so one listener serves whichever row
		// it is bound to. The Integer casts fail if a tag is missing or has another type.
		ConsultCommentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int listId = (Integer) v.getTag(R.id.Listid);// List_ID
				int cert_status = (Integer) v.getTag(R.id.CERT_STATUS);// 是否认证
				int cur_status = (Integer) v.getTag(R.id.CUR_STATUS);// 是否在咨询
				String cou_id = v.getTag(R.id.tag_member_id).toString();// 咨询师ID
				String certificate = (String) v.getTag(R.id.Certificate);// 咨询师职称
				String avatars = (String) v.getTag(R.id.AVATARS);// 咨询师头像
				Intent detailIntent = new Intent(context, ListDetailsActivity.class);
				detailIntent.putExtra(CST.LISTID, listId);
				detailIntent.putExtra(CST.CERT_STATUS, cert_status);
				detailIntent.putExtra(CST.COUNSELOR_ID, cou_id);
				detailIntent.putExtra(CST.CUR_STATUS, cur_status);
				detailIntent.putExtra(CST.CONSULTAVATARS, avatars);
				detailIntent.putExtra(CST.CERTIFICATE, certificate);
				context.startActivity(detailIntent);
			}
		});
	}

	/**
	 * 处理点击重新发起咨询
	 * 
	 * @param reCall
	 */
	public static void btnReCall(final Context context, View reCall) {
		// The PRICE tag must hold a boxed Float and the status tags Integers, because they are
		// unboxed straight into primitives.
		reCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String uCode = (String) v.getTag(R.id.tag_member_id);
				float price = (Float) v.getTag(R.id.PRICE);
				String price2 = (String) v.getTag(R.id.PRICE2);// 双方见面咨询价格
				int cert_status = (Integer) v.getTag(R.id.CERT_STATUS);// 是否认证
				int cur_status = (Integer) v.getTag(R.id.CUR_STATUS);// 是否在咨询
				String avatars = (String) v.getTag(R.id.AVATARS);// 咨询师头像
				String Cerificate = (String) v.getTag(R.id.Certificate);// 咨询师职称
				String NickName = (String) v.getTag(R.id.NickName);// 咨询师名字
				UserApi.ConsultWaySelect(context, cur_status, uCode, price, price2,cert_status, avatars, Cerificate, NickName);
			}

		});
	}

	/**
	 * Codes outside 6, 2 and 3 give an empty hint.
	 */
	private static String getOrderHint(int order) {
		String hint = "";
		switch (order) {
		case 6:
			hint = "正在取消订单";
			break;
		case 2:
			hint = "正在接受订单";
			break;
		case 3:
			hint = "正在拒绝订单";
			break;
		}
		return hint;
	}

}
