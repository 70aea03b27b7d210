/*
 * Runs this module's Flyway migrations against the application DataSource at startup. It reads
 * scripts from /db/sys and keeps its own history table. If a migration fails, startup is aborted.
 */
package com.garralin.ns.sys.config;

import javax.sql.DataSource;

import org.flywaydb.core.Flyway;
import org.flywaydb.core.api.configuration.FluentConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * 当前系统数据库版本更新
 */
@Configuration
@EnableTransactionManagement
public class Sys4FlywayConfig {

    /**
     * sql脚本路径
     */
    private static final String BASE_SQL_LOCATION = "/db/sys";

    /**
     * sql脚本字符编码
     */
    private static final String ENCODING = "UTF-8";

    private static final Logger log = LoggerFactory.getLogger(Sys4FlywayConfig.class);

    @Autowired
    protected ApplicationContext applicationContext;

    /**
     * There is no default here, so spring.flyway.enabled must be defined for the context to start.
     */
    @Value("${spring.flyway.enabled}")
    private Boolean enabled;

    /**
     * Spring calls this method while building the context, so migrations run during startup before
     * the context is ready.
     */
    @Bean
    public void sys4Migrate() {
        if (!enabled) {
            return;
        }
        try {
            // 获取 DataSource
            DataSource dataSource = applicationContext.getBean(DataSource.class);
            // The dedicated history table t_sys4_history tracks this module's scripts apart from
            // other Flyway histories in the same database. baselineOnMigrate lets the first run
            // proceed on a schema that already has tables but no such history table.
            FluentConfiguration configuration = Flyway.configure()
                    .dataSource(dataSource)
                    .locations(BASE_SQL_LOCATION)
                    .encoding(ENCODING)
                    //此处配置是让flyway对已存在的表进行强制flyway
                    .baselineOnMigrate(true)
                    // 指定flyway历史表名
                    .table("t_sys4_history")
                    //关闭 clean 功能，避免清空其他模块表结构
                    .cleanDisabled(true);

            Flyway flyway = configuration.load();

            flyway.migrate();
        } catch (Exception e) {
            // 数据库更新错误记录日志并中断启动
            log.error("业务库更新失败", e);
            // Rethrowing as IllegalStateException stops context creation, so the application never
            // runs on a partly migrated schema.
            throw new IllegalStateException("业务库更新失败", e);
        }
    }

}
