/*
 * Runs Flyway migrations for this module when spring.flyway.enabled is true. The context's
 * DataSource is migrated with the UTF-8 scripts under /db/sxsys, and applied versions are recorded
 * in t_sys4_sx_history. A failed migration is logged and rethrown as IllegalStateException.
 */
package com.garralin.ns.sx.biz.sys.config;

import javax.sql.DataSource;

import org.flywaydb.core.Flyway;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.transaction.annotation.EnableTransactionManagement;

@Primary
@Configuration
@EnableTransactionManagement
public class Sys4SxFlywayConfig {

    private static final String BASE_SQL_LOCATION = "/db/sxsys";
    private static final String ENCODING = "UTF-8";
    private static final Logger log = LoggerFactory.getLogger(Sys4SxFlywayConfig.class);
    @Autowired
    protected ApplicationContext applicationContext;
    @Value("${spring.flyway.enabled}")
    private Boolean enabled;

    @Bean
    public void sys4SxMigrate() {
        // With the flag false the database is not touched at all.
        if(!enabled){
            return;
        }
        try {
            DataSource dataSource = applicationContext.getBean(DataSource.class);
            // 建数据表
            Flyway flyway = Flyway.configure()
                    .dataSource(dataSource)
                    .locations(BASE_SQL_LOCATION)
                    .encoding(ENCODING)
                    // 如果用的是同一个库最好不同模块执行的文件不存放在同一个目录下，并且为每一个模块分配一张自己的表，默认为flyway_schema_history，例如：flyway_arch_history
                    .baselineOnMigrate(true)
                    .table("t_sys4_sx_history")
                    .cleanDisabled(true) // 禁止执行flyway.clean()，避免数据表被清除
                    .load();
            // baselineOnMigrate lets a schema that already has tables but no history table be
            // baselined instead of rejected, before pending scripts run.
            flyway.migrate();
        } catch (Exception e) {
            log.error("业务库更新失败",e);
            // Rethrowing, not just logging, sends the failure on to whatever invoked this bean
            // method, so the error is not swallowed.
            throw new IllegalStateException("业务库更新失败", e);
        }
    }

}
