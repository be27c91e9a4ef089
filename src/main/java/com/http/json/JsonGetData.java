/*
 * Turns JSON response text from the server into ResultInfo objects for the app's screens. Each
 * public static method parses the string with org.json, stores respCode as text in status and
 * respMsg in msg, then fills data and sometimes data1 to data3 with a single value, a model object
 * or an ArrayList of models. Grouped responses keyed by firstLetter, such as circles, connections,
 * friends and members, are flattened into one list in which each item keeps its group's letter.
 * The three posting parsers build photos, reads, likes and comments the same way and call
 * likedByMe, which compares each like with the signed-in phone held by MyApplication. Text that is
 * not a JSON object makes the JSONObject constructor throw, and every parser passes that exception
 * on to its caller.
 */
package com.http.json;

import android.content.Context;

import com.milafen.qoco.MyApplication;
import com.model.CircleDetail;
import com.model.CircleInfo;
import com.model.CircleMember;
import com.model.CirclePosting;
import com.model.CircleType;
import com.model.CircleTypeInfo;
import com.model.Comment;
import com.model.CommonCircle;
import com.model.FriendApply;
import com.model.Like;
import com.model.Member;
import com.model.MyCircle;
import com.model.MyConnection;
import com.model.MyFriend;
import com.model.MyInfo;
import com.model.NewVersion;
import com.model.Photo;
import com.model.Posting;
import com.model.Read;
import com.model.ReadPosingUser;
import com.model.ResultInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static parsers and declares no fields, so one call never depends on an earlier one;
 * the only outside state read is the phone number that likedByMe takes from the application
 * object.
 */
public class JsonGetData {

	private static void toLogin(Context context) {
		
	}

	/**
	 * Used for responses that carry nothing beyond a code and a message, so data is never set.
	 * respCode is read as an int and then concatenated with an empty string, so a code of 0
	 * becomes the text "0" and callers compare status as a String; respMsg is read here with
	 * optString instead of parsedKey.
	 */
	public static ResultInfo getSimpleStatus(Context context, String str) throws Exception {
		ResultInfo resultInfo = new ResultInfo();
		
		JSONObject jsonObject = new JSONObject(str);
		if (jsonObject != null) {
			resultInfo.setStatus(JsonParseUtils.parsedIntKey(jsonObject, "respCode") + "");
			resultInfo.setMsg(jsonObject.optString("respMsg"));
		}
		return resultInfo;
	}

	/**
	 * Builds one NewVersion from the top-level version, content, downloadUrl and isforce keys and
	 * places it in data. The object is created whenever the text parses, whatever respCode says,
	 * so callers should check status before acting on it. isforce is read as an int and kept as
	 * text, so a value of 1 is stored as "1".
	 */
	public static ResultInfo getAppVersion(String str) throws Exception {
		JSONObject jsonObject = new JSONObject(str);
		ResultInfo resultInfo = new ResultInfo();
		NewVersion version = null;
		if (jsonObject != null) {
			resultInfo.setStatus(JsonParseUtils.parsedIntKey(jsonObject, "respCode") + "");
			resultInfo.setMsg(JsonParseUtils.parsedKey(jsonObject, "respMsg"));
			version = new NewVersion();
			version.setVersion(JsonParseUtils.parsedKey(jsonObject, "version"));
			version.setContent(JsonParseUtils.parsedKey(jsonObject, "content"));
			version.setDownloadUrl(JsonParseUtils.parsedKey(jsonObject, "downloadUrl"));
			version.setIsforce(JsonParseUtils.parsedIntKey(jsonObject, "isforce") + "");
			resultInfo.setData(version);
		}

		return resultInfo;
	}
	
	/**
	 * Returns the circle identifiers sent back by the server: data receives the numeric cid as
	 * text, so a cid of 37 becomes "37", and data1 receives ccode as the string it already is. No
	 * model object is built.
	 */
	public static ResultInfo putCircleInfo(String str) throws Exception {
		JSONObject jsonObject = new JSONObject(str);
		ResultInfo resultInfo = new ResultInfo();
		if (jsonObject != null) {
			resultInfo.setStatus(JsonParseUtils.parsedIntKey(jsonObject, "respCode") + "");
			resultInfo.setMsg(JsonParseUtils.parsedKey(jsonObject, "respMsg"));
			resultInfo.setData(JsonParseUtils.parsedIntKey(jsonObject, "cid") + "");
			resultInfo.setData1(JsonParseUtils.parsedKey(jsonObject, "ccode"));
		}
		return resultInfo;
	}
	
	/**
	 * Gathers the profile fields into one MyInfo placed in data. nickname, headimgurl, bindMobile
	 * and ccode are copied as text, while circleNum and peopleNum are read as ints and converted,
	 * so a count of 4 becomes "4". The object is built whenever parsing succeeds, including when
	 * respCode reports an error.
	 */
	public static ResultInfo getMyInfo(Context context, String str) throws Exception {
		ResultInfo resultInfo = new ResultInfo();
		MyInfo myInfo=null;
		JSONObject jsonObject = new JSONObject(str);
		if (jsonObject != null) {
			resultInfo.setStatus(JsonParseUtils.parsedIntKey(jsonObject, "respCode") + "");
			resultInfo.setMsg(jsonObject.optString("respMsg"));
			myInfo=new MyInfo();
			myInfo.setNickname(JsonParseUtils.parsedKey(jsonObject, "nickname"));
			myInfo.setHeadimgurl(JsonParseUtils.parsedKey(jsonObject, "headimgurl"));
			myInfo.setBindMobile(JsonParseUtils.parsedKey(jsonObject, "bindMobile"));
			myInfo.setCircleNum(JsonParseUtils.parsedIntKey(jsonObject, "circleNum")+"");
			myInfo.setPeopleNum(JsonParseUtils.parsedIntKey(jsonObject, "peopleNum")+"");
			myInfo.setCcode(JsonParseUtils.parsedKey(jsonObject, "ccode"));
			resultInfo.setData(myInfo);
		}
		return resultInfo;
	}
	
	/**
	 * Only the nickname is taken from this response, and it goes straight into data as a String;
	 * no model object is created.
	 */
	public static ResultInfo getSpecifiedCircleUserInfo(Context context, String str) throws Exception {
		ResultInfo resultInfo = new ResultInfo();
		JSONObject jsonObject = new JSONObject(str);
		if (jsonObject != null) {
			resultInfo.setStatus(JsonParseUtils.parsedIntKey(jsonObject, "respCode") + "");
			resultInfo.setMsg(jsonObject.optString("respMsg"));
			resultInfo.setData(JsonParseUtils.parsedKey(jsonObject, "nickname"));
		}
		return resultInfo;
	}
	
	
	/**
	 * Spreads the four share fields over the generic slots by position: data is shareUrl, data1
	 * shareTitle, data2 shareDesc and data3 shareImg. Callers must read them in that same order,
	 * because ResultInfo carries no field names for them.
	 */
	public static ResultInfo putUserShare(Context context, String str) throws Exception {
		ResultInfo resultInfo = new ResultInfo();
		JSONObject jsonObject = new JSONObject(str);
		if (jsonObject != null) {
			resultInfo.setStatus(JsonParseUtils.parsedIntKey(jsonObject, "respCode") + "");
			resultInfo.setMsg(jsonObject.optString("respMsg"));
			resultInfo.setData(JsonParseUtils.parsedKey(jsonObject, "shareUrl"));
			resultInfo.setData1(JsonParseUtils.parsedKey(jsonObject, "shareTitle"));
			resultInfo.setData2(JsonParseUtils.parsedKey(jsonObject, "shareDesc"));
			resultInfo.setData3(JsonParseUtils.parsedKey(jsonObject, "shareImg"));
		}
		return resultInfo;
	}
	
