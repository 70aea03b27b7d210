// Stand-in for the maker's class CmColorItem.
package com.garralin.adf.dms.config.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("cm_color_item")
public class CmColorItem {
    @TableId
    private Long id;
    private Long schemeId;
    private String color;
    @TableField("\"order\"")
    private Integer order;
}
