/*
 * MyBatis-Plus entity for tb_biz_item_layer, with a name, type and exceptId. It also carries
 * query-only fields and can be created through Lombok's builder.
 */
package com.garralin.ns.onemap.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import java.util.List;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@TableName("tb_biz_item_layer")
public class ItemLayer {
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;
    /**
     * idList, page and rows are not columns, so MyBatis-Plus leaves them out of SQL. This lets the
     * same object carry an id list and paging values as query input.
     */
    @TableField(exist = false)
    private List<String> idList;
    @TableField(exist = false)
    private Integer page;
    @TableField(exist = false)
    private Integer rows;
    @TableField("f_name")
    private String name;
    @TableField("f_type")
    private String type;
    /**
     * exceptId is stored as a single string column, f_exceptid.
     */
    @TableField("f_exceptid")
    private String exceptId;
}
