// Stand-in for the maker's class DmDistrictLevel.
package com.garralin.adf.dms.datasource.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("dm_district_level")
public class DmDistrictLevel {
    private Long districtId;
    @TableField("\"index\"")
    private Short index;
    @TableField("\"name\"")
    private String name;
    @TableField("\"desc\"")
    private String desc;
    private String codeFldName;
    private String nameFldName;
    private String datasetId;
    private String datasetRender;
}
