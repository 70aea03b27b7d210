/*
 * Maps one row of tb_biz_dataservice_setting through MyBatis-Plus, holding a task's clip, output
 * type, format and region options. Lombok supplies the accessors, constructors and a builder.
 */
package com.garralin.ns.onemap.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Builder.Default;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@TableName(value = "tb_biz_dataservice_setting")
public class DataServiceSetting implements Serializable {

    @TableField(exist = false)
    private static final long serialVersionUID = -2603075912181176058L;

    /**
     * ASSIGN_ID lets MyBatis-Plus generate the string key on insert when id is null.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    @TableField(value = "f_taskid")
    private String taskId;

    @TableField(value = "f_range")
    private String range;

    @TableField(value = "f_extent")
    private String extent;

    //0不裁切 1裁切
    @TableField(value = "f_clip")
    @Default
    private Integer clip = 1;

    //0图斑 1要素类
    @TableField(value = "f_ogtype")
    @Default
    private Integer ogType = 1;

    @TableField(value = "f_format")
    @Default
    private String format = "gdb";

    @TableField(value = "f_xzqgroup")
    private String xzqGroup;

    /**
     * exist = false keeps this list out of inserts, updates and selects, so it stays null unless
     * code fills it.
     */
    @TableField(exist = false)
    private List<String> regionNames;
}
