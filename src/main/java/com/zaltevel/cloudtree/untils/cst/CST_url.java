/*
 * Holds the app's server addresses as string constants. API endpoints are built by appending a
 * path to FIRST_ADDRESS, web pages and the payment callback by appending to ROOT_URL, and the
 * image and WeChat addresses are full literals. Every field is static final and built only from
 * literals and other constants, so each is a compile-time constant that the Java compiler copies
 * into every class that reads it; after changing a value, those classes must be recompiled too.
 * Paths ending in a segment such as p/, id/, ucode/, type/ or cate_id/, or in ?ucode=, are
 * prefixes the caller completes: HOLLOW_INDEX + 2 yields FIRST_ADDRESS followed by
 * hollow/index/p/2. GET_CHECK_MOOD and MOOD_GET_CHECK hold the same path, mood/get_check.
 */
package com.zaltevel.cloudtree.untils.cst;

/**
 * Declares only static constants, so code reads them through the class name and never needs an
 * instance, though the implicit public constructor still allows one.
 */
public class CST_url {
	
	/**
	 * Base for the pages outside the API path, such as the consultant share link, the event pages
	 * and psychtest, and for the Alipay notify address. It must keep its trailing slash, because
	 * every suffix joined to it starts without one; event/index.html therefore lands directly
	 * after the domain.
	 */
	public static final String ROOT_URL = "https://www.cloudtree.example/";
	
	/**
	 * Prefix of most endpoints below. It is written as a full literal rather than ROOT_URL +
	 * "api/", so editing the domain means changing both fields. Its trailing slash is required,
	 * since suffixes such as passport/login are appended with no separator of their own.
	 */
	public static final String FIRST_ADDRESS = "https://www.cloudtree.example/api/";
	
	/**
	 * Image host prefix. Unlike the two base fields it uses plain http. IMAGE_URL and
	 * WEIBO_IMAGE_URL below repeat this host as literals instead of concatenating it, so a host
	 * change has to be made in all three places.
	 */
	public static final String FIRST_IMAGEADDRESS =  "http://dev2.images.example/";
	//weixin
	public static final String  ACCESS_TOKEN  = "https://api.weixin.qq.com/sns/oauth2/access_token";
	/**
	 * Both WeChat OAuth endpoints are absolute and independent of the app's own domains. Neither
	 * carries a query string, so the parameters the WeChat API expects must be added by the code
	 * that builds the request.
	 */
	public static final String USERINFO = "https://api.weixin.qq.com/sns/userinfo";
	
	/*app version*/
	public static final String APP_KEY = "YOUR_APP_KEY";
	/**
	 * Kept as a literal including the leading V; nothing in this class derives it from build data,
	 * so it changes only when this line is edited.
	 */
	public static final String APP_VERSION = "V2.2.2";
	/*图片的路径*/
	public static final String IMAGE_URL = "http://dev2.images.example/img/logo64-64.png";
	/**
	 * A complete address of a share image, so no base is prefixed where it is used. It points at
	 * the same host as FIRST_IMAGEADDRESS but does not take its value from that field.
	 */
	public static final String WEIBO_IMAGE_URL = "http://dev2.images.example/img/weibo-share.jpg";
	/*登录*/
	public static final String USER_LOGIN = FIRST_ADDRESS + "passport/login";
	/*三方登录（微信登录）*/
	public static final String WX_LOGIN = FIRST_ADDRESS + "passport/wx_login";
	/*同步ID*/
	public static final String SYNC_ID = FIRST_ADDRESS + "passport/sync_id";
	/*注册*/
	public static final String USER_REGISTER = FIRST_ADDRESS + "passport/register";
	/*获取验证码*/
	public static final String GET_CODE = FIRST_ADDRESS + "passport/get_code";
	
