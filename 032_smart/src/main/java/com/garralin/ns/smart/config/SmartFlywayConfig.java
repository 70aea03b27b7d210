/*
 * Runs Flyway migrations for the smart module's database scripts when spring.flyway.enabled is
 * true. The bean method gets the DataSource from the application context and builds a Flyway
 * instance over /db/smart with its own history table. It then migrates, and it logs and rethrows
 * any failure.
 */
package com.garralin.ns.smart.config;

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
@Order(11)
public class SmartFlywayConfig {

    private final static String BASE_SQL_LOCATION = "/db/smart";
    private final static String ENCODING = "UTF-8";
    private static final Logger log = LoggerFactory.getLogger(SmartFlywayConfig.class);

    @Autowired
    protected ApplicationContext applicationContext;

    /**
     * There is no default value, so the property must be defined for this configuration to load.
     */
    @Value("${spring.flyway.enabled}")
    private Boolean enabled;

    @Bean
    public void zntsMigrate() {
        //参数确定是否需要更新后台数据库
        if (!enabled){
            return;
        }
        try {
            DataSource dataSource = applicationContext.getBean(DataSource.class);

            // The separate table t_smart_history keeps this module's applied-script record apart
            // from other Flyway histories. baselineOnMigrate lets an existing non-empty schema
            // without that table be baselined instead of rejected. Clean is disabled, so the
            // schema cannot be wiped. With validation off, changes to scripts that were already
            // applied do not stop migration.
            Flyway flyway = Flyway.configure()
                    .dataSource(dataSource)
                    .locations(BASE_SQL_LOCATION)
                    .encoding(ENCODING)
                    .baselineOnMigrate(true)
                    .table("t_smart_history")
                    .cleanDisabled(true)
                    .validateOnMigrate(false)
                    .load();
            flyway.migrate();

        }catch (Exception e){
            log.error("业务库更新失败：",e);
            // Rethrowing as an unchecked exception makes creation of this bean fail, so a broken
            // migration is not silently ignored.
            throw new IllegalStateException("业务库更新失败", e);
        }
    }

}
