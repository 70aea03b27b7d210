/*
 * Turns the stored dbUrl strings of data templates into database types, full JDBC URLs and
 * host/port/database parts. parseDbType picks a vendor by substring match. buildJdbcUrl adds that
 * vendor's JDBC prefix unless one is present. parseConnInfo chains the two, rewrites the result
 * into a form java.net.URI can split, and fills in a vendor default port when none is given. All
 * members are static.
 */
package com.garralin.ns.mdc.util;

import com.garralin.adf.dms.datasource.constant.DataSourceTypeEnum;

import java.net.URI;

import org.apache.commons.lang3.StringUtils;

/**
 * JDBC URL 工具类
 * 统一处理 DataTemplate 中 dbUrl "host:port/dbname" 的解析与规范化。
 */
public class JdbcUrlUtil {

    private JdbcUrlUtil() {}

    // =========================================================================
    // URL 前缀 → DbType 映射
    // =========================================================================

    /**
     * 根据 dbUrl 中的数据库标识推断数据库类型。
     */
    public static DataSourceTypeEnum parseDbType(String dbUrl) {
        // Null or empty input defaults to PostgreSql, the same as an unmatched string.
        if (StringUtils.isEmpty(dbUrl)) return DataSourceTypeEnum.PostgreSql;
        String lower = dbUrl.toLowerCase();
        if      (lower.contains("mysql"))           return DataSourceTypeEnum.MySql;
        else if (lower.contains("kingbase"))        return DataSourceTypeEnum.KingBase;
        else if (lower.contains("highgo安全版"))        return DataSourceTypeEnum.HighgoSecurity;
        else if (lower.contains("highgo"))          return DataSourceTypeEnum.Highgo;
        else if (lower.contains("gaussdb"))         return DataSourceTypeEnum.GaussDB;
        else if (lower.contains("oracle"))          return DataSourceTypeEnum.OracleSpatial;
        else if (lower.contains("sqlserver"))       return DataSourceTypeEnum.SqlServer;
        else                                        return DataSourceTypeEnum.PostgreSql;
    }

    // =========================================================================
    // 规范化 JDBC URL
    // =========================================================================

    /**
     * 将裸 "host:port/dbname" 规范化为完整 JDBC URL。
     * 已以 "jdbc:" 开头则原样返回。
     */
    public static String buildJdbcUrl(String dbUrl, DataSourceTypeEnum dbType) {
        // dbUrl must be non-null. A URL already starting with "jdbc:" is returned unchanged,
        // whatever dbType says.
        if (dbUrl.startsWith("jdbc:")) return dbUrl;
        String prefix;
        switch (dbType) {
            case MySql:
                prefix = "jdbc:mysql://"; break;
            case OracleSpatial:
                prefix = "jdbc:oracle:thin:@"; break;
            case SqlServer:
                prefix = "jdbc:sqlserver://"; break;
            case KingBase:
                prefix = "jdbc:kingbase8://"; break;
            case Highgo:
            case HighgoSecurity:
                prefix = "jdbc:highgo://"; break;
            case GaussDB:
                prefix = "jdbc:gaussdb://"; break;
            default:
                // Covers PostgreSql and any enum value not listed above.
                prefix = "jdbc:postgresql://";
        }
        return prefix + dbUrl;
    }

    // =========================================================================
    // 解析连接参数
    // =========================================================================

    /**
     * 连接参数
     */
    public static class DbConnInfo {
        public final String host;
        public final int    port;
        public final String dbName;

        public DbConnInfo(String host, int port, String dbName) {
            this.host   = host;
            this.port   = port;
            this.dbName = dbName;
        }
    }

    /**
     * 从 dbUrl 中解析 host、port、dbName。
     * 支持裸 "host:port/dbname" 和完整 JDBC URL 两种格式。
     */
    public static DbConnInfo parseConnInfo(String dbUrl) {
        // Null, empty and whitespace-only input are rejected before any parsing.
        if (dbUrl == null || dbUrl.trim().isEmpty()) {
            throw new RuntimeException("JDBC URL 不能为空");
        }
        DataSourceTypeEnum dbType = parseDbType(dbUrl);
        String fullUrl = buildJdbcUrl(dbUrl, dbType);

        // 去掉 "jdbc:" 前缀后用 URI 解析，以复用标准 URI 的 host/port/path 拆分能力
        // oracle 的 URL 格式 jdbc:oracle:thin:@host:port/sid 需要额外处理
        try {
            String uriStr = fullUrl.substring("jdbc:".length()); // e.g. postgresql://host:port/db
            if (uriStr.startsWith("oracle:thin:@")) {
                uriStr = "oracle://" + uriStr.substring("oracle:thin:@".length());
            }

            // 去掉 ?queryParams 部分再解析
            int queryIdx = uriStr.indexOf('?');
            // Text from the first '?' on is dropped before URI parsing.
            if (queryIdx > 0) uriStr = uriStr.substring(0, queryIdx);

            // Invalid syntax makes URI.create throw IllegalArgumentException, which the first
            // catch rethrows unchanged.
            URI uri = URI.create(uriStr);
            String host = uri.getHost();
            int port    = uri.getPort() > 0 ? uri.getPort() : defaultPort(dbType);
            String path = uri.getPath();
            // "/gis" becomes "gis". A URL with no path gives an empty or null dbName rather than
            // an error.
            String dbName = (path != null && path.startsWith("/")) ? path.substring(1) : path;

            // URI leaves host null when it cannot read a server-based authority, and that case is
            // reported with the original dbUrl.
            if (host == null || host.isEmpty()) {
                throw new RuntimeException("无法从 JDBC URL 中解析 host: " + dbUrl);
            }
            return new DbConnInfo(host, port, dbName);
        } catch (RuntimeException e) {
            // Runtime exceptions, including the ones thrown above, pass through as they are. Only
            // checked exceptions are wrapped.
            throw e;
        } catch (Exception e) {
            throw new RuntimeException("无法解析 JDBC URL: " + dbUrl, e);
        }
    }

    private static int defaultPort(DataSourceTypeEnum dbType) {
        switch (dbType) {
            case MySql:         return 3306;
            case OracleSpatial: return 1521;
            case SqlServer:     return 1433;
            case KingBase:      return 54321;
            case GaussDB:       return 8000;
            // Highgo, HighgoSecurity and PostgreSql all fall through to 5432.
            default:            return 5432; // PG / Highgo
        }
    }
}
