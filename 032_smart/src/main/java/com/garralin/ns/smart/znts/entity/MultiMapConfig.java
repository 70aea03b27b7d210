/*
 * Maps a keyed name/value row of tb_multi_map_config; its layers travel in layers, which is not
 * stored.
 */
package com.garralin.ns.smart.znts.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.io.Serializable;
import java.util.List;
import lombok.Data;

@Data
@TableName(value = "tb_multi_map_config", autoResultMap = true)
public class MultiMapConfig implements Serializable {

    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;

    /**
     * The columns f_key and f_value keep the SQL words key and value out of generated SQL.
     */
    @TableField("f_key")
    private String key;

    @TableField("f_name")
    private String name;

    @TableField("f_value")
    private String value;

    /**
     * Not a column, so it is null after a query until other code fills it.
     */
    @TableField(exist = false)
    private List<MultiMapLayer> layers;
}
