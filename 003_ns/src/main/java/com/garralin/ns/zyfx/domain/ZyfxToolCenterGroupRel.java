/*
 * MyBatis-Plus entity for tb_zyfx_toolcenter_group_rel. Each row links a group id to a toolset id
 * and has a sort order and a creation time. Lombok @Data supplies its accessors.
 */
package com.garralin.ns.zyfx.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 工具中心分组与工具关系
 */
@Data
@TableName("tb_zyfx_toolcenter_group_rel")
public class ZyfxToolCenterGroupRel implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;

    @TableField("f_groupid")
    private String groupId;

    @TableField("f_toolsetid")
    private String toolsetId;

    @TableField("f_sort")
    private Integer sort;

    @TableField("f_createtime")
    private Date createtime;
}
