/*
 * Maps one row of table tb_bdc_config through MyBatis-Plus, holding configuration strings for
 * real-estate spatial queries, with each field bound to an f_-prefixed column. The entity only
 * carries values; it parses and validates none of these strings.
 */
package com.garralin.ns.onemap.bdc.entity;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * @Description 不动产空间查询配置
 */
@Data
@TableName("tb_bdc_config")
public class TbBdcConfig implements Serializable {

    /**
     * MyBatis-Plus fills this with a generated UUID string on insert when it is left null.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;
    /**
     * Column f_catalog_id; a row is tied to a catalog through this value.
     */
    @TableField(value = "f_catalog_id")
    private String catalogId;
    /**
     * 地籍宗地SDE空间库的字段名称
     */
    @TableField(value = "f_zdjbxx_kj")
    private String zdjbxxKj;
    /**
     * SQL过滤语句
     */
    @TableField(value = "f_zdjbxx")
    private String zdjbxx;
    /**
     * 地籍宗地SDE空间库的字段名称
     */
    @TableField(value = "f_zrz")
    private String zrz;

    /**
     * Each of the following strings is stored and returned unchanged; what goes in them is decided
     * by the code that reads them.
     */
    @TableField(value = "f_zrz_kj")
    private String zrzkj;
    /**
     * 地籍宗地SDE空间库的字段名称
     */
    @TableField(value = "f_ljz")
    private String ljz;

    @TableField(value = "f_csx")
    private String csx;

    @TableField(value = "f_hsx")
    private String hsx;

    /**
     * 权利人
     */
    @TableField(value = "f_qlr")
    private String qlr;

    @TableField(value = "f_gzdj")
    private String gzdj;

    @TableField(value = "f_ygdj")
    private String ygdj;

    @TableField(value = "f_yydj")
    private String yydj;

    @TableField(value = "f_cfdj")
    private String cfdj;

    @TableField(value = "f_fdcq1")
    private String fdcq1;

    @TableField(value = "f_fdcq2")
    private String fdcq2;

    @TableField(value = "f_dyqs")
    private String dyqs;

    @TableField(value = "f_jsyd")
    private String jsyd;
    /**
     * 详情地籍库展示字段配置
     */
    @TableField(value = "f_dj_show")
    private String djShow;

    /**
     * 更新时间
     */
    @TableField(value = "f_update_time", fill = FieldFill.UPDATE)
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date updateTime;

    /**
     * exist = false stops MyBatis-Plus from treating serialVersionUID as a table column.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
