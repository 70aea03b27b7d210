/*
 * Maps one row of tb_proxy_token, a record holding a key and secret assigned to an object, along
 * with its type, name, expiry date, disable flag, request frequency and region-code limit. Lombok
 * generates the accessors that MyBatis-Plus uses to read and write each column.
 */
package com.garralin.ns.monitor.entity;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;
import org.springframework.format.annotation.DateTimeFormat;

@Data
@TableName("tb_proxy_token")
public class ProxyToken implements Serializable{

    /**
     * No IdType is given here, so how the id is assigned depends on MyBatis-Plus's default or
     * global setting.
     */
    @TableId(value = "f_id")
    private String id;
    /**
     * 对象类型
     */
    @TableField(value = "f_type")
    private Integer type;
    /**
     * 对象id
     */
    @TableField(value = "f_objectid")
    private String objectid;
    /**
     * 对象名称
     */
    @TableField(value = "f_objectname")
    private String objectname;
    /**
     * 是否解除授权
     */
    @TableField("f_disable")
    private Integer disable = 0;
    /**
     * 创建时间
     */
    @TableField(fill = FieldFill.INSERT, value = "f_createtime")
    private Date createtime;
    /**
     * 授权到期日
     */
    @TableField(value = "f_expiretime")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss", iso = DateTimeFormat.ISO.DATE_TIME)
    private Date expiretime;
    /**
     * 分配的key
     */
    @TableField(value = "f_tokenkey")
    private String tokenKey;
    /**
     * 分配的secret
     */
    @TableField(value = "f_tokensecret")
    private String tokenSecret;
    /**
     * Marked as not being a column, so this serialization constant is never mapped to the table.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;

    /**
     * 请求频率
     */
    @TableField("f_frequency")
    private String frequency;

    /**
     * 行政区划码限制
     */
    @TableField("f_xzqlimit")
    private String xzqlimit;

}
