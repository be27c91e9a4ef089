/*
 * Static helpers shared by screens and adapters: density conversion, screen width, installed
 * version lookup and dotted-version comparison, regex checks on input, and text built from
 * comment, like and countdown data.
 */
package com.common;

import java.util.ArrayList;
import java.util.regex.Pattern;

import android.content.Context;
import android.content.pm.PackageManager;

import com.model.Comment;
import com.model.Like;

/**
 * App-wide settings and small helpers used by the screens and adapters.
 */
public class Config {

	/**
	 * The one DES key for every Des.encryptDES call (the account and otherAccount parameters).
	 * The server decrypts with the same 8 bytes.
	 */
	public static final String DES_KEY = "QocoDesK";

	/** 调试日志开关 */
	private static final boolean LOG = true;

	public static boolean canLog() {
		return LOG;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 3dp at density 1.5 is 4.5, which
		// gives 5 rather than a truncated 4.
		return (int) (dpValue * scale + 0.5f);
	}

	/** 屏幕宽度(px) */
	public static int getSceemWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 比较版本号, 如 "1.10.2" 与 "1.9"
	 * 
	 * @return true 服务器版本比本地新
	 */
	public static boolean versionCompare(String server, String local) {
		// Parts compare as numbers, and a missing part counts as 0: "1.10.2" against "1.9" finds
		// 10 > 9 and returns true, while "1.0" against "1" ends equal and returns false.
		String[] s = server.split("\\.");
		String[] l = local.split("\\.");
		for (int i = 0; i < Math.max(s.length, l.length); i++) {
			long a = i < s.length ? versionPart(s[i]) : 0;
			long b = i < l.length ? versionPart(l[i]) : 0;
			if (a != b) {
				return a > b;
			}
		}
		return false;
	}

	private static long versionPart(String part) {
		// Non-digits are stripped first, so "2beta" counts as 2 and a part with no digits counts
		// as 0.
		String digits = part.replaceAll("\\D", "");
		return digits.length() == 0 ? 0 : Long.parseLong(digits);
	}

	/** 中国大陆11位手机号 */
	public static boolean isMobileNO(String mobile) {
		return Pattern.matches("^1[3-9]\\d{9}$", mobile);
	}

	/** 全是字母(圈子的圈圈码) */
	public static boolean isChar(String str) {
		return Pattern.matches("^[a-zA-Z]+$", str);
	}

	/** 全是数字(好友的圈圈码) */
	public static boolean isNumeric(String str) {
		return Pattern.matches("^[0-9]+$", str);
	}

	/** 最多前三条评论 */
	public static ArrayList<Comment> getThreeComment(ArrayList<Comment> comments) {
		ArrayList<Comment> three = new ArrayList<Comment>();
		for (int i = 0; i < comments.size() && i < 3; i++) {
			three.add(comments.get(i));
		}
		return three;
	}

	/**
	 * 剩余时间, 如 "1天2小时3分"; 不足一天不显示天, 不足一小时不显示小时
	 */
	public static String format(long millis) {
		// Seconds are dropped first: 90,061,000 ms is 1501 minutes, which gives "1天1小时1分". Hours
		// appear whenever days do, even as 0, and minutes always appear, so anything under a
		// minute gives "0分".
		long minutes = millis / 60000;
		long days = minutes / (24 * 60);
		long hours = minutes / 60 % 24;
		StringBuilder sb = new StringBuilder();
		if (days > 0) {
			sb.append(days).append("天");
		}
		if (days > 0 || hours > 0) {
			sb.append(hours).append("小时");
		}
		return sb.append(minutes % 60).append("分").toString();
	}

	/** 前五个点赞人的昵称 */
	public static String getFiveFav(ArrayList<Like> likes) {
		return joinNicknames(likes, 5);
	}

	/** 所有点赞人的昵称 */
	public static String getAllFav(ArrayList<Like> likes) {
		return joinNicknames(likes, likes.size());
	}

	private static String joinNicknames(ArrayList<Like> likes, int max) {
		StringBuilder sb = new StringBuilder();
		// The separator goes only between names, so one like gives a bare nickname and an empty
		// list gives an empty string.
		for (int i = 0; i < likes.size() && i < max; i++) {
			if (i > 0) {
				sb.append("、");
			}
			sb.append(likes.get(i).getNickname());
		}
		return sb.toString();
	}
}
