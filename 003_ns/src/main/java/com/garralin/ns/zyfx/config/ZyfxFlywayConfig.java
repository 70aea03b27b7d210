package com.garralin.ns.zyfx.config;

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

/**
* @ClassName:   ZyfxFlywayConfig
* @description: 执行 SQL 脚本配置类，在项目启动时自动执行指定目录下的 SQL 脚本。
*/
@Configuration
@EnableTransactionManagement
@Order(10)// 设置配置类的加载顺序为 10，值越小优先级越高
public class ZyfxFlywayConfig {

    // 常量，指定 SQL 脚本的基础路径
    private static final String BASE_SQL_LOCATION = "/db/zyfx";
    // 编码格式
    private static final String ENCODING = "UTF-8";
    // 自动依赖注入，Spring 容器提供 ApplicationContext
    @Autowired
    protected ApplicationContext applicationContext;
    /**
     * 配置属性，指定是否启用 Flyway
     */
    @Value("${spring.flyway.enabled}")
    private Boolean enabled;
    /**
     * 日志对象，用于记录日志信息
     */
    private static final Logger log = LoggerFactory.getLogger(ZyfxFlywayConfig.class);

    /**
     * 配置 Flyway Bean，在项目启动时执行数据库迁移操作
     */
    @Bean
    public void zyfxMigrate() {
        // 如果未启用 Flyway，直接返回
        if (!enabled) {
            // The property has no default, so startup fails if spring.flyway.enabled is missing.
            // When it is false, no scripts run.
            return;
        }
        // Spring calls this @Bean method once while the context starts, and migration runs as a
        // side effect. baselineOnMigrate lets it run against a schema that already has tables. The
        // separate t_zyfx_history table keeps this module's versions apart from other Flyway
        // histories in the same database. Errors are logged and rethrown, so startup stops instead
        // of running on an unmigrated schema.
        try {
            // 获取应用程序的默认数据源
            DataSource dataSource = applicationContext.getBean(DataSource.class);
            // 使用 Flyway.configure() 方法初始化 Flyway 对象
            Flyway flyway = Flyway.configure()
                    .dataSource(dataSource)                             // 配置数据源
                    .locations(BASE_SQL_LOCATION)                       // 设置数据库文件位置
                    .encoding(ENCODING)                                 // 设置编码
                    .baselineOnMigrate(true)                            // 设置在迁移时自动创建基线
                    .table("t_zyfx_history")                    // 自定义历史表名
                    .cleanDisabled(true)                                // 禁用 Flyway 清理操作
                    .load();                                            // 加载 Flyway
            // 执行数据库迁移
            flyway.migrate();
        } catch (Exception exception) {
            // 捕获异常并记录日志
            log.error("业务库更新失败",exception);
            throw new IllegalStateException("业务库更新失败", exception);
        }
    }

}