	/**
	 * Collects the circle type's name, level fields and description into a CircleTypeInfo, then
	 * adds its tags. The result goes into data even when the tag array is absent.
	 */
	public static ResultInfo getSpecifiedCircleTypeInfo(Context context, String str) throws Exception {
		ResultInfo resultInfo = new ResultInfo();
		CircleTypeInfo circleTypeInfo=null;
		JSONObject jsonObject = new JSONObject(str);
		if (jsonObject != null) {
			resultInfo.setStatus(JsonParseUtils.parsedIntKey(jsonObject, "respCode") + "");
			resultInfo.setMsg(jsonObject.optString("respMsg"));
			circleTypeInfo=new CircleTypeInfo();
			circleTypeInfo.setCtname(JsonParseUtils.parsedKey(jsonObject, "ctname"));
			circleTypeInfo.setSlevel(JsonParseUtils.parsedKey(jsonObject, "slevel"));
			circleTypeInfo.setSldesc(JsonParseUtils.parsedKey(jsonObject, "sldesc"));
			circleTypeInfo.setCdesc(JsonParseUtils.parsedKey(jsonObject, "cdesc"));
			// ctTags is an array of objects, and only each object's tagName is kept, in array
			// order, as a plain String. When the key is absent or holds no array, optJSONArray
			// returns null and setCtTags is never called, so the model keeps whatever value it
			// starts with; an empty array gives an empty list instead.
			JSONArray infosJsonArray=jsonObject.optJSONArray("ctTags");
			if(infosJsonArray!=null){
				int infosLength=infosJsonArray.length();
				ArrayList<String> cList=new ArrayList<String>();
				for (int i = 0; i < infosLength; i++) {
					// getJSONObject throws when an element is not an object, and the exception
					// ends the whole parse rather than skipping the entry.
					JSONObject infosObject=infosJsonArray.getJSONObject(i);
					cList.add(JsonParseUtils.parsedKey(infosObject, "tagName"));
				}
				circleTypeInfo.setCtTags(cList);
			}
			resultInfo.setData(circleTypeInfo);
		}
		return resultInfo;
	}

	/**
	 * data holds bindStatus, data1 isUpdate and data2 the token of a phone login, all read as text through parsedKey.
	 */
	public static ResultInfo Login(Context context, String str) throws Exception {
		JSONObject jsonObject = new JSONObject(str);
		ResultInfo resultInfo = new ResultInfo();
		if (jsonObject != null) {
			resultInfo.setStatus(JsonParseUtils.parsedIntKey(jsonObject, "respCode") + "");
			resultInfo.setMsg(JsonParseUtils.parsedKey(jsonObject, "respMsg"));
			resultInfo.setData(JsonParseUtils.parsedKey(jsonObject, "bindStatus"));
			resultInfo.setData1(JsonParseUtils.parsedKey(jsonObject, "isUpdate"));
			resultInfo.setData2(JsonParseUtils.parsedKey(jsonObject, "token"));
		}
		return resultInfo;
	}
	
	/**
	 * Splits the circle lookup over three slots: data is the type name from ctname, data1 is cid
	 * converted to text and data2 is an ArrayList of Member objects. When members is absent, data2
	 * stays unset rather than holding an empty list, so callers must allow for null there.
	 */
	public static ResultInfo getCircleInfoByCcode(Context context, String str) throws Exception {
		JSONObject jsonObject = new JSONObject(str);
		ResultInfo resultInfo = new ResultInfo();
		if (jsonObject != null) {
			resultInfo.setStatus(JsonParseUtils.parsedIntKey(jsonObject, "respCode") + "");
			resultInfo.setMsg(JsonParseUtils.parsedKey(jsonObject, "respMsg"));
			resultInfo.setData(JsonParseUtils.parsedKey(jsonObject, "ctname"));
			resultInfo.setData1(JsonParseUtils.parsedIntKey(jsonObject, "cid")+"");
			
			JSONArray infosJsonArray=jsonObject.optJSONArray("members");
			if(infosJsonArray!=null){
				ArrayList<Member> members=new ArrayList<Member>();
				int infosLength=infosJsonArray.length();
				for (int i = 0; i < infosLength; i++) {
					JSONObject infosObject=infosJsonArray.getJSONObject(i);
					// Members in this response carry only nickname and headimgurl; userid is not
					// read, so it stays at the Member default.
					Member member=new Member();
					member.setNickname(JsonParseUtils.parsedKey(infosObject, "nickname"));
					member.setHeadimgurl(JsonParseUtils.parsedKey(infosObject, "headimgurl"));
					members.add(member);
				}
				resultInfo.setData2(members);
			}
		}
		return resultInfo;
	}
	
	/**
	 * Gathers the same kind of data as getCircleInfoByCcode into one CircleInfo in data instead of
	 * separate slots: cname, ctname, ccode and the member list. The member list is set only when
	 * the members array exists, and each Member receives only nickname and headimgurl.
	 */
	public static ResultInfo getCircleInfoMembers(Context context, String str) throws Exception {
		JSONObject jsonObject = new JSONObject(str);
		ResultInfo resultInfo = new ResultInfo();
		CircleInfo circleInfo=null;
		if (jsonObject != null) {
			circleInfo=new CircleInfo();
			resultInfo.setStatus(JsonParseUtils.parsedIntKey(jsonObject, "respCode") + "");
			resultInfo.setMsg(JsonParseUtils.parsedKey(jsonObject, "respMsg"));
			circleInfo.setCname(JsonParseUtils.parsedKey(jsonObject, "cname"));
			circleInfo.setCtname(JsonParseUtils.parsedKey(jsonObject, "ctname"));
			circleInfo.setCcode(JsonParseUtils.parsedKey(jsonObject, "ccode"));
			
			JSONArray infosJsonArray=jsonObject.optJSONArray("members");
			if(infosJsonArray!=null){
				ArrayList<Member> members=new ArrayList<Member>();
				int infosLength=infosJsonArray.length();
				for (int i = 0; i < infosLength; i++) {
					JSONObject infosObject=infosJsonArray.getJSONObject(i);
					Member member=new Member();
					member.setNickname(JsonParseUtils.parsedKey(infosObject, "nickname"));
					member.setHeadimgurl(JsonParseUtils.parsedKey(infosObject, "headimgurl"));
					members.add(member);
				}
				circleInfo.setMembers(members);
			}
			resultInfo.setData(circleInfo);
		}
		return resultInfo;
	}
	
	
	/**
	 * Returns a friend found by code through the slots: data is headimgurl, data1 nickname and
	 * data2 friendid converted to text, for example 512 becomes "512". The slot order differs from
	 * methods that put nickname first, so callers must match it exactly.
	 */
	public static ResultInfo getFriendByCcode(Context context, String str) throws Exception {
		JSONObject jsonObject = new JSONObject(str);
		ResultInfo resultInfo = new ResultInfo();
		if (jsonObject != null) {
			resultInfo.setStatus(JsonParseUtils.parsedIntKey(jsonObject, "respCode") + "");
			resultInfo.setMsg(JsonParseUtils.parsedKey(jsonObject, "respMsg"));
			resultInfo.setData(JsonParseUtils.parsedKey(jsonObject, "headimgurl"));
			resultInfo.setData1(JsonParseUtils.parsedKey(jsonObject, "nickname"));
			resultInfo.setData2(JsonParseUtils.parsedIntKey(jsonObject, "friendid")+"");
		}
		return resultInfo;
	}
	
	/**
	 * Copies three circle strings into the slots: data is cname, data1 ctname and data2 ccode.
	 * Nothing is converted, and no model object is built.
	 */
	public static ResultInfo getCircleInfo(Context context, String str) throws Exception {
		JSONObject jsonObject = new JSONObject(str);
		ResultInfo resultInfo = new ResultInfo();
		if (jsonObject != null) {
			resultInfo.setStatus(JsonParseUtils.parsedIntKey(jsonObject, "respCode") + "");
			resultInfo.setMsg(JsonParseUtils.parsedKey(jsonObject, "respMsg"));
			resultInfo.setData(JsonParseUtils.parsedKey(jsonObject, "cname"));
			resultInfo.setData1(JsonParseUtils.parsedKey(jsonObject, "ctname"));
			resultInfo.setData2(JsonParseUtils.parsedKey(jsonObject, "ccode"));
		}
		return resultInfo;
	}
	
