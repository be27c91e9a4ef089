/*
 * Serializable holder of login credentials: an account identifier in the phone field and a
 * password, both strings set and read back as given.
 */
package com.model;

import java.io.Serializable;

/**
 * 登录用户实体类
 */
public class UserInfo implements Serializable {

    /**
     * Changing this id makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = -8183882006669585348L;

    private String phone;// 手机号(第三方登录时为平台用户id)

    /**
     * As a plain field, it is written out along with the object whenever the object is serialized.
     */
    private String password;// 密码

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

}
