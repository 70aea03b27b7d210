/*
 * MyBatis-Plus row linking a catalog id to a role id, with a selected catalog id, a status code
 * and a show flag, each mapped to an f_-prefixed column.
 */
package com.garralin.ns.share.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;

import io.swagger.annotations.ApiParam;

import java.io.Serializable;

import lombok.Data;

@Data
public class CatalogRoleInfo implements Serializable {
    /**
     * ASSIGN_UUID has MyBatis-Plus fill a UUID string id on insert when none is set.
     */
    @TableId(value = "f_id",type = IdType.ASSIGN_UUID)
    private String id;

    @ApiParam(name = "catalogId", value = "目录id")
    @TableField(value = "f_catalogid")
    private String catalogId;

    @ApiParam(name = "roleId", value = "角色id")
    @TableField(value = "f_roleid")
    private String roleId;

    @ApiParam(name = "selectId", value = "勾选的目录id")
    @TableField(value = "f_selectid")
    private String selectId;

    /**
     * Boxed Integer allows null, which the default MyBatis-Plus field strategy skips on insert and
     * update.
     */
    @ApiParam(name = "idType", value = "目录状态")
    @TableField(value = "f_idtype")
    private Integer idType;

    @ApiParam(name = "show", value = "是否展示")
    @TableField(value = "f_isshow")
    private Integer show;
}
