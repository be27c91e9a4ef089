/*
 * Serializable value object for one image attached to a posting: its URL plus its pixel width and
 * height.
 */
package com.model;

import java.io.Serializable;

/**
 * 帖子图片实体类
 */
public class Photo implements Serializable {

    /**
     * Changing this id makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = -2261263222361195520L;

    private String photoUrl;// 图片url

    /**
     * Width and height are ints that stay 0 when never set, so an aspect ratio computed from them
     * needs a zero check.
     */
    private int width;// 宽

    private int height;// 高

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

}
