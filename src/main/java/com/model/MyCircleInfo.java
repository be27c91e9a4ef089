/*
 * Groups MyCircle entries under one first letter. The list is stored by reference, so this letter
 * and each entry's own firstLetter stay in step only if whoever fills them keeps them so.
 */
package com.model;

import java.io.Serializable;
import java.util.ArrayList;

/***
 * 我的圈子列表实体类
 */
public class MyCircleInfo implements Serializable {

    private static final long serialVersionUID = -3579872022156566228L;

    private ArrayList<MyCircle> myCircles;// 我的圈子列表

    private String firstLetter;// 分组字母首字母

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public ArrayList<MyCircle> getMyCircles() {
        return myCircles;
    }

    public void setMyCircles(ArrayList<MyCircle> myCircles) {
        this.myCircles = myCircles;
    }

}