	/**
	 * The check reads statusCode as a string, and optString converts a numeric value to its text,
	 * so both -100 and "-100" in the JSON take this branch. On that branch toLogin is called and
	 * data stays unset; on any other value data receives the vcode text. status has already been
	 * filled from respCode before the check.
	 */
	public static ResultInfo getMobileVcode(Context context, String str) throws Exception {
		JSONObject jsonObject = new JSONObject(str);
		ResultInfo resultInfo = new ResultInfo();
		if (jsonObject != null) {
			resultInfo.setStatus(JsonParseUtils.parsedIntKey(jsonObject, "respCode") + "");
			resultInfo.setMsg(JsonParseUtils.parsedKey(jsonObject, "respMsg"));
			if (jsonObject.optString("statusCode").equals("-100")) {
				toLogin(context);
			} else {
				resultInfo.setData(JsonParseUtils.parsedKey(jsonObject, "vcode"));
			}
		}
		return resultInfo;
	}
	
	/**
	 * Unlike getMobileVcode, this check reads respCode itself as a string, so a respCode of -100
	 * both sets status to "-100" and calls toLogin, leaving data and data1 unset. On any other
	 * code, data receives fname and data1 receives uptoken, both as text.
	 */
	public static ResultInfo getUptoken(Context context, String str) throws Exception {
		JSONObject jsonObject = new JSONObject(str);
		ResultInfo resultInfo = new ResultInfo();
		if (jsonObject != null) {
			resultInfo.setStatus(JsonParseUtils.parsedIntKey(jsonObject, "respCode") + "");
			resultInfo.setMsg(JsonParseUtils.parsedKey(jsonObject, "respMsg"));
			if (jsonObject.optString("respCode").equals("-100")) {
				toLogin(context);
			} else {
				resultInfo.setData(JsonParseUtils.parsedKey(jsonObject, "fname"));
				resultInfo.setData1(JsonParseUtils.parsedKey(jsonObject, "uptoken"));
			}
		}
		return resultInfo;
	}

	/**
	 * The status key is separate from respCode: status in the ResultInfo still comes from
	 * respCode, and this key's text goes into data.
	 */
	public static ResultInfo getAppAuditingInfo(Context context, String str) throws Exception {
		JSONObject jsonObject = new JSONObject(str);
		ResultInfo resultInfo = new ResultInfo();
		if (jsonObject != null) {
			resultInfo.setStatus(JsonParseUtils.parsedIntKey(jsonObject, "respCode") + "");
			resultInfo.setMsg(JsonParseUtils.parsedKey(jsonObject, "respMsg"));
			resultInfo.setData(JsonParseUtils.parsedKey(jsonObject, "status"));
		}
		return resultInfo;
	}

	/**
	 * Walks the myCircleInfos groups, each with a firstLetter and a myCircles array, and keeps
	 * only circles whose ctype is 2. For example, group A with circles of ctype 2 and 3 plus group
	 * B with one circle of ctype 2 yields two items, tagged A and B, in that order.
	 */
	public static ResultInfo getMyCircleList(Context context, String str) throws Exception {
		JSONObject jsonObject = new JSONObject(str);
		ResultInfo resultInfo = new ResultInfo();
		MyCircle myCircle=null;
		ArrayList<MyCircle> list=new ArrayList<MyCircle>();
		if (jsonObject != null) {
			resultInfo.setStatus(JsonParseUtils.parsedIntKey(jsonObject, "respCode") + "");
			resultInfo.setMsg(JsonParseUtils.parsedKey(jsonObject, "respMsg"));
			
			JSONArray infosJsonArray=jsonObject.optJSONArray("myCircleInfos");
			if(infosJsonArray!=null){
				int infosLength=infosJsonArray.length();
				for (int i = 0; i < infosLength; i++) {
					JSONObject infosObject=infosJsonArray.getJSONObject(i);
					String firstLetter=JsonParseUtils.parsedKey(infosObject, "firstLetter");
					// myCircles and each kept circle's members array are read without the null
					// check applied to myCircleInfos, so the response must include them for every
					// group and every kept circle; empty arrays simply add nothing.
					JSONArray circlesJsonArray=infosObject.optJSONArray("myCircles");
					for (int j = 0; j < circlesJsonArray.length(); j++) {
						JSONObject circleObject=circlesJsonArray.getJSONObject(j);
						int ctype=JsonParseUtils.parsedIntKey(circleObject, "ctype");
						// Circles of any other ctype are skipped before any of their fields are
						// read, so their members arrays are not needed.
						if(ctype==2){
							myCircle=new MyCircle();
							myCircle.setFirstLetter(firstLetter);
							myCircle.setCtype(ctype);
							myCircle.setCname(JsonParseUtils.parsedKey(circleObject, "cname"));
							myCircle.setCid(JsonParseUtils.parsedIntKey(circleObject, "cid")+"");
							myCircle.setCtname(JsonParseUtils.parsedKey(circleObject, "ctname"));
							myCircle.setCcode(JsonParseUtils.parsedKey(circleObject, "ccode"));
							myCircle.setPeopleNum(JsonParseUtils.parsedIntKey(circleObject, "peopleNum")+"");
							// choiced starts false on every parsed circle, so each new parse
							// clears any selection shown before.
							myCircle.setChoiced(false);
							 JSONArray membersJsonArray=circleObject.optJSONArray("members");
							 ArrayList<Member> members=new ArrayList<Member>();
							 for (int k = 0; k < membersJsonArray.length(); k++) {
								 Member member=new Member();
								 JSONObject memberObject=membersJsonArray.getJSONObject(k);
								 member.setNickname(JsonParseUtils.parsedKey(memberObject, "nickname"));
								 member.setHeadimgurl(JsonParseUtils.parsedKey(memberObject, "headimgurl"));
								 members.add(member);
							}
							  myCircle.setMembers(members);
							  // The list follows the response order: groups in the order given,
							  // and circles within each group in theirs, so the letter grouping
							  // survives flattening.
							  list.add(myCircle);
							
						}
					}
				}
			}
			
			
			// data receives the list even when nothing matched, so callers get an empty list
			// rather than null when myCircleInfos is absent or holds no circle of ctype 2.
			resultInfo.setData(list);
		}
		return resultInfo;
	}
	
	/**
	 * Performs the same walk as getMyCircleList, but the filter admits ctype 2 or 3, so every item
	 * that list would return appears here too, in the same relative order, and choiced again
	 * starts false.
	 */
	public static ResultInfo getMyCircleChioceList(Context context, String str) throws Exception {
		JSONObject jsonObject = new JSONObject(str);
		ResultInfo resultInfo = new ResultInfo();
		MyCircle myCircle=null;
		ArrayList<MyCircle> list=new ArrayList<MyCircle>();
		if (jsonObject != null) {
			resultInfo.setStatus(JsonParseUtils.parsedIntKey(jsonObject, "respCode") + "");
			resultInfo.setMsg(JsonParseUtils.parsedKey(jsonObject, "respMsg"));
			
			JSONArray infosJsonArray=jsonObject.optJSONArray("myCircleInfos");
			if(infosJsonArray!=null){
				int infosLength=infosJsonArray.length();
				for (int i = 0; i < infosLength; i++) {
					JSONObject infosObject=infosJsonArray.getJSONObject(i);
					String firstLetter=JsonParseUtils.parsedKey(infosObject, "firstLetter");
					JSONArray circlesJsonArray=infosObject.optJSONArray("myCircles");
					for (int j = 0; j < circlesJsonArray.length(); j++) {
						JSONObject circleObject=circlesJsonArray.getJSONObject(j);
						int ctype=JsonParseUtils.parsedIntKey(circleObject, "ctype");
						// With ctype 3 also admitted, the example of group A holding ctypes 2 and
						// 3 and group B holding ctype 2 now yields three items: two tagged A and
						// one tagged B.
						if(ctype==2||ctype==3){
							myCircle=new MyCircle();
							myCircle.setFirstLetter(firstLetter);
							myCircle.setCtype(ctype);
							myCircle.setCname(JsonParseUtils.parsedKey(circleObject, "cname"));
							myCircle.setCid(JsonParseUtils.parsedIntKey(circleObject, "cid")+"");
							myCircle.setCtname(JsonParseUtils.parsedKey(circleObject, "ctname"));
							myCircle.setCcode(JsonParseUtils.parsedKey(circleObject, "ccode"));
							myCircle.setPeopleNum(JsonParseUtils.parsedIntKey(circleObject, "peopleNum")+"");
							myCircle.setChoiced(false);
							 JSONArray membersJsonArray=circleObject.optJSONArray("members");
							 ArrayList<Member> members=new ArrayList<Member>();
							 for (int k = 0; k < membersJsonArray.length(); k++) {
								 Member member=new Member();
								 JSONObject memberObject=membersJsonArray.getJSONObject(k);
								 member.setNickname(JsonParseUtils.parsedKey(memberObject, "nickname"));
								 member.setHeadimgurl(JsonParseUtils.parsedKey(memberObject, "headimgurl"));
								 members.add(member);
							}
							  myCircle.setMembers(members);
							  list.add(myCircle);
							
						}
					}
				}
			}
			
			
			resultInfo.setData(list);
		}
		return resultInfo;
	}

