// Stand-in for the maker's class AppCatalog.
package com.garralin.adf.dms.catalog.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("app_catalog")
public class AppCatalog {
    @TableId
    private String id;
    @TableField("\"name\"")
    private String name;
}
