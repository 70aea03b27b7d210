/*
 * Maps a row of tb_onemap4_ztfx_field, a field name and alias shown for a catalog item, and orders
 * fields by their sort position.
 */
package com.garralin.ns.onemap.ztfx.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.*;

import lombok.Data;

/**
 * 专题分析字段
 */
@Data
@TableName("tb_onemap4_ztfx_field")
public class TbZTFXField implements Serializable, Comparable<TbZTFXField> {

    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;

    @TableField("f_catalog_id")
    private String catalogId;

    @TableField("f_field_name")
    private String fieldName;

    @TableField("f_alias")
    private String alias;

    @TableField("f_order")
    private Integer order;

    @Override
    public int compareTo(TbZTFXField o) {
        // A null order counts as 0: orders null and 3 give Integer.compare(0, 3) < 0, so the null
        // one sorts first, and null ties with 0.
        return Integer.compare(order == null ? 0 : order, o.order == null ? 0 : o.order);
    }
}
