package com.garralin.ns.business;

import com.baomidou.mybatisplus.annotation.DbType;
import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.PaginationInnerInterceptor;
import com.garralin.adf.dms.config.service.DictionaryService;

import org.apache.ibatis.annotations.Mapper;
import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.flyway.FlywayAutoConfiguration;
import org.springframework.boot.autoconfigure.orm.jpa.HibernateJpaAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Import;

/**
 * Small context for 013's tests while the main server's context can't start yet: 013's beans, the
 * dictionary stand-in, local PostgreSQL and the pagination plugin as the main server sets it. Not
 * a @Configuration, so no component scan picks it up; tests name it in @SpringBootTest(classes).
 */
@EnableAutoConfiguration(exclude = {FlywayAutoConfiguration.class, HibernateJpaAutoConfiguration.class})
@ComponentScan("com.garralin.ns.business")
@MapperScan(basePackages = {"com.garralin.ns.business.mapper", "com.garralin.adf.dms.config.dao"}, annotationClass = Mapper.class)
@Import(DictionaryService.class)
public class BizTestContext {

    @Bean
    public MybatisPlusInterceptor mybatisPlusInterceptor() {
        MybatisPlusInterceptor interceptor = new MybatisPlusInterceptor();
        interceptor.addInnerInterceptor(new PaginationInnerInterceptor(DbType.POSTGRE_SQL));
        return interceptor;
    }
}
