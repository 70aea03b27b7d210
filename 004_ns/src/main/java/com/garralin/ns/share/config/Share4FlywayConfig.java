/*
 * Runs Flyway schema migrations for the share4 business database at startup by doing the work
 * inside a Boolean bean factory method, so the migration happens when Spring creates that bean. It
 * reads the flyway.enabled property, takes the DataSource from the application context, and
 * applies scripts under /db/share4. A failure is logged and rethrown, which makes bean creation
 * fail.
 */
package com.garralin.ns.share.config;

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
public class Share4FlywayConfig {

    // sql文件路径
    private static final String BASE_SQL_LOCATION = "/db/share4";
    // sql编码格式
    private static final String ENCODING = "UTF-8";
    private static final Logger log = LoggerFactory.getLogger(Share4FlywayConfig.class);

    /**
     * The context is used to fetch the DataSource only when the bean method runs, after the data
     * source bean is available.
     */
    @Autowired
    protected ApplicationContext applicationContext;

    @Value("${flyway.enabled}")
    private Boolean enabled;

    @Bean
    public Boolean share4Migrate() {
        try {
            // When migration is switched off, no database connection is touched and the bean value
            // is false.
            if(!enabled) {
                return false;
            }
            DataSource dataSource = applicationContext.getBean(DataSource.class);
            // Baseline on migrate lets Flyway start on a schema that already has tables but no
            // history table. The separate t_share4_history table keeps this script set's records
            // apart from other Flyway histories in the same database. Clean is blocked, and
            // checksums of already applied scripts are not validated.
            Flyway flyway = Flyway.configure()
                    .dataSource(dataSource)
                    .locations(BASE_SQL_LOCATION)
                    .encoding(ENCODING)
                    .baselineOnMigrate(true)
                    .table("t_share4_history")
                    .cleanDisabled(true)
                    .validateOnMigrate(false)
                    .load();
            flyway.migrate();
        } catch (Exception e) {
            log.error("业务库更新失败：", e);
            // Rethrowing stops startup instead of continuing on a partly migrated schema.
            throw new IllegalStateException("业务库更新失败", e);
        }
        return true;
    }
}
