/*
 * Groups service statistics as three string lists for years, regions and groups, with Lombok
 * accessors, builder and constructors.
 */
package com.garralin.ns.share.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class RestServiceStatInfo {

    // 服务数据 年份统计
    private List<String> year;
    // 服务数据 行政区统计
    private List<String> xzq;
    // 服务数据 group统计
    private List<String> groups;
}
