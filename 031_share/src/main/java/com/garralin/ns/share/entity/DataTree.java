/*
 * MyBatis-Plus entity for tb_biz_data_tree that stores node fields and one JSON column, plus many
 * unmapped fields that carry paging, sorting, list-valued fields and per-user flags alongside the
 * row.
 */
package com.garralin.ns.share.entity;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.extension.handlers.FastjsonTypeHandler;
import com.garralin.ns.common.annotation.BeanExportField;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 数据目录树
 */
@TableName(value = "tb_biz_data_tree", autoResultMap = true)
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DataTree {
    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;
    @TableField("f_pid")
    private String pid;
    /**
     * BeanExportField gives a fieldDesc label to this field and to four others: dataType,
     * dataYear, responsibleUnit and viewNum.
     */
    @TableField("f_name")
    @BeanExportField(fieldDesc = "数据名称")
    private String name;
    @TableField("f_level")
    private Integer level;
    @TableField("f_datacatalogid")
    private String dataCatalogId;
    @TableField("f_datatype")
    @BeanExportField(fieldDesc = "数据类型")
    private String dataType;
    @TableField("f_datayear")
    @BeanExportField(fieldDesc = "数据年份")
    private String dataYear;
    @TableField("f_responsibleunit")
    @BeanExportField(fieldDesc = "负责单位")
    private String responsibleUnit;
    /**
     * viewNum and todayViewNum are separate counters; nothing in this class keeps them in step.
     */
    @TableField("f_viewnum")
    @BeanExportField(fieldDesc = "浏览量")
    private Integer viewNum;
    @TableField("f_todayviewnum")
    private Integer todayViewNum;
    /**
     * The typeHandler converts the JSONObject to and from JSON text; it applies to query results
     * because the table is declared with autoResultMap = true.
     */
    @TableField(value = "f_jsoninfo", typeHandler = FastjsonTypeHandler.class)
    private JSONObject jsonInfo;
    @TableField("f_createtime")
    private Date createTime;
    /**
     * MyBatis-Plus never reads or writes the exist=false fields from here down; they live only on
     * the Java object.
     */
    @TableField(exist = false)
    private String userId;
    /** 是否被登录用户收藏：1 已收藏，-1 未收藏 */
    @TableField(exist = false)
    private Integer isCollect;
    @TableField(exist = false)
    private Integer page;
    @TableField(exist = false)
    private Integer rows;
    @TableField(exist = false)
    private String sortName;
    @TableField(exist = false)
    private String orderType;
    /**
     * The five list fields have no default and start as null.
     */
    @TableField(exist = false)
    private List<String> idList;
    @TableField(exist = false)
    private List<String> pidList;
    @TableField(exist = false)
    private List<String> dataTypeList;
    @TableField(exist = false)
    private List<String> dataYearList;
    @TableField(exist = false)
    private List<String> responsibleUnitList;
}
