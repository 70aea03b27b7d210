/*
 * Maps a row of tb_mdc_application holding an application's key, secret, name and integer status.
 */
package com.garralin.ns.mdc.domain;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

@Data
@TableName("tb_mdc_application")
public class MdcApplication implements Serializable {
    private static final long serialVersionUID = 1L;

    @TableId("f_id")
    private String id;

    @TableField("f_appkey")
    private String appkey;

    @TableField("f_appsecret")
    private String appsecret;

    @TableField("f_name")
    private String name;

    /**
     * An Integer here, unlike the string statuses of backup operations.
     */
    @TableField("f_status")
    private Integer status;
}
