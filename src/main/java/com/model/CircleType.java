/*
 * Serializable holder for one circle type, pairing its id with its display name and the slevel
 * code; values are set through setters, so an unset field stays null.
 */
package com.model;

import java.io.Serializable;

/**
 * 圈子里的各个类型
 */
public class CircleType implements Serializable {

    /**
     * Changing this value stops instances serialized earlier from being read back.
     */
    private static final long serialVersionUID = 3422306569745746057L;

    private String ctname;// 圈子类型名称

    private String slevel;// 是否系统自带(0/1/2，分别代表自定义(表示添加的圈子，图标样式有所区别)，系统自带一级，系统自带二级)

    private String ctid;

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

    public String getCtid() {
        return ctid;
    }

    public void setCtid(String ctid) {
        this.ctid = ctid;
    }

}
