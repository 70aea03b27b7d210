// Stand-in for the maker's class DsDataStore.
package com.garralin.adf.dms.datasource.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("ds_data_store")
public class DsDataStore {
    @TableId
    @TableField("\"key\"")
    private String key;
    @TableField("\"name\"")
    private String name;
    private String url;
    private String userName;
    private String password;
    private Integer dataSourceType;
    private Integer dataStoreType;
    private String category;
    private Boolean isDefault;
}
