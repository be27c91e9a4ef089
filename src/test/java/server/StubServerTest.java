/*
 * Drives the app's server through its real request formats and reads every answer back with the
 * app's own JsonGetData parsers. Each test gets a fresh server, and every connection, including
 * the upload host and any image or download URL it answers, goes through an HTTP proxy on that
 * server's port. The request helpers build on one another: post form-encodes the fields and
 * encrypts the account fields, as adds the caller's account and the ".qoco" suffix, and list adds
 * fixed paging. The ok and data helpers fail the test unless the parsed status is "0". Uploads
 * follow a fixed order: first a token request, then a PUT of the bytes under the key that came
 * back, and then that key is sent in a later request.
 */
package server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.common.Config;
import com.common.Des;
import com.http.json.JsonGetData;
import com.model.CircleDetail;
import com.model.CircleMember;
import com.model.CirclePosting;
import com.model.Comment;
import com.model.FriendApply;
import com.model.MyCircle;
import com.model.MyFriend;
import com.model.MyInfo;
import com.model.NewVersion;
import com.model.Posting;
import com.model.ReadPosingUser;
import com.model.ResultInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The server's rules as the app sees them: its requests through the proxy, the answers through JsonGetData. */
@RunWith(RobolectricTestRunner.class)
public class StubServerTest {

	/**
	 * Phone numbers used as SMS accounts; login() signs each in with the code read back through
	 * server.smsCode.
	 */
	private static final String A = "13800000001", B = "13800000002", C = "13800000003", D = "13800000004", E = "13800000005";
	/**
	 * The Robolectric application context, which the JsonGetData parsers take.
	 */
	private final Context cx = RuntimeEnvironment.getApplication();
	private StubServer server;

	@Before
	public void up() throws IOException {
		// open() reads the actual listening port back through server.port(), so port 0 is never
		// used as an address.
		server = StubServer.start(0);
	}

	@After
	public void down() {
		// @After runs whether the test passed or failed, so the server is always stopped.
		server.stop();
	}

