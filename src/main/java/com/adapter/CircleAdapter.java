/*
 * Binds a list of CirclePosting items to rows of the view_focus layout, inflating a row only when
 * no recycled view is passed in and caching its child views in a ViewHolder stored as the row tag.
 * For each position, getView fills in text, the avatar and the first photo through the
 * ImageLoader, and shows or hides the countdown, likes and read-receipt sections. It also attaches
 * click listeners. Listeners either start another Activity with a Bundle of ids, or send a
 * LocalBroadcastManager broadcast whose action names the request and whose "position" extra
 * identifies the item. The count passed to setUnread is shown only on the first row.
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
import com.activity.CircleCreateActivity;
import com.activity.CircleDetailActivity;
import com.activity.CircleJoinActivity;
import com.activity.CircleUserActivity;
import com.activity.InvitationDetailActivity;
import com.activity.PublicActivity;
import com.activity.ShareActivity;
import com.common.Config;
import com.model.CirclePosting;
import com.model.Photo;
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
 * List adapter over CirclePosting; the inherited mList and mContext supply the items and the
 * Activity used for inflating, starting screens and broadcasting.
 */
public class CircleAdapter extends  ArrayListAdapter<CirclePosting>{
	boolean isNodata = true;
	private int cPosition = -1;
	/**
	 * Both loader fields come from ImageLoader.getInstance(), which returns the library's
	 * singleton, so they share one cache and one task queue; only the options passed per call
	 * differ.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoader imageLoaderHead = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private DisplayImageOptions optionsHead;

	public CircleAdapter(Activity context) {
		super(context);
		
		// Photo options: white while loading or for an empty URI, the nohead drawable on failure,
		// decoding subsampled by powers of two, and RGB_565, which uses 2 bytes per pixel instead
		// of 4 for ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(false).bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.color.white).showImageForEmptyUri(R.color.white)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showImageOnFail(R.drawable.nohead).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new SimpleBitmapDisplayer())
				.build();
		// Avatar options: nohead is shown while loading, for an empty URI and on failure, and the
		// bitmap is drawn by CircleBitmapDisplayer.
		optionsHead = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(false)
		.showImageOnLoading(R.drawable.nohead)
		.showImageForEmptyUri(R.drawable.nohead)
		.showImageOnFail(R.drawable.nohead)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.displayer(new CircleBitmapDisplayer())
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
	
	public void isNodata(boolean isNodata) {
		this.isNodata = isNodata;
	}
	/**
	 * Unread count rendered as a badge on row 0; values of 0 or below hide the badge.
	 */
	int unread;
	public void setUnread(int unread) {
		this.unread = unread;
	}
	
	/**
	 * Overwritten on every getView call, so after a scroll these hold only the adapters of the
	 * most recently bound row.
	 */
	DetailCommentAdapter cAdapter;
	ReadGridAdapter rAdapter;

