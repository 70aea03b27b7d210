/*
 * Maps one row of tb_onemap4_codequery_field through MyBatis-Plus, with a catalogId, name, alias,
 * type and order, and compares fields by order so that a sorted list follows the configured
 * sequence.
 */
package com.garralin.ns.smart.codequery.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.io.Serializable;
import lombok.Data;

@Data
@TableName(value = "tb_onemap4_codequery_field", autoResultMap = true)
public class CodequeryField implements Serializable, Comparable<CodequeryField> {

    /**
     * ASSIGN_ID lets MyBatis-Plus generate the id on insert when it is left null.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    @TableField("f_catalog_id")
    private String catalogId;

    @TableField("f_name")
    private String name;

    @TableField("f_alias")
    private String alias;

    @TableField("f_type")
    private String type;

    @TableField("f_order")
    private Integer order;

    @Override
    public int compareTo(CodequeryField o) {
        // A null order counts as 0, so orders null, 2 and -1 sort as -1, null, 2, and two nulls
        // compare equal.
        return Integer.compare(order == null ? 0 : order, o.order == null ? 0 : o.order);
    }
}
