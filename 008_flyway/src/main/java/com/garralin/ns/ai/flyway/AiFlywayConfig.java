/*
 * Applies Flyway migrations to the business database when Spring invokes the bean method: it takes
 * the context's DataSource, runs scripts from /db/ai with history kept in table t_ai_history, and
 * rethrows any failure as unchecked.
 */
package com.garralin.ns.ai.flyway;

import javax.sql.DataSource;

import org.flywaydb.core.Flyway;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.transaction.annotation.EnableTransactionManagement;

@Configuration
@EnableTransactionManagement
public class AiFlywayConfig {

	/**
	 *    业务库SQL位置：db/ai/
	 */
	private final static String BASE_SQL_LOCATION = "/db/ai";

	private final static String ENCODING = "UTF-8";

	private final static Logger log = LoggerFactory.getLogger(AiFlywayConfig.class);

	@Autowired
	protected ApplicationContext applicationContext;

	/**
	 * Defaults to true when the property is unset, so migration runs unless explicitly turned off.
	 */
	@Value("${spring.flyway.enabled:true}")
	private Boolean enabled;

	@Bean
	public void ai4Migrate(){
		if (!enabled) {
			return;
		}
		try {
			DataSource dataSource = applicationContext.getBean(DataSource.class);
			// baselineOnMigrate lets migration start on a non-empty schema lacking the history
			// table; cleanDisabled blocks clean from dropping objects.
			Flyway flyway = Flyway.configure().dataSource(dataSource)
					.locations(BASE_SQL_LOCATION)
					.encoding(ENCODING)
					.baselineOnMigrate(true)
					.table("t_ai_history")
					.cleanDisabled(true)
					.load();
			flyway.migrate();
		} catch (Exception exc) {
			log.error("业务库更新失败", exc);
			// Logs first, then wraps the cause so it propagates unchecked.
			throw new IllegalStateException("业务库更新失败", exc);
		}
	}

}
