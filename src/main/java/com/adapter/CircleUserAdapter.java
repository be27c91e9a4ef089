/*
 * Renders each CirclePosting as a feed row with the author's avatar and name, circle name, text,
 * first photo, like summary, comment list, an optional countdown with alarm state, and a
 * read-receipt section. Navigation taps start other activities directly, passing the post's cpid,
 * cid or photo URL in a Bundle. Taps that change state (like, alarm, confirm read, statistics,
 * cancel top) only send LocalBroadcastManager broadcasts carrying the row position, so the change
 * is left to whatever receiver listens for those action names. An optional header on row 0 shows
 * the string given to setCommonCircleStr.
 */
package com.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activity.BigPhotoActivity;
import com.activity.CircleDetailActivity;
import com.activity.CircleUserActivity;
import com.activity.InvitationDetailActivity;
import com.activity.ShareActivity;
import com.common.Config;
import com.model.CirclePosting;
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

public class CircleUserAdapter extends ArrayListAdapter<CirclePosting> {

	/**
	 * options is used for the post's first photo and optionsHead for the author avatar; both cache
	 * in memory and on disk and decode as RGB_565, two bytes per pixel.
	 */
	private DisplayImageOptions options;
	private DisplayImageOptions optionsHead;
	private ImageLoader imageLoader;
	/**
	 * ImageLoader.getInstance returns the library's singleton, so imageLoader and imageLoaderHead
	 * are the same object; only the options passed to displayImage differ.
	 */
	private ImageLoader imageLoaderHead;
	/**
	 * cAdapter and rAdapter are reassigned on each bind, so each holds the adapter made for the
	 * most recently bound row, while every row's list or grid keeps its own through setAdapter.
	 */
	private DetailCommentAdapter cAdapter;
	private ReadGridAdapter rAdapter;
	private String commonCircleStr;
	/**
	 * Enables the header block on row 0; it is fixed at construction.
	 */
	private boolean showHead;
	boolean isNodata = true;

