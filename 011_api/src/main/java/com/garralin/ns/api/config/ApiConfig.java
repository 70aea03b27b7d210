/*
 * Registers the shared infrastructure beans. A bean-factory post-processor makes the JPA and
 * MyBatis session factories wait for every bean declared in a *FlywayConfig class. A Jackson
 * module lets fastjson parse request bodies typed as fastjson objects, content negotiation falls
 * back to JSON, and MyBatis-Plus pages through PostgreSQL syntax. Four Redis templates are built
 * by the shared template helper, so they differ only in how values are serialized.
 */
package com.garralin.ns.api.config;

import com.baomidou.mybatisplus.annotation.DbType;
import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.PaginationInnerInterceptor;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.Module;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.garralin.ns.onemap.domain.plananalysis.PlanAnalysisResult;
import com.garralin.ns.onemap.domain.sitinganalysis.SitingAnalysisResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.GenericJackson2JsonRedisSerializer;
import org.springframework.data.redis.serializer.Jackson2JsonRedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;
import org.springframework.http.MediaType;
import org.springframework.web.servlet.config.annotation.ContentNegotiationConfigurer;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * 主服务的 MyBatis-Plus 分页插件（连表插件由 mybatis-plus-join 自动注册）、代码按名称、类型注入的 Redis 模板，
 * 以及 JSON 请求体与应答的内容协商。
 */
@Configuration
public class ApiConfig implements WebMvcConfigurer {

    /** The parts' Flyway migrations (the beans of their *FlywayConfig classes) run before JPA and MyBatis start. */
    @Bean
    public static BeanFactoryPostProcessor migrationsFirst() {
        // The method is static because Spring must create a BeanFactoryPostProcessor before
        // ordinary beans, and a static method does not force this configuration class to be
        // instantiated early. A bean counts as a migration when the @Bean method that declares it
        // belongs to a configuration class whose name contains "FlywayConfig". For example, a bean
        // declared by DmsFlywayConfig is collected, while beans registered by component scanning
        // have no factory bean name and are never collected. String.valueOf turns a null class
        // name into "null", which never matches.
        return factory -> {
            List<String> migrations = new ArrayList<>();
            for (String name : factory.getBeanDefinitionNames()) {
                String config = factory.getBeanDefinition(name).getFactoryBeanName();
                if (config != null && factory.containsBeanDefinition(config)
                        && String.valueOf(factory.getBeanDefinition(config).getBeanClassName()).contains("FlywayConfig")) {
                    migrations.add(name);
                }
            }
            // These are the bean names that the Spring Boot JPA and MyBatis auto-configurations
            // use by default. A name that is absent from this context is skipped.
            for (String user : new String[]{"entityManagerFactory", "sqlSessionFactory"}) {
                if (factory.containsBeanDefinition(user)) {
                    BeanDefinition definition = factory.getBeanDefinition(user);
                    // The migration beans are listed first and any depends-on entries already
                    // declared are appended after them, so no earlier dependency is dropped.
                    List<String> dependsOn = new ArrayList<>(migrations);
                    if (definition.getDependsOn() != null) {
                        dependsOn.addAll(List.of(definition.getDependsOn()));
                    }
                    definition.setDependsOn(dependsOn.toArray(new String[0]));
                }
            }
        };
    }

    /** 声明为 fastjson（1 与 2）JSONObject、JSONArray 的请求体由 fastjson 解析，其中的对象与数组也是 fastjson 的类型 */
    @Bean
    public Module fastjsonBodies() {
        // Each fastjson type is mapped separately because a Jackson deserializer is matched by
        // exact declared type. A body declared as Map or as an ordinary POJO is still read by
        // Jackson itself.
        SimpleModule module = new SimpleModule();
        module.addDeserializer(com.alibaba.fastjson.JSONObject.class, parsed(com.alibaba.fastjson.JSON::parseObject));
        module.addDeserializer(com.alibaba.fastjson.JSONArray.class, parsed(com.alibaba.fastjson.JSON::parseArray));
        module.addDeserializer(com.alibaba.fastjson2.JSONObject.class, parsed(com.alibaba.fastjson2.JSON::parseObject));
        module.addDeserializer(com.alibaba.fastjson2.JSONArray.class, parsed(com.alibaba.fastjson2.JSON::parseArray));
        return module;
    }

    private static <T> JsonDeserializer<T> parsed(Function<String, T> parse) {
        return new JsonDeserializer<T>() {
            @Override
            public T deserialize(JsonParser parser, DeserializationContext context) throws IOException {
                // Reads the current JSON value into a Jackson tree, writes it back to text and
                // hands the text to fastjson. Objects and arrays nested inside the value therefore
                // come out as fastjson types too, at the cost of parsing the body twice.
                return parse.apply(parser.readValueAsTree().toString());
            }
        };
    }

    // A request that accepts anything (curl's "Accept: */*", or no Accept) is answered in JSON first: otherwise a
    // handler mapped with headers = "Accept=*/*" answers application/octet-stream, which no converter writes for its object.
    @Override
    public void configureContentNegotiation(ContentNegotiationConfigurer configurer) {
        configurer.defaultContentType(MediaType.APPLICATION_JSON, MediaType.ALL);
    }

    @Bean
    public MybatisPlusInterceptor mybatisPlusInterceptor() {
        MybatisPlusInterceptor interceptor = new MybatisPlusInterceptor();
        // Fixing the dialect to PostgreSQL means that page queries get PostgreSQL LIMIT/OFFSET
        // syntax without the database type being detected at runtime.
        interceptor.addInnerInterceptor(new PaginationInnerInterceptor(DbType.POSTGRE_SQL));
        return interceptor;
    }

    @Bean
    public RedisTemplate<String, Object> redisTemplate(RedisConnectionFactory factory) {
        // GenericJackson2JsonRedisSerializer writes a class-name property into each JSON value, so
        // objects read back as their original types. This is the template that is injected by type
        // for RedisTemplate<String, Object>.
        return template(factory, new GenericJackson2JsonRedisSerializer());
    }

    /** Injected by name only; by type, String templates resolve to Boot's stringRedisTemplate. */
    @Bean(autowireCandidate = false)
    public RedisTemplate<String, String> stringStringRedisTemplate(RedisConnectionFactory factory) {
        return template(factory, new StringRedisSerializer());
    }

    @Bean(autowireCandidate = false)
    public RedisTemplate<String, PlanAnalysisResult> stringPlanAnalysisResultRedisTemplate(RedisConnectionFactory factory) {
        // A Jackson2JsonRedisSerializer bound to one class writes plain JSON with no type
        // information and can read values back only as that class. Because the bean is not an
        // autowire candidate, it has to be injected by the bean name.
        return template(factory, new Jackson2JsonRedisSerializer<>(PlanAnalysisResult.class));
    }

    @Bean(autowireCandidate = false)
    public RedisTemplate<String, SitingAnalysisResult> stringSitingAnalysisResultRedisTemplate(RedisConnectionFactory factory) {
        return template(factory, new Jackson2JsonRedisSerializer<>(SitingAnalysisResult.class));
    }

    /**
     * Keys and hash keys are always plain strings, so the same key refers to the same entry across
     * all four templates. Spring calls afterPropertiesSet on each returned bean, which completes
     * the template's setup.
     */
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
