/*
 * Carries the detail of a single matter from the service layer to API callers. The class holds
 * only data: scalar fields for the matter's attributes, and lists of nested VOs for materials,
 * flow steps, charges and FAQs. Each field has both a Swagger 2 and an OpenAPI 3 annotation, so
 * both documentation generators describe it the same way.
 */
package com.garralin.ns.business.vo.matter.info;

import com.alibaba.fastjson.JSONObject;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString from every field, so adding or
 * removing a field changes equality and the toString output.
 */
@Data
@ApiModel(value = "事项明细vo")
public class ApproveDetailVO {
    @Schema(name = "事项id")
    @ApiModelProperty(value = "事项id",example = "0"
    )
    private String approveId;

    @Schema(name = "事项类型")
    @ApiModelProperty(value = "事项类型", example = "0"
    )
    private String typeCode;

    @Schema(name = "办件类型")
    @ApiModelProperty(value = "办件类型", example = "0"
    )
    private String transType;

    @Schema(name = "实施机构")
    @ApiModelProperty("实施机构")
    private String orgName;

    @Schema(name = "行使层级")
    @ApiModelProperty(value = "行使层级", example = "0"
    )
    private String approveSource;

    /**
     * BigDecimal keeps exact decimal scale. Compare these limits with compareTo rather than
     * equals, since equals also checks scale: 1.0 and 1.00 are not equal.
     */
    @Schema(name = "承诺办结时限")
    @ApiModelProperty("承诺办结时限")
    private BigDecimal commitmentLimit;

    @Schema(name = "法定办结时限")
    @ApiModelProperty("法定办结时限")
    private BigDecimal approveLimit;

    @Schema(name = "是否收费")
    @ApiModelProperty("是否收费")
    private String isCharge;

    @Schema(name = "到办事现场次数")
    @ApiModelProperty("到办事现场次数")
    private String minSeq;

    @Schema(name = "权责清单")
    @ApiModelProperty("权责清单")
    private String approveName;

    @Schema(name = "受理条件")
    @ApiModelProperty("受理条件")
    private String acceptanceCondition;

    @Schema(name = "办理地点")
    @ApiModelProperty("办理地点")
    private String transactAddress;

    @Schema(name = "办理时间")
    @ApiModelProperty("办理时间")
    private String workTime;

    @Schema(name = "申请材料")
    @ApiModelProperty("申请材料")
    private List<ApproveMaterialVO> materialList;

    @Schema(name = "办理流程")
    @ApiModelProperty("办理流程")
    private List<ApproveFlowchartVO> flowchartVOList;

    @Schema(name = "收费依据")
    @ApiModelProperty("收费依据")
    private List<ApproveChargeVO> chargeList;

    @Schema(name = "常见问题")
    @ApiModelProperty("常见问题")
    private List<ApproveFaqVO> faqList;

    @Schema(name = "事项编码")
    @ApiModelProperty(value = "事项编码", example = "0"
    )
    private String approveCode;

    /**
     * A fastjson JSONObject is a free-form key/value map, so this class fixes no keys or shape for
     * it.
     */
    @Schema(name = "字典信息")
    @ApiModelProperty("字典信息")
    private JSONObject dictInfo;

    /**
     * This is a boxed Integer, so besides the documented 0 and 1 it is null when never set.
     */
    @Schema(name = "是否收藏")
    @ApiModelProperty("是否收藏 0:否 1:是")
    private Integer isFavorite;

    @Schema(name = "服务类别")
    @ApiModelProperty("服务类别")
    private String remark3;

    @Schema(name = "办理形式")
    @ApiModelProperty("办理形式")
    private String transactionFrom;

    @Schema(name = "咨询方式")
    @ApiModelProperty("咨询方式")
    private String consultTel;

    @Schema(name = "设定依据")
    @ApiModelProperty("设定依据")
    private String settingGist;

    @Schema(name = "服务对象")
    @ApiModelProperty("服务对象")
    private String serveObject;

    /**
     * Both evaluation fields are boxed types that default to null, so callers must null-check
     * before unboxing.
     */
    @Schema(name = "评分结果")
    @ApiModelProperty("评分结果")
    private Float evaluationResult;

    @Schema(name = "评估数量/评价人数")
    @ApiModelProperty("评估数量/评价人数")
    private Integer evaluationCount;
}
