/*
 * Serializable profile of the current user: nickname, avatar address, bound mobile number, circle
 * and contact counts, and ccode, each held as a string and filled through setters.
 */
package com.model;

import java.io.Serializable;

/**
 * 我的详细信息实体类
 */
public class MyInfo implements Serializable {

    private static final long serialVersionUID = -4793077310607128406L;

    private String nickname;// 用户昵称

    private String headimgurl;// 头像地址

    private String bindMobile;// 已经绑定的手机号码(有可能没绑定,表示无绑定)

    /**
     * Counts are text, so parse them before comparing or adding; the caller must handle an empty
     * or non-numeric value.
     */
    private String circleNum;// 圈子数量

    private String peopleNum;// 联系人数

	/**
	 * Shares its name with the field in MyCircle, but the two are set independently.
	 */
	private String ccode;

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

    public String getBindMobile() {
        return bindMobile;
    }

    public void setBindMobile(String bindMobile) {
        this.bindMobile = bindMobile;
    }

    public String getCircleNum() {
        return circleNum;
    }

    public void setCircleNum(String circleNum) {
        this.circleNum = circleNum;
    }

    public String getPeopleNum() {
        return peopleNum;
    }

    public void setPeopleNum(String peopleNum) {
        this.peopleNum = peopleNum;
    }

    public String getCcode() {
        return ccode;
    }

    public void setCcode(String ccode) {
        this.ccode = ccode;
    }

}