	/**
	 * Builds one CircleDetail in data: circle fields from the top level, the myConnections array
	 * as Members and circlePostings as full CirclePosting objects. model and otherAccount are set
	 * on the detail here, not on each posting, unlike in getHomeCirclePostingList and
	 * getPostingDetail.
	 */
	public static ResultInfo getSpecifiedCirclePostingList(Context context, String str) throws Exception {
		JSONObject jsonObject = new JSONObject(str);
		ResultInfo resultInfo = new ResultInfo();
		CircleDetail circleDetail=null;
		if (jsonObject != null) {
			circleDetail=new CircleDetail();
			resultInfo.setStatus(JsonParseUtils.parsedIntKey(jsonObject, "respCode") + "");
			resultInfo.setMsg(JsonParseUtils.parsedKey(jsonObject, "respMsg"));
			circleDetail.setCid(JsonParseUtils.parsedIntKey(jsonObject, "cid")+"");
			circleDetail.setOwner(JsonParseUtils.parsedIntKey(jsonObject, "owner")+"");
			circleDetail.setCname(JsonParseUtils.parsedKey(jsonObject, "cname"));
			circleDetail.setCtname(JsonParseUtils.parsedKey(jsonObject, "ctname"));
			circleDetail.setModel(JsonParseUtils.parsedKey(jsonObject, "model"));
			circleDetail.setOtherAccount(JsonParseUtils.parsedKey(jsonObject, "otherAccount"));
			
			// Members built from myConnections also carry userid converted to text, which the
			// other Member lists in this class do not read; the list is attached only when the
			// array exists.
			JSONArray infosJsonArray=jsonObject.optJSONArray("myConnections");
			if(infosJsonArray!=null){
				ArrayList<Member> members=new ArrayList<Member>();
				int infosLength=infosJsonArray.length();
				for (int i = 0; i < infosLength; i++) {
					Member member=new Member();
					JSONObject infosObject=infosJsonArray.getJSONObject(i);
					member.setNickname(JsonParseUtils.parsedKey(infosObject, "nickname"));
					member.setHeadimgurl(JsonParseUtils.parsedKey(infosObject, "headimgurl"));
					member.setUserid(JsonParseUtils.parsedIntKey(infosObject, "userid")+"");
					
					members.add(member);
				}
				circleDetail.setMembers(members);
			}
			
			// Within each posting, countdownSecond and likeCount stay ints, while cid, owner,
			// type, top, cpid, openRead, readStatus and readScale become text; for example a
			// readScale of 50 is stored as "50" and a countdownSecond of 90 stays 90.
			JSONArray postingsJsonArray=jsonObject.optJSONArray("circlePostings");
			if(postingsJsonArray!=null){
				ArrayList<CirclePosting> circlePostings=new ArrayList<CirclePosting>();
				int infosLength=postingsJsonArray.length();
				for (int i = 0; i < infosLength; i++) {
					CirclePosting circlePosting=new CirclePosting();
					JSONObject infosObject=postingsJsonArray.getJSONObject(i);
					circlePosting.setCname(JsonParseUtils.parsedKey(infosObject, "cname"));
					circlePosting.setCid(JsonParseUtils.parsedIntKey(infosObject, "cid")+"");
					circlePosting.setOwner(JsonParseUtils.parsedIntKey(infosObject, "owner")+"");
					circlePosting.setType(JsonParseUtils.parsedIntKey(infosObject, "type")+"");
					circlePosting.setCountdown(JsonParseUtils.parsedKey(infosObject, "countdown"));
					circlePosting.setCountdownSecond(JsonParseUtils.parsedIntKey(infosObject, "countdownSecond"));
					circlePosting.setTop(JsonParseUtils.parsedIntKey(infosObject, "top")+"");
					circlePosting.setAccount(JsonParseUtils.parsedKey(infosObject, "account"));
					circlePosting.setNickname(JsonParseUtils.parsedKey(infosObject, "nickname"));
					circlePosting.setHeadimgurl(JsonParseUtils.parsedKey(infosObject, "headimgurl"));
					circlePosting.setCpid(JsonParseUtils.parsedIntKey(infosObject, "cpid")+"");
					circlePosting.setPcontent(JsonParseUtils.parsedKey(infosObject, "pcontent"));
					circlePosting.setCreateTime(JsonParseUtils.parsedKey(infosObject, "createTime"));
					circlePosting.setAlarmClock(JsonParseUtils.parsedKey(infosObject, "alarmClock"));
					circlePosting.setOpenRead(JsonParseUtils.parsedIntKey(infosObject, "openRead")+"");
					circlePosting.setReadStatus(JsonParseUtils.parsedIntKey(infosObject, "readStatus")+"");
					circlePosting.setReadScale(JsonParseUtils.parsedIntKey(infosObject, "readScale")+"");
					circlePosting.setLikeCount(JsonParseUtils.parsedIntKey(infosObject, "likeCount"));
					
					// photos, reads, likes and comments are read without the null check used for
					// circlePostings, so every posting in the response must carry all four arrays;
					// an empty array yields an empty list.
					JSONArray photosJsonArray=infosObject.optJSONArray("photos");
					ArrayList<Photo> photos=new ArrayList<Photo>();
					
					for (int j = 0; j < photosJsonArray.length(); j++) {
						Photo photo=new Photo();
						JSONObject photosObject=photosJsonArray.getJSONObject(j);
						photo.setPhotoUrl(JsonParseUtils.parsedKey(photosObject, "photoUrl"));
						// width and height stay ints, so callers can use them as pixel dimensions
						// without parsing text.
						photo.setWidth(JsonParseUtils.parsedIntKey(photosObject, "width"));
						photo.setHeight(JsonParseUtils.parsedIntKey(photosObject, "height"));
						photos.add(photo);
					}
					circlePosting.setPhotos(photos);
					
					JSONArray readsJsonArray=infosObject.optJSONArray("reads");
					ArrayList<Read> reads=new ArrayList<Read>();
					for (int j = 0; j < readsJsonArray.length(); j++) {
						Read read=new Read();
						JSONObject readsObject=readsJsonArray.getJSONObject(j);
						read.setNickname(JsonParseUtils.parsedKey(readsObject, "nickname"));
						read.setHeadimgurl(JsonParseUtils.parsedKey(readsObject, "headimgurl"));
						reads.add(read);
					}
					circlePosting.setReads(reads);
					
					JSONArray likesJsonArray=infosObject.optJSONArray("likes");
					ArrayList<Like> likes=new ArrayList<Like>();
					for (int j = 0; j < likesJsonArray.length(); j++) {
						Like like=new Like();
						JSONObject likesObject=likesJsonArray.getJSONObject(j);
						like.setNickname(JsonParseUtils.parsedKey(likesObject, "nickname"));
						like.setLikeAccount(JsonParseUtils.parsedKey(likesObject, "likeAccount"));
						likes.add(like);
					}
					circlePosting.setLikes(likes);
					// faved has to be worked out after the likes loop, because likedByMe scans
					// that finished list for the signed-in user's account.
					circlePosting.setFaved(likedByMe(context, likes));
					
					// Each comment holds its author and a reply target; userid, replyUserid and
					// type are converted to text. account is not read here, unlike in
					// getPostingDetail.
					JSONArray commentsJsonArray=infosObject.optJSONArray("comments");
					ArrayList<Comment> comments=new ArrayList<Comment>();
					for (int j = 0; j < commentsJsonArray.length(); j++) {
						Comment comment=new Comment();
						JSONObject commentsObject=commentsJsonArray.getJSONObject(j);
						comment.setNickname(JsonParseUtils.parsedKey(commentsObject, "nickname"));
						comment.setHeadimgurl(JsonParseUtils.parsedKey(commentsObject, "headimgurl"));
						comment.setUserid(JsonParseUtils.parsedIntKey(commentsObject, "userid")+"");
						comment.setContent(JsonParseUtils.parsedKey(commentsObject, "content"));
						comment.setCommentTime(JsonParseUtils.parsedKey(commentsObject, "commentTime"));
						comment.setReplyUserid(JsonParseUtils.parsedIntKey(commentsObject, "replyUserid")+"");
						comment.setReplyNickname(JsonParseUtils.parsedKey(commentsObject, "replyNickname"));
						comment.setReplyHeadUrl(JsonParseUtils.parsedKey(commentsObject, "replyHeadUrl"));
						comment.setType(JsonParseUtils.parsedIntKey(commentsObject, "type")+"");
						comments.add(comment);
					}
					circlePosting.setComments(comments);
					circlePostings.add(circlePosting);
				}
				circleDetail.setCirclePostings(circlePostings);
			}
			
			
			resultInfo.setData(circleDetail);
		}
		return resultInfo;
	}
	
	
	/**
	 * Flattens the myConnectionInfos groups into MyConnection items, each tagged with its group's
	 * firstLetter. Each connection's shareCircles objects are reduced to their cname strings, so a
	 * connection sharing two circles gets a two-element list of names in response order.
	 */
	public static ResultInfo getMyConnectionsList(Context context, String str) throws Exception {
		JSONObject jsonObject = new JSONObject(str);
		ResultInfo resultInfo = new ResultInfo();
		MyConnection myConnection=null;
		ArrayList<MyConnection> list=new ArrayList<MyConnection>();
		if (jsonObject != null) {
			resultInfo.setStatus(JsonParseUtils.parsedIntKey(jsonObject, "respCode") + "");
			resultInfo.setMsg(JsonParseUtils.parsedKey(jsonObject, "respMsg"));
			
			JSONArray infosJsonArray=jsonObject.optJSONArray("myConnectionInfos");
			if(infosJsonArray!=null){
				int infosLength=infosJsonArray.length();
				for (int i = 0; i < infosLength; i++) {
					JSONObject infosObject=infosJsonArray.getJSONObject(i);
					String firstLetter=JsonParseUtils.parsedKey(infosObject, "firstLetter");
					// myConnections in each group and shareCircles in each connection are not
					// null-checked, so the response must include both; only the outer array may be
					// missing, which leaves an empty list in data.
					JSONArray connectionsJsonArray=infosObject.optJSONArray("myConnections");
					for (int j = 0; j < connectionsJsonArray.length(); j++) {
						myConnection=new MyConnection();
						myConnection.setFirstLetter(firstLetter);
						JSONObject connectionObject=connectionsJsonArray.getJSONObject(j);
						myConnection.setNickname(JsonParseUtils.parsedKey(connectionObject, "nickname"));
						myConnection.setHeadimgurl(JsonParseUtils.parsedKey(connectionObject, "headimgurl"));
						myConnection.setAccount(JsonParseUtils.parsedKey(connectionObject, "account"));
						
						JSONArray shareJsonArray=connectionObject.optJSONArray("shareCircles");
						ArrayList<String> shares=new ArrayList<String>();
						for (int k = 0; k < shareJsonArray.length(); k++) {
							JSONObject shareObject=shareJsonArray.getJSONObject(k);
							shares.add(JsonParseUtils.parsedKey(shareObject, "cname"));
						}
						myConnection.setShareCircles(shares);
						
						list.add(myConnection);
					}
				}
			}
			
			
			resultInfo.setData(list);
		}
		return resultInfo;
	}
	
	
	/**
	 * Same flattening as getMyConnectionsList, reading myFriends groups and their myFriendInfos
	 * arrays. Each MyFriend also gets friendid as text and choiced set to false, so any earlier
	 * selection is cleared.
	 */
	public static ResultInfo getMyFriendList(Context context, String str) throws Exception {
		JSONObject jsonObject = new JSONObject(str);
		ResultInfo resultInfo = new ResultInfo();
		MyFriend myFriend=null;
		ArrayList<MyFriend> list=new ArrayList<MyFriend>();
		if (jsonObject != null) {
			resultInfo.setStatus(JsonParseUtils.parsedIntKey(jsonObject, "respCode") + "");
			resultInfo.setMsg(JsonParseUtils.parsedKey(jsonObject, "respMsg"));
			
			JSONArray infosJsonArray=jsonObject.optJSONArray("myFriends");
			if(infosJsonArray!=null){
				int infosLength=infosJsonArray.length();
				for (int i = 0; i < infosLength; i++) {
					JSONObject infosObject=infosJsonArray.getJSONObject(i);
					String firstLetter=JsonParseUtils.parsedKey(infosObject, "firstLetter");
					JSONArray friendsJsonArray=infosObject.optJSONArray("myFriendInfos");
					for (int j = 0; j < friendsJsonArray.length(); j++) {
						myFriend=new MyFriend();
						myFriend.setFirstLetter(firstLetter);
						JSONObject friendObject=friendsJsonArray.getJSONObject(j);
						myFriend.setNickname(JsonParseUtils.parsedKey(friendObject, "nickname"));
						myFriend.setHeadimgurl(JsonParseUtils.parsedKey(friendObject, "headimgurl"));
						myFriend.setChoiced(false);
						myFriend.setFriendid(JsonParseUtils.parsedIntKey(friendObject, "friendid")+"");
						
						// shareCircles must be present for every friend, because the array is read
						// without a null check; each entry contributes only its cname.
						JSONArray shareJsonArray=friendObject.optJSONArray("shareCircles");
						ArrayList<String> shares=new ArrayList<String>();
						for (int k = 0; k < shareJsonArray.length(); k++) {
							JSONObject shareObject=shareJsonArray.getJSONObject(k);
							shares.add(JsonParseUtils.parsedKey(shareObject, "cname"));
						}
						myFriend.setShareCircles(shares);
						
						list.add(myFriend);
					}
				}
			}
			
			
			resultInfo.setData(list);
		}
		return resultInfo;
	}
	
	
	/**
	 * Reads a flat friends array with no letter grouping; each FriendApply receives nickname,
	 * headimgurl and applyid converted to text. A missing array leaves an empty list in data.
	 */
	public static ResultInfo gettFriendApplyList(Context context, String str) throws Exception {
		JSONObject jsonObject = new JSONObject(str);
		ResultInfo resultInfo = new ResultInfo();
		FriendApply friendApply=null;
		ArrayList<FriendApply> list=new ArrayList<FriendApply>();
		if (jsonObject != null) {
			resultInfo.setStatus(JsonParseUtils.parsedIntKey(jsonObject, "respCode") + "");
			resultInfo.setMsg(JsonParseUtils.parsedKey(jsonObject, "respMsg"));
			
			JSONArray infosJsonArray=jsonObject.optJSONArray("friends");
			if(infosJsonArray!=null){
				int infosLength=infosJsonArray.length();
				for (int i = 0; i < infosLength; i++) {
					JSONObject infosObject=infosJsonArray.getJSONObject(i);
					friendApply=new FriendApply();
					friendApply.setNickname(JsonParseUtils.parsedKey(infosObject, "nickname"));
					friendApply.setHeadimgurl(JsonParseUtils.parsedKey(infosObject, "headimgurl"));
					friendApply.setApplyid(JsonParseUtils.parsedIntKey(infosObject, "applyid")+"");
					list.add(friendApply);
				}
			}
			
			
			resultInfo.setData(list);
		}
		return resultInfo;
	}
	
