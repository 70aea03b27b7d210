/*
 * Count of monitoring points for one type, given by its code and name.
 */
package com.garralin.ns.sx.biz.dzzh.mo;

import lombok.Data;

@Data
public class MonitorTypeCountMo {
    private String typeCode;
    private String typeName;
    private Long count;
}
