/*
 * Tests the home screen's "me" page and the screens it opens: editing nickname, avatar and phone
 * through SettingActivity, the update check and download, sharing, the friend and circle lists,
 * and the postings calendar. main() fills the home, main and me fields, so it must run before
 * anything touches them. circleAndFriend() creates server data and is called before main() so the
 * page's first load sees it. Each change made through a screen is checked both in the view and in
 * the JSON from info(). Tests that set stub.version rely on the @After method to clear it for the
 * next test.
 */
package com.activity;

import static com.activity.SignInJobsTest.ME;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.milafen.qoco.R;
import com.sellevik.DownloadManagerM;
import com.sellevik.PreferencesUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** The "me" page and what it opens, the update check, sharing the app, the postings calendar. */
public class MeJobsTest extends UiTestBase {

	/**
	 * This account joins ME's circle and becomes ME's friend in circleAndFriend.
	 */
	static final String FRIEND = "13900000002";

	/**
	 * The controller is kept so a test can pause, stop and restart the home screen.
	 */
	ActivityController<MainActivity> home;
	MainActivity main;
	/** its "me" page */
	View me;

	@After
	public void latestVersion() {
		// Clearing the property stops the server from reporting version 9.9 to later tests.
		System.clearProperty("stub.version");
	}

	/** Signed in as ME, the home screen up and its "me" page loaded. */
	MainActivity main() throws Exception {
		// Signing in comes before the activity is built so it starts signed in.
		signIn(ME);
		home = Robolectric.buildActivity(MainActivity.class).setup();
		main = home.get();
		me = page(main, FragmentTwo.class).getView();
		// A nickname starting with "用户" is used as the sign that the page has loaded the account
		// from the server.
		await(() -> text(me, R.id.nickname).startsWith("用户"));
		return main;
	}

	JSONObject info() throws Exception {
		return js(ME, "my/getMyInfo.qoco");
	}

	/** ME in the circle 家人 with FRIEND, who is also my friend; the circle's id. */
	String circleAndFriend() throws Exception {
		signIn(ME);
		register(FRIEND);
		String cid = js(ME, "circle/putCircleInfo.qoco", "ctid", "2", "ctname", "家人").getString("cid");
		as(FRIEND, "circle/putUserJoinCircle.qoco", "cid", cid);
		as(FRIEND, "my/putMyInfo.qoco", "nickname", "老王");
		befriend(FRIEND, ME);
		return cid;
	}

	/** What the page opens is tapped in the tests of those screens (Setting, My circles and friends, About). */
	@Test
	public void mePageShowsMyInfo() throws Exception {
		circleAndFriend();
		main();
		// The ccode comes from the server; one circle and one friend come from circleAndFriend.
		// The three values are joined with spaces so one assertion checks them together.
		assertEquals("圈圈码  " + info().getString("ccode") + " 1 1", text(me, R.id.ccode) + " " + text(me, R.id.circleNum) + " " + text(me, R.id.peopleNum));
	}

	@Test
	public void mePageCountsCircleMadeWhileAway() throws Exception {
		main();
		assertEquals("0", text(me, R.id.circleNum));
		// The circle is created while the screen is stopped, so the count reaches 1 only if the
		// page reloads when the screen comes back.
		home.pause().stop();
		as(ME, "circle/putCircleInfo.qoco", "ctid", "2", "ctname", "家人");
		home.restart().start().resume();
		await(() -> text(me, R.id.circleNum).equals("1"));
	}

	@Test
	public void editMyNickname() throws Exception {
		main();
		click(main, R.id.info_lay);
		SettingActivity s = next(SettingActivity.class);
		await(() -> text(s, R.id.nickname).startsWith("用户"));
		click(s, R.id.nickLay);
		EditActivity e = next(EditActivity.class);
		assertEquals("设置昵称 " + text(s, R.id.nickname), text(e, R.id.action_title) + " " + text(e, R.id.input));
		((EditText) e.findViewById(R.id.input)).setText(" ");
		// Text of a single space is rejected the same way as empty text.
		e.Save(null);
		assertEquals("请输入内容", toast());
		((EditText) e.findViewById(R.id.input)).setText("小圈");
		e.Save(null);
		// result passes EditActivity's result back into SettingActivity.
		result(e, s);
		assertEquals("小圈", text(s, R.id.nickname));
		assertEquals("小圈", info().getString("nickname"));
		// The "me" page behind Setting must show the new nickname too.
		await(() -> text(me, R.id.nickname).equals("小圈"));
	}

