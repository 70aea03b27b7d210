/*
 * MyBatis-Plus entity for tb_biz_data_service_task. It describes one data service task: its name,
 * type, state and several integer status codes, plus the requesting user and department, the end
 * time, a job id and a download count.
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
@TableName("tb_biz_data_service_task")
public class DataServiceTask {
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;
    @TableField("f_name")
    private String name;
    @TableField("f_tasktype")
    private Integer taskType;
    @TableField("f_createtime")
    private Date createTime;
    /**
     * sjtqzt, state, isOnline and sjxzzt are separate Integer codes, and each one may be null on
     * rows where it was never set.
     */
    @TableField("f_sjtqzt")
    private Integer sjtqzt;
    @TableField("f_state")
    private Integer state;
    @TableField("f_sjlx")
    private String sjlx;
    @TableField("f_isonline")
    private Integer isOnline;
    @TableField("f_userid")
    private String userId;
    @TableField("f_department")
    private String department;
    @TableField("f_username")
    private String userName;
    @TableField("f_endtime")
    private Date endTime;
    /**
     * The job id is stored as a string, the same type as DataExtractionResultDTO.jobId.
     */
    @TableField("f_jobid")
    private String jobId;
    @TableField("f_sjxzzt")
    private Integer sjxzzt;
    /**
     * The download count is an Integer that is null until set, so any code that increments it must
     * handle null first.
     */
    @TableField("f_downloadnum")
    private Integer downLoadNum;
}
