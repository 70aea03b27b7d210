/*
 * Count per group, with RestStatInfo nested in children to form a tree; nothing here adds child
 * counts into the parent's count.
 */
package com.garralin.ns.share.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 服务统计（按分组）
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RestStatInfo {
    private String id;
    private String name;
    private Integer count;
    private List<RestStatInfo> children;
}
