package com.garralin.ns.sys.vo;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * 角色
 */
@Data
@TableName("tb_sys_role")
public class RoleVO {
    @TableId("f_id")
    private String id;
    @TableField("f_name")
    private String name;
    @TableField("f_description")
    private String description;
}