	/**
	 * Every setVisibility, setText and listener here is set on both branches, because a recycled
	 * row still carries the state of whatever item it showed before.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;
		// A null convertView means no row is available for reuse, so the layout is inflated and
		// each child view is looked up once; recycled rows get the holder back from the tag.
		if (row == null) {

			row = mContext.getLayoutInflater().inflate(R.layout.view_focus,
					parent, false);
			holder = new ViewHolder();
			holder.action_lay=(LinearLayout) row.findViewById(R.id.action_lay);
			holder.show_lay=(RelativeLayout) row.findViewById(R.id.show_lay);
			holder.action_a=(TextView) row.findViewById(R.id.action_a);
			holder.action_b=(TextView) row.findViewById(R.id.action_b);
			holder.action_c=(TextView) row.findViewById(R.id.action_c);
			holder.reciveActionLay=(RelativeLayout) row.findViewById(R.id.reciveActionLay);
			holder.timeLay=(LinearLayout) row.findViewById(R.id.timeLay);
			
			holder.img = (ImageView) row.findViewById(R.id.img);
			holder.head=(ImageView) row.findViewById(R.id.head);
			holder.name=(TextView) row.findViewById(R.id.name);
			holder.cname=(TextView) row.findViewById(R.id.cname);
			holder.fav = (TextView) row.findViewById(R.id.fav);
			holder.comment = (TextView) row.findViewById(R.id.comment);
			holder.top=(TextView) row.findViewById(R.id.top);
			holder.timea=(TextView) row.findViewById(R.id.timea);
			holder.timeb=(TextView) row.findViewById(R.id.timeb);
			holder.pub_content=(TextView) row.findViewById(R.id.pub_content);
			holder.share=(TextView) row.findViewById(R.id.share);
			holder.favcontent=(TextView) row.findViewById(R.id.favcontent);
			holder.favcontentLay=(LinearLayout) row.findViewById(R.id.favcontentLay);
			holder.recivecontent=(TextView) row.findViewById(R.id.recivecontent);
			holder.reciveActionBtn=(TextView) row.findViewById(R.id.reciveActionBtn);
			holder.reciveActionPoint=(TextView) row.findViewById(R.id.reciveActionPoint);
			holder.startTimer=(TextView) row.findViewById(R.id.startTimer);
			holder.showTimer=(TextView) row.findViewById(R.id.showTimer);
			holder.unread=(TextView) row.findViewById(R.id.unread);
			holder.ctime=(TextView) row.findViewById(R.id.ctime);
			holder.commentListview=(MyListView) row.findViewById(R.id.commentListview);
			holder.reciveGridview=(MyGridView) row.findViewById(R.id.reciveGridview);
			row.setTag(holder);

		} else {

			holder = (ViewHolder) row.getTag();

		}
		
		// Only the first row shows the action header, so the header scrolls with the list instead
		// of being a separate header view.
		if(position==0){
			holder.action_lay.setVisibility(View.VISIBLE);
			// For example, unread = 4 shows "4"; unread = 0 hides the badge rather than showing a
			// zero.
			if(unread>0){
				holder.unread.setText(unread+"");
				holder.unread.setVisibility(View.VISIBLE);
			}else{
				holder.unread.setVisibility(View.GONE);
			}
			
			holder.action_a.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							PublicActivity.class);
					mContext.startActivity(intent);
				}
			});
			holder.action_b.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							CircleJoinActivity.class);
					mContext.startActivity(intent);
				}
			});
			holder.action_c.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							CircleCreateActivity.class);
					Bundle bundle=new Bundle();
					// The creation screen is told ctid "2" as a string extra.
					bundle.putString("ctid", "2");
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
			
		}else{
			holder.action_lay.setVisibility(View.GONE);
		}
		
		final CirclePosting focus = mList.get(position);
		if (focus != null) {
			
			// A fresh DetailCommentAdapter is made per bind, and its list is the item's comments
			// passed through Config.getThreeComment.
			cAdapter=new DetailCommentAdapter(mContext);
			holder.commentListview.setAdapter(cAdapter);
			cAdapter.setList(Config.getThreeComment(focus.getComments()));
			// Tapping any comment opens the same detail screen as the comment button and the row
			// body: cpid, type 1 and the row position.
			holder.commentListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int p, long id) {
					Bundle bundle = new Bundle();
					bundle.putString("cpid", mList.get(position).getCpid());
					bundle.putInt("type", 1);
					bundle.putInt("position", position);
					Intent intent = new Intent();
					intent.setClass(mContext,
							InvitationDetailActivity.class);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
			
			// The avatar URL goes through the singleton loader with optionsHead, so a missing URL
			// or a failed load leaves the nohead image in place.
			imageLoaderHead.displayImage(focus.getHeadimgurl(),
					holder.head,optionsHead);
			
			holder.name.setText(focus.getNickname());
			holder.cname.setText(focus.getCname());
			holder.ctime.setText(focus.getCreateTime());
			
			holder.cname.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A model value of "2" opens the user page, with the cname used as the
					// nickname; any other value opens the circle detail page with cname and cid.
					if (focus.getModel().equals("2")) {
						Bundle bundle = new Bundle();
						bundle.putString("nickname", focus.getCname());
						bundle.putString("otherAccount", focus.getOtherAccount());
						Intent intent = new Intent();
						intent.setClass(mContext,
								CircleUserActivity.class);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}else{
						Bundle bundle = new Bundle();
						bundle.putString("cname", focus.getCname());
						bundle.putString("cid", focus.getCid());
						Intent intent = new Intent(
								mContext,
								CircleDetailActivity.class);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}
				}
			});
			
			// The like icon reflects the item's current isFaved flag; the click handler below
			// reports that same flag.
			if(focus.isFaved()){
				holder.fav.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_liked, 0, 0, 0);
			}else{
				holder.fav.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_like, 0, 0, 0);
			}
			//pub_content
			if(!focus.getPcontent().equals("")){
				holder.pub_content.setText(focus.getPcontent());
				holder.pub_content.setVisibility(View.VISIBLE);
			}else{
				holder.pub_content.setVisibility(View.GONE);
			}
			
			//倒计时
			if(focus.getCountdown().equals("")){
				// An empty countdown string hides the whole countdown block, including both alarm
				// buttons.
				holder.timeLay.setVisibility(View.GONE);
				holder.startTimer.setVisibility(View.GONE);
				holder.showTimer.setVisibility(View.GONE);
			}else{
				holder.timeLay.setVisibility(View.VISIBLE);
				holder.timea.setText(focus.getCountdown()+"截止，还剩");
				// getCountdownSecond is in seconds and is converted to milliseconds before
				// formatting, e.g. 90 becomes 90000L; the long literal keeps the multiplication in
				// long arithmetic.
				holder.timeb.setText(Config.format(focus.getCountdownSecond()*1000L));
				//显示闹钟
				if(focus.getAlarmClock().equals("")){
					// With no alarm text, the start button is shown; once an alarm text exists, it
					// is shown in showTimer instead. Both buttons send the same "AlarmClock"
					// broadcast with the row position.
					holder.startTimer.setVisibility(View.VISIBLE);
					holder.showTimer.setVisibility(View.GONE);
					holder.startTimer.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent=new Intent("AlarmClock");
							intent.putExtra("position", position);
							LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
						}
					});
				}else{
					holder.startTimer.setVisibility(View.GONE);
					holder.showTimer.setVisibility(View.VISIBLE);
					holder.showTimer.setText(focus.getAlarmClock()+"闹钟提醒");
					holder.showTimer.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent=new Intent("AlarmClock");
							intent.putExtra("position", position);
							LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
						}
					});
				}
				
			}
			
			
			// 图片显示
			if (focus.getPhotos().size() > 0) {
				// Only the first photo is displayed, and the image view is hidden when the list is
				// empty, so the tap handler below, which reads photo 0, is reachable only when a
				// photo exists.
				holder.img.setVisibility(View.VISIBLE);
				imageLoader.displayImage(focus.getPhotos().get(0).getPhotoUrl(),
						holder.img,options);
			} else {
				holder.img.setVisibility(View.GONE);
			}
			//赞
			holder.fav.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The broadcast carries the current liked state, so a receiver can decide
					// whether to add or remove the like for this position.
					Intent intent=new Intent("FOCUSFAV");
					if(focus.isFaved()){
						intent.putExtra("isFaved", true);
					}else{
						intent.putExtra("isFaved", false);
					}
					intent.putExtra("position", position);
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
				}
			});
			
			//评论
			holder.comment.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("cpid", mList.get(position).getCpid());
					bundle.putInt("type", 1);
					bundle.putInt("position", position);
					Intent intent = new Intent();
					intent.setClass(mContext,
							InvitationDetailActivity.class);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
			
			//查看图片大图
			holder.img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// The URL is read again from mList at click time rather than from the captured
					// focus, using the captured position.
					bundle.putString("url", mList.get(position).getPhotos().get(0).getPhotoUrl());
					Intent intent = new Intent();
					intent.setClass(mContext,
							BigPhotoActivity.class);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
			
			//个人页
			holder.head.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("nickname",mList.get(position).getNickname());
					bundle.putString("otherAccount", mList.get(position).getAccount());
					Intent intent = new Intent();
					intent.setClass(mContext,
							CircleUserActivity.class);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
			//个人页
			holder.name.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("nickname",mList.get(position).getNickname());
					bundle.putString("otherAccount", mList.get(position).getAccount());
					Intent intent = new Intent();
					intent.setClass(mContext,
							CircleUserActivity.class);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
		}
		
		// Set outside the null check, so the row body opens the detail screen even when the item
		// at this position is null.
		holder.show_lay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("cpid", mList.get(position).getCpid());
				bundle.putInt("type", 1);
				bundle.putInt("position", position);
				Intent intent = new Intent();
				intent.setClass(mContext,
						InvitationDetailActivity.class);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		
		//点赞
		Log.i("CircleAdapter", "getLikeCount="+focus.getLikeCount());
		// The like summary appears only when the count is positive, e.g. likeCount 7 gives the
		// names from Config.getFiveFav followed by the count 7.
		if(focus.getLikeCount()>0){
			holder.favcontentLay.setVisibility(View.VISIBLE);
			holder.favcontent.setText(Config.getFiveFav(focus.getLikes())+"等"+focus.getLikeCount()+"人赞过");
		}else{
			holder.favcontentLay.setVisibility(View.GONE);
		}
		
		//置顶
		
		if(focus.getTop().equals("1")){
			holder.top.setVisibility(View.GONE);
		}else{
			holder.top.setVisibility(View.GONE);
		}
		holder.top.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (focus.getTop().equals("1")) {
					Intent intent = new Intent("CancelTop");
					intent.putExtra("position", position);
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
				}
			}
		});
		
		//Read
		if(focus.getOpenRead().equals("1")){
			// An openRead value of "1" turns on the read-receipt section; any other value hides
			// the grid, the summary text and the action layout.
			holder.reciveGridview.setVisibility(View.VISIBLE);
			holder.recivecontent.setVisibility(View.VISIBLE);
			holder.recivecontent.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent("LookStatistics");
					intent.putExtra("position", position);
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
				}
			});
			
			// An owner of "1" always gets the statistics label. A non-owner sees the confirm
			// prompt and the point marker only when readStatus is "1", and the statistics label
			// when it is "2".
			if (focus.getOwner().equals("1")) {
				holder.reciveActionLay.setVisibility(View.GONE);
				holder.reciveActionBtn.setText("查看收到统计");
				holder.reciveActionPoint.setVisibility(View.GONE);
				holder.reciveActionBtn.setBackgroundResource(R.drawable.btn_green_round_drawable);
			}else{
				if (focus.getReadStatus().equals("2")) {
					holder.reciveActionLay.setVisibility(View.GONE);
					holder.reciveActionBtn.setText("查看收到统计");
					holder.reciveActionPoint.setVisibility(View.GONE);
				}else if(focus.getReadStatus().equals("1")){
					holder.reciveActionLay.setVisibility(View.VISIBLE);
					holder.reciveActionBtn.setText("确认收到");
					holder.reciveActionPoint.setVisibility(View.VISIBLE);
				}
				holder.reciveActionBtn.setBackgroundResource(R.drawable.btn_green_round_drawable);
			}
			//数量
			if(focus.getReads().size()>0){
				// A new grid adapter is created per bind, and tapping any reader avatar sends the
				// same "LookStatistics" broadcast as the summary text.
				rAdapter=new ReadGridAdapter(mContext);
				holder.reciveGridview.setAdapter(rAdapter);
				holder.reciveGridview
		 		.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		 			@Override
		 			public void onItemClick(AdapterView<?> parent, final View v,
		 					int p, long id) {
		 				Intent intent = new Intent("LookStatistics");
						intent.putExtra("position", position);
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
		 			}
		 		});
				ArrayList<Read> reads=new ArrayList<Read>();
				// The grid shows at most three readers, e.g. five reads become a new list of
				// entries 0 to 2, while three or fewer pass the item's own list unchanged.
				if(focus.getReads().size()>3){
					for(int i=0;i<3;i++){
						reads.add(focus.getReads().get(i));
					}
					rAdapter.setList(reads);
				}else{
					rAdapter.setList(focus.getReads());
				}	
				// The summary names the first reader and appends getReadScale as a percentage,
				// e.g. a first reader's nickname followed by 40 for a scale of 40.
				holder.recivecontent.setText(focus.getReads().get(0).getNickname()+"等"+focus.getReadScale()+"%圈成员已确认收到");	
			}else{
				// An empty adapter is still installed, so a recycled row does not keep showing
				// another item's readers; the text then carries only the percentage.
				ArrayList<Read> reads=new ArrayList<Read>();
				rAdapter=new ReadGridAdapter(mContext);
				rAdapter.setList(reads);
				holder.reciveGridview.setAdapter(rAdapter);
				holder.recivecontent.setText(focus.getReadScale()+"%圈成员已确认收到");	
			}
			
			
			holder.reciveActionBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The action is recomputed from the item's fields at click time, so a state
					// changed through the broadcasts after binding is honoured without rebinding.
					if (focus.getOpenRead().equals("1")) {
						String action = "";
						if (focus.getOwner().equals("1")) {
							action = "LookStatistics";
						} else {
							if (focus.getReadStatus().equals("1")) {
								action = "ConfirmRead";
							}else if(focus.getReadStatus().equals("2")){
								action = "LookStatistics";
							}
						}
						Intent intent = new Intent(action);
						intent.putExtra("position", position);
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
					}
				}
			});
		}else{
			// All three read-receipt views are hidden together so a recycled row cannot leave part
			// of the section visible.
			holder.reciveGridview.setVisibility(View.GONE);
			holder.recivecontent.setVisibility(View.GONE);
			holder.reciveActionLay.setVisibility(View.GONE);
		}
		
		//share
		holder.share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The share screen receives the post id and circle id from the captured item,
				// unlike the detail handlers, which re-read mList by position.
				Intent intent= new Intent(mContext,
						ShareActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("cpid", focus.getCpid());
				bundle.putString("cid", focus.getCid());
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		
		return row;
	}

	/**
	 * Holds the child views found once per inflated row; being a static nested class, it keeps no
	 * reference to the adapter.
	 */
	private static class ViewHolder {
		LinearLayout action_lay,timeLay;
		TextView action_a,action_b,action_c;
		ImageView img, head;
		TextView name, cname, fav, comment,top,share,pub_content,ctime;
		TextView timea,timeb,startTimer,showTimer;
		TextView favcontent;
		LinearLayout favcontentLay;
		RelativeLayout show_lay;
		//recive
		TextView recivecontent,reciveActionBtn,reciveActionPoint,unread;
		RelativeLayout reciveActionLay;
		MyGridView reciveGridview;
		MyListView commentListview;
	}

}
