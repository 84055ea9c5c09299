/*
 * Gson model of the server's "data" object. Each field reads the key named in its SerializedName;
 * absent keys leave null, or false for must.
 */
package com.milefen.gaming.toolbox.update;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VersionInfo {
    @SerializedName("id")
    @Expose
    public Integer id; // 索引ID

    @SerializedName("title")
    @Expose
    public String title; // 更新显示的标题

    @SerializedName("message")
    @Expose
    public String message; // 更新显示的内容

    @SerializedName("target_version")
    @Expose
    public String targetVersion; // 需要更新的版本号

    @SerializedName("url")
    @Expose
    public String url; // 下载更新的url

    @SerializedName("must")
    @Expose
    public boolean must; // 是否强制更新

}
