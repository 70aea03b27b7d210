package com.garralin.ns.api.config;

import com.baomidou.mybatisplus.annotation.DbType;
import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.PaginationInnerInterceptor;
import com.garralin.ns.onemap.domain.plananalysis.PlanAnalysisResult;
import com.garralin.ns.onemap.domain.sitinganalysis.SitingAnalysisResult;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.GenericJackson2JsonRedisSerializer;
import org.springframework.data.redis.serializer.Jackson2JsonRedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;

/**
 * 主服务的 MyBatis-Plus 分页插件（连表插件由 mybatis-plus-join 自动注册）与代码按名称、类型注入的 Redis 模板。
 */
@Configuration
public class ApiConfig {

    /** The parts' Flyway migrations (the beans of their *FlywayConfig classes) run before JPA and MyBatis start. */
    @Bean
    public static BeanFactoryPostProcessor migrationsFirst() {
        return factory -> {
            List<String> migrations = new ArrayList<>();
            for (String name : factory.getBeanDefinitionNames()) {
                String config = factory.getBeanDefinition(name).getFactoryBeanName();
                if (config != null && factory.containsBeanDefinition(config)
                        && String.valueOf(factory.getBeanDefinition(config).getBeanClassName()).contains("FlywayConfig")) {
                    migrations.add(name);
                }
            }
            for (String user : new String[]{"entityManagerFactory", "sqlSessionFactory"}) {
                if (factory.containsBeanDefinition(user)) {
                    BeanDefinition definition = factory.getBeanDefinition(user);
                    List<String> dependsOn = new ArrayList<>(migrations);
                    if (definition.getDependsOn() != null) {
                        dependsOn.addAll(List.of(definition.getDependsOn()));
                    }
                    definition.setDependsOn(dependsOn.toArray(new String[0]));
                }
            }
        };
    }

    @Bean
    public MybatisPlusInterceptor mybatisPlusInterceptor() {
        MybatisPlusInterceptor interceptor = new MybatisPlusInterceptor();
        interceptor.addInnerInterceptor(new PaginationInnerInterceptor(DbType.POSTGRE_SQL));
        return interceptor;
    }

    @Bean
    public RedisTemplate<String, Object> redisTemplate(RedisConnectionFactory factory) {
        return template(factory, new GenericJackson2JsonRedisSerializer());
    }

    /** Injected by name only; by type, String templates resolve to Boot's stringRedisTemplate. */
    @Bean(autowireCandidate = false)
    public RedisTemplate<String, String> stringStringRedisTemplate(RedisConnectionFactory factory) {
        return template(factory, new StringRedisSerializer());
    }

    @Bean(autowireCandidate = false)
    public RedisTemplate<String, PlanAnalysisResult> stringPlanAnalysisResultRedisTemplate(RedisConnectionFactory factory) {
        return template(factory, new Jackson2JsonRedisSerializer<>(PlanAnalysisResult.class));
    }

    @Bean(autowireCandidate = false)
    public RedisTemplate<String, SitingAnalysisResult> stringSitingAnalysisResultRedisTemplate(RedisConnectionFactory factory) {
        return template(factory, new Jackson2JsonRedisSerializer<>(SitingAnalysisResult.class));
    }

    private static <V> RedisTemplate<String, V> template(RedisConnectionFactory factory,
                                                         org.springframework.data.redis.serializer.RedisSerializer<?> values) {
        RedisTemplate<String, V> template = new RedisTemplate<>();
        template.setConnectionFactory(factory);
        template.setKeySerializer(new StringRedisSerializer());
        template.setHashKeySerializer(new StringRedisSerializer());
        template.setValueSerializer(values);
        template.setHashValueSerializer(values);
        return template;
    }
}
