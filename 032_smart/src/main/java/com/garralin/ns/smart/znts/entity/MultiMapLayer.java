/*
 * Maps one layer row of tb_multi_map_layer with a configKey, a name and a url.
 */
package com.garralin.ns.smart.znts.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.io.Serializable;
import lombok.Data;

@Data
@TableName(value = "tb_multi_map_layer", autoResultMap = true)
public class MultiMapLayer implements Serializable {

    /**
     * ASSIGN_UUID fills the id on insert when it is null.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;

    @TableField("f_config_key")
    private String configKey;

    @TableField("f_name")
    private String name;

    @TableField("f_url")
    private String url;
}
