/*
 * Maps one row of tb_kjgh_hg_analysistype through MyBatis-Plus, with Lombok @Data supplying
 * accessors.
 */
package com.garralin.ns.kjgh.entity.plananalysis;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

@Data
@TableName(value = "tb_kjgh_hg_analysistype")
public class PlanAnalysisType {

    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    @TableField("f_ytfldm")
    private String ytfldm;

    @TableField("f_layertypeid")
    private String layerTypeId;

    @TableField("f_rule")
    private Integer rule;

    /**
     * Defaults to an empty string rather than null when the object is created with new.
     */
    @TableField("f_prefilter")
    private String prefilter = "";
}
