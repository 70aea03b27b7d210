/*
 * Drives JdbcWorkspaceFactory.openWorkspace against a live PostgreSQL at localhost:5432, so it
 * cannot pass without that server. The PostgreSQL source, and the Kingbase and Highgo factories
 * given its connection, must each fail with the licence refusal somewhere in the cause chain; a
 * proxied DataSource reporting an Oracle JDBC url must reach the Oracle factory's message.
 */
package com.garralin.adf.gis.geodb;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garralin.adf.gis.geodb.postgresql.HighgoWorkspaceFactory;
import com.garralin.adf.gis.geodb.postgresql.KingbaseWorkspaceFactory;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import javax.sql.DataSource;
import org.junit.jupiter.api.Test;
import org.postgresql.ds.PGSimpleDataSource;

/**
 * openWorkspace(DataSource) on the local PostgreSQL: every PostgreSQL-family workspace stops at the
 * licence check; an Oracle url is parsed and handed to the Oracle factory.
 */
class JdbcWorkspaceFactoryTest {

    @Test
    void openWorkspaceReachesLicenceRefusal() throws Exception {
        PGSimpleDataSource pg = new PGSimpleDataSource();
        pg.setUrl("jdbc:postgresql://localhost:5432/ns");
        pg.setUser("ns");
        pg.setPassword("ns");

        // Any Throwable is accepted because the refusal may arrive wrapped; assertRefused then
        // searches the whole cause chain.
        assertRefused(assertThrows(Throwable.class, () -> JdbcWorkspaceFactory.openWorkspace(pg)));
        try (Connection conn = pg.getConnection()) {
            assertRefused(assertThrows(Throwable.class, () -> new KingbaseWorkspaceFactory().openWorkspace(conn, "localhost:5432/ns", "ns", null)));
            assertRefused(assertThrows(Throwable.class, () -> new HighgoWorkspaceFactory().openWorkspace(conn, "localhost:5432/ns", "ns", null)));
        }

        // Dynamic proxies build an Oracle-looking DataSource without a driver: only getURL,
        // getMetaData, getConnection and getUserName answer, and every other method returns null.
        DatabaseMetaData meta = proxy(DatabaseMetaData.class, "getURL", "jdbc:oracle:thin:@localhost:1521/orcl");
        Connection conn = proxy(Connection.class, "getMetaData", meta);
        DataSource oracle = proxy(DataSource.class, "getConnection", conn);
        Throwable t = assertThrows(UnsupportedOperationException.class, () -> JdbcWorkspaceFactory.openWorkspace(oracle));
        // The expected text shows the jdbc:oracle:thin:@ prefix removed, leaving
        // host:port/service, before the Oracle factory builds its message.
        assertTrue(t.getMessage().contains("oracle，localhost:1521/orcl"), t.getMessage());
    }

    private static void assertRefused(Throwable t) {
        StringBuilder chain = new StringBuilder();
        // Appends each Throwable's toString, which includes its message, from t down to the root
        // cause.
        for (Throwable c = t; c != null; c = c.getCause()) {
            chain.append(c).append('\n');
        }
        assertTrue(chain.toString().contains("系统未授权"), chain.toString());
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, String method, Object result) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (p, m, args) -> m.getName().equals(method) ? result : m.getName().equals("getUserName") ? "ns" : null);
    }
}
