/*
 * Maps one row of table tb_share4_analysisservice to an object through MyBatis-Plus annotations,
 * with Lombok's @Data generating getters, setters, equals, hashCode and toString. Each field is
 * bound to its f_-prefixed column. The two timestamps use the "yyyy-MM-dd HH:mm:ss" pattern both
 * when written to JSON and when bound from request parameters.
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

import org.springframework.format.annotation.DateTimeFormat;

@Data
@TableName(value ="tb_share4_analysisservice")
public class ShareAnalysisservice implements Serializable {
    /**
     * IdType.NONE sets no key strategy here, so MyBatis-Plus falls back to its global id-type
     * setting when inserting.
     */
    @TableId(value = "f_id",type=IdType.NONE)
    private String id;
    @TableField(value = "f_method")
    private Short method;
    @TableField(value = "f_requestexample")
    private String requestexample;
    @TableField(value = "f_reponseexample")
    private String reponseexample;
    @TableField(value = "f_producetime")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss",timezone="GMT+8")
    @DateTimeFormat(pattern="yyyy-MM-dd HH:mm:ss")//前台传入后台时使用
    private Date producetime;
    @TableField(value = "f_produceunit")
    private String produceunit;
    @TableField(value = "f_srs")
    private String srs;
    @TableField(value = "f_updatetime")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss",timezone="GMT+8")
    @DateTimeFormat(pattern="yyyy-MM-dd HH:mm:ss")//前台传入后台时使用
    private Date updatetime;
    @TableField(value = "f_inputparams")
    private String inputparams;
    @TableField(value = "f_outputparams")
    private String outputparams;

    @TableField(value = "f_responsetime")
    private Integer responsetime;

    @TableField(value = "f_concurrent")
    private Integer concurrent;

    @TableField(value = "f_colony")
    private String colony;

    @TableField(value = "f_involvedata")
    private String involvedata;
    
    @TableField(value = "f_isdel")
    @JsonIgnore
    private Integer isDel = 0;

    /**
     * exist = false tells MyBatis-Plus this is not a table column.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
