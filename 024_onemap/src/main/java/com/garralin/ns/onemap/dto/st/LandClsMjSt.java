/*
 * Holds a class code, its alias and a totalMj stored as a String, unlike the Double in
 * LandXzqClsMjSt; Lombok supplies accessors and builders.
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
public class LandClsMjSt {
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
    private String totalMj;
}
