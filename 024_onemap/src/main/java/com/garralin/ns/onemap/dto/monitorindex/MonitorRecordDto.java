/*
 * Extends MonitorIndexRecord with one extra xzqmc field so a record can be returned together with
 * that value.
 */
package com.garralin.ns.onemap.dto.monitorindex;

import com.garralin.ns.onemap.domain.monitorindex.MonitorIndexRecord;

import org.springframework.beans.BeanUtils;

public class MonitorRecordDto extends MonitorIndexRecord {

    private String xzqmc;

    public MonitorRecordDto(){
    }

    public MonitorRecordDto(MonitorIndexRecord threshold){
        // Copies matching bean properties from the given record; xzqmc has no source, so it stays
        // null until setXzqmc is called.
        BeanUtils.copyProperties(threshold, this);
    }

    /**
     * Returns this so a call can be chained, as in new MonitorRecordDto(record).setXzqmc(name).
     */
    public MonitorRecordDto setXzqmc(String xzqmc){
        this.xzqmc = xzqmc;
        return this;
    }

    public String getXzqmc() {
        return xzqmc;
    }

}
