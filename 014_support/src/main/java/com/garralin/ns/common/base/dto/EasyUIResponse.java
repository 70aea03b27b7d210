/*
 * Paged list reply holding the rows of one page, the overall total and an extra map. Its failure
 * builders return this type with code 1000.
 */
package com.garralin.ns.common.base.dto;

import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 分页列表响应体（rows/total）
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class EasyUIResponse extends BaseResponse {

    private List<?> rows;

    /**
     * total is a primitive long, so it reads 0 rather than null when never set.
     */
    private long total;

    private Map<?, ?> map;

    public static EasyUIResponse buildFailuaResponse(Exception ex) {
        return buildFailuaResponse(ex.getMessage());
    }

    public static EasyUIResponse buildFailuaResponse(String message) {
        EasyUIResponse response = new EasyUIResponse();
        response.markFailure();
        response.setMessage(message);
        return response;
    }
}
