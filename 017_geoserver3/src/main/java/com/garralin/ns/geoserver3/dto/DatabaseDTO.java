/*
 * Holds one engine database connection: a name, a key, two integer type codes, and a nested
 * ConnectInfo with host, port, database and login.
 */
package com.garralin.ns.geoserver3.dto;

import lombok.Data;

/**
 * 分析引擎数据库连接
 */
@Data
public class DatabaseDTO {
    private String name;
    private String key;
    private Integer dbtype;
    private Integer sdbtype;
    private ConnectInfo connectInfo;

    @Data
    public static class ConnectInfo {
        private String dbName;
        private String ip;
        private String port;
        private String username;
        private String password;
    }
}
