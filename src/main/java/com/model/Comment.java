/*
 * Serializable record of one comment on a post: who wrote it, the text and time, and, for a reply,
 * the replied-to user's id, nickname and avatar. All are plain properties with no checks.
 */
package com.model;

import java.io.Serializable;

/**
 * 评论实体类
 */
public class Comment implements Serializable {

    /**
     * Changing this id makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 688728639850949451L;

    private String nickname;// 评论人昵称

    private String headimgurl;// 评论人头像

    private String userid;// 评论人id

    private String content;// 评论内容

    private String commentTime;// 评论时间

    /**
     * The three reply fields are set separately, and nothing here keeps them all set or all null.
     * Callers decide from their values whether a comment is a reply.
     */
    private String replyUserid;// 被回复人id

    private String replyNickname;// 被回复人昵称

    private String replyHeadUrl;// 被回复人头像

    /**
     * Kept beside userid as a separate value; nothing here links the two.
     */
    private String account;// 评论人账号

    /**
     * Stored as the raw string; nothing here converts or checks it.
     */
    private String type;// 类型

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

    public String getContent() {
        return content;
    }

    /**
     * Stores the text unchanged, with no trimming or length check.
     */
    public void setContent(String content) {
        this.content = content;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(String commentTime) {
        this.commentTime = commentTime;
    }

    public String getReplyUserid() {
        return replyUserid;
    }

    public void setReplyUserid(String replyUserid) {
        this.replyUserid = replyUserid;
    }

    public String getReplyNickname() {
        return replyNickname;
    }

    public void setReplyNickname(String replyNickname) {
        this.replyNickname = replyNickname;
    }

    public String getReplyHeadUrl() {
        return replyHeadUrl;
    }

    public void setReplyHeadUrl(String replyHeadUrl) {
        this.replyHeadUrl = replyHeadUrl;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
