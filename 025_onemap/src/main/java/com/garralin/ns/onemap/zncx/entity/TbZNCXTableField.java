/*
 * Maps a row of tb_onemap4_zncx_table_field: one column of a query table, with its name, alias,
 * kind and sort position.
 */
package com.garralin.ns.onemap.zncx.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.*;

import lombok.Data;

/**
 * 智能查询-表格字段：type 1 关键字检索字段，其余为显示字段
 */
@Data
@TableName("tb_onemap4_zncx_table_field")
public class TbZNCXTableField implements Serializable {

    @TableId(value = "f_id", type = IdType.AUTO)
    private Long id;

    @TableField("f_table_id")
    private Long tableId;

    @TableField("f_name")
    private String name;

    @TableField("f_alias")
    private String alias;

    /**
     * 1 marks a keyword search field; any other value, such as the 0 the tests give the id column,
     * makes it a display field.
     */
    @TableField("f_type")
    private Integer type;

    @TableField("f_order")
    private Integer order;
}
