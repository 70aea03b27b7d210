/*
 * Describes one data delivery record, mapped by MyBatis-Plus onto table tb_share_datadelivery with
 * one column per persisted field. Lombok generates accessors, a builder and both constructors.
 * Jackson and Spring use the date patterns declared on the date fields, with JSON rendered in
 * GMT+8. Attached files and items ride along in two non-persisted lists, so loading or saving a
 * row never touches them and callers must fill or save them separately.
 */
package com.garralin.ns.zyfx.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.annotations.ApiModelProperty;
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
 * Builder relies on the all-args constructor. The no-args constructor is what MyBatis-Plus and
 * Jackson use to create empty instances before setting fields. Because no field has an
 * initializer, every value, the lists included, starts as null when built or loaded without it. A
 * null id is replaced with a generated UUID string on insert because of IdType.ASSIGN_UUID.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("tb_share_datadelivery")
public class DataDelivery implements Serializable {

    /**
     * 唯一标识
     */
    @ApiModelProperty(value = "唯一标识", example = "")
    @TableId(value = "f_id",type = IdType.ASSIGN_UUID)
    private String id;

    /**
     * 1=线上，2=线下
     */
    @ApiModelProperty(value = "汇交类型（1=线上，2=线下）", example = "1")
    @TableField("f_type")
    private Integer type;

    /**
     * 11=网络，12=光盘，13=硬盘
     */
    @ApiModelProperty(value = "汇交方式（11=网络，12=光盘，13=硬盘）", example = "1")
    @TableField("f_hjfs")
    private Integer hjfs;

    /**
     * 汇交单编号
     */
    @ApiModelProperty(value = "汇交单编号", example = "")
    @TableField("f_number")
    private String number;

    /**
     * 汇交人
     */
    @ApiModelProperty(value = "汇交人", example = "")
    @TableField("f_person")
    private String person;

    /**
     * 汇交人联系方式
     */
    @ApiModelProperty(value = "汇交人联系方式", example = "")
    @TableField("f_phone")
    private String phone;

    /**
     * 汇交时间
     */
    @ApiModelProperty(value = "汇交时间", example = "")
    @JsonFormat(pattern="yyyy-MM-dd", timezone = "GMT+8")
    @DateTimeFormat(pattern="yyyy-MM-dd")
    @TableField("f_time")
    private Date time;

    /**
     * 数据名称
     */
    @ApiModelProperty(value = "数据名称", example = "")
    @TableField("f_dataname")
    private String dataName;

    /**
     * 数据量
     */
    @ApiModelProperty(value = "数据量", example = "0.0")
    @TableField("f_datasize")
    private Double dataSize;

    /**
     * 汇交单位
     */
    @ApiModelProperty(value = "汇交单位", example = "")
    @TableField("f_unit")
    private String unit;

    /**
     * 主管业务处室
     */
    @ApiModelProperty(value = "主管业务处室", example = "")
    @TableField("f_office")
    private String office;

    /**
     * 数据明细
     */
    @ApiModelProperty(value = "数据明细", example = "")
    @TableField("f_datasummary")
    private String dataSummary;

    /**
     * 数据类型
     */
    @ApiModelProperty(value = "数据类型", example = "")
    @TableField("f_datatype")
    private String dataType;

    /**
     * 数目
     */
    @ApiModelProperty(value = "数目", example = "0.0")
    @TableField("f_quantity")
    private Double quantity;

    /**
     * 数目单位
     */
    @ApiModelProperty(value = "数目单位", example = "")
    @TableField("f_quantityunit")
    private String quantityUnit;

    /**
     * 数据阶段
     */
    @ApiModelProperty(value = "数据阶段", example = "")
    @TableField("f_datastage")
    private String dataStage;

    /**
     * 接收人
     */
    @ApiModelProperty(value = "接收人", example = "")
    @TableField("f_receiver")
    private String receiver;

    /**
     * 汇交单位类型
     */
    @ApiModelProperty(value = "汇交单位类型", example = "")
    @TableField("f_unittype")
    private String unitType;

