// Stand-in for the maker's class CmBaseMap.
package com.garralin.adf.dms.config.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("cm_base_map")
public class CmBaseMap {
    @TableId
    private Long id;
    @TableField("\"name\"")
    private String name;
    @TableField("\"type\"")
    private Integer type;
    private String groupName;
    private String serviceUrl;
    private String extension;
    @TableField("\"order\"")
    private Integer order;
}
