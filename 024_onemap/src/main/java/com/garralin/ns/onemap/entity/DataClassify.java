/*
 * MyBatis-Plus entity for tb_biz_data_classify. Each row is a tree node that points to its parent
 * through pid and carries a level, type, weight and name.
 */
package com.garralin.ns.onemap.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.List;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@TableName("tb_biz_data_classify")
public class DataClassify {
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;
    @TableField("f_weight")
    private Integer weight;
    @TableField("f_type")
    private Integer type;
    @TableField("f_name")
    private String name;
    @TableField("f_pid")
    private String pid;
    /**
     * Excluded from SQL, so a loaded row never carries its subtree. The list stays null until code
     * builds it from rows whose pid matches this id.
     */
    @TableField(exist = false)
    private List<DataClassify> children;
    @TableField("f_level")
    private Integer level;
}
