/*
 * Runs Flyway migrations for the module's database while the Spring context starts, but only when
 * spring.flyway.enabled is true. mdcMigrate takes the context's DataSource, points Flyway at the
 * UTF-8 scripts under /db/mdc, and records applied versions in its own table t_mdc_history. Any
 * failure is logged and rethrown, so the bean, and with it startup, fails.
 */
package com.garralin.ns.mdc.config;

import javax.sql.DataSource;

import org.flywaydb.core.Flyway;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.transaction.annotation.EnableTransactionManagement;

@Configuration
@EnableTransactionManagement
@Order(10)
public class MdcFlywayConfig {
    private static final Logger log = LoggerFactory.getLogger(MdcFlywayConfig.class);
    private static final String BASE_SQL_LOCATION = "/db/mdc";
    /**
     * 编码格式
     */
    private static final String ENCODING = "UTF-8";

    @Autowired
    protected ApplicationContext applicationContext;

    /**
     * No default is given, so the property must be set for this placeholder to resolve.
     */
    @Value("${spring.flyway.enabled}")
    private Boolean enabled;

    /**
     * 更新数据库
     */
    @Bean
    public void mdcMigrate() {
        if (!enabled) {
            return;
        }
        try{
            // The type lookup needs one DataSource bean, or one marked primary; otherwise it
            // throws into the catch below.
            DataSource dataSource = applicationContext.getBean(DataSource.class);
            // With baselineOnMigrate, a non-empty schema that lacks t_mdc_history gets a baseline
            // entry instead of a failure. cleanDisabled makes flyway.clean() refuse to drop
            // objects.
            Flyway flyway = Flyway.configure()
                    .dataSource(dataSource)
                    .locations(BASE_SQL_LOCATION)
                    .encoding(ENCODING)
                    .baselineOnMigrate(true)
                    .table("t_mdc_history")
                    .cleanDisabled(true)
                    .load();
            flyway.migrate();
        }catch (Exception e){
            log.error("业务库更新失败", e);
            throw new IllegalStateException("业务库更新失败", e);
        }
    }

}
