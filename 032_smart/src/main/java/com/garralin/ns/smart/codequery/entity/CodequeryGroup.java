/*
 * Maps one row of tb_onemap4_codequery_group with a schemeId, a name and an order, and carries its
 * catalogs in a list that is not stored.
 */
package com.garralin.ns.smart.codequery.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garralin.ns.smart.codequery.entity.CodequeryCatalog;
import java.io.Serializable;
import java.util.List;
import lombok.Data;

@Data
@TableName(value = "tb_onemap4_codequery_group", autoResultMap = true)
public class CodequeryGroup implements Serializable {

    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    @TableField("f_scheme_id")
    private String schemeId;

    @TableField("f_name")
    private String name;

    @TableField("f_order")
    private Integer order;

    /**
     * exist = false keeps catalogList out of every generated SQL statement, so it is null after a
     * query until other code fills it.
     */
    @TableField(exist = false)
    private List<CodequeryCatalog> catalogList;
}
