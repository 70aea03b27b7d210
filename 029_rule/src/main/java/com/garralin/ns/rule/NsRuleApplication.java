/*
 * Boots the rule service as a Spring Boot application with caching and configuration-property
 * binding enabled, forcing coloured console output before the context starts.
 */
package com.garralin.ns.rule;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.Banner;
import org.springframework.boot.ansi.AnsiOutput;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cache.annotation.EnableCaching;

/**
 * Mapper interfaces are picked up only from com.garralin.ns.rule.mapper; put new mappers in that
 * package.
 */
@EnableCaching
@EnableConfigurationProperties
@SpringBootApplication
@MapperScan("com.garralin.ns.rule.mapper")
public class NsRuleApplication {

    public static void main(String[] args) {
        // Set before run() so that startup logging already emits ANSI colour, even when the
        // terminal is not detected as supporting it.
        AnsiOutput.setEnabled(AnsiOutput.Enabled.ALWAYS);
        // The banner is printed to the console rather than to the log.
        new SpringApplicationBuilder(NsRuleApplication.class)
                .main(NsRuleApplication.class)
                .bannerMode(Banner.Mode.CONSOLE)
                .run(args);
    }
}
