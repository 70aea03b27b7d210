package com.garralin.ns.share.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 共享服务
 */
@TableName("tb_share_service")
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class RestService extends RestServiceInfo implements Serializable{

    /**
     * Not a column. No fields are declared here, so equality and hash code rest on the inherited
     * ones.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = -5038367833873643174L;
}
