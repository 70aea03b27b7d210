// Stand-in for the maker's class DmDistrict.
package com.garralin.adf.dms.datasource.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("tbdm_district")
public class DmDistrict {
    @TableId("f_id")
    private Long id;
    @TableField("f_code")
    private String code;
    @TableField("f_name")
    private String name;
    @TableField("f_type")
    private Integer type;
    @TableField("f_desc")
    private String desc;
    @TableField("f_data_phase")
    private String dataPhase;
    @TableField("f_is_default")
    private Boolean isDefault;
    @TableField("f_default_item_id")
    private Long defaultItemId;
}
