/*
 * One letter group of MyConnection entries: firstLetter labels the group and myConnections holds
 * its members, both null until set.
 */
package com.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 我的联系人分组实体类
 */
public class MyConnectionInfo implements Serializable {

    private static final long serialVersionUID = 4688563790256576842L;

    /**
     * Stored as given, so later changes to the caller's list show up here.
     */
    private ArrayList<MyConnection> myConnections;

    private String firstLetter;// 首字母

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public ArrayList<MyConnection> getMyConnections() {
        return myConnections;
    }

    public void setMyConnections(ArrayList<MyConnection> myConnections) {
        this.myConnections = myConnections;
    }

}
