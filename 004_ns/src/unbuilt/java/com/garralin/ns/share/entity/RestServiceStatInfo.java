/*
 * Holds the year, region and group lists for service statistics, built through the Lombok builder
 * or either constructor.
 */
package com.garralin.ns.share.entity;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 服务统计信息
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RestServiceStatInfo {
    private List<String> year;
    private List<String> xzq;
    private List<String> groups;
}
