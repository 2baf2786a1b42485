/*
 * Holds app-wide values as public static fields of one class with no methods: string keys, small
 * integer codes, a few runtime flags and counters, and storage paths. Nearly every field is
 * non-final, so any code can reassign it, and the new value is then what every later reader in the
 * process sees. The two path fields that carry numbers are built once, when the class is first
 * loaded. Several differently named fields hold the same string, so choosing a field does not
 * guarantee a distinct key.
 */
package com.zaltevel.cloudtree.untils.cst;

import android.os.Environment;

/**
 * Nothing is instantiated or computed here apart from the path fields; callers read and write the
 * fields directly as CST.NAME.
 */
public class CST {
	/**
	 * These booleans are plain mutable statics with starting values, and nothing in this class
	 * changes them afterwards.
	 */
	public static boolean DEBUG_MODEL = true;
	public static boolean IS_DOWMLOAD = false;
	public static String IS_FIRST_TIME = "IS_FIRST_TIME";
	public static int DELATY = 200;
	/**
	 * Both counters start at zero and are only ever changed from outside this class.
	 */
	public static int MESSAGE_NUM = 0;
	public static int CONSULTNUM = 0;
	public static boolean ISPLAY = true;
	public static String ADV = "adv";
	public static String SPLASH_ADV = "Splash_adv";
	public static String TWO_PAGE_ADV = "Two_page_adv";
	public static String ADV_URL = "adv_url";
	public static String SPLASH_ADV_URL = "Splash_adv_url";
	public static String TWO_PAGE_ADV_URL = "Two_page_adv_url";
	/**
	 * The codes 1 to 7 are distinct from one another. The final ones are compile-time constants,
	 * inlined into the code that uses them and usable as switch case labels. The non-final ones,
	 * such as PublishSuccess, are read at run time and cannot serve as case labels.
	 */
	public static final int PUBLISHDYNAMIC = 1;
	public static final int MENTALITY_NOTE = 2;
	public static int PublishSuccess = 3;
	public static int MENTAILTY_MOD = 4;
	public static final int PHOTO_VIEW = 5;
	public static final int PHOTO_VIEW_BACK = 6;
	public static int ExchangeCoupon = 7;
	
	
	/**
	 * With no initializer these two start as null, so a reader that runs before something assigns
	 * them gets null.
	 */
	public static String AGREEMENT;
	public static String AGREEMENT_VALUE;
	/**
	 * Starts at 10, and because the field is not final, code elsewhere may change it.
	 */
	public static int PAGE_COUNT = 10;
	public static String VERIFYCODE = "1060000000";
	public static int HELP_PAY_ID = 29;
	/**
	 * These type codes reuse the numbers 1 to 3, which are also used by the codes above, so a
	 * value alone does not tell the two groups apart.
	 */
	public static int DYNAMIC_TYPE_ANSWER = 1;
	public static int DYNAMIC_TYPE_NORMAL = 2;
	public static int DYNAMIC_TYPE_TOPIC_CONTENT = 3;
	
	// App颜色修改相关参数
	public static String CHANGE_COLOR = "change_color";
	public static String COLOR_VALUE = "color_value";
	public static String COLOR_SLIDE_VALUE = "color_slide_value";
	public static String COLOR = "color";
	
	// 有关用户的数据定义
	public static String SESSION_ID = "SessionId";
	/**
	 * Values here are case-sensitive strings: "userInfo" and "nickName" differ from lower-case
	 * variants used elsewhere, such as "nickname" for JSON_NICKNAME.
	 */
	public static String USERS_INFO = "userInfo";
	public static String USERACCOUNT = "Account";
	public static String USERPASSWORD = "Password";
	public static String USERPICURL = "PicUrl";
	public static String USERNICKNAME = "nickName";
	public static String USER_PHONE_NUMBER = "phonenumber";
	/**
	 * The same "consultant_id" string is also held by JSON_CONSULTANT_ID, so the two fields name
	 * one key.
	 */
	public static String COUNSELOR_ID = "consultant_id";
	public static String COUNSEL_TRADE_NO = "consultant_trade_no";
	/**
	 * UCODE and JSON_UCODE both hold "ucode".
	 */
	public static String UCODE = "ucode";
	public static String YX_UCODE = "yx_ucode";
	/**
	 * LISTID, JSON_ID and CONSULTANT_ID all hold "id". Values stored under any of them in one map
	 * or bundle overwrite each other.
	 */
	public static String LISTID = "id";

