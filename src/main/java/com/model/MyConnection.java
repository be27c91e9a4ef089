/*
 * Serializable contact record with nickname, avatar url, account, the first letter used for
 * grouping and a list of strings for the circles shared with this contact.
 */
package com.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 我的联系人实体类
 */
public class MyConnection implements Serializable {

    private static final long serialVersionUID = -6049798425178912070L;

    private String nickname;// 昵称

    private String headimgurl;// 头像url

    /**
     * The account string is this record's only identifier field.
     */
    private String account;// 用户账号

    private String firstLetter;// 首字母

    /**
     * Stored by reference and null until set, so callers must check it before iterating.
     */
    private ArrayList<String> shareCircles;// 共享的圈子列表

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

    public ArrayList<String> getShareCircles() {
        return shareCircles;
    }

    public void setShareCircles(ArrayList<String> shareCircles) {
        this.shareCircles = shareCircles;
    }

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

}
