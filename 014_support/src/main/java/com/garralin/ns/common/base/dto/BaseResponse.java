/*
 * Response header shared by the DTO subclasses. A new instance reports status OK and code 200
 * until markFailure (FAILURE, 1000) or markNoLogin (FAILURE, 1001) changes it. The static builders
 * create a failed response with a message, optionally with its own code. buildJsonResponse writes
 * any object to a servlet response as JSON using fastjson.
 */
package com.garralin.ns.common.base.dto;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.Serializable;

import javax.servlet.http.HttpServletResponse;

import lombok.Data;
import org.slf4j.Logger;

/**
 * 基础响应体：状态、状态码与消息
 */
@Data
public class BaseResponse implements Serializable {

    public static final String OK = "OK";

    public static final String FAILURE = "FAILURE";

    /**
     * Both defaults mean a response that nothing marks as failed reads as success.
     */
    private String status = OK;

    private Integer code = 200;

    private String message;

    public void markFailure() {
        this.status = FAILURE;
        this.code = 1000;
    }

    public void markNoLogin() {
        this.status = FAILURE;
        this.code = 1001;
    }

    public static BaseResponse buildFailuaResponse(Exception ex) {
        return buildFailuaResponse(ex.getMessage());
    }

    public static BaseResponse buildFailuaResponse(String message) {
        BaseResponse response = new BaseResponse();
        response.markFailure();
        response.setMessage(message);
        return response;
    }

    /**
     * The code 1000 set by markFailure is replaced afterwards, so ("x", 500) gives status FAILURE
     * with code 500.
     */
    public static BaseResponse buildFailuaResponse(String message, int code) {
        BaseResponse response = buildFailuaResponse(message);
        response.setCode(code);
        return response;
    }

    /**
     * 将结果以JSON写入响应
     */
    public void buildJsonResponse(HttpServletResponse response, Object result, Logger logger) {
        // The content type with its charset is set before getWriter() is called, so the writer
        // encodes the JSON as UTF-8.
        response.setContentType("application/json;charset=UTF-8");
        try {
            // The result argument is serialized, not this object, so this instance's own fields
            // are not written.
            response.getWriter().write(JSON.toJSONString(result));
        } catch (IOException e) {
            // An I/O failure is only logged; the caller gets no exception and the response may be
            // left empty.
            logger.error(e.getMessage(), e);
        }
    }
}
