/*
 * Maps one display field of a history-backtrack table and orders fields by their order value.
 */
package com.garralin.ns.onemap.lshs.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.*;

import lombok.Data;

/**
 * 历史回溯方案-表格字段
 */
@Data
@TableName("tb_onemap4_lshs_table_field")
public class TbLSHSTableField implements Serializable, Comparable<TbLSHSTableField> {

    @TableId(value = "f_id", type = IdType.AUTO)
    private Long id;

    @TableField("f_table_id")
    private Long tableId;

    @TableField("f_field_name")
    private String fieldName;

    @TableField("f_alias")
    private String alias;

    @TableField("f_order")
    private Integer order;

    @Override
    public int compareTo(TbLSHSTableField o) {
        // A null order counts as 0, so orders null, -1 and 2 sort as -1, null, 2. Integer.compare
        // avoids the overflow that subtracting two large orders could cause.
        return Integer.compare(order == null ? 0 : order, o.order == null ? 0 : o.order);
    }
}
