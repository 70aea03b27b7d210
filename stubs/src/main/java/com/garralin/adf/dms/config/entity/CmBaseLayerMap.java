// Stand-in for the maker's class CmBaseLayerMap.
package com.garralin.adf.dms.config.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("cm_base_layer_map")
public class CmBaseLayerMap {
    @TableId
    private Long id;
    @TableField("\"name\"")
    private String name;
    @TableField("\"type\"")
    private Integer type;
    private String content;
}
