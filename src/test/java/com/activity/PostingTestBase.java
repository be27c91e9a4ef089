package com.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.milafen.qoco.R;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Me signed in, in the circle 家 with OTHER; postings made by either; the feed screens' rows. */
abstract class PostingTestBase extends UiTestBase {

	static final String ME = "13900000001", OTHER = "13900000002", THIRD = "13900000003";
	String cid;

	@Before
	public void circle() throws Exception {
		signIn(ME);
		register(OTHER);
		cid = js(ME, "circle/putCircleInfo.qoco", "ctid", "2", "ctname", "家").getString("cid");
		as(OTHER, "circle/putUserJoinCircle.qoco", "cid", cid);
	}

	/** A posting of account to the circle (kv: openRead, deadline...); its cpid. */
	String post(String account, String content, String... kv) throws Exception {
		String[] p = new String[kv.length + 4];
		System.arraycopy(new String[] {"cids", cid, "content", content}, 0, p, 0, 4);
		System.arraycopy(kv, 0, p, 4, kv.length);
		as(account, "posting/putPostingInfo.do", p);
		return js(account, "posting/getHomeCirclePostingList.qoco", "pageIndex", "1", "pageSize", "1")
				.getJSONArray("circlePostings").getJSONObject(0).getString("cpid");
	}

	/** The posting as account sees it. */
	JSONObject detail(String account, String cpid) throws Exception {
		return js(account, "posting/getPostingDetail.qoco", "cpid", cpid);
	}

	/** The home screen, its feed loaded (or the empty-feed view shown). */
	static ListView feed() {
		View f = page(Robolectric.buildActivity(MainActivity.class).setup().get(), FragmentOne.class).getView();
		ListView l = f.findViewById(R.id.listView);
		View empty = f.findViewById(R.id.nodata);
		await(() -> l.getCount() > 0 || empty.getVisibility() == View.VISIBLE);
		return l;
	}

	/** Picks this day and time in the date and time pickers that Set(View) opens. */
	static void pick(int year, int month, int day, int hour, int minute) {
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(year, month - 1, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TimePickerDialog t = (TimePickerDialog) ShadowDialog.getLatestDialog();
		t.updateTime(hour, minute);
		t.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
