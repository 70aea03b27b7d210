/*
 * Holds one data-submission task (汇交任务), mapped by MyBatis-Plus to table tb_biz_concurrent_task.
 * Lombok generates its accessors, builder, constructors and toString. Only fields with a column
 * name in @TableField or @TableId are persisted. The exist=false fields carry paging and filter
 * input, plus values filled in outside this table, such as related check records, counts and data
 * locations.
 */
package com.garralin.ns.share.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.annotations.ApiParam;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * 汇交任务实体类
 */
@Data
@TableName("tb_biz_concurrent_task")
@AllArgsConstructor
@NoArgsConstructor
@Builder
@ToString
public class ConcurrentTask implements Serializable {
    /**
     * The fixed serialVersionUID keeps Java-serialized instances compatible; changing it makes
     * previously serialized copies fail to deserialize.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 2789351321968448656L;

    /**
     * With ASSIGN_UUID, MyBatis-Plus fills this primary key with a generated UUID string on insert
     * when it is left null.
     */
    @ApiParam(name = "id",value = "汇交任务id")
    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;

    @ApiParam(name = "templatesId",value = "汇交模板id")
    @TableField("f_templatesid")
    private String templatesId;

    @ApiParam(name = "dataReceiver",value = "数据接收人")
    @TableField("f_datareceiver")
    private String dataReceiver;

    @ApiParam(name = "dataReceiverId",value = "数据接收人id")
    @TableField("f_datareceiverid")
    private String dataReceiverId;

    @ApiParam(name = "dataReceivingUnit",value = "数据接收单位")
    @TableField("f_datareceivingunit")
    private String dataReceivingUnit;

    @ApiParam(name = "telephone",value = "联系电话")
    @TableField("f_telephone")
    private String telephone;

    @ApiParam(name = "email",value = "邮箱")
    @TableField("f_email")
    private String email;

    /**
     * Stored as a bare integer code: 1 means online and 0 means offline. Nothing here rejects
     * other values.
     */
    @ApiParam(name = "concurrentMode",value = "汇交模式：1 线上汇交 0 线下汇交")
    @TableField("f_concurrentmode")
    private Integer concurrentMode;

    /**
     * Integer code: 0 means the task was actively applied for, 1 means it was passively submitted.
     * Unchecked here, like concurrentMode.
     */
    @ApiParam(name = "concurrentType",value = "汇交类型：0 主动申请 1 被动提交")
    @TableField("f_concurrenttype")
    private Integer concurrentType;

    @ApiParam(name = "taskPublisher",value = "汇交任务发布人")
    @TableField("f_taskpublisher")
    private String taskPublisher;

    @ApiParam(name = "taskPublisherId",value = "汇交任务发布人Id")
    @TableField("f_taskpublisherid")
    private String taskPublisherId;

    @ApiParam(name = "note",value = "备注")
    @TableField("f_note")
    private String note;

    @ApiParam(name = "name",value = "汇交任务名称")
    @TableField("f_name")
    private String name;

    @ApiParam(name = "deadline",value = "汇交截止日期")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss",timezone = "GMT+8")
    @DateTimeFormat(pattern="yyyy-MM-dd HH:mm:ss")
    @TableField("f_deadline")
    private Date deadline;

    @ApiParam(name = "createTime",value = "汇交任务创建时间")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss",timezone = "GMT+8")
    @DateTimeFormat(pattern="yyyy-MM-dd HH:mm:ss")
    @TableField("f_createtime")
    private Date createTime;

    /**
     * Paging input only: page number and page size travel on the entity but are never written to
     * the table.
     */
    @ApiParam(name = "page",value = "分页查询时，页码")
    @TableField(exist = false)
    private Integer page;

    @ApiParam(name = "rows",value = "分页查询时，每页的数量")
    @TableField(exist = false)
    private Integer rows;

    /**
     * Receivers arrive as one JSON-like string rather than a list. Callers must parse it, and it
     * isn't stored in this table.
     */
    @ApiParam(name = "taskReceiverList",value = "汇交任务接收人：数据格式为'[{taskReceiver:张三,taskReceiverId:zhangsan},{taskReceiver:李四,taskReceiverId:lisi}]'")
    @TableField(exist = false)
    private String taskReceiverList;

    /**
     * Lower and upper bounds of a creation-time filter. Neither is a column, so both exist only
     * for queries.
     */
    @ApiParam(name = "startCreateTime",value = "start任务创建时间")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss",timezone = "GMT+8")
    @DateTimeFormat(pattern="yyyy-MM-dd HH:mm:ss")
    @TableField(exist = false)
    private Date startCreateTime;

    @ApiParam(name = "endCreateTime",value = "end任务创建时间")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss",timezone = "GMT+8")
    @DateTimeFormat(pattern="yyyy-MM-dd HH:mm:ss")
    @TableField(exist = false)
    private Date endCreateTime;

    /**
     * Review status code used for filtering or display: -1 not submitted, 0 pending, 1 approved, 2
     * rejected.
     */
    @ApiParam(name = "checkStatus",value = "任务审核状态:-1 未提交 0 待审核 1 通过 2 驳回")
    @TableField(exist = false)
    private Integer checkStatus;

    @ApiParam(name = "toDoType",value = "待办类型：-1 用户待办 0 管理员")
    @TableField(exist = false)
    private Integer toDoType;

    /**
     * Hidden from API docs and absent from the table, so it stays null unless code elsewhere sets
     * it.
     */
    @ApiParam(hidden = true)
    @TableField(exist = false)
    private List<ConcurrentCheck> concurrentCheckList;

    @ApiParam(hidden = true)
    @TableField(exist = false)
    private Integer taskTotalCount;

    @ApiParam(hidden = true)
    @TableField(exist = false)
    private Integer taskSuccessCount;

    @ApiParam(hidden = true)
    @TableField(exist = false)
    private String userId;

    @ApiParam(hidden = true)
    @TableField(exist = false)
    private String concurrentDataUrl;

    @ApiParam(hidden = true)
    @TableField(exist = false)
    private String concurrentDataStructureTree;
}
