/*
 * Robolectric tests that drive the circle and friend screens as one signed-in user while the
 * second user's actions go straight to the server, then check both the screens and the server's
 * answers. Every test starts with A signed in and B registered. Screens are opened with string
 * extras and followed through the activities they start, with waits for background results before
 * toasts, titles and list rows are checked. Some tests switch the signed-in user midway, so later
 * screens act as that user.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.milafen.qoco.R;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Circle and friend jobs: the app signed in as A, B acting on the server. */
public class CircleJobsTest extends UiTestBase {

	/**
	 * Two accounts identified by phone-number strings; A is the app's user and B the counterpart
	 * in every test.
	 */
	static final String A = "13900000001", B = "13900000002";

	/**
	 * Runs before each test, so each one begins from the same two accounts with A signed in.
	 */
	@Before
	public void users() throws Exception {
		signIn(A);
		register(B);
	}

	// ---- create a circle
	@Test
	public void createCircle() throws Exception {
		// ctid "2" is the same circle type the circle helper below uses.
		CircleCreateActivity a = open(CircleCreateActivity.class, "ctid", "2");
		// An empty name is refused first with the name prompt, and the same activity is then
		// reused for the real attempt.
		a.Creat(null);
		assertEquals("请输入圈子名称", toast());
		type(a, R.id.name_edit, "Hikers");
		a.Creat(null);
		// A successful create moves on to the add-friend screen for the new circle and finishes
		// the create screen, checked at the end.
		CircleAddFriendActivity f = next(CircleAddFriendActivity.class);
		assertEquals("创建成功", toast());
		// The new circle is the first circle of the first group, which holds because A has no
		// other circle in this test.
		JSONObject c = js(A, "my/getMyCircleList.qoco").getJSONArray("myCircleInfos").getJSONObject(0).getJSONArray("myCircles").getJSONObject(0);
		assertEquals("Hikers", c.getString("cname"));
		assertEquals("Hikers", text(f, R.id.action_title));
		// The code shown on the add-friend screen carries a label and a line break before it.
		assertEquals("圈圈码\n" + c.getString("ccode"), text(f, R.id.quanCode));
		assertTrue(a.isFinishing());
	}

	// ---- add my friends to it, invite outsiders by share
	@Test
	public void addFriendsAndInvite() throws Exception {
		// B must already be A's friend so the add-friend screen lists B in row 0.
		befriend(A, B);
		JSONObject c = circle(A, "Hikers");
		CircleAddFriendActivity f = open(CircleAddFriendActivity.class, "cname", "Hikers", "cid", c.getString("cid"), "ccode", c.getString("ccode"));
		await(() -> text(f, R.id.showFriend).equals("我的好友"));
		f.Share(null);
		// The share popup is a private field, read by reflection.
		PopupWindow pop = ReflectionHelpers.getField(f, "sharePopWindow");
		assertTrue(pop.isShowing());
		click(pop.getContentView(), R.id.btn_wechat_pop);
		await(() -> "分享成功".equals(toast()));
		assertTrue(row(f, 0).findViewById(R.id.invite).performClick());
		// Creating is pressed only after the invite click has filled friendids.
		await(() -> !ReflectionHelpers.getField(f, "friendids").equals(""));
		f.Create(null);
		next(CircleDetailActivity.class);
		// Two members afterwards: A as creator plus the invited B.
		assertEquals(2, js(B, "circle/getCircleInfo.qoco", "cid", c.getString("cid")).getInt("peopleNum"));
	}