	/*绑定手机号*/
	public static final String BIND_MOBILE = FIRST_ADDRESS + "passport/bind_mobile";
	/*检测重复手机号*/
	public static final String CHECK_MOBILE = FIRST_ADDRESS + "passport/check_mobile";
	/*检测旧密码*/
	public static final String CHECK_PWD = FIRST_ADDRESS + "passport/check_pwd";
	/*设置新密码*/
	public static final String SET_PWD = FIRST_ADDRESS + "passport/set_pwd";
	/*修改密码*/
	public static final String MODIFY_PWD = FIRST_ADDRESS + "passport/modify_pwd";
	/*修改手机号和密码*/
	public static final String MODIFY_V2 = FIRST_ADDRESS + "passport/modify_v2";
	/* 获取省份 */
	public static final String GET_AREA = FIRST_ADDRESS + "passport/get_area";
	/* 获取用户信息 */
	public static final String GET_INFO = FIRST_ADDRESS + "passport/get_info";
	/* 获取我的问题列表*/
	public static final String HELP_LIST = FIRST_ADDRESS + "passport/help_list";
	/* 我的问题收藏列表索引*/
	public static final String COLLECTION_HELP = FIRST_ADDRESS + "passport/collect_hollow/p/";
	/* 我的日记收藏列表索引*/
	public static final String COLLECTION_NOTE = FIRST_ADDRESS + "passport/collect_diary/p/";
	/* 设置手机号*/
	public static final String SET_MOBILE = FIRST_ADDRESS + "passport/set_mobile";
	/* 退出登录 */
	public static final String PASSPORT_LOGOUT = FIRST_ADDRESS + "passport/logout";
	/* 注册条款 */
	public static final String PASSPORT_AGREEMENT = FIRST_ADDRESS + "passport/agreement";
	/* 添加收藏 */
	public static final String COLLECT_ADD = FIRST_ADDRESS + "passport/add_collect";
	/* 删除收藏 */
	public static final String COLLECT_DELETE = FIRST_ADDRESS + "passport/cancel_collect";

	/* 分钟账单 */
	public static final String MY_BILL = FIRST_ADDRESS + "passport/my_bill/p/";
	/* 分钟账单详情 */
	public static final String BILL_DETAILS = FIRST_ADDRESS + "passport/bill_details";
	/* 我的订单 */
	public static final String MY_ORDER = FIRST_ADDRESS + "passport/my_order/type/";
	/* 咨询明细 */
	public static final String DETAIL = FIRST_ADDRESS + "order/detail";
	/* 查询信息*/
	public static final String GET_CALL_INFO = FIRST_ADDRESS + "order/get_call_info";

