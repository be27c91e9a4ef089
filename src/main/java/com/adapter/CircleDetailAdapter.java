/*
 * Binds each circle posting to a list row, and row 0 also carries the circle header with its name,
 * type names, member count and up to six member avatars, all supplied earlier through setTopData.
 * Most taps do not act here: they send local broadcasts such as "CircleEdit",
 * "FOCUSFAVCircleDetail", "AlarmClockCircleDetail" or "LookStatisticsCircleDetail" with the row
 * position, so the hosting screen must register receivers and look the posting up in the same
 * list. Other taps start the detail, big photo, user or share screens with extras read from the
 * posting. Rows are recycled through a ViewHolder kept in the view tag, which is why most
 * conditions set a view's state in both branches.
 */
package com.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activity.BigPhotoActivity;
import com.activity.CircleUserActivity;
import com.activity.InvitationDetailActivity;
import com.activity.ShareActivity;
import com.common.Config;
import com.model.CirclePosting;
import com.model.Member;
import com.model.Read;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.milafen.qoco.R;
import com.widget.CircleBitmapDisplayer;
import com.widget.MyGridView;
import com.widget.MyListView;

import java.util.ArrayList;

/**
 * List adapter for one circle's postings; row 0 doubles as the circle header, so the list's first
 * posting and the header share one row layout.
 */
public class CircleDetailAdapter extends ArrayListAdapter<CirclePosting> {

	private String cname;
	private String ctnames;
	/**
	 * Read with size() when row 0 is bound, so setTopData must have given a non-null list before
	 * the list first draws.
	 */
	ArrayList<Member> inmembers;
	/**
	 * Replaced with a new instance every time row 0 is bound.
	 */
	InGridAdapter inAdapter;
	boolean isNodata = true;

	public CircleDetailAdapter(Activity context) {
		super(context);
	}

	/**
	 * Values are only read when position 0 is bound, so a call made after the list is shown needs
	 * a refresh of the adapter to reach the screen. The list reference itself is kept, so later
	 * changes to that list appear at the next bind of row 0.
	 */
	public void setTopData(String cname, String ctnames,
			ArrayList<Member> inmembers) {
		this.cname = cname;
		this.ctnames = ctnames;
		this.inmembers = inmembers;
	}

	/**
	 * One field overwritten by every bound row; each row's comment list keeps the instance it was
	 * given, and this field ends up pointing at the last row bound.
	 */
	DetailCommentAdapter cAdapter;

