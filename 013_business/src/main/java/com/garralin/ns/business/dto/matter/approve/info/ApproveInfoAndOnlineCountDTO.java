/*
 * Holds the filter values a client can send, with no paging or identifier fields: four
 * dictionary-coded list filters, two yes/no flags and a keyword. Lombok @Data generates the
 * accessors, equals, hashCode and toString.
 */
package com.garralin.ns.business.dto.matter.approve.info;

import io.swagger.annotations.ApiModelProperty;
import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

@Data
public class ApproveInfoAndOnlineCountDTO {

    /**
     * A list, so several dictionary codes can be sent at once; per its description, only the
     * natural-person code counts as personal service and every other code as legal-person service.
     */
    @Schema(name = "服务主体")
    @ApiModelProperty(value = "服务主体(数据字典:serveObject，仅有自然人为个人服务，除此都为法人服务)",example = "0")
    private List<String> serveObject;

    @Schema(name = "行使层级")
    @ApiModelProperty(value = "行使层级(数据字典:schemeLevels)",example = "1")
    private List<String> schemeLevels;

    @Schema(name = "业务类型")
    @ApiModelProperty(value = "业务类型(数据字典:businessType)",example = "1")
    private List<String> businessType;

    @Schema(name = "责任处室")
    @ApiModelProperty(value = "责任处室(数据字典:responsibilityOffice)",example = "1")
    private List<String> responsibilityOffice;

    /**
     * Yes/no flag kept as a string: "1" means yes, "0" means no.
     */
    @Schema(name = "网上预约")
    @ApiModelProperty(value = "网上预约:1 是 0 否",example = "1")
    private String makeTransaction;

    @Schema(name = "全程网办")
    @ApiModelProperty(value = "全程网办:1 是 0 否",example = "1")
    private String transactLevel;

    /**
     * Free-text keyword, for example "审核".
     */
    @Schema(name = "关键字")
    @ApiModelProperty(value = "关键字",example = "审核")
    private String keyWord;

}