	/**
	 * Builds postings the same way as getSpecifiedCirclePostingList but returns a plain ArrayList
	 * of CirclePosting in data with no surrounding circle object, and sets model and otherAccount
	 * on each posting because there is no CircleDetail to hold them.
	 */
	public static ResultInfo getHomeCirclePostingList(Context context, String str) throws Exception {
		JSONObject jsonObject = new JSONObject(str);
		ResultInfo resultInfo = new ResultInfo();
		ArrayList<CirclePosting> list=new ArrayList<CirclePosting>();
		if (jsonObject != null) {
			resultInfo.setStatus(JsonParseUtils.parsedIntKey(jsonObject, "respCode") + "");
			resultInfo.setMsg(JsonParseUtils.parsedKey(jsonObject, "respMsg"));
			
			JSONArray infosJsonArray=jsonObject.optJSONArray("circlePostings");
			if(infosJsonArray!=null){
				int infosLength=infosJsonArray.length();
				for (int i = 0; i < infosLength; i++) {
					CirclePosting circlePosting=new CirclePosting();
					JSONObject infosObject=infosJsonArray.getJSONObject(i);
					circlePosting.setCname(JsonParseUtils.parsedKey(infosObject, "cname"));
					circlePosting.setCid(JsonParseUtils.parsedIntKey(infosObject, "cid")+"");
					circlePosting.setOwner(JsonParseUtils.parsedIntKey(infosObject, "owner")+"");
					circlePosting.setType(JsonParseUtils.parsedIntKey(infosObject, "type")+"");
					circlePosting.setModel(JsonParseUtils.parsedKey(infosObject, "model"));
					circlePosting.setOtherAccount(JsonParseUtils.parsedKey(infosObject, "otherAccount"));
					
					circlePosting.setCountdown(JsonParseUtils.parsedKey(infosObject, "countdown"));
					circlePosting.setCountdownSecond(JsonParseUtils.parsedIntKey(infosObject, "countdownSecond"));
					circlePosting.setTop(JsonParseUtils.parsedIntKey(infosObject, "top")+"");
					circlePosting.setAccount(JsonParseUtils.parsedKey(infosObject, "account"));
					circlePosting.setNickname(JsonParseUtils.parsedKey(infosObject, "nickname"));
					circlePosting.setHeadimgurl(JsonParseUtils.parsedKey(infosObject, "headimgurl"));
					circlePosting.setCpid(JsonParseUtils.parsedIntKey(infosObject, "cpid")+"");
					circlePosting.setPcontent(JsonParseUtils.parsedKey(infosObject, "pcontent"));
					circlePosting.setCreateTime(JsonParseUtils.parsedKey(infosObject, "createTime"));
					circlePosting.setAlarmClock(JsonParseUtils.parsedKey(infosObject, "alarmClock"));
					circlePosting.setOpenRead(JsonParseUtils.parsedIntKey(infosObject, "openRead")+"");
					circlePosting.setReadStatus(JsonParseUtils.parsedIntKey(infosObject, "readStatus")+"");
					circlePosting.setReadScale(JsonParseUtils.parsedIntKey(infosObject, "readScale")+"");
					circlePosting.setLikeCount(JsonParseUtils.parsedIntKey(infosObject, "likeCount"));
					
					
					// As in the other posting parsers, the four inner arrays are required for
					// every posting, since none is null-checked.
					JSONArray photosJsonArray=infosObject.optJSONArray("photos");
					ArrayList<Photo> photos=new ArrayList<Photo>();
					for (int j = 0; j < photosJsonArray.length(); j++) {
						Photo photo=new Photo();
						JSONObject photosObject=photosJsonArray.getJSONObject(j);
						photo.setPhotoUrl(JsonParseUtils.parsedKey(photosObject, "photoUrl"));
						photo.setWidth(JsonParseUtils.parsedIntKey(photosObject, "width"));
						photo.setHeight(JsonParseUtils.parsedIntKey(photosObject, "height"));
						photos.add(photo);
					}
					circlePosting.setPhotos(photos);
					
					JSONArray readsJsonArray=infosObject.optJSONArray("reads");
					ArrayList<Read> reads=new ArrayList<Read>();
					for (int j = 0; j < readsJsonArray.length(); j++) {
						Read read=new Read();
						JSONObject readsObject=readsJsonArray.getJSONObject(j);
						read.setNickname(JsonParseUtils.parsedKey(readsObject, "nickname"));
						read.setHeadimgurl(JsonParseUtils.parsedKey(readsObject, "headimgurl"));
						reads.add(read);
					}
					circlePosting.setReads(reads);
					
					JSONArray likesJsonArray=infosObject.optJSONArray("likes");
					ArrayList<Like> likes=new ArrayList<Like>();
					for (int j = 0; j < likesJsonArray.length(); j++) {
						Like like=new Like();
						JSONObject likesObject=likesJsonArray.getJSONObject(j);
						like.setNickname(JsonParseUtils.parsedKey(likesObject, "nickname"));
						like.setLikeAccount(JsonParseUtils.parsedKey(likesObject, "likeAccount"));
						likes.add(like);
					}
					circlePosting.setLikes(likes);
					// Computed from the finished likes list, so a posting whose likes contain the
					// signed-in phone shows as liked.
					circlePosting.setFaved(likedByMe(context, likes));
					
					JSONArray commentsJsonArray=infosObject.optJSONArray("comments");
					ArrayList<Comment> comments=new ArrayList<Comment>();
					for (int j = 0; j < commentsJsonArray.length(); j++) {
						Comment comment=new Comment();
						JSONObject commentsObject=commentsJsonArray.getJSONObject(j);
						comment.setNickname(JsonParseUtils.parsedKey(commentsObject, "nickname"));
						comment.setHeadimgurl(JsonParseUtils.parsedKey(commentsObject, "headimgurl"));
						comment.setUserid(JsonParseUtils.parsedIntKey(commentsObject, "userid")+"");
						comment.setContent(JsonParseUtils.parsedKey(commentsObject, "content"));
						comment.setCommentTime(JsonParseUtils.parsedKey(commentsObject, "commentTime"));
						comment.setReplyUserid(JsonParseUtils.parsedIntKey(commentsObject, "replyUserid")+"");
						comment.setReplyNickname(JsonParseUtils.parsedKey(commentsObject, "replyNickname"));
						comment.setReplyHeadUrl(JsonParseUtils.parsedKey(commentsObject, "replyHeadUrl"));
						comment.setType(JsonParseUtils.parsedIntKey(commentsObject, "type")+"");
						comments.add(comment);
					}
					circlePosting.setComments(comments);
					
					list.add(circlePosting);
				}
			}
			
			resultInfo.setData(list);
		}
		return resultInfo;
	}
	