	/**
	 * These two keys equal their own field names.
	 */
	public static String CERT_STATUS = "CERT_STATUS";
	public static String CUR_STATUS = "CUR_STATUS";
	
	public static String APP_ID = "app_id";
	public static String APP_KEY = "app_key";
	public static String TIME_STAMP = "time_stamp";
	public static String SIGN = "sign";
	public static String IS_BACK = "is_back";
	public static String IS_MAIN_BACK = "main_back";
	public static String JSON_MOBILE = "mobile";
	public static String JSON_NEWMOBILE = "newmobile";

	public static String BROADCAST_TOP = "Broadcasttop";
	public static String BROADCAST_DISMISS = "dismissView";
	public static String BROADCAST_APPEAR = "apearView";
	// 用来传输数值
	public static String CODE_VALUE = "codevalue";
	// 用来传输电话号码
	public static String PHONE_VALUE = "phone_number";
	public static String PRICE = "price";
	public static String BALANCE = "balance";
	public static String DESCRIBLE = "Describle";
	public static String RESERVATION_TIME = "time";
	public static String ADDRESS = "address";
	public static String RESERVE_MONEY = "reserve_money";
	public static String TIP_CONTENT = "tipContent";
	public static String WEB_TITLE = "WebTitle";
	public static String FindPageCache = "findpageCache";
	public static String JSON_PARENT_ID = "parent_id";
	public static String JSON_REPLY_UCODE = "reply_ucode";
	public static String JSON_TITLE = "title";
	public static String JSON_OPEN_TYPE = "open_type";
	public static String JSON_CAT_ID = "cat_id";
	public static String JSON_CODE = "code";
	public static String JSON_PASSWORD = "pwd";
	public static String JSON_OLDPWD = "oldpwd";
	public static String JSON_NEWPWD = "newpwd";
	public static String JSON_NAME = "name";
	/**
	 * JSON_SESSIONID holds "sid", which is a different string from SESSION_ID's "SessionId", so
	 * the two are separate keys.
	 */
	public static String JSON_SESSIONID = "sid";
	public static String JSON_TYPE = "type";
	public static String JSON_ACCOUNT_TYPE = "account_type";
	public static String JSON_ORDER_ID = "order_id";
	public static String JSON_SCORE = "score";
	public static String JSON_CONTENT = "content";
	public static String JSON_MONEY = "money";
	public static String JSON_RESERVE_TIME = "reserve_time";
	public static String JSON_BRIEF = "brief";
	public static String JSON_ID = "id";
	public static String JSON_ORDER_STATUS = "order_status";
	public static String JSON_NICKNAME = "nickname";
	public static String JSON_SEX = "sex";
	public static String JSON_SIGN = "signature";
	/**
	 * JSON_PHONENUMBER holds the same "mobile" as JSON_MOBILE, while USER_PHONE_NUMBER and
	 * PHONE_VALUE each hold a different string.
	 */
	public static String JSON_PHONENUMBER = "mobile";
	public static String JSON_PERIOD = "period";
	public static String JSON_HOLLOW_ID = "hollow_id";
	public static String JSON_SN = "sn";
	public static String JSON_BIRTHDAY = "birthday";
	public static String JSON_BIRTHDAY_PROVINCE = "birthday_province";
	public static String JSON_BIRTHDAY_CITY = "birthday_city";
	public static String JSON_BIRTHDAY_DISTRICT = "birthday_district";
	public static String JSON_OPENID = "openid";
	public static String JSON_UNIONID = "unionid";
	public static String JSON_HEADIMGURL = "headimgurl";
	public static String JSON_CATE_ID = "cate_id";
	public static String JSON_KEYWORD = "keyword";
	public static String JSON_FOLLOW_ID = "follow_id";
	public static String JSON_ZAN_ID = "zan_id";
	public static String JSON_DISCUSS_ID = "discuss_id";
	public static String JOSN_TOPIC_ID = "topic_id";
	public static String JSON_REPORT_ID = "report_id";
	/**
	 * Holds the same string as UCODE above.
	 */
	public static String JSON_UCODE = "ucode";
	public static String JSON_CONSULTANT_ID = "consultant_id";
	public static String JSON_ARTICLE_ID = "article_id";
	public static String JSON_CHECK_TIME = "check_time";
	public static String JSON_TIME_LONG = "time_long";
	public static String JSON_AGE = "age";
	public static String JSON_PROFESSION = "profession";
	public static String JSON_MARY = "mary";
	public static String JSON_ISACCIDENT = "is_accident";
	public static String JSON_ISACCECT = "is_accect";
	public static String JSON_ACCECT_BRIEF = "accect_brief";
	public static String JSON_REWARD_TYPE = "reward_type";
	public static String JSON_REWARD_ID = "reward_id";
	public static String JSON_CHANNELS = "channels";
	public static String JSON_BUY_LENGTH = "buy_length";
	public static String JSON_CHARGE = "charge";
	
