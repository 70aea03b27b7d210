/*
 * Logs a startup banner after Spring Boot has started, as an ApplicationRunner: run reads the
 * port, context path and URL from the injected ServerConfig and prints the local, external and
 * doc.html addresses in one info message.
 */
package com.garralin.ns.rule.config;

import java.net.UnknownHostException;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

/**
 * 功能描述: ApplicationRunner 是在整个spring boot启动后，最后想要执行某些业务逻辑时可以使用
 * <p>
 *方法可以有一个可选的ApplicationArguments参数，该参数是提供方法可能需要的任何应用程序参数的参数。
 * @className ApplicationRunnerConfig
 */
@Component
public class ApplicationRunnerConfig implements ApplicationRunner {

    private static final Logger log = LoggerFactory.getLogger(ApplicationRunnerConfig.class);

    @Resource
    private ServerConfig serverConfig;

    @Override
    public void run(ApplicationArguments args) throws UnknownHostException {
        log.info("\n----------------------------------------------------------" +
                        "\n\t*******后台服务启动成功!*******" +
                        "\n\t本地接口地址: \thttp://localhost:" + serverConfig.getServerPort() + serverConfig.getContextPath()+"/"+
                        "\n\t外部接口地址: \t" + serverConfig.getUrl()+"/"+
                        "\n\t接口文档地址: \t" + serverConfig.getUrl()+ "/"+"doc.html" +
                "\n----------------------------------------------------------");


    }
}
