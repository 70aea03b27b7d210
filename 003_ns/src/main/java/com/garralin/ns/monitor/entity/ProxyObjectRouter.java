/*
 * Maps rows of tb_proxy_object_router to objects, each field bound to its f_-prefixed column, with
 * Lombok generating accessors, toString and field-based equality. Unlike ProxyObject, no field has
 * a default.
 */
package com.garralin.ns.monitor.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@TableName("tb_proxy_object_router")
@ToString
@Setter
@Getter
@EqualsAndHashCode
public class ProxyObjectRouter implements Serializable {
    /**
     * As in ProxyObject, f_id gets its value per the global MyBatis-Plus id setting.
     */
    @TableId(value = "f_id")
    private String id;

    @TableField(value = "f_objectid")
    private String objectid;

    @TableField(value = "f_token")
    private String token;

    @TableField(value = "f_router")
    private String router;

    @TableField(value = "f_arouter")
    private String arouter;

    @TableField(value = "f_params")
    private String params;

    @TableField(value = "f_urlprefix")
    private String urlprefix;

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
