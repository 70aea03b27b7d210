/*
 * MyBatis-Plus row of tbsys_config: a key, a value and a description.
 */
package com.garralin.ns.sys.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * A system config row (key, value, description).
 */
@Data
@TableName("tbsys_config")
public class SysConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId("f_id")
    private String id;

    @TableField("f_key")
    private String key;

    /**
     * Values are kept as strings; IRedisService's comment shows that callers read them as JSON.
     */
    @TableField("f_value")
    private String value;

    @TableField("f_desc")
    private String desc;
}
