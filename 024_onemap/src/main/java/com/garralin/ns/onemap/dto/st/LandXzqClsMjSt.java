/*
 * Pairs an xzqdm and xzqmc with a cls, its alias and a Double totalMj; LandXzqClsGroupMjSt holds
 * lists of these, and an unset totalMj stays null, not zero.
 */
package com.garralin.ns.onemap.dto.st;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class LandXzqClsMjSt {
    /**
     * 行政区代码
     */
    private String xzqdm;

    /**
     * 行政区名称
     */
    private String xzqmc;

    /**
     * 分类
     */
    private String cls;

    /**
     * 分类别名
     */
    private String clsAliasName;

    /**
     * 统计面积
     */
    private Double totalMj;
}
