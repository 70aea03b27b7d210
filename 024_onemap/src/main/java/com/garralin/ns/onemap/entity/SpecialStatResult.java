/*
 * Maps a row of tb_biz_special_stat_result, one result string per task, which
 * SpecialStatResultMapper finds and removes by taskId.
 */
package com.garralin.ns.onemap.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@TableName("tb_biz_special_stat_result")
public class SpecialStatResult {
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;
    /**
     * The whole result is kept as one text value; the tests look for land-class names and years
     * inside it.
     */
    @TableField("f_result")
    private String result;
    @TableField("f_taskid")
    private String taskId;
}
