/*
 * MyBatis-Plus entity for tb_biz_data_service_check. It records the check result for one task:
 * pass value, check date, checker name and id, start and end date lines, and a maximum number.
 */
package com.garralin.ns.onemap.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.Date;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@TableName("tb_biz_data_service_check")
public class DataServiceCheck {
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;
    /**
     * The task is referenced by its string id, the same type as DataServiceTask's ASSIGN_ID key.
     */
    @TableField("f_taskid")
    private String taskId;
    /**
     * isPass is an Integer rather than a boolean, so callers compare it against numeric codes.
     */
    @TableField("f_ispass")
    private Integer isPass;
    @TableField("f_checkdata")
    private Date checkData;
    @TableField("f_sdateline")
    private Date sdateline;
    @TableField("f_edateline")
    private Date edateline;
    @TableField("f_maxnum")
    private Integer maxNum;
    @TableField("f_checkperson")
    private String checkPerson;
    @TableField("f_checkpersonid")
    private String checkPersonId;
}
