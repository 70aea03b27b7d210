/*
 * Maps one service catalog category in tb_share4_service_catalog, with a name, a default marker
 * stored as an Integer, and a creation time.
 */
package com.garralin.ns.share4.domain.servicecenter;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 服务目录分类（可设一个默认目录）
 */
@Data
@TableName(value = "tb_share4_service_catalog")
public class ShareServiceCatalog implements Serializable {
    @TableId(value = "f_id")
    private String id;
    @TableField(value = "f_name")
    private String name;
    @TableField(value = "f_isdefault")
    private Integer isdefault;
    @TableField(value = "f_createtime")
    private Date createtime;

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
