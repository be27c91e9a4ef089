/*
 * Serializable holder for one circle's detail screen: the circle's own fields plus its member and
 * post lists, read and written through plain accessors with no checks. Every field starts null, so
 * a list must be tested before use until its setter has run.
 */
package com.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 圈子详情(帖子列表)实体类
 */
public class CircleDetail implements Serializable {

    /**
     * Changing this id makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 6689866654493080994L;

    private String cid;// 圈子id

    /**
     * Kept as the raw string; nothing here converts it to a number or a boolean.
     */
    private String owner;// 是否圈主(1是)

    private String cname;// 圈子名称

    private String ctname;// 圈子类型名称

    private String model;// 模式

    private String otherAccount;// 对方账号

    private ArrayList<Member> members;// 圈子成员(来自myConnections)

    private ArrayList<CirclePosting> circlePostings;// 帖子列表

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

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

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOtherAccount() {
        return otherAccount;
    }

    public void setOtherAccount(String otherAccount) {
        this.otherAccount = otherAccount;
    }

    public ArrayList<Member> getMembers() {
        return members;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through this object.
     */
    public void setMembers(ArrayList<Member> members) {
        this.members = members;
    }

    /**
     * Returns the stored list, not a copy, so edits to it change this object.
     */
    public ArrayList<CirclePosting> getCirclePostings() {
        return circlePostings;
    }

    public void setCirclePostings(ArrayList<CirclePosting> circlePostings) {
        this.circlePostings = circlePostings;
    }

}
