/*
 * MyBatis-Plus entity for tb_biz_hottags that holds a tag's name, integer type and weight under a
 * generated string id.
 */
package com.garralin.ns.onemap.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@TableName("tb_biz_hottags")
public class HotTags {
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;
    @TableField("f_name")
    private String name;
    @TableField("f_type")
    private Integer type;
    /**
     * The weight is an Integer, so a tag without a weight loads as null rather than 0.
     */
    @TableField("f_weight")
    private Integer weight;
}