	public static String JSON_COUPON_ID = "coupon_id";
	public static String PAY_MONEY = "pay_money";
	public static String PAY_MONEY_TYPE = "pay_type";

	public static String WISHED_CONTENT = "wished_content";
	public static String REWARD_MONEY = "reward_money";

	/**
	 * "Article_id" differs from JSON_ARTICLE_ID's "article_id" only in case. String comparison is
	 * case-sensitive, so they are separate keys.
	 */
	public static String ARTICLE_ID = "Article_id";
	/**
	 * 咨询师相关
	 */
	public static String CONSULTSTATE = "consultState";
	/**
	 * CONSULTANTID holds "ConsultantId", unlike CONSULTANT_ID, which holds "id"; the underscore in
	 * the field name changes the key.
	 */
	public static String CONSULTANTID = "ConsultantId";
	public static String CONSULTPRICE = "consultPrice";
	public static String CONSULTPRICE2 = "consultPrice2";
	public static String CONSULTAVATARS = "consultAvatars";
	public static String CERTIFICATE = "Certificate";

	public static String JSON_CONSULT_FAMOUS = "Consult_famous";
	/**
	 * 加载缓存数据 start
	 */
	public static String CACHEDATA = "Cache";
	// 首页缓存
	public static String CACHE_INDEX = "CacheIndex";
	// 心灵过滤器缓存数据
	public static String CACHE_TREEHOLE = "CacheTreeHole";
	// 我的求助缓存数据
	public static String CACHE_MYSEEKHELP = "CacheMySeekHelp";
	// 寻找咨询师缓存数据
	public static String CACHE_CONSULTANT = "CacheConsultant";
	// 我的咨询师
	public static String CACHE_COUNSELOR = "CacheCounselor";

	// 心情笔记主界面缓存数据
	public static String CACHE_MENTALITYNOTE = "CacheMentalityNote";

	// 心情笔记收藏
	public static String CACHE_NOTECOLLECT = "CacheNoteCollect";

	// 求助收藏
	public static String CACHE_HELPCOLLECT = "CacheHelpCollect";

	// 用户资料修改界面缓存数据
	public static String CACHE_MODIFICATIONINFO = "CacheUserInfo";

	// 主页面缓存数据
	public static String CACHE_MAINPAGE = "CacheMainPage";

	// 消息列表缓存数据
	public static String CACHE_MESSAGE = "CacheMessage";
	// 使用帮助
	public static String CACHE_USEHELP = "CacheUseHelp";

	// 个人信息
	public static String CACHE_PENSONINFO = "CachePersonInfo";
	// 热门文章
	public static String CACHE_HOT_ARTICLE = "CacheHotArticle";
	// 心情文章
	public static String CACHE_MENTALITY_ARTICLE = "CacheMentalityArticle";
	// 收藏的文章
	public static String CACHE_COLLECT_ARTICLE = "CacheCollectArticle";
	// 整个社区
	public static String CACHE_WHOLE_COMMUNITY = "CacheWholeCommunity";
	// 热门社区
	public static String CACHE_HOT_COMMUNITY = "CacheHotCommunity";
	// 申请圈子
	public static String CACHE_TOPIC_COMMUNITY = "CacheTopicCommunity";
	// 我关注的
	public static String CACHE_ATTEN_COMMUNITY = "CacheAttenCommunity";
	// 社区内各圈子的文章缓存
	public static String CACHE_MOOD_COMMUNITY = "CacheMoodCommunity";