	/**
	 * The response root is itself the posting, so infosObject is both the envelope that holds
	 * respCode and respMsg and the source of every posting field. The single CirclePosting goes
	 * into data.
	 */
	public static ResultInfo getPostingDetail(Context context, String str) throws Exception {
		JSONObject infosObject = new JSONObject(str);
		ResultInfo resultInfo = new ResultInfo();
		if (infosObject != null) {
			CirclePosting circlePosting=new CirclePosting();
			resultInfo.setStatus(JsonParseUtils.parsedIntKey(infosObject, "respCode") + "");
			resultInfo.setMsg(JsonParseUtils.parsedKey(infosObject, "respMsg"));
			circlePosting.setCname(JsonParseUtils.parsedKey(infosObject, "cname"));
			circlePosting.setCid(JsonParseUtils.parsedIntKey(infosObject, "cid")+"");
			circlePosting.setOwner(JsonParseUtils.parsedIntKey(infosObject, "owner")+"");
			circlePosting.setType(JsonParseUtils.parsedIntKey(infosObject, "type")+"");
			circlePosting.setModel(JsonParseUtils.parsedKey(infosObject, "model"));
			circlePosting.setOtherAccount(JsonParseUtils.parsedKey(infosObject, "otherAccount"));
			
			circlePosting.setCountdown(JsonParseUtils.parsedKey(infosObject, "countdown"));
			circlePosting.setCountdownSecond(JsonParseUtils.parsedIntKey(infosObject, "countdownSecond"));
			circlePosting.setTop(JsonParseUtils.parsedIntKey(infosObject, "top")+"");
			circlePosting.setAccount(JsonParseUtils.parsedKey(infosObject, "account"));
			circlePosting.setNickname(JsonParseUtils.parsedKey(infosObject, "nickname"));
			circlePosting.setHeadimgurl(JsonParseUtils.parsedKey(infosObject, "headimgurl"));
			circlePosting.setCpid(JsonParseUtils.parsedIntKey(infosObject, "cpid")+"");
			circlePosting.setPcontent(JsonParseUtils.parsedKey(infosObject, "pcontent"));
			circlePosting.setCreateTime(JsonParseUtils.parsedKey(infosObject, "createTime"));
			circlePosting.setAlarmClock(JsonParseUtils.parsedKey(infosObject, "alarmClock"));
			circlePosting.setOpenRead(JsonParseUtils.parsedIntKey(infosObject, "openRead")+"");
			circlePosting.setReadStatus(JsonParseUtils.parsedIntKey(infosObject, "readStatus")+"");
			circlePosting.setReadScale(JsonParseUtils.parsedIntKey(infosObject, "readScale")+"");
			circlePosting.setLikeCount(JsonParseUtils.parsedIntKey(infosObject, "likeCount"));
			
			// photos, reads, likes and comments must all be present at the root, since they are
			// read without a null check; empty arrays give empty lists.
			JSONArray photosJsonArray=infosObject.optJSONArray("photos");
			ArrayList<Photo> photos=new ArrayList<Photo>();
			for (int j = 0; j < photosJsonArray.length(); j++) {
				Photo photo=new Photo();
				JSONObject photosObject=photosJsonArray.getJSONObject(j);
				photo.setPhotoUrl(JsonParseUtils.parsedKey(photosObject, "photoUrl"));
				photo.setWidth(JsonParseUtils.parsedIntKey(photosObject, "width"));
				photo.setHeight(JsonParseUtils.parsedIntKey(photosObject, "height"));
				photos.add(photo);
			}
			circlePosting.setPhotos(photos);
			
			JSONArray readsJsonArray=infosObject.optJSONArray("reads");
			ArrayList<Read> reads=new ArrayList<Read>();
			for (int j = 0; j < readsJsonArray.length(); j++) {
				Read read=new Read();
				JSONObject readsObject=readsJsonArray.getJSONObject(j);
				read.setNickname(JsonParseUtils.parsedKey(readsObject, "nickname"));
				read.setHeadimgurl(JsonParseUtils.parsedKey(readsObject, "headimgurl"));
				reads.add(read);
			}
			circlePosting.setReads(reads);
			
			JSONArray likesJsonArray=infosObject.optJSONArray("likes");
			ArrayList<Like> likes=new ArrayList<Like>();
			for (int j = 0; j < likesJsonArray.length(); j++) {
				Like like=new Like();
				JSONObject likesObject=likesJsonArray.getJSONObject(j);
				like.setNickname(JsonParseUtils.parsedKey(likesObject, "nickname"));
				like.setLikeAccount(JsonParseUtils.parsedKey(likesObject, "likeAccount"));
				likes.add(like);
			}
			circlePosting.setLikes(likes);
			circlePosting.setFaved(likedByMe(context, likes));
			
			JSONArray commentsJsonArray=infosObject.optJSONArray("comments");
			ArrayList<Comment> comments=new ArrayList<Comment>();
			for (int j = 0; j < commentsJsonArray.length(); j++) {
				Comment comment=new Comment();
				JSONObject commentsObject=commentsJsonArray.getJSONObject(j);
				comment.setNickname(JsonParseUtils.parsedKey(commentsObject, "nickname"));
				comment.setHeadimgurl(JsonParseUtils.parsedKey(commentsObject, "headimgurl"));
				comment.setUserid(JsonParseUtils.parsedIntKey(commentsObject, "userid")+"");
				comment.setContent(JsonParseUtils.parsedKey(commentsObject, "content"));
				comment.setCommentTime(JsonParseUtils.parsedKey(commentsObject, "commentTime"));
				comment.setReplyUserid(JsonParseUtils.parsedIntKey(commentsObject, "replyUserid")+"");
				comment.setReplyNickname(JsonParseUtils.parsedKey(commentsObject, "replyNickname"));
				comment.setReplyHeadUrl(JsonParseUtils.parsedKey(commentsObject, "replyHeadUrl"));
				// Only this parser copies each comment's account, so comments from the list
				// parsers leave it at its default.
				comment.setAccount(JsonParseUtils.parsedKey(commentsObject, "account"));
				comment.setType(JsonParseUtils.parsedIntKey(commentsObject, "type")+"");
				comments.add(comment);
			}
			circlePosting.setComments(comments);
			
			resultInfo.setData(circlePosting);
		}
		return resultInfo;
	}
	