	@Test
	public void usersUploadsAndVersions() throws Exception {
		assertEquals("", data(JsonGetData.getMobileVcode(cx, post("user/getMobileVcode.qoco", "mobile", A)))); // the code goes by SMS only
		assertEquals("1", JsonGetData.Login(cx, as(A, "user/login", "source", "4")).getStatus()); // no code: refused
		// Source "4" is the SMS sign-in; the code must first have been requested by the post
		// above.
		ResultInfo login = JsonGetData.Login(cx, as(A, "user/login", "source", "4", "vcode", server.smsCode(A)));
		assertEquals("1", login.getData()); // an SMS account is bound to its phone
		String qq = "QQ-OPENID-1";
		// Source "3" signs in with the open id as the account and no code. On this first sign-in,
		// data is "0" (no phone bound yet) and data1 is "1"; after binding, the checks below
		// expect "1" and "0".
		login = JsonGetData.Login(cx, as(qq, "user/login", "source", "3"));
		assertEquals("0", login.getData());
		assertEquals("1", login.getData1());
		ok(qq, "my/putMyInfo", "nickname", "Qian", "headimgurl", "http://q.example/a.png");
		assertEquals("1", JsonGetData.getSimpleStatus(cx, as(qq, "user/putBindMobile", "mobile", B)).getStatus()); // no code: refused
		// Asks for B's code without an account, so that smsCode(B) has a value for the binding.
		post("user/getMobileVcode.qoco", "mobile", B);
		ok(qq, "user/putBindMobile", "mobile", B, "vcode", server.smsCode(B));
		login = JsonGetData.Login(cx, as(qq, "user/login", "source", "3"));
		assertEquals("1", login.getData());
		assertEquals("0", login.getData1()); // no second overwrite of the nickname
		MyInfo info = info(qq);
		assertEquals("Qian", info.getNickname());
		assertEquals("http://q.example/a.png", info.getHeadimgurl());
		assertEquals(B, info.getBindMobile());
		assertTrue(Config.isNumeric(info.getCcode()));
		// An account the server has never seen gets a status other than "0".
		assertNotEquals("0", JsonGetData.getMyInfo(cx, as("nobody", "my/getMyInfo")).getStatus());

		// avatar: a token, the upload to the Qiniu stand-in, the key sent, its bytes served at the answered URL
		byte[] png = png();
		// The path starts with "user", so upload() asks for token type "1".
		String key = upload(A, "user/getUptoken", png);
		ok(A, "my/putMyInfo", "headimgurl", key);
		// The header URL that getMyInfo answers serves exactly the uploaded bytes.
		assertArrayEquals(png, open(info(A).getHeadimgurl()).getInputStream().readAllBytes());
		ResultInfo token = JsonGetData.getUptoken(cx, as(A, "user/getUptoken", "type", "1"));
		// A PUT under a real key but with the token "forged" is turned away with 401.
		assertEquals(401, put((String) token.getData(), "forged", png).getResponseCode());

		// With neither system property set, the published version is not newer than "1.0", and the
		// audit answer is "0".
		NewVersion v = data(JsonGetData.getAppVersion(as(A, "version/getAppVersionInfo", "version", "1.0")));
		assertFalse(Config.versionCompare(v.getVersion(), "1.0"));
		assertEquals("0", data(JsonGetData.getAppAuditingInfo(cx, as(A, "version/getAppAuditingInfo.do", "version", "1.0"))));
		// These properties are read in this JVM while a request is handled. They are cleared in
		// finally so that later tests see the defaults.
		System.setProperty("stub.version", "1.1");
		System.setProperty("stub.force", "true");
		try {
			v = data(JsonGetData.getAppVersion(as(A, "version/getAppVersionInfo", "version", "1.0")));
			assertTrue(Config.versionCompare(v.getVersion(), "1.0"));
			assertEquals("1", v.getIsforce());
			assertEquals(200, open(v.getDownloadUrl()).getResponseCode());
			// This asks with "1.2", which is newer than the "1.1" set above, and expects "1".
			assertEquals("1", data(JsonGetData.getAppAuditingInfo(cx, as(A, "version/getAppAuditingInfo.do", "version", "1.2"))));
		} finally {
			System.clearProperty("stub.version");
			System.clearProperty("stub.force");
		}
	}

	@Test
	public void circlesJoinAddExitRemoveDissolve() throws Exception {
		login(A, B, C);
		ResultInfo made = JsonGetData.putCircleInfo(as(A, "circle/putCircleInfo", "ctid", "2", "ctname", "Alpha"));
		// data holds the circle id and data1 the circle code, which isChar requires to be letters
		// only.
		String cid = data(made), ccode = (String) made.getData1();
		assertTrue(Config.isChar(ccode));
		ResultInfo found = JsonGetData.getCircleInfoByCcode(cx, as(B, "circle/getCircleInfoByCcode", "ccode", ccode));
		assertEquals("Alpha", found.getData());
		assertEquals(cid, found.getData1());
		// Right after creation, the list in data2 has one entry.
		assertEquals(1, ((List<?>) found.getData2()).size());
		assertNotEquals("0", JsonGetData.getCircleInfoByCcode(cx, as(B, "circle/getCircleInfoByCcode", "ccode", "ZZZZZZZ")).getStatus());
		ok(B, "circle/putUserJoinCircle", "cid", cid);
		assertEquals("[Alpha]", names(myCircles(B)).toString());
		// The owner adds C directly by user id; id() finds that id with two requests.
		ok(A, "circle/putFriendJoinCircle", "cid", cid, "friendids", id(C));
		ok(C, "circle/putUserCircleNickname", "cid", cid, "nickname", "Cee");
		assertEquals("Cee", data(JsonGetData.getSpecifiedCircleUserInfo(cx, as(C, "circle/getSpecifiedCircleUserInfo", "cid", cid))));
		List<CircleMember> members = members(A, cid);
		assertEquals(3, members.size());
		// Relation codes as seen by the owner: "3" for the owner, "2" for a member who is not a
		// friend. In the friend test, a friend gets "1".
		assertTrue(members.stream().anyMatch(m -> m.getNickname().equals("Cee") && m.getRelation().equals("2")));
		assertEquals("3", members.stream().filter(m -> m.getAccount().equals(A)).findFirst().get().getRelation());
		assertEquals("1", circle(A, cid).getOwner());
		assertEquals("0", circle(B, cid).getOwner());
		// The count of people includes the owner: A, B and C make 3.
		assertEquals("3", myCircles(A).get(0).getPeopleNum());

		ok(C, "circle/putUserExitCircle", "cid", cid);
		ok(A, "circle/removeMember", "cid", cid, "userid", id(B));
		assertTrue(myCircles(B).isEmpty() && myCircles(C).isEmpty());
		// C left and B was removed, so only the owner remains.
		assertEquals(1, members(A, cid).size());

		String other = create(A, "Beta", B, C);
		ok(A, "circle/dissolveCircle", "cid", other);
		for (String a : new String[] {A, B, C}) {
			assertFalse(names(myCircles(a)).contains("Beta"));
		}
		// After the circle is dissolved, asking for its postings fails even for a former member.
		assertNotEquals("0", JsonGetData.getSpecifiedCirclePostingList(cx, list(B, "posting/getSpecifiedCirclePostingList", "cid", other)).getStatus());
	}

