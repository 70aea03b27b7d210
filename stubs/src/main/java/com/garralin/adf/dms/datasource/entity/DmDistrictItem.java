// Stand-in for the maker's class DmDistrictItem.
package com.garralin.adf.dms.datasource.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("tbdm_district_item")
public class DmDistrictItem {
    @TableId("f_id")
    private Long id;
    @TableField("f_district_id")
    private Long districtId;
    @TableField("f_pid")
    private Long pid;
    @TableField("f_code")
    private String code;
    @TableField("f_name")
    private String name;
    @TableField("f_level_index")
    private Short levelIndex;
    @TableField("f_center_x")
    private Double centerX;
    @TableField("f_center_y")
    private Double centerY;
    @TableField("f_xmin")
    private Double xmin;
    @TableField("f_ymin")
    private Double ymin;
    @TableField("f_xmax")
    private Double xmax;
    @TableField("f_ymax")
    private Double ymax;
    @TableField("f_ext")
    private String ext;
    @TableField("f_order")
    private Integer order;
}