	/* 心树，动态列表，默认是热门列表 */
	public static final String COMMUNITY_INDEX = FIRST_ADDRESS + "community/index_v2/";
	/* 心树，热门列表 */
	public static final String COMMUNITY_HOT = FIRST_ADDRESS + "community/hot_v2/cate_id/";
	/* 心树，关注列表 */
	public static final String COMMUNITY_FOLLOW = FIRST_ADDRESS + "community/follow_v2";
	/* 心树，获取评论列表 */
	public static final String COMMUNITY_COMMENT = FIRST_ADDRESS + "community/comment";
	/* 心树，话题内容 */
	public static final String COMMUNITY_TOPIC = FIRST_ADDRESS + "community/topic";
	/* 心树，话题内容 */
	public static final String COMMUNITY_TOPIC_CONTENT = FIRST_ADDRESS + "community/topic_content_v2"; 
	/* 心树，添加评论 */
	public static final String COMMUNITY_ADD_DISCUSS = FIRST_ADDRESS + "community/add_discuss";
	/* 心树，获取话题列表 */
	public static final String COMMUNITY_GET_TOPIC = FIRST_ADDRESS + "community/get_topic";
	/* 心树，获取动态内容 */
	public static final String COMMUNITY_DETAIL = FIRST_ADDRESS + "community/detail";
	/**
	 * A complete path with no open trailing segment, unlike COMMUNITY_HOT, which ends in cate_id/
	 * and needs an id appended. Any arguments for this endpoint therefore have to travel outside
	 * the path.
	 */
	public static final String COMMUNITY_MOOD = FIRST_ADDRESS + "community/mood";
	/* 征询疑难，顾问的详细信息 */
	public static final String GET_INFO_CONSULTANT = FIRST_ADDRESS 	+ "consultant/get_info/ucode/";
	/*顾问详情页*/
	public static final String CONSULTANT_INDEX = FIRST_ADDRESS +"consultant/index";
	/* 顾问广场 */
	public static final String CONSULT_INDEX = FIRST_ADDRESS + "consult/index";
	/* 顾问广场更多 */
	public static final String CONSULT_PLIST = FIRST_ADDRESS + "consult/plist/";
	/*顾问分享链接*/
	public static final String CONSULTANT_SHARE = ROOT_URL +  "wap/index/consultant.html?ucode=";
	/*顾问评价列表*/
	public static final String EVALUATE_LIST = FIRST_ADDRESS + "consultant/evaluate_list/";
	/*顾问打赏*/
	public static final String CONSULTANT_REWARD = FIRST_ADDRESS + "consultant/reward/p/";
	/* 顾问分享页面 */
	public static final String CONSULTANT_HOME = FIRST_ADDRESS + "consultant/home/ucode/";
	/* 顾问广场搜索 */
	public static final String CONSULT_SEARCH = FIRST_ADDRESS + "consult/search/";
	/* 顾问广场我的收藏列表 */
	public static final String CONSULT_FAMOUS = FIRST_ADDRESS + "consult/famous";
	/* 抽出交易号 */
	public static final String GET_TRADE_NO = FIRST_ADDRESS + "pay/create_pay_id";
	/* 向服务器提交交易号 */
	public static final String SEND_TRADE_NO = FIRST_ADDRESS + "pay/end_notice";
	/* 支付宝支付结果回调 */
	public static final String ALIPAY_URL_CALLBACK = ROOT_URL + "pay/alipay/receive_notify";
	/*向服务器提交回复的内容*/
	public static final String REPLY_HOLLOW = FIRST_ADDRESS + "consultant/reply_hollow/ucode/";
	/*向服务器提交征询师回复的内容*/
	public static final String REPLY_PROBLEM = FIRST_ADDRESS + "consult/reply_problem/ucode/";
	/*日记首页*/
	public static final String DIARY_INDEX = FIRST_ADDRESS + "diary/index";
	/*日记评论*/
	public static final String DIARY_COMMENT = FIRST_ADDRESS + "diary/comment";
	
	/**
	 * Sits beside DIARY_COMMENT as a separate route, comment_v2, and both constants remain
	 * defined. Which server route a request hits depends entirely on which field the caller picks,
	 * so swapping one for the other changes the endpoint, not just a name.
	 */
	public static final String DIARY_COMMENT_V2 = FIRST_ADDRESS + "diary/comment_v2";
	/*日记详情*/
	public static final String DIARY_CONTENT = FIRST_ADDRESS + "diary/content_v2/id/";
	/*酒馆评论*/
	public static final String HOLLOW_COMMENT = FIRST_ADDRESS + "hollow/comment";
	
