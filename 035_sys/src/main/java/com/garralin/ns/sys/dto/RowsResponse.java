package com.garralin.ns.sys.dto;

/**
 * 列表响应体（rows/total）
 */
public class RowsResponse<T> extends BaseResponse {
}
