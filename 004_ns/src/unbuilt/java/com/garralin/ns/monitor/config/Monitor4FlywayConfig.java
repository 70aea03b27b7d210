/*
 * Runs a Flyway migration of the business database while the Spring context starts, because
 * creating the Boolean bean below performs the migration against the container's DataSource. The
 * bean is true when migration finishes and false when flyway.enabled turns it off or when an
 * exception is logged.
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

@Configuration
@EnableTransactionManagement
public class Monitor4FlywayConfig {
    private static final Logger log = LoggerFactory.getLogger(Monitor4FlywayConfig.class);

    /**
     * 业务库位置
     */
    private static final String BASE_SQL_LOCATION = "/db/proxy";

    /**
     * 编码
     */
    private static final String ENCODING = "UTF-8";

    @Autowired
    protected ApplicationContext applicationContext;

    @Value("${flyway.enabled}")
    private Boolean enabled;

    /**
     * 业务库升级，使用容器中的数据源执行迁移
     *
     * @return
     */
    @Bean
    public Boolean Monitor4Migrate() {
        try {
            // A null flyway.enabled unboxes with a NullPointerException here, which the catch
            // below turns into a logged false.
            if (!enabled) {
                return false;
            }
            DataSource dataSource = applicationContext.getBean(DataSource.class);
            // Scripts under /db/proxy are tracked in table t_proxy4_history. baselineOnMigrate
            // lets a non-empty schema without that table be baselined instead of rejected, and
            // cleanDisabled keeps clean from dropping objects.
            Flyway flyway = Flyway.configure().dataSource(dataSource).locations(BASE_SQL_LOCATION).encoding(ENCODING)
                    .baselineOnMigrate(true).table("t_proxy4_history").cleanDisabled(true).load();
            flyway.migrate();
        } catch (Exception e) {
            log.error("业务库更新失败", e);
            return false;
        }
        return true;
    }
}
