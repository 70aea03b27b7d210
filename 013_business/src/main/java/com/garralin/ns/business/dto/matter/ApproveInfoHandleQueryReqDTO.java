/*
 * Carries the filter criteria for a matter-handling query as a Lombok bean. @Data generates the
 * accessors, equals and hashCode, and callSuper = true makes equality also compare the fields
 * inherited from CommonQueryParam. The four List fields each hold several dictionary codes, and
 * the two String flags each take one code. rightId, rightCode and userId are marked hidden, so the
 * Swagger documentation leaves them out.
 */
package com.garralin.ns.business.dto.matter;

import com.garralin.ns.business.dto.base.CommonQueryParam;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@ApiModel("事项处理请求dto")
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class ApproveInfoHandleQueryReqDTO extends CommonQueryParam {

    /**
     * A list lets a caller send several dictionary codes at once; null or empty lists are stored
     * as given, because no validation annotation is declared on these fields.
     */
    @Schema(name = "服务主体")
    @ApiModelProperty(value = "服务主体(数据字典:serveObject，仅有自然人为个人服务，除此都为法人服务)", example = "0")
    private List<String> serveObject;

    @Schema(name = "行使层级")
    @ApiModelProperty(value = "行使层级(数据字典:schemeLevels)", example = "1")
    private List<String> schemeLevels;

    @Schema(name = "业务类型")
    @ApiModelProperty(value = "业务类型(数据字典:businessType)", example = "1")
    private List<String> businessType;

    @Schema(name = "责任处室")
    @ApiModelProperty(value = "责任处室(数据字典:responsibilityOffice)", example = "1")
    private List<String> responsibilityOffice;

    /**
     * Kept as a String rather than a boolean, so it holds the "1"/"0" codes and stays null when
     * the flag is not sent.
     */
    @Schema(name = "网上预约")
    @ApiModelProperty(value = "网上预约:1 是 0 否", example = "1")
    private String makeTransaction;

    @Schema(name = "全程网办")
    @ApiModelProperty(value = "全程网办:1 是 0 否", example = "1")
    private String transactLevel;

    @Schema(name = "关键字")
    @ApiModelProperty(value = "关键字", example = "审核")
    private String keyWord;

    @Schema(name = "目录id")
    @ApiModelProperty(value = "目录id", hidden = true, example = "123456789")
    private String rightId;

    @Schema(name = "目录编码")
    @ApiModelProperty(value = "目录编码", hidden = true, example = "123456789")
    private String rightCode;

    @Schema(name = "用户id")
    @ApiModelProperty(value = "用户id", hidden = true, example = "123456789")
    private String userId;
}
