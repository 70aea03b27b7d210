/*
 * MyBatis-Plus entity for tb_biz_one_map_field_analys. It describes one analysis field by its
 * alias, field name, field type and key.
 */
package com.garralin.ns.onemap.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@TableName("tb_biz_one_map_field_analys")
public class OneMapFieldAnalys {
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;
    @TableField("f_alias")
    private String alias;
    @TableField("f_field")
    private String field;
    @TableField("f_fieldtype")
    private String fieldType;
    @TableField("f_key")
    private String key;
}
