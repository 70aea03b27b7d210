// Stand-in for the maker's gbpm published flow version (one Flowable process definition).
package com.garralin.adf.gbpm.flow.entity;

import lombok.Data;

@Data
public class GbpmTbFlowPublish {
    private String id;
    private String procDefId;
    private Integer version;
}
