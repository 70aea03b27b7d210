/*
 * Binds the check record inherited from RestServiceCheckInfo to table tb_share_service_check and
 * makes it serializable. Equality includes the parent's fields.
 */
package com.garralin.ns.share.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 服务检查
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName(value = "tb_share_service_check")
public class RestServiceCheck extends RestServiceCheckInfo implements Serializable {
    /**
     * exist = false keeps MyBatis-Plus from mapping this constant as a column.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = -2473087132409822092L;

    public RestServiceCheck() {

    }
}