	@Test
	public void friendRequestsAgreeOrRefuse() throws Exception {
		login(A, B, C);
		// A lookup by code answers the nickname in data1 and the user id in data2.
		ResultInfo byCode = JsonGetData.getFriendByCcode(cx, as(A, "friend/getFriendByCcode", "ccode", info(B).getCcode()));
		assertEquals(info(B).getNickname(), byCode.getData1());
		assertNotEquals("0", JsonGetData.getFriendByCcode(cx, as(A, "friend/getFriendByCcode", "ccode", "1234567")).getStatus());
		// The id in data2 is the one an apply names as auditUserid.
		ok(A, "friend/putFriendApply", "auditUserid", (String) byCode.getData2());
		ok(C, "friend/putFriendApply", "auditUserid", id(B));
		List<FriendApply> applies = applies(B);
		assertEquals(2, applies.size());
		assertTrue(applies(A).isEmpty());
		for (FriendApply f : applies) {
			// "1" agrees to A's request and "2" refuses C's. The two are told apart by nickname,
			// so A's and C's nicknames must differ.
			ok(B, "friend/putFriendApplyAudit", "applyid", f.getApplyid(), "status", f.getNickname().equals(info(A).getNickname()) ? "1" : "2");
		}
		assertTrue(applies(B).isEmpty());
		// An agreed request makes the friendship mutual: each side lists the other.
		assertEquals(List.of(id(A)), friendIds(B));
		assertEquals(List.of(id(B)), friendIds(A));
		assertTrue(friendIds(C).isEmpty()); // refused

		String cid = create(A, "Gamma", B, C);
		List<MyFriend> friends = data(JsonGetData.getMyFriendList(cx, as(A, "my/getMyFriendList")));
		// shareCircles names the circles that A shares with the friend.
		assertEquals(List.of("Gamma"), friends.get(0).getShareCircles());
		for (CircleMember m : members(A, cid)) {
			// Expected codes: A is "3", B is "1" as a friend, and C is "2".
			assertEquals(m.getAccount().equals(A) ? "3" : m.getAccount().equals(B) ? "1" : "2", m.getRelation());
		}
		// the friendship's one-person circle: offered when posting, named after the friend; not a circle of the list
		List<MyCircle> choice = data(JsonGetData.getMyCircleChioceList(cx, as(A, "my/getMyCircleList")));
		String nameOfB = info(B).getNickname();
		// ctype 3 marks the friendship circle, which is named after B's nickname.
		assertTrue(choice.stream().anyMatch(c -> c.getCtype() == 3 && c.getCname().equals(nameOfB)));
		assertEquals("[Gamma]", names(myCircles(A)).toString());
	}

