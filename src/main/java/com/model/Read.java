/*
 * Serializable value object for one user who has read something, holding only a display nickname
 * and avatar URL, both strings returned as set.
 */
package com.model;

import java.io.Serializable;

/**
 * 已读用户实体类
 */
public class Read implements Serializable {

    /**
     * Changing this id makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 3835743084925880887L;

    /**
     * There is no id field, so two readers with the same nickname cannot be told apart here.
     */
    private String nickname;// 昵称

    private String headimgurl;// 头像url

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

}
