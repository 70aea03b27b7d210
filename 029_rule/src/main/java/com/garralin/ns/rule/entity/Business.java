/*
 * MyBatis-Plus entity for tb_business. Fields marked exist = false carry request or result values
 * that never reach a column. The tests show that business names must be unique and that deleting a
 * business also deletes its rules.
 */
package com.garralin.ns.rule.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garralin.ns.rule.annotation.BeanContrast;

import java.util.Date;

import lombok.Data;

/**
 * 业务表
 */
@Data
@TableName("tb_business")
public class Business {

    /**
     * MyBatis-Plus fills this with a UUID string on insert when it is left null.
     */
    @TableId(value = "id", type = IdType.ASSIGN_UUID)
    private String id;

    /**
     * Fields marked BeanContrast are the ones whose before and after values appear in an edit's
     * log entry; the tests find both names and the type label there.
     */
    @BeanContrast(fieldDesc = "业务名称")
    @TableField("name")
    private String name;

    @BeanContrast(fieldDesc = "业务类别")
    @TableField("type")
    private Integer type;

    @TableField("createtime")
    private Date createTime;

    /**
     * page and rows are paging inputs of list requests.
     */
    @TableField(exist = false)
    private Integer page;

    @TableField(exist = false)
    private Integer rows;

    /** 规则数量统计（countGroupBusinessStatic） */
    @TableField(exist = false)
    private Integer ruleTotal;

    /**
     * Per-business rule counts are filled only by the statistics query; for example, one disabled
     * rule gives a disEnableRuleTotal of 1.
     */
    @TableField(exist = false)
    private Integer normalRuleTotal;

    @TableField(exist = false)
    private Integer expireRuleTotal;

    @TableField(exist = false)
    private Integer enableRuleTotal;

    @TableField(exist = false)
    private Integer disEnableRuleTotal;
}
