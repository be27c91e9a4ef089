/*
 * Serializable value object for one circle shared with another user: its display name and its id,
 * both plain strings that are set and read back unchanged with no checks, so either may be null.
 */
package com.model;

import java.io.Serializable;

/**
 * 共同圈子实体类
 */
public class CommonCircle implements Serializable {

    /**
     * Changing this id makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 6539692469296510680L;

    private String cname;// 圈子名称

    private String cid;// 圈子id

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

}
