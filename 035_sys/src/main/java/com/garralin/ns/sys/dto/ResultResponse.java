/*
 * BaseResponse subtype whose only factory stores any object as the result.
 */
package com.garralin.ns.sys.dto;

/**
 * 结果响应体（result）
 */
public class ResultResponse extends BaseResponse {

    public static ResultResponse success(Object result) {
        ResultResponse response = new ResultResponse();
        response.setResult(result);
        return response;
    }
}
