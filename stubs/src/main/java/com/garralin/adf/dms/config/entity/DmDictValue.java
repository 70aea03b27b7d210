// Stand-in for the maker's class DmDictValue.
package com.garralin.adf.dms.config.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("dm_dict_value")
public class DmDictValue {
    @TableId
    private Long id;
    private Long dictionaryId;
    private Long fatherId;
    private String code;
    @TableField("\"name\"")
    private String name;
    @TableField("\"level\"")
    private Integer level;
    @TableField("\"order\"")
    private Integer order;
    private String remark;
}
