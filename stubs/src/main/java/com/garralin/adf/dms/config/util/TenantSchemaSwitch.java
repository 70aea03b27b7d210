// Stand-in for the maker's tenant schema switch: the program's statements run in the schema named by the current user's
// tenantKey (ThreadLocalUtil's LoginUserInfo, as TenantUserUtil.userManage(tenantKey) sets it), then in public; without
// a tenantKey, in the connection's own search path. The switch is made when a statement is prepared (so it follows the
// user within one transaction) and undone when the connection is released.
package com.garralin.adf.dms.config.util;

import com.garralin.adf.dms.config.dto.user.LoginUserInfo;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Objects;
import javax.sql.DataSource;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.jdbc.datasource.DelegatingDataSource;
import org.springframework.stereotype.Component;

@Component
public class TenantSchemaSwitch implements BeanPostProcessor {

    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) {
        if (!(bean instanceof DataSource) || bean instanceof DelegatingDataSource) {
            return bean;
        }
        return new DelegatingDataSource((DataSource) bean) {
            @Override
            public Connection getConnection() throws SQLException {
                return switching(super.getConnection());
            }

            @Override
            public Connection getConnection(String username, String password) throws SQLException {
                return switching(super.getConnection(username, password));
            }
        };
    }

    static Connection switching(Connection target) {
        String[] schema = {null};
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[]{Connection.class}, (proxy, method, args) -> {
            String name = method.getName();
            if (name.equals("equals") || name.equals("hashCode")) {
                return name.equals("equals") ? proxy == args[0] : System.identityHashCode(proxy);
            }
            if (name.startsWith("prepare") || name.equals("createStatement")) {
                LoginUserInfo user = ThreadLocalUtil.getCurrentUser();
                String key = user == null || user.getTenantKey() == null || user.getTenantKey().isEmpty() ? null : user.getTenantKey();
                if (!Objects.equals(key, schema[0])) {
                    searchPath(target, key);
                    schema[0] = key;
                }
            } else if (name.equals("close") && schema[0] != null) {
                schema[0] = null;
                try {
                    searchPath(target, null);
                } finally {
                    target.close();
                }
                return null;
            }
            try {
                return method.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        });
    }

    private static void searchPath(Connection connection, String tenantKey) throws SQLException {
        try (Statement statement = connection.createStatement()) {
            statement.execute(tenantKey == null ? "set search_path to default"
                    : "set search_path to \"" + tenantKey.replace("\"", "\"\"") + "\", public");
        }
    }
}
