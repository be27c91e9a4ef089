/*
 * Drives the home feed, a circle's feed, a member's feed and a posting's detail screen under
 * Robolectric, and checks that likes, read receipts, alarms, paging and pull-to-refresh show up in
 * the rows and in the JSON the server returns. Each helper (pull, toEnd, like, alarm) performs one
 * user gesture and then waits for the view change it should cause, so the tests chain them one
 * after another. Every test starts from PostingTestBase's setup, with ME and OTHER in one circle.
 * Postings are made with post before feed() builds the home screen, so the first load already
 * holds them.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.milafen.qoco.R;

import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The home feed, and likes, receipts, statistics and alarms on the feeds' rows;
 * paging and row refreshes after an action, long deadlines.
 */
public class FeedJobsTest extends PostingTestBase {

	/** Pulls the list down by hand; the spinner shows, and when its animation ends (a frame the phone draws) the list reloads. */
	static void pull(SwipeRefreshLayout s) throws Exception {
		// t is the down time shared by every event, and each event is 20 ms after the one before.
		// The y values drag from 10 to 900 px, far enough that the layout counts it as a pull; the
		// assertion after the loop checks that it did.
		long t = SystemClock.uptimeMillis();
		int[] ys = {10, 60, 400, 900, 900};
		for (int i = 0; i < ys.length; i++) {
			// The first event is DOWN, the last is UP and the ones between are MOVE. With five y
			// values this gives DOWN at 10, MOVE at 60, 400 and 900, then UP at 900, so the finger
			// lifts where it stopped.
			int a = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			s.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, a, 100, ys[i], 0));
		}
		assertTrue(s.isRefreshing());
		// onAnimationEnd is protected in View, so reflection calls it on the layout's second
		// child. This ends the animation at once instead of waiting for frames.
		Method end = View.class.getDeclaredMethod("onAnimationEnd");
		end.setAccessible(true);
		end.invoke(s.getChildAt(1));
	}

	/** Drags list l to its end; the next page loads, n rows in all. */
	static void toEnd(ListView l, int n) {
		// Selecting the last row moves the list to its end. Idling the main looper lets that
		// settle before the scroll listener gets SCROLL_STATE_IDLE, the event the test relies on
		// to request the next page.
		l.setSelection(l.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(l).getOnScrollListener().onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// n is the expected total after the load. With pages of 20, toEnd(l, 21) waits for one
		// more row, while toEnd(l, 20) is already satisfied when the load fails.
		await(() -> l.getCount() == n);
	}

	/** The colour of the icon beside 赞: red once I like the posting. */
	static int iconColor(View fav) {
		// The fav view must be a TextView whose left compound drawable is a GradientDrawable; any
		// other drawable type makes this cast throw.
		return ((GradientDrawable) ((TextView) fav).getCompoundDrawables()[0]).getColor().getDefaultColor();
	}

	/**
	 * This is the opaque ARGB colour the fav icon's fill must equal once the posting is liked.
	 */
	static final int LIKED = 0xFFE53935;

	/** Taps 赞 on row i of list l; awaits the row showing my like. */
	void like(ListView l, int i) throws Exception {
		// The expected text is my nickname followed by "等1人赞过", which holds only while nobody else
		// has liked that row.
		String liked = nick(ME) + "等1人赞过";
		// Checking that the icon is not red beforehand proves the later assertion sees a change
		// caused by this tap.
		assertNotEquals(LIKED, iconColor(row(l, i).findViewById(R.id.fav)));
		click(row(l, i), R.id.fav);
		// row(l, i) is looked up again on every poll, because the list can rebind a different view
		// to that position once the server's answer arrives.
		await(() -> liked.equals(text(row(l, i), R.id.favcontent)));
		assertEquals(LIKED, iconColor(row(l, i).findViewById(R.id.fav)));
	}

	@Test
	public void homeFeedPagesRefreshesAndShowsRequests() throws Exception {
		// These 20 plain postings plus 帖21 make 21 visible postings, one more than the first page
		// shows.
		for (int i = 1; i <= 20; i++) {
			post(OTHER, "帖" + i);
		}
		// A deadline 40 days and 12 hours ahead keeps the remaining-time text starting with "40天"
		// even as seconds pass; the 12-hour margin stops it from dropping to 39 days.
		post(OTHER, "帖21", "deadline", LocalDateTime.now().plusDays(40).plusHours(12).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
		register(THIRD);
		// THIRD creates a circle of its own that ME is not in, and posts only there.
		String elsewhere = js(THIRD, "circle/putCircleInfo.qoco", "ctid", "2", "ctname", "别处").getString("cid");
		as(THIRD, "posting/putPostingInfo.do", "cids", elsewhere, "content", "不在我的圈子");
		ListView l = feed();
		assertEquals(20, l.getCount());
		// Newest comes first, so 帖21 is row 0. The unread badge stays hidden because no friend
		// request exists yet.
		assertEquals("帖21", text(row(l, 0), R.id.pub_content));
		assertEquals(View.GONE, row(l, 0).findViewById(R.id.unread).getVisibility());
		assertTrue(text(row(l, 0), R.id.timeb).startsWith("40天"));
		// a like refreshes its row; the feed still pages after it, and rows of page 1 still refresh
		like(l, 0);
		// the next page fails to come (the network is gone) and is asked for again at the next scroll
		String port = System.getProperty("http.proxyPort");
		// Port 0 binds a free port, and closing the socket leaves nothing listening there.
		// Requests routed through that proxy port then fail to connect until the saved port is
		// restored.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		toEnd(l, 20);
		// The test waits until the layout no longer shows refreshing, so the failed page load has
		// ended before the working proxy port comes back.
		await(() -> !((SwipeRefreshLayout) l.getParent()).isRefreshing());
		System.setProperty("http.proxyPort", port);
		// The total is 21, not 22, so THIRD's posting in the other circle stays out of the feed.
		toEnd(l, 21);
		// The oldest posting, 帖1, ends the second page at row 20.
		assertEquals("帖1", text(row(l, 20), R.id.pub_content));
		// Liking row 1 after page 2 has arrived checks that rows of page 1 still refresh.
		like(l, 1);
		// THIRD looks ME up by ccode and sends a friend request. That request is what the unread
		// badge later counts as 1.
		String ccode = js(ME, "my/getMyInfo.qoco").getString("ccode");
		as(THIRD, "friend/putFriendApply.qoco", "auditUserid", js(THIRD, "friend/getFriendByCcode.qoco", "ccode", ccode).getString("friendid"));
		post(OTHER, "新帖");
		// The list is scrolled back to the top first, because SwipeRefreshLayout starts a refresh
		// only when its child cannot scroll further up.
		l.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		pull((SwipeRefreshLayout) l.getParent());
		// the feed and the friend-request count are two answers: wait for both
		await(() -> "新帖".equals(text(row(l, 0), R.id.pub_content)) && "1".equals(text(row(l, 0), R.id.unread)));
		// After the refresh the list holds 20 rows again: the reloaded first page replaces the two
		// pages loaded before.
		assertEquals(20, l.getCount());
		assertEquals(View.VISIBLE, row(l, 0).findViewById(R.id.unread).getVisibility());
	}

	@Test
	public void likesFromFeedCircleFeedAndDetail() throws Exception {
		// Together with the three postings below this makes 21. 一 is newest at row 0, 二 is row 1
		// and 三 is row 2, while p holds their cpids in the order 三, 二, 一.
		for (int i = 1; i <= 18; i++) {
			post(OTHER, "帖" + i);
		}
		String[] p = {post(OTHER, "三"), post(OTHER, "二"), post(OTHER, "一")};
		String liked = nick(ME) + "等1人赞过";
		ListView l = feed();
		// Row 0, 一, is liked from the home feed.
		like(l, 0);
		// Tapping the circle name on a row opens that circle's feed.
		click(row(l, 0), R.id.cname);
		CircleDetailActivity c = next(CircleDetailActivity.class);
		ListView cl = c.findViewById(R.id.listView);
		await(() -> cl.getCount() == 20);
		// pulled down, then flung to the end before the reload has come: one load at a time
		pull((SwipeRefreshLayout) cl.getParent());
		// The list is measured and laid out at its current size so that selecting row 19 takes
		// effect. The idle-scroll event then asks for page 2 while the pull's reload is still
		// running.
		cl.setSelection(19);
		cl.measure(View.MeasureSpec.makeMeasureSpec(cl.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(cl.getHeight(), View.MeasureSpec.EXACTLY));
		cl.layout(cl.getLeft(), cl.getTop(), cl.getRight(), cl.getBottom());
		shadowOf(cl).getOnScrollListener().onScrollStateChanged(cl, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Exactly 21 rows means the reload and the next page did not both add rows.
		toEnd(cl, 21);
		// Row 1, 二, is liked from the circle feed.
		like(cl, 1);
		// Row 2, 三, is opened in the detail screen and liked there, so each of the three postings
		// is liked from a different screen.
		click(row(cl, 2), R.id.show_lay);
		InvitationDetailActivity d = next(InvitationDetailActivity.class);
		await(() -> "三".equals(text(d, R.id.pub_content)));
		click(d, R.id.fav);
		await(() -> liked.equals(text(d, R.id.favcontent)));
		assertEquals(LIKED, iconColor(d.findViewById(R.id.fav)));
		// Tapping the author's name opens that member's feed, which also pages from 20 to 21 rows.
		click(row(cl, 0), R.id.name);
		ListView ul = next(CircleUserActivity.class).findViewById(R.id.listView);
		await(() -> ul.getCount() == 20);
		toEnd(ul, 21);
		like(ul, 3);
		// On the server, each of 一, 二 and 三 lists ME as its first liker.
		for (String cpid : p) {
			assertEquals(ME, detail(OTHER, cpid).getJSONArray("likes").getJSONObject(0).getString("likeAccount"));
		}
		// The circle feed still holds both pages after the likes made from the screens opened over
		// it.
		assertEquals(21, cl.getCount());
	}

	@Test
	public void confirmReceiptFromFeedAndDetail() throws Exception {
		// openRead "1" turns read receipts on. The author is not counted, so ME is the only member
		// expected to confirm.
		String[] p = {post(OTHER, "二", "openRead", "1"), post(OTHER, "一", "openRead", "1")};
		// One of one non-author member confirmed gives 100%, shown after my nickname.
		String counted = nick(ME) + "等100%圈成员已确认收到";
		ListView l = feed();
		assertEquals("0%圈成员已确认收到", text(row(l, 0), R.id.recivecontent));
		assertEquals(View.VISIBLE, row(l, 0).findViewById(R.id.reciveActionLay).getVisibility());
		// Confirming from the feed row also hides the row's confirm bar.
		click(row(l, 0), R.id.reciveActionBtn);
		await(() -> counted.equals(text(row(l, 0), R.id.recivecontent)));
		assertEquals(View.GONE, row(l, 0).findViewById(R.id.reciveActionLay).getVisibility());
		click(row(l, 1), R.id.show_lay);
		InvitationDetailActivity d = next(InvitationDetailActivity.class);
		await(() -> "确认收到".equals(text(d, R.id.reciveActionBtn)));
		// In the detail screen the tap first asks for confirmation, and confirm() accepts it.
		click(d, R.id.reciveActionBtn);
		confirm();
		await(() -> counted.equals(text(d, R.id.recivecontent)));
		for (String cpid : p) {
			JSONObject o = detail(OTHER, cpid);
			// Both postings end with readScale 100 and ME as their first reader, one confirmed
			// from the feed and one from the detail screen.
			assertEquals(100, o.getInt("readScale"));
			assertEquals(ME, o.getJSONArray("reads").getJSONObject(0).getString("account"));
		}
	}

	@Test
	public void whoHasAndHasNotConfirmed() throws Exception {
		register(THIRD);
		// With THIRD joined there are two non-author members, ME and THIRD. THIRD's confirmation
		// alone gives 1 of 2, so 50%.
		as(THIRD, "circle/putUserJoinCircle.qoco", "cid", cid);
		String p = post(OTHER, "收到请回复", "openRead", "1");
		as(THIRD, "posting/putUserConfirmRead.qoco", "cpid", p);
		ListView l = feed();
		assertEquals(nick(THIRD) + "等50%圈成员已确认收到", text(row(l, 0), R.id.recivecontent));
		click(row(l, 0), R.id.recivecontent);
		ReadStatisticActivity r = next(ReadStatisticActivity.class);
		// FragmentCouponOne's list shows who confirmed and FragmentCouponTwo's list shows who has
		// not.
		ListView read = page(r, FragmentCouponOne.class).getView().findViewById(R.id.listView);
		ListView unread = page(r, FragmentCouponTwo.class).getView().findViewById(R.id.listView);
		// The wait also covers the read button, which is visible only while ME has not confirmed.
		await(() -> read.getCount() == 1 && unread.getCount() == 1 && r.findViewById(R.id.read).getVisibility() == View.VISIBLE);
		assertEquals(nick(THIRD), text(row(read, 0), R.id.title));
		assertEquals(nick(ME), text(row(unread, 0), R.id.title));
		click(r, R.id.two);
		assertEquals(1, ((android.support.v4.view.ViewPager) r.findViewById(R.id.choice_pager)).getCurrentItem());
		// ME confirming here moves ME from the unconfirmed list to the confirmed one (2 and 0) and
		// hides the button.
		click(r, R.id.read);
		await(() -> read.getCount() == 2 && unread.getCount() == 0);
		assertEquals(View.GONE, r.findViewById(R.id.read).getVisibility());
		assertEquals(2, detail(OTHER, p).getJSONArray("reads").length());
		gone(r);
	}

	/** Sets the alarm on row 0 of list l with the screen that tapping view id opens; awaits it shown there. */
	static void alarm(ListView l, int id, int hour) {
		// The screen that opens differs by list: startTimer on the home feed row, showTimer on the
		// circle and member feeds.
		click(row(l, 0), id);
		AlarmClockActivity a = next(AlarmClockActivity.class);
		a.Set(null);
		// The month is passed 1-based; pick subtracts 1 for the DatePickerDialog.
		pick(2031, 3, 4, hour, 5);
		a.Sure(null);
		// "0" + hour pads only one-digit hours, so hour 9 gives "09:05". A two-digit hour would
		// give a three-digit field such as "010".
		await(() -> ("2031-03-04 0" + hour + ":05闹钟提醒").equals(text(row(l, 0), R.id.showTimer)));
	}

	@Test
	public void alarmFromFeedCircleFeedAndPersonFeed() throws Exception {
		// The deadline is 2031-03-05 18:00, and each alarm is picked for the day before.
		String p = post(OTHER, "交作业", "deadline", "2031-03-05 18:00");
		ListView l = feed();
		assertEquals("2031-03-05 18:00截止，还剩", text(row(l, 0), R.id.timea));
		click(row(l, 0), R.id.startTimer);
		AlarmClockActivity a = next(AlarmClockActivity.class);
		// Sure with no time set only shows a toast, so the screen is finished by hand before the
		// real attempt.
		a.Sure(null);
		assertEquals("请设置闹钟时间", toast());
		a.finish();
		alarm(l, R.id.startTimer, 9);
		assertEquals("2031-03-04 09:05", detail(ME, p).getString("alarmClock"));
		click(row(l, 0), R.id.cname);
		CircleDetailActivity c = next(CircleDetailActivity.class);
		ListView cl = c.findViewById(R.id.listView);
		await(() -> cl.getCount() == 1);
		alarm(cl, R.id.showTimer, 8);
		click(row(cl, 0), R.id.name);
		CircleUserActivity u = next(CircleUserActivity.class);
		ListView ul = u.findViewById(R.id.listView);
		await(() -> ul.getCount() == 1);
		alarm(ul, R.id.showTimer, 7);
		// The alarm set last, from the member's feed, is the one the server keeps: 07:05 replaces
		// 09:05 and 08:05.
		assertEquals("2031-03-04 07:05", detail(ME, p).getString("alarmClock"));
	}
}
