/*
 * Maps a row of tb_biz_service_catalog_type for MyBatis-Plus, with id, type and sort stored in
 * columns and children held only in memory.
 */
package com.garralin.ns.onemap.entity;

import cn.hutool.core.lang.tree.Tree;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.List;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@TableName("tb_biz_service_catalog_type")
public class ServiceCatalogType {
    /**
     * With ASSIGN_ID, MyBatis-Plus fills this id on insert when it is left null.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;
    @TableField("f_type")
    private Integer type;
    @TableField("f_sort")
    private Integer sort;
    /**
     * exist = false keeps this list out of every generated SQL statement, so it stays null until
     * code fills it.
     */
    @TableField(exist = false)
    private List<Tree<String>> children;
}
