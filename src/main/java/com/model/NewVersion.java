/*
 * Serializable value object describing an available app update: version, change text, download URL
 * and a force flag, all held as strings and passed through the accessors unchanged.
 */
package com.model;

import java.io.Serializable;

/**
 * 新版本信息实体类
 */
public class NewVersion implements Serializable {

    /**
     * Changing this id makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = -6609601114383383233L;

    private String version;// 版本号

    private String content;// 更新内容

    private String downloadUrl;// 下载地址

    /**
     * Held as a string, so callers compare it with "1" as text rather than as a number or boolean.
     */
    private String isforce;// 是否强制更新(1强制)

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getIsforce() {
        return isforce;
    }

    public void setIsforce(String isforce) {
        this.isforce = isforce;
    }

}
