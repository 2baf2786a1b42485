package server;

// Stand-in for the app server's API logic: one handler per path the app calls, each answer computed
// from the request and the Store. status 0 = success; a refusal has status 1 and a msg.
// Payment: orders for Alipay/WeChat are made unpaid and nothing marks them paid or raises a balance.

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import static server.Store.dbl;
import static server.Store.num;
import static server.Store.row;
import static server.Store.str;

class Api {
	static final int PAGE = 10;

	static class Refused extends RuntimeException {
		final int status;

		Refused(int status, String msg) {
			super(msg);
			this.status = status;
		}
	}

	private final Store db;
	private final Map<String, String> sessions = new HashMap<String, String>(); // sid -> ucode
	private final Map<String, String> smsCodes = new HashMap<String, String>(); // mobile -> code
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Random random = new Random();
	private int changeRound;

	Api(Store db) {
		this.db = db;
	}

	synchronized byte[] file(String path) {
		return files.get("/" + path);
	}

	private static Refused no(String msg) {
		return new Refused(1, msg);
	}

	private static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = row("status", 0, "msg", "");
		m.putAll(row(kv));
		return m;
	}

	// ---------------------------------------------------------------- dispatch

	synchronized Object handle(StubServer.Req r) {
		String route = r.seg.length > 2 ? r.seg[1] + "/" + r.seg[2] : r.path;
		switch (route) {
		// passport
		case "passport/get_code": return getCode(r);
		case "passport/register": return register(r);
		case "passport/login": return login(r);
		case "passport/wx_login": return wxLogin(r);
		case "passport/logout": sessions.remove(r.a("sid")); return ok();
		case "passport/bind_mobile": return bindMobile(r);
		case "passport/check_mobile": return checkMobile(r);
		case "passport/check_pwd": if (!s(user(r), "pwd").equals(r.a("pwd"))) throw no("旧密码错误"); return ok("result", 0);
		case "passport/set_pwd": return setPwd(r);
		case "passport/modify_pwd": return modifyPwd(r);
		case "passport/set_mobile": return setMobile(r);
		case "passport/modify_v2": return modifyInfo(r);
		case "passport/get_info": return getInfo(r);
		case "passport/help_list": return ok("help", db.all("help"));
		case "passport/agreement": return ok("content", db.conf.get("register_agreement"));
		case "passport/collect_hollow": return ok("hollow", collected(r, "1", "posts", true));
		case "passport/collect_diary": return ok("diary", collected(r, "2", "diaries", false));
		case "passport/add_collect": return addCollect(r);
		case "passport/cancel_collect": return cancelCollect(r);
		case "passport/my_bill": return myBill(r);
		case "passport/bill_details": return billDetails(r);
		case "passport/my_order": return myOrders(r);
		case "passport/msg": return systemMessages(r);
		case "passport/sync_id": return syncId(r);
		// about
		case "about/agreement": return ok("content", db.conf.get("consult_agreement"));
		case "about/release": return release(r);
		case "about/share": return share(r);
		case "about/feedback": return feedback(r);
		// articles and notes
		case "article/hot": return articles(r, true);
		case "article/index": return articles(r, false);
		case "article/consultant": return columns(r);
		case "article/content": return articleContent(r);
		case "article/comment": return comment(r, "article", r.a("article_id"));
		case "diary/index": return diaryIndex(r);
		case "diary/content_v2": return diaryContent(r);
		case "diary/comment":
		case "diary/comment_v2": return comment(r, "diary", r.a("diary_id"));
		// community and help posts
		case "community/index_v2": return communityIndex(r);
		case "community/hot_v2": return ok("list", views(page(hotPosts(r), r), me(r)));
		case "community/follow_v2": return communityFollow(r);
		case "community/mood": return moods(r);
		case "community/topic": return topics(r);
		case "community/topic_content_v2": return topicContent(r);
		case "community/add_discuss": return publish(r, false);
		case "community/detail": return postDetail(r);
		case "hollow/index": return helpSquare(r);
		case "hollow/post": return publish(r, true);
		case "hollow/comment_v2": return comment(r, "post", r.a("hollow_id"));
		case "hollow/delete_hollow": return deletePost(r, r.a("hollow_id"));
		case "my/delete_discuss": return deletePost(r, r.a("discuss_id"));
		case "fast_hollow/post": return fastHelp(r);
		case "fast_hollow/index": return ok("list", page(db.where("fast_help", "ucode", s(user(r), "ucode")), r));
		// counsellors
		case "consult/index": return ok("consultant", consultants(me(r), null));
		case "index/index": return publicIndex(r);
		case "consult/plist": return plist(r);
		case "consult/search": return search(r);
		case "consult/famous": return famous(r);
		case "consult/reply_problem": return replyProblem(r);
		case "consultant/home":
		case "consultant/content": return consultantHome(r);
		case "consultant/evaluate_list": return evaluateList(r);
		case "consultant/evaluate": return evaluate(r);
		case "consultant/reward": return rewardList(r);
		case "consultant/schedule": return schedule(r);
		// home, likes, follows, coupons, rewards
		case "main/index": return mainIndex(r);
		case "main/change": return ok("consultant", batch(me(r), ++changeRound));
		case "main/adv": return ok("list", db.all("splash_adv"));
		case "discovery/index": return ok("list", db.all("discovery"));
		case "main/zan": return zan(r);
		case "main/follow": return follow(r, true);
		case "main/cancel_follow": return follow(r, false);
		case "main/exchange": return exchange(r);
		case "main/reward": return reward(r);
		case "main/report": return report(r);
		case "main/get_yxid": return yxid(r);
		case "member/index": return memberPage(r, member(r.a("ucode")));
		case "member/get_money": return money(r);
		case "my/index": return myIndex(r);
		case "my/score": return credit(r);
		case "my/coupon": return coupons(r);
		case "my/follow": return friends(r, true);
		case "my/fans": return friends(r, false);
		case "my/collect_article": return ok("list", collected(r, "4", "articles", false));
		case "my/collect_topic": return ok("list", collected(r, "3", "posts", false));
		case "my/discuss": return memberPage(r, user(r));
		// check-in
		case "mood/get_check": return getCheck(r);
		case "mood/get_moods": return ok("list", db.all("moods"));
		case "mood/post_check": return postCheck(r);
		// orders and payment
		case "order/immediate_buy":
		case "order/m2c_immediate_step2": return buy(r, 1);
		case "order/reserve_buy":
		case "order/m2c_reserve_step2": return buy(r, 2);
		case "order/meet_buy":
		case "order/m2c_meet_step2": return buy(r, 3);
		case "order/change": return changeOrder(r);
		case "order/detail": return orderDetail(r);
		case "order/m2c_immediate_step1":
		case "order/m2c_reserve_step1":
		case "order/m2c_meet_step1":
		case "order/get_call_info": return callInfo(r);
		case "pay/create_pay_id": return createPay(r, false);
		case "pay/unifiedorder": return createPay(r, true);
		case "index/share_article": return page("articles", r.a("id"), "content");
		case "index/diary_content": return page("diaries", r.a("id"), "content");
		case "index/hollow_content": return page("posts", r.a("id"), "content");
		default: throw new Refused(404, "unknown path: " + r.path);
		}
	}

	// ---------------------------------------------------------------- helpers

	private static String s(Map<String, Object> m, String k) {
		return m == null ? "" : str(m.get(k));
	}

	private static int n(Map<String, Object> m, String k) {
		return m == null ? 0 : num(m.get(k));
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	/** A number as the beans read it: whole numbers without a fraction. */
	private static Object number(double v) {
		return v == Math.rint(v) ? (Object) (int) v : (Object) v;
	}

	private static String money(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	private static boolean empty(String v) {
		return v == null || v.trim().isEmpty() || v.equals("null");
	}

	private static String required(StubServer.Req r, String key, String msg) {
		if (empty(r.a(key))) throw no(msg);
		return r.a(key);
	}

	private static <T> List<T> page(List<T> l, StubServer.Req r) {
		int from = (r.page() - 1) * PAGE;
		return from >= l.size() ? new ArrayList<T>() : new ArrayList<T>(l.subList(from, Math.min(l.size(), from + PAGE)));
	}

	private static List<Map<String, Object>> newest(List<Map<String, Object>> l) {
		List<Map<String, Object>> c = new ArrayList<Map<String, Object>>(l);
		Collections.sort(c, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return n(b, "id") - n(a, "id");
			}
		});
		return c;
	}

	private Map<String, Object> me(StubServer.Req r) {
		String u = sessions.get(r.a("sid"));
		return u == null ? null : member(u);
	}

	private Map<String, Object> user(StubServer.Req r) {
		Map<String, Object> m = me(r);
		if (m == null) throw no("请先登录");
		return m;
	}

	private Map<String, Object> member(String ucode) {
		return empty(ucode) ? null : db.find("members", "ucode", ucode);
	}

	private Map<String, Object> counsellor(String ucode) {
		Map<String, Object> c = member(ucode);
		if (c == null || !isCounsellor(c)) throw no("咨询师不存在");
		return c;
	}

	private static boolean isCounsellor(Map<String, Object> m) {
		return n(m, "type") == 3;
	}

	private static String nick(Map<String, Object> m) {
		return empty(s(m, "nickname")) ? s(m, "real_name") : s(m, "nickname");
	}

	private static String me(Map<String, Object> m) {
		return s(m, "ucode");
	}

	/** The short picture of a person that lists show: name, avatar and kind (1 user, 2 counsellor). */
	private Map<String, Object> who(String ucode) {
		Map<String, Object> m = member(ucode);
		return row("ucode", ucode, "nickname", nick(m), "avatars", s(m, "avatars"), "type", isCounsellor(m) ? 2 : 1,
				"certificate", s(m, "certificate"), "real_name", s(m, "real_name"));
	}

	private String area(Object id) {
		return s(db.find("areas", "id", id), "name");
	}

	private String category(Object cat) {
		@SuppressWarnings("unchecked")
		Map<String, Object> names = (Map<String, Object>) db.conf.get("categories");
		return names == null ? "" : str(names.get(str(cat)));
	}

	private boolean liked(Map<String, Object> me, int type, Object target) {
		return me != null && db.find("zans", "type", type, "target", target, "ucode", me(me)) != null;
	}

	private boolean collected(Map<String, Object> me, String types, Object target) {
		if (me == null) return false;
		for (String t : types.split(",")) if (db.find("collects", "type", t, "target", target, "ucode", me(me)) != null) return true;
		return false;
	}

	private boolean follows(Map<String, Object> me, String ucode) {
		return me != null && db.find("follows", "ucode", me(me), "target", ucode) != null;
	}

	private void notify(String to, int type, String from, int objType, Object objId, Object topicId, String content) {
		if (empty(to) || to.equals(from)) return;
		Map<String, Object> src = member(from);
		db.add("msgs", "to", to, "type", type, "src_ucode", from == null ? "" : from, "src_type", isCounsellor(src) ? 1 : 0,
				"obj_type", objType, "obj_id", objId, "topic_id", topicId, "title", "", "content", content,
				"add_time", System.currentTimeMillis() / 1000, "add_date", now());
	}

	private void systemMessage(String to, String title, String content) {
		notify(to, 0, null, 0, 0, 0, content);
		List<Map<String, Object>> all = db.all("msgs");
		all.get(all.size() - 1).put("title", title);
	}

	private void earn(Map<String, Object> m, String rule) {
		Map<String, Object> r = db.find("credit_rules", "key", rule);
		if (r == null || db.find("credits", "ucode", me(m), "rule", rule, "day", today()) != null) return;
		db.add("credits", "ucode", me(m), "rule", rule, "day", today(), "score", n(r, "score"));
		m.put("credit", n(m, "credit") + n(r, "score"));
		m.put("lv", "LV" + (1 + n(m, "credit") / 100));
	}

	// ---------------------------------------------------------------- accounts

	private String code(StubServer.Req r, String mobileKey) {
		String mobile = required(r, mobileKey, "请输入手机号");
		String code = required(r, "code", "请输入验证码");
		if (!code.equals(smsCodes.get(mobile))) throw no("验证码错误");
		smsCodes.remove(mobile);
		return mobile;
	}

	private Object getCode(StubServer.Req r) {
		String mobile = required(r, "mobile", "请输入手机号");
		if (!mobile.matches("1\\d{10}")) throw no("手机号格式不正确");
		boolean known = db.find("members", "mobile", mobile) != null;
		if (r.a("type").equals("2") && !known) throw no("该手机号未注册");
		if (!r.a("type").equals("2") && known) throw no("该手机号已注册");
		String code = String.valueOf(100000 + random.nextInt(900000));
		smsCodes.put(mobile, code);
		// The verification code is only printed to the server's standard output and never sent by
		// SMS, so a tester reads it from the console to finish registering, binding or changing a
		// mobile number.
		System.out.println("[SMS] verification code for " + mobile + ": " + code);
		return ok("msg", "验证码已发送");
	}

	private static String checkPwd(String pwd) {
		if (empty(pwd)) throw no("请输入密码");
		if (pwd.length() < 6) throw no("请设置6位或以上密码");
		return pwd;
	}

	private Map<String, Object> newMember(Object... kv) {
		int id = 1;
		String ucode;
		do {
			ucode = String.valueOf(10000 + id++);
		} while (member(ucode) != null);
		Map<String, Object> m = db.add("members", "ucode", ucode, "nickname", "云树" + ucode, "avatars", "", "signature", "",
				"sex", 0, "birthday", "", "type", 1, "lv", "LV1", "credit", 0, "money", 0, "yx_accid", "yx" + ucode,
				"yx_token", Long.toHexString(random.nextLong()), "add_time", now());
		m.putAll(row(kv));
		systemMessage(ucode, "欢迎", "欢迎来到云树心理！");
		return m;
	}

	private Object register(StubServer.Req r) {
		String mobile = code(r, "mobile");
		String pwd = checkPwd(r.a("pwd"));
		if (db.find("members", "mobile", mobile) != null) throw no("该手机号已注册");
		return loginInfo(newMember("mobile", mobile, "pwd", pwd, "channel", r.a("channels")));
	}

	private Map<String, Object> loginInfo(Map<String, Object> m) {
		String sid = Long.toHexString(random.nextLong()) + Long.toHexString(System.nanoTime());
		sessions.put(sid, me(m));
		return ok("session", sid, "ucode", me(m), "mobile", s(m, "mobile"), "nickname", nick(m), "avatars", s(m, "avatars"),
				"lv", s(m, "lv"), "yx_accid", s(m, "yx_accid"), "yx_token", s(m, "yx_token"), "signature", s(m, "signature"),
				"sex", n(m, "sex"), "new_msgs", unread(m).size(), "new_orders", pendingOrders(m));
	}

	private Object login(StubServer.Req r) {
		String mobile = !empty(r.a("mobile")) ? r.a("mobile") : r.a("account");
		String pwd = !empty(r.a("pwd")) ? r.a("pwd") : r.a("password");
		if (empty(mobile)) throw no("请输入手机号");
		if (empty(pwd)) throw no("请输入密码");
		Map<String, Object> m = db.find("members", "mobile", mobile);
		if (m == null) throw no("该手机号未注册");
		if (!pwd.equals(s(m, "pwd"))) throw no("密码错误");
		return loginInfo(m);
	}

	private Object wxLogin(StubServer.Req r) {
		String openid = required(r, "openid", "微信授权失败");
		Map<String, Object> m = db.find("members", "openid", openid);
		if (m == null) m = newMember("openid", openid, "unionid", r.a("unionid"), "nickname", r.a("nickname"),
				"avatars", r.a("headimgurl"), "sex", num(r.a("sex")), "mobile", "");
		return loginInfo(m);
	}

	private Object bindMobile(StubServer.Req r) {
		Map<String, Object> m = user(r);
		String mobile = code(r, "mobile");
		String pwd = checkPwd(r.a("pwd"));
		if (db.find("members", "mobile", mobile) != null) throw no("该手机号已被绑定");
		m.put("mobile", mobile);
		m.put("pwd", pwd);
		return ok("mobile", mobile);
	}

	private Object checkMobile(StubServer.Req r) {
		Map<String, Object> m = user(r);
		if (!r.a("mobile").equals(s(m, "mobile"))) throw no("手机号与当前账号不符");
		code(r, "mobile");
		return ok();
	}

	private Object setPwd(StubServer.Req r) {
		Map<String, Object> m = db.find("members", "mobile", r.a("mobile"));
		if (m == null) throw no("该手机号未注册");
		code(r, "mobile");
		m.put("pwd", checkPwd(r.a("pwd")));
		return ok();
	}

	private Object modifyPwd(StubServer.Req r) {
		Map<String, Object> m = user(r);
		if (!r.a("oldpwd").equals(s(m, "pwd"))) throw no("旧密码错误");
		m.put("pwd", checkPwd(r.a("newpwd")));
		return ok("msg", "修改成功");
	}

	private Object setMobile(StubServer.Req r) {
		Map<String, Object> m = user(r);
		String mobile = code(r, "newmobile");
		if (db.find("members", "mobile", mobile) != null) throw no("该手机号已被绑定");
		m.put("mobile", mobile);
		return ok("mobile", mobile);
	}

	/** Stores uploaded files; answers their links (under /public/upload/). */
	private List<String> store(StubServer.Req r, boolean audio) {
		List<String> out = new ArrayList<String>();
		for (StubServer.Part p : r.files) {
			String name = p.name.toLowerCase();
			boolean isAudio = p.type.startsWith("audio") || name.matches(".*\\.(amr|mp3|aac|m4a|3gp|wav|ogg)")
					|| String.valueOf(p.field).matches("(?i).*(voice|audio).*");
			if (isAudio != audio) continue;
			String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : "";
			String link = "/public/upload/" + (files.size() + 1) + "_" + Long.toHexString(random.nextLong() & 0xffffff) + ext;
			files.put(link, p.data);
			out.add(link);
		}
		return out;
	}

	private Object modifyInfo(StubServer.Req r) {
		Map<String, Object> m = user(r);
		if (!empty(r.a("nickname"))) m.put("nickname", r.a("nickname"));
		for (String k : new String[] {"sex", "signature", "birthday"}) if (r.params.containsKey(k)) m.put(k, r.a(k));
		if (!empty(r.a("birthday_province"))) m.put("province_id", num(r.a("birthday_province")));
		if (!empty(r.a("birthday_city"))) m.put("city_id", num(r.a("birthday_city")));
		if (!empty(r.a("birthday_district"))) m.put("district_id", num(r.a("birthday_district")));
		List<String> pics = store(r, false);
		if (!pics.isEmpty()) m.put("avatars", pics.get(0));
		return ok("avatars", s(m, "avatars"));
	}

	private Object getInfo(StubServer.Req r) {
		Map<String, Object> m = user(r);
		return ok("ucode", me(m), "avatars", s(m, "avatars"), "nickname", nick(m), "signature", s(m, "signature"),
				"mobile", s(m, "mobile"), "sex", n(m, "sex"), "birthday", seconds(s(m, "birthday")), "lv", s(m, "lv"),
				"province", area(m.get("province_id")), "city", area(m.get("city_id")), "district", area(m.get("district_id")),
				"province_id", n(m, "province_id"), "city_id", n(m, "city_id"), "district_id", n(m, "district_id"),
				"money", dbl(m.get("money")));
	}

	/** A birthday as the app reads it: seconds since 1970 as text, "0" when unknown (the seed writes dates). */
	private static String seconds(String day) {
		if (empty(day)) return "0";
		try {
			return String.valueOf(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(day).getTime() / 1000);
		} catch (java.text.ParseException e) {
			return day;
		}
	}

	private Object yxid(StubServer.Req r) {
		Map<String, Object> m = user(r);
		return ok("yx_accid", s(m, "yx_accid"), "yx_token", s(m, "yx_token"));
	}

	// ---------------------------------------------------------------- messages

	private List<Map<String, Object>> unread(Map<String, Object> m) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> x : newest(db.where("msgs", "to", me(m)))) if (n(x, "id") > n(m, "synced_msg_id")) out.add(x);
		return out;
	}

	private Object myIndex(StubServer.Req r) {
		Map<String, Object> m = user(r);
		List<Map<String, Object>> msgs = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> x : unread(m)) {
			Map<String, Object> src = member(s(x, "src_ucode"));
			msgs.add(row("msg_id", s(x, "id"), "type", n(x, "type"), "ucode", me(m), "nickname", src == null ? "云树心理" : nick(src),
					"real_nam", s(src, "real_name"), "src_type", n(x, "src_type"), "src_ucode", s(x, "src_ucode"),
					"obj_type", n(x, "obj_type"), "obj_id", n(x, "obj_id"), "avatars", s(src, "avatars"), "content", s(x, "content"),
					"add_time", x.get("add_time"), "read_status", 0, "topic_id", n(x, "topic_id"), "certificate", s(src, "certificate")));
		}
		return ok("id", me(m), "nickname", nick(m), "avatars", s(m, "avatars"), "signature", s(m, "signature"),
				"lv", s(m, "lv"), "sex", s(m, "sex"), "msgs", msgs, "new_orders", pendingOrders(m));
	}

	private Object systemMessages(StubServer.Req r) {
		Map<String, Object> m = user(r);
		List<Map<String, Object>> all = newest(db.where("msgs", "to", me(m), "type", 0));
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> x : page(all, r)) out.add(row("id", n(x, "id"), "title", s(x, "title"), "content", s(x, "content"), "add_time", s(x, "add_date")));
		return ok("max_msg_id", all.isEmpty() ? 0 : n(all.get(0), "id"), "message", out);
	}

	private Object syncId(StubServer.Req r) {
		Map<String, Object> m = user(r);
		m.put("synced_msg_id", Math.max(n(m, "synced_msg_id"), num(r.a("max_id"))));
		return ok();
	}

	// ---------------------------------------------------------------- articles, notes, comments

	private Map<String, Object> articleView(Map<String, Object> a, Map<String, Object> me) {
		Map<String, Object> v = row("id", n(a, "id"), "title", s(a, "title"), "author", s(a, "author"), "brief", s(a, "brief"),
				"pic", s(a, "pic"), "type", n(a, "type"), "mod", s(a, "mod"), "pa", s(a, "pa"), "add_time", s(a, "add_time"),
				"comments", db.count("comments", "kind", "article", "target", a.get("id")), "zans", db.count("zans", "type", 2, "target", a.get("id")),
				"is_zan", liked(me, 2, a.get("id")) ? 1 : 0, "is_collect", collected(me, "4", a.get("id")) ? 1 : 0);
		if (empty(s(a, "mod"))) v.putAll(row("mod", "article", "type", 2, "pa", s(a, "id")));
		return v;
	}

	private Object articles(StubServer.Req r, boolean hot) {
		Map<String, Object> me = me(r);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(), recommends = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : newest(db.all("articles"))) {
			if (n(a, "recommend") == 1 && recommends.isEmpty()) recommends.add(articleView(a, me));
			else if (!hot || n(a, "hot") == 1) list.add(articleView(a, me));
		}
		return ok("recommends", recommends, "list", views(page(list, r), null));
	}

	/** Article-like rows are already views; posts need one. */
	private List<Map<String, Object>> views(List<Map<String, Object>> rows, Map<String, Object> me) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> x : rows) out.add(x.containsKey("open_type") ? postView(x, me) : x);
		return out;
	}

	private Map<String, Object> diaryView(Map<String, Object> d, Map<String, Object> me) {
		Map<String, Object> c = member(s(d, "ucode"));
		return row("id", n(d, "id"), "ucode", s(d, "ucode"), "consultant_id", s(d, "ucode"), "consult_id", s(d, "ucode"),
				"title", s(d, "title"), "brief", s(d, "brief"), "pic", s(d, "pic"), "add_time", s(d, "add_time"), "hits", n(d, "hits"),
				"comments", db.count("comments", "kind", "diary", "target", d.get("id")), "zans", db.count("zans", "type", 4, "target", d.get("id")),
				"is_zan", liked(me, 4, d.get("id")) ? 1 : 0, "is_collect", collected(me, "2", d.get("id")) ? 1 : 0,
				"nickname", nick(c), "real_name", s(c, "real_name"), "author", nick(c), "avatars", s(c, "avatars"));
	}

	private Object columns(StubServer.Req r) {
		Map<String, Object> me = me(r);
		List<Map<String, Object>> cs = new ArrayList<Map<String, Object>>(), as = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : db.where("members", "type", 3))
			if (db.find("diaries", "ucode", me(c)) != null) cs.add(row("ucode", me(c), "real_name", s(c, "real_name"), "certificate", s(c, "certificate"), "avatars", s(c, "avatars")));
		for (Map<String, Object> d : page(newest(db.all("diaries")), r)) as.add(diaryView(d, me));
		return ok("consultant", cs, "article", as);
	}

	/** Top-level comments of one item, newest first, each with its replies. */
	private List<Map<String, Object>> commentTree(String kind, Object target, StubServer.Req r) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : page(newest(db.where("comments", "kind", kind, "target", target, "parent_id", 0)), r)) {
			Map<String, Object> v = commentView(c);
			v.put("html_content", s(c, "content"));
			v.put("title", "");
			List<Map<String, Object>> replies = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> x : db.where("comments", "parent_id", c.get("id"))) replies.add(commentView(x));
			v.put("comment", replies);
			out.add(v);
		}
		return out;
	}

	private Map<String, Object> commentView(Map<String, Object> c) {
		Map<String, Object> v = who(s(c, "ucode"));
		Map<String, Object> to = who(s(c, "reply_ucode"));
		v.putAll(row("id", n(c, "id"), "parent_id", n(c, "parent_id"), "parent_position", 0, "content", s(c, "content"),
				"add_time", s(c, "add_time"), "reply_ucode", s(c, "reply_ucode"), "reply_nickname", empty(s(c, "reply_ucode")) ? "" : to.get("nickname"),
				"reply_type", to.get("type"), "hollow_id", n(c, "target"), "diary_id", n(c, "target"), "article_id", n(c, "target")));
		return v;
	}

	private Object comment(StubServer.Req r, String kind, String target) {
		Map<String, Object> m = user(r);
		String table = kind.equals("post") ? "posts" : kind.equals("diary") ? "diaries" : "articles";
		Map<String, Object> item = db.find(table, "id", target);
		if (item == null) throw no("内容不存在或已删除");
		String content = required(r, "content", "评价内容不能为空!");
		int parent = num(r.a("parent_id"));
		String replyTo = r.a("reply_ucode").equals("0") ? "" : r.a("reply_ucode");
		if (parent != 0) {
			Map<String, Object> p = db.find("comments", "id", parent, "kind", kind, "target", target);
			if (p == null) throw no("评论不存在");
			if (n(p, "parent_id") != 0) parent = n(p, "parent_id");
			if (empty(replyTo)) replyTo = s(p, "ucode");
		}
		if (replyTo.equals(me(m))) throw no("不能回复自己");
		Map<String, Object> c = db.add("comments", "kind", kind, "target", num(target), "parent_id", parent, "ucode", me(m),
				"content", content, "reply_ucode", replyTo, "add_time", now());
		int objType = kind.equals("post") ? 3 : kind.equals("diary") ? 4 : 2;
		notify(s(item, "ucode"), 1, me(m), objType, num(target), n(item, "topic_id"), content);
		if (!replyTo.equals(s(item, "ucode"))) notify(replyTo, 1, me(m), objType, num(target), n(item, "topic_id"), content);
		earn(m, "comment");
		return ok("id", n(c, "id"));
	}

	private Object articleContent(StubServer.Req r) {
		Map<String, Object> a = db.find("articles", "id", r.a("id"));
		if (a == null) throw no("文章不存在");
		if (r.page() == 1) a.put("hits", n(a, "hits") + 1);
		Map<String, Object> v = ok();
		v.putAll(articleView(a, me(r)));
		v.put("url", "/api/index/share_article/id/" + n(a, "id"));
		v.put("comment", commentTree("article", a.get("id"), r));
		return v;
	}

	private Object diaryIndex(StubServer.Req r) {
		Map<String, Object> c = counsellor(r.a("ucode"));
		Map<String, Object> v = ok();
		v.putAll(consultantView(c, me(r)));
		List<Map<String, Object>> ds = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> d : page(newest(db.where("diaries", "ucode", me(c))), r)) ds.add(diaryView(d, me(r)));
		v.put("diary", ds);
		return v;
	}

	private Object diaryContent(StubServer.Req r) {
		Map<String, Object> d = db.find("diaries", "id", r.a("id"));
		if (d == null) throw no("笔记不存在");
		if (r.page() == 1) d.put("hits", n(d, "hits") + 1);
		Map<String, Object> v = ok();
		v.putAll(consultantView(member(s(d, "ucode")), me(r)));
		v.putAll(diaryView(d, me(r)));
		List<Map<String, Object>> rewards = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> x : newest(db.where("rewards", "reward_type", 3, "reward_id", d.get("id")))) {
			Map<String, Object> w = who(s(x, "ucode"));
			w.put("money", s(x, "money"));
			rewards.add(w);
		}
		v.putAll(row("diary_id", n(d, "id"), "content", s(d, "content"), "html_content", s(d, "content"),
				"reward_count", rewards.size(), "list", rewards, "comment", commentTree("diary", d.get("id"), r)));
		return v;
	}

	/** The web pages the app shares or shows in a WebView: title and text of one item. */
	private Object page(String table, String id, String field) {
		Map<String, Object> x = db.find(table, "id", id);
		if (x == null) return "<html><body>不存在</body></html>";
		return "<html><head><meta charset=\"utf-8\"><title>" + s(x, "title") + "</title></head><body><h3>" + s(x, "title")
				+ "</h3>" + s(x, field) + "</body></html>";
	}

	// ---------------------------------------------------------------- posts (community "discuss" and help "hollow")

	private boolean visible(Map<String, Object> p, Map<String, Object> me) {
		int open = n(p, "open_type");
		return open == 0 || me != null && (me(me).equals(s(p, "ucode")) || open == 1 && isCounsellor(me));
	}

	private List<Map<String, Object>> posts(Map<String, Object> me, Object... kv) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : newest(db.where("posts", kv))) if (visible(p, me)) out.add(p);
		return out;
	}

	private Map<String, Object> postView(Map<String, Object> p, Map<String, Object> me) {
		Map<String, Object> v = who(s(p, "ucode"));
		Object id = p.get("id");
		Map<String, Object> topic = db.find("topics", "id", p.get("topic_id"));
		List<Map<String, Object>> likers = new ArrayList<Map<String, Object>>(), latest = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> z : newest(db.where("zans", "type", 3, "target", id))) if (likers.size() < 8) likers.add(who(s(z, "ucode")));
		for (Map<String, Object> c : newest(db.where("comments", "kind", "post", "target", id))) if (latest.size() < 3) latest.add(commentView(c));
		v.putAll(row("id", n(p, "id"), "consult_id", s(p, "ucode"), "add_time", s(p, "add_time"), "is_hot", n(p, "is_hot"),
				"title", s(p, "title"), "brief", s(p, "content"), "content", s(p, "content"), "cat_id", n(p, "cat_id"),
				"category", category(p.get("cat_id")), "open_type", n(p, "open_type"), "topic_id", n(p, "topic_id"),
				"topic_title", s(topic, "title"), "pic", p.get("pics") == null ? new ArrayList<Object>() : p.get("pics"),
				"voice", s(p, "voice"), "hits", n(p, "hits"), "comments", db.count("comments", "kind", "post", "target", id),
				"zans", db.count("zans", "type", 3, "target", id), "is_zan", liked(me, 3, id) ? 1 : 0,
				"is_collect", collected(me, "1,3", id) ? 1 : 0, "is_my", me != null && me(me).equals(s(p, "ucode")) ? 1 : 0,
				"avatars_list", likers, "comments_list", latest));
		return v;
	}

	/** The help-square rows carry one picture as text. */
	private Map<String, Object> hollowView(Map<String, Object> p, Map<String, Object> me) {
		Map<String, Object> v = postView(p, me);
		List<?> pics = (List<?>) v.get("pic");
		v.put("pic", pics.isEmpty() ? "" : pics.get(0));
		v.put("type", 0); // the help adapters take type 1 for their "no data" placeholder row
		return v;
	}

	private List<Map<String, Object>> hotPosts(StubServer.Req r) {
		List<Map<String, Object>> l = posts(me(r));
		Collections.sort(l, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return heat(b) - heat(a);
			}
		});
		return l;
	}

	private int heat(Map<String, Object> p) {
		return n(p, "is_hot") * 100 + db.count("zans", "type", 3, "target", p.get("id")) + db.count("comments", "kind", "post", "target", p.get("id"));
	}

	private Object communityIndex(StubServer.Req r) {
		Map<String, Object> me = me(r);
		int cat = num(r.a("cate_id"));
		List<Map<String, Object>> l = cat == 0 ? posts(me) : posts(me, "cat_id", cat);
		List<Map<String, Object>> top = new ArrayList<Map<String, Object>>(), toppics = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> t : newest(db.all("topics"))) {
			if (toppics.isEmpty()) toppics.add(row("pic", s(t, "pic"), "pa", s(t, "id"), "type", 1, "mod", "toppic", "title", s(t, "title"),
					"comments", db.count("posts", "topic_id", t.get("id"))));
			else if (top.size() < 2) top.add(row("id", n(t, "id"), "title", s(t, "title"), "is_topic", 1));
		}
		for (Map<String, Object> p : l) if (n(p, "is_hot") == 1 && top.size() < 4) top.add(row("id", n(p, "id"), "title", empty(s(p, "title")) ? s(p, "content") : s(p, "title"), "is_topic", 0));
		return ok("discuss_list", views(page(l, r), me), "top_list", top, "toppics", toppics);
	}

	private Object communityFollow(StubServer.Req r) {
		Map<String, Object> me = user(r);
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : posts(me)) if (follows(me, s(p, "ucode"))) l.add(p);
		return ok("list", views(page(l, r), me));
	}

	private Object helpSquare(StubServer.Req r) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : page(posts(me(r), "is_help", 1), r)) out.add(hollowView(p, me(r)));
		return ok("hollow", out.isEmpty() && r.page() > 1 ? null : out); // the help squares take no hollow[] as "all loaded"
	}

	private Object topics(StubServer.Req r) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> t : page(newest(db.all("topics")), r))
			out.add(row("id", n(t, "id"), "pic", s(t, "pic"), "title", s(t, "title"), "hits", n(t, "hits"), "brief", s(t, "brief"),
					"comments", db.count("posts", "topic_id", t.get("id"))));
		return ok("topic", out);
	}

	private Object topicContent(StubServer.Req r) {
		Map<String, Object> t = db.find("topics", "id", r.a("topic_id"));
		if (t == null) throw no("话题不存在");
		if (r.page() == 1) t.put("hits", n(t, "hits") + 1);
		return ok("id", n(t, "id"), "title", s(t, "title"), "pic", s(t, "pic"), "brief", s(t, "brief"), "hits", n(t, "hits"),
				"comments", db.count("posts", "topic_id", t.get("id")), "list", views(page(posts(me(r), "topic_id", t.get("id")), r), me(r)));
	}

	private Object publish(StubServer.Req r, boolean help) {
		Map<String, Object> m = user(r);
		String content = required(r, "content", help ? "求助内容不能为空" : "请输入内容");
		int topic = num(r.a("topic_id"));
		if (topic != 0 && db.find("topics", "id", topic) == null) throw no("话题不存在");
		int cat = num(r.a("cat_id"));
		if (topic == 0 && empty(category(cat))) throw no("请选择分类");
		List<String> voice = store(r, true);
		Map<String, Object> p = db.add("posts", "ucode", me(m), "title", r.a("title"), "content", content, "cat_id", cat,
				"open_type", num(r.a("open_type")), "topic_id", topic, "pics", store(r, false), "voice", voice.isEmpty() ? "" : voice.get(0),
				"is_help", help ? 1 : 0, "is_hot", 0, "hits", 0, "add_time", now());
		earn(m, "post");
		return ok("id", n(p, "id"));
	}

	private Object postDetail(StubServer.Req r) {
		Map<String, Object> me = me(r);
		Map<String, Object> p = db.find("posts", "id", r.a("discuss_id"));
		if (p == null || !visible(p, me)) throw no("动态不存在或已删除");
		if (r.page() == 1) p.put("hits", n(p, "hits") + 1);
		Map<String, Object> v = ok();
		v.putAll(postView(p, me));
		v.put("comment", commentTree("post", p.get("id"), r));
		return v;
	}

	private Object deletePost(StubServer.Req r, String id) {
		Map<String, Object> m = user(r);
		Map<String, Object> p = db.find("posts", "id", id);
		if (p == null) throw no("动态不存在或已删除");
		if (!me(m).equals(s(p, "ucode"))) throw no("只能删除自己的动态");
		db.remove("posts", "id", id);
		db.remove("comments", "kind", "post", "target", id);
		db.remove("collects", "type", 1, "target", id);
		db.remove("collects", "type", 3, "target", id);
		return ok("msg", "删除成功");
	}

	private Object memberPage(StubServer.Req r, Map<String, Object> who) {
		if (who == null) throw no("用户不存在");
		Map<String, Object> me = me(r);
		List<Map<String, Object>> hollow = new ArrayList<Map<String, Object>>(); // the older help page reads hollow[]
		for (Map<String, Object> p : page(posts(me, "ucode", me(who), "is_help", 1), r)) hollow.add(hollowView(p, me));
		return ok("ucode", me(who), "nickname", nick(who), "sex", n(who, "sex"), "avatars", s(who, "avatars"),
				"signature", s(who, "signature"), "is_follow", follows(me, me(who)) ? 1 : 0, "yx_accid", s(who, "yx_accid"),
				"list", views(page(posts(me, "ucode", me(who)), r), me), "hollow", hollow);
	}

	private Object moods(StubServer.Req r) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : page(newest(db.where("checkins", "open_type", 0)), r)) {
			Map<String, Object> v = who(s(c, "ucode"));
			Map<String, Object> mood = db.find("moods", "mood_id", c.get("mood_id"));
			v.putAll(row("mood_id", n(c, "mood_id"), "add_time", s(c, "add_time"), "title", s(mood, "title"), "pic", s(mood, "pic"),
					"bg_pic", s(mood, "bg_pic"), "content", s(c, "content")));
			out.add(v);
		}
		return ok("list", out);
	}

	private Object fastHelp(StubServer.Req r) {
		Map<String, Object> m = user(r);
		String brief = required(r, "brief", "请描述您的情况");
		if (brief.length() < 50) throw no("情况描述至少50字");
		for (String k : new String[] {"time_long", "sex", "age", "profession", "mary"}) required(r, k, "请填写完整信息");
		if (!empty(r.a("ucode"))) counsellor(r.a("ucode"));
		Map<String, Object> h = db.add("fast_help", "ucode", me(m), "brief", brief, "time_long", r.a("time_long"), "sex", num(r.a("sex")),
				"age", r.a("age"), "profession", r.a("profession"), "mary", num(r.a("mary")), "is_accident", num(r.a("is_accident")),
				"is_accect", num(r.a("is_accect")), "accect_brief", r.a("accect_brief"), "consultant", r.a("ucode"), "add_time", now());
		if (!empty(r.a("ucode"))) systemMessage(r.a("ucode"), "求助", nick(m) + " 向您提交了个人情况");
		return ok("id", n(h, "id"));
	}

	// ---------------------------------------------------------------- likes, collections, follows, reports

	private Object zan(StubServer.Req r) {
		Map<String, Object> m = user(r);
		int type = num(r.a("type"));
		String id = required(r, "zan_id", "参数错误");
		Map<String, Object> item = type == 1 ? counsellor(id) : db.find(type == 2 ? "articles" : type == 3 ? "posts" : type == 4 ? "diaries" : "-", "id", id);
		if (item == null) throw no("内容不存在");
		if (liked(m, type, id)) throw no("您已赞过");
		db.add("zans", "type", type, "target", id, "ucode", me(m));
		if (type == 3 || type == 4) notify(s(item, "ucode"), 2, me(m), type, num(id), n(item, "topic_id"), "赞了你");
		return ok("zans", db.count("zans", "type", type, "target", id));
	}

	private static final String[] COLLECT_TABLES = {"", "posts", "diaries", "posts", "articles"};

	private Object addCollect(StubServer.Req r) {
		Map<String, Object> m = user(r);
		int type = num(r.a("type"));
		if (type < 1 || type > 4 || db.find(COLLECT_TABLES[type], "id", r.a("id")) == null) throw no("内容不存在");
		if (db.find("collects", "type", type, "target", r.a("id"), "ucode", me(m)) != null) throw no("已经收藏过了");
		db.add("collects", "type", type, "target", num(r.a("id")), "ucode", me(m), "add_time", now());
		return ok("msg", "收藏成功");
	}

	private Object cancelCollect(StubServer.Req r) {
		Map<String, Object> m = user(r);
		String types = r.a("type").equals("1") || r.a("type").equals("3") ? "1,3" : r.a("type");
		int n = 0;
		for (String t : types.split(",")) n += db.remove("collects", "type", t, "target", r.a("id"), "ucode", me(m));
		if (n == 0) throw no("尚未收藏");
		return ok("msg", "已经取消收藏");
	}

	private List<Map<String, Object>> collected(StubServer.Req r, String type, String table, boolean hollow) {
		Map<String, Object> m = user(r);
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : page(newest(db.where("collects", "type", type, "ucode", me(m))), r)) {
			Map<String, Object> x = db.find(table, "id", c.get("target"));
			if (x == null) continue;
			out.add(table.equals("articles") ? articleView(x, m) : table.equals("diaries") ? diaryView(x, m) : hollow ? hollowView(x, m) : postView(x, m));
		}
		return out;
	}

	private Object follow(StubServer.Req r, boolean on) {
		Map<String, Object> m = user(r);
		String u = required(r, "ucode", "参数错误");
		if (member(u) == null) throw no("用户不存在");
		if (u.equals(me(m))) throw no("不能关注自己");
		if (on) {
			if (follows(m, u)) throw no("已经关注过了");
			db.add("follows", "ucode", me(m), "target", u, "add_time", now());
			notify(u, 3, me(m), 0, 0, 0, "关注了你");
		} else if (db.remove("follows", "ucode", me(m), "target", u) == 0) {
			throw no("尚未关注");
		}
		return ok();
	}

	private Object friends(StubServer.Req r, boolean following) {
		Map<String, Object> m = user(r);
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> f : page(newest(db.where("follows", following ? "ucode" : "target", me(m))), r)) {
			Map<String, Object> o = member(s(f, following ? "target" : "ucode"));
			out.add(row("ucode", me(o), "nickname", nick(o), "real_name", s(o, "real_name"), "sex", n(o, "sex"),
					"certificate", s(o, "certificate"), "avatars", s(o, "avatars"), "type", isCounsellor(o) ? 3 : 1,
					"is_follow", follows(m, me(o)) ? 1 : 2));
		}
		return ok("list", out.isEmpty() ? null : out); // no one: no list (FriendsListActivity then shows its hint)
	}

	private Object report(StubServer.Req r) {
		Map<String, Object> m = user(r);
		required(r, "report_id", "参数错误");
		if (db.find("reports", "ucode", me(m), "type", r.a("type"), "report_id", r.a("report_id")) != null) throw no("您已举报过");
		db.add("reports", "ucode", me(m), "type", r.a("type"), "report_id", r.a("report_id"), "add_time", now());
		return ok("msg", "举报成功");
	}

	private Object feedback(StubServer.Req r) {
		Map<String, Object> m = me(r);
		db.add("feedback", "ucode", me(m), "content", required(r, "content", "至少得吐槽几句吧！"), "type", r.a("type"), "add_time", now());
		return ok("msg", "感谢您的反馈");
	}

	private Object share(StubServer.Req r) {
		Map<String, Object> m = me(r);
		if (m != null) earn(m, "share");
		return ok();
	}

	private Object release(StubServer.Req r) {
		@SuppressWarnings("unchecked")
		Map<String, Object> v = (Map<String, Object>) db.conf.get("release");
		boolean newer = v != null && !s(v, "version").equalsIgnoreCase(r.a("v"));
		Map<String, Object> out = ok();
		if (v != null) out.putAll(v);
		if (!newer) out.put("download_url", "");
		return out;
	}

	// ---------------------------------------------------------------- counsellors

	private Map<String, Object> consultantView(Map<String, Object> c, Map<String, Object> me) {
		Map<String, Object> v = row();
		for (String k : new String[] {"ucode", "avatars", "real_name", "nickname", "certificate", "price2", "org", "good_cat", "brief",
				"learning", "specialty", "language", "address", "color", "reclang", "lv"}) v.put(k, s(c, k));
		for (String k : new String[] {"identity_status", "cur_status", "reserve_money", "sex"}) v.put(k, n(c, k));
		String u = me(c);
		List<Map<String, Object>> evals = db.where("evaluations", "ucode", u);
		double sum = 0;
		for (Map<String, Object> e : evals) sum += dbl(e.get("score"));
		Set<Object> answered = new LinkedHashSet<Object>();
		for (Map<String, Object> x : db.where("comments", "kind", "post", "ucode", u)) answered.add(x.get("target"));
		List<Map<String, Object>> diaries = newest(db.where("diaries", "ucode", u));
		v.putAll(row("id", n(c, "id"), "consult_id", u, "price", number(dbl(c.get("price"))), "city", area(c.get("city_id")),
				"province", area(c.get("province_id")), "city_id", n(c, "city_id"), "province_id", n(c, "province_id"),
				"zans", db.count("zans", "type", 1, "target", u), "is_zan", liked(me, 1, u) ? 1 : 0, "is_follow", follows(me, u) ? 1 : 0,
				"score", evals.isEmpty() ? 5.0 : Math.round(sum / evals.size() * 10) / 10.0, "evaluates", evals.size(),
				"problem_num", answered.size(), "good_cat", s(c, "good_cat"),
				"diary_id", diaries.isEmpty() ? 0 : n(diaries.get(0), "id"), "diary_title", diaries.isEmpty() ? "" : s(diaries.get(0), "title")));
		return v;
	}

	/** Certified counsellors, most liked first, filtered by category (cat_ids) and city. */
	private List<Map<String, Object>> consultants(Map<String, Object> me, StubServer.Req filter) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		int cat = filter == null ? 0 : num(filter.a("cat")), city = filter == null ? 0 : num(filter.a("city"));
		for (Map<String, Object> c : db.where("members", "type", 3)) {
			if (cat != 0 && !("," + s(c, "cat_ids") + ",").contains("," + cat + ",")) continue;
			if (city != 0 && n(c, "city_id") != city && n(c, "province_id") != city) continue;
			out.add(consultantView(c, me));
		}
		final int price = filter == null ? 0 : num(filter.a("price"));
		Collections.sort(out, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				if (price != 0) return (price == 1 ? -1 : 1) * Double.compare(dbl(a.get("price")), dbl(b.get("price")));
				return n(b, "zans") != n(a, "zans") ? n(b, "zans") - n(a, "zans") : n(a, "id") - n(b, "id");
			}
		});
		return out;
	}

	private Object plist(StubServer.Req r) {
		return ok("consultant", page(consultants(me(r), r), r));
	}

	private Object search(StubServer.Req r) {
		String kw = required(r, "keyword", "请输入关键字").replace(" ", "");
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : consultants(me(r), null))
			if ((s(c, "real_name") + s(c, "nickname") + s(c, "org")).contains(kw)) out.add(c);
		return ok("consultant", page(out, r));
	}

	private Object famous(StubServer.Req r) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : consultants(me(r), null)) if (n(member(s(c, "ucode")), "famous") == 1) out.add(c);
		return ok("consultant", out);
	}

	/** Four counsellors for the home page; each "change" shows the next four. */
	private List<Map<String, Object>> batch(Map<String, Object> me, int round) {
		List<Map<String, Object>> all = consultants(me, null), out = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < Math.min(4, all.size()); i++) out.add(all.get((round * 4 + i) % all.size()));
		return out;
	}

	private Object mainIndex(StubServer.Req r) {
		Map<String, Object> me = me(r);
		List<Map<String, Object>> toppics = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> ts = newest(db.all("topics"));
		Map<String, Object> t = ts.isEmpty() ? null : ts.get(0);
		if (t != null) toppics.add(row("pa", s(t, "id"), "mod", "toppic", "pic", s(t, "pic"), "title", s(t, "title"), "brief", s(t, "title"),
				"type", 1, "comments", db.count("posts", "topic_id", t.get("id"))));
		return ok("adv", db.all("home_adv"), "consultant", batch(me, changeRound), "toppics", toppics, "id", n(t, "id"),
				"topic_id", n(t, "id"), "topic_title", s(t, "title"), "topic_pic", s(t, "pic"), "topic_discuss", toppics.isEmpty() ? 0 : toppics.get(0).get("comments"));
	}

	private Object publicIndex(StubServer.Req r) {
		Map<String, Object> me = me(r);
		return ok("consultant", consultants(me, null), "new_msgs", me == null ? 0 : unread(me).size(),
				"new_orders", me == null ? 0 : pendingOrders(me), "phrase", str(db.conf.get("phrase")));
	}

	private Object replyProblem(StubServer.Req r) {
		Map<String, Object> c = counsellor(r.a("ucode"));
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : posts(me(r)))
			if (db.find("comments", "kind", "post", "target", p.get("id"), "ucode", me(c)) != null) l.add(p);
		return ok("list", views(page(l, r), me(r)));
	}

	private Object consultantHome(StubServer.Req r) {
		Map<String, Object> c = !empty(r.a("ucode")) ? member(r.a("ucode")) : db.find("members", "id", r.a("id"));
		if (c == null || !isCounsellor(c)) throw no("咨询师不存在");
		Map<String, Object> v = ok();
		v.putAll(consultantView(c, me(r)));
		return v;
	}

	private Object evaluateList(StubServer.Req r) {
		Map<String, Object> c = !empty(r.a("ucode")) ? member(r.a("ucode")) : db.find("members", "id", r.a("consultant_id"));
		if (c == null || !isCounsellor(c)) throw no("咨询师不存在");
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> e : page(newest(db.where("evaluations", "ucode", me(c))), r)) {
			Map<String, Object> v = who(s(e, "member"));
			v.putAll(row("id", n(e, "id"), "score", dbl(e.get("score")), "content", s(e, "content"), "add_time", s(e, "add_time"), "consult_id", me(c)));
			out.add(v);
		}
		Map<String, Object> v = consultantView(c, me(r));
		return ok("nickname", nick(c), "avatars", s(c, "avatars"), "certificate", s(c, "certificate"), "score", v.get("score"), "evaluate", out);
	}

	private Object evaluate(StubServer.Req r) {
		Map<String, Object> m = user(r);
		Map<String, Object> o = db.find("orders", "id", r.a("order_id"), "member", me(m));
		if (o == null) throw no("订单不存在");
		if (!empty(r.a("ucode")) && !r.a("ucode").equals(s(o, "ucode"))) throw no("订单与咨询师不符");
		if (n(o, "order_status") != 2 && n(o, "order_status") != 4) throw no("该订单还不能评价");
		if (n(o, "is_evaluate") == 1) throw no("您已评价过该订单");
		double score = dbl(r.a("score"));
		if (score <= 0 || score > 5) throw no("请给咨询师打分");
		db.add("evaluations", "order_id", o.get("id"), "ucode", s(o, "ucode"), "member", me(m), "score", score,
				"content", required(r, "content", "评价内容不能为空!"), "add_time", now());
		o.put("is_evaluate", 1);
		return ok();
	}

	private Object rewardList(StubServer.Req r) {
		String u = !empty(r.a("ucode")) ? me(counsellor(r.a("ucode"))) : "";
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> x : page(newest(db.where("rewards", "target", u)), r)) {
			Map<String, Object> v = who(s(x, "ucode"));
			v.putAll(row("id", n(x, "id"), "add_time", s(x, "add_time"), "title", s(x, "title"), "money", s(x, "money"),
					"brief", s(x, "brief"), "reward_type", n(x, "reward_type")));
			out.add(v);
		}
		return ok("list", out);
	}

	/** 48 half-hour slots of one day: 1 = free (inside the counsellor's hours and not booked). */
	private Object schedule(StubServer.Req r) {
		Map<String, Object> c = counsellor(r.a("ucode"));
		String day = r.a("period").length() >= 10 ? r.a("period").substring(0, 10) : r.a("period");
		List<Map<String, Object>> slots = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < 48; i++) {
			int minute = (i + 1) * 30;
			boolean free = minute >= n(c, "work_from") * 60 && minute <= n(c, "work_to") * 60;
			for (Map<String, Object> o : db.where("orders", "ucode", me(c)))
				if (n(o, "order_status") <= 2 && slot(o).equals(day + "#" + minute)) free = false;
			slots.add(row("hour", free ? 1 : 0));
		}
		return ok("schedule", slots);
	}

	private static String slot(Map<String, Object> o) {
		long t = (long) dbl(o.get("reserve_time"));
		if (t == 0) return "";
		Date d = new Date(t > 100000000000L ? t : t * 1000);
		String[] hm = new SimpleDateFormat("yyyy-MM-dd#H#m", Locale.US).format(d).split("#");
		return hm[0] + "#" + (Integer.parseInt(hm[1]) * 60 + Integer.parseInt(hm[2]));
	}

	// ---------------------------------------------------------------- check-in and credit

	private static String day(String checkTime) {
		if (checkTime.matches("\\d{9,}")) {
			long t = Long.parseLong(checkTime);
			return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(t > 100000000000L ? t : t * 1000));
		}
		return checkTime.length() >= 10 ? checkTime.substring(0, 10) : checkTime.isEmpty() ? today() : checkTime;
	}

	private Object getCheck(StubServer.Req r) {
		Map<String, Object> m = user(r);
		Map<String, Object> c = db.find("checkins", "ucode", me(m), "day", day(r.a("check_time")));
		if (c == null) throw no("未签到");
		Map<String, Object> mood = db.find("moods", "mood_id", c.get("mood_id"));
		return ok("mood_id", s(c, "mood_id"), "open_type", s(c, "open_type"), "content", s(c, "content"), "title", s(mood, "title"),
				"pic", s(mood, "pic"), "bg_pic", s(mood, "bg_pic"));
	}

	private Object postCheck(StubServer.Req r) {
		Map<String, Object> m = user(r);
		Map<String, Object> mood = db.find("moods", "mood_id", required(r, "mood_id", "请选择心情"));
		if (mood == null) throw no("请选择心情");
		if (db.find("checkins", "ucode", me(m), "day", today()) != null) throw no("今天已经签到过了");
		db.add("checkins", "ucode", me(m), "day", today(), "mood_id", n(mood, "mood_id"), "content", r.a("content"),
				"open_type", num(r.a("open_type")), "add_time", now());
		earn(m, "sign");
		return ok("mood_id", s(mood, "mood_id"), "title", s(mood, "title"), "pic", s(mood, "pic"), "bg_pic", s(mood, "bg_pic"),
				"content", r.a("content"), "open_type", r.a("open_type"));
	}

	private Object credit(StubServer.Req r) {
		Map<String, Object> m = user(r);
		int score = n(m, "credit"), lv = 1 + score / 100, day = 0;
		List<Map<String, Object>> rules = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : db.where("credits", "ucode", me(m), "day", today())) day += n(c, "score");
		for (Map<String, Object> rule : db.all("credit_rules"))
			rules.add(row("name", s(rule, "name"), "score", s(rule, "score"),
					"is_get", db.find("credits", "ucode", me(m), "rule", rule.get("key"), "day", today()) != null ? 1 : 0));
		return ok("lv", "LV" + lv, "next_lv", "LV" + (lv + 1), "score", score, "next_score", lv * 100, "need_score", lv * 100 - score,
				"day_score", day, "nickname", nick(m), "avatars", s(m, "avatars"), "url", str(db.conf.get("credit_rule_url")), "list", rules);
	}

	// ---------------------------------------------------------------- money: coupons, orders, bills, payments

	private List<Map<String, Object>> usableCoupons(Map<String, Object> m) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : db.where("coupons", "ucode", me(m), "status", 0))
			if (s(c, "expire").compareTo(today()) >= 0) out.add(c);
		return out;
	}

	private Object coupons(StubServer.Req r) {
		Map<String, Object> m = user(r);
		List<Map<String, Object>> use = new ArrayList<Map<String, Object>>(), past = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : newest(db.where("coupons", "ucode", me(m)))) {
			Map<String, Object> v = row("id", n(c, "id"), "add_time", s(c, "add_time"), "name", s(c, "name"), "money", s(c, "money"),
					"pic", s(c, "pic"), "use_time", empty(s(c, "use_time")) ? s(c, "expire") : s(c, "use_time"));
			if (n(c, "status") == 0 && s(c, "expire").compareTo(today()) >= 0) use.add(v);
			else past.add(withStatus(v, n(c, "status") == 1 ? 1 : 2));
		}
		return ok("use_list", use, "past_list", past);
	}

	private static Map<String, Object> withStatus(Map<String, Object> v, int status) {
		v.put("status", status);
		return v;
	}

	private Object exchange(StubServer.Req r) {
		Map<String, Object> m = user(r);
		String sn = required(r, "sn", "请输入兑换码");
		Map<String, Object> code = db.find("coupon_codes", "sn", sn);
		if (code == null) throw no("兑换码无效");
		if (db.find("coupons", "ucode", me(m), "sn", sn) != null) throw no("您已兑换过该优惠券");
		if (db.count("coupons", "sn", sn) >= n(code, "limit")) throw no("该兑换码已被领完");
		String expire = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + n(code, "days") * 86400000L));
		db.add("coupons", "ucode", me(m), "sn", sn, "name", s(code, "name"), "money", n(code, "money"), "pic", s(code, "pic"),
				"status", 0, "expire", expire, "use_time", "", "add_time", now());
		return ok("msg", "兑换成功");
	}

	private Object money(StubServer.Req r) {
		Map<String, Object> m = user(r);
		return ok("money", dbl(m.get("money")), "coupon_num", String.valueOf(usableCoupons(m).size()));
	}

	private Map<String, Object> bill(Map<String, Object> m, int type, double paid, String remark, Object... details) {
		// on the wire money paid out carries a minus, money back none (AccountDetailActivity reads the sign)
		Map<String, Object> b = db.add("bills", "ucode", me(m), "type", type, "money", money(0.0 - paid), "remark", remark, "add_time", now());
		b.put("sn", "B" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + (1000 + n(b, "id")));
		b.putAll(row(details));
		return b;
	}

	private void pay(Map<String, Object> m, double amount) {
		if (dbl(m.get("money")) + 1e-9 < amount) throw no("余额不足，请选择其他支付方式");
		m.put("money", Math.round((dbl(m.get("money")) - amount) * 100) / 100.0);
	}

	private static final int[] ORDER_TYPE = {0, 0, 1, 3}; // pay type 1/2/3 -> order type on the wire (0 now, 1 booked, 3 meeting)

	private Object buy(StubServer.Req r, int payType) {
		Map<String, Object> m = user(r);
		Map<String, Object> c = counsellor(r.a("ucode"));
		if (me(c).equals(me(m))) throw no("不能向自己发起咨询");
		int length = payType == 3 ? 0 : num(r.a("buy_length"));
		if (payType != 3 && length == 0) length = 5;
		if (payType != 3 && length < 5) throw no("每次咨询至少5分钟");
		if (payType != 1 && empty(r.a("reserve_time"))) throw no("请选择预约时间");
		double due = payType == 3 ? n(c, "reserve_money") : dbl(c.get("price")) * length, off = 0;
		Map<String, Object> coupon = null;
		if (!empty(r.a("coupon_id"))) {
			coupon = db.find("coupons", "id", r.a("coupon_id"), "ucode", me(m), "status", 0);
			if (coupon == null || !usableCoupons(m).contains(coupon)) throw no("优惠券不可用");
			off = Math.min(due, n(coupon, "money"));
		}
		pay(m, due - off);
		if (coupon != null) {
			coupon.put("status", 1);
			coupon.put("use_time", now());
		}
		Map<String, Object> o = db.add("orders", "member", me(m), "ucode", me(c), "type", ORDER_TYPE[payType], "order_status", 1,
				"charge", due, "pay", due - off, "coupon_money", off, "price", dbl(c.get("price")), "buy_length", length,
				"brief", r.a("brief"), "reserve_time", r.a("reserve_time"), "address", payType == 3 ? s(c, "address") : "",
				"reserve_money", payType == 3 ? due : 0, "is_evaluate", 0, "add_time", now());
		o.put("order_no", "D" + new SimpleDateFormat("yyyyMMddHHmm", Locale.US).format(new Date()) + n(o, "id"));
		o.put("book_date", slot(o).isEmpty() ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(
				new Date((long) dbl(o.get("reserve_time")) * (dbl(o.get("reserve_time")) > 100000000000L ? 1 : 1000))));
		bill(m, payType == 1 ? 1 : 5, due - off, "向" + nick(c) + "咨询", "order_id", o.get("id"), "nickname", nick(c),
				"real_name", s(c, "real_name"), "price", money(dbl(c.get("price")) * (payType == 1 ? 1 : 60)), "buy_length", String.valueOf(length), "leave_length", String.valueOf(length),
				"use_coupon", coupon == null ? 0 : 1, "conpon_money", (int) off, "pay", money(due - off), "reserve_money", money(payType == 3 ? due : 0),
				"address", s(o, "address"), "brief", r.a("brief"), "remark_title", "咨询");
		systemMessage(me(c), "新订单", nick(m) + " 向您发起了咨询，订单号 " + s(o, "order_no"));
		return ok("id", n(o, "id"), "order_no", s(o, "order_no"), "money", dbl(m.get("money")));
	}

	private int pendingOrders(Map<String, Object> m) {
		return db.count("orders", "ucode", me(m), "order_status", 1) + db.count("orders", "member", me(m), "order_status", 1);
	}

	private Map<String, Object> orderView(Map<String, Object> o, Map<String, Object> m) {
		boolean mine = me(m).equals(s(o, "member"));
		Map<String, Object> other = member(s(o, mine ? "ucode" : "member"));
		Map<String, Object> c = member(s(o, "ucode"));
		Map<String, Object> v = row();
		for (String k : new String[] {"id", "order_no", "type", "order_status", "is_evaluate", "add_time", "brief", "book_date", "address", "buy_length"})
			v.put(k, o.get(k));
		v.putAll(row("ucode", me(other), "member_id", n(other, "id"), "nickname", nick(other), "avatars", s(other, "avatars"),
				"certificate", s(c, "certificate"), "identity_status", n(c, "identity_status"), "cur_status", n(c, "cur_status"),
				"price", number(dbl(o.get("price"))), "price2", s(c, "price2"), "position", mine ? 1 : 2, "member_type", isCounsellor(other) ? 2 : 1,
				"charge", money(dbl(o.get("charge"))), "money", dbl(m.get("money")), "reserve_money", dbl(o.get("reserve_money")),
				"mobile", s(m, "mobile"))); // the viewer's own balance and phone (ListDetailsActivity)
		return v;
	}

	private Object myOrders(StubServer.Req r) {
		Map<String, Object> m = user(r);
		int type = num(r.a("type"));
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> o : newest(db.all("orders"))) {
			if (!me(m).equals(s(o, "member")) && !me(m).equals(s(o, "ucode"))) continue;
			int st = n(o, "order_status");
			if (type == 1 && st != 1 || type == 2 && st != 2 && st != 4 || type == 3 && st != 3 && st != 5 && st != 6) continue;
			out.add(orderView(o, m));
		}
		return ok("order", page(out, r));
	}

	private Map<String, Object> myOrder(StubServer.Req r, Map<String, Object> m) {
		Map<String, Object> o = db.find("orders", "id", r.a("id"));
		if (o == null || !me(m).equals(s(o, "member")) && !me(m).equals(s(o, "ucode"))) throw no("订单不存在");
		return o;
	}

	private Object orderDetail(StubServer.Req r) {
		Map<String, Object> m = user(r);
		Map<String, Object> v = ok();
		v.putAll(orderView(myOrder(r, m), m));
		return v;
	}

	private Object changeOrder(StubServer.Req r) {
		Map<String, Object> m = user(r);
		Map<String, Object> o = myOrder(r, m);
		int to = num(r.a("order_status"));
		boolean buyer = me(m).equals(s(o, "member"));
		if (n(o, "order_status") != 1) throw no("订单状态已改变");
		if (to == 6 && !buyer || (to == 2 || to == 3) && buyer || to != 2 && to != 3 && to != 6) throw no("无权执行此操作");
		o.put("order_status", to);
		Map<String, Object> payer = member(s(o, "member"));
		if (to != 2 && dbl(o.get("pay")) > 0) { // refund of what the balance paid
			payer.put("money", Math.round((dbl(payer.get("money")) + dbl(o.get("pay"))) * 100) / 100.0);
			bill(payer, 3, -dbl(o.get("pay")), "订单" + s(o, "order_no") + "退款", "remark_title", "退款", "order_id", o.get("id"));
		}
		String what = to == 2 ? "已接受" : to == 3 ? "已拒绝" : "已取消";
		systemMessage(s(o, buyer ? "ucode" : "member"), "订单" + what, "订单 " + s(o, "order_no") + " " + what);
		return ok("msg", "订单" + what);
	}

	private Object callInfo(StubServer.Req r) {
		Map<String, Object> m = user(r);
		Map<String, Object> c = counsellor(!empty(r.a("ucode")) ? r.a("ucode") : r.a("consultant_id"));
		return ok("price", (int) dbl(c.get("price")), "price2", s(c, "price2"), "money", dbl(m.get("money")), "reserve_money", n(c, "reserve_money"),
				"address", s(c, "address"), "cur_status", n(c, "cur_status"), "identity_status", n(c, "identity_status"),
				"certificate", s(c, "certificate"), "avatars", s(c, "avatars"), "nickname", nick(c), "mobile", s(m, "mobile"), "ucode", me(c));
	}

	private Object myBill(StubServer.Req r) {
		Map<String, Object> m = user(r);
		double spent = 0;
		List<Map<String, Object>> all = newest(db.where("bills", "ucode", me(m))), out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> b : all) spent -= dbl(b.get("money"));
		for (Map<String, Object> b : page(all, r))
			out.add(row("type", n(b, "type"), "sn", s(b, "sn"), "money", s(b, "money"), "remark", s(b, "remark"), "add_time", s(b, "add_time")));
		return ok("price", dbl(m.get("money")), "all_price", money(Math.max(0, spent)), "bill", out.isEmpty() ? null : out); // none: no list (MyAccountActivity's 暂无清单)
	}

	private Object billDetails(StubServer.Req r) {
		Map<String, Object> m = user(r);
		Map<String, Object> b = db.find("bills", "sn", r.a("sn"), "ucode", me(m));
		if (b == null) throw no("账单不存在");
		Map<String, Object> v = ok();
		v.putAll(b);
		v.put("out_trade_no", s(b, "sn"));
		v.put("type", s(b, "type"));
		try { // the detail screen reads its time in seconds (DateUtil.timesbymin)
			v.put("add_time", String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(s(b, "add_time")).getTime() / 1000));
		} catch (java.text.ParseException e) {
			// left as stored
		}
		return v;
	}

	/** Alipay (create_pay_id) and WeChat (unifiedorder) orders: made unpaid; nothing here marks them paid. */
	private Object createPay(StubServer.Req r, boolean wechat) {
		Map<String, Object> m = user(r);
		double amount = dbl(r.a("money"));
		if (wechat && amount <= 0) throw no("请输入正确的金额");
		String no = "T" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + (db.all("payments").size() + 1);
		Map<String, Object> p = db.add("payments", "out_trade_no", no, "ucode", me(m), "type", r.a("type"), "money", amount,
				"channel", wechat ? "wechat" : "alipay", "paid", 0, "add_time", now());
		// The prepay_id is a random string made here, not one from WeChat Pay's unified-order API,
		// so a WeChat client cannot complete a real payment with it.
		if (wechat) p.put("prepay_id", "wx" + Long.toHexString(random.nextLong() & Long.MAX_VALUE));
		return ok("out_trade_no", no, "prepay_id", s(p, "prepay_id"));
	}

	private Object reward(StubServer.Req r) {
		Map<String, Object> m = user(r);
		Map<String, Object> c = counsellor(r.a("ucode"));
		int type = num(r.a("reward_type"));
		int amount = num(r.a("money"));
		if (amount <= 0) throw no("请选择打赏金额");
		Map<String, Object> note = type == 3 ? db.find("diaries", "id", r.a("reward_id")) : null;
		if (type == 3 && note == null) throw no("笔记不存在");
		pay(m, amount);
		db.add("rewards", "ucode", me(m), "target", me(c), "reward_type", type, "reward_id", r.a("reward_id"), "money", amount,
				"brief", r.a("brief"), "title", note == null ? "打赏咨询师" : s(note, "title"), "add_time", now());
		bill(m, 7, amount, "打赏" + nick(c), "nickname", nick(c), "real_name", s(c, "real_name"), "reward_type", type, "title", s(note, "title"),
				"brief", r.a("brief"), "remark_title", "打赏");
		systemMessage(me(c), "打赏", nick(m) + " 打赏了您 " + amount + " 元");
		return ok("money", dbl(m.get("money")));
	}
}
