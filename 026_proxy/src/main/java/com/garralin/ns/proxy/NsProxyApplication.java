/*
 * Starts the Spring Boot application, scanning components under the proxy package and MyBatis
 * mapper interfaces in its mapper packages, and turning on caching, scheduled tasks and async
 * methods. The static block sets the default time zone once the class loads, before main builds
 * and runs the context.
 */
package com.garralin.ns.proxy;

import java.util.TimeZone;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.Banner;
import org.springframework.boot.ansi.AnsiOutput;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * @description 程序启动入口
*/
@SpringBootApplication(scanBasePackages = "com.garralin.ns.proxy.*")
@ComponentScan("com.garralin.ns.proxy.*")
@MapperScan(basePackages = "com.garralin.ns.proxy.**.mapper")
@EnableCaching
@EnableScheduling
@EnableAsync
public class NsProxyApplication {

	/** 访问日志与每日频次窗口按东八区读本地时钟（ZoneOffset.of("+8")）：启动类加载时（main 与测试的上下文都在连库之前）设为默认时区 */
	static {
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
	}

	public static void main(String[] args) {
		// Forces ANSI colour codes into the output even when the console is not detected as a
		// terminal.
		AnsiOutput.setEnabled(AnsiOutput.Enabled.ALWAYS);
		// Banner mode CONSOLE prints the banner to standard output only, not to the log.
		new SpringApplicationBuilder(NsProxyApplication.class).main(NsProxyApplication.class).bannerMode(Banner.Mode.CONSOLE).run(args);
	}
}
