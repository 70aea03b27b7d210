/*
 * Builds a Flyway instance over the context's DataSource and applies the SQL migrations under the
 * module's script location during context startup, recording them in a history table of its own.
 */
package com.garralin.ns.hztj.config;

import javax.sql.DataSource;

import org.flywaydb.core.Flyway;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * A failed migration is logged and rethrown, so startup stops instead of running on an unmigrated schema.
 */
@Configuration
@EnableTransactionManagement
public class Hztj4FlywayConfig {
    /**
     * Flyway reads a location without a classpath: or filesystem: prefix as a classpath location,
     * so the scripts must be on the classpath under this path.
     */
    private static final String BASE_SQL_LOCATION = "/db/hztj4";
    private static final String ENCODING = "UTF-8";

    private static final Logger log = LoggerFactory.getLogger(Hztj4FlywayConfig.class);
    @Autowired
    protected ApplicationContext applicationContext;

    @Bean
    public void hztj4Migrate() {
        try {
            DataSource dataSource = applicationContext.getBean(DataSource.class);
            // With baselineOnMigrate, a schema that already holds objects but has no
            // t_hztj4_history table gets a baseline entry instead of an error. cleanDisabled stops
            // Flyway's clean from dropping schema objects.
            final Flyway flyway = Flyway.configure()
                    .dataSource(dataSource).locations(BASE_SQL_LOCATION).encoding(ENCODING)
                    .baselineOnMigrate(true)
                    .table("t_hztj4_history")
                    .cleanDisabled(true)
                    .load();
            flyway.migrate();
        } catch (Exception exception) {
            log.error("业务库更新失败", exception);
            throw new IllegalStateException("业务库更新失败", exception);
        }
    }

}
