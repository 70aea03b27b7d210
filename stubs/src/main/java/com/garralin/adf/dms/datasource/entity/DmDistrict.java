// Stand-in for the maker's class DmDistrict.
package com.garralin.adf.dms.datasource.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("dm_district")
public class DmDistrict {
    @TableId
    private Long id;
    private String code;
    @TableField("\"name\"")
    private String name;
    @TableField("\"type\"")
    private Integer type;
    @TableField("\"desc\"")
    private String desc;
    private String dataPhase;
    private Boolean isDefault;
    private Long defaultItemId;
}