	// ---- join a circle by its letter code
	@Test
	public void joinByCircleCode() throws Exception {
		// The circle belongs to B, so A joins as an outsider.
		JSONObject c = circle(B, "Runners");
		CircleJoinActivity j = open(CircleJoinActivity.class);
		// Three bad inputs, each with its expected toast: empty, letters mixed with digits, and a
		// letter code that no circle has.
		for (String[] m : new String[][] {{"", "请输入好友的圈圈码或者圈子的圈圈码"}, {"AB12", "输入的圈码不正确"}, {"XYZ", "圈圈码不存在"}}) {
			type(j, R.id.name_edit, m[0]);
			j.Sure(null);
			await(() -> m[1].equals(toast()));
		}
		type(j, R.id.name_edit, c.getString("ccode"));
		j.Sure(null);
		CircleJoinConfirmActivity jc = next(CircleJoinConfirmActivity.class);
		assertEquals("Runners", text(jc, R.id.title));
		// The confirm screen shows the count before joining: only the owner B.
		assertEquals("1人", text(jc, R.id.num));
		jc.Join(null);
		next(CircleDetailActivity.class);
		assertEquals("加入成功", toast());
		assertEquals(2, js(B, "circle/getCircleInfo.qoco", "cid", c.getString("cid")).getInt("peopleNum"));
		// The confirm screen reports RESULT_OK to the screen that started it.
		assertEquals(Activity.RESULT_OK, shadowOf(jc).getResultCode());
	}

	// ---- add a friend by their digit code; the other accepts or refuses in CircleJoinActivity's list
	@Test
	public void addFriendByCode() throws Exception {
		// B's personal code is digits, so the same join field leads to the friend confirm screen
		// instead of the circle one.
		String bcode = js(B, "my/getMyInfo.qoco").getString("ccode");
		CircleJoinActivity j = open(CircleJoinActivity.class);
		type(j, R.id.name_edit, bcode);
		j.Sure(null);
		AddFriendConfirmActivity af = next(AddFriendConfirmActivity.class);
		assertEquals("用户" + bcode, text(af, R.id.title));
		af.Join(null);
		await(() -> "申请成功".equals(toast()));
		assertEquals(1, js(B, "friend/gettFriendApplyList.qoco").getJSONArray("friends").length());
		// Hands the confirm screen's result back to the join screen, which must close before the
		// user switches.
		close(j, af);
		signIn(B);
		CircleJoinActivity jb = open(CircleJoinActivity.class);
		// As B, the join screen lists the pending application from A.
		await(() -> count(jb) == 1);
		assertEquals("申请加您好友", text(row(jb, 0), R.id.subtitle));
		click(row(jb, 0), R.id.refuse);
		// Refusing asks for confirmation before it takes effect.
		confirm();
		await(() -> count(jb) == 0);
		assertEquals(0, js(B, "my/getMyFriendList.qoco").getJSONArray("myFriends").length());
		// A applies again so B has a fresh request to accept; the target id is the friendid
		// answered for B's code.
		as(A, "friend/putFriendApply.qoco", "auditUserid", js(A, "friend/getFriendByCcode.qoco", "ccode", bcode).getString("friendid"));
		gone(jb); // B leaves and comes back
		CircleJoinActivity jb2 = open(CircleJoinActivity.class);
		await(() -> count(jb2) == 1);
		click(row(jb2, 0), R.id.agree);
		await(() -> count(jb2) == 0);
		// Accepting makes them friends on A's side too.
		assertEquals(1, js(A, "my/getMyFriendList.qoco").getJSONArray("myFriends").length());
	}

	// ---- view a circle: header, members, postings; confirm there (like and alarm there: FeedJobsTest)
	@Test
	public void viewCircle() throws Exception {
		String cid = circle(A, "Hikers").getString("cid");
		as(B, "circle/putUserJoinCircle.qoco", "cid", cid);
		// openRead "1" is kept for this posting, unlike the "2" used in personPage.
		as(B, "posting/putPostingInfo.do", "cids", cid, "content", "Saturday 8:00", "pnames", "", "openRead", "1", "deadline", "");
		CircleDetailActivity d = open(CircleDetailActivity.class, "cname", "Hikers", "cid", cid);
		// Row 0 carries both the circle header fields and B's posting.
		await(() -> count(d) == 1);
		View r = row(d, 0);
		assertEquals("Hikers", text(r, R.id.ctname));
		assertEquals("私人圈   2人   邀请好友加入", text(r, R.id.subdes));
		assertEquals("等2人\n也在本圈", text(r, R.id.des));
		assertEquals("Saturday 8:00", text(r, R.id.pub_content));
		assertEquals(nick(B), text(r, R.id.name));
		assertEquals("确认收到", text(r, R.id.reciveActionBtn));
		// Confirming as A changes the button into a statistics link and reports 100% from A alone.
		click(r, R.id.reciveActionBtn);
		await(() -> text(row(d, 0), R.id.reciveActionBtn).equals("查看收到统计"));
		assertEquals(nick(A) + "等100%圈成员已确认收到", text(row(d, 0), R.id.recivecontent));
		JSONObject p = js(A, "posting/getSpecifiedCirclePostingList.qoco", "cid", cid).getJSONArray("circlePostings").getJSONObject(0);
		assertEquals(2, p.getInt("readStatus"));
	}

