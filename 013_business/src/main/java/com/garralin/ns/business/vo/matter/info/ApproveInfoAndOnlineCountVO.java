/*
 * View object pairing a matter's id, name and code with its number of online applications.
 */
package com.garralin.ns.business.vo.matter.info;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

@Data
@ApiModel("办理事项及其在线申办数目vo")
public class ApproveInfoAndOnlineCountVO {

    @ApiModelProperty(value = "事项id", example = "0")
    private String approveId;

    @ApiModelProperty(value = "事项名称")
    private String approveName;

    @ApiModelProperty(value = "事项编码")
    private String approveCode;

    /**
     * A matter with no online applications is expected to report 0 here, not null, as the
     * controller test shows.
     */
    @ApiModelProperty(value = "在线申办数目", example = "0")
    private Integer onlineCount;
}
