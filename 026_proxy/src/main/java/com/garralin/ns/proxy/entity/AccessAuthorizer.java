/*
 * MyBatis-Plus entity for one row of tb_biz_access_authorizer, recording an authorizer's access to
 * a resource with counts, errors, elapsed time and parameters; Lombok generates accessors, both
 * constructors and a builder.
 */
package com.garralin.ns.proxy.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
@TableName("tb_biz_access_authorizer")
public class AccessAuthorizer implements Serializable {
    /**
     * Marked as not a column so that MyBatis-Plus does not map the serialization constant.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1037276426780917355L;

    /**
     * ID
     */
    @TableId(value = "f_id",type = IdType.ASSIGN_UUID)
    private String id;


    @TableField("f_authorizerid")
    private String authorizerId;


    @TableField("f_authorizername")
    private String authorizerName;


    @TableField("f_authorizertype")
    private Integer authorizerType;


    /**
     * Serialized to JSON as a date only, in GMT+8, so the time of day is dropped from responses.
     */
    @TableField("f_accesstime")
    @JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+8")
    private Date accessTime;

    @TableField("f_resourceid")
    private String resourceId;


    @TableField("f_accesscount")
    private Integer accessCount;


    @TableField("f_errors")
    private Integer errors;


    @TableField("f_exception")
    private Integer exception;


    @TableField("f_costtime")
    private Double costTime;

    @TableField("f_params")
    private String params;


}
