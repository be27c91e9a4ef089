/*
 * Serializable envelope for an interface response: a status code as text, a message, and four
 * untyped payload slots whose content depends on the call.
 */
package com.model;

import java.io.Serializable;

/**
 * 接口返回结果实体类
 */
public class ResultInfo implements Serializable {

    /**
     * Changing this id makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = -1675942381751885190L;

    /**
     * Held as text, so status codes are compared as strings.
     */
    private String status;// 返回码(respCode的文本)

    private String msg;// 返回信息

    private Object data;// 数据

    /**
     * All four payload slots are Object, so readers must cast to whatever type the specific call
     * stored; a wrong cast fails only at run time with ClassCastException.
     */
    private Object data1;// 数据1(按接口不同,可能是String或Integer)

    private Object data2;// 数据2

    private Object data3;// 数据3

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getData1() {
        return data1;
    }

    public void setData1(Object data1) {
        this.data1 = data1;
    }

    public Object getData2() {
        return data2;
    }

    public void setData2(Object data2) {
        this.data2 = data2;
    }

    public Object getData3() {
        return data3;
    }

    public void setData3(Object data3) {
        this.data3 = data3;
    }

}