	public CircleUserAdapter(Activity context, boolean showHead) {
		super(context);
		this.showHead = showHead;
		imageLoader = ImageLoader.getInstance();
		imageLoaderHead = ImageLoader.getInstance();
		// Post photos get a white placeholder while loading or for an empty URL, nohead on
		// failure, and IN_SAMPLE_POWER_OF_2 so large images are decoded at a power-of-two reduced
		// size.
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(false).bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.color.white)
				.showImageForEmptyUri(R.color.white)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showImageOnFail(R.drawable.nohead)// 加载失败后得到显示的图片
				.cacheInMemory(true).cacheOnDisk(true)// 设置是否缓存内存/外存比特
				.displayer(new SimpleBitmapDisplayer()).build();
		// Avatars fall back to nohead for loading, empty and failed cases, and
		// CircleBitmapDisplayer draws the loaded bitmap.
		optionsHead = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(false)
				.showImageOnLoading(R.drawable.nohead)
				.showImageForEmptyUri(R.drawable.nohead)
				.showImageOnFail(R.drawable.nohead)// 加载失败后得到显示的图片
				.cacheInMemory(true).cacheOnDisk(true)// 设置是否缓存内存/外存比特
				.displayer(new CircleBitmapDisplayer())
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Supplies the row 0 header text; until it is called the header receives null. getView reads
	 * the field only while binding row 0, so a later change appears the next time that row is
	 * bound.
	 */
	public void setCommonCircleStr(String commonCircleStr) {
		this.commonCircleStr = commonCircleStr;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new view is inflated and its children looked up only when no recycled view is offered;
		// otherwise the holder stored in the tag is reused.
		if (convertView == null) {
			convertView = mContext.getLayoutInflater().inflate(
					R.layout.view_focus_user, parent, false);
			holder = new ViewHolder();
			holder.action_lay = (RelativeLayout) convertView
					.findViewById(R.id.action_lay);
			holder.show_lay = (RelativeLayout) convertView
					.findViewById(R.id.show_lay);
			holder.ctname = (TextView) convertView.findViewById(R.id.ctname);
			holder.des = (TextView) convertView.findViewById(R.id.des);
			holder.reciveActionLay = (RelativeLayout) convertView
					.findViewById(R.id.reciveActionLay);
			holder.timeLay = (LinearLayout) convertView
					.findViewById(R.id.timeLay);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.head = (ImageView) convertView.findViewById(R.id.head);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.cname = (TextView) convertView.findViewById(R.id.cname);
			holder.fav = (TextView) convertView.findViewById(R.id.fav);
			holder.comment = (TextView) convertView.findViewById(R.id.comment);
			holder.top = (TextView) convertView.findViewById(R.id.top);
			holder.timea = (TextView) convertView.findViewById(R.id.timea);
			holder.timeb = (TextView) convertView.findViewById(R.id.timeb);
			holder.pub_content = (TextView) convertView
					.findViewById(R.id.pub_content);
			holder.share = (TextView) convertView.findViewById(R.id.share);
			holder.favcontent = (TextView) convertView
					.findViewById(R.id.favcontent);
			holder.favcontentLay = (LinearLayout) convertView
					.findViewById(R.id.favcontentLay);
			holder.recivecontent = (TextView) convertView
					.findViewById(R.id.recivecontent);
			holder.reciveActionBtn = (TextView) convertView
					.findViewById(R.id.reciveActionBtn);
			holder.reciveActionPoint = (TextView) convertView
					.findViewById(R.id.reciveActionPoint);
			holder.startTimer = (TextView) convertView
					.findViewById(R.id.startTimer);
			holder.showTimer = (TextView) convertView
					.findViewById(R.id.showTimer);
			holder.ctime = (TextView) convertView.findViewById(R.id.ctime);
			holder.commentListview = (MyListView) convertView
					.findViewById(R.id.commentListview);
			holder.reciveGridview = (MyGridView) convertView
					.findViewById(R.id.reciveGridview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The header appears only at position 0 and only when showHead is set; the else branch
		// hides it again when a former row 0 view is recycled further down.
		if (position == 0 && showHead) {
			holder.action_lay.setVisibility(View.VISIBLE);
			holder.des.setText(commonCircleStr);
		} else {
			holder.action_lay.setVisibility(View.GONE);
		}

		final CirclePosting focus = mList.get(position);
		if (focus != null) {
			// A fresh DetailCommentAdapter is attached on each bind and filled with what
			// Config.getThreeComment returns for the post's comments; tapping any comment opens
			// the post detail rather than acting on that comment.
			cAdapter = new DetailCommentAdapter(mContext);
			holder.commentListview.setAdapter(cAdapter);
			cAdapter.setList(Config.getThreeComment(focus.getComments()));
			holder.commentListview
					.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int pos, long id) {
							Bundle bundle = new Bundle();
							bundle.putString("cpid", mList.get(position)
									.getCpid());
							// type 3 and the position travel with cpid, so
							// InvitationDetailActivity receives the same extras here as from the
							// comment button and the row tap below.
							bundle.putInt("type", 3);
							bundle.putInt("position", position);
							Intent intent = new Intent();
							intent.setClass(mContext,
									InvitationDetailActivity.class);
							intent.putExtras(bundle);
							mContext.startActivity(intent);
						}
					});
			// The avatar loads through optionsHead, so an empty or failed URL shows nohead.
			imageLoaderHead.displayImage(focus.getHeadimgurl(), holder.head,
					optionsHead);
			holder.name.setText(focus.getNickname());
			holder.cname.setText(focus.getCname());
			holder.ctime.setText(focus.getCreateTime());
			holder.cname.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A model of "2" opens CircleUserActivity with the post's cname as nickname
					// plus otherAccount; any other model opens CircleDetailActivity for the
					// circle's cid and cname. getModel must not return null here, or equals
					// throws.
					if (focus.getModel().equals("2")) {
						Bundle bundle = new Bundle();
						bundle.putString("nickname", focus.getCname());
						bundle.putString("otherAccount",
								focus.getOtherAccount());
						Intent intent = new Intent();
						intent.setClass(mContext, CircleUserActivity.class);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("cname", focus.getCname());
						bundle.putString("cid", focus.getCid());
						Intent intent = new Intent(mContext,
								CircleDetailActivity.class);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}
				}
			});
			// The like icon mirrors isFaved as stored on the post; tapping does not change it
			// here, only sends the broadcast set up below.
			if (focus.isFaved()) {
				holder.fav.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.icon_liked, 0, 0, 0);
			} else {
				holder.fav.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.icon_like, 0, 0, 0);
			}
			// An empty string hides the content view, so a recycled row does not keep the previous
			// post's text.
			if (!focus.getPcontent().equals("")) {
				holder.pub_content.setText(focus.getPcontent());
				holder.pub_content.setVisibility(View.VISIBLE);
			} else {
				holder.pub_content.setVisibility(View.GONE);
			}
			// An empty countdown hides the whole timer block. Otherwise the remaining seconds are
			// turned into milliseconds for Config.format, e.g. 90 becomes 90000.
			if (focus.getCountdown().equals("")) {
				// All three timer views are hidden together, so a view recycled from a post with a
				// countdown shows none of them.
				holder.timeLay.setVisibility(View.GONE);
				holder.startTimer.setVisibility(View.GONE);
				holder.showTimer.setVisibility(View.GONE);
			} else {
				holder.timeLay.setVisibility(View.VISIBLE);
				// timea shows the countdown value followed by a fixed suffix, and timeb the
				// remaining time as formatted by Config.format.
				holder.timea.setText(focus.getCountdown() + "截止，还剩");
				holder.timeb.setText(Config.format(focus.getCountdownSecond() * 1000L));

				// With no alarm set, the start button broadcasts AlarmClockCircleUser. With an
				// alarm set, its time is shown and a tap broadcasts the same.
				if (focus.getAlarmClock().equals("")) {
					holder.startTimer.setVisibility(View.VISIBLE);
					holder.showTimer.setVisibility(View.GONE);
					holder.startTimer.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							String action = "AlarmClockCircleUser";
							Intent intent = new Intent(action);
							intent.putExtra("position", position);
							LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
						}
					});
				} else {
					holder.startTimer.setVisibility(View.GONE);
					holder.showTimer.setVisibility(View.VISIBLE);
					holder.showTimer.setText(focus.getAlarmClock() + "闹钟提醒");
					holder.showTimer.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							String action = "AlarmClockCircleUser";
							Intent intent = new Intent(action);
							intent.putExtra("position", position);
							LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
						}
					});
				}
			}

			// Only the first photo is displayed; with no photos the image view is GONE, so its tap
			// listener below cannot be reached.
			if (focus.getPhotos().size() > 0) {
				holder.img.setVisibility(View.VISIBLE);
				imageLoader.displayImage(focus.getPhotos().get(0).getPhotoUrl(),
						holder.img, options);
			} else {
				holder.img.setVisibility(View.GONE);
			}
			holder.fav.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String action = "FOCUSFAVCircleUser";
					Intent intent = new Intent(action);
					// isFaved carries the like state as of binding, together with position; the
					// adapter itself changes nothing on the post.
					if (focus.isFaved()) {
						intent.putExtra("isFaved", true);
					} else {
						intent.putExtra("isFaved", false);
					}
					intent.putExtra("position", position);
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
				}
			});
			// The comment button and the row tap both open InvitationDetailActivity with the same
			// cpid, type 3 and position extras.
			holder.comment.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("cpid", mList.get(position).getCpid());
					bundle.putInt("type", 3);
					bundle.putInt("position", position);
					Intent intent = new Intent();
					intent.setClass(mContext, InvitationDetailActivity.class);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
			// Reads the first photo's URL from mList at tap time and passes it to BigPhotoActivity
			// as "url".
			holder.img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("url", mList.get(position).getPhotos()
							.get(0).getPhotoUrl());
					Intent intent = new Intent();
					intent.setClass(mContext, BigPhotoActivity.class);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
		}

		// This row tap is set outside the null check, so it is attached for every position.
		holder.show_lay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("cpid", mList.get(position).getCpid());
				bundle.putInt("type", 3);
				bundle.putInt("position", position);
				Intent intent = new Intent();
				intent.setClass(mContext, InvitationDetailActivity.class);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		// The like summary is Config.getFiveFav's text for the likes, then the total count before
		// a fixed suffix, e.g. a likeCount of 12 puts 12 into the text; a count of 0 hides the
		// block.
		Log.i("CircleAdapter", "getLikeCount=" + focus.getLikeCount());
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
		// The top button broadcasts CancelTopCircleUser only when the post's top flag is "1";
		// otherwise a tap does nothing.
		holder.top.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (focus.getTop().equals("1")) {
					String action = "CancelTopCircleUser";
					Intent intent = new Intent(action);
					intent.putExtra("position", position);
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
				}
			}
		});
		// openRead of "1" turns on the read-receipt section; any other value falls to the else
		// branch, which hides the grid, summary and action layout.
		if (focus.getOpenRead().equals("1")) {
			holder.reciveGridview.setVisibility(View.VISIBLE);
			holder.recivecontent.setVisibility(View.VISIBLE);
			// Tapping the summary always asks for statistics, whatever the owner or read status.
			holder.recivecontent.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String action = "LookStatisticsCircleUser";
					Intent intent = new Intent(action);
					intent.putExtra("position", position);
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
				}
			});

			// The post's owner never sees the confirm layout, and the button gets the statistics
			// label.
			if (focus.getOwner().equals("1")) {
				holder.reciveActionLay.setVisibility(View.GONE);
				holder.reciveActionBtn.setText("查看收到统计");
				holder.reciveActionPoint.setVisibility(View.GONE);
				holder.reciveActionBtn
						.setBackgroundResource(R.drawable.btn_green_round_drawable);
			} else {
				// For other members, read status "2" hides the confirm layout and uses the
				// statistics label, while "1" shows it with the confirm label and its marker
				// point.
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
			// The reader grid is filled only when reads exist; tapping any grid item asks for
			// statistics for this row.
			if (focus.getReads().size() > 0) {
				rAdapter = new ReadGridAdapter(mContext);
				holder.reciveGridview.setAdapter(rAdapter);
				holder.reciveGridview
						.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int pos, long id) {
								String action = "LookStatisticsCircleUser";
								Intent intent = new Intent(action);
								intent.putExtra("position", position);
								LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
							}
						});
				ArrayList<Read> reads = new ArrayList<Read>();
				// The grid shows at most three readers: with five reads, entries 0, 1 and 2 are
				// copied into a new list, while three or fewer are passed as they are.
				if (focus.getReads().size() > 3) {
					for (int i = 0; i < 3; i++) {
						reads.add(focus.getReads().get(i));
					}
					rAdapter.setList(reads);
				} else {
					rAdapter.setList(focus.getReads());
				}
				// The summary names the first reader, then the percentage from getReadScale; with
				// no reads it shows only the percentage.
				holder.recivecontent.setText(focus.getReads().get(0)
						.getNickname()
						+ "等"
						+ focus.getReadScale() + "%圈成员已确认收到");
			} else {
				holder.recivecontent.setText(focus.getReadScale()
						+ "%圈成员已确认收到");
			}

			// The button's broadcast follows the same rule as its label: the owner or read status
			// "2" asks for statistics, read status "1" sends ConfirmReadCircleUser, and position
			// identifies the post.
			holder.reciveActionBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (focus.getOpenRead().equals("1")) {
						String action = "";
						if (focus.getOwner().equals("1")) {
							action = "LookStatisticsCircleUser";
						} else if (focus.getReadStatus().equals("1")) {
							action = "ConfirmReadCircleUser";
						} else if (focus.getReadStatus().equals("2")) {
							action = "LookStatisticsCircleUser";
						}
						Intent intent = new Intent(action);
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

		// Share opens ShareActivity with the cpid and cid of the focus captured at bind time.
		holder.share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ShareActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("cpid", focus.getCpid());
				bundle.putString("cid", focus.getCid());
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Holds the looked-up child views of one inflated row, so recycled views skip findViewById.
	 */
	private static class ViewHolder {
		RelativeLayout action_lay;
		RelativeLayout show_lay;
		TextView ctname;
		TextView des;
		RelativeLayout reciveActionLay;
		TextView timea;
		TextView timeb;
		ImageView img, head;
		TextView name;
		TextView cname;
		TextView fav, comment, top, pub_content,share;
		TextView favcontent;
		LinearLayout favcontentLay;
		TextView recivecontent;
		TextView startTimer;
		TextView showTimer;
		LinearLayout timeLay;
		TextView ctime;
		MyListView commentListview;
		MyGridView reciveGridview;
		TextView reciveActionBtn;
		TextView reciveActionPoint;
	}
}
