// Stand-in for the maker's class DmDistrictLevel.
package com.garralin.adf.dms.datasource.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("tbdm_district_level")
public class DmDistrictLevel {
    @TableField("f_district_id")
    private Long districtId;
    @TableField("f_index")
    private Short index;
    @TableField("f_name")
    private String name;
    @TableField("f_desc")
    private String desc;
    @TableField("f_code_fld_name")
    private String codeFldName;
    @TableField("f_name_fld_name")
    private String nameFldName;
    @TableField("f_dataset_id")
    private String datasetId;
    @TableField("f_dataset_render")
    private String datasetRender;
}
