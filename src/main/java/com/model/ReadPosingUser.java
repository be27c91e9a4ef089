/*
 * Serializable value object for one user in a posting's read or unread list: nickname, avatar URL
 * and read time, all strings stored and returned unchanged.
 */
package com.model;

import java.io.Serializable;

/**
 * 帖子已读/未读用户实体类
 */
public class ReadPosingUser implements Serializable {

    /**
     * Changing this id makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = -1960990947610688189L;

    private String nickname;// 昵称

    private String headimgurl;// 头像url

    /**
     * A string rather than a date type; nothing here parses or validates it.
     */
    private String readTime;// 阅读时间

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

    public String getReadTime() {
        return readTime;
    }

    public void setReadTime(String readTime) {
        this.readTime = readTime;
    }

}
