/*
 * Holds the common JSON envelope of a server reply as Gson maps it through the @Expose and
 * @SerializedName keys. The envelope has a status code, status text and message. Its payload
 * arrives as a single ResponseData object, a list, or a bare integer, and each endpoint fills only
 * the payload field it uses. Callers check the code and then read that field.
 */
package com.milefen.gaming.toolbox;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Http返回基础参数，服务端接口中公共返回参数。
 */
public class ApiResponse<T> {

    public ApiResponse(int code, String status, String msg) {
        this.code = code;
        this.status = status;
        this.msg = msg;
    }

    @Expose @SerializedName("data") private ResponseData<T> data;
    @Expose @SerializedName("dataList") private List<T> dataList;
    @Expose @SerializedName("intData") private Integer intData;

    public ResponseData<T> getData() {
        return data;
    }

    public List<T> getDataList() {
        return dataList;
    }

    public Integer getIntData() {
        // A reply without "intData" reads as -1 instead of null, so a caller unboxing the result
        // never gets a NullPointerException.
        return intData == null ? -1 : intData;
    }

    @Expose @SerializedName("msg") private String msg;
    @Expose @SerializedName("code") private int code;
    @Expose @SerializedName("status") private String status;

    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }
}
