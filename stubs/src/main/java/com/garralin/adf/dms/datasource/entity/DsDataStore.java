// Stand-in for the maker's class DsDataStore.
package com.garralin.adf.dms.datasource.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("tbds_data_store")
public class DsDataStore {
    @TableId("f_ds_key")
    private String key;
    @TableField("f_ds_name")
    private String name;
    @TableField("f_db_url")
    private String url;
    @TableField("f_db_user")
    private String userName;
    @TableField("f_db_password")
    private String password;
    @TableField("f_ds_type")
    private Integer dataSourceType;
    @TableField("f_db_type")
    private Integer dataStoreType;
    @TableField("f_category")
    private String category;
    @TableField("f_is_default")
    private Boolean isDefault;
}
