/*
 * Runs a Flyway migration of the business database when `spring.flyway.enabled` is true. It takes
 * the DataSource from the ApplicationContext and applies the scripts under `/db/proxy`, read as
 * UTF-8. Applied versions are recorded in the history table `t_proxy4_history`. The `@Bean` method
 * returns nothing, so the migration itself is its only effect.
 */
package com.garralin.ns.monitor.config;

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
 * 根据flyway实现sql脚本迁移和升级
 *
 */
@Configuration
@EnableTransactionManagement
public class Monitor4FlywayConfig
{

    private final static Logger log = LoggerFactory.getLogger(Monitor4FlywayConfig.class);

    private static final String BASE_SQL_LOCATION = "/db/proxy";

    private static final String ENCODING = "UTF-8";

    @Autowired
    protected ApplicationContext applicationContext;

    @Value("${spring.flyway.enabled}")
    private Boolean enabled;

    @Bean
    public void Monitor4Migrate()
    {
        // When migration is disabled the method returns before any DataSource lookup or Flyway
        // call.
        if (!enabled)
        {
            return;
        }
        try
        {
            // The DataSource is fetched from the context at call time, so a single DataSource bean
            // must be resolvable by type.
            DataSource dataSource = applicationContext.getBean(DataSource.class);

            // baselineOnMigrate lets an existing schema without the history table be baselined
            // instead of rejected, and cleanDisabled blocks Flyway's clean from dropping objects.
            Flyway flyway = Flyway.configure()
                    .dataSource(dataSource)
                    .locations(BASE_SQL_LOCATION)
                    .encoding(ENCODING)
                    .baselineOnMigrate(true)
                    .table("t_proxy4_history")
                    .cleanDisabled(true)
                    .load();

            flyway.migrate();
        }
        catch (Exception e)
        {
            // Failure is logged and rethrown, so startup stops instead of running on an unmigrated schema.
            log.error("业务库更新失败", e);
            throw new IllegalStateException("业务库更新失败", e);
        }
    }

}
