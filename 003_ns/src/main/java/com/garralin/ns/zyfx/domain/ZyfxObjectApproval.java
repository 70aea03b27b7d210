/*
 * Holds one record of tb_zyfx_object_approval: the expert who reviews access to an object, when
 * the review was requested and finished, its status and comment, and two read flags. MyBatis-Plus
 * maps the annotated fields to their columns, and Lombok @Data generates the accessors.
 */
package com.garralin.ns.zyfx.domain;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.Date;

/**
* <p>
    * 要素授权审核记录表
    * </p>
*/
@Data
@TableName("tb_zyfx_object_approval")
public class ZyfxObjectApproval implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 主键
     */
    @TableId("f_id")
    private String  id;

    /**
     * 要素id
     */
    @TableField("f_objectid")
    private String  objectid;

    /**
     * 要素名
     */
    @TableField("f_objectname")
    private String objectname;


    /**
     * 审核专家id
     */
    @TableField("f_checkuserid")
    private String checkuserid;


    /**
     * 审核专家名称
     */
    @TableField("f_checkusername")
    private String checkusername;


    /**
     * 审核申请时间
     */
    @TableField("f_createtime")
    private LocalDateTime createtime;


    /**
     * 审核完成时间
     */
    @TableField("f_updatetime")
    private LocalDateTime updatetime;


    /**
     * 审核状态
     */
    @TableField("f_checkstatus")
    private String checkstatus;


    /**
     * 审核意见
     */
    @TableField("f_comment")
    private String comment;


    /**
     * 是否查看审核状态
     */
    @TableField("f_hasread")
    private Integer hasread;


    /**
     * 是否查看申请意见
     */
    @TableField("f_applyread")
    private Integer applyread;



    /**
     * Marked exist = false, so MyBatis-Plus leaves this field and the next two out of every
     * insert, update and select. Their values travel only with the Java object and are lost once
     * the record is reloaded.
     */
    @TableField(exist = false)
    private String ipScope;

    @TableField(exist = false)
    private String frequency;

    @TableField(exist = false)
    private Date expiretime;


}
