/*
 * Holds one page of rows together with the total row count across all pages.
 */
package com.garralin.ns.business.dto.base;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 分页结果: 当前页数据与总条数
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PageResult<T> {
    private List<T> list;
    private Long total;
}
