/*
 * MyBatis-Plus row for a catalogue entry of the rights and responsibilities list
 * (tb_matter_rights_info), keyed by rights_id, with its code, name, matter type and data source.
 */
package com.garralin.ns.business.entity.matter;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import lombok.Data;

/**
 * 权责清单目录
 */
@Data
@ApiModel("tb_matter_rights_info")
@TableName("tb_matter_rights_info")
public class RightsInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "rights_id", type = IdType.ASSIGN_ID)
    @ApiModelProperty("主键id")
    private String rightsId;

    @ApiModelProperty("基本编码")
    private String rightsCode;

    @ApiModelProperty("目录名称")
    private String rightsName;

    @ApiModelProperty("事项类型")
    private String typeCode;

    @ApiModelProperty("数据来源")
    private String source;
}