    /**
     * 比例尺
     */
    @ApiModelProperty(value = "比例尺", example = "")
    @TableField("f_scale")
    private String scale;

    /**
     * 所属项目
     */
    @ApiModelProperty(value = "所属项目", example = "")
    @TableField("f_project")
    private String project;

    /**
     * 阅读状态
     */
    @ApiModelProperty(value = "阅读状态", example = "")
    @TableField("f_hasread")
    private Integer hasRead;

    /**
     * 创建时间
     */
    @ApiModelProperty(value = "创建时间", example = "")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @DateTimeFormat(pattern="yyyy-MM-dd HH:mm:ss")
    @TableField("f_createtime")
    private Date createTime;

    /**
     * 更新时间
     */
    @ApiModelProperty(value = "更新时间", example = "")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @DateTimeFormat(pattern="yyyy-MM-dd HH:mm:ss")
    @TableField("f_updatetime")
    private Date updateTime;

    /**
     * 创建用户
     */
    @ApiModelProperty(value = "创建用户", example = "")
    @TableField("f_createuser")
    private String createUser;

    /**
     * 项目负责人
     */
    @ApiModelProperty(value = "项目负责人", example = "")
    @TableField("f_projectleader")
    private String projectLeader;

    /**
     * 项目负责人联系方式
     */
    @ApiModelProperty(value = "项目负责人联系方式", example = "")
    @TableField("f_projectleadertel")
    private String projectLeaderTel;

    /**
     * 备注
     */
    @ApiModelProperty(value = "备注", example = "")
    @TableField("f_remark")
    private String remark;

    /**
     * 路径
     */
    @ApiModelProperty(value = "路径", example = "")
    @TableField("f_savepath")
    private String savePath;


    /**
     * The year is kept as a String, so whatever text the caller supplies is stored unchanged, with
     * no numeric or date check here.
     */
    @ApiParam(name = "belongYear", value = "项目年度")
    @TableField("f_belongyear")
    private String belongYear;

    /**
     * This flag is a String rather than a Boolean, and this class places no limit on which values
     * it may hold.
     */
    @ApiParam(name = "isOnPlatform", value = "是否上平台")
    @TableField("f_isonplatform")
    private String isOnPlatform;


    /**
     * The codes are plain Integers with no range check here. A record that never had a status set
     * stays null rather than 0.
     */
    @ApiModelProperty(value = "（0.未审核 1.审核中 2审核通过 3审核不通过 4退回）", example = "0")
    @TableField("f_status")
    private Integer status;

    /**
     * Lombok derives the accessor name from the field as written, giving getReviewremark, so the
     * JSON key is reviewremark in all lowercase. This differs from the camel case used by most
     * other fields.
     */
    @ApiModelProperty(value = "审核意见、备注", example = "0")
    @TableField("f_reviewremark")
    private String reviewremark;

    /**
     * 汇交凭证
     */
    @ApiModelProperty(value = "汇交凭证", example = "")
    @TableField("f_hjcertificate")
    private String hjcertificate;

    /**
     * 业务数据分类
     */
    @ApiModelProperty(value = "业务数据分类", example = "")
    @TableField("f_category")
    private String category;

    /**
     * Annotation order has no effect. The value is stored as free text in f_lylx.
     */
    @TableField("f_lylx")
    @ApiModelProperty(value = "来源类型", example = "")
    private String lylx;

    /**
     * exist = false keeps MyBatis-Plus from selecting, inserting or updating this list, so it is
     * null after a query until the caller fills it. Jackson still serializes it, which lets a
     * response carry the files alongside the record.
     */
    @TableField(exist = false)
    private List<DataDeliveryFile> dataDeliveryFiles;
    /**
     * Follows the same rule as the file list. It is not persisted with the row, must be loaded and
     * saved separately, and is null unless set.
     */
    @TableField(exist = false)
    private List<DataDeliveryItem> dataDeliveryItems;
}
