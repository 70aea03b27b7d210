// Stand-in for the maker's class SysParam.
package com.garralin.adf.dms.config.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("sys_param")
public class SysParam {
    @TableId
    private Long id;
    private Long groupId;
    @TableField("\"key\"")
    private String key;
    @TableField("\"value\"")
    private String value;
    @TableField("\"desc\"")
    private String desc;
}
