/*
 * MyBatis-Plus link entity for tb_dataclassify_hottags. Each row pairs one data classify id with
 * one hot tag id.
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
@TableName("tb_dataclassify_hottags")
public class DataClassifyHotTags {
    /**
     * The row has its own ASSIGN_ID key, so the pair of linked ids is not the primary key.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;
    @TableField("f_dataclassifyid")
    private String dataClassifyId;
    @TableField("f_hottagsid")
    private String hotTagsId;
}
