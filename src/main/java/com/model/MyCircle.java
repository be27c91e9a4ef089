/*
 * Serializable entry for one circle in the user's list. It holds the name, id, type name, invite
 * code, member count and members, plus a selection flag and a first letter used to group entries
 * under MyCircleInfo.
 */
package com.model;

import java.io.Serializable;
import java.util.ArrayList;

/***
 * 我的圈子列表实体类
 */
public class MyCircle implements Serializable {

    private static final long serialVersionUID = 4930455369718807918L;

    private String cname;// 圈子名称

    private String cid;// 圈子id

    private String ctname;// 圈子类型名称

    /**
     * An int, unlike the text codes in CircleType, so 1 and 0 compare numerically.
     */
    private int ctype;// 默认圈子传1，0代表不是默认圈子

	private String ccode;// 邀请码

    /**
     * The count is text; parse it before arithmetic, and do not assume it equals members.size(),
     * since the two are set separately.
     */
    private String peopleNum;// 人数

    /**
     * Starts false for every new instance and changes only through setChoiced.
     */
    private boolean isChoiced = false;

    private ArrayList<Member> members;// 人员数组

    private String firstLetter;// 圈子名称的首字母

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCtname() {
        return ctname;
    }

    public void setCtname(String ctname) {
        this.ctname = ctname;
    }

    public String getPeopleNum() {
        return peopleNum;
    }

    public void setPeopleNum(String peopleNum) {
        this.peopleNum = peopleNum;
    }

    public ArrayList<Member> getMembers() {
        return members;
    }

    public void setMembers(ArrayList<Member> members) {
        this.members = members;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public boolean isChoiced() {
        return isChoiced;
    }

    public void setChoiced(boolean isChoiced) {
        this.isChoiced = isChoiced;
    }

    public String getCcode() {
        return ccode;
    }

    public void setCcode(String ccode) {
        this.ccode = ccode;
    }

    public int getCtype() {
        return ctype;
    }

    public void setCtype(int ctype) {
        this.ctype = ctype;
    }

 

}