	/**
	 * Pairs with HOLLOW_COMMENT the same way the diary comment fields pair: the two differ only by
	 * the _v2 suffix and reach different routes.
	 */
	public static final String HOLLOW_COMMENT_V2 = FIRST_ADDRESS + "hollow/comment_v2";
	/*酒馆内容详情*/
	public static final String HOLLOW_CONTENT_V2 = FIRST_ADDRESS + "hollow/content_v2/id/";
	/*酒馆首页*/
	public static final String HOLLOW_INDEX = FIRST_ADDRESS + "hollow/index/p/";
	/*找咨询师*/
	public static final String IMMEDIATE_STEP2 = FIRST_ADDRESS + "order/m2c_immediate_step2";
	/*切换状态*/
	public static final String HOLLOW_CHANGE_STATUS = FIRST_ADDRESS + "fast_hollow/change_status";
	/*打赏*/
	public static final String MAIN_REWARD = FIRST_ADDRESS + "main/reward";
	/*我的首页*/
	public static final String MY_INDEX = FIRST_ADDRESS + "my/index";
	/*顾问日程*/
	public static final String SCHEDULE = FIRST_ADDRESS + "consultant/schedule";
	/*立刻购买*/
	public static final String IMMEDIATE_BUY = FIRST_ADDRESS + "order/immediate_buy";
	/*预约购买*/
	public static final String RESERVE_BUY  = FIRST_ADDRESS + "order/reserve_buy";
	/*预约step2*/
	public static final String RESERVE_STEP2 = FIRST_ADDRESS + "order/m2c_reserve_step2";
	/*评价顾问*/
	public static final String CONSULTANT_EVALUATE = FIRST_ADDRESS + "consultant/evaluate";
	/*面对面购买*/
	public static final String MEET_BUY = FIRST_ADDRESS + "order/meet_buy";
	/*面对面step2*/
	public static final String MEET_STEP2  = FIRST_ADDRESS + "order/m2c_meet_step2";
	/*我发布的问题*/
	public static final String MY_HOLLOW = FIRST_ADDRESS + "my/discuss/p/";
	/*我的粉丝列表*/
	public static final String MY_FANS_LIST = FIRST_ADDRESS + "my/fans/p/";
	/*我的关注列表*/
	public static final String MY_FOLLOW_LIST = FIRST_ADDRESS + "my/follow/p/";
	/*我的文章收藏*/
	public static final String MY_COLLECTION_ARTICLE = FIRST_ADDRESS + "my/collect_article";
	/*删除我发布的内容*/
	public static final String COMMUNITY_TOPIC_DELETE = FIRST_ADDRESS + "my/delete_discuss";
	/*我的心路主题收藏*/
	public static final String MY_COLLECTION_SOCIAL = FIRST_ADDRESS + "my/collect_topic";
	/*我的消息*/
	public static final String MY_MSG = FIRST_ADDRESS + "passport/msg/p/";
	/*文章列表索引页*/
	public static final String ARTICLE_INDEX = FIRST_ADDRESS + "article/index";
	/*顾问文章 */
	public static final String ARTICLE_CONSULTANT = FIRST_ADDRESS + "article/consultant";
	/*热点文章 */
	public static final String ARTICLE_HOT = FIRST_ADDRESS + "article/hot";
	/*大问题*/
	public static final String HOLLOW_PUBLIC = FIRST_ADDRESS + "hollow/post";
	/*文章详情*/
	public static final String ARTICLE_CONTENT = FIRST_ADDRESS + "article/content/id/";
	/*文章评论列表 */
	public static final String ARTICLE_COMMENT = FIRST_ADDRESS + "article/comment";
	/*我的积分*/
	public static final String MY_CREDIT = FIRST_ADDRESS + "my/score";
	/*软件版本*/
	public static final String RELEASE = FIRST_ADDRESS + "about/release/v/";
	/*软件注册*/
	public static final String SOFT_REGISTERE = FIRST_ADDRESS + "about/register";
	/*关于我们*/
	public static final String ABOUT_SHARE = FIRST_ADDRESS + "about/share";
	/*意见反馈*/
	public static final String SHITS = FIRST_ADDRESS + "about/feedback";
	/*发现动态首页*/
	public static final String DISCOVERY_INDEX = FIRST_ADDRESS + "discovery/index";
	/*活动页*/
	public static final String EVENT_WEB = ROOT_URL + "event/index.html";
	/*我的参与页*/
	public static final String MY_EVENT_WEB = ROOT_URL + "event/my_event.html";
	/*添加关注*/
	public static final String MAIN_FOLLOW = FIRST_ADDRESS + "main/follow";
	/*取消关注*/
	public static final String MAIN_CANCEL_FOLLOW = FIRST_ADDRESS + "main/cancel_follow";
	/*积分兑换优惠券*/
	public static final String EXCHANGE_COUPON = FIRST_ADDRESS + "main/exchange";
	/*我的优惠券*/
	public static final String MY_COUPON = FIRST_ADDRESS + "my/coupon";
	/*即时咨询详情页*/
	public static final String FAST_HOLLOW_DIALOG_DETAIL = FIRST_ADDRESS + "fast_hollow/dialog_detail";
	/*公告信息*/
	public static final String MAIN_ADV = FIRST_ADDRESS + "main/adv";
	/*获取签到的日期 */
	public static final String GET_CHECK_MOOD = FIRST_ADDRESS +"mood/get_check";
	/* 获取历史签到日期*/
	public static final String MOOD_GET_CHECK = FIRST_ADDRESS + "mood/get_check";
	/*签到*/
	public static final String CHECK_IN = FIRST_ADDRESS + "mood/post_check";
	/*咨询服务协议*/
	public static final String AGREEMENT  = FIRST_ADDRESS + "about/agreement";
	/**
	 * Joined to ROOT_URL rather than FIRST_ADDRESS, so it addresses a page at the site root,
	 * outside the api path. It has no trailing slash or file extension, so anything appended would
	 * extend the psychtest segment itself rather than add a new path segment.
	 */
	public static final String PSYCHICS  = ROOT_URL + "psychtest";
	/*签到列表获*/
	public static final String GET_MOODS =  FIRST_ADDRESS + "mood/get_moods";
	/*获取预下单参数*/
	public static final String GET_PRE_PAY_ID = FIRST_ADDRESS + "pay/unifiedorder";
	/*订单处理*/
	public static final String ORDER_HANDLER = FIRST_ADDRESS  +  "order/change";
	/*即时留言*/
	public static final String PUBLISH_FASTHELP = FIRST_ADDRESS + "fast_hollow/post";
	/*首页留言索引*/
	public static final String FAST_HOLLOW_INDEX = FIRST_ADDRESS + "fast_hollow/index/p/";
	/*获取yxid*/
	public static final String MAIN_GET_YXID = FIRST_ADDRESS + "main/get_yxid";
	/*首页*/
	public static final String MAIN_INDEX = FIRST_ADDRESS + "main/index";
	/*首页顶踩*/
	public static final String MAIN_ZAN = FIRST_ADDRESS + "main/zan";
	/*首页举报*/
	public static final String MAIN_REPORT = FIRST_ADDRESS + "main/report";
	/*首页换一换*/
	public static final String MAIN_CHANGE = FIRST_ADDRESS + "main/change";
	/* 会员留言列表 */
	public static final String MEMBER_HOLLOW = FIRST_ADDRESS + "member/index/p/";
	/*分享文章*/
	public static final String SHARE_ARTICLE = FIRST_ADDRESS + "index/share_article/id/";
	/*分享日记*/
	public static final String NOTE_SHARE = FIRST_ADDRESS + "index/diary_content/id/";
	/*分享求助*/
	public static final String SEEKHELP_SHARE = FIRST_ADDRESS + "index/hollow_content/id/";
	/*心路留言（酒馆）删除*/
	public static final String DELETE_HOLLOW = FIRST_ADDRESS + "hollow/delete_hollow";
	/*获取用户余额*/
	public static final String MEMBER_GET_MONEY = FIRST_ADDRESS + "member/get_money";
	/*初始化接口*/
	public static final String INDEX = FIRST_ADDRESS + "index/index";
	/*软件注册v2*/
	public static final String SOFT_REGISTERE_V2 = FIRST_ADDRESS + "about/register_v2";
}
