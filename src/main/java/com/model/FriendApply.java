/*
 * Serializable value object for one pending friend application: the applicant's nickname and
 * avatar URL for display, plus the application's own id. The accessors store and return the
 * strings as given, with no validation.
 */
package com.model;

import java.io.Serializable;

/**
 * 好友申请实体类
 */
public class FriendApply implements Serializable {

    /**
     * Changing this id makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = -539429239245303074L;

    private String nickname;// 申请人昵称

    private String headimgurl;// 申请人头像

    /**
     * Kept as text; nothing here parses or validates it.
     */
    private String applyid;// 申请id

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

    public String getApplyid() {
        return applyid;
    }

    public void setApplyid(String applyid) {
        this.applyid = applyid;
    }

}
