/*
 * MyBatis-Plus entity for tb_biz_mapservice that holds a map service's name, URL, service type,
 * xzqdm and xzqmc, plus an attached ServiceApply that is not stored in this table.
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
@TableName("tb_biz_mapservice")
public class BizMapService {
    /**
     * MyBatis-Plus assigns this id on insert when it is null.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;
    @TableField("f_name")
    private String name;
    @TableField("f_url")
    private String url;
    @TableField("f_servicetype")
    private Integer servicetype;
    @TableField("f_xzqdm")
    private String xzqdm;
    @TableField("f_xzqmc")
    private String xzqmc;
    /**
     * Marked as not a column, so MyBatis-Plus leaves it out of all generated SQL. It stays null
     * unless code loads the application and sets it.
     */
    @TableField(exist = false)
    private ServiceApply apply;
}
