// Stand-in for the maker's class ResCatalogNode.
package com.garralin.adf.dms.catalog.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("res_catalog_node")
public class ResCatalogNode {
    @TableId
    private String id;
    private String nodeId;
    private String fatherId;
    private String catalogId;
    private String nodeName;
    private Integer nodeType;
    private String describe;
    @TableField("\"order\"")
    private Integer order;
    private String datasetId;
    private String datasetName;
    private String dataPhase;
    private Integer serviceFormat;
}
