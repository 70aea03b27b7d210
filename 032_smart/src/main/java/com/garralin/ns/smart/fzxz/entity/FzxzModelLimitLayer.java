/*
 * Maps one row of tb_smart_fzxz_model_limitlayer, linking a model (modelId) to a layer by id, name
 * and alias, with a limit type and a resource catalog node; Lombok generates the accessors,
 * builder and constructors.
 */
package com.garralin.ns.smart.fzxz.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName(value = "tb_smart_fzxz_model_limitlayer", autoResultMap = true)
public class FzxzModelLimitLayer implements Serializable {
    // 编号
    @TableId(value = "f_id")
    private String id;

    // 模型编号
    @TableField(value = "f_model_id")
    private String modelId;

    // 图层编号
    @TableField(value = "f_layer_id")
    private String layerId;

    // 图层名称
    @TableField(value = "f_layer_name")
    private String layerName;

    // 图层别名
    @TableField(value = "f_layer_alias")
    private String layerAlias;

    // 限制类型
    @TableField(value = "f_limit_type")
    private String limitType;

    // 关联资源目录id
    @TableField(value = "f_resource_catalog_node_id")
    private String resourceCatalogNodeId;

    // 是否默认选中
    @TableField(value = "f_default_sel")
    private Integer defaultSel;

    //序号
    @TableField(value = "f_order")
    private Integer order;

}
