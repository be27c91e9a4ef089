/*
 * Serializable friend record like MyConnection, but keyed by friendid instead of an account and
 * carrying an isChoiced flag so a list of friends can track which ones are picked.
 */
package com.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 我的朋友实体类
 */
public class MyFriend implements Serializable {

    private static final long serialVersionUID = 6052229132300179750L;

    private String nickname;// 昵称

    /**
     * The only identifier here; equals is not overridden, so two records with the same friendid
     * still compare as different objects.
     */
    private String friendid;

    /**
     * Defaults to false for each new instance.
     */
    private boolean isChoiced = false;

    private String headimgurl;// 头像url

    private String firstLetter;// 首字母

    /**
     * Null until setShareCircles is called.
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

    public boolean isChoiced() {
        return isChoiced;
    }

    public void setChoiced(boolean isChoiced) {
        this.isChoiced = isChoiced;
    }

    public String getFriendid() {
        return friendid;
    }

    public void setFriendid(String friendid) {
        this.friendid = friendid;
    }

}
