// Stand-in for the GeoMark SDK's result codes (only the codes its callers compare against).
package org.geomark.geocontrol.util;

public enum CommonResponse {
    Success(200, "成功"),
    Failure(500, "失败"),
    Init_Success(1000, "初始化成功"),
    Function_Success(1001, "执行成功"),
    FileState_Plain(2000, "明文"),
    FileState_Cipher(2001, "密文");

    private final int code;
    private final String msg;

    CommonResponse(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public GeoResponse response(String data) {
        return new GeoResponse(code, msg, data);
    }
}
