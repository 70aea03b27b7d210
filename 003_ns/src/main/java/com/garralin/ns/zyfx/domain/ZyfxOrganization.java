/*
 * MyBatis-Plus entity for tb_zyfx_organization rows, each carrying a pid, name, level, node code
 * and sort order; Lombok @Data supplies its accessors.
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
 * 组织机构
 */
@Data
@TableName("tb_zyfx_organization")
public class ZyfxOrganization implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * MyBatis-Plus fills this with a generated UUID on insert when it is left null.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;

    @TableField("f_pid")
    private String pid;

    @TableField("f_name")
    private String name;

    @TableField("f_level")
    private Integer level;

    @TableField("f_nodecode")
    private String nodecode;

    @TableField("f_sort")
    private Integer sort;

    /**
     * This is not a column, so it stays null until other code sets it, which lets a result nest
     * organizations of the same type.
     */
    @TableField(exist = false)
    private List<ZyfxOrganization> children;
}
