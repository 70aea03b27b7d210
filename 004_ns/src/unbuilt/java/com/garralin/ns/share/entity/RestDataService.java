package com.garralin.ns.share.entity;

import com.baomidou.mybatisplus.annotation.FieldStrategy;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * 共享服务
 */
@TableName("tb_share_dataservice")
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
public class RestDataService extends RestServiceInfo implements Serializable {

    /**
     * Not a table column. Every column below uses the IGNORED update strategy, so an update by
     * entity writes nulls too: a field left null clears its stored value instead of being skipped.
     * Load the full record before updating. Equality and hash code cover the fields declared here
     * and those inherited from RestServiceInfo. Changing this UID breaks reading previously
     * serialized instances.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 5277452821240627286L;

    /**
     * 最大经度
     */
    @TableField(updateStrategy = FieldStrategy.IGNORED, value = "f_xmax")
    public Double xmax;
    /**
     * 最小经度
     */
    @TableField(updateStrategy = FieldStrategy.IGNORED, value = "f_xmin")
    public Double xmin;
    /**
     * 最大纬度
     */
    @TableField(updateStrategy = FieldStrategy.IGNORED, value = "f_ymax")
    public Double ymax;
    /**
     * 最小纬度
     */
    @TableField(updateStrategy = FieldStrategy.IGNORED, value = "f_ymin")
    public Double ymin;
    /**
     * 数据年份
     */
    @TableField(updateStrategy = FieldStrategy.IGNORED, value = "f_year")
    public String year;
    /**
     * 行政区域
     */
    @TableField(updateStrategy = FieldStrategy.IGNORED, value = "f_xzq")
    public String xzq;
    /**
     * 行政区域名称
     */
    @TableField(updateStrategy = FieldStrategy.IGNORED, value = "f_xzqname")
    public String xzqName;
    /**
     * 地图空间坐标系
     */
    @TableField(updateStrategy = FieldStrategy.IGNORED, value = "f_srs")
    public String srs;
    /**
     * 生产时间
     */
    @TableField(updateStrategy = FieldStrategy.IGNORED, value = "f_producetime")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    public Date produceTime;
    /**
     * 生产单位
     */
    @TableField(updateStrategy = FieldStrategy.IGNORED, value = "f_produceunit")
    public String produceUnit;
    /**
     * 密级(0无密,1内部公开,2秘密,3机密,4绝密)
     */
    @TableField(updateStrategy = FieldStrategy.IGNORED, value = "f_secret")
    public Integer secret;
    /**
     * 数据库ID
     */
    @TableField(updateStrategy = FieldStrategy.IGNORED, value = "f_databaseid")
    public String databaseId;
    /**
     * 数据表ID
     */
    @TableField(updateStrategy = FieldStrategy.IGNORED, value = "f_tableid")
    public String tableId;
    /**
     * 数据表名称
     */
    @TableField(updateStrategy = FieldStrategy.IGNORED, value = "f_tablename")
    public String tableName;
    /**
     * 数据服务类别
     */
    @TableField(updateStrategy = FieldStrategy.IGNORED, value = "f_dataservicetype")
    public Integer dataServiceType;
    /**
     * 当前单条地图状态
     */
    @TableField(updateStrategy = FieldStrategy.IGNORED, value = "f_params")
    public String params;
}
