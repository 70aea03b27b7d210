/*
 * View object for one flowchart of a matter; getDetail returns these in flowchartVOList.
 */
package com.garralin.ns.business.vo.matter.info;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

@Data
@ApiModel("流程图vo")
public class ApproveFlowchartVO {

    /**
     * Both ids are strings; the "0" examples only fill the Swagger page and are not defaults.
     */
    @ApiModelProperty(value = "流程图id", example = "0")
    private String id;

    @ApiModelProperty(value = "事项id", example = "0")
    private String approveId;

    @ApiModelProperty(value = "流程图名称")
    private String flowchartName;

    @ApiModelProperty(value = "流程图路径")
    private String flowchartPath;
}
