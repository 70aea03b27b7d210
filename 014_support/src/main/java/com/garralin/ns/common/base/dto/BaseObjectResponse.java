/*
 * Failure builders here shadow BaseResponse's static ones so they return this type, marked with
 * code 1000 and with data left null.
 */
package com.garralin.ns.common.base.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 带数据的响应体
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BaseObjectResponse extends BaseResponse {

    private Object data;

    /**
     * The text comes from getMessage(), so an exception without a message gives a null message.
     */
    public static BaseObjectResponse buildFailuaResponse(Exception ex) {
        return buildFailuaResponse(ex.getMessage());
    }

    public static BaseObjectResponse buildFailuaResponse(String message) {
        BaseObjectResponse response = new BaseObjectResponse();
        response.markFailure();
        response.setMessage(message);
        return response;
    }
}
