/*
 * A response body with status, code and message, plus data, result, rows and total slots. A new
 * instance starts as a success, and the static builders either return it as is or mark it failed.
 */
package com.garralin.ns.sys.dto;

import com.garralin.ns.sys.constants.CommonConstants;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 基础响应体：状态、状态码、消息与数据
 */
@Data
public class BaseResponse implements Serializable {

    /**
     * These defaults make new BaseResponse() a success, and success() relies on that.
     */
    private String status = CommonConstants.RESPONSE_STATUS_OK;

    private Integer code = CommonConstants.STATUS_SUCCESS;

    private String message;

    private Object data;

    private Object result;

    private List<?> rows;

    private Long total;

    /**
     * Failure always changes status and code together.
     */
    public void markFailure() {
        this.status = CommonConstants.RESPONSE_STATUS_FAILURE;
        this.code = CommonConstants.STATUS_FALL;
    }

    public void markFailure(String message) {
        markFailure();
        this.message = message;
    }

    /**
     * Only the status changes, so a fresh instance marked this way keeps the success code.
     */
    public void markNoLogin() {
        this.status = CommonConstants.RESPONSE_STATUS_LOGINOUT;
    }

    public static BaseResponse success() {
        return new BaseResponse();
    }

    public static BaseResponse success(String message) {
        BaseResponse response = new BaseResponse();
        response.setMessage(message);
        return response;
    }

    public static BaseResponse error(String message) {
        return buildFailuaResponse(message);
    }

    public static BaseResponse error(String message, int code) {
        return buildFailuaResponse(message, code);
    }

    public static BaseResponse error(Exception ex) {
        return buildFailuaResponse(ex);
    }

    public static BaseResponse buildFailuaResponse(Exception ex) {
        return buildFailuaResponse(ex.getMessage());
    }

    public static BaseResponse buildFailuaResponse(String message) {
        BaseResponse response = new BaseResponse();
        response.markFailure(message);
        return response;
    }

    /**
     * Builds a failure and then replaces its code. For example, error("x", 401) gives failure
     * status, code 401 and message "x".
     */
    public static BaseResponse buildFailuaResponse(String message, int code) {
        BaseResponse response = buildFailuaResponse(message);
        response.setCode(code);
        return response;
    }
}
