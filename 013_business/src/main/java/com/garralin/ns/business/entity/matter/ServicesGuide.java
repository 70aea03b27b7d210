/*
 * MyBatis-Plus row for a matter's service guide (tb_matter_services_guide), keyed by row_guid and
 * linked through approveId. It holds the legal basis, how and where the matter is handled, its
 * time limits and the contact details.
 */
package com.garralin.ns.business.entity.matter;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * 办事指南
 */
@Data
@ApiModel("tb_matter_services_guide")
@TableName("tb_matter_services_guide")
public class ServicesGuide implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "row_guid", type = IdType.ASSIGN_ID)
    @ApiModelProperty("主键id")
    private String rowGuid;

    @ApiModelProperty("事项ID")
    private String approveId;

    @ApiModelProperty("设定依据")
    private String settingGist;

    @ApiModelProperty("办理形式")
    private String transactionFrom;

    /**
     * Unlike the string flags elsewhere, this one is an Integer, 1 or 0.
     */
    @ApiModelProperty("网上预约:1 是 0 否")
    private Integer makeTransaction;

    /**
     * The legal and promised time limits are BigDecimal values, so compare them with compareTo
     * rather than equals, which also compares scale.
     */
    @ApiModelProperty("法定办结时限")
    private BigDecimal approveLimit;

    @ApiModelProperty("承诺办结时限")
    private BigDecimal commitmentLimit;

    @ApiModelProperty("咨询方式")
    private String consultTel;

    @ApiModelProperty("办理地点")
    private String transactAddress;

    @ApiModelProperty("办理时间")
    private String workTime;
}
