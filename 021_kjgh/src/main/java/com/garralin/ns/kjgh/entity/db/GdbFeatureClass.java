/*
 * Maps one row of tb_kjgh_featureclass through MyBatis-Plus. Each row records a feature class's
 * name, its data source id and its spatial reference id, plus the names of the columns that hold
 * its key, shape and area.
 */
package com.garralin.ns.kjgh.entity.db;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

@Data
@TableName("tb_kjgh_featureclass")
public class GdbFeatureClass {
    /**
     * With ASSIGN_ID, MyBatis-Plus fills the id itself on insert when it is left null.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    @TableField(value = "f_name")
    private String name;

    @TableField(value = "f_datasourceid")
    private String datasourceId;

    @TableField(value = "f_srid")
    private Integer srid;

    @TableField(value = "f_keyfieldname")
    private String keyFieldName;

    @TableField(value = "f_shapefieldname")
    private String shapeFieldName;

    @TableField(value = "f_areafieldname")
    private String areaFieldName;

    @TableField(value = "f_areaunittype")
    private Integer areaUnitType;

    @TableField(value = "f_geometrytype")
    private Integer geometryType;
}
