package com.garralin.ns.share.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;

import io.swagger.annotations.ApiParam;

import java.io.Serializable;

import lombok.Data;

/**
 * 目录和角色关联表 tb_share_{data}_catalog_role
 */
@Data
public class CatalogRoleInfo implements Serializable {

    //目录与角色关联表id
    @TableId(value = "f_id",type = IdType.ASSIGN_UUID)
    private String id;

    //服务目录id
    @ApiParam(name = "catalogId", value = "目录id")
    @TableField("f_catalogid")
    private String catalogId;

    //权限设置角色id
    @ApiParam(name = "roleId", value = "角色id")
    @TableField("f_roleid")
    private String roleId;

    //勾选目录id
    @ApiParam(name = "selectId", value = "勾选的目录id")
    @TableField("f_selectid")
    private String selectId;

    //目录状态
    @ApiParam(name = "idType", value = "目录状态")
    @TableField("f_idtype")
    private Integer idType;

    //是否展示
    @ApiParam(name = "show", value = "是否展示")
    @TableField("f_isshow")
    private Integer show;

}
