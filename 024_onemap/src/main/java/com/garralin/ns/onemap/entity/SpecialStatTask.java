/*
 * Maps a row of tb_biz_special_stat_task: the model it runs and that model's name, two years, a
 * status string, a progress value, and the creation and finish times; the drawn areas travel only
 * in memory.
 */
package com.garralin.ns.onemap.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import java.util.List;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@TableName("tb_biz_special_stat_task")
public class SpecialStatTask {
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;
    @TableField("f_taskstatus")
    private String taskStatus;
    @TableField("f_modelid")
    private String modelId;
    @TableField("f_createtime")
    private Date createTime;
    @TableField("f_progress")
    private Integer progress;
    @TableField("f_finishtime")
    private Date finishTime;
    /**
     * Not a column: a request fills it from parameters such as wkt[0], and it is never written to
     * this table.
     */
    @TableField(exist = false)
    private List<String> wkt;
    @TableField("f_year1")
    private String year1;
    @TableField("f_year2")
    private String year2;
    /**
     * Stored copy of the model's name; the task page is expected to show it equal to the model's
     * own name.
     */
    @TableField("f_modelname")
    private String modelName;
}
