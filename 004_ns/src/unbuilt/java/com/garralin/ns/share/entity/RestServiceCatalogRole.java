/*
 * Maps a catalog role onto table tb_share_service_catalog_role, adding a service type and a role
 * flag to the fields inherited from CatalogRoleInfo. Equality also compares the parent's fields.
 */
package com.garralin.ns.share.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.annotations.ApiParam;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 目录角色
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName(value = "tb_share_service_catalog_role")
public class RestServiceCatalogRole extends CatalogRoleInfo {
    /**
     * Uses 4 for data services and 5 for analysis services, but nothing here checks the range.
     */
    @ApiParam(name = "type", value = "服务类型（4 数据  5 分析）")
    @TableField(value = "f_type")
    private Integer type;
    /**
     * Meant to be 0 or 1, but the Integer type also allows null.
     */
    @ApiParam(name = "isRole", value = "0 or 1")
    @TableField(value = "f_isrole")
    private Integer isRole;
}
