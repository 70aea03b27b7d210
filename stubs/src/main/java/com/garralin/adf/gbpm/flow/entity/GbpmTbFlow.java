// Stand-in for the maker's gbpm flow record, read from a Flowable process definition (id = its key).
package com.garralin.adf.gbpm.flow.entity;

import lombok.Data;

@Data
public class GbpmTbFlow {
    private String id;
    private String name;
    /** 1 = 可用（最新版本未挂起） */
    private Integer status;
    /** 主发布版本 = 最新流程定义 id */
    private String mainPublishId;
}
