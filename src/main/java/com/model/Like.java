/*
 * Serializable value object for one like: the liker's nickname for display and their account for
 * telling likers apart, both strings stored and returned as given.
 */
package com.model;

import java.io.Serializable;

/**
 * 点赞实体类
 */
public class Like implements Serializable {

    /**
     * Changing this id makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = -5015963465898872443L;

    private String nickname;// 昵称

    /**
     * May be null; nothing here checks it or ties it to the nickname.
     */
    private String likeAccount;// 点赞人账号

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getLikeAccount() {
        return likeAccount;
    }

    public void setLikeAccount(String likeAccount) {
        this.likeAccount = likeAccount;
    }

}
