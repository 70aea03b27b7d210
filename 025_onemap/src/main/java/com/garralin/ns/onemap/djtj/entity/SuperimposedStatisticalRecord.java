/*
 * MyBatis-Plus entity for the tb_onemap4_djtj_task_record table that also serves as a request and
 * response object for overlay-statistics tasks. Only fields with a named @TableField or @TableId
 * are columns; the fields marked exist = false carry task progress, paging filters and statistics
 * inputs through JSON and request binding only. Lombok generates accessors, equals/hashCode, a
 * builder and both constructors. Every Date field is written to JSON as yyyy-MM-dd HH:mm:ss in
 * GMT+8.
 */
package com.garralin.ns.onemap.djtj.entity;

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

import org.springframework.format.annotation.DateTimeFormat;

/**
 * Persisted columns are f_id, the two layer id/name pairs, task type, scheme name, draft, task id,
 * create time, statistics parameters and default task id; every other field is skipped on insert,
 * update and select.
 */
@TableName("tb_onemap4_djtj_task_record")
@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
public class SuperimposedStatisticalRecord implements Serializable {

    /**
     * Being static, this field is never a column, and exist = false keeps it out of the mapping
     * anyway.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = -4205230884632955431L;

    /**
     * With ASSIGN_UUID, MyBatis-Plus fills a null id with a generated UUID string on insert, so
     * callers need not set it.
     */
    @ApiParam(name = "id", value = "叠加统计记录id")
    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;

    @ApiParam(name = "firstTableId", value = "选择第一个图层的id")
    @TableField("f_firsttableid")
    private String firstTableId;

    @ApiParam(name = "firstTableName", value = "选择的第一个图层的名称")
    @TableField("f_firsttablename")
    private String firstTableName;

    @ApiParam(name = "secondTableId", value = "选择第二个图层的id")
    @TableField("f_secondtableid")
    private String secondTableId;

    @ApiParam(name = "secondTableName", value = "选择的第二个图层的名称")
    @TableField("f_secondtablename")
    private String secondTableName;

    @ApiParam(name = "taskType", value = "任务类型")
    @TableField("f_tasktype")
    private Integer taskType;

    @ApiParam(name = "schemeName", value = "方案名称")
    @TableField("f_schemename")
    private String schemeName;

    @ApiParam(name = "draft", value = "保存类型")
    @TableField("f_draft")
    private Integer draft;

    /**
     * Transient flag: not stored, so it only exists within a single request or response.
     */
    @ApiParam(name = "refresh", value = "是否刷新")
    @TableField(exist = false)
    private Boolean refresh;

    @ApiParam(name = "taskId", value = "叠加统计的任务id")
    @TableField("f_taskid")
    private String taskId;

    @ApiParam(name = "createTime", value = "叠加统计任务创建时间", hidden = true)
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss") //接收参数转换为日期
    @TableField("f_createtime")
    private Date createTime;

    /**
     * Status, param, the two task times and progress are not columns of this table, so a plain
     * select leaves them null.
     */
    @ApiParam(name = "status", value = "叠加统计的任务完成状态")
    @TableField(exist = false)
    private Integer status;

    /**
     * Unlike tjParam, which is stored in f_tjparam, this JSON parameter string is never persisted.
     */
    @ApiParam(name = "param", value = "叠加统计的参数信息（json）")
    @TableField(exist = false)
    private String param;

    @ApiParam(name = "taskCreateTime", value = "叠加统计任务开始统计时间", hidden = true)
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss") //接收参数转换为日期
    @TableField(exist = false)
    private Date taskCreateTime;

    @ApiParam(name = "taskEndTime", value = "叠加统计任务完成统计时间", hidden = true)
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss") //接收参数转换为日期
    @TableField(exist = false)
    private Date taskEndTime;

    @ApiParam(name = "progress", value = "叠加统计任务完成进度", hidden = true)
    @TableField(exist = false)
    private Double progress;

    /**
     * Page, rows, name and the startTime/endTime range are only query inputs for paged listing and
     * never reach the table.
     */
    @ApiParam(name = "page", value = "分页查询时，页码")
    @TableField(exist = false)
    private Integer page;

    @ApiParam(name = "rows", value = "分页查询时，每页的数量")
    @TableField(exist = false)
    private Integer rows;

    @ApiParam(name = "name", value = "分页查询时，叠加的图层名称")
    @TableField(exist = false)
    private String name;

    @ApiParam(name = "startTime", value = "分页查询时，叠加任务起始创建时间")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss") //接收参数转换为日期
    @TableField(exist = false)
    private Date startTime;

    @ApiParam(name = "endTime", value = "分页查询时，叠加任务结束创建时间")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss") //接收参数转换为日期
    @TableField(exist = false)
    private Date endTime;

    /**
     * These hidden statistics inputs are excluded from both the API docs and the table.
     */
    @ApiParam(name = "blocks", value = "导入或绘制的地块信息WKT", hidden = true)
    @TableField(exist = false)
    private String blocks;

    @ApiParam(name = "filter", value = "统计的过滤条件", hidden = true)
    @TableField(exist = false)
    private String filter;

    @ApiParam(name = "groupFields", value = "统计的分组字段", hidden = true)
    @TableField(exist = false)
    private String groupFields;

    @ApiParam(name = "spatialRel", value = "地块的空间坐标系", hidden = true)
    @TableField(exist = false)
    private String spatialRel;

    /**
     * Raw List, so its element type is not checked at compile time.
     */
    @ApiParam(name = "statFields", value = "统计的字段信息", hidden = true)
    @TableField(exist = false)
    private List statFields;

    @ApiParam(name = "tjParam", value = "统计参数")
    @TableField("f_tjparam")
    private String tjParam;

    /**
     * Stored in f_default_stattaskid alongside the record's own f_taskid.
     */
    @ApiParam(name = "defaultStattaskId", value = "默认的统计任务id")
    @TableField("f_default_stattaskid")
    private String defaultStattaskId;
}
