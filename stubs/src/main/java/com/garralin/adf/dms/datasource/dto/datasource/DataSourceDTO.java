// Stand-in for the maker's class DataSourceDTO.
package com.garralin.adf.dms.datasource.dto.datasource;

import lombok.Data;

@Data
public class DataSourceDTO {
    private String id;
    private String key;
    private String name;
    private String url;
    private String userName;
    private String password;
    private Integer dataSourceType;
    private Integer dataStoreType;
    private String category;
    private Boolean isDefault;
}
