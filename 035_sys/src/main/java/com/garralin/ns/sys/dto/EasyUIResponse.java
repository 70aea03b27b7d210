/*
 * Offers only failure factories; the Exception overload forwards getMessage, which may be null, to
 * the String overload that marks the response failed.
 */
package com.garralin.ns.sys.dto;

/**
 * 分页列表响应体（rows/total）
 */
public class EasyUIResponse extends BaseResponse {

    public static EasyUIResponse buildFailuaResponse(Exception ex) {
        return buildFailuaResponse(ex.getMessage());
    }

    public static EasyUIResponse buildFailuaResponse(String message) {
        EasyUIResponse response = new EasyUIResponse();
        response.markFailure(message);
        return response;
    }
}
