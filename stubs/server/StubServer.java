// Stand-in for the app's own HTTP API (hosts 203.0.113.10:8080 and 203.0.113.1:8080, paths *.qoco and *.do) and
// for Qiniu's upload host. The app reaches it through -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>, its URLs
// as written: the proxy sends the absolute URL and the request is routed here by its path. Requests are form POSTs
// (parameters also read from the query string); account/otherAccount arrive as Des.encryptDES(plain, key) and are
// decrypted with the JDK. State (users, circles, friends, postings, uploads) lives in memory and every answer is
// computed from it: respCode 0 and the payload at the top level, or respCode 1 and respMsg. sign is not checked.
// getMobileVcode prints the SMS code on the console and does not answer it; a phone login (source 4) and
// putBindMobile carry it as vcode and are refused without it. A phone login answers a token that the app's
// later logins of that phone send instead of a code.
//
// Settings (system properties):
//   stub.port         port on 127.0.0.1 taken by main (0, the default: a free port)
//   stub.desKey       DES key of account/otherAccount (default: com.common.Config.DES_KEY, "QocoDesK")
//   stub.version      latest app version (default "1.0", the app's versionName: up to date)
//   stub.versionText  text of the latest version
//   stub.force        "true": the latest version is a forced update
// Read on every request, so a test may change them while the server runs.
//
// Served besides the API:
//   POST http://upload.qiniu.com/?key=<k>&token=<t>  body = file bytes; 200 {"key"} for a key/token pair
//                                                      handed out by getUptoken, else 401 {"error"}
//   GET  http://203.0.113.10:8080/files/<key>          an uploaded file, or qoco-<stub.version>.apk
//
// Among the app's paths it also answers the two that FragmentCouponTwo and FragmentPosting call:
// posting/getNoReadPosingUserList (account, cpid) and posting/getCollaborativeCalendarList (account).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class StubServer {

	/** The app's host; every URL this stand-in hands out (files, APK, shared links) lies under it. */
	public static final String BASE = "http://203.0.113.10:8080/";
	private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	private static final String JSON = "application/json;charset=UTF-8";

	static class User {
		final int id;
		final String account, ccode;
		String source = "", mobile = "", nickname, head = "", registrationId = "";
		/** handed out by the first phone login with its SMS code; a later phone login (the app's start) sends it */
		String token;
		/** a putMyInfo has arrived: login's isUpdate turns "0" */
		boolean updated;
		final Set<User> friends = new LinkedHashSet<>();

		User(int id, String account, String ccode) {
			this.id = id;
			this.account = account;
			this.ccode = ccode;
			this.nickname = "用户" + ccode;
		}
	}

	static class Circle {
		/** ctype 2: a circle; 3: the two members of a friendship (made when a friend request is agreed) */
		final int id, ctype;
		final String name, ccode;
		final User owner;
		/** member -> their nickname in this circle (null: their own nickname) */
		final Map<User, String> members = new LinkedHashMap<>();

		Circle(int id, int ctype, String name, String ccode, User owner) {
			this.id = id;
			this.ctype = ctype;
			this.name = name;
			this.ccode = ccode;
			this.owner = owner;
			members.put(owner, null);
		}
	}

	/** One per circle it was sent to. deadline "yyyy-MM-dd HH:mm" or "", photo an upload key or "". */
	static class Posting {
		final int id;
		final Circle circle;
		final User author;
		final String content, photo, deadline;
		final LocalDateTime created = LocalDateTime.now();
		int openRead, top;
		final Set<User> likes = new LinkedHashSet<>();
		final Map<User, LocalDateTime> reads = new LinkedHashMap<>();
		final Map<User, String> alarms = new HashMap<>();
		final List<Comment> comments = new ArrayList<>();

		Posting(int id, Circle circle, User author, String content, String photo, String deadline, int openRead) {
			this.id = id;
			this.circle = circle;
			this.author = author;
			this.content = content;
			this.photo = photo;
			this.deadline = deadline;
			this.openRead = openRead;
		}
	}

	record Comment(User author, String content, LocalDateTime time, User replyTo, int type) {}

	record Apply(int id, User from, User to) {}

	record Report(Posting posting, User by) {}

	static class Fail extends Exception {
		Fail(String msg) {
			super(msg);
		}
	}

	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<Integer, Circle> circles = new LinkedHashMap<>();
	private final Map<Integer, Posting> postings = new LinkedHashMap<>();
	private final Map<Integer, Apply> applies = new LinkedHashMap<>();
	private final List<Report> reports = new ArrayList<>();
	private final Map<String, String> smsCodes = new HashMap<>(), tokens = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final Map<String, int[]> sizes = new HashMap<>();
	private final Random random = new Random();
	private int seq;
	private HttpServer http;

	/** Starts a server on 127.0.0.1:port (0: a free port). */
	public static StubServer start(int port) throws IOException {
		StubServer s = new StubServer();
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.http.createContext("/", s::handle);
		s.http.start();
		return s;
	}

	public static void main(String[] args) throws IOException {
		System.out.println("StubServer on 127.0.0.1:" + start(Integer.getInteger("stub.port", 0)).port());
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The last SMS code sent to this phone number, or null (for tests that type it in). */
	public synchronized String smsCode(String mobile) {
		return smsCodes.get(mobile);
	}

	/** The push registration id the app sent for this account, or null (for tests). */
	public synchronized String registrationId(String account) {
		User u = users.get(account);
		return u == null ? null : u.registrationId;
	}

	/** The postings reported so far, as "cpid:account of the reporter" (for tests). */
	public synchronized List<String> reports() {
		return reports.stream().map(r -> r.posting().id + ":" + r.by().account).toList();
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = form(ex.getRequestURI().getRawQuery(), new HashMap<>());
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.equals("/")) {
				upload(ex, q.get("key"), q.get("token"), body);
			} else if (path.startsWith("/files/")) {
				String key = path.substring(7);
				byte[] f = key.equals(apk()) ? ("qoco " + latest() + "\n").getBytes(StandardCharsets.UTF_8) : files.get(key);
				String type = key.endsWith(".apk") ? "application/vnd.android.package-archive" : URLConnection.guessContentTypeFromName(key);
				send(ex, f == null ? 404 : 200, type == null ? "application/octet-stream" : type, f == null ? new byte[0] : f);
			} else {
				form(new String(body, StandardCharsets.UTF_8), q);
				JSONObject o;
				try {
					o = api(path.substring(1).replaceFirst("\\.(qoco|do)$", ""), new Req(q));
					if (o != null) {
						o.put("respCode", 0).put("respMsg", "成功");
					}
				} catch (Fail f) {
					o = new JSONObject().put("respCode", 1).put("respMsg", f.getMessage());
					// the arrays some parsers read without a null check, so that they reach respMsg
					for (String k : new String[] {"photos", "reads", "likes", "comments", "commonCircles", "readPosingUsers", "noReadPosingUsers"}) {
						o.put(k, new JSONArray());
					}
				}
				send(ex, o == null ? 404 : 200, JSON, (o == null ? "{}" : o.toString()).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** The Qiniu stand-in: stores the bytes of a key handed out by getUptoken, with that key's token. */
	private void upload(HttpExchange ex, String key, String token, byte[] body) throws Exception {
		if (token == null || !token.equals(tokens.get(key))) {
			send(ex, 401, JSON, new JSONObject().put("error", "invalid token").toString().getBytes(StandardCharsets.UTF_8));
			return;
		}
		files.put(key, body);
		int[] size = new int[2];
		try {
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(body));
			if (image != null) {
				size = new int[] {image.getWidth(), image.getHeight()};
			}
		} catch (IOException e) {
			// not an image: no size
		}
		sizes.put(key, size);
		send(ex, 200, JSON, new JSONObject().put("key", key).toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The answer of one API path (suffix removed), null for an unknown path. */
	private JSONObject api(String name, Req r) throws Exception {
		User me = name.equals("user/login") || name.equals("user/getMobileVcode") ? null : account(r.plain("account"));
		JSONObject o = new JSONObject();
		switch (name) {
		// user
		case "user/login": {
			String account = r.plain("account");
			User u = users.get(account);
			boolean coded = r.s("vcode").equals(smsCodes.get(account));
			if (r.s("source").equals("4") && !coded && (u == null || !r.s("token").equals(u.token))) {
				throw new Fail("请输入正确的验证码");
			}
			if (u == null) {
				u = new User(++seq, account, code("0123456789", c -> users.values().stream().anyMatch(x -> x.ccode.equals(c))));
				users.put(account, u);
			}
			u.source = r.s("source");
			if (u.source.equals("4")) {
				u.mobile = account;
				if (coded) {
					smsCodes.remove(account);
					u.token = u.token == null ? UUID.randomUUID().toString() : u.token;
				}
				o.put("token", u.token);
			}
			return o.put("bindStatus", u.mobile.isEmpty() ? "0" : "1").put("isUpdate", u.updated ? "0" : "1");
		}
		case "user/getMobileVcode": {
			String code = code("0123456789", c -> false);
			smsCodes.put(r.s("mobile"), code);
			System.out.println("StubServer: SMS code for " + r.s("mobile") + ": " + code);
			return o;
		}
		case "user/putBindMobile":
			if (!r.s("vcode").equals(smsCodes.get(r.s("mobile")))) {
				throw new Fail("请输入正确的验证码");
			}
			smsCodes.remove(r.s("mobile"));
			me.mobile = r.s("mobile");
			return o;
		case "user/putRegisterJPush":
			me.registrationId = r.s("registrationid");
			return o;
		case "user/getUptoken":
		case "posting/getUptoken": {
			String key = (r.s("type").equals("1") ? "head" : "posting") + (++seq) + ".jpg", token = UUID.randomUUID().toString();
			tokens.put(key, token);
			return o.put("fname", key).put("uptoken", token);
		}
		// my
		case "my/putMyInfo":
			if (r.has("nickname")) {
				me.nickname = r.s("nickname");
			}
			if (r.has("headimgurl")) {
				String h = r.s("headimgurl");
				me.head = h.isEmpty() || h.matches("(?i)https?://.*") ? h : fileUrl(h);
			}
			me.updated = true;
			return o;
		case "my/getMyInfo":
			return o.put("nickname", me.nickname).put("headimgurl", me.head).put("bindMobile", me.mobile)
					.put("circleNum", circlesOf(me, 2).size()).put("peopleNum", me.friends.size()).put("ccode", me.ccode);
		case "my/getMyCircleList": {
			List<JSONObject> l = new ArrayList<>();
			for (Circle c : circlesOf(me, 0)) {
				l.add(json(c, me));
			}
			return o.put("myCircleInfos", byLetter(l, "cname", "myCircles"));
		}
		case "my/getMyFriendList": {
			List<JSONObject> l = new ArrayList<>();
			for (User u : me.friends) {
				l.add(person(null, u).put("friendid", u.id).put("shareCircles", refs(common(me, u), me)));
			}
			return o.put("myFriends", byLetter(l, "nickname", "myFriendInfos"));
		}
		// version
		case "version/getAppVersionInfo":
			return o.put("version", latest()).put("content", System.getProperty("stub.versionText", "圈圈" + latest() + "版本"))
					.put("downloadUrl", fileUrl(apk())).put("isforce", Boolean.getBoolean("stub.force") ? 1 : 0);
		case "version/getAppAuditingInfo":
			// "1": the asking version is newer than the latest published one, i.e. still being audited
			return o.put("status", compareVersions(r.s("version"), latest()) > 0 ? "1" : "0");
		// circle
		case "circle/putCircleInfo": {
			String ccode = code("ABCDEFGHJKLMNPQRSTUVWXYZ", c -> circles.values().stream().anyMatch(x -> x.ccode.equals(c)));
			Circle c = new Circle(++seq, r.i("ctid"), r.s("ctname"), ccode, me);
			circles.put(c.id, c);
			return o.put("cid", c.id).put("ccode", c.ccode);
		}
		case "circle/putFriendJoinCircle": {
			Circle c = circle(r.i("cid"));
			for (int id : r.ids("friendids")) {
				c.members.putIfAbsent(user(id), null);
			}
			return o;
		}
		case "circle/putUserInvitation":
			return share("circle", r.i("cid"));
		case "circle/getCircleInfo":
			return json(circle(r.i("cid")), me);
		case "circle/putUserExitCircle":
			circle(r.i("cid")).members.remove(me);
			return o;
		case "circle/dissolveCircle": {
			Circle c = circle(r.i("cid"));
			circles.remove(c.id);
			postings.values().removeIf(p -> p.circle == c);
			return o;
		}
		case "circle/getSpecifiedCircleUserInfo":
			return o.put("nickname", nick(circle(r.i("cid")), me));
		case "circle/getCircleInfoByCcode":
			for (Circle c : circles.values()) {
				if (c.ctype == 2 && c.ccode.equalsIgnoreCase(r.s("ccode"))) {
					// here ctname is the circle's name
					return json(c, me).put("ctname", c.name);
				}
			}
			throw new Fail("圈圈码不存在");
		case "circle/putUserJoinCircle":
			circle(r.i("cid")).members.putIfAbsent(me, null);
			return o;
		case "circle/getCircleMemberList": {
			Circle c = circle(r.i("cid"));
			List<JSONObject> l = new ArrayList<>();
			for (User u : c.members.keySet()) {
				l.add(person(c, u).put("relation", u == me ? "3" : me.friends.contains(u) ? "1" : "2")
						.put("postion", u == c.owner ? 1 : 0).put("commonCircles", refs(common(me, u), me)));
			}
			return o.put("memberNum", c.members.size()).put("circleMembers", byLetter(l, "nickname", "cmInfos"));
		}
		case "circle/removeMember":
			circle(r.i("cid")).members.remove(user(r.i("userid")));
			return o;
		case "circle/getUserCommonCircleList":
			return o.put("commonCircles", refs(common(me, account(r.plain("otherAccount"))), me));
		case "circle/putUserCircleNickname":
			circle(r.i("cid")).members.replace(me, r.s("nickname"));
			return o;
		// friend
		case "friend/putFriendApply": {
			User to = user(r.i("auditUserid"));
			if (to == me) {
				throw new Fail("不能添加自己为好友");
			}
			if (applies.values().stream().noneMatch(a -> a.from() == me && a.to() == to)) {
				Apply a = new Apply(++seq, me, to);
				applies.put(a.id(), a);
			}
			return o;
		}
		case "friend/getFriendByCcode":
			for (User u : users.values()) {
				if (u.ccode.equals(r.s("ccode"))) {
					return o.put("headimgurl", u.head).put("nickname", u.nickname).put("friendid", u.id);
				}
			}
			throw new Fail("圈圈号不存在");
		case "friend/putFriendApplyAudit": {
			Apply a = applies.get(r.i("applyid"));
			if (a == null || a.to() != me) {
				throw new Fail("好友申请不存在");
			}
			applies.remove(a.id());
			if (r.s("status").equals("1") && me.friends.add(a.from())) {
				a.from().friends.add(me);
				Circle pair = new Circle(++seq, 3, "", "", me);
				pair.members.put(a.from(), null);
				circles.put(pair.id, pair);
			}
			return o;
		}
		case "friend/gettFriendApplyList": {
			JSONArray l = new JSONArray();
			for (Apply a : applies.values()) {
				if (a.to() == me) {
					l.put(person(null, a.from()).put("applyid", a.id()));
				}
			}
			return o.put("friends", l);
		}
		case "friend/putUserShareCcode":
			return share("user", me.id);
		// posting
		case "posting/getHomeCirclePostingList":
			return o.put("circlePostings", page(p -> p.circle.members.containsKey(me), r, me));
		case "posting/getPersonalCirclePostingList": {
			User other = account(r.plain("otherAccount"));
			return o.put("circlePostings", page(p -> p.author == other && (other == me || p.circle.members.containsKey(me)), r, me));
		}
		case "posting/getSpecifiedCirclePostingList": {
			Circle c = circle(r.i("cid"));
			o = json(c, me);
			return o.put("myConnections", o.get("members")).put("circlePostings", page(p -> p.circle == c, r, me));
		}
		case "posting/getPostingDetail":
			return json(posting(r.i("cpid")), me);
		case "posting/putUserLike":
			posting(r.i("cpid")).likes.add(me);
			return o;
		case "posting/cancelTop":
			posting(r.i("cpid")).top = 0;
			return o;
		case "posting/putPostingOpenRead":
			posting(r.i("cpid")).openRead = r.i("openRead");
			return o;
		case "posting/putUserConfirmRead":
			posting(r.i("cpid")).reads.putIfAbsent(me, LocalDateTime.now());
			return o;
		case "posting/getReadPosingUserList":
		case "posting/getNoReadPosingUserList": {
			Posting p = posting(r.i("cpid"));
			boolean read = name.contains("getRead");
			JSONArray l = new JSONArray();
			for (User u : read ? p.reads.keySet() : noReads(p)) {
				l.put(read ? person(p.circle, u).put("readTime", p.reads.get(u).format(MINUTE)) : person(p.circle, u));
			}
			return o.put("myReadStatus", readStatus(p, me)).put(read ? "readPosingUsers" : "noReadPosingUsers", l);
		}
		case "posting/putUserComment": {
			User to = r.i("replyUserid") == 0 ? null : user(r.i("replyUserid"));
			posting(r.i("cpid")).comments.add(new Comment(me, r.s("content"), LocalDateTime.now(), to, r.i("type")));
			return o;
		}
		case "posting/putUserReport":
			reports.add(new Report(posting(r.i("cpid")), me));
			return o;
		case "posting/delUserPosting":
			postings.remove(posting(r.i("cpid")).id);
			return o;
		case "posting/putPostingAlarmClock":
			posting(r.i("cpid")).alarms.put(me, r.s("alarmClock"));
			return o;
		case "posting/putPostingInfo": {
			List<Circle> to = new ArrayList<>();
			for (int cid : r.ids("cids")) {
				to.add(circle(cid));
			}
			for (Circle c : to) {
				Posting p = new Posting(++seq, c, me, r.s("content"), r.s("pnames"), r.s("deadline"), r.s("openRead").equals("1") ? 1 : 2);
				postings.put(p.id, p);
			}
			return o;
		}
		case "posting/putUserShare": {
			JSONObject s = share("posting", r.i("cpid"));
			if (r.s("isInvite").equals("1")) {
				s.put("shareDesc", s.getString("shareDesc") + "\n" + share("circle", r.i("cid")).getString("shareDesc"));
			}
			return s;
		}
		case "posting/getCollaborativeCalendarList": {
			// the postings of my circles by day (the deadline's day, else the day sent); currIndex = the position,
			// in the list of all these postings, of the first one of today or later
			TreeMap<LocalDate, JSONArray> days = new TreeMap<>();
			for (Posting p : sorted(p -> p.circle.members.containsKey(me))) {
				LocalDate day = p.deadline.isEmpty() ? p.created.toLocalDate() : LocalDateTime.parse(p.deadline, MINUTE).toLocalDate();
				days.computeIfAbsent(day, d -> new JSONArray()).put(json(p, me));
			}
			JSONArray l = new JSONArray();
			int curr = -1, count = 0;
			for (Map.Entry<LocalDate, JSONArray> e : days.entrySet()) {
				LocalDate d = e.getKey();
				if (curr < 0 && !d.isBefore(LocalDate.now())) {
					curr = count;
				}
				count += e.getValue().length();
				l.put(new JSONObject().put("day", d.getDayOfMonth()).put("month", d.getMonthValue())
						.put("week", "周" + "一二三四五六日".charAt(d.getDayOfWeek().getValue() - 1)).put("postings", e.getValue()));
			}
			return o.put("currIndex", curr < 0 ? Math.max(0, count - 1) : curr).put("postingCalendars", l);
		}
		default:
			return null;
		}
	}

	// ---- JSON of the state, as seen by me

	/** {nickname (in circle c, if given), headimgurl, account, userid} */
	private JSONObject person(Circle c, User u) throws Exception {
		return new JSONObject().put("nickname", nick(c, u)).put("headimgurl", u.head).put("account", u.account).put("userid", u.id);
	}

	/** {cid, cname, ctype, ctname, ccode, model, otherAccount}; a friendship circle shows as the other person. */
	private JSONObject ref(Circle c, User me) throws Exception {
		User other = c.members.keySet().stream().filter(u -> u != me).findFirst().orElse(me);
		boolean pair = c.ctype == 3;
		return new JSONObject().put("cid", c.id).put("cname", pair ? other.nickname : c.name).put("ctype", c.ctype)
				.put("ctname", pair ? "好友" : "私人圈").put("ccode", c.ccode).put("model", pair ? "2" : "1")
				.put("otherAccount", pair ? other.account : "");
	}

	private JSONArray refs(List<Circle> l, User me) throws Exception {
		JSONArray a = new JSONArray();
		for (Circle c : l) {
			a.put(ref(c, me));
		}
		return a;
	}

	/** a circle with owner (1: mine), peopleNum and members */
	private JSONObject json(Circle c, User me) throws Exception {
		JSONArray members = new JSONArray();
		for (User u : c.members.keySet()) {
			members.put(person(c, u));
		}
		return ref(c, me).put("owner", c.owner == me ? 1 : 0).put("peopleNum", c.members.size()).put("members", members);
	}

	/** a posting as the app's lists and its detail read it (CirclePosting) */
	private JSONObject json(Posting p, User me) throws Exception {
		Circle c = p.circle;
		JSONArray photos = new JSONArray(), reads = new JSONArray(), likes = new JSONArray(), comments = new JSONArray();
		if (!p.photo.isEmpty()) {
			int[] size = sizes.getOrDefault(p.photo, new int[2]);
			photos.put(new JSONObject().put("photoUrl", fileUrl(p.photo)).put("width", size[0]).put("height", size[1]));
		}
		for (User u : p.reads.keySet()) {
			reads.put(person(c, u));
		}
		for (User u : p.likes) {
			likes.put(person(c, u).put("likeAccount", u.account));
		}
		for (Comment m : p.comments) {
			User to = m.replyTo();
			comments.put(person(c, m.author()).put("content", m.content()).put("commentTime", m.time().format(MINUTE))
					.put("replyUserid", to == null ? 0 : to.id).put("replyNickname", to == null ? "" : nick(c, to))
					.put("replyHeadUrl", to == null ? "" : to.head).put("type", m.type()));
		}
		long left = p.deadline.isEmpty() ? 0 : Duration.between(LocalDateTime.now(), LocalDateTime.parse(p.deadline, MINUTE)).getSeconds();
		int n = p.reads.size() + noReads(p).size();
		return ref(c, me).put("cpid", p.id).put("owner", p.author == me ? 1 : 0).put("type", c.ctype)
				.put("countdown", p.deadline).put("countdownSecond", (int) Math.min(Integer.MAX_VALUE, Math.max(0, left))).put("top", p.top)
				.put("account", p.author.account).put("nickname", nick(c, p.author)).put("headimgurl", p.author.head)
				.put("pcontent", p.content).put("createTime", p.created.format(MINUTE)).put("alarmClock", p.alarms.getOrDefault(me, ""))
				.put("openRead", p.openRead).put("readStatus", readStatus(p, me)).put("readScale", n == 0 ? 0 : p.reads.size() * 100 / n)
				.put("likeCount", p.likes.size()).put("photos", photos).put("reads", reads).put("likes", likes).put("comments", comments);
	}

	/** one page (pageIndex from 1, pageSize) of the postings that pass, pinned first, then newest first */
	private JSONArray page(Predicate<Posting> which, Req r, User me) throws Exception {
		List<Posting> l = sorted(which);
		int size = r.i("pageSize") > 0 ? r.i("pageSize") : 20, from = Math.max(0, r.i("pageIndex") - 1) * size;
		JSONArray a = new JSONArray();
		for (Posting p : l.subList(Math.min(from, l.size()), Math.min(from + size, l.size()))) {
			a.put(json(p, me));
		}
		return a;
	}

	private List<Posting> sorted(Predicate<Posting> which) {
		return postings.values().stream().filter(which)
				.sorted(Comparator.comparingInt((Posting p) -> -p.top).thenComparingInt(p -> -p.id)).toList();
	}

	/** items grouped by the first letter of their nameKey ("#" for any other first character, last) */
	private static JSONArray byLetter(List<JSONObject> items, String nameKey, String listKey) throws Exception {
		items.sort(Comparator.comparing((JSONObject o) -> letter(o.optString(nameKey)).replace('#', '[')).thenComparing(o -> o.optString(nameKey)));
		JSONArray groups = new JSONArray();
		JSONObject group = null;
		for (JSONObject o : items) {
			String l = letter(o.optString(nameKey));
			if (group == null || !group.getString("firstLetter").equals(l)) {
				groups.put(group = new JSONObject().put("firstLetter", l).put(listKey, new JSONArray()));
			}
			group.getJSONArray(listKey).put(o);
		}
		return groups;
	}

	private static String letter(String name) {
		char c = name.isEmpty() ? '#' : Character.toUpperCase(name.charAt(0));
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}

	private JSONObject share(String kind, int id) throws Exception {
		String title, desc, img;
		switch (kind) {
		case "circle": {
			Circle c = circle(id);
			title = "邀请你加入圈子" + c.name;
			desc = "圈圈码：" + c.ccode;
			img = c.owner.head;
			break;
		}
		case "user": {
			User u = user(id);
			title = u.nickname + "邀请你加为好友";
			desc = "圈圈号：" + u.ccode;
			img = u.head;
			break;
		}
		default: {
			Posting p = posting(id);
			title = nick(p.circle, p.author) + "的帖子";
			desc = p.content;
			img = p.photo.isEmpty() ? p.author.head : fileUrl(p.photo);
		}
		}
		return new JSONObject().put("shareUrl", BASE + "share/" + kind + "/" + id).put("shareTitle", title).put("shareDesc", desc).put("shareImg", img);
	}

	// ---- state

	private static String nick(Circle c, User u) {
		String n = c == null ? null : c.members.get(u);
		return n == null || n.isEmpty() ? u.nickname : n;
	}

	/** the circles u is in, of type ctype (0: all) */
	private List<Circle> circlesOf(User u, int ctype) {
		return circles.values().stream().filter(c -> c.members.containsKey(u) && (ctype == 0 || c.ctype == ctype)).toList();
	}

	private List<Circle> common(User a, User b) {
		return circlesOf(a, 2).stream().filter(c -> c.members.containsKey(b)).toList();
	}

	/** the members a posting waits for: its circle's members but the author, less those who confirmed */
	private List<User> noReads(Posting p) {
		return p.circle.members.keySet().stream().filter(u -> u != p.author && !p.reads.containsKey(u)).toList();
	}

	/** 2: confirmed (the author counts as such), 1: not yet */
	private static int readStatus(Posting p, User me) {
		return p.author == me || p.reads.containsKey(me) ? 2 : 1;
	}

	private User account(String plain) throws Fail {
		User u = users.get(plain);
		if (u == null) {
			throw new Fail("用户不存在，请重新登录");
		}
		return u;
	}

	private User user(int id) throws Fail {
		for (User u : users.values()) {
			if (u.id == id) {
				return u;
			}
		}
		throw new Fail("用户不存在");
	}

	private Circle circle(int id) throws Fail {
		Circle c = circles.get(id);
		if (c == null) {
			throw new Fail("圈子不存在");
		}
		return c;
	}

	private Posting posting(int id) throws Fail {
		Posting p = postings.get(id);
		if (p == null) {
			throw new Fail("帖子不存在");
		}
		return p;
	}

	/** a random 6-character code over alphabet that taken does not know */
	private String code(String alphabet, Predicate<String> taken) {
		String code;
		do {
			char[] c = new char[6];
			for (int i = 0; i < c.length; i++) {
				c[i] = alphabet.charAt(random.nextInt(alphabet.length()));
			}
			code = new String(c);
		} while (taken.test(code));
		return code;
	}

	// ---- settings and plumbing

	private static String latest() {
		return System.getProperty("stub.version", "1.0");
	}

	private static String apk() {
		return "qoco-" + latest() + ".apk";
	}

	private static String fileUrl(String key) {
		return BASE + "files/" + key;
	}

	/** <0, 0, >0 as version a is older than, the same as, newer than b (dotted numbers) */
	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Long.compare(versionPart(x, i), versionPart(y, i));
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static long versionPart(String[] parts, int i) {
		String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
		return digits.isEmpty() ? 0 : Long.parseLong(digits);
	}

	private static Map<String, String> form(String s, Map<String, String> into) {
		if (s != null && !s.isEmpty()) {
			for (String kv : s.split("&")) {
				int e = kv.indexOf('=');
				into.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), StandardCharsets.UTF_8),
						e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
			}
		}
		return into;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** the parameters of one request */
	private static final class Req {
		private final Map<String, String> q;

		Req(Map<String, String> q) {
			this.q = q;
		}

		boolean has(String k) {
			return q.containsKey(k);
		}

		String s(String k) {
			return q.getOrDefault(k, "");
		}

		int i(String k) {
			try {
				return Integer.parseInt(s(k).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		/** a comma-separated list of ids */
		List<Integer> ids(String k) {
			List<Integer> l = new ArrayList<>();
			for (String id : s(k).split(",")) {
				if (!id.isBlank()) {
					l.add(Integer.parseInt(id.trim()));
				}
			}
			return l;
		}

		/** an account parameter decrypted: DES/ECB/PKCS5Padding, key = the first 8 bytes of stub.desKey, Base64 */
		String plain(String k) throws Fail {
			try {
				byte[] key = Arrays.copyOf(System.getProperty("stub.desKey", "QocoDesK").getBytes(StandardCharsets.UTF_8), 8);
				Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
				c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
				return new String(c.doFinal(Base64.getDecoder().decode(s(k))), StandardCharsets.UTF_8);
			} catch (Exception e) {
				throw new Fail("账号无效");
			}
		}
	}
}
