/*
 * Serializable value object for one posting as listed in a calendar view: the date split into day,
 * month and weekday, the circle it belongs to, the poster's nickname and avatar, and the posting's
 * id and text. Every field is a string stored and returned unchanged, so nothing here parses,
 * formats or cross-checks the date parts.
 */
package com.model;

import java.io.Serializable;

/**
 * 协作日历里的帖子实体类
 */
public class Posting implements Serializable {

    /**
     * Changing this id makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 3184797180018886415L;

    /**
     * Day, month and weekday are separate strings; nothing here derives one from another or checks
     * that they agree.
     */
    private String day;// 日

    private String month;// 月

    private String week;// 星期

    private String cname;// 圈子名称

    private String nickname;// 发帖人昵称

    private String headimgurl;// 发帖人头像

    private String cid;// 圈子id

    /**
     * cpid identifies the posting and cid the circle; the class keeps the two independent.
     */
    private String cpid;// 帖子id

    private String pcontent;// 帖子内容

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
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

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCpid() {
        return cpid;
    }

    public void setCpid(String cpid) {
        this.cpid = cpid;
    }

    public String getPcontent() {
        return pcontent;
    }

    public void setPcontent(String pcontent) {
        this.pcontent = pcontent;
    }

}
