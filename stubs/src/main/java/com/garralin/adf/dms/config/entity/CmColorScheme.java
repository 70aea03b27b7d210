// Stand-in for the maker's class CmColorScheme.
package com.garralin.adf.dms.config.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("cm_color_scheme")
public class CmColorScheme {
    @TableId
    private Long id;
    @TableField("\"name\"")
    private String name;
    @TableField("\"type\"")
    private Integer type;
}
