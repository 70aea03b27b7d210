/*
 * Runs Flyway migrations for the tenant module once, during bean creation, when
 * spring.flyway.enabled is true. It uses the application's DataSource and the scripts under
 * /db/tenant. History is kept in its own table, so these migrations are tracked apart from
 * Flyway's default table. Any failure is logged and rethrown.
 */
package com.garralin.ns.tenant.config;

import javax.sql.DataSource;

import org.flywaydb.core.Flyway;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class TenantFlywayConfig {

    private static final String BASE_SQL_LOCATION = "/db/tenant";

    private static final String ENCODING = "UTF-8";

    private static final Logger log = LoggerFactory.getLogger(TenantFlywayConfig.class);

    @Autowired
    private ApplicationContext applicationContext;

    /**
     * Defaults to false, so migrations run only when the property is set explicitly.
     */
    @Value("${spring.flyway.enabled:false}")
    private Boolean enabled;

    @Bean
    public void tenantMigrate() {
        if (!enabled) {
            return;
        }
        try {
            // The DataSource is looked up from the context when the method runs, not injected as a
            // field.
            DataSource dataSource = applicationContext.getBean(DataSource.class);
            // baselineOnMigrate lets a schema that already holds objects but no history table be
            // baselined instead of rejected; cleanDisabled blocks Flyway's clean command.
            Flyway flyway = Flyway.configure()
                    .dataSource(dataSource)
                    .locations(BASE_SQL_LOCATION)
                    .encoding(ENCODING)
                    .baselineOnMigrate(true)
                    .table("t_tenant4_history")
                    .cleanDisabled(true)
                    .load();
            flyway.migrate();
        } catch (Exception e) {
            log.error("租户模块 flyway 迁移失败", e);
            // Rethrowing as an unchecked exception makes bean creation fail, so the context does
            // not finish starting after a failed migration.
            throw new IllegalStateException("租户模块 flyway 迁移失败", e);
        }
    }

}
