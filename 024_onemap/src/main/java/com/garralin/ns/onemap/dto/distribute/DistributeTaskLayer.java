/*
 * One layer in a distribution task: its source table and datasource, the selected fields, a
 * filter, the output name and the organize fields.
 */
package com.garralin.ns.onemap.dto.distribute;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class DistributeTaskLayer {
    private String fields;
    private String filter;
    private String tablename;
    private String outName;
    private Integer datasourcetype;
    private String datasource;
    private String organizefields;
}
