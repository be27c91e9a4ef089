/*
 * Tests publishing from the publish screen and the actions on a posting's detail screen: comments
 * and replies, deleting, reporting, sharing and the large picture view. compose walks
 * PublicActivity through each check that refuses publishing, choosing the circle on the way, and
 * returns it with text typed but not sent. Each test builds on PostingTestBase, with ME and OTHER
 * in circle 家, and opens the feed with feed() first. Results are checked in views and toasts, and
 * in the posting list or detail the server returns to OTHER.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.milafen.qoco.R;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Publishing, comments, deleting and reporting, sharing, the large picture. */
public class PostingJobsTest extends PostingTestBase {

	/** The publish screen opened from the empty feed, its text typed and the circle 家 chosen through its "+" cell. */
	static PublicActivity compose(ListView feed, String content) {
		// action_a sits in the feed screen's own window, so it is looked up from the list's root
		// view.
		click(feed.getRootView(), R.id.action_a);
		PublicActivity p = next(PublicActivity.class);
		// Publishing with no circle chosen is refused before the text is checked.
		p.Public(null);
		assertEquals("请至少选择一个接收圈子", toast());
		GridView circles = p.findViewById(R.id.gridView);
		// Cell 0 is the "+" cell until a circle is chosen, and tapping it opens the circle
		// chooser.
		click(row(circles, 0), R.id.title);
		MyCircleChioceActivity c = next(MyCircleChioceActivity.class);
		ListView mine = c.findViewById(R.id.listView);
		// ME is in exactly one circle, 家.
		await(() -> mine.getCount() == 1);
		c.Sure(null);
		assertEquals("请至少选择一个圈子", toast());
		// Tapping invite selects the row; the looper is idled so the selection is applied before
		// Sure.
		click(row(mine, 0), R.id.invite);
		shadowOf(Looper.getMainLooper()).idle();
		c.Sure(null);
		result(c, p);
		// The chosen circle takes cell 0 and the "+" cell moves to cell 1.
		assertEquals("家", text(row(circles, 0), R.id.title));
		assertEquals("+", text(row(circles, 1), R.id.title));
		p.Public(null);
		// Once a circle is chosen, empty text is the next thing refused.
		assertEquals("请输入帖子内容", toast());
		((EditText) p.findViewById(R.id.contentEdit)).setText(content);
		return p;
	}

	@Test
	public void publishWithReadReceiptAndDeadline() throws Exception {
		ListView l = feed();
		PublicActivity p = compose(l, "周末聚餐");
		p.OpenStastic(null);
		StasticSetActivity s = next(StasticSetActivity.class);
		// Sure with the defaults turns read receipts on.
		s.Sure(null);
		result(s, p);
		assertEquals("已打开", text(p, R.id.s_open));
		p.SetTime(null);
		TimeSetActivity t = next(TimeSetActivity.class);
		t.Sure(null);
		assertEquals("请设置时间", toast());
		// a day picked, its time cancelled: still no time set
		t.Set(null);
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		t.Sure(null);
		assertEquals("请设置时间", toast());
		// The time screen stays open after a date was picked but the time was cancelled.
		assertFalse(t.isFinishing());
		t.Set(null);
		pick(2031, 3, 4, 9, 5);
		assertEquals("2031-03-04 09:05", text(t, R.id.set));
		t.Sure(null);
		result(t, p);
		assertEquals("已打开", text(p, R.id.d_open));
		p.Public(null);
		// The feed refreshes by itself after publishing, so its count rising to 1 marks the end of
		// the publish.
		await(() -> l.getCount() == 1);
		assertEquals("发布成功", toast());
		assertTrue(p.isFinishing());
		assertEquals("周末聚餐", text(row(l, 0), R.id.pub_content));
		assertEquals("2031-03-04 09:05截止，还剩", text(row(l, 0), R.id.timea));
		// Nobody has confirmed yet, so the rate is 0%.
		assertEquals("0%圈成员已确认收到", text(row(l, 0), R.id.recivecontent));
		// OTHER's feed sees ME's posting with openRead 1, the deadline as countdown and no photos.
		JSONObject o = js(OTHER, "posting/getHomeCirclePostingList.qoco").getJSONArray("circlePostings").getJSONObject(0);
		assertEquals(ME, o.getString("account"));
		assertEquals(1, o.getInt("openRead"));
		assertEquals("2031-03-04 09:05", o.getString("countdown"));
		assertEquals(0, o.getJSONArray("photos").length());
	}

