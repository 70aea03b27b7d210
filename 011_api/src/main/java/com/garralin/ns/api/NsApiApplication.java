/*
 * Starts the main web service as one Spring Boot context that picks up components from four base
 * packages, leaving out the proxy and rule packages through the regex filter. MyBatis mappers are
 * found only in the listed mapper and dao packages, and only for interfaces that extend BaseMapper
 * or carry @Mapper. JPA repositories and entities are limited to com.garralin.ns. The static block
 * fixes the JVM time zone before main builds the context, and a startup runner then creates the
 * upload and work directories from configuration.
 */
package com.garralin.ns.api;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import java.io.File;
import java.util.TimeZone;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.AutoConfigurationExcludeFilter;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.boot.autoconfigure.flyway.FlywayAutoConfiguration;
import org.springframework.boot.context.TypeExcludeFilter;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.FilterType;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * 主服务启动类：扫描 com.garralin.ns（代理与规则两个程序除外），MyBatis-Plus 的 mapper 与 JPA 的 dao 分开扫描。
 * 各模块的 Flyway 脚本由各自的 *FlywayConfig 执行。
 */
@SpringBootApplication(exclude = FlywayAutoConfiguration.class)
@ComponentScan(basePackages = {"com.garralin.adf", "com.garralin.ns", "com.garralin.webstore", "com.garralin.sso"}, excludeFilters = {
        @ComponentScan.Filter(type = FilterType.CUSTOM, classes = {TypeExcludeFilter.class, AutoConfigurationExcludeFilter.class}),
        @ComponentScan.Filter(type = FilterType.REGEX, pattern = {"com\\.garralin\\.ns\\.proxy\\..*", "com\\.garralin\\.ns\\.rule\\..*"})})
@MapperScan(basePackages = {"com.garralin.ns.**.mapper", "com.garralin.adf.dms.**.dao"}, markerInterface = BaseMapper.class,
        annotationClass = org.apache.ibatis.annotations.Mapper.class)
@EnableJpaRepositories(basePackages = "com.garralin.ns")
@EntityScan(basePackages = "com.garralin.ns")
@EnableScheduling
@EnableAsync
@EnableCaching
public class NsApiApplication {

    /** 程序按东八区写、读日期（@JsonFormat(timezone = "GMT+8")、无时区的时间戳列）：启动类加载时（main 与测试的上下文都在连库之前）设为默认时区 */
    static {
        // The fixed "GMT+8" offset has no daylight-saving rules, and setting it changes the
        // default for the whole JVM, including every thread.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
    }

    public static void main(String[] args) {
        SpringApplication.run(NsApiApplication.class, args);
    }

    /** 控制器直接在上传目录、工作目录下写文件，启动时建好这两个目录 */
    @Bean
    public ApplicationRunner projectDirs(@Value("${project.uploadDir}") String uploadDir, @Value("${project.workDir}") String workDir) {
        // The runner executes once the context has refreshed. mkdirs also creates any missing
        // parent directories and leaves existing ones as they are, so restarting on the same paths
        // changes nothing.
        return args -> {
            new File(uploadDir).mkdirs();
            new File(workDir).mkdirs();
        };
    }
}
