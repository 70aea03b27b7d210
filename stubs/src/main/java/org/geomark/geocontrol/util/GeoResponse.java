// Stand-in for the GeoMark SDK's call result (code, message, data).
package org.geomark.geocontrol.util;

public class GeoResponse {
    private int code;
    private String msg;
    private String data;

    public GeoResponse(int code, String msg) {
        this(code, msg, null);
    }

    public GeoResponse(int code, String msg, String data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