	// ---- circle settings: members and a friend request to one, exit, dissolve
	@Test
	public void circleSettings() throws Exception {
		JSONObject c = circle(A, "Hikers");
		String cid = c.getString("cid");
		as(B, "circle/putUserJoinCircle.qoco", "cid", cid);
		CircleDetailActivity d = open(CircleDetailActivity.class, "cname", "Hikers", "cid", cid);
		// The circle has no postings, so the empty view shows.
		await(() -> d.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
		click(d, R.id.action_lay);
		CircleEditActivity e = next(CircleEditActivity.class);
		await(() -> text(e, R.id.cnameText).equals("Hikers"));
		assertEquals("私人圈  2人", text(e, R.id.ctnameText));
		assertEquals("邀请好友加入\n圈圈码  " + c.getString("ccode"), text(e, R.id.invite));
		// A is the owner, so the exit button offers to dissolve the circle.
		assertEquals("解散本圈子", text(e, R.id.exit));
		e.Persons(null);
		CircleMemberListActivity m = next(CircleMemberListActivity.class);
		await(() -> count(m) == 2);
		// Member order is not fixed, so B's row is found by its title.
		int bRow = text(row(m, 0), R.id.title).equals(nick(B)) ? 0 : 1;
		assertEquals("加好友", text(row(m, bRow), R.id.out));
		// A's own row shows no add-friend button.
		assertEquals("", text(row(m, 1 - bRow), R.id.out));
		click(row(m, bRow), R.id.out);
		await(() -> "申请成功,请等待对方接受".equals(toast()));
		assertEquals(nick(A), js(B, "friend/gettFriendApplyList.qoco").getJSONArray("friends").getJSONObject(0).getString("nickname"));
		// B's row reused for me: its button asks nobody
		ListView ml = m.findViewById(R.id.listView);
		List<Intent> asked = heard("AddToFriend");
		// Rebinding B's row view to A's position must reset its button, so clicking it asks
		// nobody.
		ml.getAdapter().getView(1 - bRow, row(m, bRow), ml).findViewById(R.id.out).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, asked.size());
		gone(m);

		signIn(B);
		// owner "0" makes the exit button offer leaving instead of dissolving.
		CircleEditActivity eb = open(CircleEditActivity.class, "cname", "Hikers", "cid", cid, "owner", "0");
		assertEquals("退出并删除本圈", text(eb, R.id.exit));
		eb.Exit(null);
		confirm();
		await(() -> "退出圈子成功".equals(toast()));
		assertEquals(1, js(A, "circle/getCircleInfo.qoco", "cid", cid).getInt("peopleNum"));

		signIn(A);
		// The owner's settings screen from earlier is reused after switching back to A.
		e.Exit(null);
		confirm();
		await(() -> "解散圈子成功".equals(toast()));
		assertEquals("圈子不存在", js(A, "circle/getCircleInfo.qoco", "cid", cid).getString("respMsg"));
		// its settings opened once more: no info came, and inviting waits for it
		CircleEditActivity late = open(CircleEditActivity.class, "cname", "Hikers", "cid", cid, "owner", "1");
		// The dissolved circle's info request fails with this toast.
		await(() -> "圈子不存在".equals(toast()));
		late.Invite(null);
		// Invite starts no activity while the circle info is missing.
		assertEquals(null, shadowOf(late).getNextStartedActivity());
		close(d, e);
	}

