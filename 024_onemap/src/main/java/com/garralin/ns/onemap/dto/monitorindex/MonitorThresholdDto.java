/*
 * Extends the monitor index threshold type with an extra xzqmc field, and can be built by copying
 * the properties of an existing threshold instance.
 */
package com.garralin.ns.onemap.dto.monitorindex;

import com.garralin.ns.onemap.domain.monitorindex.MonitorIndexThreshold;

import org.springframework.beans.BeanUtils;

public class MonitorThresholdDto extends MonitorIndexThreshold {

    private String xzqmc;

    public MonitorThresholdDto() {
    }

    public MonitorThresholdDto(MonitorIndexThreshold threshold) {
        BeanUtils.copyProperties(threshold, this);
    }

    /**
     * Returns this so that calls can be chained after construction.
     */
    public MonitorThresholdDto setXzqmc(String xzqmc) {
        this.xzqmc = xzqmc;
        return this;
    }

    public String getXzqmc() {
        return xzqmc;
    }
}
