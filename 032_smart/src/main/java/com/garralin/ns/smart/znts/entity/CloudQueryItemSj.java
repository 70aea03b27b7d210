/*
 * Maps one row of table tb_cloud_query_item_sj to an object through MyBatis-Plus annotations,
 * binding each field to an f_-prefixed column; Lombok supplies accessors, builder, constructors,
 * equals, hashCode and toString over the instance fields.
 */
package com.garralin.ns.smart.znts.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * <p>
 * 时间序列
 * </p>
 *
 */
@EqualsAndHashCode
@TableName("tb_cloud_query_item_sj")
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@ToString
public class CloudQueryItemSj implements Serializable {

    /**
     * exist = false marks this constant as having no matching table column.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
    /**
     * IdType.INPUT means no key is generated, so the caller must set id before an insert.
     */
    @TableId(value = "f_id",type = IdType.INPUT)
    private String id;

    @TableField(value = "f_dtspid")
    private String dtspid;

    /**
     * Being an Integer rather than an int, enable stays null when the column value is absent.
     */
    @TableField(value = "f_enable")
    private Integer enable;

    @TableField(value = "f_servicealias")
    private String servicealias;

    @TableField(value = "f_serviceid")
    private String serviceid;

    @TableField(value = "f_servicename")
    private String servicename;

    @TableField(value = "f_grouptype")
    private String grouptype;

    @TableField(value = "f_layers")
    private String layers;

    @TableField(value = "f_chartdata")
    private String chartdata;

    @TableField(value = "f_serviceinfo")
    private String serviceinfo;

    @TableField(value = "f_charttype")
    private String charttype;

    @TableField(value = "f_versions")
    private String versions;

    @TableField(value = "f_extention")
    private String extention;

    @TableField(value = "f_chartlayout")
    private String chartlayout;

    @TableField(value = "f_order")
    private Integer order;

    /**
     * Declared as Object, so the Java type of this value depends on what the database driver
     * returns for the column.
     */
    @TableField(value = "f_defaultyear")
    private Object defaultyear;

    @TableField(value = "f_info")
    private String info;

    @TableField(value = "f_displaycomponent")
    private String displaycomponent;

}
