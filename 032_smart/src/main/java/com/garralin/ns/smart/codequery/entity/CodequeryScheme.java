/*
 * Maps one row of tb_onemap4_codequery_scheme; its groups travel in groupList, which is not a
 * column.
 */
package com.garralin.ns.smart.codequery.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.io.Serializable;
import java.util.List;
import lombok.Data;

@Data
@TableName(value = "tb_onemap4_codequery_scheme", autoResultMap = true)
public class CodequeryScheme implements Serializable {

    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    @TableField("f_name")
    private String name;

    @TableField("f_alias")
    private String alias;

    /**
     * The column is f_group, so the Java name group, an SQL keyword, never appears in generated
     * SQL; the same holds for order.
     */
    @TableField("f_group")
    private String group;

    /**
     * isDefault is an Integer, so a missing value reads as null rather than 0.
     */
    @TableField("f_is_default")
    private Integer isDefault;

    @TableField("f_order")
    private Integer order;

    @TableField("f_custom_config")
    private String customConfig;

    /**
     * Not stored, so it stays null after a query until it is filled.
     */
    @TableField(exist = false)
    private List<CodequeryGroup> groupList;
}