	/**
	 * Flattens the postingCalendars days into Posting items, each stamped with its day's day and
	 * month (ints turned into text) and week (already text). For example, a day with day 5, month
	 * 3 and two postings yields two items with day "5" and month "3". data1 receives currIndex as
	 * an int, not as text.
	 */
	public static ResultInfo getCollaborativeCalendarList(Context context, String str) throws Exception {
		JSONObject jsonObject = new JSONObject(str);
		ResultInfo resultInfo = new ResultInfo();
		Posting posting=null;
		ArrayList<Posting> list=new ArrayList<Posting>();
		if (jsonObject != null) {
			resultInfo.setStatus(JsonParseUtils.parsedIntKey(jsonObject, "respCode") + "");
			resultInfo.setMsg(JsonParseUtils.parsedKey(jsonObject, "respMsg"));
			resultInfo.setData1(JsonParseUtils.parsedIntKey(jsonObject, "currIndex"));
			JSONArray infosJsonArray=jsonObject.optJSONArray("postingCalendars");
			if(infosJsonArray!=null){
				int infosLength=infosJsonArray.length();
				for (int i = 0; i < infosLength; i++) {
					JSONObject infosObject=infosJsonArray.getJSONObject(i);
					String day=JsonParseUtils.parsedIntKey(infosObject, "day")+"";
					String month=JsonParseUtils.parsedIntKey(infosObject, "month")+"";
					String week=JsonParseUtils.parsedKey(infosObject, "week");
					
					// Each day must carry a postings array, since it is read without a null check;
					// an empty one adds no items for that day.
					JSONArray postingsJsonArray=infosObject.optJSONArray("postings");
					for (int j = 0; j < postingsJsonArray.length(); j++) {
						posting=new Posting();
						JSONObject postingObject=postingsJsonArray.getJSONObject(j);
						posting.setDay(day);
						posting.setMonth(month);
						posting.setWeek(week);
						posting.setCname(JsonParseUtils.parsedKey(postingObject, "cname"));
						posting.setNickname(JsonParseUtils.parsedKey(postingObject, "nickname"));
						posting.setHeadimgurl(JsonParseUtils.parsedKey(postingObject, "headimgurl"));
						posting.setCid(JsonParseUtils.parsedIntKey(postingObject, "cid") + "");
						posting.setCpid(JsonParseUtils.parsedIntKey(postingObject, "cpid") + "");
						posting.setPcontent(JsonParseUtils.parsedKey(postingObject, "pcontent"));
						list.add(posting);
					}
				}
			}
			
			resultInfo.setData(list);
		}
		return resultInfo;
	}
	
	/**
	 * Flattens circleMembers groups into CircleMember items tagged with firstLetter. data1
	 * receives memberNum as an int, taken separately from the list, so it need not equal the
	 * number of parsed items.
	 */
	public static ResultInfo getCircleMemberList(Context context, String str) throws Exception {
		JSONObject jsonObject = new JSONObject(str);
		ResultInfo resultInfo = new ResultInfo();
		CircleMember circleMember=null;
		ArrayList<CircleMember> list=new ArrayList<CircleMember>();
		if (jsonObject != null) {
			resultInfo.setStatus(JsonParseUtils.parsedIntKey(jsonObject, "respCode") + "");
			resultInfo.setMsg(JsonParseUtils.parsedKey(jsonObject, "respMsg"));
			
			resultInfo.setData1(JsonParseUtils.parsedIntKey(jsonObject, "memberNum"));
			
			JSONArray infosJsonArray=jsonObject.optJSONArray("circleMembers");
			if(infosJsonArray!=null){
				int infosLength=infosJsonArray.length();
				for (int i = 0; i < infosLength; i++) {
					JSONObject infosObject=infosJsonArray.getJSONObject(i);
					String firstLetter=JsonParseUtils.parsedKey(infosObject, "firstLetter");
					JSONArray cmJsonArray=infosObject.optJSONArray("cmInfos");
					
					for (int j = 0; j < cmJsonArray.length(); j++) {
						JSONObject cmObject=cmJsonArray.getJSONObject(j);
						 circleMember=new CircleMember();
						 circleMember.setFirstLetter(firstLetter);
						 circleMember.setAccount(JsonParseUtils.parsedKey(cmObject, "account"));
						 circleMember.setNickname(JsonParseUtils.parsedKey(cmObject, "nickname"));
						 circleMember.setHeadimgurl(JsonParseUtils.parsedKey(cmObject, "headimgurl"));
						 circleMember.setUserid(JsonParseUtils.parsedIntKey(cmObject, "userid") + "");
						 circleMember.setRelation(JsonParseUtils.parsedKey(cmObject, "relation"));
						 // postion is read as an int and stored as text, for example 2 becomes
						 // "2"; relation is copied as text.
						 circleMember.setPostion(JsonParseUtils.parsedIntKey(cmObject, "postion")+"");
						 
						 // commonCircles must be present on every member, since it is read without
						 // a null check; each entry keeps cname and cid, with cid converted to
						 // text.
						 JSONArray commonJsonArray=cmObject.optJSONArray("commonCircles");
						 ArrayList<CommonCircle> commonCircles=new ArrayList<CommonCircle>();
						 for (int k = 0; k < commonJsonArray.length(); k++) {
							 CommonCircle commonCircle=new CommonCircle();
							 JSONObject commonObject=commonJsonArray.getJSONObject(k);
							 commonCircle.setCname(JsonParseUtils.parsedKey(commonObject, "cname"));
							 commonCircle.setCid(JsonParseUtils.parsedIntKey(commonObject, "cid") + "");
							 commonCircles.add(commonCircle);
						}
						 circleMember.setCommonCircles(commonCircles);
						 list.add(circleMember);
					}
				}
			}
			
			
			resultInfo.setData(list);
		}
		return resultInfo;
	}
	
