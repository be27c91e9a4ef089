/*
 * Serializable summary of one circle: name, type name, invite code and member list, each a plain
 * property that starts null and takes any value.
 */
package com.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 圈子信息实体类
 */
public class CircleInfo implements Serializable {

    /**
     * Changing this id makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = -3017124944288389060L;

    private String cname;// 圈子名称

    private String ctname;// 圈子类型名称

    private String ccode;// 邀请码

    private ArrayList<Member> members;// 成员数组

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public String getCtname() {
        return ctname;
    }

    public void setCtname(String ctname) {
        this.ctname = ctname;
    }

    public String getCcode() {
        return ccode;
    }

    public void setCcode(String ccode) {
        this.ccode = ccode;
    }

    public ArrayList<Member> getMembers() {
        return members;
    }

    /**
     * Keeps the given list itself rather than a copy, so the caller and this object share later
     * changes.
     */
    public void setMembers(ArrayList<Member> members) {
        this.members = members;
    }

}
