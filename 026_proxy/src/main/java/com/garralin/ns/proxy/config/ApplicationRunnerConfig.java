/*
 * Logs one fixed startup message after Spring Boot has finished starting the application, by
 * running as an ApplicationRunner bean that ignores its arguments.
 */
package com.garralin.ns.proxy.config;

import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

@Component
@Slf4j
public class ApplicationRunnerConfig implements ApplicationRunner {


    @Override
    public void run(ApplicationArguments args) throws Exception {
        log.info("************* 服务代理启动成功 *************");
    }

}
