/*
 * Serializable entry for one member in a circle's member list, adding the common-circle list and a
 * first letter to the profile fields. Every accessor stores or returns its value unchanged.
 */
package com.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 圈子成员列表实体类
 */
public class CircleMember implements Serializable {

    /**
     * Changing this id makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = -3842186142639232896L;

    /**
     * Set from outside; nothing here derives it from the nickname, so it stays null until set.
     */
    private String firstLetter;// 首字母

    private String account;// 账号

    private String nickname;// 昵称

    private String headimgurl;// 头像url

    private String userid;// 用户id

    /**
     * The relation codes stay strings; nothing here converts or checks them.
     */
    private String relation;// 关系(2可加好友,3自己)

    /**
     * The getter and setter keep this spelling, so anything that matches by property name must use
     * it too.
     */
    private String postion;// 位置

    private ArrayList<CommonCircle> commonCircles;// 共同圈子

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getPostion() {
        return postion;
    }

    public void setPostion(String postion) {
        this.postion = postion;
    }

    public ArrayList<CommonCircle> getCommonCircles() {
        return commonCircles;
    }

    /**
     * Shares the given list rather than copying it.
     */
    public void setCommonCircles(ArrayList<CommonCircle> commonCircles) {
        this.commonCircles = commonCircles;
    }

}
