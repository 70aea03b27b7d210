/*
 * Maps one row of the tb_onemap4_codequery_scheme_resnode table to a serializable bean, binding
 * each field to its f_-prefixed column, while Lombok @Data generates the accessors, equals,
 * hashCode and toString.
 */
package com.garralin.ns.smart.codequery.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

@Data
@TableName(value = "tb_onemap4_codequery_scheme_resnode")
public class CodequerySchemeResNode implements Serializable {

    /**
     * Marked as not a column so MyBatis-Plus leaves it out of the table mapping.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;

    /**
     * With ASSIGN_ID, MyBatis-Plus fills this key on insert when it is null.
     */
    @TableId(value="f_id",type= IdType.ASSIGN_ID)
    private String id;

    @TableField(value = "f_res_node_id")
    private String resNodeId;

    @TableField(value = "f_res_name")
    private String resName;

    @TableField(value = "f_params")
    private String params;

    @TableField(value = "f_plan_id")
    private String planId;
}