	@Test
	public void postingsFeedsReadsLikesComments() throws Exception {
		login(A, B, C, D, E);
		String one = create(A, "One", B, C), two = create(A, "Two", D);
		byte[] png = png();
		String key = upload(A, "posting/getUptoken.do", png);
		// One posting goes to two circles at once (comma-separated ids). The deadline makes it
		// show a countdown.
		ok(A, "posting/putPostingInfo.do", "pnames", key, "content", "hello", "cids", one + "," + two, "openRead", "1", "deadline", "2099-01-02 10:00");
		// A sees it once in each circle. B and C are in One, D is in Two, and E is in neither.
		assertEquals(2, home(A, 1).size());
		for (String a : new String[] {B, C, D}) {
			assertEquals(1, home(a, 1).size());
		}
		assertTrue(home(E, 1).isEmpty());
		assertEquals(1, circle(B, one).getCirclePostings().size());
		assertEquals(1, circle(D, two).getCirclePostings().size());
		CirclePosting p = home(B, 1).get(0);
		assertEquals("One", p.getCname());
		assertEquals("1", p.getReadStatus());
		assertTrue(p.getCountdownSecond() > 0);
		// The width comes from the 3×2 image that png() makes.
		assertEquals(3, p.getPhotos().get(0).getWidth());
		assertArrayEquals(png, open(p.getPhotos().get(0).getPhotoUrl()).getInputStream().readAllBytes());

		String cpid = p.getCpid();
		ok(B, "posting/putUserConfirmRead", "cpid", cpid);
		List<ReadPosingUser> reads = data(JsonGetData.getReadPosingUserList(cx, as(A, "posting/getReadPosingUserList", "cpid", cpid)));
		ResultInfo noReads = JsonGetData.getNoReadPosingUserList(cx, as(C, "posting/getNoReadPosingUserList", "cpid", cpid));
		// Readers plus non-readers cover every member of One except the poster: 1 read (B) + 1
		// unread (C) = 3 − 1.
		assertEquals(circle(A, one).getMembers().size() - 1, reads.size() + ((List<?>) noReads.getData()).size());
		assertEquals(1, noReads.getData1()); // C has not confirmed
		// One reader out of two gives a read scale of "50".
		assertEquals("50", home(A, 1).stream().filter(x -> x.getCpid().equals(cpid)).findFirst().get().getReadScale());

		ok(B, "posting/putUserLike", "cpid", cpid, "type", "1");
		// A second like from the same user is not counted; likeCount stays 1 below.
		ok(B, "posting/putUserLike", "cpid", cpid, "type", "1");
		ok(C, "posting/putUserComment", "cpid", cpid, "content", "hi", "replyUserid", "", "type", "1");
		// Type "2" replies to C, so the reply carries C's nickname. Type "1" with an empty
		// replyUserid carries "".
		ok(A, "posting/putUserComment", "cpid", cpid, "content", "yes", "replyUserid", id(C), "type", "2");
		ok(B, "posting/putPostingAlarmClock", "cpid", cpid, "alarmClock", "2099-01-02 09:00");
		CirclePosting detail = data(JsonGetData.getPostingDetail(cx, as(B, "posting/getPostingDetail", "cpid", cpid)));
		assertEquals(1, detail.getLikeCount());
		List<Comment> comments = detail.getComments();
		assertEquals(C, comments.get(0).getAccount());
		assertEquals("", comments.get(0).getReplyNickname());
		assertEquals(info(C).getNickname(), comments.get(1).getReplyNickname());
		assertEquals("2099-01-02 09:00", detail.getAlarmClock());
		// An alarm clock belongs to the user who set it: C still sees "".
		assertEquals("", home(C, 1).get(0).getAlarmClock());
		assertEquals(B, home(C, 1).get(0).getLikes().get(0).getLikeAccount());

		// B shares One with A and so sees A's posting; E shares no circle and sees none.
		assertEquals(1, personal(B, A).size()); // what B can see of A's
		assertTrue(personal(E, A).isEmpty());
		for (int i = 0; i < 20; i++) {
			ok(A, "posting/putPostingInfo.do", "pnames", "", "content", "n" + i, "cids", one, "openRead", "2", "deadline", "");
		}
		// Twenty newer postings fill page 1 (page size 20), which pushes the first posting to the
		// top of page 2.
		assertEquals(20, home(B, 1).size());
		assertEquals(cpid, home(B, 2).get(0).getCpid()); // the oldest last
		ResultInfo calendar = JsonGetData.getCollaborativeCalendarList(cx, as(B, "posting/getCollaborativeCalendarList"));
		List<Posting> days = data(calendar);
		// The calendar has 21 entries: the 20 undated postings, then at index 20 the first posting
		// under its deadline of 1-2.
		assertEquals(0, calendar.getData1()); // today's postings first, then the one due on 2099-01-02
		assertEquals(cpid + " 1-2", days.get(20).getCpid() + " " + days.get(20).getMonth() + "-" + days.get(20).getDay());
		ok(A, "posting/delUserPosting", "cpid", cpid);
		// Deleting the posting empties page 2, and its detail can no longer be fetched.
		assertTrue(home(B, 2).isEmpty());
		assertNotEquals("0", JsonGetData.getPostingDetail(cx, as(B, "posting/getPostingDetail", "cpid", cpid)).getStatus());
	}

