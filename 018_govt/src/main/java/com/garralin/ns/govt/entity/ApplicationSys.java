/*
 * Maps rows of tb_sys_application through MyBatis-Plus, with each field bound to its f_ column and
 * Lombok @Data giving the accessors.
 */
package com.garralin.ns.govt.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * 工作台应用
 */
@Data
@TableName("tb_sys_application")
public class ApplicationSys {
    /**
     * With ASSIGN_UUID, MyBatis-Plus fills a UUID string into a null id on insert.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;
    @TableField("f_name")
    private String name;
    @TableField("f_appid")
    private String appId;
    @TableField("f_sort")
    private Integer sort;
    @TableField("f_hidehelp")
    private Integer hideHelp;
}