	/**
	 * Cache keys in this group all begin with "Cache". CACHE_MY_HELP further down holds "MyHelp"
	 * instead.
	 */
	public static String CACHE_TOPIC_CONTENT = "CacheTopicContent";

	/**
	 * 记录用户进入app的轨迹和应用间跳转轨迹
	 */
	// 记录app打开时是否有特殊要求，如从消息打开但未读或从客户端跳转打开
	public static String APPOPENINFO = "AppOpenInfo";
	// 记录app是否是新打开的还是从后台打开的
	public static String APPISOPEN = "AppIsOpen";

	/**
	 * ORDERS_SN ("order_sn") and JSON_SN ("sn") are different strings.
	 */
	public static String ORDERS_TYPE = "order_type";
	public static String ORDERS_SN = "order_sn";

	public static String URL_TYPE = "url_type";
	public static String PIC_PATH = "PicturePath";
	// 咨询师筛选条件
	public static String CONSULT_SORT = "CONSULT_SORT";

	/**
	 * This key equals its field name, as do CONSULT_SORT and MOODS_JSON.
	 */
	public static String CHECK_IN_DAY = "CHECK_IN_DAY";

	public static String TOPIC_ID = "topicId";
	public static String TOPIC_TITLE = "topicTitle";
	public static String Position = "position";

	public static String CONSULT_HEAD = "consulthead";
	// 更新的路径
	public static String UpdatePath = Environment.getExternalStorageDirectory() + "/CloudTree/";
	public static String TOTAL_FEE = "totalFee";
	public static String TOTAL_FEE_TYPE = "totalFee_type";
	public static String CTCOUNSELOR_URL = "ctcounselor_Url";
	public static String PSYCHOLOGY_TEST = "psychology_test";
	public static String CTCOUNSELOR_DOWNLOAD_URL = "http://www.app-download.example/download/ceap";

	public static String Channel = "";
	public static String IS_MY_HELP = "is_my_help";
	public static String IS_MY = "is_my";
	public static String IS_Evaluate = "is_evaluate";
	public static String IS_Notes = "is_notes";
	public static String IMAGE_URL = "http://imgstatic.baidu.com/img/image/d833c895d143ad4bf450b6dd80025aafa40f06b4_%E5%89%AF%E6%9C%AC.jpg";
	public static String IS_PUSH = "is_push";
	public static String MEMBER_ID = "member_id";
	public static String APK_SIZE = "apk_size";
	public static String JSON_MAX_ID = "max_id";
	public static String DIARY_ID = "diary_id";
	public static String LEVEL = "level";
	public static String MOODS_JSON = "MOODS_JSON";
	public static String MODTYPE = "ModType";
	public static String VoiceUrl = "";
	/**
	 * Like the update and advertisement paths, this string is fixed when CST is first loaded by
	 * appending to getExternalStorageDirectory(). It ends with a slash, so a file name such as
	 * UserHeadName can be appended directly. A later change in the storage location is not
	 * reflected.
	 */
	public static String HeadUrl = Environment.getExternalStorageDirectory() + "/CloudTreeHeadPic/";
	public static String UserHeadName = "headpic";
	/**
	 * SIGNATURE and JSON_SIGN both hold "signature".
	 */
	public static String SIGNATURE = "signature";
	public static String HOLLOWID = "HollowId";
	public static String CACHE_MY_HELP = "MyHelp";
	public static String MOD = "Mod";
	public static String MODPA = "ModPa";
	public static String PicturesZoom = "PicturesZoom";
	/**
	 * This is the third field holding "id", alongside LISTID and JSON_ID.
	 */
	public static String CONSULTANT_ID = "id";
	public static String JSON_BUY_TIME = "buytime";
	//开屏广告路径
	public static String AdvPath = Environment.getExternalStorageDirectory() + "/CloudTree/splashAdv/";
	//开屏广告图片名称
	public static String  splashAdv = "SplashAdv";
	/**
	 * These camel-case fields hold different strings from the upper-case SPLASH_ADV and
	 * TWO_PAGE_ADV, so the two pairs are not interchangeable.
	 */
	public static String  twoPageAdv = "TwopageAdv";
	public static String TipTag = "TipTag";
}
