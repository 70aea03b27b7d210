// Stand-in for the maker's class DmDistrictItem.
package com.garralin.adf.dms.datasource.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("dm_district_item")
public class DmDistrictItem {
    @TableId
    private Long id;
    private Long districtId;
    private Long pid;
    private String code;
    @TableField("\"name\"")
    private String name;
    private Short levelIndex;
    private Double centerX;
    private Double centerY;
    @TableField("x_min")
    private Double xmin;
    @TableField("y_min")
    private Double ymin;
    @TableField("x_max")
    private Double xmax;
    @TableField("y_max")
    private Double ymax;
    @TableField("\"ext\"")
    private String ext;
    @TableField("\"order\"")
    private Integer order;
}