	/**
	 * Reads the top-level commonCircles array without a null check, so the response must include
	 * it; each entry becomes a CommonCircle with cname and cid converted to text, placed in data
	 * in response order.
	 */
	public static ResultInfo getUserCommonCircleList(Context context, String str) throws Exception {
		JSONObject jsonObject = new JSONObject(str);
		ResultInfo resultInfo = new ResultInfo();
		ArrayList<CommonCircle> list=new ArrayList<CommonCircle>();
		if (jsonObject != null) {
			resultInfo.setStatus(JsonParseUtils.parsedIntKey(jsonObject, "respCode") + "");
			resultInfo.setMsg(JsonParseUtils.parsedKey(jsonObject, "respMsg"));
			
			JSONArray commonJsonArray=jsonObject.optJSONArray("commonCircles");
			for (int k = 0; k < commonJsonArray.length(); k++) {
				 CommonCircle commonCircle=new CommonCircle();
				 JSONObject commonObject=commonJsonArray.getJSONObject(k);
				 commonCircle.setCname(JsonParseUtils.parsedKey(commonObject, "cname"));
				 commonCircle.setCid(JsonParseUtils.parsedIntKey(commonObject, "cid") + "");
				 list.add(commonCircle);
			}
			resultInfo.setData(list);
		}
		return resultInfo;
	}

	/**
	 * data1 receives myReadStatus as an int, and data receives one ReadPosingUser per
	 * readPosingUsers entry with nickname, headimgurl and readTime. The array is not null-checked,
	 * so the response must include it.
	 */
	public static ResultInfo getReadPosingUserList(Context context, String str) throws Exception {

		JSONObject jsonObject = new JSONObject(str);
		ResultInfo resultInfo = new ResultInfo();
		ArrayList<ReadPosingUser> list=new ArrayList<ReadPosingUser>();
		if (jsonObject != null) {
			resultInfo.setStatus(JsonParseUtils.parsedIntKey(jsonObject, "respCode") + "");
			resultInfo.setMsg(JsonParseUtils.parsedKey(jsonObject, "respMsg"));
			 resultInfo.setData1(JsonParseUtils.parsedIntKey(jsonObject, "myReadStatus"));
			
			JSONArray usersJsonArray=jsonObject.optJSONArray("readPosingUsers");
			for (int k = 0; k < usersJsonArray.length(); k++) {
				ReadPosingUser readPosingUser=new ReadPosingUser();
				 JSONObject userObject=usersJsonArray.getJSONObject(k);
				 readPosingUser.setNickname(JsonParseUtils.parsedKey(userObject, "nickname"));
				 readPosingUser.setHeadimgurl(JsonParseUtils.parsedKey(userObject, "headimgurl"));
				 readPosingUser.setReadTime(JsonParseUtils.parsedKey(userObject, "readTime"));
				 list.add(readPosingUser);
			}
			resultInfo.setData(list);
		}
		return resultInfo;
	
		
	}
	
	/**
	 * Same shape as getReadPosingUserList, but reads noReadPosingUsers and does not set readTime,
	 * so those users keep its default value. myReadStatus again goes into data1 as an int.
	 */
	public static ResultInfo getNoReadPosingUserList(Context context, String str) throws Exception {

		JSONObject jsonObject = new JSONObject(str);
		ResultInfo resultInfo = new ResultInfo();
		ArrayList<ReadPosingUser> list=new ArrayList<ReadPosingUser>();
		if (jsonObject != null) {
			resultInfo.setStatus(JsonParseUtils.parsedIntKey(jsonObject, "respCode") + "");
			resultInfo.setMsg(JsonParseUtils.parsedKey(jsonObject, "respMsg"));
			 resultInfo.setData1(JsonParseUtils.parsedIntKey(jsonObject, "myReadStatus"));
			 
			 JSONArray usersJsonArray=jsonObject.optJSONArray("noReadPosingUsers");
				for (int k = 0; k < usersJsonArray.length(); k++) {
					ReadPosingUser readPosingUser=new ReadPosingUser();
					 JSONObject userObject=usersJsonArray.getJSONObject(k);
					 readPosingUser.setNickname(JsonParseUtils.parsedKey(userObject, "nickname"));
					 readPosingUser.setHeadimgurl(JsonParseUtils.parsedKey(userObject, "headimgurl"));
					 list.add(readPosingUser);
				}
				resultInfo.setData(list);
			}
		return resultInfo;
		}
	
	public static ResultInfo getPublicCircleTypeList(Context context, String str) throws Exception {
		
			JSONObject jsonObject = new JSONObject(str);
			ResultInfo resultInfo = new ResultInfo();
			ArrayList<CircleType> list=new ArrayList<CircleType>();
			if (jsonObject != null) {
				resultInfo.setStatus(JsonParseUtils.parsedIntKey(jsonObject, "respCode") + "");
				resultInfo.setMsg(JsonParseUtils.parsedKey(jsonObject, "respMsg"));
				// circleTypes is null-checked, so a missing key leaves an empty list in data. Each
				// entry becomes a CircleType with ctid converted to text.
				JSONArray infosJsonArray=jsonObject.optJSONArray("circleTypes");
				if(infosJsonArray!=null){
					int infosLength=infosJsonArray.length();
					for (int i = 0; i < infosLength; i++) {
						CircleType circleType=new CircleType();
						JSONObject infosObject=infosJsonArray.getJSONObject(i);
						// ctname is kept in a local because it is needed twice, once for the model
						// and once for the filter below.
						String ctname=JsonParseUtils.parsedKey(infosObject, "ctname");
						circleType.setCtname(ctname);
						circleType.setSlevel(JsonParseUtils.parsedKey(infosObject, "slevel"));
						circleType.setCtid(JsonParseUtils.parsedIntKey(infosObject, "ctid")+"");
						// The two names are compared exactly, character for character, and
						// matching types are parsed but not added to the list.
						if(!ctname.equals("私人圈")&&!ctname.equals("公开圈")){
							list.add(circleType);
						}
					}
				}
				resultInfo.setData(list);
			}
			return resultInfo;
		
	}

	/** Whether the signed-in user is among likes, so that the posting shows as liked. */
	private static boolean likedByMe(Context context, ArrayList<Like> likes) {
		// The cast needs the app's Application to be a MyApplication; any other type throws
		// ClassCastException. An empty likes list skips the loop and returns false.
		String phone = ((MyApplication) context.getApplicationContext()).getPhone();
		for (Like like : likes) {
			// The null check on phone sits inside the loop, so a null phone never matches and the
			// method returns false. equals is called on phone, so a like with a null likeAccount
			// only fails to match. The first matching like returns true at once; for example, with
			// three likes and the phone equal to the second likeAccount, the third is never
			// examined.
			if (phone != null && phone.equals(like.getLikeAccount())) {
				return true;
			}
		}
		return false;
	}
}
