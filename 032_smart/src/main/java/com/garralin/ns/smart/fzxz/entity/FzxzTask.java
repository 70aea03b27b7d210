/*
 * Maps one task row of tb_smart_fzxz_task: the user, a name, two model ids (modelId, modelPid),
 * the parameter text, status, message, cost and creation time.
 */
package com.garralin.ns.smart.fzxz.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.io.Serializable;
import java.util.Date;
import lombok.Data;

/** 辅助选址任务: status 0进行中 1完成 -1失败 */
@Data
@TableName(value = "tb_smart_fzxz_task", autoResultMap = true)
public class FzxzTask implements Serializable {

    /**
     * ASSIGN_UUID fills the id on insert when it is null.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;

    @TableField("f_user_id")
    private String userId;

    @TableField("f_name")
    private String name;

    @TableField("f_model_id")
    private String modelId;

    @TableField("f_model_pid")
    private String modelPid;

    @TableField("f_param")
    private String param;

    @TableField("f_status")
    private Integer status;

    @TableField("f_message")
    private String message;

    /**
     * cost is a nullable Double, so it stays null until it is set.
     */
    @TableField("f_cost")
    private Double cost;

    @TableField("f_create_time")
    private Date createTime;
}
