/*
 * Maps an apply record to tb_share_service_apply through its RestServiceApply parent. Every field
 * added here is marked exist = false, so extract info, task and joined years travel with the
 * record but are never written or selected. Equality and hash code cover only these added fields,
 * not inherited ones. JSON skips any "handler" property.
 */
package com.garralin.ns.share.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 规则申请实体
 */
@TableName("tb_share_service_apply")
@JsonIgnoreProperties("handler")
@Data
@EqualsAndHashCode(callSuper = false)
@NoArgsConstructor
@AllArgsConstructor
public class RestDataServiceApply extends RestServiceApply implements Serializable {

    /**
     * Kept out of column mapping. Changing it breaks reading previously serialized instances.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 107251989176875108L;

    @TableField(exist = false)
    private RestDataExtractInfo extractInfo;

    /**
     * Filled independently of extractInfo. Nothing here keeps the single value and the list in
     * step.
     */
    @TableField(exist = false)
    private List<RestDataExtractInfo> extractInfos;
    /**
     * 任务信息
     */
    @TableField(exist = false)
    private Task taskInfo;

    /**
     * 服务年份,多个年份使用,拼接
     */
    @TableField(exist = false)
    private String serviceYears;
}