	// ---- the app's requests

	/** a form POST to the app's URL through the proxy; account and otherAccount encrypted as the app does */
	private String post(String path, String... kv) throws IOException {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			// The suffix test catches both "account" and "otherAccount". Every value is then
			// URL-encoded, so the cipher text survives the form. kv must hold name-value pairs.
			String v = kv[i].endsWith("ccount") ? Des.encryptDES(kv[i + 1], Config.DES_KEY) : kv[i + 1];
			b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(v, "UTF-8"));
		}
		HttpURLConnection c = open(StubServer.BASE + path);
		// Setting doOutput and writing to the stream makes HttpURLConnection send a POST. Reading
		// the input stream throws IOException on an error status.
		c.setDoOutput(true);
		c.getOutputStream().write(b.toString().getBytes(StandardCharsets.UTF_8));
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	private HttpURLConnection open(String url) throws IOException {
		// With an HTTP proxy, the host in the URL is passed to the proxy, so the app's hosts and
		// the upload host need not resolve.
		return (HttpURLConnection) new URL(url).openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.port())));
	}

	/** a request of account a (".qoco" added unless path ends in ".do") */
	private String as(String a, String path, String... kv) throws IOException {
		String[] all = new String[kv.length + 2];
		all[0] = "account";
		// The account goes first; post() encrypts it because of its name.
		all[1] = a;
		System.arraycopy(kv, 0, all, 2, kv.length);
		return post(path.endsWith(".do") ? path : path + ".qoco", all);
	}

	private String list(String a, String path, String... kv) throws IOException {
		String[] paged = new String[kv.length + 4];
		System.arraycopy(kv, 0, paged, 0, kv.length);
		// Always page 1, size 20, appended after the caller's fields.
		System.arraycopy(new String[] {"pageIndex", "1", "pageSize", "20"}, 0, paged, kv.length, 4);
		return as(a, path, paged);
	}

	private void ok(String a, String path, String... kv) throws Exception {
		ResultInfo r = JsonGetData.getSimpleStatus(cx, as(a, path, kv));
		// The server's message becomes the assertion text when the status is not "0".
		assertEquals(r.getMsg(), "0", r.getStatus());
	}

	@SuppressWarnings("unchecked")
	private static <T> T data(ResultInfo r) {
		assertEquals(r.getMsg(), "0", r.getStatus());
		return (T) r.getData();
	}

	private void login(String... accounts) throws Exception {
		for (String a : accounts) {
			post("user/getMobileVcode.qoco", "mobile", a);
			// The code request on the line above must come first, or the login is refused.
			data(JsonGetData.Login(cx, as(a, "user/login", "source", "4", "vcode", server.smsCode(a))));
		}
	}

	private MyInfo info(String a) throws Exception {
		return data(JsonGetData.getMyInfo(cx, as(a, "my/getMyInfo")));
	}

	private String id(String a) throws Exception {
		// Looks up the account's own code to read its user id from data2.
		return (String) JsonGetData.getFriendByCcode(cx, as(a, "friend/getFriendByCcode", "ccode", info(a).getCcode())).getData2();
	}

	private String create(String owner, String name, String... joiners) throws Exception {
		// Every circle in these tests uses ctid "2".
		String cid = data(JsonGetData.putCircleInfo(as(owner, "circle/putCircleInfo", "ctid", "2", "ctname", name)));
		for (String j : joiners) {
			ok(j, "circle/putUserJoinCircle", "cid", cid);
		}
		return cid;
	}

	private List<MyCircle> myCircles(String a) throws Exception {
		return data(JsonGetData.getMyCircleList(cx, as(a, "my/getMyCircleList")));
	}

	private static List<String> names(List<MyCircle> l) {
		List<String> names = new ArrayList<>();
		l.forEach(c -> names.add(c.getCname()));
		return names;
	}

	private List<CircleMember> members(String a, String cid) throws Exception {
		return data(JsonGetData.getCircleMemberList(cx, as(a, "circle/getCircleMemberList", "cid", cid)));
	}

	private CircleDetail circle(String a, String cid) throws Exception {
		return data(JsonGetData.getSpecifiedCirclePostingList(cx, list(a, "posting/getSpecifiedCirclePostingList", "cid", cid)));
	}

	private List<FriendApply> applies(String a) throws Exception {
		return data(JsonGetData.gettFriendApplyList(cx, as(a, "friend/gettFriendApplyList")));
	}

	private List<String> friendIds(String a) throws Exception {
		List<MyFriend> friends = data(JsonGetData.getMyFriendList(cx, as(a, "my/getMyFriendList")));
		List<String> ids = new ArrayList<>();
		friends.forEach(f -> ids.add(f.getFriendid()));
		return ids;
	}

	private List<CirclePosting> home(String a, int page) throws Exception {
		// For the home feed, otherAccount is the caller itself; it is encrypted like account.
		String body = as(a, "posting/getHomeCirclePostingList", "otherAccount", a, "pageIndex", "" + page, "pageSize", "20");
		return data(JsonGetData.getHomeCirclePostingList(cx, body));
	}

	private List<CirclePosting> personal(String a, String other) throws Exception {
		return data(JsonGetData.getHomeCirclePostingList(cx, list(a, "posting/getPersonalCirclePostingList", "otherAccount", other)));
	}

	// ---- uploads

	private static byte[] png() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A 3×2 image, black, since a new TYPE_INT_RGB image is all zeros; its width is checked in
		// the posting test.
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** a token from path, then the upload of bytes under its key; returns the key */
	private String upload(String a, String path, byte[] bytes) throws Exception {
		// Paths starting with "user" ask for type "1", all others for "2".
		ResultInfo token = JsonGetData.getUptoken(cx, as(a, path, "type", path.startsWith("user") ? "1" : "2"));
		// data is the key and data1 the token; the key is returned for later use as headimgurl or
		// pnames.
		assertEquals(200, put((String) token.getData(), (String) token.getData1(), bytes).getResponseCode());
		return (String) token.getData();
	}

	private HttpURLConnection put(String key, String token, byte[] bytes) throws IOException {
		// The key and the token travel as query parameters.
		HttpURLConnection c = open("http://upload.qiniu.com/?key=" + URLEncoder.encode(key, "UTF-8") + "&token=" + URLEncoder.encode(token, "UTF-8"));
		c.setDoOutput(true);
		c.getOutputStream().write(bytes);
		// The body has been written, but the request completes only when the caller reads the
		// response, as with getResponseCode.
		return c;
	}
}
