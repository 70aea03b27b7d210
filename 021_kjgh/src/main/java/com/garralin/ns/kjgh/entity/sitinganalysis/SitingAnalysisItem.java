/*
 * Maps one row of tb_kjgh_siting_analysisitem through MyBatis-Plus, pairing analysisId with
 * factorId plus a filter. Lombok supplies accessors, a builder and both constructors.
 */
package com.garralin.ns.kjgh.entity.sitinganalysis;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName(value = "tb_kjgh_siting_analysisitem")
public class SitingAnalysisItem {
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    @TableField("f_analysisid")
    private String analysisId;

    @TableField("f_factorid")
    private String factorId;

    @TableField("f_filtertype")
    private Integer filterType;

    @TableField("f_filter")
    private String filter = "";

    /**
     * It is transient, so it is never a column, and it stays out of JSON.
     */
    @JsonIgnore
    private transient FactorItem factorItem;
}
