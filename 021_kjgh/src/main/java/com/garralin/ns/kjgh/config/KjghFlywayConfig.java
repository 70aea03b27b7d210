/*
 * Runs the kjgh module's database schema migrations at startup and exposes the outcome as a
 * Boolean bean. When the flyway.enabled property is false, it returns false without touching the
 * database. Otherwise it takes the context's DataSource and applies the scripts under /db/kjgh,
 * recording applied versions in t_kjgh_history.
 */
package com.garralin.ns.kjgh.config;

import javax.sql.DataSource;

import org.flywaydb.core.Flyway;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.transaction.annotation.EnableTransactionManagement;

@Configuration
@EnableTransactionManagement
public class KjghFlywayConfig {

    private static final String BASE_SQL_LOCATION = "/db/kjgh";

    private static final String ENCODING = "UTF-8";

    private static final Logger log = LoggerFactory.getLogger(KjghFlywayConfig.class);

    @Autowired
    protected ApplicationContext applicationContext;

    @Value("${flyway.enabled}")
    private Boolean enabled;

    @Bean
    public Boolean kjghMigrate() {
        try {
            if (!enabled) {
                return false;
            }
            // getBean by type needs exactly one DataSource bean; none or several makes it throw,
            // which the catch turns into a startup failure.
            DataSource dataSource = applicationContext.getBean(DataSource.class);
            // baselineOnMigrate lets a non-empty schema without the history table be baselined
            // instead of rejected, and cleanDisabled blocks clean() from dropping objects.
            Flyway flyway = Flyway.configure()
                    .dataSource(dataSource)
                    .locations(BASE_SQL_LOCATION)
                    .encoding(ENCODING) // 默认UTF-8
                    .baselineOnMigrate(true)
                    .table("t_kjgh_history")
                    .cleanDisabled(true)
                    .load();
            flyway.migrate();
        } catch (Exception ex) {
            // Logged and rethrown, so startup stops instead of running on an unmigrated schema.
            log.error("业务库更新失败：", ex);
            throw new IllegalStateException("业务库更新失败", ex);
        }
        // Reached only after migrate() returned without throwing.
        return true;
    }
}
