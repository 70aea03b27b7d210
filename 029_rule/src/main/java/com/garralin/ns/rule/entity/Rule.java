/*
 * MyBatis-Plus entity for tb_rule; each rule belongs to one business through pid. The tests show
 * that an enabled rule cannot be deleted until its state is set to 0.
 */
package com.garralin.ns.rule.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garralin.ns.rule.annotation.BeanContrast;

import java.util.Date;

import lombok.Data;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * 规则表
 */
@Data
@TableName("tb_rule")
public class Rule {

    /**
     * MyBatis-Plus fills this with a UUID string on insert when it is left null.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;

    /** 业务id */
    @TableField("f_pid")
    private String pid;

    /**
     * Unique within one business: the tests see a duplicate name refused both when adding and when
     * copying.
     */
    @BeanContrast(fieldDesc = "规则名称")
    @TableField("f_name")
    private String name;

    @BeanContrast(fieldDesc = "规则类型")
    @TableField("f_type")
    private Integer type;

    /** 启停用状态：1 启用 0 停用 */
    @BeanContrast(fieldDesc = "规则启用状态")
    @TableField("f_state")
    private Integer state;

    @TableField("f_createtime")
    private Date createTime;

    /** 过期时间：为空或未到时为正常，已到时为过期（业务规则统计） */
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @TableField("f_expiretime")
    private Date expireTime;

    /**
     * page and rows are request-only paging inputs.
     */
    @TableField(exist = false)
    private Integer page;

    @TableField(exist = false)
    private Integer rows;

    /**
     * orderName and orderType come only from requests and map to no column.
     */
    @TableField(exist = false)
    private String orderName;

    @TableField(exist = false)
    private String orderType;
}