	// ---- my nickname inside a circle
	@Test
	public void circleNickname() throws Exception {
		String cid = circle(A, "Hikers").getString("cid");
		CircleEditActivity e = open(CircleEditActivity.class, "cname", "Hikers", "cid", cid, "owner", "1");
		// Editing waits until the circle nickname has loaded, so the editor is prefilled.
		await(() -> ReflectionHelpers.getField(e, "nickname") != null);
		e.EditNick(null);
		EditActivity ed = next(EditActivity.class);
		assertEquals("我在本圈的昵称", text(ed, R.id.action_title));
		assertEquals(nick(A), text(ed, R.id.input));
		type(ed, R.id.input, "Captain");
		ed.Save(null);
		await(ed::isFinishing);
		assertEquals("设置昵称成功", toast());
		assertEquals("Captain", js(A, "circle/getSpecifiedCircleUserInfo.qoco", "cid", cid).getString("nickname"));
		e.Persons(null);
		CircleMemberListActivity m = next(CircleMemberListActivity.class);
		await(() -> count(m) == 1);
		// The member list shows the circle nickname rather than the account one.
		assertEquals("Captain", text(row(m, 0), R.id.title));
	}

	// ---- a person's page: our common circles and their postings
	@Test
	public void personPage() throws Exception {
		// Secret belongs to B alone, so A shares only Hikers with B.
		String hikers = circle(A, "Hikers").getString("cid"), secret = circle(B, "Secret").getString("cid");
		as(B, "circle/putUserJoinCircle.qoco", "cid", hikers);
		as(B, "posting/putPostingInfo.do", "cids", secret, "content", "only Secret", "pnames", "", "openRead", "2", "deadline", "");
		as(B, "posting/putPostingInfo.do", "cids", hikers, "content", "to Hikers", "pnames", "", "openRead", "2", "deadline", "");
		CircleDetailActivity d = open(CircleDetailActivity.class, "cname", "Hikers", "cid", hikers);
		await(() -> count(d) == 1);
		click(row(d, 0), R.id.head);
		CircleUserActivity u = next(CircleUserActivity.class);
		assertEquals(nick(B), text(u, R.id.action_title));
		// Only the posting to the shared circle appears; the Secret posting is left out.
		await(() -> count(u) == 1);
		assertEquals("Hikers", text(row(u, 0), R.id.des));
		assertEquals("to Hikers", text(row(u, 0), R.id.pub_content));
	}

	// ---- helpers

	private <T extends Activity> T open(Class<T> cls, String... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
		// Extras come as key and value pairs; an odd count reads past the end and throws
		// ArrayIndexOutOfBoundsException.
		for (int k = 0; k < extras.length; k += 2) {
			i.putExtra(extras[k], extras[k + 1]);
		}
		return start(cls, i);
	}

	/** child's result handed back to parent (opened here), which closes and is destroyed */
	private void close(Activity parent, Activity child) {
		// The child's result goes to the parent, which must then be finishing before it is
		// destroyed.
		result(child, parent);
		assertTrue(parent.isFinishing());
		gone(parent);
	}

	/** a circle (ctype 2) of owner's: cid, ccode */
	private JSONObject circle(String owner, String name) throws Exception {
		// Both tests and helpers rely on the answer carrying cid and ccode.
		return js(owner, "circle/putCircleInfo.qoco", "ctid", "2", "ctname", name);
	}

	/**
	 * The view must be an EditText or the cast throws.
	 */
	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static int count(Activity a) {
		ListView l = a.findViewById(R.id.listView);
		// A list with no adapter yet counts as 0, so waits on the count work before loading
		// finishes.
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount();
	}

	/** row pos of the screen's list */
	private static View row(Activity a, int pos) {
		// Every screen tested here keeps its list under R.id.listView.
		return row((ListView) a.findViewById(R.id.listView), pos);
	}
}
