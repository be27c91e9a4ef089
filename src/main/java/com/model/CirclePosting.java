/*
 * Serializable list item for one post: the circle it belongs to, the author, the text and times,
 * read-receipt settings, and the photo, reader, like and comment lists, all through plain
 * accessors. The comment and like lists have the type Config's helpers take; those helpers trim
 * comments to the first three and join liker nicknames. Counters and flags are kept apart from the
 * lists they summarize.
 */
package com.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 圈子帖子实体类
 */
public class CirclePosting implements Serializable {

    /**
     * Changing this id makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = -3936598567704254015L;

    private String cname;// 圈子名称(model为2时是用户昵称)

    private String cid;// 圈子id

    private String owner;// 是否圈主(1是)

    private String type;// 类型

    private String model;// 模式(2为个人帖子)

    private String otherAccount;// 对方账号

    /**
     * Text fields like this one stay as raw strings; nothing here parses dates or codes.
     */
    private String countdown;// 截止时间(空表示没有)

    /**
     * Boxed, so it can be null; unboxing null into an int throws NullPointerException.
     */
    private Integer countdownSecond;// 剩余秒数

    /**
     * Pinned state and the read flags below are string codes, not booleans.
     */
    private String top;// 是否置顶(1是)

    private String account;// 发帖人账号

    private String nickname;// 发帖人昵称

    private String headimgurl;// 发帖人头像

    private String cpid;// 帖子id

    private String pcontent;// 帖子内容

    private String createTime;// 发帖时间

    private String alarmClock;// 闹钟(空表示没有)

    private String openRead;// 是否开启收到统计(1开启,2关闭)

    private String readStatus;// 收到状态(1待确认,2已确认)

    private String readScale;// 收到比例

    /**
     * Defaults to 0 and is not tied to likes; nothing here keeps it equal to the list size.
     */
    private int likeCount;// 点赞数

    private ArrayList<Photo> photos;// 图片

    private ArrayList<Read> reads;// 已读用户

    private ArrayList<Like> likes;// 点赞

    private ArrayList<Comment> comments;// 评论

    /**
     * Defaults to false and, like likeCount, changes only through its setter.
     */
    private boolean faved;// 是否已赞

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOtherAccount() {
        return otherAccount;
    }

    public void setOtherAccount(String otherAccount) {
        this.otherAccount = otherAccount;
    }

    public String getCountdown() {
        return countdown;
    }

    public void setCountdown(String countdown) {
        this.countdown = countdown;
    }

    /**
     * Config.format takes milliseconds, so multiply by 1000 first: 3,660 seconds is 3,660,000 ms
     * and formats as "1小时1分".
     */
    public Integer getCountdownSecond() {
        return countdownSecond;
    }

    public void setCountdownSecond(Integer countdownSecond) {
        this.countdownSecond = countdownSecond;
    }

    public String getTop() {
        return top;
    }

    public void setTop(String top) {
        this.top = top;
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

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getAlarmClock() {
        return alarmClock;
    }

    public void setAlarmClock(String alarmClock) {
        this.alarmClock = alarmClock;
    }

    public String getOpenRead() {
        return openRead;
    }

    public void setOpenRead(String openRead) {
        this.openRead = openRead;
    }

    public String getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(String readStatus) {
        this.readStatus = readStatus;
    }

    public String getReadScale() {
        return readScale;
    }

    public void setReadScale(String readScale) {
        this.readScale = readScale;
    }

    public int getLikeCount() {
        return likeCount;
    }

    /**
     * Setting the count leaves likes and faved as they were, so a caller toggling a like must
     * update all three.
     */
    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    /**
     * Returns the stored list itself, so edits through it change this post.
     */
    public ArrayList<Photo> getPhotos() {
        return photos;
    }

    public void setPhotos(ArrayList<Photo> photos) {
        this.photos = photos;
    }

    public ArrayList<Read> getReads() {
        return reads;
    }

    public void setReads(ArrayList<Read> reads) {
        this.reads = reads;
    }

    public ArrayList<Like> getLikes() {
        return likes;
    }

    /**
     * Stores the given list without copying. Config.getFiveFav and getAllFav read nicknames from
     * it in order.
     */
    public void setLikes(ArrayList<Like> likes) {
        this.likes = likes;
    }

    /**
     * Passing this list to Config.getThreeComment yields a new list with at most its first three
     * entries and leaves this one unchanged.
     */
    public ArrayList<Comment> getComments() {
        return comments;
    }

    public void setComments(ArrayList<Comment> comments) {
        this.comments = comments;
    }

    public boolean isFaved() {
        return faved;
    }

    public void setFaved(boolean faved) {
        this.faved = faved;
    }

}
