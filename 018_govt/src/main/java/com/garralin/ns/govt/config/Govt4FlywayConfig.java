/*
 * Runs Flyway migrations for the business schema from /db/govt when spring.flyway.enabled is true.
 * Applied scripts are recorded in the table t_govt4_history, which keeps them apart from Flyway's
 * default history table. The migration is a side effect of Spring invoking the govt4Migrate bean
 * method during context startup, and any failure aborts startup.
 */
package com.garralin.ns.govt.config;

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
public class Govt4FlywayConfig {
    private static final String BASE_SQL_LOCATION = "/db/govt";
    private static final String ENCODING = "UTF-8";

    private static final Logger log = LoggerFactory.getLogger(Govt4FlywayConfig.class);

    @Autowired
    protected ApplicationContext applicationContext;
    /**
     * The placeholder has no default, so the property must be defined or the context fails to
     * start.
     */
    @Value("${spring.flyway.enabled}")
    private Boolean enabled;

    /**
     * 业务库更新
     */
    @Bean
    public void govt4Migrate() {
        if (!enabled) {
            return;
        }

        try {
            DataSource dataSource = applicationContext.getBean(DataSource.class);
            // baselineOnMigrate lets the first run proceed on a database that already has tables
            // but no t_govt4_history yet; cleanDisabled stops Flyway clean from dropping schema
            // objects.
            Flyway flyway = Flyway.configure()
                    .dataSource(dataSource)
                    .locations(BASE_SQL_LOCATION)
                    .encoding(ENCODING)
                    .baselineOnMigrate(true)
                    .table("t_govt4_history")
                    .cleanDisabled(true)
                    .load();
            flyway.migrate();
        } catch (Exception e) {
            log.error("业务库更新失败", e);
            // The exception is rethrown as IllegalStateException so that bean creation fails and
            // the application does not start on an unmigrated schema.
            throw new IllegalStateException("业务库更新失败", e);
        }
    }
}
