/*
 * Maps one node of a service catalog tree in tb_share4_service_catalog_node. Nodes link to their
 * parent through pid and to their catalog through catalogid. The children list and the service
 * count are not columns and are filled in Java when the tree is built.
 */
package com.garralin.ns.share4.domain.servicecenter;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * 服务目录节点：pid 为 "-1" 的是顶级节点，nodecode 每级加四位
 */
@Data
@TableName(value = "tb_share4_service_catalog_node")
public class ShareServiceCatalogNode implements Serializable {
    @TableId(value = "f_id")
    private String id;
    /**
     * Holds "-1" for a top-level node, per the class comment.
     */
    @TableField(value = "f_pid")
    private String pid;
    @TableField(value = "f_catalogid")
    private String catalogid;
    @TableField(value = "f_name")
    private String name;
    @TableField(value = "f_desc")
    private String desc;
    /**
     * Each level adds four characters to the code, per the class comment; for example, a child of
     * "0001" would be "0001xxxx".
     */
    @TableField(value = "f_nodecode")
    private String nodecode;
    /**
     * The column is f_order, but the property is sort, so the JSON key is "sort".
     */
    @TableField(value = "f_order")
    private Integer sort;
    @TableField(value = "f_createtime")
    private Date createTime;

    /**
     * 节点及其子节点下的服务数
     */
    @TableField(exist = false)
    private Long serviceCount;

    /**
     * Not a column; this list is empty until a caller assembles the tree from pid links.
     */
    @TableField(exist = false)
    private List<ShareServiceCatalogNode> children;

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
