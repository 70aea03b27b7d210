// Stand-in for the maker's class DmDictionary.
package com.garralin.adf.dms.config.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("dm_dictionary")
public class DmDictionary {
    @TableId
    private Long dictionaryId;
    private String dictionaryKey;
    @TableField("\"name\"")
    private String name;
}
