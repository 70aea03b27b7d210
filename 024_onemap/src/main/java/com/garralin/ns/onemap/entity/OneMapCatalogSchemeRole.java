/*
 * Maps one row of tb_biz_catalogjson_role, which ties a role to a catalog scheme and a catalog
 * type and records a catalog id that the role has no permission for, along with its id type.
 * Lombok generates the accessors, constructors, a builder and equals/hashCode over every instance
 * field, and MyBatis-Plus fills id through ASSIGN_ID on insert when it is left null.
 */
package com.garralin.ns.onemap.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;

/**
 * 目录方案角色权限表
 */
@TableName("tb_biz_catalogjson_role")
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@ToString
@EqualsAndHashCode
@Builder
public class OneMapCatalogSchemeRole implements Serializable {

    /**
     * Marked as not a column so the serialization version constant stays out of the table mapping.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = -5305941641989207999L;

    /**
     * 记录id
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    /**
     * 数据方案id
     */
    @TableField(value = "f_catalogschemeid")
    private String catalogSchemeId;

    /**
     * 目录种类
     */
    @TableField(value = "f_catalogtype")
    private String catalogType;

    /**
     * 角色id
     */
    @TableField(value = "f_roleid")
    private String roleId;

    /**
     * 没有权限的目录id
     */
    @TableField(value = "f_notcatalogid")
    private String notCatalogId;

    /**
     * 目录权限类型（根细粒或者叶子节点）
     */
    @TableField(value = "f_idtype")
    private String idType;
}
