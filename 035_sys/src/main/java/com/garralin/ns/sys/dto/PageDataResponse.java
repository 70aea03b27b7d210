/*
 * Paged response: result holds one page's list, current and size describe that page, and equality
 * includes inherited fields.
 */
package com.garralin.ns.sys.dto;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 分页结果响应体（result 为当页记录）
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class PageDataResponse<T> extends DataResponse<List<T>> {

    private Long current;

    private Long size;
}
