/*
 * Maps one row of the tb_cloud_query_item_sj table for MyBatis-Plus, with an annotation binding
 * each field to its f_-prefixed column. The key uses ASSIGN_UUID, so MyBatis-Plus fills the id
 * with a generated UUID on insert when it is unset. Lombok supplies accessors, equals, hashCode, a
 * builder and both constructors. The order and default-year columns are typed as Object, so
 * callers must cast whatever value the mapper returns.
 */
package com.garralin.ns.znts.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * (TbCloudQueryItemSj)实体类
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@TableName(value = "tb_cloud_query_item_sj")
public class CloudQueryItemSj implements Serializable {
    /** 
     * 主键
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;
    
    /** 
     * 地质云项目id
     */
    @TableField("f_dtspid")
    private String dtspid;
    
    /** 
     * 是否启用
     */
    @TableField("f_enable")
    private Integer enable;
    
    /** 
     * 缩略图名称
     */
    @TableField("f_servicealias")
    private String servicealias;
    
    /** 
     * 服务id
     */
    @TableField("f_serviceid")
    private String serviceid;
    
    /** 
     * 服务名称
     */
    @TableField("f_servicename")
    private String servicename;
    
    /** 
     * 分组（基本查询数据、基本查询报告、时序查询、高级应用）
     */
    @TableField("f_grouptype")
    private String grouptype;
    
    /** 
     * 图层分组
     */
    @TableField("f_layers")
    private String layers;
    
    /** 
     * 地质云表名
     */
    @TableField("f_chartdata")
    private String chartdata;
    
    /** 
     * 服务链接
     */
    @TableField("f_serviceinfo")
    private String serviceinfo;
    
    /** 
     * 二级图表类型
     */
    @TableField("f_charttype")
    private String charttype;
    
    /** 
     * 版本（二维管控，三维管控）
     */
    @TableField("f_versions")
    private String versions;
    
    /** 
     * 类型
     */
    @TableField("f_extention")
    private String extention;
    
    /** 
     * 图表布局（饼，柱，折等布局）
     */
    @TableField("f_chartlayout")
    private String chartlayout;
    
    /** 
     * 顺序
     */
    @TableField("f_order")
    private Object order;
    
    /** 
     * 默认年份
     */
    @TableField("f_defaultyear")
    private Object defaultyear;
    
    /**
     * Marked exist = false to keep this constant out of the column mapping. Being static, it is
     * also outside Lombok's generated accessors and builder.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
    
}
