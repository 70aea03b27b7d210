// Stand-in for the maker's class DatabaseDTO.
package com.garralin.adf.dms.datasource.dto.datasource;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class DatabaseDTO extends DataSourceDTO {

    @Data
    public static class ConnectInfo {
        private String host;
        private Integer port;
        private String dbName;
        private String userName;
        private String password;
    }

    private ConnectInfo connectInfo;
}
