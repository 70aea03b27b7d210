package com.garralin.ns.sys.dto;

/**
 * 数据响应体（data/showData）
 */
public class BaseDataResponse extends DataResponse<Object> {
}
