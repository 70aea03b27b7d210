/*
 * Runs the module's Flyway schema migrations once, while the Spring context builds the zntsMigrate
 * bean. A false flyway.enabled property skips migration, and the bean value is false. Otherwise
 * the shared DataSource is migrated with the module's own history table. Any failure is logged and
 * rethrown, so context startup stops.
 */
package com.garralin.ns.znts.config;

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
public class ZntsFlywayConfig {

    //通用sql脚本目录
    private static final String BASE_SQL_LOCATION = "/db/znts";
    //sql脚本编码
    private static final String ENCODING = "UTF-8";
    private static final Logger log = LoggerFactory.getLogger(ZntsFlywayConfig.class);

    @Autowired
    protected ApplicationContext applicationContext;
    /**
     * Read from the flyway.enabled property; the switch is checked before any database work.
     */
    @Value("${flyway.enabled}")
    private Boolean enabled;

    @Bean
    public Boolean zntsMigrate() {
        try {
            if (!enabled){
                return false;
            }

            // Looked up by type from the context, so the migration runs against the single
            // DataSource bean; a missing or ambiguous bean throws here and takes the failure path
            // below.
            DataSource dataSource = applicationContext.getBean(DataSource.class);
            // Baseline-on-migrate lets an already populated schema with no t_znts_history table be
            // adopted, not rejected. A separate history table keeps these scripts' records apart
            // from other Flyway histories in the same database. Clean is disabled so the schema
            // cannot be wiped through this instance. Validation is off, so an edited script that
            // was already applied does not stop migrate.
            Flyway flyway = Flyway.configure()
                    .dataSource(dataSource)
                    .locations(BASE_SQL_LOCATION)
                    .encoding(ENCODING)
                    .baselineOnMigrate(true)
                    .table("t_znts_history")
                    .cleanDisabled(true)
                    .validateOnMigrate(false)
                    .load();
            // Applies, in version order, only the scripts under BASE_SQL_LOCATION that are not yet
            // recorded in t_znts_history.
            flyway.migrate();
        } catch (Exception e) {
            log.error("业务库更新失败：", e);
            // Wrapping in an unchecked exception makes bean creation fail, so the application does
            // not start on a half-updated schema.
            throw new IllegalStateException("业务库更新失败", e);
        }
        return true;
    }



}
