/*
 * Failure builders that return BaseObjectResponse. These static methods hide BaseResponse's ones
 * with the same signature, so calling them through this class yields this type.
 */
package com.garralin.ns.sys.dto;

/**
 * 带数据的响应体
 */
public class BaseObjectResponse extends BaseResponse {

    public static BaseObjectResponse error(String message) {
        return buildFailuaResponse(message);
    }

    /**
     * When the exception has no message, the response message stays null.
     */
    public static BaseObjectResponse buildFailuaResponse(Exception ex) {
        return buildFailuaResponse(ex.getMessage());
    }

    public static BaseObjectResponse buildFailuaResponse(String message) {
        BaseObjectResponse response = new BaseObjectResponse();
        response.markFailure(message);
        return response;
    }
}
