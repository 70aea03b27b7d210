/*
 * Each row links one catalog node, by both its id and its code, to one service or app id.
 */
package com.garralin.ns.share4.domain.servicecenter;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 编目与服务(或应用)关联表
 */
@Data
@TableName(value ="tb_share4_catalog_service")
public class ShareCatalogService implements Serializable {
    @TableId(value = "f_id")
    private String id;
    @TableField(value = "f_nodeid")
    private String nodeid;
    @TableField(value = "f_nodecode")
    private String nodecode;
    @TableField(value = "f_serviceid")
    private String serviceid;
    /**
     * The Java name sort maps to column f_order, so column-based query conditions must use
     * f_order.
     */
    @TableField(value = "f_order")
    private Integer sort;

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
