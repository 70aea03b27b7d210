/*
 * MyBatis-Plus entity for tb_zyfx_toolcenter_group rows, each holding a scheme id, a pid, a name,
 * a sort order and create and update times. Two non-column lists let one group carry nested groups
 * and its toolsets once other code fills them.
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
 * 工具中心分组
 */
@Data
@TableName("tb_zyfx_toolcenter_group")
public class ZyfxToolCenterGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;

    @TableField("f_schemeid")
    private String schemeId;

    @TableField("f_createtime")
    private Date createtime;

    @TableField("f_updatetime")
    private Date updatetime;

    @TableField("f_pid")
    private String pid;

    @TableField(exist = false)
    private List<ZyfxToolCenterGroup> children;

    /**
     * The list is declared as List<Object>, so elements need a cast and the compiler checks no
     * element type.
     */
    @TableField(exist = false)
    private List<Object> toolsets;

    @TableField("f_name")
    private String name;

    @TableField("f_sort")
    private Integer sort;
}
