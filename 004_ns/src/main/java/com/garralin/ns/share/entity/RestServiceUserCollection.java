/*
 * Maps one row of tb_share_service_collection, linking a service id to a user id with an integer
 * type, for MyBatis-Plus, while Lombok generates accessors, constructors and a builder.
 */
package com.garralin.ns.share.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@TableName(value = "tb_share_service_collection")
@Builder
public class RestServiceUserCollection implements Serializable {

    /**
     * Marked as not existing so the serialization constant is kept out of column mapping.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = -3627688850519425378L;
    /**
     * f_id
     */
    @TableId(value = "f_id")
    private String id;

    @TableField(value = "f_serviceid")
    private String serviceId;

    @TableField(value = "f_userid")
    private String userId;

    /**
     * Primitive int, so a row built without a type holds 0 rather than null.
     */
    @TableField(value = "f_type")
    private int type;
}
