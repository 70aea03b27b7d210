// Stand-in for the maker's class DmDictValue.
package com.garralin.adf.dms.config.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("tbdm_domainvalue")
public class DmDictValue {
    @TableId("f_id")
    private Long id;
    @TableField("f_dicno")
    private Long dictionaryId;
    @TableField("f_pid")
    private Long fatherId;
    @TableField("f_code")
    private String code;
    @TableField("f_name")
    private String name;
    @TableField("f_level")
    private Integer level;
    @TableField("f_corder")
    private Integer order;
    @TableField("f_remark")
    private String remark;
}
