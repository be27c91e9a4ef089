/*
 * Serializable user record holding id, real name, mobile phone, team id and name, work area, head
 * image and a separate uid, all as strings set through setters.
 */
package com.model;

import java.io.Serializable;

public class UserInfoResult implements Serializable
{
    
    private static final long serialVersionUID = -7312110127143516946L;
    
    /**
     * Field names start with a capital letter while the setter parameters do not, so plain
     * assignments such as UserID = userID reach the field without this.
     */
    private String UserID;
    
    public String getUserID()
    {
        return UserID;
    }
    
    public void setUserID(String userID)
    {
        UserID = userID;
    }
    
    /**
     * Each field below starts null until its setter runs.
     */
    private String RealName;
    
    private String MobilePhone;
    
    private String TeamID;
    
    private String WorkArea;
    
    private String HeadImg;
    
    private String TeamName;
    
    /**
     * A second identifier next to UserID; the two are independent fields, and setUid needs this.
     * because its parameter shares the field's name.
     */
    private String uid;
    
    public String getRealName()
    {
        return RealName;
    }
    
    public void setRealName(String realName)
    {
        RealName = realName;
    }
    
    public String getMobilePhone()
    {
        return MobilePhone;
    }
    
    public void setMobilePhone(String mobilePhone)
    {
        MobilePhone = mobilePhone;
    }
    
    public String getTeamID()
    {
        return TeamID;
    }
    
    public void setTeamID(String teamID)
    {
        TeamID = teamID;
    }
    
    public String getWorkArea()
    {
        return WorkArea;
    }
    
    public void setWorkArea(String workArea)
    {
        WorkArea = workArea;
    }
    
    public String getHeadImg()
    {
        return HeadImg;
    }
    
    public void setHeadImg(String headImg)
    {
        HeadImg = headImg;
    }
    
    public String getTeamName()
    {
        return TeamName;
    }
    
    public void setTeamName(String teamName)
    {
        TeamName = teamName;
    }
    
    public String getUid()
    {
        return uid;
    }
    
    public void setUid(String uid)
    {
        this.uid = uid;
    }
}
