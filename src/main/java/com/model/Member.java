/*
 * Serializable value object for one circle member as shown by an avatar: nickname, avatar URL and
 * user id, each a plain string stored and returned unchanged with no validation.
 */
package com.model;

import java.io.Serializable;

/**
 * 圈子成员(头像)实体类
 */
public class Member implements Serializable {

    /**
     * Changing this id makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = -6941424025317991300L;

    private String nickname;// 昵称

    private String headimgurl;// 头像url

    /**
     * The one field here that identifies the member; nickname and avatar URL serve display only.
     */
    private String userid;// 用户id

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

}
