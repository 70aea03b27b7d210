/*
 * A MyBatis-Plus entity for the table tb_biz_superimposed_statistical_record, with Lombok
 * generating accessors, a builder and both constructors. Only the id, the two layer ids and names,
 * taskId and createTime map to columns. Every other field is marked exist = false, so the same
 * object can also carry task status and progress, paging criteria and statistic parameters without
 * MyBatis-Plus reading or writing them. Date fields bind from request parameters and serialize to
 * JSON with the pattern yyyy-MM-dd HH:mm:ss.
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

import org.springframework.format.annotation.DateTimeFormat;

/**
 * @Description : 叠加统计执行记录
 */
@Data
@TableName("tb_biz_superimposed_statistical_record")
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SuperimposedStatisticalRecord implements Serializable {

    /**
     * Marked non-persistent so MyBatis-Plus never treats it as a column.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = -4205230884632955431L;

    /**
     * With ASSIGN_UUID, MyBatis-Plus fills this with a generated UUID string on insert when the id
     * is still null. Callers should therefore leave it unset for new records.
     */
    @ApiParam(name = "id", value = "叠加统计记录id")
    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;

    @ApiParam(name = "firstTableId", value = "选择第一个图层的id")
    @TableField(value = "f_firsttableid")
    private String firstTableId;

    @ApiParam(name = "firstTableName", value = "选择的第一个图层的名称")
    @TableField(value = "f_firsttablename")
    private String firstTableName;

    @ApiParam(name = "secondTableId", value = "选择第二个图层的id")
    @TableField(value = "f_secondtableid")
    private String secondTableId;

    @ApiParam(name = "secondTableName", value = "选择的第二个图层的名称")
    @TableField(value = "f_secondtablename")
    private String secondTableName;

    @ApiParam(name = "taskId", value = "叠加统计的任务id")
    @TableField(value = "f_taskid")
    private String taskId;

    /**
     * The JSON side renders in GMT+8. For example, a Date at 00:00:00 UTC is written as "...
     * 08:00:00". Request binding parses the same pattern.
     */
    @ApiParam(name = "createTime", value = "叠加统计任务创建时间", hidden = true)
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @TableField(value = "f_createtime")
    private Date createTime;

    /**
     * From here on, no field is stored. Each one stays null unless the caller or service code sets
     * it explicitly.
     */
    @ApiParam(name = "status", value = "叠加统计的任务完成状态")
    @TableField(exist = false)
    private Integer status;

    @ApiParam(name = "param", value = "叠加统计的参数信息（json）")
    @TableField(exist = false)
    private String param;

    @ApiParam(name = "taskCreateTime", value = "叠加统计任务开始统计时间", hidden = true)
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @TableField(exist = false)
    private Date taskCreateTime;

    @ApiParam(name = "taskEndTime", value = "叠加统计任务完成统计时间", hidden = true)
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @TableField(exist = false)
    private Date taskEndTime;

    @ApiParam(name = "progress", value = "叠加统计任务完成进度", hidden = true)
    @TableField(exist = false)
    private Double progress;

    /**
     * page and rows are the paging inputs. Together with name, startTime and endTime, they form
     * the list-query criteria.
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

    /**
     * startTime and endTime are described as bounds on the task creation time, not as the task's
     * own run times.
     */
    @ApiParam(name = "startTime", value = "分页查询时，叠加任务起始创建时间")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @TableField(exist = false)
    private Date startTime;

    @ApiParam(name = "endTime", value = "分页查询时，叠加任务结束创建时间")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @TableField(exist = false)
    private Date endTime;

    /**
     * blocks through statFields are hidden from the Swagger documentation. They carry the
     * statistic request itself: plot WKT, filter, grouping, spatial reference and fields.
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
     * A raw List, so this class does not fix the element type of its entries.
     */
    @ApiParam(name = "statFields", value = "统计的字段信息", hidden = true)
    @TableField(exist = false)
    private List statFields;
}
