/*
 * Flat Lombok bean of eighteen Long totals, with getters, setters, equals, hashCode, toString, a
 * builder and both constructors generated; it holds no logic, so callers fill each count
 * independently.
 */
package com.garralin.ns.zyfx.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class DataOverviewDTO {
    /**
     * Boxed Long lets an unset total stay null, distinct from a zero count.
     */
    private Long dataTotal;
    private Long dataSize;
    private Long dataApplySize;
    private Long dataApplyTotal;
    private Long serviceTotal;
    private Long serviceApplyTotal;
    private Long serviceCallTotal;
    private Long toolTotal;
    private Long toolApplyTotal;
    private Long appTotal;
    private Long appApplyTotal;
    private Long userTotal;
    private Long projectTotal;
    private Long onlineUserTotal;
    private Long accessTotal;
    private Long unitTotal;
    private Long modelTotal;
    private Long modelApplyTotal;
}
