/*
 * Serializable holder for a circle type together with the description of that type, the
 * description of the circle itself and its tag list.
 */
package com.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 圈子列表，根据类型区分
 */
public class CircleTypeInfo implements Serializable {

    private static final long serialVersionUID = -2243969877298048418L;

    private String ctname;// 圈子类型名称

    /**
     * Kept as a string, so callers compare it as text, e.g. "1", not the number 1.
     */
    private String slevel;// 是否系统自带(0/1/2，分别代表自定义(表示添加的圈子，图标样式有所区别)，系统自带一级，系统自带二级)

    private String sldesc;// 圈子类型描述

    private String cdesc;// 此圈子描述

    /**
     * Holds the caller's list as given: the getter returns the same object, so changes made
     * through either side show up in both.
     */
    private ArrayList<String> ctTags;// 圈子标签

    public String getCtname() {
        return ctname;
    }

    public void setCtname(String ctname) {
        this.ctname = ctname;
    }

    public String getSlevel() {
        return slevel;
    }

    public void setSlevel(String slevel) {
        this.slevel = slevel;
    }

    public String getSldesc() {
        return sldesc;
    }

    public void setSldesc(String sldesc) {
        this.sldesc = sldesc;
    }

    public String getCdesc() {
        return cdesc;
    }

    public void setCdesc(String cdesc) {
        this.cdesc = cdesc;
    }

    public ArrayList<String> getCtTags() {
        return ctTags;
    }

    public void setCtTags(ArrayList<String> ctTags) {
        this.ctTags = ctTags;
    }

}