	@Test
	public void publishWithPictureAndSeeItLarge() throws Exception {
		File jpg = File.createTempFile("photo", ".jpg");
		// A 40x30 picture is written so its width can be traced to the server and to the large
		// view.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
		ListView l = feed();
		PublicActivity p = compose(l, "看图");
		click(p, R.id.img);
		click(p.getWindow().getDecorView(), R.id.getPhoto);
		Intent album = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		// Returning the album pick attaches the file to the posting.
		shadowOf(p).receiveResult(album, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
		// the picture can't be sent (it is gone meanwhile): nothing is published, and it can be tried again
		assertTrue(jpg.delete());
		p.Public(null);
		await(() -> "发布失败".equals(toast()));
		// The failed attempt left no posting on the server.
		assertEquals(0, js(OTHER, "posting/getHomeCirclePostingList.qoco").getJSONArray("circlePostings").length());
		// The same file is written again so the retry can send it.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
		p.Public(null);
		await(() -> l.getCount() == 1);
		gone(p);
		JSONObject photo = js(OTHER, "posting/getHomeCirclePostingList.qoco").getJSONArray("circlePostings")
				.getJSONObject(0).getJSONArray("photos").getJSONObject(0);
		// The server keeps the picture's width of 40.
		assertEquals(40, photo.getInt("width"));
		View row = row(l, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.img).getVisibility());
		click(row, R.id.img);
		BigPhotoActivity b = next(BigPhotoActivity.class);
		ImageView big = b.findViewById(R.id.img);
		// The large view shows the picture at its full width of 40.
		await(() -> big.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) big.getDrawable()).getBitmap().getWidth() == 40);
		// Tapping the large picture closes its screen.
		click(b, R.id.img);
		assertTrue(b.isFinishing());
	}

	@Test
	public void commentAndReplyToAnothersComment() throws Exception {
		String p = post(OTHER, "明天开会");
		// type "1" is a plain comment, here one by OTHER.
		as(OTHER, "posting/putUserComment.qoco", "cpid", p, "content", "记得带电脑", "type", "1");
		ListView l = feed();
		click(row(l, 0), R.id.comment);
		InvitationDetailActivity d = next(InvitationDetailActivity.class);
		ListView comments = d.findViewById(R.id.commentListview);
		await(() -> comments.getCount() == 1);
		EditText edit = d.findViewById(R.id.edit);
		// An empty comment is refused with a toast.
		d.Send(null);
		assertEquals("请输入评论内容", toast());
		edit.setText("好的");
		d.Send(null);
		await(() -> comments.getCount() == 2);
		assertEquals("评论成功", toast());
		// Tapping OTHER's comment turns the next send into a reply, which the input's hint shows.
		comments.performItemClick(row(comments, 0), 0, 0);
		assertEquals("回复" + nick(OTHER) + ":", edit.getHint().toString());
		edit.setText("收到");
		d.Send(null);
		await(() -> comments.getCount() == 3);
		assertEquals(nick(ME), text(row(comments, 2), R.id.name));
		assertEquals(nick(OTHER), text(row(comments, 2), R.id.repname));
		// ME's plain comment shows no reply name.
		assertEquals(View.GONE, row(comments, 1).findViewById(R.id.repname).getVisibility());
		JSONArray c = detail(OTHER, p).getJSONArray("comments");
		// On the server the plain comment has replyUserid 0. The reply points to OTHER's userid
		// and has type 2.
		assertEquals(0, c.getJSONObject(1).getInt("replyUserid"));
		assertEquals(c.getJSONObject(0).getInt("userid"), c.getJSONObject(2).getInt("replyUserid"));
		assertEquals(2, c.getJSONObject(2).getInt("type"));
	}

	@Test
	public void deleteMineAndReportAnothers() throws Exception {
		// ME's posting is the newer one, so it is row 0 and offers delete.
		String others = post(OTHER, "别人的"), mine = post(ME, "我的");
		ListView l = feed();
		click(row(l, 0), R.id.show_lay);
		InvitationDetailActivity d = next(InvitationDetailActivity.class);
		await(() -> "删除".equals(text(d, R.id.actions)));
		click(d, R.id.comment);
		click(d, R.id.actions);
		await(() -> l.getCount() == 1);
		assertEquals("删除成功", toast());
		assertTrue(d.isFinishing());
		// The server no longer finds the deleted posting.
		assertEquals("帖子不存在", js(OTHER, "posting/getPostingDetail.qoco", "cpid", mine).getString("respMsg"));
		click(row(l, 0), R.id.show_lay);
		InvitationDetailActivity o = next(InvitationDetailActivity.class);
		await(() -> "举报".equals(text(o, R.id.actions)));
		click(o, R.id.comment);
		click(o, R.id.actions);
		await(() -> "举报成功".equals(toast()));
		// A report is recorded as the posting's cpid and the reporter's account joined by ":".
		assertEquals(others + ":" + ME, server.reports().get(0));
	}

	@Test
	public void sharePostingAndCircleInvitation() throws Exception {
		post(OTHER, "分享我");
		ListView l = feed();
		click(row(l, 0), R.id.share);
		ShareActivity s = next(ShareActivity.class);
		s.Share(null);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		click(pop.getContentView(), R.id.btn_wechat_pop);
		await(() -> "分享成功".equals(toast()));
		// The popup is dismissed once the share succeeds.
		assertTrue(!pop.isShowing());
		// The test expects the invitation share to reuse the same popup.
		s.ShareInvite(null);
		click(pop.getContentView(), R.id.btn_qq_pop);
		// Both toasts carry the same text, so the wait is on the count of toasts shown.
		await(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("分享成功", toast());
	}
}
