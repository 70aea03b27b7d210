/*
 * Maps one row of tb_onemap4_glfx_graph to a bean; Lombok generates its accessors, equals,
 * hashCode, toString and both constructors, and each column is bound by a MyBatis-Plus annotation.
 */
package com.garralin.ns.onemap.glfx.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.annotations.ApiModelProperty;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Data
@NoArgsConstructor
@AllArgsConstructor
@TableName("tb_onemap4_glfx_graph")
public class TbGLFXGraph implements Serializable {

    /**
     * Left null before insert, so the database's auto-increment supplies the key.
     */
    @TableId(value = "f_id",type = IdType.AUTO)
    private Long id;

    /**
     * Marking a field required affects only the Swagger API model; this class enforces no value
     * itself.
     */
    @ApiModelProperty(value = "数据表格标识", required = true)
    @TableField("f_table_id")
    private Long tableId;

    @ApiModelProperty(value = "表格类型", required = true)
    @TableField("f_type")
    private String type;

    @ApiModelProperty(value = "分类字段", required = true)
    @TableField("f_group_field")
    private String groupField;

    @ApiModelProperty(value = "统计字段", required = true)
    @TableField("f_stat_field")
    private String statField;

    @ApiModelProperty(value = "颜色方案", required = true)
    @TableField("f_color_scheme")
    private String colorScheme;

}
