/*
 * Checks the screens against a server seeded through direct requests. everyScreenOpens creates a
 * circle, a posting and an uploaded photo so that screens which need a cid, cpid or photo URL get
 * real ones. It then opens every activity in the manifest with its extras and waits until the
 * network client has no request in flight. Finally it asserts that the window's view tree contains
 * the activity's own layout. clearTopAnswers checks the two ways ClearTopActivity reports a
 * confirmed unpin: a local broadcast from the home feed, or a result intent from other screens.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.milafen.qoco.R;
import com.model.Member;
import com.model.MyCircle;
import com.simple.easy.http.DefaultNetworkClient;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ScreensTest extends UiTestBase {

	private static final String ME = "13800000001";

	/** Every activity of the manifest opens, with the extras its callers give, shows its layout and takes its first answers. */
	@Test
	public void everyScreenOpens() throws Exception {
		signIn(ME);
		// The circle's cid goes into the extras of every circle screen below.
		String cid = js(ME, "circle/putCircleInfo", "ctid", "2", "ctname", "家人").get("cid").toString();
		// The posting is put in that circle with one uploaded photo, so BigPhotoActivity has a
		// real photoUrl; an empty deadline is sent as is.
		as(ME, "posting/putPostingInfo", "cids", cid, "content", "周六聚餐", "pnames", upload(), "deadline", "", "openRead", "1");
		// The feed's first entry is read back, because its cpid and photo URL are needed below.
		JSONObject p = js(ME, "posting/getHomeCirclePostingList", "pageIndex", "1", "pageSize", "10")
				.getJSONArray("circlePostings").getJSONObject(0);
		String cpid = p.get("cpid").toString();
		// Keys are simple class names. Index 0 of each value is the layout to look for, and the
		// rest are name/value pairs that open turns into extras.
		Map<String, Object[]> screens = new HashMap<>();
		screens.put("SplashActivity", new Object[] {R.layout.activity_splash});
		screens.put("GuideActivity", new Object[] {R.layout.activity_guide});
		screens.put("LoginActivity", new Object[] {R.layout.activity_login});
		screens.put("BangPhoneActivity", new Object[] {R.layout.activity_bang, "account", "qq-1", "isFirst", true});
		screens.put("ServicetermsActivity", new Object[] {R.layout.activity_ssc});
		screens.put("MainActivity", new Object[] {R.layout.activity_main});
		screens.put("PublicActivity", new Object[] {R.layout.activity_public_pic});
		screens.put("MyCircleChioceActivity", new Object[] {R.layout.activity_mycircle_choice, "classifies", new ArrayList<MyCircle>()});
		screens.put("StasticSetActivity", new Object[] {R.layout.activity_stastic_set});
		screens.put("TimeSetActivity", new Object[] {R.layout.activity_time_set, "RemindTime", "2030-01-01 08:00"});
		screens.put("AlarmClockActivity", new Object[] {R.layout.activity_alarm_clock, "cpid", cpid, "type", 1, "position", 0});
		screens.put("ReadStatisticActivity", new Object[] {R.layout.activity_mycoupon, "cpid", cpid});
		screens.put("InvitationDetailActivity", new Object[] {R.layout.activity_invitation_detail, "cpid", cpid, "type", 1, "position", 0});
		screens.put("ShareActivity", new Object[] {R.layout.activity_share, "cpid", cpid, "cid", cid});
		screens.put("CircleUserActivity", new Object[] {R.layout.activity_list_refresh, "nickname", "我", "otherAccount", ME});
		screens.put("CircleDetailActivity", new Object[] {R.layout.circle_detail, "cname", "家人", "cid", cid});
		screens.put("CircleEditActivity", new Object[] {R.layout.activity_circle_edit, "cname", "家人", "cid", cid, "owner", "1", "ctname", "家人"});
		screens.put("CircleMemberListActivity", new Object[] {R.layout.activity_list, "cid", cid, "owner", "1"});
		screens.put("EditActivity", new Object[] {R.layout.activity_edit, "title", "设置昵称", "content", "小明", "type", 9521});
		screens.put("CircleCreateActivity", new Object[] {R.layout.activity_circle_create, "ctid", "2"});
		screens.put("CircleAddFriendActivity", new Object[] {R.layout.activity_circle_addfriend, "cname", "家人", "cid", cid, "ccode", "ABCD"});
		screens.put("CircleJoinActivity", new Object[] {R.layout.activity_circle_join});
		screens.put("CircleJoinConfirmActivity", new Object[] {R.layout.activity_circle_join_confirm, "cid", cid, "ctname", "家人", "members", new ArrayList<Member>()});
		screens.put("AddFriendConfirmActivity", new Object[] {R.layout.activity_add_friend_confirm, "headimgurl", "", "nickname", "小红", "friendid", "1"});
		screens.put("CircleInviteActivity", new Object[] {R.layout.activity_circle_invite, "cid", cid});
		screens.put("MyCircleActivity", new Object[] {R.layout.activity_list_refresh});
		screens.put("MyFriendsActivity", new Object[] {R.layout.activity_list});
		screens.put("SettingActivity", new Object[] {R.layout.activity_setting});
		screens.put("AboutActivity", new Object[] {R.layout.activity_about});
		screens.put("BigPhotoActivity", new Object[] {R.layout.activity_big_photo, "url", p.getJSONArray("photos").getJSONObject(0).getString("photoUrl")});
		screens.put("ClearTopActivity", new Object[] {R.layout.activity_clear_top, "isHome", false});
		// The private map is read by reflection. Network threads change it, so it is read only
		// under its own lock.
		Map<?, ?> pending = field(DefaultNetworkClient.getInstance(), "requests"); // requests whose answer is not yet delivered
		ActivityInfo[] manifest = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		// Equal sizes plus a non-null entry for each manifest name mean every listed activity has
		// an entry and no entry is left unused.
		assertEquals(screens.size(), manifest.length);
		for (ActivityInfo info : manifest) {
			// Takes the text after the last dot, e.g. "com.activity.MainActivity" gives
			// "MainActivity"; a name with no dot is kept whole, since lastIndexOf returns -1.
			Object[] s = screens.get(info.name.substring(info.name.lastIndexOf('.') + 1));
			assertNotNull(info.name, s);
			// asSubclass throws ClassCastException if a manifest entry is not an Activity.
			Activity a = open(Class.forName(info.name).asSubclass(Activity.class), s);
			// Comparing before the first answers land could miss views that the answers fill.
			await(() -> {
				synchronized (pending) {
					return pending.isEmpty();
				}
			});
			// The expected layout is inflated fresh, with a throwaway parent used only for layout
			// params (attachToRoot is false), and then searched for in the decor view.
			assertTrue(info.name, holds(a.getWindow().getDecorView(), a.getLayoutInflater().inflate((Integer) s[0], new FrameLayout(a), false)));
		}
	}

	/** Unpinning from the home feed is confirmed by a broadcast; from other screens by the result sure=true. */
	@Test
	public void clearTopAnswers() throws Exception {
		// The leading 0 fills the layout slot, which open skips.
		Activity home = open(ClearTopActivity.class, new Object[] {0, "isHome", true});
		// The listener must be registered before the click, or the broadcast would go unheard.
		List<Intent> sure = heard("SureCancelTop");
		click(home, "确定");
		assertTrue(home.isFinishing());
		// The broadcast is only delivered once the looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, sure.size());
		Activity other = open(ClearTopActivity.class, new Object[] {0, "isHome", false});
		click(other, "确定");
		assertEquals(Activity.RESULT_OK, shadowOf(other).getResultCode());
		assertTrue(shadowOf(other).getResultIntent().getBooleanExtra("sure", false));
		shadowOf(Looper.getMainLooper()).idle();
		// The count stays 1, so the non-home path sends no broadcast.
		assertEquals(1, sure.size());
	}

	/** A PNG uploaded as the app does (upload token, then Qiniu's host); its key. */
	private String upload() throws Exception {
		// The answer supplies the key (fname) and the upload token.
		JSONObject t = js(ME, "posting/getUptoken", "type", "2");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// Encodes a 6x4 RGB image as PNG in memory.
		ImageIO.write(new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		// The base test class's proxy properties route this request to the local server.
		HttpURLConnection c = (HttpURLConnection) new URL("http://upload.qiniu.com/?key=" + t.getString("fname")
				+ "&token=" + t.getString("uptoken")).openConnection();
		// setDoOutput makes HttpURLConnection send a POST with the PNG bytes as the raw body.
		c.setDoOutput(true);
		c.getOutputStream().write(png.toByteArray());
		// getResponseCode sends the request and waits for the answer.
		assertEquals(200, c.getResponseCode());
		return t.getString("fname");
	}

	/** s: the layout, then extra names and values. */
	private static Activity open(Class<? extends Activity> cls, Object[] s) {
		Bundle b = new Bundle();
		// Pairs start at index 1, so s must have odd length. For example {layout, "cpid", "5",
		// "type", 1} gives putString("cpid") and then putInt("type").
		for (int i = 1; i < s.length; i += 2) {
			if (s[i + 1] instanceof Boolean) b.putBoolean((String) s[i], (Boolean) s[i + 1]);
			else if (s[i + 1] instanceof Integer) b.putInt((String) s[i], (Integer) s[i + 1]);
			else if (s[i + 1] instanceof String) b.putString((String) s[i], (String) s[i + 1]);
			else b.putSerializable((String) s[i], (Serializable) s[i + 1]);
		}
		// setup runs the activity through create, start and resume. Unlike UiTestBase.start, the
		// activity is not recorded for gone.
		return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls).putExtras(b)).setup().get();
	}

	/** v holds the layout l: a view of the same class and id whose children match (a group empty in l is filled by code). */
	private static boolean holds(View v, View l) {
		// Depth-first search: a match at v, or anywhere below it.
		if (same(v, l)) return true;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (holds(((ViewGroup) v).getChildAt(i), l)) return true;
		}
		return false;
	}

	private static boolean same(View v, View l) {
		// Views without ids match on NO_ID on both sides.
		if (v.getClass() != l.getClass() || v.getId() != l.getId()) return false;
		// A leaf or empty group in the layout matches whatever children the code added to it, such
		// as adapter rows.
		if (!(l instanceof ViewGroup) || ((ViewGroup) l).getChildCount() == 0) return true;
		// A group that has children in the layout needs the same count, matched pairwise in order.
		if (((ViewGroup) v).getChildCount() != ((ViewGroup) l).getChildCount()) return false;
		for (int i = 0; i < ((ViewGroup) l).getChildCount(); i++) {
			if (!same(((ViewGroup) v).getChildAt(i), ((ViewGroup) l).getChildAt(i))) return false;
		}
		return true;
	}

	private static void click(Activity a, String text) {
		ArrayList<View> found = new ArrayList<>();
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// get(0) throws when nothing has the text. performClick is true only if a click listener
		// ran.
		assertTrue(found.get(0).performClick());
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the runtime class, not its superclasses.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}
}
