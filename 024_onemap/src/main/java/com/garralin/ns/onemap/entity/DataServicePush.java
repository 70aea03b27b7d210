/*
 * MyBatis-Plus entity for tb_biz_data_service_push. It records a task pushed to a user, whether
 * and when it was received, a date window and a maximum number.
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
@TableName("tb_biz_data_service_push")
public class DataServicePush {
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;
    @TableField("f_taskid")
    private String taskId;
    /**
     * isReceive is a String, unlike the Integer flags on the other service tables, so comparisons
     * must use string values.
     */
    @TableField("f_isreceive")
    private String isReceive;
    @TableField("f_receivedate")
    private Date receiveDate;
    @TableField("f_userid")
    private String userId;
    @TableField("f_sdateline")
    private Date sdateline;
    @TableField("f_edateline")
    private Date edateline;
    /**
     * A null maxNum is skipped by MyBatis-Plus's default insert strategy rather than being written
     * as null.
     */
    @TableField("f_maxnum")
    private Integer maxNum;
}