	@Test
	public void changeMyAvatarFromTheAlbum() throws Exception {
		main();
		click(main, R.id.info_lay);
		SettingActivity s = next(SettingActivity.class);
		click(s, R.id.show_lay);
		click(s, R.id.getPhoto);
		IntentForResult pick = shadowOf(s).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT + " image/*", pick.intent.getAction() + " " + pick.intent.getType());
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg");
		// A 64x48 JPEG stands for the picture chosen from the album.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", picked);
		// Returning the album pick makes the screen start a crop of that picture. The crop's
		// EXTRA_OUTPUT names the file the screen reads afterwards.
		shadowOf(s).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		IntentForResult crop = shadowOf(s).getNextStartedActivityForResult();
		assertEquals(Uri.fromFile(picked), crop.intent.getData());
		File cropped = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// a crop that saved no picture: the upload fails and the server keeps no head
		shadowOf(s).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		// A failed upload leaves nothing in the view to poll for, so the test waits one second and
		// then checks that headimgurl is still "".
		long end = System.currentTimeMillis() + 1000;
		await(() -> System.currentTimeMillis() > end);
		assertEquals("", info().getString("headimgurl"));
		// A 30x30 picture is written to the crop's output file before the crop result is returned
		// again.
		ImageIO.write(new BufferedImage(30, 30, BufferedImage.TYPE_INT_RGB), "jpg", cropped);
		shadowOf(s).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		assertNotNull(((ImageView) s.findViewById(R.id.head)).getDrawable());
		// info() throws checked exceptions, which the lambda must wrap to be usable as an await
		// condition.
		await(() -> {
			try {
				return info().getString("headimgurl").startsWith("http://");
			} catch (Exception x) {
				throw new RuntimeException(x);
			}
		});
		// The bytes served at the new URL must equal the cropped file, not the album picture.
		try (InputStream in = new URL(info().getString("headimgurl")).openStream()) {
			assertArrayEquals(Files.readAllBytes(cropped.toPath()), in.readAllBytes());
		}
	}

	@Test
	public void bindAnotherPhoneFromSettings() throws Exception {
		main();
		click(main, R.id.info_lay);
		SettingActivity s = next(SettingActivity.class);
		await(() -> text(s, R.id.phone).equals(ME));
		click(s, R.id.phoneLay);
		BangPhoneActivity b = next(BangPhoneActivity.class);
		// The current number is shown in groups of 3, 4 and 4 digits separated by spaces.
		assertEquals("138 0013 8000", ((EditText) b.findViewById(R.id.phone_edit)).getText().toString());
		((EditText) b.findViewById(R.id.phone_edit)).setText("13700137000");
		click(b, R.id.send);
		await(() -> "发送成功".equals(toast()));
		((EditText) b.findViewById(R.id.code_edit)).setText("x");
		b.Login(null);
		await(() -> "请输入正确的验证码".equals(toast()));
		((EditText) b.findViewById(R.id.code_edit)).setText(server.smsCode("13700137000"));
		b.Login(null);
		result(b, s);
		assertEquals("13700137000", text(s, R.id.phone));
		assertEquals("13700137000", info().getString("bindMobile"));
	}

	@Test
	public void checkForUpdatesAndDownload() throws Exception {
		main();
		// No dialog exists before the tap, so updateDialog(null) later accepts the first dialog
		// shown.
		assertEquals(null, ShadowDialog.getLatestDialog());
		click(main, R.id.update_lay);
		await(() -> "当前已经是最新版本".equals(toast()));
		// From here on the server reports version 9.9, newer than the app.
		System.setProperty("stub.version", "9.9");
		click(main, R.id.update_lay);
		updateDialog(null);
		// A file already at the download folder and name stands for an earlier download.
		File stale = new File(Environment.getExternalStoragePublicDirectory(DownloadManagerM.DOWNLOAD_FOLDER_NAME), DownloadManagerM.DOWNLOAD_FILE_NAME);
		stale.getParentFile().mkdirs();
		Files.write(stale.toPath(), new byte[] {1});
		// The dialog's negativeButton starts the download. DownloadManager must then hold a
		// request, whose id is saved under KEY_NAME_DOWNLOAD_ID, for the server's downloadUrl.
		dialog(R.id.negativeButton);
		assertFalse("an earlier download would make the new one save under another name", stale.exists());
		DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(js(ME, "version/getAppVersionInfo.qoco").getString("downloadUrl"),
				shadowOf(shadowOf(dm).getRequest(PreferencesUtils.getLong(main, DownloadManagerM.KEY_NAME_DOWNLOAD_ID))).getUri().toString());
		// The About screen's Update and a freshly started MainActivity must each show the dialog
		// again. The latest dialog is captured first so the wait needs a newer one.
		click(main, R.id.about_lay);
		Dialog d = ShadowDialog.getLatestDialog();
		next(AboutActivity.class).Update(null);
		updateDialog(d);
		d = ShadowDialog.getLatestDialog();
		Robolectric.buildActivity(MainActivity.class).setup();
		updateDialog(d);
	}

	/** Awaits an update dialog shown after the dialog before. */
	static void updateDialog(Dialog before) {
		// The check compares by identity, so any dialog other than before ends the wait.
		await(() -> ShadowDialog.getLatestDialog() != before);
		assertEquals("新版本提醒 (v9.9)", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void shareTheApp() throws Exception {
		main();
		click(main, R.id.share_lay);
		// The popup is shown only after the click is handled, hence the wait.
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(p.isShowing());
		// performClick returns true only if a click listener handled the tap.
		assertTrue(p.getContentView().findViewById(R.id.btn_qq_pop).performClick());
		await(() -> "分享成功".equals(toast()));
	}

	@Test
	public void myCirclesAndFriendsLists() throws Exception {
		String cid = circleAndFriend();
		main();
		click(main, R.id.friend_lay);
		MyFriendsActivity f = next(MyFriendsActivity.class);
		// Row 0 of the friend list is FRIEND under the nickname set in circleAndFriend.
		assertEquals("老王", text(row(f.findViewById(R.id.listView), 0), R.id.title));
		click(main, R.id.circle_lay);
		MyCircleActivity c = next(MyCircleActivity.class);
		View r = row(c.findViewById(R.id.listView), 0);
		assertEquals("家人", text(r, R.id.title));
		// Tapping the row's item_lay opens the circle detail, which gets the circle id as the
		// "cid" extra.
		assertTrue(r.findViewById(R.id.item_lay).performClick());
		CircleDetailActivity d = next(CircleDetailActivity.class);
		assertEquals("家人 " + cid, text(d, R.id.action_s) + " " + d.getIntent().getStringExtra("cid"));
	}

	@Test
	public void postingsCalendarByDay() throws Exception {
		String cid = circleAndFriend();
		// 2031-03-04 falls on a Tuesday, so the calendar row must read 3月4日 and 周二, with two
		// spaces between them.
		as(FRIEND, "posting/putPostingInfo.do", "cids", cid, "content", "周末聚餐", "openRead", "2", "deadline", "2031-03-04 09:05");
		main();
		ListView l = page(main, FragmentPosting.class).getView().findViewById(R.id.listView);
		View r = row(l, 0);
		assertEquals("3月4日  周二 周末聚餐", text(r, R.id.sub) + " " + text(r, R.id.pcontent));
		// A tap on the calendar row opens that posting's detail screen.
		l.performItemClick(r, 0, 0);
		InvitationDetailActivity d = next(InvitationDetailActivity.class);
		await(() -> text(d, R.id.pub_content).equals("周末聚餐"));
	}
}
