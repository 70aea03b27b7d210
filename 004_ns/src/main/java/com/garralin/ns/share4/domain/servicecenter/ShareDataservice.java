/*
 * Maps one row of table tb_share4_dataservice to an object through MyBatis-Plus, binding each
 * field to its f_-prefixed column. It records how a data interface is called (method code, request
 * and response examples), who published it and when, its coordinate system, and which database and
 * table it draws from. Both Date fields use the pattern yyyy-MM-dd HH:mm:ss for Jackson output and
 * Spring form binding, with Jackson using the GMT+8 zone. The isDel flag starts at 0 on a new
 * object and is left out of JSON.
 */
package com.garralin.ns.share4.domain.servicecenter;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * Lombok generates getters, setters, toString, equals and hashCode, and callSuper false makes
 * equality compare only this class's fields, including isDel.
 */
@Data
@TableName("tb_share4_dataservice")
@EqualsAndHashCode(callSuper = false)
public class ShareDataservice implements Serializable {

    /**
     * Marked as a non-column so the serialization constant is never treated as a table column.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;

    /**
     * 主键id
     */
    @TableId(value = "f_id", type = IdType.NONE)
    private String id;

    /**
     * 接口请求方式
     */
    @TableField(value = "f_method")
    private Short method;

    /**
     * 接口请求示例
     */
    @TableField(value = "f_requestexample")
    private String requestexample;

    /**
     * 接口响应示例
     */
    @TableField(value = "f_reponseexample")
    private String reponseexample;

    /**
     * 发布时间
     */
    @TableField(value = "f_producetime")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss" , timezone = "GMT+8")
    @DateTimeFormat( pattern = "yyyy-MM-dd HH:mm:ss" )
    private Date producetime;

    /**
     * 发布单位
     */
    @TableField(value = "f_produceunit")
    private String produceunit;

    /**
     * 地理坐标系
     */
    @TableField(value = "f_srs")
    private String srs;

    /**
     * 更新时间
     */
    @TableField(value = "f_updatetime")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss" , timezone = "GMT+8")
    @DateTimeFormat( pattern = "yyyy-MM-dd HH:mm:ss" )
    private Date updatetime;

    /**
     * 数据库ID
     */
    @TableField(value = "f_databaseid")
    private String databaseid;

    /**
     * The table id and name sit next to databaseid, are plain strings with no format check, and
     * have no link between them enforced here.
     */
    @TableField(value = "f_tableid")
    private String tableid;

    @TableField(value = "f_tablename")
    private String tablename;

    /**
     * Params stay a raw string; this entity never parses or validates their content.
     */
    @TableField(value = "f_params")
    private String params;
    /**
     * 是否已删除
     */
    @TableField(value = "f_isdel")
    @JsonIgnore
    private Integer isDel = 0;


}
