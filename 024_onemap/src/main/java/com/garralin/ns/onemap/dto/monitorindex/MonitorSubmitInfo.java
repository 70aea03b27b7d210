/*
 * Holds city and county counts, both the totals and the submitted ones, with Lombok-generated
 * accessors, builder and constructors.
 */
package com.garralin.ns.onemap.dto.monitorindex;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MonitorSubmitInfo {
    private int totalCity;
    private int totalCounty;
    private int submitCity;
    private int submitCounty;
}
