/*
 * Maps one row of tb_zyfx_catalog_object, a link that joins a catalog node to an object and stores
 * the node's code, group type, scheme and sort order next to both ids.
 */
package com.garralin.ns.zyfx.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

@TableName("tb_zyfx_catalog_object")
@Data
public class ZyfxCatalogObject implements Serializable {
    /**
     * ASSIGN_ID lets MyBatis-Plus generate the id when it is null on insert, unlike the INPUT key
     * of ZyfxCatalog.
     */
    @TableId(value = "f_id",type = IdType.ASSIGN_ID)
    private String id;

    @TableField("f_catalogid")
    private String catalogid;

    @TableField("f_catalogcode")
    private String catalogcode;

    @TableField("f_objectid")
    private String objectid;

    /**1.数据集节点 2.服务集节点  3.工具集节点*/
    @TableField("f_grouptype")
    private Integer grouptype;

    @TableField("f_schemeid")
    private String schemeid;

    @TableField("f_sort")
    private Integer sort;

    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
