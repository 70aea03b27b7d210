/*
 * Maps a named node row of tb_cloud_query_node; its CloudQueryItem entries travel in items, which
 * is not a column.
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
@TableName(value = "tb_cloud_query_node", autoResultMap = true)
public class CloudQueryNode implements Serializable {

    @TableId(value = "f_id", type = IdType.ASSIGN_UUID)
    private String id;

    @TableField("f_name")
    private String name;

    /**
     * Not stored, so it is null after a query until other code fills it.
     */
    @TableField(exist = false)
    private List<CloudQueryItem> items;
}
