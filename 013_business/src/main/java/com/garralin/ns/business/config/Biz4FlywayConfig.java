/*
 * Runs Flyway migrations for the business schema while the application context starts, exposing
 * the outcome as a Boolean bean. It uses the context's DataSource and the UTF-8 scripts under
 * /db/business.
 */
package com.garralin.ns.business.config;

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

/**
 * @ClassName Biz4FlywayConfig
 * @Description 业务数据库升级脚本配置
 */
@Configuration
@EnableTransactionManagement
public class Biz4FlywayConfig {
    private static final String BASE_SQL_LOCATION = "/db/business";
    private static final String ENCODING ="UTF-8";

    @Value("${spring.flyway.enabled}")
    private Boolean enabled;

    @Autowired
    protected ApplicationContext applicationContext;

    private static final Logger log = LoggerFactory.getLogger(Biz4FlywayConfig.class);

    @Bean
    public Boolean biz4Migrate() {
        // When migrations are switched off, the bean still exists but holds false, so no
        // connection is made and no script runs.
        if (!enabled) {
            return false;
        }
        try {
            DataSource dataSource = applicationContext.getBean(DataSource.class);
            // baselineOnMigrate lets a non-empty schema that has no history table be baselined
            // instead of rejected. The separate t_biz4_history table keeps this history apart from
            // Flyway's default table, and cleanDisabled blocks wiping the schema through this
            // instance.
            Flyway flyway = Flyway.configure()
                    .dataSource(dataSource)
                    .locations(BASE_SQL_LOCATION)
                    .encoding(ENCODING)
                    .baselineOnMigrate(true)
                    .table("t_biz4_history")
                    .cleanDisabled(true)
                    .load();
            flyway.migrate();
        } catch (Exception e) {
            log.error("业务库更新失败", e);
            // Failures are logged and rethrown, so creating this bean fails and the context does
            // not start unmigrated.
            throw new IllegalStateException("业务库更新失败", e);
        }
        return true;
    }
}
