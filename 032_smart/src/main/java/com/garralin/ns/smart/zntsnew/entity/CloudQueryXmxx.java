/*
 * Maps one row of tb_cloud_query_xmxx to an object whose accessors Lombok's @Data generates. Two
 * columns hold JSON and pass through type handlers, and autoResultMap lets MyBatis-Plus apply
 * those handlers when it reads rows back.
 */
package com.garralin.ns.smart.zntsnew.entity;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.extension.handlers.FastjsonTypeHandler;
import com.garralin.ns.smart.config.BlockListTypeHandler;
import java.io.Serializable;
import java.util.List;
import lombok.Data;

/** 云查询项目信息 */
@Data
@TableName(value = "tb_cloud_query_xmxx", autoResultMap = true)
public class CloudQueryXmxx implements Serializable {

    /**
     * A UUID string that MyBatis-Plus fills in on insert when id is still null.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;

    @TableField("f_user_id")
    private String userId;

    @TableField("f_tag")
    private String tag;

    @TableField("f_tool_id")
    private String toolId;

    @TableField("f_task_id")
    private String taskId;

    @TableField("f_status")
    private Integer status;

    /**
     * Stored as JSON text and parsed back into a JSONObject on read.
     */
    @TableField(value = "f_info", typeHandler = FastjsonTypeHandler.class)
    private com.alibaba.fastjson.JSONObject info;

    @TableField(value = "f_blocks", typeHandler = BlockListTypeHandler.class)
    private List<com.garralin.ns.smart.zntsnew.dto.BlockDTO> blocks;

    /**
     * Not a column, so it is never saved or loaded and is only set in code.
     */
    @TableField(exist = false)
    private List<com.garralin.ns.smart.zntsnew.dto.XmxxInfoFieldDTO> fields;
}