	/**
	 * ImageLoader.getInstance() returns the same singleton both times; the two fields differ only
	 * in which options are passed with them.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoader imageLoaderHead = ImageLoader.getInstance();

	/**
	 * Posting photo: white while loading or with no URL, the default head image on failure,
	 * downsampled by powers of two and decoded as RGB_565, which takes half the memory per pixel
	 * of ARGB_8888.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(false)
			.bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.color.white)
			.showImageForEmptyUri(R.color.white)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.showImageOnFail(R.drawable.nohead).cacheInMemory(true)
			.cacheOnDisk(true).displayer(new SimpleBitmapDisplayer()).build();

	/**
	 * Author avatar: the default head image in every placeholder state, drawn through
	 * CircleBitmapDisplayer.
	 */
	private DisplayImageOptions optionsHead = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(false).showImageOnLoading(R.drawable.nohead)
			.showImageForEmptyUri(R.drawable.nohead)
			.showImageOnFail(R.drawable.nohead).cacheInMemory(true)
			.cacheOnDisk(true).displayer(new CircleBitmapDisplayer())
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * Builds or reuses the row, fills the header for row 0 only, then binds the posting's content,
	 * likes, read receipts and tap handlers. Every listener captures position and reads mList
	 * again when tapped, so it sees the list as it is at tap time.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		final ViewHolder holder;
		// Inflation and findViewById run only for a fresh row; recycled rows take the cached
		// holder from the tag.
		if (row == null) {
			row = mContext.getLayoutInflater().inflate(
					R.layout.view_focus_detail, parent, false);
			holder = new ViewHolder();

			holder.action_lay = (RelativeLayout) row
					.findViewById(R.id.action_lay);
			holder.show_lay = (RelativeLayout) row.findViewById(R.id.show_lay);

			holder.ctname = (TextView) row.findViewById(R.id.ctname);
			holder.subdes = (TextView) row.findViewById(R.id.subdes);
			holder.des = (TextView) row.findViewById(R.id.des);

			holder.reciveActionLay = (RelativeLayout) row
					.findViewById(R.id.reciveActionLay);
			holder.timeLay = (LinearLayout) row.findViewById(R.id.timeLay);
			holder.img = (ImageView) row.findViewById(R.id.img);
			holder.head = (ImageView) row.findViewById(R.id.head);
			holder.name = (TextView) row.findViewById(R.id.name);
			holder.cname = (TextView) row.findViewById(R.id.cname);

			holder.fav = (TextView) row.findViewById(R.id.fav);
			holder.comment = (TextView) row.findViewById(R.id.comment);
			holder.top = (TextView) row.findViewById(R.id.top);

			holder.timea = (TextView) row.findViewById(R.id.timea);
			holder.timeb = (TextView) row.findViewById(R.id.timeb);

			holder.pub_content = (TextView) row.findViewById(R.id.pub_content);
			holder.share = (TextView) row.findViewById(R.id.share);
			holder.favcontent = (TextView) row.findViewById(R.id.favcontent);
			holder.favcontentLay = (LinearLayout) row
					.findViewById(R.id.favcontentLay);
			holder.recivecontent = (TextView) row
					.findViewById(R.id.recivecontent);
			holder.reciveActionBtn = (TextView) row
					.findViewById(R.id.reciveActionBtn);
			holder.reciveActionPoint = (TextView) row
					.findViewById(R.id.reciveActionPoint);

			holder.startTimer = (TextView) row.findViewById(R.id.startTimer);
			holder.showTimer = (TextView) row.findViewById(R.id.showTimer);

			holder.ctime = (TextView) row.findViewById(R.id.ctime);

			holder.commentListview = (MyListView) row
					.findViewById(R.id.commentListview);
			holder.reciveGridview = (MyGridView) row
					.findViewById(R.id.reciveGridview);

			holder.inGridview = (MyGridView) row.findViewById(R.id.inGridview);

			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		// The first row also carries the circle header with its members
		if (position == 0) {
			holder.action_lay.setVisibility(View.VISIBLE);
			// Tapping the header only broadcasts "CircleEdit"; the hosting screen decides what
			// editing means.
			holder.action_lay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("CircleEdit"));
				}
			});
			holder.ctname.setText(cname);
			// The subtitle joins the type names, the member count and a fixed invitation text;
			// with 4 members the count part reads "4人".
			holder.subdes.setText(ctnames + "   " + inmembers.size()
					+ "人   邀请好友加入");

			// The member grid takes a new adapter whenever row 0 is rebound. Tapping any avatar
			// sends the same "CircleEdit" broadcast as the header.
			inAdapter = new InGridAdapter(mContext);
			holder.inGridview.setAdapter(inAdapter);
			holder.inGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("CircleEdit"));

				}
			});
			// Shows at most six avatars: with 9 members the grid gets the first 6, while the text
			// below still reports all 9.
			if (inmembers.size() > 6) {

				ArrayList<Member> firstMembers = new ArrayList<Member>();
				for (int i = 0; i < 6; i++) {
					firstMembers.add(inmembers.get(i));
				}
				inAdapter.setList(firstMembers);
			} else {
				inAdapter.setList(inmembers);
			}

			holder.des.setText("等" + inmembers.size() + "人\n也在本圈");

		} else {
			holder.action_lay.setVisibility(View.GONE);
		}

		final CirclePosting focus = mList.get(position);

		// The comment list, author, text, countdown and photo, together with their tap handlers,
		// are bound only for a non-null posting.
		if (focus != null) {
			cAdapter = new DetailCommentAdapter(mContext);
			holder.commentListview.setAdapter(cAdapter);
			// The list shows whatever Config.getThreeComment returns for the posting's comments.
			cAdapter.setList(Config.getThreeComment(focus.getComments()));
			// Tapping any comment opens the whole posting in InvitationDetailActivity with type 2
			// and the row position; the tapped comment's index is ignored.
			holder.commentListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int pos, long id) {

					Bundle bundle = new Bundle();
					bundle.putString("cpid", mList.get(position).getCpid());
					bundle.putInt("type", 2);
					bundle.putInt("position", position);
					Intent intent = new Intent();
					intent.setClass(mContext,
							InvitationDetailActivity.class);
					intent.putExtras(bundle);
					mContext.startActivity(intent);

				}
			});
			imageLoaderHead.displayImage(focus.getHeadimgurl(), holder.head,
					optionsHead);
			holder.name.setText(focus.getNickname());
			holder.cname.setText(focus.getCname());
			holder.ctime.setText(focus.getCreateTime());

			// The icon shows the current like state; the tap handler below sends that same state
			// so the receiver can toggle it.
			if (focus.isFaved()) {
				holder.fav.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.icon_liked, 0, 0, 0);
			} else {
				holder.fav.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.icon_like, 0, 0, 0);

			}

			// An empty text hides the content view; equals is called on the value, so it must be
			// non-null.
			if (!focus.getPcontent().equals("")) {
				holder.pub_content.setText(focus.getPcontent());
				holder.pub_content.setVisibility(View.VISIBLE);
			} else {
				holder.pub_content.setVisibility(View.GONE);
			}

			// An empty countdown hides the whole timer block and both alarm buttons.
			if (focus.getCountdown().equals("")) {
				holder.timeLay.setVisibility(View.GONE);
				holder.startTimer.setVisibility(View.GONE);
				holder.showTimer.setVisibility(View.GONE);
			} else {
				holder.timeLay.setVisibility(View.VISIBLE);
				holder.timea.setText(focus.getCountdown() + "截止，还剩");
				// Seconds become milliseconds as a long: 90 seconds gives 90000 ms for
				// Config.format. The L suffix keeps the product from overflowing int for counts
				// above 2147483 seconds.
				holder.timeb.setText(Config.format(focus.getCountdownSecond() * 1000L));
				// With no alarm set, the start button is shown. With an alarm set, its label is
				// shown; tapping either opens the alarm screen.
				if (focus.getAlarmClock().equals("")) {

					holder.startTimer.setVisibility(View.VISIBLE);
					holder.showTimer.setVisibility(View.GONE);
					holder.startTimer.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							String action = "AlarmClockCircleDetail";
							final Intent intent = new Intent(action);
							intent.putExtra("position", position);
							LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
						}
					});
				} else {
					holder.startTimer.setVisibility(View.GONE);
					holder.showTimer.setVisibility(View.VISIBLE);
					holder.showTimer.setText(focus.getAlarmClock() + "闹钟提醒");
					holder.showTimer.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String action = "AlarmClockCircleDetail";
							final Intent intent = new Intent(action);
							intent.putExtra("position", position);
							LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
						}
					});
				}
			}

			// Only the first photo is shown; the image tap handler also reads photo 0, which
			// exists whenever the image is visible.
			if (focus.getPhotos().size() > 0) {
				holder.img.setVisibility(View.VISIBLE);
				imageLoader.displayImage(focus.getPhotos().get(0).getPhotoUrl(),
						holder.img, options);
			} else {
				holder.img.setVisibility(View.GONE);
			}

			holder.fav.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					String action = "FOCUSFAVCircleDetail";
					final Intent intent = new Intent(action);

					// The extra carries the like state at tap time, read from the captured posting
					// object.
					if (focus.isFaved()) {
						intent.putExtra("isFaved", true);
					} else {
						intent.putExtra("isFaved", false);
					}
					intent.putExtra("position", position);
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
				}
			});

			holder.comment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Bundle bundle = new Bundle();
					bundle.putString("cpid", mList.get(position).getCpid());
					bundle.putInt("type", 2);
					bundle.putInt("position", position);
					Intent intent = new Intent();
					intent.setClass(mContext,
							InvitationDetailActivity.class);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});

			// Opens BigPhotoActivity with the first photo's URL, read from mList at tap time.
			holder.img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("url",
							mList.get(position).getPhotos().get(0).getPhotoUrl());
					Intent intent = new Intent();
					intent.setClass(mContext,
							BigPhotoActivity.class);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});

			// Avatar and name taps both open CircleUserActivity with the author's nickname and
			// account.
			holder.head.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("nickname", mList.get(position)
							.getNickname());
					bundle.putString("otherAccount", mList.get(position)
							.getAccount());
					Intent intent = new Intent();
					intent.setClass(mContext,
							CircleUserActivity.class);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});

			holder.name.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("nickname", mList.get(position)
							.getNickname());
					bundle.putString("otherAccount", mList.get(position)
							.getAccount());
					Intent intent = new Intent();
					intent.setClass(mContext,
							CircleUserActivity.class);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
		}

		// Bound for every row; it opens the same detail screen as a comment tap.
		holder.show_lay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("cpid", mList.get(position).getCpid());
				bundle.putInt("type", 2);
				bundle.putInt("position", position);
				Intent intent = new Intent();
				intent.setClass(mContext,
						InvitationDetailActivity.class);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});

		Log.i("CircleAdapter", "getLikeCount=" + focus.getLikeCount());
		// With likes, the row shows Config.getFiveFav of the likers followed by the total; a count
		// of 8 ends the text with "等8人赞过".
		if (focus.getLikeCount() > 0) {
			holder.favcontentLay.setVisibility(View.VISIBLE);
			holder.favcontent.setText(Config.getFiveFav(focus.getLikes()) + "等"
					+ focus.getLikeCount() + "人赞过");
		} else {
			holder.favcontentLay.setVisibility(View.GONE);
		}

		if (focus.getTop().equals("1")) {
			holder.top.setVisibility(View.GONE);
		} else {
			holder.top.setVisibility(View.GONE);
		}

		// The listener only sends "CancelTopCircleDetail" when the posting's top value is "1"; any
		// other value makes the tap do nothing.
		holder.top.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (focus.getTop().equals("1")) {

					String action = "CancelTopCircleDetail";
					final Intent intent = new Intent(action);
					intent.putExtra("position", position);
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
				}

			}
		});

		// The read-receipt section appears only when openRead is "1"; any other value hides its
		// grid, text and action area.
		if (focus.getOpenRead().equals("1")) {
			holder.reciveGridview.setVisibility(View.VISIBLE);
			holder.recivecontent.setVisibility(View.VISIBLE);
			holder.recivecontent.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String action = "LookStatisticsCircleDetail";
					final Intent intent = new Intent(action);
					intent.putExtra("position", position);
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
				}
			});

			// For the owner, the action area is hidden and the button is labelled for viewing
			// statistics. For others, readStatus "2" gives the same statistics label, and "1"
			// shows the confirm label with its marker.
			if (focus.getOwner().equals("1")) {
				holder.reciveActionLay.setVisibility(View.GONE);
				holder.reciveActionBtn.setText("查看收到统计");
				holder.reciveActionPoint.setVisibility(View.GONE);
				holder.reciveActionBtn
						.setBackgroundResource(R.drawable.btn_green_round_drawable);
			} else {
				if (focus.getReadStatus().equals("2")) {
					holder.reciveActionLay.setVisibility(View.GONE);
					holder.reciveActionBtn.setText("查看收到统计");
					holder.reciveActionPoint.setVisibility(View.GONE);
				} else if (focus.getReadStatus().equals("1")) {
					holder.reciveActionLay.setVisibility(View.VISIBLE);
					holder.reciveActionBtn.setText("确认收到");
					holder.reciveActionPoint.setVisibility(View.VISIBLE);
				}
				holder.reciveActionBtn
						.setBackgroundResource(R.drawable.btn_green_round_drawable);

			}
			// The grid previews at most three readers: with 5 reads it gets the first 3. The text
			// names the first reader and the percentage from getReadScale.
			if (focus.getReads().size() > 0) {
				rAdapter = new ReadGridAdapter(mContext);
				holder.reciveGridview.setAdapter(rAdapter);
				holder.reciveGridview
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int pos, long id) {

								String action = "LookStatisticsCircleDetail";
								final Intent intent = new Intent(action);
								intent.putExtra("position", position);
								LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
							}
						});
				// Copies are needed because setList receives the trimmed list, not the posting's
				// own list.
				ArrayList<Read> reads = new ArrayList<Read>();
				if (focus.getReads().size() > 3) {
					for (int j = 0; j < 3; j++) {
						reads.add(focus.getReads().get(j));
					}
					rAdapter.setList(reads);
				} else {
					rAdapter.setList(focus.getReads());
				}

				holder.recivecontent.setText(focus.getReads().get(0)
						.getNickname()
						+ "等"
						+ focus.getReadScale() + "%圈成员已确认收到");
			} else {
				holder.recivecontent.setText(focus.getReadScale()
						+ "%圈成员已确认收到");
			}

			// The broadcast action is picked when tapped, from the same fields that chose the
			// label: owner or status "2" gives "LookStatisticsCircleDetail", and status "1" gives
			// "ConfirmReadCircleDetail".
			holder.reciveActionBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (focus.getOpenRead().equals("1")) {
						String action = "";
						if (focus.getOwner().equals("1")) {
							action = "LookStatisticsCircleDetail";
						} else {

							if (focus.getReadStatus().equals("1")) {
								action = "ConfirmReadCircleDetail";
							} else if (focus.getReadStatus().equals("2")) {
								action = "LookStatisticsCircleDetail";
							}
						}
						final Intent intent = new Intent(action);
						intent.putExtra("position", position);
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
					}

				}
			});

		} else {
			holder.reciveGridview.setVisibility(View.GONE);
			holder.recivecontent.setVisibility(View.GONE);
			holder.reciveActionLay.setVisibility(View.GONE);
		}

		// Share passes the posting id and circle id read from the captured posting.
		holder.share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						ShareActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("cpid", focus.getCpid());
				bundle.putString("cid", focus.getCid());
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});

		return row;
	}

	/**
	 * Caches every child view so a recycled row skips the findViewById lookups.
	 */
	private static class ViewHolder {
		RelativeLayout show_lay, action_lay, reciveActionLay;
		ImageView img, head;
		TextView name, cname, pub_content, share, favcontent, recivecontent,
				fav, comment, startTimer, showTimer, ctime, ctname, subdes,
				des, reciveActionBtn, reciveActionPoint, top, timea, timeb;

		MyListView commentListview;
		MyGridView reciveGridview, inGridview;
		LinearLayout timeLay, favcontentLay;
	}

	/**
	 * Like cAdapter, overwritten by each row that has readers.
	 */
	ReadGridAdapter rAdapter;

}
