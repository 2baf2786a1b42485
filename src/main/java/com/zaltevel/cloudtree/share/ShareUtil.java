/*
 * Wraps the social sharing SDK around one static controller. The constructor registers QQ, Qzone,
 * WeChat session and WeChat Moments handlers on that controller. Each share method builds platform
 * content, places it on the controller and calls directShare with a common result listener.
 * Because the controller is static, all instances share its content, so setting the media right
 * before directShare is what decides what gets posted. auth checks Weibo authorization and either
 * posts fixed promotional content or starts the OAuth flow.
 */
package com.zaltevel.cloudtree.share;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltevel.cloudtree.utils.LogUtil;
import com.zaltevel.cloudtree.utils.Validate;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.utils.OauthHelper;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class ShareUtil
{
	private final static String TAG = "ShareUtil";
	private Activity mContext;
	/**
	 * The single controller is shared by every instance; content set on it stays there until the
	 * next set call from any ShareUtil.
	 */
	final static UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	public ShareUtil(Activity conText)
	{
		mContext = conText;

		// This runs on every construction, so the handlers are registered again with this Activity
		// each time a ShareUtil is created.
		regQQ();

		// 关闭友盟默认的Toast提示
		mController.getConfig().closeToast();
	}

	private void regQQ()
	{
		// 添加QQ支持
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(mContext, CONSTANT.QQ_APP_ID, CONSTANT.QQ_APP_KEY);
		qqSsoHandler.addToSocialSDK();

		// 添加QZone平台
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(mContext, CONSTANT.QQ_APP_ID, CONSTANT.QQ_APP_KEY);
		qZoneSsoHandler.addToSocialSDK();

		// 添加微信支持
		UMWXHandler wxHandler = new UMWXHandler(mContext, CONSTANT.WX_APP_ID, CONSTANT.WX_APP_SECERT);
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(mContext, CONSTANT.WX_APP_ID, CONSTANT.WX_APP_SECERT);
		// Uses the same id and secret as the session handler; setToCircle makes this second
		// handler serve WEIXIN_CIRCLE, so each of the two WeChat targets has its own handler.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

	}

	/**
	 * QQ空间
	 */
	public void shareToQZone(String title, String content, String url, UMImage pic)
	{
		QZoneShareContent qzone = new QZoneShareContent();
		// 设置分享内容
		qzone.setShareContent(content);
		// 设置点击消息的跳转URL
		qzone.setTargetUrl(url);
		// 设置分享内容的标题
		qzone.setTitle(title);
		// 设置分享图片
		qzone.setShareImage(pic);
		// The media must be set before directShare, because directShare sends whatever content the
		// shared controller holds at that moment.
		mController.setShareMedia(qzone);

		mController.directShare(mContext, SHARE_MEDIA.QZONE, snsPostListener);
	}

	/**
	 * QQ
	 */
	public void shareToQQ(String title, String content, String url, UMImage pic)
	{
		final QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setTitle(title);
		qqShareContent.setShareContent(content);
		qqShareContent.setShareImage(pic);
		// A null or empty URL leaves the target URL unset instead of storing a blank link.
		if (!TextUtils.isEmpty(url))
		{
			qqShareContent.setTargetUrl(url);
		}
		mController.setShareMedia(qqShareContent);

		mController.directShare(mContext, com.umeng.socialize.bean.SHARE_MEDIA.QQ, snsPostListener);
	}

	/**
	 * 新浪微博
	 */
	public void shareToSina(String text, String content, String url, UMImage pic)
	{
		// Weibo gets no platform content object. The image is set as media, and the text is the
		// first argument with the URL appended without a separator: "Look " plus "u1" becomes
		// "Look u1". The content argument is not sent.
		mController.setShareMedia(pic);
		mController.setShareContent(text + url);
		mController.directShare(mContext, SHARE_MEDIA.SINA, snsPostListener);
	}

	/**
	 * 新浪微博 授权
	 */
	public void auth(String text, String content, String url, UMImage pic)
	{
		// An already-authorized account immediately gets a fixed promotional text and a remote
		// image posted, through a listener that ignores the result.
		if (OauthHelper.isAuthenticated(mContext, com.umeng.socialize.bean.SHARE_MEDIA.SINA))
		{
			Validate.Toast(mContext, "isAuthenticated");
			mController.setShareContent("云树是使用移动互联网信息技术搭建的移动心理咨询平台。");
			mController.setShareMedia(new UMImage(mContext, "http://ww2.sinaimg.cn/large/0066A0KFgw1esisz7mp1rj303c03cdfn.jpg"));
			mController.directShare(mContext, com.umeng.socialize.bean.SHARE_MEDIA.SINA, new SocializeListeners.SnsPostListener()
			{
				@Override
				public void onStart()
				{
				}

				@Override
				public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity)
				{
				}
			});
		}
		else
		{
			Validate.Toast(mContext, "no Authenticated");
			// An unauthorized account only starts OAuth. The callbacks log the outcome and read
			// the uid but post nothing, so a later call is needed to share.
			mController.doOauthVerify(mContext, SHARE_MEDIA.SINA, new SocializeListeners.UMAuthListener()
			{

				@Override
				public void onStart(com.umeng.socialize.bean.SHARE_MEDIA platform)
				{
					LogUtil.LogE(TAG, "授权开始");
				}

				@Override
				public void onError(SocializeException e, com.umeng.socialize.bean.SHARE_MEDIA platform)
				{
					LogUtil.LogE(TAG, "授权错误");
				}

				@Override
				public void onComplete(Bundle value, com.umeng.socialize.bean.SHARE_MEDIA platform)
				{
					LogUtil.LogE(TAG, "授权完成");
					value.getString("uid"); // 获取uid
				}

				@Override
				public void onCancel(com.umeng.socialize.bean.SHARE_MEDIA platform)
				{
					LogUtil.LogE(TAG, "授权取消");
				}
			});
		}
	}

	/**
	 * 分享到微信
	 */
	public void shareToWxSession(String title, String content, String url, UMImage pic)
	{
		// 微信分享
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(content);
		weixinContent.setTitle(title);
		weixinContent.setTargetUrl(url);
		weixinContent.setShareImage(pic);
		mController.setShareMedia(weixinContent);

		mController.directShare(mContext, SHARE_MEDIA.WEIXIN, snsPostListener);
	}

	/**
	 * 分享到微信朋友圈
	 */
	public void shareToWxGroup(String title, String content, String url, UMImage pic)
	{
		// Moments uses CircleShareContent with the WEIXIN_CIRCLE target, which is served by the
		// handler registered with setToCircle(true).
		CircleShareContent weixinContent = new CircleShareContent();
		weixinContent.setShareContent(content);
		weixinContent.setTitle(title);
		weixinContent.setTargetUrl(url);
		weixinContent.setShareImage(pic);
		mController.setShareMedia(weixinContent);

		mController.directShare(mContext, SHARE_MEDIA.WEIXIN_CIRCLE, snsPostListener);
	}

	/**
	 * This one listener serves every share method except auth's direct post; it reports the result
	 * through logs and toasts on mContext.
	 */
	SocializeListeners.SnsPostListener	snsPostListener	= new SocializeListeners.SnsPostListener()
									{

										@Override
										public void onStart()
										{
											LogUtil.LogE(TAG, "开始分享.");
										}

										@Override
										public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity)
										{
											// Only code 200 counts as success; every other code
											// takes the failure branch.
											if (eCode == 200)
											{
												LogUtil.LogE(TAG, "分享成功.");
												Validate.Toast(mContext, "分享成功");
											}
											else
											{
												String eMsg = "";
												// Code -101 adds a "not authorized" note to the log,
												// while other codes log only their number. The user
												// sees the same failure toast in every case.
												if (eCode == -101)
												{
													eMsg = "没有授权";
												}
												LogUtil.LogE(TAG, "分享失败[" + eCode + "] " + eMsg);
												Validate.Toast(mContext, "分享失败");
											}
										}
									};

	private String buildTransaction(final String type)
	{
		// Returns the current millisecond time, prefixed with type when it is non-null: "img" at
		// 1000 ms gives "img1000", and null gives "1000".
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
}
