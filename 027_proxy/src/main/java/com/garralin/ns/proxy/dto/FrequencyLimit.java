/*
 * Holds a request counter for one uid over a begin and end time window, compared against an
 * allowed maximum.
 */
package com.garralin.ns.proxy.dto;

import lombok.Data;

@Data
public class FrequencyLimit {

    private String uid;
    // 开始时间
    private long beginTime = 0L;

    // 结束时间
    private long endTime = 0L;

    // 当前次数
    private int currentCount = 0;

    // 允许的最大次数
    private int allowMaxCount = 0;

    // 时间单位
    private int timeUnitType;

    /**
     * The check is strictly greater, so with allowMaxCount 3, counts 1 to 3 pass and the fourth is
     * out of limit.
     */
    public boolean isOutLimit() {
        return this.currentCount > this.allowMaxCount;
    }

    public void addCount() {
        this.currentCount++;
    }
}
