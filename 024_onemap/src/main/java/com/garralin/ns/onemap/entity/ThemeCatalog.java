/*
 * Maps a row of tb_biz_theme_catalog, a node in a catalog scheme's tree that links to its parent
 * through pid and is ordered by sort.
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
@TableName("tb_biz_theme_catalog")
public class ThemeCatalog {
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;
    /**
     * This flag can be set on its own through ThemeCatalogMapper.autoLoad(id, autoLoad), without
     * updating the whole row.
     */
    @TableField("f_autoload")
    private Integer autoLoad;
    @TableField("f_catalogschemeid")
    private String catalogSchemeId;
    /**
     * Parent node id; ThemeCatalogMapper counts and lists child nodes by this value.
     */
    @TableField("f_pid")
    private String pid;
    @TableField("f_name")
    private String name;
    @TableField("f_sort")
    private Integer sort;
    @TableField("f_logiclayerid")
    private String logicLayerId;
    @TableField("f_imageurl")
    private String imageUrl;
    @TableField("f_type")
    private Integer type;
}
