/*
 * MyBatis-Plus entity for tb_share_service_catalog_node, where each node stores its catalog,
 * parent pid, type, service reference and sort. dataCount is never written; every select adds a
 * correlated subquery that counts rows whose f_pid equals this row's f_id and whose f_type is 1,
 * so a node with three type-1 children and two children of another type reads 3. The subquery
 * names the outer table directly, so it resolves only when that table is queried without an alias.
 */
package com.garralin.ns.share.entity;

import com.baomidou.mybatisplus.annotation.FieldStrategy;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 服务目录节点
 */
@TableName("tb_share_service_catalog_node")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RestServiceCatalogNode {
    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;
    @TableField("f_pid")
    private String pid;
    @TableField("f_catalogid")
    private String catalogId;
    @TableField("f_name")
    private String name;
    @TableField("f_type")
    private Integer type;
    /**
     * serviceId is one string column; this class does not split it.
     */
    @TableField("f_serviceid")
    private String serviceId;
    @TableField("f_sort")
    private Integer sort;
    @TableField("f_createtime")
    private Date createTime;
    /** 直属数据节点数（查询时算出，不写入） */
    @TableField(value = "(select count(1) from tb_share_service_catalog_node c where c.f_pid = tb_share_service_catalog_node.f_id and c.f_type = 1)",
            insertStrategy = FieldStrategy.NEVER, updateStrategy = FieldStrategy.NEVER)
    private Integer dataCount;
}
